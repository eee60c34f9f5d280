/*
 * Tree of named nodes for building path hierarchies: findOrAdd reuses a child with an exactly
 * matching name or appends a new one, and sort orders every level recursively. Equality and
 * hashing use only the name, and toString shows the display text, which falls back to the name.
 * ServerNode fixes a GenesisServer as its user object and reports the server's IP address as its
 * name.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.GenesisServer;

import java.util.Iterator;
import java.util.Objects;

import javax.swing.tree.MutableTreeNode;

@SuppressWarnings("UseOfSystemOutOrSystemErr")
public class PathNode<T> extends UtilTreeNode<T> {

  public static final class ServerNode extends PathNode<GenesisServer> {

    public ServerNode(GenesisServer server) {
      super(server == null
          ? ""
          : server.getHostname());
      // Calls the superclass setter directly, because the override below discards every later
      // change.
      super.setUserObject(server);
    }

    @Override
    public void setUserObject(Object userObject) {
      // The server is fixed at construction time
    }

    @Override
    public String getName() {
      // find, hashCode and the name ordering in compare all see this address, not the hostname
      // passed to the constructor.
      return getUserObject().getInetAddress().getHostAddress();
    }

    @Override
    public String toString() {
      return Objects.toString(getUserObject(), "");
    }

    public boolean equals(ServerNode other) {
      return other == null
          ? false
          : Objects.equals(getUserObject(), other.getUserObject());
    }

    @Override
    public boolean equals(Object obj) {
      final boolean result =
          obj instanceof PathNode.ServerNode
              ? equals((PathNode.ServerNode) obj)
              : false;
      return result;
    }
  }
  private String display = null;
  private final String name;

  public PathNode(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Scans only direct children and stops at the first exact, case-sensitive match; returns null
   * when none matches.
   */
  public PathNode find(String name) {
    PathNode result = null;
    Iterator i = iterator();
    while (result == null && i.hasNext()) {
      final PathNode pathNode = (PathNode) i.next();
      if (name.equals(pathNode.getName())) {
        result = pathNode;
      }
    }
    return result;
  }

  public PathNode findOrAdd(String name) {
    PathNode result = find(name);
    if (result == null) {
      result = new PathNode(name);
      add(result);
    }
    return result;
  }

  /**
   * Sorts each child's subtree before this level; a pair that is not both PathNode compares as -1.
   */
  public void sort() {
    for (MutableTreeNode each : getChildren()) {
      ((PathNode) each).sort();
    }
    sort((first, second) -> {
      return first instanceof PathNode && second instanceof PathNode
          ? compare((PathNode) first, (PathNode) second)
          : -1;
    });
  }

  public boolean equals(PathNode other) {
    return other == null
        ? false
        : Objects.equals(getName(), other.getName());
  }

  @Override
  public boolean equals(Object obj) {
    final boolean result =
        obj instanceof PathNode
            ? equals((PathNode) obj)
            : false;
    return result;
  }

  @Override
  public int hashCode() {
    return getName().hashCode();
  }

  public String getDisplay() {
    return display == null || display.isEmpty()
        ? getName()
        : display;
  }

  public void setDisplay(String value) {
    display = value;
  }

  @Override
  public String toString() {
    return getDisplay();
  }

  // Branches sort before leaves, then by case-insensitive name
  public static int compare(PathNode compare1, PathNode compare2) {
    boolean leaf1 = compare1.isLeaf();
    boolean leaf2 = compare2.isLeaf();
    // A leaf against a branch makes the XOR true and the leaf gets 1, so it follows; two leaves or
    // two branches fall through to the name comparison.
    if (leaf1 ^ leaf2) {
      return leaf1
          ? 1
          : -1;
    }
    return Objects.compare(
        compare1.getName(),
        compare2.getName(),
        NaPathUtils::compareCaseInsensitive);
  }

  /**
   * Prints the subtree depth-first to standard output, one tab per depth level before each node's
   * display text.
   */
  public static void show(PathNode root, int indent) {
    System.out.println(pad(root.toString(), indent));
    for (Iterator<PathNode> i = root.iterator(); i.hasNext();) {
      final PathNode child = i.next();
      show(child, indent + 1);
    }
  }

  static String pad(String source, int count) {
    StringBuilder r = new StringBuilder();
    for (int i = 0; i < count; i++) {
      r.append('\t');
    }
    return r.append(source).toString();
  }
}
