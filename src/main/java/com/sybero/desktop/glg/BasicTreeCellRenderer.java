package com.sybero.desktop.glg;

import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.PathNode;

import java.awt.Component;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Basic tree node renderer using com.sybero.desktop.util.PathNode as the default node type.
 *
 */
public class BasicTreeCellRenderer extends DefaultTreeCellRenderer {
  
    public BasicTreeCellRenderer() {
        setOpenIcon(DesktopUtils.open);
        setClosedIcon(DesktopUtils.closed);
    }

    /**
     * Basic Swing cell renderer for GLG trees.
     * <p>
     * Leaf nodes are rendered with their GLG record name and data type icon only if they are
     * PathNodes holding a GlgRecord.
     *
     */
    public static class GlgCellRenderer extends BasicTreeCellRenderer {
        
        /**
         * Case-insensitive match of "color" anywhere in the text, e.g. "FillColor".
         */
        private final Predicate<String> color = Pattern.compile(".*color.*",Pattern.CASE_INSENSITIVE).asPredicate();
        private final GlgRecord.DefaultNameExtractor formatter = new GlgRecord.DefaultNameExtractor();
        
        /**
         * Initializes a new instance.
         */
        public GlgCellRenderer() {
          super();
        }
        
        /* (non-Javadoc)
         * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            // Exact class check, so PathNode subclasses get default rendering.
            if (value != null && (value.getClass() == PathNode.class)) {
                PathNode node = (PathNode) value;
                String text=node.toString();
                if (leaf) {
                    Object obj = node.getUserObject();
                    // Exact class check here too; GlgRecord subclasses keep the node text and the
                    // current leaf icon.
                    if (obj != null && obj.getClass() == GlgRecord.class) {
                        GlgRecord record = (GlgRecord) obj;
                        text = formatter.getName(record);
                        resolveIcon(record);
                    }
                }
                // Passes the formatted text, not the node, so the superclass renders that text.
                return super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
            } else {
               return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            }
        }
        
        
        private void resolveIcon(GlgRecord record) {
            ImageIcon icon;
            if (record == null) {
                icon = DesktopUtils.note;
            }else {
                DataType type = record.getDataType();
                switch (type) {
                case Numeric:
                    icon = DesktopUtils.numeric;
                    break;
                case Text:
                    icon = DesktopUtils.text;
                    break;
                // Geometric, Object and Indeterminate records fall back to the name test.
                default:
                    // If the resource path or name mentions color, then use a color icon.
                    boolean b = color.test(record.getResourcePath()) || color.test(record.getResourceName());
                    icon = b ? DesktopUtils.colorChooser : DesktopUtils.note;
                    break;
                }
            }
            // The leaf icon is renderer state, so it stays in effect for later cells until
            // replaced.
            setLeafIcon(icon);
        }
    }

}
