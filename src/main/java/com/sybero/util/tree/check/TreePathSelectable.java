package com.sybero.util.tree.check;

import javax.swing.tree.TreePath;

/**
 * interface for selection of TreePath
 *
 */

public interface TreePathSelectable {
    /**
     * Receives the path together with its new selection state.
     */
    void selectedPath(TreePath treePath, boolean selected);
    /**
     * Reports whether the given path may be selected.
     */
    boolean isSelectable(TreePath treePath);
}
