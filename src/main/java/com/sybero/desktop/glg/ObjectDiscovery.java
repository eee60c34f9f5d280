/*
 * Walks the GLG object tree under a widget's target and collects the leaf data objects, export
 * tags and action resources that the widget can expose as properties. discover() clears the
 * records, gathers export tags and the dynamic tags found by appendTags, builds the flat-path
 * filter, walks the tree from the root, then adds action records and stamps every record with the
 * owning widget. appendTags fills lookup maps before the walk, and the walk reads them together
 * with the xform paths it records on the way down. A static filter of name patterns lets callers
 * drop resources by path.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgAction;
import com.genlogic.GlgObject;
import com.genlogic.GlgXform;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.glg.widgets.AbstractWidgetComponent;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ComponentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class ObjectDiscovery {

  /**
   * Uses the record's resource name when a record is attached, otherwise the info's own name; a
   * match marks both the info and its record as not applicable. Null info does nothing.
   */
  public static void resolveExclusions(GlgPropertyInfo info) {
    if (info != null) {
      GlgRecord r = info.getRecord();
      String name = (r == null) ? info.getName() : r.getResourceName();
      if (isExcludedResource(name)) {
        info.setApplicable(false, false);
        if (r != null) {
          r.setApplicable(false, false);
        }
      }
    }
  }

  /**
   * True when any static exclusion pattern or the explicit widget-name check matches; see the
   * static block for the patterns.
   */
  public static boolean isExcludedResource(String resourcePath) {
    return exclusionFilter.test(resourcePath);
  }

  public ObjectDiscovery(final AbstractWidgetComponent component) {
    super();
    widget = component;
    root = component.getWidget().getTarget();
  }

  /**
   * Returns a copy in the order records were first added, so callers can't alter the collected
   * map.
   */
  public Collection<GlgRecord> getDiscoveries() {
    return new ArrayList<>(collection.values());
  }

  public Collection<GlgRecord> getExportTags() {
    return new ArrayList<>(exportTags);
  }

  public GlgObject getRoot() {
    return root;
  }

  /**
   * Order matters: preDiscovery fills the dynamic-tag maps that leaf handling reads, flatFilter
   * must be built before the walk tests it, and postDiscovery stamps owners after action records
   * are added. Each call starts from an empty record map.
   */
  public void discover() {
    collection.clear();
    preDiscovery();

    List<Predicate<String>> tmp = new LinkedList<>();
    flatPaths.stream()
        .forEach(s -> tmp.add(Pattern.compile(s, Pattern.CASE_INSENSITIVE).asPredicate()));

    // Ors all flat-path patterns into one test; with no patterns the identity makes it reject
    // nothing. Patterns match case-insensitively anywhere in the path, since asPredicate uses
    // find.
    flatFilter = tmp.stream().reduce(s -> false, Predicate::or);

    discover(getRoot(), null);
    postDiscovery();
  }

  public boolean isRecursive() {
    return recursive;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  /**
   * Paths matching any of these regular expressions are still descended into only when they
   * contain no "/"; takes effect on the next discover().
   */
  public void addRecursiveExclusion(final String... res) {
    flatPaths.addAll(Arrays.asList(res));
  }

  protected void preDiscovery() {
    exportTags.clear();
    exportTags.addAll(discoverExportTags());
    discoverDynamicExportTags();
  }

  protected void postDiscovery() {
    discoverActions();
    // Runs after discoverActions so action records also get the owning widget hint; export tags
    // live in their own list and need a separate pass.
    collection.forEach((r, u) -> u.setValue("hintOwningObject", widget));
    exportTags.forEach(u -> u.setValue("hintOwningObject", widget));
  }

  private void discoverDynamicExportTags() {
    appendTags("InputValue", 4);
    appendTags("Enabled", 4);
  }

  /**
   * Each tag object becomes a record wrapping its data object, configured with its export-tag
   * reference; tags whose name and path are blank, or whose name or path is one of the explicit
   * widget names, are dropped. An absent tag list gives an empty result.
   */
  protected LinkedList<GlgRecord> discoverExportTags() {
    LinkedList<GlgRecord> results = new LinkedList<GlgRecord>();

    GlgObject exList = getRoot().GetTagObject(null, true, true, false, 2);

    if (exList != null) {
      GlgList tags = new GlgList(exList);

      for (GlgObject tag : tags) {
        GlgRecord tagData = GlgUtils.getDataObject(null, tag);
        GlgRecord exportTag = new GlgRecord(tagData);
        configureExportTag(exportTag, tag);
        if (isApplicable(exportTag)) {
          results.add(exportTag);
        }
      }
    }

    return results;
  }

  protected void configureExportTag(final GlgRecord x, final GlgObject exTagRef) {
    if (exTagRef == null) {
      LogMessageBuilder.create(Level.SEVERE)
          .debug()
          .operation("configureExportTag")
          .add("record", x.getJsonValue())
          .message("null export tag")
          .log();
    } else {
      // The export tag name extractor formats this record; both records resolve siblings through
      // the widget.
      x.setFormatter(new GlgRecord.ExportTagNameExtractor());
      x.setValue("siblingLookup", widget, true);
      GlgRecord r = new GlgRecord(exTagRef);
      r.setValue("siblingLookup", widget, true);
      x.setValue("ExTagObject", r, true);
      r.getExportTag(); // called for its side effect only
      // "publicProperty" is set only when the configured record passes the applicability check.
      if (isApplicable(x)) {
        x.setValue("publicProperty", true, true);
      }
    }
  }

  /**
   * An object with no named and no unnamed resources is a leaf and may become a record; otherwise
   * each child path is recorded if it is an xform and recursed into when recursion is on and the
   * path is not flat-filtered, or when it is a top-level path with no "/". Action objects and null
   * are skipped.
   */
  private void discover(final GlgObject o, final String parentPath) {

    if ((o == null) || excludedTypes.contains(o.getClass())) { return; }

    final GlgList namedResources =
        new GlgList(o.CreateResourceList(true, false, false));
    final GlgList unnamedResources = new GlgList(o.CreateResourceList(false, true, true));

    if (isEmpty(namedResources, unnamedResources)) {
      GlgRecord record = filter(parentPath, o);
      if (null != record) {
        /*
         * 1> Check if exposed resource path or parent xform;
         * 2> Find the ExportTag name of canonical discovery record;
         * 3> Create child; composite name; tag as child;
         */

        GlgRecord test;
        // A leaf qualifies when its parent path is exactly one level below a recorded xform path,
        // and is replaced only if appendTags registered the object; the replacement is built from
        // the parent path and the tag object mapped to it.
        if (isDescendantOfXform(parentPath)) {
          String xformTag = dynamicExportTagsLookup.get(o);
          if (xformTag != null) {
            test = new GlgRecord(parentPath, dynamicExportTagsAttrbLookup.get(o));
            test.consumeHints(
                (m) -> {
                  m.put("EXPORT_DYN_TAG", true);
                  m.put("EXPORT_DYN_TAG_NAME", xformTag);
                });
          } else {
            test = record;
          }
        } else {
          test = record;
        }

        add(test);
      }
    } else {
      boolean recursive = isRecursive();

      for (GlgObject named : namedResources) {
        String currentPath = GlgObject.ConcatResNames(parentPath, named.GetObjectName());

        if (GlgXform.class.equals(named.getClass())) {
          xformPaths.add(currentPath);
        }

        if ((recursive && !flatFilter.test(currentPath)) || isUnary(currentPath)) {
          discover(named, currentPath);
        }
      }

      for (GlgObject elem : unnamedResources) {
        // Unnamed entries carry their name in the "Name" resource; the object fetched by that name
        // from the parent is preferred, falling back to the list entry itself when the lookup
        // returns null.
        String name = elem.GetSResource("Name");

        GlgObject glgObject = o.GetResourceObject(name);
        if (glgObject == null) {
          glgObject = elem;
        }

        final String currentPath = GlgObject.ConcatResNames(parentPath, name);

        if (GlgXform.class.equals(glgObject.getClass())) {
          xformPaths.add(currentPath);
        }

        if ((recursive && !flatFilter.test(currentPath)) || isUnary(currentPath)) {
          discover(glgObject, currentPath);
        }
      }
    }
  }

  /**
   * e.g. "Value" is unary, "Group/Value" is not.
   */
  static boolean isUnary(final String s) {
    return !s.contains("/");
  }

  /**
   * Records are keyed by resource path: a later record with the same path replaces the earlier one
   * but keeps its original position in the LinkedHashMap.
   */
  protected void add(final GlgRecord record) {
    record.setValue("siblingLookup", widget, true);
    final String path = record.getResourcePath();
    collection.put(path, record);
  }

  protected GlgRecord get(final String path) {
    return collection.get(path);
  }

  /**
   * Each matching tag's data object is hinted as a dynamic export tag named by the tag text, and
   * both the tag object and the data object's target are mapped to the tag text and to the tag
   * object, so a leaf reached as either object during the walk can be matched.
   */
  protected void appendTags(final String tagText, final int... types) {
    for (GlgObject o : GlgUtils.getTags(root, tagText, types)) {
      GlgRecord r = GlgUtils.getDataObject(null, o);
      r.consumeHints(
          (m) -> {
            m.put("EXPORT_DYN_TAG", true);
            m.put("EXPORT_DYN_TAG_NAME", tagText);
          });

      dynamicExportTagsLookup.put(o, tagText);
      dynamicExportTagsLookup.put(r.getTarget(), tagText);

      dynamicExportTagsAttrbLookup.put(o, o);
      dynamicExportTagsAttrbLookup.put(r.getTarget(), o);
    }
  }

  /**
   * True when any recorded xform path is the direct parent of the given path; stops at the first
   * hit.
   */
  private boolean isDescendantOfXform(String parentPath) {
    boolean b = false;
    Iterator<String> itr = xformPaths.iterator();
    while (!b && itr.hasNext()) {
      b = isDirectParent(itr.next(), parentPath);
    }

    return b;
  }

  /**
   * Unnamed actions get a name from their command type plus a running number from 1, e.g.
   * "PopupAction1" then "PopupAction2" for command type "Popup", or "Action1" with no command
   * type; actions without a Command are skipped and use up no number. Each named resource of the
   * command becomes a record under that action name, flagged with "Actions".
   */
  private void discoverActions() {
    GlgRecord gr = widget.getWidget();
    int index = 1;
    int unnamedActionSeqNum = index;
    for (GlgObject action : getResources(() -> "Actions", gr)) {
      String name = action.GetObjectName();
      GlgObject command = action.GetResourceObject("Command");

      if (command == null) {
        continue;
      }

      if (ComponentUtils.isBlank(name)) {
        String ct = command.GetSResource("CommandType");
        if (ct == null) {
          ct = "";
        }
        name = ct + "Action" + unnamedActionSeqNum++;
      }

      GlgList cmd = new GlgList(command.CreateResourceList(true, false, false));
      for (GlgObject a : cmd) {
        String resName = GlgObject.ConcatResNames(name, a.GetObjectName());

        GlgRecord x = new GlgRecord(resName, a);
        x.setValue("Actions", true, true);
        add(x);
      }
    }
  }

  /**
   * Never returns null: a missing resource yields GlgList.empty().
   */
  protected static GlgList getResources(
      final Supplier<String> resourceSupplier, final GlgRecord record) {

    GlgList results = null;

    GlgObject l = record.queryResource(resourceSupplier);
    if (l != null) {
      results = new GlgList(l);
    }

    return (results == null) ? GlgList.empty() : results;
  }

  /**
   * True when the child has exactly one more segment than the parent under NaPathUtils.split and
   * all parent segments equal its leading ones; e.g. segments [a, b] against [a, b, c] give true,
   * against [a, b] or [a, b, c, d] false on length alone.
   */
  protected static boolean isDirectParent(final String parent, final String child) {
    String[] lhs = NaPathUtils.split(parent);
    String[] rhs = NaPathUtils.split(child);

    boolean b = ((rhs.length - 1) == lhs.length);

    // The loop body is empty; the update clause compares one segment per step and the condition
    // stops at the first mismatch.
    for (int i = 0; b && i < lhs.length; b = lhs[i].equals(rhs[i]), i++) ;

    return b;
  }

  /**
   * Only Geometric, Numeric and Text data objects become records; other types, or a data type
   * lookup throwing IllegalArgumentException, give null so the leaf is skipped.
   */
  protected GlgRecord filter(final String parentPath, final GlgObject x) {
    GlgRecord ref = null;
    GlgRecord o = GlgUtils.getDataObject(parentPath, x);

    try {
      switch (o.getDataType()) {
        case Geometric:
        case Numeric:
        case Text:
          ref = new GlgRecord(o);
          break;
        default:
          break;
      }
    } catch (IllegalArgumentException e) {
      ;
    }

    return ref;
  }

  /**
   * True only when every collection is empty; stops at the first non-empty one, and returns true
   * for no arguments.
   */
  protected static boolean isEmpty(final Collection... items) {
    boolean b = true;
    for (int i = 0; i < items.length && b; i++) {
      Collection c = items[i];
      b = c.isEmpty();
    }

    return b;
  }

  /**
   * Needs a non-blank path or name, and neither may be "IsWidget", "WidgetType" or "Origin".
   */
  protected static boolean isApplicable(final GlgRecord record) {
    String p = record.getResourcePath();
    String s = record.getName();

    return ((!ComponentUtils.isBlank(p) || !ComponentUtils.isBlank(s))
        && !ExplicitExclusionPredicate.test(s)
        && !ExplicitExclusionPredicate.test(p));
  }

  private static <T> Excludes<T> create(T... items) {
    return new Excludes<T>(items);
  }

  private static final Excludes<Class<? extends GlgObject>> excludedTypes =
      create(GlgAction.class);

  private static class Excludes<T> extends HashSet<T> {
    Excludes(T... items) {
      super(Arrays.asList(items));
    }
  }

  /** Counts occurrences per key and remembers the last name given for each. */
  private static class CountingSet<T> {
    private final Map<T, Integer> counters = new HashMap<>();
    private final Map<T, String> names = new HashMap<>();

    public boolean add(final T key, final String name) {
      boolean first = false;
      Integer count = counters.get(key);
      if (count == null) {
        first = true;
        count = 0;
      }
      counters.put(key, count + 1);
      names.put(key, name);
      return first;
    }

    public void reset() {
      counters.clear();
    }

    public Set<Map.Entry<T, Integer>> entrySet() {
      return counters.entrySet();
    }

    public String getName(final T key) {
      return names.get(key);
    }
  }

  /**
   * Exact, case-sensitive match, unlike the regular expressions, which ignore case.
   */
  private static final Predicate<String> ExplicitExclusionPredicate =
      s -> {
        return ("IsWidget".equals(s) || "WidgetType".equals(s) || "Origin".equals(s));
      };

  private static final Predicate<String> exclusionFilter;

  static {

    // Patterns are compiled case-insensitive and tested with find, so each can match any part of
    // the path, e.g. "Line/Point3/X" is excluded by the Point pattern and "$Tmp" by the first.
    String[] explicit =
        new String[] {
          "\\$.*", // Ignore names starting with $
          ".*Point\\d+.*", // Ignore polyline points
          ".*/\\..*", // Ignore anonymous in the middle of a path
          "\\.[^/]*", // Ignore leading .
          "\\..*".intern(), // Ignore anonymous
        };

    List<Predicate<String>> tmp = new LinkedList<>();
    for (String elem : explicit) {
      Pattern p = Pattern.compile(elem, Pattern.CASE_INSENSITIVE);
      tmp.add(p.asPredicate());
    }

    tmp.add(ExplicitExclusionPredicate);
    exclusionFilter = tmp.stream().reduce(m -> false, Predicate::or);
  }

  /**
   * Discovered records keyed by resource path, in discovery order.
   */
  private final Map<String, GlgRecord> collection = new LinkedHashMap<>();
  private final List<GlgRecord> exportTags = new ArrayList<>();
  /**
   * Paths of every xform met during the walk, checked when a leaf's parent is evaluated.
   */
  private final List<String> xformPaths = new ArrayList<>();

  /**
   * Tag object or data target to tag text, filled by appendTags and read during the walk.
   */
  private final Map<GlgObject, String> dynamicExportTagsLookup = new HashMap<>();
  private final Map<GlgObject, GlgObject> dynamicExportTagsAttrbLookup = new HashMap<>();

  private final GlgObject root;
  private final AbstractWidgetComponent widget;

  private boolean recursive = true;

  /**
   * Regular expressions from addRecursiveExclusion, compiled into flatFilter at each discover().
   */
  private final Set<String> flatPaths = new HashSet<>();
  private java.util.function.Predicate<String> flatFilter = null;
}
