/*
 * Adds check boxes to a tree by wrapping its existing renderer and listening to its mouse clicks.
 * The checked state lives in CheckTreeSelectionModel, apart from the tree's own selection. A click
 * near a node's left edge asks TreePathSelectable whether the node may be toggled, changes the
 * model, reports the new state and repaints. With dig-in, the model stores as few paths as it can:
 * checking the last unchecked sibling replaces the siblings with their parent, and unchecking a
 * node under a checked ancestor replaces that ancestor with the siblings along the way down. The
 * renderer then asks the model for each row's full, partial or empty state.
 */
package com.sybero.util.tree.check;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Puts a check box in front of every node of a tree. A click on the box checks or unchecks the
 * node with all nodes below it; the checked nodes are kept in a separate selection model.
 */
public class CheckTreeManager extends MouseAdapter {

    private final JTree tree;
    private final CheckTreeSelectionModel selectionModel;
    private final TreePathSelectable selectable;
    /**
     * Measured once from a fresh box. A click counts as on the box within that many pixels of the
     * node's left edge: with a box 20 wide and a node at x 40, clicks at x 40 to 60 toggle.
     */
    private final int hotspot = new TristateCheckBox().getPreferredSize().width;

    /**
     * @param digIn when true, a checked node stands for all nodes below it and
     *     {@link CheckTreeSelectionModel#getAllSelectedPaths()} lists them too.
     */
    public CheckTreeManager(JTree tree, boolean digIn, TreePathSelectable selectable) {
        this.tree = tree;
        this.selectable = selectable;
        // Separate from the tree's own selection model, so selecting rows and checking nodes stay
        // independent.
        this.selectionModel = new CheckTreeSelectionModel(tree, digIn);
        // The tree's current renderer is kept as the delegate that draws the node itself.
        tree.setCellRenderer(new CheckTreeCellRenderer(tree.getCellRenderer()));
        tree.addMouseListener(this);
    }

    public CheckTreeSelectionModel getSelectionModel() {
        return selectionModel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Null when the click is not on a node's row.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        Rectangle bounds = tree.getPathBounds(path);
        // Only a click on the check box itself, not on the node's text, toggles it.
        if (e.getX() > bounds.x + hotspot || !selectable.isSelectable(path)) {
            return;
        }
        // With dig-in, isChecked also counts a checked ancestor, so a node checked through its
        // parent is unchecked by this click.
        boolean selected = selectionModel.isChecked(path);
        if (selected) {
            // The single-path calls reach the overridden removeSelectionPaths and
            // addSelectionPaths through DefaultTreeSelectionModel.
            selectionModel.removeSelectionPath(path);
        } else {
            selectionModel.addSelectionPath(path);
        }
        // Reported after the model has changed, with the node's new state.
        selectable.selectedPath(path, !selected);
        // Repaints so every box, including ancestors' partial states, shows the change.
        tree.treeDidChange();
    }

    private class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer {

        private static final long serialVersionUID = 1L;

        private final TreeCellRenderer delegate;
        private final TristateCheckBox checkBox = new TristateCheckBox();

        CheckTreeCellRenderer(TreeCellRenderer delegate) {
            super(new BorderLayout());
            this.delegate = delegate;
            setOpaque(false);
            checkBox.setOpaque(false);
            add(checkBox, BorderLayout.WEST);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            // The delegate renders first; its component is placed beside the box below.
            Component component = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            // A row with no path is drawn unchecked.
            TreePath path = tree.getPathForRow(row);
            // TRUE draws a checked box, null a partial one (a path below is checked), and FALSE an
            // empty one.
            Boolean state = Boolean.FALSE;
            if (path != null) {
                if (selectionModel.isChecked(path)) {
                    state = Boolean.TRUE;
                } else if (selectionModel.isPartiallyChecked(path)) {
                    state = null;
                }
            }
            checkBox.setState(state);
            // Index 0 is the box. The delegate's component is swapped in only when it differs from
            // the one already at index 1, which avoids removing and adding it on every call.
            if (getComponentCount() < 2 || getComponent(1) != component) {
                if (getComponentCount() > 1) {
                    remove(1);
                }
                add(component, BorderLayout.CENTER);
            }
            return this;
        }
    }

    /**
     * The checked nodes. A node is checked when its own path or, with dig-in, a path above it is
     * in this model.
     */
    public static class CheckTreeSelectionModel extends DefaultTreeSelectionModel {

        private static final long serialVersionUID = 1L;

        private final JTree tree;
        private final boolean digIn;

        CheckTreeSelectionModel(JTree tree, boolean digIn) {
            this.tree = tree;
            this.digIn = digIn;
            // Discontiguous selection lets unrelated nodes be checked together.
            setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        }

        boolean isChecked(TreePath path) {
            // Without dig-in the loop stops after the path itself.
            for (TreePath p = path; p != null; p = digIn ? p.getParentPath() : null) {
                if (isPathSelected(p)) {
                    return true;
                }
            }
            return false;
        }

        boolean isPartiallyChecked(TreePath path) {
            TreePath[] paths = getSelectionPaths();
            for (int i = 0; paths != null && i < paths.length; i++) {
                // isDescendant is also true for the path itself, hence the equality test; partial
                // state is computed the same way with or without dig-in.
                if (path.isDescendant(paths[i]) && !path.equals(paths[i])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void addSelectionPaths(TreePath[] paths) {
            if (!digIn) {
                super.addSelectionPaths(paths);
                return;
            }
            for (TreePath path : paths) {
                // Skips nodes already checked, directly or through an ancestor.
                if (isChecked(path)) {
                    continue;
                }
                // The new path stands for the checked paths below it.
                TreePath[] selected = getSelectionPaths();
                for (int i = 0; selected != null && i < selected.length; i++) {
                    if (path.isDescendant(selected[i])) {
                        super.removeSelectionPaths(new TreePath[] { selected[i] });
                    }
                }
                // When all siblings are checked, the parent stands for them.
                TreePath parent = path.getParentPath();
                // Example: root R has children A and B, A has a1 and a2, and a1 is checked.
                // Checking a2 finds A's children all checked, removes a1 and moves up to A. R
                // stops the climb because B is unchecked, so the model ends as {A}.
                while (parent != null && allChildrenChecked(parent, path)) {
                    removeChildren(parent);
                    path = parent;
                    parent = path.getParentPath();
                }
                // super is used throughout to avoid re-entering this override.
                super.addSelectionPaths(new TreePath[] { path });
            }
        }

        @Override
        public void removeSelectionPaths(TreePath[] paths) {
            if (!digIn) {
                super.removeSelectionPaths(paths);
                return;
            }
            for (TreePath path : paths) {
                // A path checked directly is simply removed.
                if (isPathSelected(path)) {
                    super.removeSelectionPaths(new TreePath[] { path });
                } else {
                    // A path above is checked: uncheck it and check the siblings along the way.
                    TreePath ancestor = path.getParentPath();
                    while (ancestor != null && !isPathSelected(ancestor)) {
                        ancestor = ancestor.getParentPath();
                    }
                    if (ancestor == null) {
                        continue;
                    }
                    super.removeSelectionPaths(new TreePath[] { ancestor });
                    // Example: with {R} checked, unchecking a1 removes R, adds a2 at A's level and
                    // B at R's level, and stops at R, leaving {a2, B}.
                    for (TreePath p = path; !p.equals(ancestor); p = p.getParentPath()) {
                        TreePath parent = p.getParentPath();
                        TreeModel model = tree.getModel();
                        // parent is never null here, because p is strictly below the ancestor.
                        for (int i = 0; i < model.getChildCount(parent.getLastPathComponent()); i++) {
                            Object child = model.getChild(parent.getLastPathComponent(), i);
                            if (!child.equals(p.getLastPathComponent())) {
                                super.addSelectionPaths(new TreePath[] { parent.pathByAddingChild(child) });
                            }
                        }
                    }
                }
            }
        }

        /**
         * The path being added counts as checked although it is not yet in the model.
         */
        private boolean allChildrenChecked(TreePath parent, TreePath adding) {
            TreeModel model = tree.getModel();
            Object node = parent.getLastPathComponent();
            for (int i = 0; i < model.getChildCount(node); i++) {
                TreePath child = parent.pathByAddingChild(model.getChild(node, i));
                if (!child.equals(adding) && !isPathSelected(child)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Clears the children, which are then represented by their parent.
         */
        private void removeChildren(TreePath parent) {
            TreeModel model = tree.getModel();
            Object node = parent.getLastPathComponent();
            for (int i = 0; i < model.getChildCount(node); i++) {
                super.removeSelectionPaths(new TreePath[] { parent.pathByAddingChild(model.getChild(node, i)) });
            }
        }

        /**
         * The checked paths and, with dig-in, every path below them.
         */
        public Enumeration<TreePath> getAllSelectedPaths() {
            List<TreePath> all = new ArrayList<TreePath>();
            TreePath[] paths = getSelectionPaths();
            for (int i = 0; paths != null && i < paths.length; i++) {
                addWithDescendants(all, paths[i]);
            }
            return Collections.enumeration(all);
        }

        private void addWithDescendants(List<TreePath> all, TreePath path) {
            all.add(path);
            // Without dig-in only the stored paths are listed. With dig-in the whole subtree under
            // each stored path is walked in the tree model, so a checked root lists every node.
            if (digIn) {
                TreeModel model = tree.getModel();
                Object node = path.getLastPathComponent();
                for (int i = 0; i < model.getChildCount(node); i++) {
                    addWithDescendants(all, path.pathByAddingChild(model.getChild(node, i)));
                }
            }
        }
    }
}
