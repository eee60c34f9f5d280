/*
 * Turns the Constants, Overrides and Publications sections of a constants set into dotted-key
 * trees and uses them to configure widgets. setConstants must run first: it rebuilds all three
 * trees, and until then they are empty roots, so lookups find nothing. resolveMacros replaces
 * ${name} tokens in text with values from the Constants tree. applyOverrides walks the Overrides
 * and Publications trees, finds each named widget in a view, resolves macros in the leaf value and
 * writes it either as the property value or as a Publication field on the property's data tag.
 */
package com.sybero.desktop.glg;

import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.desktop.glg.widgets.WidgetContainer;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.ConstantsManager;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ComponentUtils;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroUtils {

  public static final String DRAWING_FLAG = "$";

  /**
   * Matches ${name}, where the name is word characters or slashes, unless a backslash precedes it;
   * since a name holds no dot, the global lookup treats it as one segment.
   */
  public static final String MACRO_REGEX = "(?<!\\\\)(\\$\\{[\\w/]*\\})";

  public static final String MACRO_HEAD = "${";

  private static final String[] EMPTY = new String[0];

  private ConstantsManager.Constants constants = null;

  private Node constsNode = new Node("Constants", null);

  private Node overrirdesNode = new Node("Overrides", null);

  private Node publicationsNode = new Node("Publications", null);

  public Optional<ConstantsManager.Constants> getConstants() {
    return Optional.ofNullable(constants);
  }

  /**
   * A null argument leaves all three trees as empty roots.
   */
  public void setConstants(ConstantsManager.Constants cons) {
    this.constants = cons;
    constsNode = new Node("Constants", null);
    overrirdesNode = new Node("Overrides", null);
    publicationsNode = new Node("Publications", null);
    getConstants().ifPresent(constants -> {
      buildTree(constants, constsNode, "Constants");
      buildTree(constants, overrirdesNode, "Overrides");
      buildTree(constants, publicationsNode, "Publications");
    });
  }

  /**
   * Splits each key on dots after collapsing '..' to '.', so Pump1.Fill becomes child Pump1
   * holding leaf Fill. A one-segment key goes straight under the root and replaces a same-named
   * child, while deeper keys keep the first value stored at a path. A key made only of dots splits
   * to nothing and is skipped.
   */
  private void buildTree(ConstantsManager.Constants constants,
      Node constsNode, String name) {
    ConstantsManager.Values values = constants.getValues(name);
    for (String key : values.getKeys()) {
      String value = values.get(key);
      key = key.replaceAll("\\.\\.", ".");
      final String[] split = Node.split(key);
      if (split.length > 0) {
        if (split.length == 1) {
          constsNode.add(new Leaf(key, value, constsNode));
        } else {
          constsNode.add(value, split);
        }
      }
    }

  }

  public void applyOverrides(final WidgetContainer view) {
    applyOverrides(view, overrirdesNode, this::setValue);
    applyOverrides(view, publicationsNode, this::setPublication);
  }

  /**
   * Recurses down to every leaf. Key Pump1.Fill.Color gives the path [Overrides, Pump1, Fill,
   * Color], which means widget Pump1 and property segments Fill and Color. A root with no children
   * counts as a leaf, but its one-element path is skipped.
   */
  private static void applyOverrides(WidgetContainer view, Node parentNode,
      Setter setter) {

    if (parentNode.isLeaf()) {
      String[] parts = parentNode.getPath();
      if (parts.length >= 2 && !parts[1].isEmpty()) {
        boolean okay = true;
        String widgetName = parts[1];

        int startPos = 2;

        // a leading drawing flag restricts the entry to the named drawing
        if (widgetName.startsWith(MacroUtils.DRAWING_FLAG)) {
          if (parts.length < 3) {
            okay = false;
          } else {
            // Removes every '$' and compares the rest, ignoring case, with the drawing name minus
            // its extension, so $main.Pump1.Fill applies only in drawing main.g.
            String drawingName = widgetName.replace(MacroUtils.DRAWING_FLAG, "");
            startPos++;
            widgetName = parts[2];
            okay = getDrawingNameSansExtension(view.getDrawing()).equalsIgnoreCase(drawingName);
          }
        }

        if (okay) {
          WidgetComponent component = view.findWidget(widgetName);
          // An entry that names a widget not found in the view is ignored.
          if (component != null) {
            String[] subParts = new String[parts.length - startPos];
            System.arraycopy(parts, startPos, subParts, 0, subParts.length);
            String propertyName = NaPathUtils.build(subParts);
            setter.set(view.getDrawing(), component, propertyName, parentNode);
          }
        }
      }
    } else {
      parentNode.getChildren().forEach((child) -> {
        applyOverrides(view, child, setter);
      });
    }

  }

  /**
   * Macros in the leaf text are resolved against the text of the component's public Name property
   * if it has one, else against its component name. When no resource property matches the path, a
   * public property of that name is set instead; otherwise every matching resource property gets
   * the value.
   */
  private void setValue(Drawing drawing, WidgetComponent component, String propertyName, Node value) {

    final List<GlgPropertyInfo> props = component.getResourceProperties(propertyName);

    final String text = value.getValue();
    final GlgPropertyInfo publicProperty = component.getPublicProperty("Name");
    final String componentName = (publicProperty == null) ? component.getName() : publicProperty.getRecord().getText();
    String newValue = resolveMacros(drawing, text, componentName);

    if (props.isEmpty()) {
      GlgPropertyInfo pp = component.getPublicProperty(propertyName);
      if (pp != null) {
        setValue(pp, newValue);
      }
    } else {
      props.forEach(prop -> {
        setValue(prop, newValue);
      });

    }
  }

  /**
   * Uses the same lookup as setValue, but stores the resolved text as a Publication field on each
   * matching property's data tag instead of changing its value.
   */
  private void setPublication(Drawing drawing, WidgetComponent component, String propertyName, Node value) {

    final List<GlgPropertyInfo> props = component.getResourceProperties(propertyName);

    final String text = value.getValue();
    final GlgPropertyInfo publicProperty = component.getPublicProperty("Name");
    final String componentName = (publicProperty == null) ? component.getName() : publicProperty.getRecord().getText();
    String newValue = resolveMacros(drawing, text, componentName);

    if (props.isEmpty()) {
      GlgPropertyInfo pp = component.getPublicProperty(propertyName);
      if (pp != null) {
        pp.getRecord().getDataTag().setFields(new Tag.TagInfo("Publication", newValue));
      }
    } else {
      props.forEach(rp -> {
        rp.getRecord().getDataTag().setFields(new Tag.TagInfo("Publication", newValue));
      });
    }

  }

  /**
   * Returns null when the path is null or missing, or when it ends at a branch node, because only
   * a Leaf holds a value.
   */
  private String find(Node root, String... path) {
    final Node node = root.get(path);
    String value = null;
    if (node != null) {
      value = node.getValue();
    }
    return value;
  }

  /**
   * Example: drawing main.g, component Pump1 and text 'Level ${max}' look up $main.Pump1.max, then
   * Pump1.max, then a top-level max. With a blank component name, the drawing lookup is $main.max
   * and the component lookup is skipped. Tokens with no value stay unchanged, because appendTail
   * copies them, and text with no replacement is returned as given.
   */
  public String resolveMacros(Drawing drawing, String text, String componentName) {
    boolean reset = false;
    String newValue = text;

    Pattern pattern = Pattern.compile(MACRO_REGEX);
    Matcher matcher = pattern.matcher(text);

    StringBuffer sb = new StringBuffer();

    while (matcher.find()) {
      String token = matcher.group(1);
      if (token != null) {
        // Strips the leading '${' and the trailing '}' to leave the bare name.
        String macro = token.substring(MACRO_HEAD.length());
        final int endsAt = macro.length() - 1;
        macro = macro.substring(0, endsAt);
        String fullPath = macro;

        String[] componentPath = (ComponentUtils.isBlank(componentName)) ? null : toPath(componentName, macro);
        String[] drawingPath = (ComponentUtils.isBlank(componentName)) ? toPath(drawing, macro) : toPath(drawing, componentName, macro);

        // drawing specific value first, then component specific, then global
        String result = find(constsNode, drawingPath);
        String componentResult = find(constsNode, componentPath);
        String globalResult = find(constsNode, fullPath);
        result = (result == null) ? ((componentResult == null) ? globalResult : componentResult) : result;

        if (result != null) {
          String replace = result;
          if (replace.contains("$") || replace.contains("\\")) {
            //escape the string so it is inserted literally and not treated as group references
            replace = Matcher.quoteReplacement(replace);
          }
          matcher.appendReplacement(sb, replace);
          reset = true;
        }
      }
    }

    matcher.appendTail(sb);
    if (reset) {
      newValue = sb.toString();
    }

    return newValue;
  }

  /**
   * Puts '$' plus the drawing name minus its extension in front of the tokens, so (main.g, Pump1,
   * max) gives [$main, Pump1, max].
   */
  static String[] toPath(Drawing drawing, String... tokens) {
    final String drawingNameSansExtension = getDrawingNameSansExtension(drawing);
    String[] parts = new String[tokens.length + 1];
    System.arraycopy(tokens, 0, parts, 1, tokens.length);

    parts[0] = DRAWING_FLAG + drawingNameSansExtension;
    return parts;
  }

  /**
   * Cuts at the last dot only when that dot is past the first character, so a.b.g becomes a.b and
   * .g stays as it is.
   */
  private static String getDrawingNameSansExtension(Drawing drawing) {
    String drawingName = drawing.getDrawingName();
    int pos = drawingName.lastIndexOf(".");
    if (pos > 0) {
      drawingName = drawingName.substring(0, pos);
    }
    return drawingName;
  }

  /**
   * Returns the varargs array itself.
   */
  static String[] toPath(String... tokens) {
    return tokens;
  }

  /**
   * applyOverrides calls this on each leaf whose widget was found, passing the property path built
   * from the remaining segments.
   */
  interface Setter {

    void set(Drawing drawing, WidgetComponent component, String name, Node value);

  }

  /**
   * Converts the text according to the property's data type and writes it to the property's
   * record. Every call then logs a JSON summary at WARNING, which includes an error entry when
   * parsing fails or the type isn't handled. A NumberFormatException leaves the record unchanged.
   */
  static void setValue(GlgPropertyInfo info, String value) {

    final DataType dataType = info.getDataType();

    JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder()
        .add("operation", "setValue")
        .add("path", info.getResourcePath())
        .add("recordtype", dataType)
        .add("value", value);

    switch (dataType) {
      case Numeric:
        builder.add("parse", "double");
        Double d = null;

        try {
          d = ComponentUtils.NumberUtils.parseDouble(value);
          info.getRecord().setValue(d);

        } catch (NumberFormatException ex) {
          builder.add("error", ex);
        }
        break;

      case Text:
        info.getRecord().setValue(value);
        break;

      case Geometric:
        // Text starting with '#' or '0x' is treated as a color: '#FF0000' is rewritten to
        // '0xFF0000' before parsing, and Color(int) ignores the top byte, so the color is opaque.
        // Any other text must be three comma-separated numbers, such as '1, 2.5, 0'.
        if (!value.startsWith("#") && !value.startsWith("0x")) {
          builder.add("parse", "xyz");
          Double x = null;
          Double y = null;
          Double z = null;

          final String[] parts = value.split(",");
          if (parts.length == 3) {
            try {
              x = ComponentUtils.NumberUtils.parseDouble(parts[0].trim());
              y = ComponentUtils.NumberUtils.parseDouble(parts[1].trim());
              z = ComponentUtils.NumberUtils.parseDouble(parts[2].trim());

              info.getRecord().setValue(new GeoPoint(x, y, z));

            } catch (NumberFormatException ex) {
              builder.add("error", ex);
            }
          } else {
            builder.add("error", "invalid format");
          }
          break;
        } else {
          builder.add("parse", "color");
          String retString = value.trim().replace("#", "0x");

          try {
            Integer rgba = ComponentUtils.NumberUtils.parseInteger(retString);
            final Color newColor = new Color(rgba);
            info.getRecord().setValue(new GeoPoint.ColorPoint(newColor));
          } catch (NumberFormatException ex) {
            builder.add("error", ex);
          }
        }
        break;

      default:
        builder.add("error", "cannot set override for resource/property");
        break;
    }
    
    final String message = builder.build().toString();
    LoggingManager.getDefault().standard().log(Level.WARNING, message);
  }

  /**
   * A branch of the constants tree. Children stay null until the first add, so a fresh node,
   * including an empty root, reports itself as a leaf and returns no value.
   */
  static class Node {

    private final String name;

    static String[] split(String key) {
      return key.split("\\.");
    }

    private Map<String, Node> children = null;
    private final Node parent;

    public Node(String name, Node parent) {
      this.name = name;
      this.parent = parent;
    }

    public Collection<Node> getChildren() {
      return (children == null) ? Collections.emptyList() : children.values();
    }

    public String getValue() {
      return null;
    }

    public void setValue(String value) {
    }

    public String getName() {
      return name;
    }

    public boolean isLeaf() {
      return (children == null);
    }

    public void add(Node node) {
      if (children == null) {
        children = new LinkedHashMap<>();
      }
      children.put(node.getName(), node);
    }

    /**
     * Creates any missing intermediate nodes and adds a Leaf at the last segment only if no child
     * of that name exists. Descending through an existing Leaf does nothing, because Leaf ignores
     * add, so a.b is dropped once a is a leaf.
     */
    public void add(String value, String[] parts) {
      if (parts != null && parts.length > 0) {
        Node node = this;
        for (int i = 0; i < parts.length; i++) {
          String p = parts[i];
          if ((i + 1) < parts.length) {
            Node child = node.get(p);
            if (child == null) {
              child = new Node(p, node);
              node.add(child);
            }
            node = child;
          } else if (node.get(p) == null) {
            node.add(new Leaf(p, value, node));
          }
        }
      }
    }

    /**
     * Splits a dotted path, so get("a.b") equals get([a, b]).
     */
    public Node get(String path) {
      Node node = null;
      if (path != null) {
        node = get(split(path));
      }
      return node;
    }

    /**
     * Descends one segment per step; reaching a Leaf before the path ends gives null, because a
     * Leaf has no children.
     */
    public Node get(String[] path) {
      Node resolved = null;
      if (path != null && path.length > 0) {
        String first = path[0];
        resolved = (children == null) ? null : children.get(first);
        if (resolved != null) {
          if (path.length > 1) {
            String[] remove = Arrays.copyOfRange(path, 1, path.length);
            resolved = resolved.get(remove);
          }
        }
      }
      return resolved;
    }

    @Override
    public String toString() {
      return "Node{" + "name=" + name + ((this.isLeaf()) ? ", value=" + this.getValue() : "") + '}';
    }

    /**
     * Collects the names from the root down to this node, root first.
     */
    public String[] getPath() {
      final LinkedList<String> parts = new LinkedList<>();
      Node node = this;
      while (node != null) {
        parts.addFirst(node.getName());
        node = node.getParent();
      }
      return parts.toArray(new String[parts.size()]);
    }

    public Node getParent() {
      return parent;
    }

  }

  /**
   * Holds the value for one key; because it ignores add, it stays a leaf for good.
   */
  static class Leaf extends Node {

    private String value = null;

    public Leaf(String name, String value, Node parent) {
      super(name, parent);
      setValue(value);
    }

    @Override
    public void add(Node node) {
    }

    @Override
    public void setValue(String value) {
      this.value = value;
    }

    @Override
    public String getValue() {
      return value;
    }

  }

}
