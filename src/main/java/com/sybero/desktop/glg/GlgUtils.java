/*
 * Static helpers for GLG graphics objects and the property model built on them: resource lookup
 * and copying between objects, ancestor searches, bounds and drawing-size calculation,
 * geodetic-to-Cartesian conversion and mouse point tracking. The font helpers walk model, then
 * category, then subcategory, and fold each separate font type and size property pair into one
 * GlgFontProperty kept fresh by a shared observer. Report rows come from a CSVPropertyFormatter,
 * and PropertyReports combine through merge. PointTracker keeps a last and current point in
 * main-viewport coordinates, and GlgObjectMover applies such offsets to an object. Maps are stored
 * as Base64 of Java serialization and read back through an input filter.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgCube;
import com.genlogic.GlgObject;
import com.genlogic.GlgPoint;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyModel;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.GlgFontProperty;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.glg.widgets.AbstractWidgetComponent;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.desktop.glg.widgets.WidgetContainer;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ChangeSupport;

import jakarta.json.JsonValue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class GlgUtils {

  public static final String OBJECT_POSITION = "objectBounds";
  public static final String OBJECT_SIZE = "objectSize";

  /**
   * True for null, for the empty string, or for one of the placeholder names in empties; the match
   * is exact and case-sensitive, so "Unset" counts as defined.
   */
  public static boolean isUndefined(String str) {
    return str == null || str.isEmpty() || empties.contains(str);
  }

  /**
   * Keeps only the first property seen for each target GlgObject; the LinkedHashMap preserves the
   * input order of those survivors, and later duplicates are dropped even if they differ in other
   * respects.
   */
  public static Collection<GlgPropertyInfo> filterDuplicates(final Collection<GlgPropertyInfo> props) {
    final Map<GlgObject, GlgPropertyInfo> filtered = new LinkedHashMap<>();
    props.forEach(new Consumer<GlgPropertyInfo>() {
      @Override
      public void accept(GlgPropertyInfo prop) {
        final GlgRecord data = prop.getRecord();
        final GlgObject object = data.getTarget();
        if (!filtered.containsKey(object)) {
          filtered.put(object, prop);
        }
      }
    });
    return filtered.values();
  }

  public static boolean isWidget(GlgObject object) {
    // An object counts as a widget only when it has an IsWidget resource whose numeric value is
    // non-zero; a missing resource means false rather than an error.
    GlgObject isWidgetObj = object.GetResourceObject("IsWidget");
    if (isWidgetObj != null) {
      Number num = (Number) isWidgetObj.GetDResource(null);
      return num.intValue() != 0;
    }
    return false;
  }

  /**
   * Result is right minus left on every axis, e.g. left (2,3,0) and right (5,1,0) give (3,-2,0); z
   * is assigned after construction because the GlgCursor constructor zeroes it.
   */
  public static GlgPoint diff(GlgPoint left, GlgPoint right) {
    GlgCursor c = new GlgCursor();
    c.x = right.x - left.x;
    c.y = right.y - left.y;
    c.z = right.z - left.z;
    return c;
  }

  public static Rectangle2D.Double getBounds(WidgetComponent widget) {
    return getBounds(widget.getWidget().getTarget());
  }

  /**
   * Converts the GLG box corners p1 and p2 into x, y, width and height; if GetBox throws, the
   * rectangle (-1,-1,-1,-1) is returned instead, so callers can test for a negative width.
   */
  public static Rectangle2D.Double getBounds(GlgObject object) {
    Rectangle2D.Double bounds;
    try {
      GlgCube bbox = object.GetBox();
      GlgPoint p1 = bbox.p1;
      GlgPoint p2 = bbox.p2;
      bounds = new Rect(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
    } catch (Exception e) {
      // swallow it
      bounds = new Rect(-1, -1, -1, -1);
    }
    return bounds;
  }

  /**
   * Walks up from groupMember, itself included, until it reaches the node whose parent is the
   * xform's Array resource, and returns that node; null means groupMember is not under that array.
   * Parents are compared by identity.
   */
  public static GlgObject getDirectChild(GlgObject xform, GlgObject groupMember) {
    GlgObject array = xform.GetResourceObject(ARRAY);
    GlgObject current = groupMember;
    while (current != null) {
      GlgObject parent = current.GetParent();
      if (parent == array) {
        return current;
      }
      current = parent;
    }
    return null;
  }

  /**
   * Attribute objects do not carry the data themselves, so the record is built from their Data
   * resource with the attribute kept as the second argument; any other non-null object is its own
   * data source.
   */
  public static GlgRecord getDataObject(String source, GlgObject targetObject) {
    GlgRecord data;
    final ObjectType type = ObjectType.typeOf(targetObject);
    if (type == ObjectType.ATTRIBUTE) {
      // get the data indirectly
      final GlgObject dataObject = targetObject.GetResourceObject("Data");
      if (dataObject == null) {
        LogMessageBuilder.create(Level.WARNING).debug().add("path",source).message("no data resource").log();
        return null;
      }
      data = new GlgRecord(source, dataObject, targetObject);
    } else if (targetObject == null) {
      data = null;
    } else {
      data = new GlgRecord(source, targetObject);
    }
    return data;
  }

  /**
   * The flag arguments are OR-ed into one mask, e.g. 1 and 4 give 5, and no arguments give 0; a
   * missing tag object yields an empty GlgList rather than null.
   */
  public static GlgList getTags(GlgObject targetObject, String resourcePath, int... gettags) {
    int flags = 0;
    for (int flag : gettags) {
      flags |= flag;
    }
    GlgObject tagsObject = targetObject.GetTagObject(resourcePath, true, false, false, flags);
    return tagsObject == null ? new GlgList() : new GlgList(tagsObject);
  }

  /**
   * searchUp tests the object itself first, so a widget returns itself; when no widget is found,
   * plain drawing primitives listed below stand for themselves, and any other type yields null.
   */
  public static GlgObject getParentWidget(GlgObject object) {
    Objects.requireNonNull(object, "glg object cannot be null");
    GlgObject targetObject;
    targetObject = GlgUtils.searchUp(object, GlgUtils::isWidget);
    if (targetObject == null) {
      switch (ObjectType.typeOf(object)) {
      case ARC:
      case CONNECTOR:
      case PARALLELOGRAM:
      case POLYGON:
      case POLYSURFACE:
      case POLYLINE:
      case ROUNDED:
      case SPLINE:
      case TEXT:
      case MARKER:
      case IMAGE:
      case REFERENCE:
        targetObject = object;
        break;
      }
    }
    return targetObject;
  }

  /**
   * Button 3 wins over button 2 when both masks are set; any other input event reports 1 even
   * without a button mask, and non-input events report 0.
   */
  public static int getButton(AWTEvent event) {
    int button = 0;
    if (event instanceof InputEvent) {
      final int modifiers = ((InputEvent) event).getModifiers();
      if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
        button = 3;
      } else if ((modifiers & InputEvent.BUTTON2_MASK) != 0) {
        button = 2;
      } else {
        button = 1;
      }
    }
    return button;
  }

  /**
   * Pairs each font type property with its size property by the key from getFontPropertyName.
   * Names are lower-cased and must match the whole pattern, so "TitleFontType" qualifies but
   * "FontTypeFace" does not.
   */
  public static void substituteProperties(PropertySubcategory subcat) {
    final PropertyInfo[] props = subcat.getProperties();
    final Map<String, GlgUtils.Couple> couples = new HashMap<>();
    for (PropertyInfo prop : props) {
      final String key = getFontPropertyName(prop);
      final String name = prop.getName().toLowerCase().trim();
      if (name.matches(".*font.*type")) {
        couples.computeIfAbsent(key, c -> new Couple()).type = (GlgPropertyInfo)prop;
      } else if (name.matches(".*font.*size")) {
        couples.computeIfAbsent(key, c -> new Couple()).size = (GlgPropertyInfo) prop;
      }
    }

    // One observer is shared by every font in the subcategory, so a value change on any of them
    // reloads all of them; values is a snapshot of the pairs taken when the observer is built.
    final Observer observer = new Observer() {
      final Collection<Couple> values = new LinkedList<>(couples.values());
      private final DesktopUtils.CyclePreventer once = new DesktopUtils.CyclePreventer();

      @Override
      public void update(Observable o, Object arg) {
        if ("propertyValue".equals(arg)) {
          // The reload runs through a single CyclePreventer instance held by this observer and
          // shared by every notification.
          once.execute(noop -> {
            for (Couple c : values) {
              if (c.font != null) {
                c.font.reload(true);
              }
            }

          });
        }
      }
    };

    // substitute
    for (Couple c : couples.values()) {
      // Every pair is installed before observers are attached, so a font that was reused rather
      // than created is observed as well.
      c.install(subcat);
      if (c.font != null) {
        c.font.addObserver(observer);
      }
    }
  }

  /**
   * Decides whether the change between two points is large enough to act on.
   */
  public interface ThresholdDetector {
    boolean detect(GeoPoint left, GeoPoint right);
  }

  public static class LLADetector implements ThresholdDetector {

    private GeoPoint thresholds = GeoPoint.Zero;

    public LLADetector() {
    }

    public LLADetector(GeoPoint thresholds) {
      this.thresholds = thresholds;
    }

    /**
     * Reports a change as soon as any one axis moves by at least its threshold. With thresholds
     * (0.5, 0.5, 10), x going from 1.0 to 1.6 gives 0.6, which is at least 0.5, so the result is
     * true without checking y or z.
     */
    @Override
    public boolean detect(GeoPoint left, GeoPoint right) {
      // Read through the getter rather than the field, so a subclass overriding getThresholds
      // changes the limits used here.
      GeoPoint thresholds = getThresholds();
      // check x
      if (Math.abs(right.x.doubleValue() - left.x.doubleValue()) >= thresholds.x.doubleValue()) {
        return true;
      }
      // check y
      if (Math.abs(right.y.doubleValue() - left.y.doubleValue()) >= thresholds.y.doubleValue()) {
        return true;
      }
      // check z
      if (Math.abs(right.z.doubleValue() - left.z.doubleValue()) >= thresholds.z.doubleValue()) {
        return true;
      }
      return false;
    }

    public GeoPoint getThresholds() {
      return this.thresholds;
    }

    public void setThresholds(GeoPoint thresholds) {
      this.thresholds = thresholds;
    }
  }

  public static void substituteProperties(PropertyCategory cat) {
    final PropertySubcategory[] subcategories = cat.getSubcategories();
    for (PropertySubcategory s : subcategories) {
      substituteProperties(s);
    }
  }

  /**
   * Collects the type and size properties of one font until install can replace them with a single
   * font property.
   */
  static class Couple {
    GlgPropertyInfo type;
    GlgPropertyInfo size;
    GlgFontProperty font = null;

    /**
     * Does nothing unless both halves are present. If the subcategory already holds a property
     * under the font name, it is reused and type and size stay in place. Otherwise the font comes
     * from the type's Font value or is newly built, is inserted right after type, and both halves
     * are removed.
     */
    void install(PropertySubcategory subcategory) {
      // add in the font resource
      if (font == null && type != null && size != null) {
        final String fontName = getFontPropertyName(type);
        font = (GlgFontProperty) subcategory.getProperty(fontName);
        if (font == null) {
          font = (GlgFontProperty) type.getValue("Font");
          if (font == null) {
            final String dcName = AbstractWidgetComponent.deCamel(fontName);
            font = new GlgFontProperty(type, size, fontName, dcName);
          }
          subcategory.addAfter(font, type);
          subcategory.remove(new PropertyInfo[]{type, size});
        }
      }
    }
  }

  /**
   * The Type and Size substrings are removed anywhere in the result of NaPathUtils.dir, so the
   * type and size properties of one font reduce to the same key.
   */
  static String getFontPropertyName(PropertyInfo prop) {
    return NaPathUtils.dir(prop.getName()).replace("Type", "").replace("Size", "");
  }

  public interface WidgetSupplier {
    WidgetComponent getWidget();
  }

  /**
   * A null widget is ignored; the colour is stored as a GLG geometry resource through
   * GeoPoint.ColorPoint.
   */
  public static void setColor(GlgObject glgWidget, String resourcePath, Color color) {
    if (glgWidget != null) {
      GlgPoint pt = GeoPoint.ColorPoint.toGlgPoint(color);
      glgWidget.SetGResource(resourcePath, pt);
    }
  }

  public static GlgPoint convertToXYZ(GlgPoint geoPoint, GlgPoint origin) {
    final GlgPoint ret = new GlgPoint();
    convertToXYZ(geoPoint, ret, origin);
    return ret;
  }

  /**
   * Input x is longitude and y latitude, both in degrees, and z is altitude in metres; origin.z is
   * not used. The mean Earth radius is added, so the result is measured from the Earth's centre
   * along the origin's vertical. For example, a point equal to the origin at altitude 0 gives x 0,
   * y 0 and z 6367444. All inputs are read before out is written, so out may be the same object as
   * xyz.
   */
  public static void convertToXYZ(GlgPoint xyz, GlgPoint out, GlgPoint origin) {
    double altitude = xyz.z;
    double latW = DegToRad(xyz.y);    // latitude of the point
    double latR = DegToRad(origin.y); // latitude of reference point
    double lng = DegToRad(xyz.x - origin.x); // relative longitude of the point

    altitude += 6367444.0;             // mean radius of Earth, meters
    double clatw = Math.cos(latW);
    double slatw = Math.sin(latW);
    double clatr = Math.cos(latR);
    double slatr = Math.sin(latR);
    double clng = Math.cos(lng);
    double slng = Math.sin(lng);
    double x = altitude * clatw * slng;
    double y = altitude * (clatr * slatw - slatr * clatw * clng);
    double z = altitude * (slatr * slatw + clatr * clatw * clng);

    out.x = x;
    out.y = y;
    out.z = z;
  }

  /**
   * 180 degrees gives Math.PI, and 90 gives Math.PI / 2.
   */
  public static double DegToRad(double deg) {
    return (deg / 180.0 * Math.PI);
  }

  public static double RadToDeg(double rad) {
    return (rad / Math.PI * 180.0);
  }

  /**
   * Each name is copied on its own, so a failing resource is logged and the remaining names are
   * still copied.
   */
  public static void exportDResources(GlgObject src, GlgObject dst, String... names) {
    for (String name : names) {
      try {
        dst.SetDResource(name, src.GetDResource(name));
      } catch (RuntimeException e) {
        LogMessageBuilder.create(Level.WARNING).debug().operation("exportDResources").error(e).log();
      }
    }
  }

  public static void substituteProperties(PropertyModel model) {
    final PropertyCategory[] cats = model.getCategories();
    for (PropertyCategory cat : cats) {
      substituteProperties(cat);
    }
  }

  /**
   * Stateful: considered grows with every row, so an instance yields one row per group of siblings
   * and needs to be created fresh for each report.
   */
  public static class FilteredFormatter extends GlgUtils.SimpleFormatter {

    private final Set<GlgPropertyInfo> considered = new HashSet<>();

    public FilteredFormatter(AbstractWidgetComponent widget) {
      super(widget);
    }

    @Override
    public String[] getRow(GlgPropertyInfo prop) {
      // Null properties, properties already covered through an earlier sibling, and Unsupported
      // ones produce no row.
      if (prop != null && !considered.contains(prop) && prop.getPublicationState() != PublicationState.Unsupported) {
        GlgPropertyInfo next = null;
        final Collection<GlgPropertyInfo> siblings = prop.getSiblings();
        Iterator<GlgPropertyInfo> itr = siblings.iterator();
        // The first public sibling is preferred, then the first attribute sibling, and finally the
        // property itself.
        while (next == null && itr.hasNext()) {
          GlgPropertyInfo sibling = itr.next();
          if (sibling.isPublicProperty()) {
            next = sibling;
          }
        }
        // itterate again
        itr = siblings.iterator();
        while (next == null && itr.hasNext()) {
          GlgPropertyInfo sibling = itr.next();
          if (sibling.isAttribue()) {
            next = sibling;
          }
        }
        if (next == null) {
          next = prop;
        }
        considered.addAll(siblings);
        // get the row
        return super.getRow(next);
      }
      return null;
    }

    @Override
    public String[] getHeader() {
      return new String[]{"Name", "Source", "Value", "Tag Source", "Publication State"};
    }
  }

  public static class SimpleFormatter implements CSVPropertyFormatter {
    private final AbstractWidgetComponent widget;

    public SimpleFormatter(AbstractWidgetComponent widget) {
      this.widget = widget;
    }

    /**
     * Rows without a record carry only the widget name and display name; otherwise the Source
     * column shows the public name for public properties and the resource path for the rest.
     */
    @Override
    public String[] getRow(GlgPropertyInfo prop) {
      String[] row = null;
      if (prop != null) {
        final GlgRecord record = prop.getRecord();
        if (record == null) {
          row = new String[]{widget.getName(), prop.getDisplayName()};
        } else {
          final PublicationState state = prop.getPublicationState();
          final Tag tag = record.getDataTag();
          row = new String[]{widget.getName(),
              (prop.isPublicProperty() ? prop.getName() : prop.getResourcePath()),
              record.getText(),
              tag.getSource(),
              state.toString()};
        }
      }
      return row;
    }

    @Override
    public String[] getHeader() {
      return new String[]{"Name", "Source", "Value", "Tag Source", "Publication State"};
    }

  }

  public interface CSVPropertyFormatter {
    String[] getRow(GlgPropertyInfo prop);

    String[] getHeader();
  }

  /**
   * Pairs the rows of a report with the formatter whose header describes them.
   */
  public static class PropertyReport {
    private final CSVPropertyFormatter formatter;
    private final List<String[]> report;

    public PropertyReport() {
      this(null, Collections.<String[]>emptyList());
    }

    public PropertyReport(CSVPropertyFormatter formatter, List<String[]> report) {
      this.formatter = formatter;
      this.report = report;
    }

    /**
     * Emptiness is judged by the missing formatter, not by the row count, so the no-argument
     * constructor is the empty report.
     */
    public boolean isEmpty() {
      return this.formatter == null;
    }

    public CSVPropertyFormatter getFormatter() {
      return formatter;
    }

    public List<String[]> getReport() {
      return Collections.unmodifiableList(this.report);
    }

    /**
     * Neither input is changed; the result holds this report's rows followed by right's rows and
     * takes right's formatter.
     */
    public PropertyReport merge(PropertyReport right) {
      List<String[]> merged = new LinkedList<>(getReport());
      merged.addAll(right.getReport());
      return new PropertyReport(right.getFormatter(), merged);
    }
  }

  /**
   * A two-dimensional point: every setLocation overload forces z to 0.
   */
  public static class GlgCursor extends GlgPoint {

    public GlgCursor() {
      setLocation(0, 0);
    }

    public GlgCursor(double x, double y) {
      setLocation(x, y);
    }

    public GlgCursor(MouseEvent event) {
      setLocation(event);
    }

    public GlgCursor(GlgPoint pt) {
      setLocation(pt);
    }

    public void setLocation(double x, double y) {
      this.x = x;
      this.y = y;
      this.z = 0;
    }

    public void setLocation(MouseEvent event) {
      setLocation(event.getX(), event.getY());
    }

    public void setLocation(GlgPoint pt) {
      setLocation(pt.x, pt.y);
    }

    @Override
    public String toString() {
      return "(" + x + "," + y + ")";
    }
  }

  /**
   * current holds the latest position translated into the main viewport. last follows the previous
   * position only while live is set. After reset, the first update sets last equal to current, so
   * the first difference is zero.
   */
  public static class PointTracker {
    private final GlgCursor last;
    private final GlgCursor current;
    private boolean live = false;
    private boolean inited = false;
    private final Supplier<GlgObject> mainVpSupplier;

    public PointTracker(Supplier<GlgObject> vp) {
      this.mainVpSupplier = vp;
      this.last = new GlgCursor();
      this.current = new GlgCursor();
    }

    public boolean isLive() {
      return live;
    }

    public void setLive(boolean live) {
      this.live = live;
    }

    public void sync() {
      this.last.setLocation(this.current);
    }

    public void reset() {
      this.inited = false;
      this.last.setLocation(0, 0);
      this.current.setLocation(0, 0);
    }

    /**
     * Both getters return copies, so callers cannot move the tracker's internal points.
     */
    public GlgPoint getLast() {
      return new GlgCursor(this.last);
    }

    public GlgPoint getCurrent() {
      return new GlgCursor(this.current);
    }

    public GlgPoint getDifference() {
      return diff(last, current);
    }

    /**
     * An unchanged position is ignored and leaves last untouched; the comparison uses the stored,
     * already translated current point.
     */
    public void setLocation(double x, double y, GlgObject vp) {
      if (x == current.x && y == current.y) {
        return;
      } else if (isLive()) {
        this.last.setLocation(current);
      }
      this.current.setLocation(x, y);
      translate(vp);
      init();
    }

    public void setLocation(MouseEvent event, GlgObject vp) {
      if (event.getX() == current.x && event.getY() == current.y) {
        return;
      } else if (isLive()) {
        this.last.setLocation(current);
      }
      this.current.setLocation(event);
      translate(vp);
      init();
    }

    /**
     * Equality here includes z, while the stored cursor always has z 0.
     */
    public void setLocation(GlgPoint pt, GlgObject vp) {
      if (current == null || GlgUtils.equals(this.current, pt)) {
        return;
      }
      if (isLive()) {
        this.last.setLocation(current);
      }
      this.current.setLocation(pt);
      translate(vp);
      init();
    }

    @Override
    public String toString() {
      return "PointTracker{" + "last=" + last + ", current=" + current + '}';
    }

    /**
     * TranslatePointOrigin rewrites current in place from vp's coordinates into the main
     * viewport's; when vp is the main viewport itself, identity shows no conversion is needed.
     */
    protected void translate(GlgObject vp) {
      GlgObject mainVp = this.mainVpSupplier.get();
      if (vp != mainVp) {
        GlgObject.TranslatePointOrigin(vp, mainVp, current);
      }
    }

    private void init() {
      if (!inited) {
        inited = true;
        this.last.setLocation(this.current);
      }
    }
  }

  /**
   * Exact comparison on all three axes; a null on either side gives false rather than an
   * exception.
   */
  public static boolean equals(GlgPoint l, GlgPoint r) {
    return l != null && r != null && l.x == r.x && l.y == r.y && l.z == r.z;
  }

  public static class GlgObjectMover extends ChangeSupport implements Consumer<GlgPoint> {

    private GlgObject subject;

    public GlgObjectMover(GlgObject subject) {
      super(subject);
      this.subject = subject;
    }

    /**
     * Zero offsets neither move the object nor fire a change event.
     */
    @Override
    public void accept(GlgPoint point) {
      if (subject != null && isMove(point)) {
        // move in screen coordinates
        this.subject.MoveObjectBy(0, point);
        fireChangeEvent();
      }
    }

    public static boolean isMove(GlgPoint point) {
      return point.x != 0 || point.y != 0 || point.z != 0;
    }
  }

  private GlgUtils() {
  }

  /**
   * Integer codes for GLG coordinate systems; getSystem returns the number to pass to GLG calls.
   */
  public enum CoordinateSystem {
    SCREEN_COORD(0),
    VIEW_COORD(1),
    DRAWING_COORD(2),
    PARENT_COORD(3),
    OBJECT_COORD(4);

    private final int type;

    CoordinateSystem(int type) {
      this.type = type;
    }

    public int getSystem() {
      return type;
    }
  }

  public static void exportSResources(GlgObject src, GlgObject dst, String... names) {
    for (String name : names) {
      try {
        String value = src.GetSResource(name);
        dst.SetSResource(name, value);
      } catch (RuntimeException e) {
        LogMessageBuilder.create(Level.WARNING).debug().operation("exportSResources").error(e).log();
      }
    }
  }

  public static void exportGResources(GlgObject src, GlgObject dst, String... names) {
    for (String name : names) {
      try {
        GlgPoint value = src.GetGResource(name);
        dst.SetGResource(name, value);
      } catch (RuntimeException e) {
        LogMessageBuilder.create(Level.WARNING).debug().operation("exportGResources").error(e).log();
      }
    }
  }

  /**
   * Serializes the map with Java serialization and encodes the bytes as Base64; if any key or
   * value cannot be serialized, the failure is logged and "" is returned.
   */
  public static String toString(final Map map) {
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
         ObjectOutputStream oos = new ObjectOutputStream(baos)) {

      oos.writeObject(map);
      return Base64.getEncoder().encodeToString(baos.toByteArray());
    } catch (Exception e) {
      LogMessageBuilder.create(Level.WARNING).debug().operation("toString(map)").error(e).log();
      return "";
    }
  }

  /**
   * Deserialization accepts only classes from the java.base module and from the com.sybero and
   * com.genlogic packages and their subpackages. The trailing "!*" rejects every other class.
   */
  private static final ObjectInputFilter MAP_INPUT_FILTER =
      ObjectInputFilter.Config.createFilter("java.base/*;com.netacquire.**;com.genlogic.**;!*");

  /**
   * An empty string decodes to no bytes and gives an empty HashMap, so toString's failure value
   * reads back as an empty map. Malformed Base64 throws from decode before the try block. A failed
   * read, including a class the filter refuses, is logged and also yields an empty map.
   */
  public static Map toMap(final String base) {
    final byte[] bytes = Base64.getDecoder().decode(base);
    Map  map = new HashMap();
    if (bytes.length > 0) {
      try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
           ObjectInputStream ois = new ObjectInputStream(bais)) {
        ois.setObjectInputFilter(MAP_INPUT_FILTER);
        map = (Map) ois.readObject();
      } catch (Exception e) {
        LogMessageBuilder.create(Level.WARNING).debug().operation("toMap(string)").error(e).log();
      }
    }
    return map;
  }

  /**
   * Rectangle2D.Double with GLG and GeoPoint overloads; cube overloads use only the x and y of p1
   * and p2.
   */
  public static class Rect extends Rectangle2D.Double {

    /**
     * Default-locale number format, so toString output depends on the locale, for example grouping
     * separators in large coordinates.
     */
    static final NumberFormat UseMe = NumberFormat.getNumberInstance();

    public Rect() {
    }

    public Rect(GlgCube cube) {
      this(cube.p1.x, cube.p1.y, cube.p2.x - cube.p1.x, cube.p2.y - cube.p1.y);
    }

    public Rect(double x, double y, double width, double height) {
      super(x, y, width, height);
    }

    /**
     * Stops at the first contained point; no points gives false.
     */
    public boolean containsAny(GeoPoint... points) {
      boolean c = false;
      for (int i = 0; i < points.length && !c; i++) {
        c = contains(points[i]);
      }
      return c;
    }

    public boolean contains(GeoPoint point) {
      return super.contains(point.x.doubleValue(), point.y.doubleValue());
    }

    public boolean contains(GlgCube cube) {
      return super.contains(cube.p1.x, cube.p1.y, cube.p2.x - cube.p1.x, cube.p2.y - cube.p1.y);
    }

    public boolean intersects(GlgCube cube) {
      return super.intersects(cube.p1.x, cube.p1.y, cube.p2.x - cube.p1.x, cube.p2.y - cube.p1.y);
    }

    /**
     * Grows the rectangle by padding on every side, e.g. (10,10,100,50) with padding 5 becomes
     * (5,5,110,60); a negative padding shrinks it.
     */
    public Rect adjustBy(double padding) {
      return new Rect(
          this.x - padding,
          this.y - padding,
          this.width + padding * 2,
          this.height + padding * 2
      );
    }

    @Override
    public String toString() {
      return getClass().getSimpleName()
          + "[x=" + UseMe.format(x)
          + ",y=" + UseMe.format(y)
          + ",w=" + UseMe.format(width)
          + ",h=" + UseMe.format(height)
          + "]";
    }
  }

  public static class WidgetFormatter implements JsonSupplier {

    private final WidgetContainer container;

    public WidgetFormatter(WidgetContainer container) {
      this.container = container;

    }

    @Override
    public JsonValue getJsonValue() {
      return container.getJsonValue();
    }

    /**
     * With no container, an empty report is returned; otherwise the container's value stored under
     * this action key is cast to PropertyReport.
     */
    public PropertyReport getResourceDump() {
      return container == null ? new PropertyReport() : (PropertyReport) container.getValue("actionResourceDump");
    }

    public PropertyReport getStatsDump() {
      return container == null ? new PropertyReport() : (PropertyReport) container.getValue("actionStatistics");
    }
  }

  /**
   * Returns true when the set failed with PropertyIOException and false on success; other
   * exceptions propagate.
   */
  public static boolean safelySet(GlgPropertyInfo prop, Object newValue) {
    boolean unset = true;
    try {
      prop.set(newValue);
      unset = false;
    } catch (Property.PropertyIOException ignore) {
    }
    return unset;

  }

  /**
   * Unlike the other overload, true here means the value was set. The property's suspend handle is
   * closed by try-with-resources once the set finishes, and an unknown property name returns
   * false.
   */
  public static boolean safelySet(AbstractWidgetComponent widget, String propertyName, Object newValue) {
    boolean set = false;
    final GlgPropertyInfo prop = widget.getResourceProperty(propertyName);
    if (prop != null) {
      try (DesktopUtils.SafeCloseable bye = prop.suspend()) {
        set = !safelySet(prop, newValue);
      }
    }
    return set;
  }

  private static final Set<String> empties = new HashSet<>(Arrays.asList("$unnamed", "unset", "$null"));

  /**
   * Tests the starting object first and returns the nearest matching ancestor, or null when none
   * matches or object is null.
   */
  public static GlgObject searchUp(GlgObject object, Predicate<GlgObject> predicate) {
    GlgObject found = null;
    GlgObject current = object;
    while (current != null && found == null) {
      if (predicate.test(current)) {
        found = current;
      }
      current = current.GetParent();
    }
    return found;
  }

  /**
   * Returns (-1,-1) for a null object or when Screen/CoordSystem is missing or zero. Otherwise the
   * size is the absolute distance between Point1 and Point2, e.g. (-400,300) and (400,-300) give
   * 800 by 600, with fractions cut off by the int cast.
   */
  public static Dimension getDrawingSize(GlgObject object) {
    Dimension size = new Dimension(-1, -1);
    if (object != null) {
      final Number cs = object.GetDResource("Screen/CoordSystem");
      if (cs != null && cs.intValue() != 0) {
        final GlgPoint p1 = new GlgCursor(object.GetGResource("Point1"));
        final GlgPoint p2 = new GlgCursor(object.GetGResource("Point2"));
        final double width = Math.abs(p2.x - p1.x);
        final double height = Math.abs(p2.y - p1.y);
        size = new Dimension((int) width, (int) height);
      }
    }
    return size;
  }

  /**
   * Matches the (-1,-1) marker of getDrawingSize; a 0 by 0 size is not considered empty.
   */
  public static boolean isEmpty(Dimension size) {
    return size.height < 0 || size.width < 0;
  }

  /**
   * The colour pattern ignores case, while the two chart patterns are case-sensitive.
   */
  public static final Pattern PATTERN_COLOR_MATCH = Pattern.compile(".*color.*", Pattern.CASE_INSENSITIVE);
  public static final Pattern PATTERN_PLOT_TIME = Pattern.compile("Chart.*TimeEntryPoint");
  public static final Pattern PATTERN_PLOT_VALUE = Pattern.compile("Chart.*ValueEntryPoint");

  public static final String
      TAG_PUBLICATION_NAME = "Publication",
      TAG_TIMESTAMP_NAME = "Timestamp",
      VALUE_CHANGED = "ValueChanged",
      ACTIVATE = "Activate",
      SUB_ACTION = "SubAction",
      ACTION = "Action",
      ORIGIN = "Origin",
      FORMAT = "Format",
      SELECTION_ARRAY = "SelectionArray",
      OBJECT_SELECTION = "ObjectSelection",
      BUTTON_INDEX = "ButtonIndex",
      ARRAY = "Array",
      SPINNER = "Spinner",
      NAME = "Name",
      RESOURCE_NAME = "Resource Name",
      CHART = "Chart",
      TYPE = "Type",
      MOUSE_CLICK = "MouseClick",
      TAG_ACCESS_TYPE = "TagAccessType";

  public static final String

      IS_WIDGET = "IsWidget",
      WIDGET_TYPE = "WidgetType",
      CUSTOM_DATA = "CustomData",
      XFORM = "Xform";

  public static final String
      ACTIONS = "Actions",
      COMMAND = "Command",
      COMMAND_INPUT = "Input",
      LITERAL = "'literal'";

  public static final String
      HINT_PUBLICATION_STATE_UPDATE = "hintPublicationStateUpdate";

  private static final boolean ASYNC_ENABLED;

  static {
    final String property = System.getProperty("mv.imageasync");
    // Enabled when the system property is absent; any value other than "true" in any letter case
    // turns it off.
    ASYNC_ENABLED = property == null ? true : Boolean.valueOf(property);
  }

  public static boolean isAsyncEnabled() {
    return ASYNC_ENABLED;
  }
}
