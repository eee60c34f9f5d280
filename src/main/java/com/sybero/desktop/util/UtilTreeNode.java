/*
 * A Swing MutableTreeNode that keeps its children in an ArrayList and carries a typed user object,
 * and is also iterable over its children. insert detaches a child from its previous parent and add
 * appends a child and detaches it from its previous parent; both then set this node as the child's
 * parent. remove and clear null out the parent link of the children they drop. getPath and getRoot
 * walk upward through getParent, and children() wraps the list iterator as an Enumeration.
 */
package com.sybero.desktop.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class UtilTreeNode<T> implements MutableTreeNode, Iterable<MutableTreeNode> {

    private MutableTreeNode parent = null;

    DefaultMutableTreeNode dftn;

    private final List<MutableTreeNode> children = new ArrayList<>(0);

    private T userObject = null;

    public UtilTreeNode() {
    }

    public UtilTreeNode(T userObject) {
        this.userObject = userObject;
    }

    @Override
    public void insert(MutableTreeNode child, int index) {
        // Null is rejected. The child is detached from its old parent before it is placed, and
        // index must lie within 0 to size or the list throws.
        Objects.requireNonNull(child, "child cannot be null");

        MutableTreeNode parent = (MutableTreeNode) child.getParent();
        if (parent != null) {
            parent.remove(child);
        }

        children.add(index, child);
        child.setParent(this);
    }

    @Override
    public void remove(int index) {
        // ArrayList.remove(int) throws for an index out of range rather than returning null.
        MutableTreeNode child = children.remove(index);
        if (child != null) {
            child.setParent(null);
        }
    }

    @Override
    public void remove(MutableTreeNode node) {
        // The parent link is cleared only if the node really was a child.
        boolean removed = children.remove(node);
        if (removed) {
            node.setParent(null);
        }
    }

    @Override
    public void setUserObject(Object userObject) {
        try {
            this.userObject = (T) userObject;
        } catch (RuntimeException re) {
            throw new IllegalArgumentException("userObject wrong type: " + re.getLocalizedMessage(), re);
        }
    }

    @Override
    public void removeFromParent() {
        MutableTreeNode parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        this.parent = newParent;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        return children.get(childIndex);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public MutableTreeNode getParent() {
        return parent;
    }

    @Override
    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return children.isEmpty();
    }

    @Override
    public Enumeration<MutableTreeNode> children() {
        return new IterEnumer<>(iterator());
    }

    /**
     * Appends at the end without an index.
     */
    public void add(MutableTreeNode newChild) {
        if (children.add(newChild)) {
            MutableTreeNode parent = (MutableTreeNode) newChild.getParent();
            if (parent != null) {
                parent.remove(newChild);
            }

            newChild.setParent(this);
        }
    }

    public void set(T userObject) {
        this.userObject = userObject;
    }

    public T get() {
        return getUserObject();
    }

    public T getUserObject() {
        return userObject;
    }

    public TreeNode[] getPath() {
        return getPathToRoot(this, 0);
    }

    /**
     * Each level adds one to depth on the way up, and the null above the root allocates an array
     * of that depth. Example: for a node under a root, the array has length 2; root goes to index
     * 2-2=0 and the node to 2-1=1. A null start node gives null.
     */
    protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
        TreeNode[] retNodes;

        /* Recurse up to the root, then fill the array on the way back */
        if (aNode == null) {
            if (depth == 0)
                return null;
            else
                retNodes = new TreeNode[depth];
        } else {
            depth++;
            retNodes = getPathToRoot(aNode.getParent(), depth);
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }

    /**
     * Follows getParent until it returns null, so a node without a parent is its own root.
     */
    public TreeNode getRoot() {
        TreeNode node = this;
        do {
            TreeNode parent = node.getParent();
            if (parent != null) {
                node = parent;
            } else {
                break;
            }

        } while (true);
        return node;
    }

    public boolean isRoot() {
        return getParent() == null;
    }

    /**
     * Returns a copy, so callers may change it while the tree stays unchanged.
     */
    public Collection<MutableTreeNode> getChildren() {
        return new ArrayList<>(children);
    }

    public void sort(Comparator<? super MutableTreeNode> c) {
        // Reorders only the list. Parent links stay as they are, and no notification is sent.
        children.sort(c);
    }
    
    public boolean isEmpty() {
        return children.isEmpty();
    }

    @Override
    public Iterator<MutableTreeNode> iterator() {
        // Iterates the live list, so adding or removing children during iteration throws
        // ConcurrentModificationException. children() shares this behaviour.
        return children.iterator();
    }

    public void clear() {
        // Parent links are cleared first, while the children are still reachable through the list.
        for (MutableTreeNode mtn : this) {
            mtn.setParent(null);
        }
        children.clear();
    }

    /**
     * Adapts an Iterator to the Enumeration that TreeNode.children() must return.
     */
    protected static class IterEnumer<T> implements Enumeration<T> {

        private final Iterator<T> iter;

        public IterEnumer(Iterator<T> iter) {
            this.iter = iter;
        }

        @Override
        public boolean hasMoreElements() {
            return iter.hasNext();
        }

        @Override
        public T nextElement() {
            return iter.next();
        }
    }
}
