// Stand-in for the GLG graphics toolkit (com.genlogic): the object tree of a drawing.
// Objects have a name, an object type and data type code, a value (Double, String or GlgPoint),
// ordered elements and named resources. Resource paths are '/'-separated. Geometry is kept in
// screen coordinates (world and screen coordinates are the same): a shape's points are its
// "Point<n>" resources and, for polygons, its point elements. Drawings are read and written in the
// stand-in's own text format (see GlgFile).
package com.genlogic;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GlgObject {

    // Object type codes.
    static final int DATA = 2, ATTRIBUTE = 3, XFORM = 6, POLYGON = 8, ARRAY = 9, LIST = 10, VIEWPORT = 13,
        TAG = 36, CHART = 38, PLOT = 39, ACTION = 45, LIGHT_VIEWPORT = 46;
    // Data type codes.
    static final int TEXT = 1, NUMERIC = 2, GEOMETRIC = 3;

    private static GlgErrorHandler errorHandler;

    final int type;
    final int dataType;
    String name;
    Object value;
    GlgObject parent;
    /** Ordered content: child objects, shape points or chart samples. */
    final List<Object> elements = new ArrayList<>();
    /** Named resources; those whose parent is not this object are references. */
    final Map<String, GlgObject> resources = new LinkedHashMap<>();
    /** The object this data object shares its value with, once constrained. */
    GlgObject constraint;
    private final Map<Integer, List<EventListener>> listeners = new LinkedHashMap<>();

    GlgObject(int type, int dataType) {
        this.type = type;
        this.dataType = dataType;
    }

    static GlgObject create(int type) {
        switch (type) {
            case XFORM:
                return new GlgXform();
            case ACTION:
                return new GlgAction();
            case POLYGON:
                return new GlgPolygon(0, null);
            default:
                return new GlgObject(type, 0);
        }
    }

    public int GetObjectType() {
        return type;
    }

    public int GetDataType() {
        if (type == ATTRIBUTE) {
            GlgObject data = resources.get("Data");
            return data == null ? 0 : data.GetDataType();
        }
        return dataType;
    }

    public String GetObjectName() {
        return name;
    }

    public GlgObject GetParent() {
        return parent;
    }

    // ------------------------------------------------------------------ resources

    /** The object a constrained data object shares. */
    GlgObject shared() {
        GlgObject o = this;
        while (o.constraint != null) {
            o = o.constraint;
        }
        return o;
    }

    boolean isContainer() {
        return type == ARRAY || type == LIST || type == VIEWPORT || type == LIGHT_VIEWPORT || type == POLYGON
            || type == PLOT || !elements.isEmpty();
    }

    GlgObject child(String segment) {
        GlgObject self = shared();
        GlgObject found = self.resources.get(segment);
        if (found == null) {
            for (Object e : self.elements) {
                if (e instanceof GlgObject && segment.equals(((GlgObject) e).name)) {
                    return (GlgObject) e;
                }
            }
            if ("Array".equals(segment) && self.isContainer()) {
                found = self;
            }
        }
        return found;
    }

    GlgObject resolve(String path) {
        GlgObject o = this;
        if (path != null && !path.isEmpty()) {
            if (path.startsWith("$config/")) {
                return null;
            }
            for (String segment : path.split("/")) {
                if (segment.isEmpty()) {
                    continue;
                }
                o = o.child(segment);
                if (o == null) {
                    return null;
                }
            }
        }
        return o;
    }

    public GlgObject GetResourceObject(String path) {
        return resolve(path);
    }

    public boolean HasResourceObject(String path) {
        return resolve(path) != null;
    }

    /**
     * The last segment "Name" reads the object's name.
     */
    public String GetSResource(String path) {
        if (path != null && (path.equals("Name") || path.endsWith("/Name"))) {
            GlgObject o = resolve(path.substring(0, path.length() - 4));
            if (o != null && o.child("Name") == null) {
                return o.name;
            }
        }
        GlgObject o = resolve(path);
        Object v = o == null ? null : o.shared().value;
        return v instanceof String ? (String) v : null;
    }

    public Double GetDResource(String path) {
        GlgObject o = resolve(path);
        Object v = o == null ? null : o.shared().value;
        return v instanceof Double ? (Double) v : null;
    }

    public GlgPoint GetGResource(String path) {
        GlgObject o = resolve(path);
        Object v = o == null ? null : o.shared().value;
        return v instanceof GlgPoint ? new GlgPoint(((GlgPoint) v).x, ((GlgPoint) v).y, ((GlgPoint) v).z) : null;
    }

    public boolean SetSResource(String path, String value) {
        if (path != null && (path.equals("Name") || path.endsWith("/Name"))) {
            GlgObject o = resolve(path.substring(0, path.length() - 4));
            if (o != null && o.child("Name") == null) {
                o.name = value;
                return true;
            }
        }
        GlgObject o = resolve(path);
        if (o == null || o.shared().GetDataType() != TEXT) {
            return false;
        }
        o.shared().value = value;
        return true;
    }

    /**
     * The ifChanged flag is ignored, so the value is stored even when it equals the current one.
     * GLG can skip setting an unchanged value.
     */
    public boolean SetSResource(String path, String value, boolean ifChanged) {
        return SetSResource(path, value);
    }

    public boolean SetDResource(String path, double value) {
        GlgObject o = resolve(path);
        if (o == null || o.shared().GetDataType() != NUMERIC) {
            return false;
        }
        GlgObject data = o.shared();
        data.value = value;
        data.sampled(null);
        return true;
    }

    /**
     * The ifChanged flag is ignored. An unchanged value is stored again, and on a plot's
     * ValueEntryPoint it records one more sample each time. In GLG the flag can skip setting an
     * unchanged value.
     */
    public boolean SetDResource(String path, double value, boolean ifChanged) {
        return SetDResource(path, value);
    }

    public boolean SetGResource(String path, double x, double y, double z) {
        GlgObject o = resolve(path);
        if (o == null || o.shared().GetDataType() != GEOMETRIC) {
            return false;
        }
        o.shared().value = new GlgPoint(x, y, z);
        return true;
    }

    public boolean SetGResource(String path, GlgPoint point) {
        return point != null && SetGResource(path, point.x, point.y, point.z);
    }

    /**
     * The ifChanged flag is ignored, so an unchanged point is still stored. In GLG the flag can
     * skip setting an unchanged value.
     */
    public boolean SetGResource(String path, GlgPoint point, boolean ifChanged) {
        return SetGResource(path, point);
    }

    public static String ConcatResNames(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        return first + "/" + second;
    }

    /**
     * With named true: the owned named resources and named elements, tags left out. Objects of
     * the stand-in have no default attributes or aliases, so the other flags add nothing. Null
     * when the list would be empty.
     */
    public GlgObject CreateResourceList(boolean named, boolean defaultAttributes, boolean aliases) {
        GlgObject list = new GlgObject(LIST, 0);
        if (named) {
            for (Map.Entry<String, GlgObject> e : shared().resources.entrySet()) {
                GlgObject r = e.getValue();
                if (r.parent == shared() && r.type != TAG) {
                    list.elements.add(r);
                }
            }
            for (Object e : shared().elements) {
                if (e instanceof GlgObject && ((GlgObject) e).name != null && !((GlgObject) e).name.isEmpty()) {
                    list.elements.add(e);
                }
            }
        }
        return list.elements.isEmpty() ? null : list;
    }

    /**
     * Finds the objects below this one whose tag matches: the data tag ("TagObject"), or with flag 2
     * or 4 the export tag ("ExportTag"). The pattern ('*' and '?' wildcards; null for any) is matched
     * against the tag name, or the tag source when byName is false. Returns the first owner when
     * single is true, otherwise a list of owners; null when nothing matches.
     */
    public GlgObject GetTagObject(String pattern, boolean byName, boolean unique, boolean single, int flags) {
        String resource = (flags & 6) != 0 ? "ExportTag" : "TagObject";
        Pattern p = pattern == null ? null
            : Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
        GlgObject list = new GlgObject(LIST, 0);
        collectTags(this, resource, p, byName, list.elements);
        if (list.elements.isEmpty()) {
            return null;
        }
        return single ? (GlgObject) list.elements.get(0) : list;
    }

    private static void collectTags(GlgObject o, String resource, Pattern p, boolean byName, List<Object> out) {
        GlgObject tag = o.resources.get(resource);
        if (tag != null) {
            String text = tag.GetSResource(byName ? "TagName" : "TagSource");
            if (p == null || (text != null && p.matcher(text).matches())) {
                out.add(o);
            }
        }
        for (GlgObject r : o.resources.values()) {
            if (r.parent == o && r.type != TAG) {
                collectTags(r, resource, p, byName, out);
            }
        }
        for (Object e : o.elements) {
            if (e instanceof GlgObject) {
                collectTags((GlgObject) e, resource, p, byName, out);
            }
        }
    }

    // ------------------------------------------------------------------ containers

    void adopt(Object child) {
        if (child instanceof GlgObject) {
            ((GlgObject) child).parent = this;
        }
    }

    public int GetSize() {
        return elements.size();
    }

    public Object GetElement(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    public boolean AddObjectToTop(Object object) {
        if (object == null) {
            return false;
        }
        adopt(object);
        elements.add(0, object);
        trim();
        return true;
    }

    public boolean AddObjectToBottom(Object object) {
        if (object == null) {
            return false;
        }
        adopt(object);
        elements.add(object);
        return true;
    }

    public boolean DeleteObject(Object object) {
        boolean removed = elements.remove(object);
        if (removed && object instanceof GlgObject && ((GlgObject) object).parent == this) {
            ((GlgObject) object).parent = null;
        }
        return removed;
    }

    public boolean DeleteBottomObject() {
        return !elements.isEmpty() && DeleteObject(elements.get(elements.size() - 1));
    }

    public boolean ContainsObject(Object object) {
        return elements.contains(object);
    }

    // ------------------------------------------------------------------ constraints, tags

    /**
     * This data object shares the value, tag and resources of the given data or attribute object
     * from now on.
     */
    public boolean ConstrainObject(GlgObject to) {
        if (to == null) {
            return false;
        }
        GlgObject target = to.type == ATTRIBUTE && to.resources.get("Data") != null ? to.resources.get("Data") : to;
        if (target.shared() == shared() || target.GetDataType() != GetDataType()) {
            return false;
        }
        constraint = target;
        return true;
    }

    /**
     * Gives the object back its own copy of the shared value.
     */
    public boolean UnconstrainObject() {
        if (constraint == null) {
            return false;
        }
        Object shared = shared().value;
        value = shared instanceof GlgPoint ? new GlgPoint(((GlgPoint) shared).x, ((GlgPoint) shared).y, ((GlgPoint) shared).z) : shared;
        constraint = null;
        return true;
    }

    // ------------------------------------------------------------------ geometry

    /** Adds the points of this object and of its child objects to the list. */
    void points(List<GlgPoint> out) {
        for (Map.Entry<String, GlgObject> e : resources.entrySet()) {
            if (e.getKey().matches("Point\\d+") && e.getValue().parent == this && e.getValue().value instanceof GlgPoint) {
                out.add((GlgPoint) e.getValue().value);
            }
        }
        for (Object e : elements) {
            if (e instanceof GlgObject) {
                GlgObject o = (GlgObject) e;
                if (type == POLYGON && o.value instanceof GlgPoint) {
                    out.add((GlgPoint) o.value);
                } else {
                    o.points(out);
                }
            }
        }
    }

    /**
     * The box around the object's points, in screen coordinates; an object without points gives an
     * empty box at the origin.
     */
    public GlgCube GetBox() {
        List<GlgPoint> list = new ArrayList<>();
        points(list);
        GlgCube cube = new GlgCube();
        if (!list.isEmpty()) {
            cube.p1 = new GlgPoint(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
            cube.p2 = new GlgPoint(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
            for (GlgPoint p : list) {
                cube.p1.x = Math.min(cube.p1.x, p.x);
                cube.p1.y = Math.min(cube.p1.y, p.y);
                cube.p1.z = Math.min(cube.p1.z, p.z);
                cube.p2.x = Math.max(cube.p2.x, p.x);
                cube.p2.y = Math.max(cube.p2.y, p.y);
                cube.p2.z = Math.max(cube.p2.z, p.z);
            }
        }
        return cube;
    }

    public boolean MoveObjectBy(int coordinates, GlgPoint offset) {
        List<GlgPoint> list = new ArrayList<>();
        points(list);
        for (GlgPoint p : list) {
            p.x += offset.x;
            p.y += offset.y;
            p.z += offset.z;
        }
        return !list.isEmpty();
    }

    public boolean ScaleObject(int coordinates, GlgPoint center, double sx, double sy, double sz) {
        List<GlgPoint> list = new ArrayList<>();
        points(list);
        for (GlgPoint p : list) {
            p.x = center.x + (p.x - center.x) * sx;
            p.y = center.y + (p.y - center.y) * sy;
            p.z = center.z + (p.z - center.z) * sz;
        }
        return !list.isEmpty();
    }

    public boolean ScreenToWorld(boolean inside, GlgPoint in, GlgPoint out) {
        out.x = in.x;
        out.y = in.y;
        out.z = in.z;
        return true;
    }

    public boolean WorldToScreen(boolean inside, GlgPoint in, GlgPoint out) {
        return ScreenToWorld(inside, in, out);
    }

    /**
     * All viewports share one screen coordinate system, so the point is left unchanged.
     */
    public static boolean TranslatePointOrigin(GlgObject from, GlgObject to, GlgPoint point) {
        return from != null && to != null && point != null;
    }

    boolean contains(double x, double y) {
        List<GlgPoint> list = new ArrayList<>();
        points(list);
        if (list.isEmpty()) {
            return false;
        }
        GlgCube box = GetBox();
        if (x < box.p1.x || x > box.p2.x || y < box.p1.y || y > box.p2.y) {
            return false;
        }
        Double fill = GetDResource("FillType");
        if (type == POLYGON && fill != null && fill.intValue() == 1) {
            // An outline is hit only close to its edges.
            for (int i = 0; i < list.size(); i++) {
                GlgPoint a = list.get(i), b = list.get((i + 1) % list.size());
                if (java.awt.geom.Line2D.ptSegDist(a.x, a.y, b.x, b.y, x, y) <= 4) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static void pick(GlgObject o, double x, double y, List<Object> out) {
        if (o.type == POLYGON) {
            if (o.contains(x, y)) {
                out.add(o);
            }
            return;
        }
        for (int i = o.elements.size() - 1; i >= 0; i--) {
            Object e = o.elements.get(i);
            if (e instanceof GlgObject) {
                GlgObject child = (GlgObject) e;
                if (child.contains(x, y)) {
                    pick(child, x, y, out);
                    if (child.type != POLYGON) {
                        out.add(child);
                    }
                }
            }
        }
    }

    /**
     * The objects under the mouse, the innermost and topmost first; null when there are none.
     */
    public static GlgObject CreateSelection(MouseEvent event, int type, GlgObject top, GlgObject viewport) {
        GlgObject root = viewport == null ? top : viewport;
        if (root == null || event == null) {
            return null;
        }
        GlgObject list = new GlgObject(LIST, 0);
        pick(root, event.getX(), event.getY(), list.elements);
        return list.elements.isEmpty() ? null : list;
    }

    // ------------------------------------------------------------------ charts

    /** Records a sample in the plot when this is the plot's value entry point. */
    void sampled(GlgDataSample sample) {
        if (parent != null && parent.type == PLOT && "ValueEntryPoint".equals(name)) {
            if (sample == null) {
                sample = new GlgDataSample();
                sample.value = (Double) value;
                Double time = parent.GetDResource("TimeEntryPoint");
                sample.time = (time == null || time == 0) ? System.currentTimeMillis() / 1000.0 : time;
            }
            parent.AddObjectToTop(sample);
            GlgObject chart = parent.chart();
            Double scroll = chart == null ? null : chart.GetDResource("AutoScroll");
            if (scroll != null && scroll != 0) {
                chart.SetDResource("XAxis/EndValue", sample.time);
            }
        }
    }

    /** Keeps a plot within the chart's BufferSize samples. */
    private void trim() {
        if (type == PLOT) {
            GlgObject chart = chart();
            Double size = chart == null ? null : chart.GetDResource("BufferSize");
            int max = size == null || size < 1 ? 1000 : size.intValue();
            while (elements.size() > max && elements.get(elements.size() - 1) instanceof GlgDataSample) {
                elements.remove(elements.size() - 1);
            }
        }
    }

    private GlgObject chart() {
        GlgObject o = parent;
        while (o != null && o.type != CHART) {
            o = o.parent;
        }
        return o;
    }

    /**
     * Both arguments are ignored and the node is always the plain kind. In GLG the extended flag
     * asks for an extended data sample.
     */
    public static GlgDataSampleNode CreateDataSampleNode(GlgObject object, boolean extended) {
        return new GlgDataSampleNode();
    }

    /** Given to a plot, the sample goes to the plot's value entry point. */
    public boolean AddDataSampleNode(GlgDataSampleNode node, boolean last) {
        GlgObject data = (type == PLOT && GetResourceObject("ValueEntryPoint") != null ? GetResourceObject("ValueEntryPoint") : this).shared();
        if (node == null || data.GetDataType() != NUMERIC) {
            return false;
        }
        GlgDataSample sample = node.GetNodeDataSample();
        data.value = sample.value;
        data.sampled(sample);
        return true;
    }

    private static void extent(GlgObject plot, boolean time, GlgMinMax range, boolean[] any) {
        for (Object e : plot.elements) {
            if (e instanceof GlgDataSample && ((GlgDataSample) e).valid) {
                double v = time ? ((GlgDataSample) e).time : ((GlgDataSample) e).value;
                range.min = any[0] ? Math.min(range.min, v) : v;
                range.max = any[0] ? Math.max(range.max, v) : v;
                any[0] = true;
            }
        }
    }

    /**
     * The time (x) or value range of the samples of all plots of this chart, or of the plot named
     * by the path; null when there are no samples.
     */
    public GlgMinMax GetDataExtent(String path, boolean x) {
        GlgObject o = resolve(path);
        if (o == null) {
            return null;
        }
        GlgMinMax range = new GlgMinMax();
        boolean[] any = {false};
        if (o.type == PLOT) {
            extent(o, x, range, any);
        } else {
            GlgObject plots = o.resolve("Plots");
            if (plots != null) {
                for (Object p : plots.elements) {
                    if (p instanceof GlgObject) {
                        extent((GlgObject) p, x, range, any);
                    }
                }
            }
        }
        return any[0] ? range : null;
    }

    public GlgMinMax GetChartDataExtent(String path, boolean x, boolean visible) {
        return GetDataExtent(path, x);
    }

    /**
     * Adds a plot to this chart's Plots: a copy, without samples, of the template, else of the last
     * plot, else of the chart's "$PlotTemplate"; a plot with only its entry points when there is
     * none of them.
     */
    public GlgObject AddPlot(String path, GlgObject template) {
        GlgObject chart = resolve(path);
        GlgObject plots = chart == null ? null : chart.resolve("Plots");
        if (plots == null) {
            return null;
        }
        if (template == null && !plots.elements.isEmpty()) {
            template = (GlgObject) plots.elements.get(plots.elements.size() - 1);
        }
        if (template == null) {
            template = chart.resolve("$PlotTemplate");
        }
        GlgObject plot;
        if (template != null) {
            plot = GlgFile.copy(template);
        } else {
            plot = create(PLOT);
            plot.put("ValueEntryPoint", GlgFile.data(NUMERIC, 0.0));
            plot.put("TimeEntryPoint", GlgFile.data(NUMERIC, 0.0));
        }
        plot.name = "Plot#" + plots.elements.size();
        plots.AddObjectToBottom(plot);
        chart.SetDResource("NumPlots", plots.elements.size());
        return plot;
    }

    public boolean DeletePlot(String path, GlgObject plot) {
        GlgObject chart = resolve(path);
        GlgObject plots = chart == null ? null : chart.resolve("Plots");
        if (plots == null || !plots.DeleteObject(plot)) {
            return false;
        }
        chart.SetDResource("NumPlots", plots.elements.size());
        return true;
    }

    public boolean SetLinkedAxis(String path, GlgObject axis, String axisPath) {
        GlgObject plot = resolve(path);
        GlgObject target = axis == null ? null : axis.resolve(axisPath);
        if (plot == null || target == null) {
            return false;
        }
        plot.resources.put("LinkedYAxis", target);
        return true;
    }

    /**
     * Zooms and scrolls the time axis of the chart in or under this object: 'I' and 'O' divide or
     * multiply the XAxis Span by the factor (2 when it is 1 or less), 'l' and 'r' move the EndValue
     * by that fraction of the span, 'n' restores the span and end value before the first zoom. 't'
     * starts the zoom-to mode (the viewport's "ZoomToMode" reads 1), 'e' and 'n' end it; the plain
     * drawing draws no zoom rectangle.
     */
    public boolean SetZoom(String path, char command, double value) {
        GlgObject o = resolve(path);
        if (o == null) {
            return false;
        }
        if (command == 't' || command == 'e' || command == 'n') {
            o.SetDResource("ZoomToMode", command == 't' ? 1 : 0);
        }
        GlgObject chart = o.type == CHART ? o : o.resolve("Chart");
        GlgObject axis = chart == null ? null : chart.resolve("XAxis");
        Double span = axis == null ? null : axis.GetDResource("Span");
        Double end = axis == null ? null : axis.GetDResource("EndValue");
        if (span == null || end == null) {
            return true;
        }
        if (axis.unzoomed == null) {
            axis.unzoomed = new double[] {span, end};
        }
        double factor = value > 1 ? value : 2;
        switch (command) {
            case 'I' -> axis.SetDResource("Span", span / factor);
            case 'O' -> axis.SetDResource("Span", span * factor);
            case 'l' -> axis.SetDResource("EndValue", end - span * value);
            case 'r' -> axis.SetDResource("EndValue", end + span * value);
            case 'n' -> {
                axis.SetDResource("Span", axis.unzoomed[0]);
                axis.SetDResource("EndValue", axis.unzoomed[1]);
                axis.unzoomed = null;
            }
            default -> {
            }
        }
        return true;
    }

    /** The time axis span and end before the first zoom. */
    double[] unzoomed;

    /**
     * Only checks that the path resolves and ignores the object, its path and the mode. GLG sets
     * the viewport's zoom mode from them, so no zoom mode is set here.
     */
    public boolean SetZoomMode(String path, GlgObject object, String objectPath, int mode) {
        return resolve(path) != null;
    }

    /**
     * Only checks that the path resolves. In GLG this call marks the object as changed so that it
     * is redrawn, and here nothing is marked.
     */
    public boolean ChangeObject(String path) {
        return resolve(path) != null;
    }

    // ------------------------------------------------------------------ setup and events

    public boolean Update() {
        return true;
    }

    /**
     * The body is empty. In GLG this call sets up the object hierarchy for display, so nothing is
     * prepared here.
     */
    public void SetupHierarchy() {
    }

    /**
     * Returns the object itself and suspends nothing. ReleaseObject likewise ignores its argument,
     * whereas GLG suspends and releases an object around edits.
     */
    public GlgObject SuspendObject() {
        return this;
    }

    public void ReleaseObject(GlgObject suspended) {
    }

    /**
     * All arguments are ignored. In GLG, edit mode stops input objects in the viewport from
     * handling input, but here input handling is unchanged.
     */
    public static void SetEditMode(GlgObject object, String path, boolean editMode) {
    }

    public static void SetErrorHandler(GlgErrorHandler handler) {
        errorHandler = handler;
    }

    static void error(String message, int kind, Exception exception) {
        GlgErrorHandler handler = errorHandler;
        if (handler != null) {
            handler.Error(message, kind, exception);
        }
    }

    public boolean AddListener(int kind, EventListener listener) {
        if (listener == null) {
            return false;
        }
        listeners.computeIfAbsent(kind, k -> new ArrayList<>()).add(listener);
        return true;
    }

    List<EventListener> listeners(int kind) {
        List<EventListener> list = listeners.get(kind);
        return list == null ? List.of() : new ArrayList<>(list);
    }

    void put(String resource, GlgObject object) {
        object.name = resource;
        object.parent = this;
        resources.put(resource, object);
    }

    // ------------------------------------------------------------------ files

    /**
     * Reads a drawing file (type 0) or a drawing from a stream (type 2); null when it cannot be read.
     */
    public static GlgObject LoadObject(String file, int type) {
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return GlgFile.read(reader);
        } catch (IOException | RuntimeException ex) {
            error("Can't load " + file + ": " + ex.getMessage(), 2, ex);
            return null;
        }
    }

    public static GlgObject LoadObject(InputStream stream, int type) {
        try {
            return GlgFile.read(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ex) {
            error("Can't load drawing: " + ex.getMessage(), 2, ex);
            return null;
        }
    }

    /**
     * The drawing's "$Widget" viewport, or the drawing itself when it is a viewport.
     */
    public static GlgObject LoadWidget(GlgObject drawing) {
        if (drawing == null) {
            return null;
        }
        GlgObject widget = drawing.child("$Widget");
        if (widget != null) {
            return widget;
        }
        return drawing.type == VIEWPORT || drawing.type == LIGHT_VIEWPORT ? drawing : null;
    }

    public boolean SaveObject(String file) {
        try {
            Files.writeString(Paths.get(file), GlgFile.write(this), StandardCharsets.UTF_8);
            return true;
        } catch (IOException | RuntimeException ex) {
            error("Can't save " + file + ": " + ex.getMessage(), 2, ex);
            return false;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (name == null ? "" : name) + "]";
    }
}
