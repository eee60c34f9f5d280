/*
 * Tree selection model that lets only leaf nodes be selected: both multi-path selection calls drop
 * every path whose last node is not a leaf before the default model sees them.
 */
package com.sybero.desktop.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *
 * This selection model only allows leaf nodes to be selected. Non-leaf nodes
 * are dropped from selection requests.
 *
 */
public class LeafOnlyTreeSelectionModel extends DefaultTreeSelectionModel
{

    private static final long serialVersionUID = 1L;


    public LeafOnlyTreeSelectionModel()
    {
        // Allows any set of leaves to be selected at once, since filtering can leave gaps between
        // the kept paths.
        setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    /**
     * Returns a new array without the non-leaf paths, and null passes through. Example: [root,
     * root/a] with a leaf a becomes [root/a]; if every path ends in a branch the result is an
     * empty array. Each last path component must be a TreeNode or the cast fails.
     */
    private TreePath[] augmentPaths(TreePath[] paths)
    {
        if (paths == null)
        {
            return null;
        }
        List<TreePath> rtn = new LinkedList<>(Arrays.asList(paths));
        for (Iterator<TreePath> iter = rtn.iterator(); iter.hasNext();)
        {
            TreeNode node = (TreeNode)iter.next().getLastPathComponent();
            if (!node.isLeaf())
            {
                iter.remove();
            }
        }
        return rtn.toArray(new TreePath[rtn.size()]);
    }

    @Override
    public void setSelectionPaths(TreePath[] paths)
    {
        super.setSelectionPaths(augmentPaths(paths));
    }

    @Override
    public void addSelectionPaths(TreePath[] paths)
    {
        super.addSelectionPaths(augmentPaths(paths));
    }
}
