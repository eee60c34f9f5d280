/*
 * Helpers and small Swing classes for JTable editing, column widths and header colours. The static
 * stopEditing and cancelEditing end whatever edit a table has open. RFE4330950Table routes its own
 * stopEditing and cancelEditing through them, and it also ends edits when focus leaves the table
 * or a column is resized. FontCorrectorEditor gives editor components the font of their table or
 * tree. NaColoredTableHeader uses ColorTableCellRenderer, which paints every cell with one
 * foreground, background and grey line border.
 */
package com.sybero.util.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Optional;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableUtils {

    /**
     * Returns true when no edit is open, since there is nothing to stop. Otherwise it returns the
     * editor's answer, which is false when the editor refuses to stop; in that case the edit stays
     * open.
     */
    public static boolean stopEditing(JTable table) {
        boolean stopped = true;
        TableCellEditor editor = table.getCellEditor();
        if (editor != null)
            stopped = editor.stopCellEditing();
        return stopped;
    }

    /**
     * Discards the open edit without storing its value, and does nothing when no editor is active.
     */
    public static void cancelEditing(JTable table) {
        Optional.ofNullable(table.getCellEditor()).ifPresent(CellEditor::cancelCellEditing);
    }

    /**
     * Each time an edit starts, sets the editor component's font to that of the host table or
     * tree, so edited text matches the rendered cells.
     */
    public static class FontCorrectorEditor extends DefaultCellEditor {

        public FontCorrectorEditor(JTextField textField) {
            super(textField);
        }

        public FontCorrectorEditor(JComboBox<?> comboBox) {
            super(comboBox);
        }

        public FontCorrectorEditor(JCheckBox checkBox) {
            super(checkBox);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component compnenet = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            compnenet.setFont(table.getFont());
            return compnenet;
        }

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
            Component compnenet = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
            compnenet.setFont(tree.getFont());
            return compnenet;
        }
    }

    public static class RFE4330950Table extends JTable {

        private static final long serialVersionUID = 4277727968801076089L;

        public RFE4330950Table(Object[][] rowData, Object[] columnNames) {
            super(rowData, columnNames);
            // JTable reads this client property and stops the edit when focus moves to a component
            // outside the table; every constructor sets it.
            this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        public RFE4330950Table(Vector rowData, Vector columnNames) {
            super(rowData, columnNames);
            this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        public RFE4330950Table(int numRows, int numColumns) {
            super(numRows, numColumns);
            this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        public RFE4330950Table(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
            super(dm, cm, sm);
            this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        public RFE4330950Table(TableModel dm, TableColumnModel cm) {
            super(dm, cm);
            this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        public RFE4330950Table(TableModel dm) {
            super(dm);
            this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        public RFE4330950Table() {
            super();
            this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        /**
         * While a cell is being edited, editCellAt is called before the margin change is handled.
         * JTable's editCellAt first asks the open editor to stop, so resizing a column ends the
         * current edit. Being final, this step stays in subclasses.
         */
        @Override
        public final void columnMarginChanged(ChangeEvent e) {
            if (getEditingColumn() != -1 || getEditingRow() != -1)
                editCellAt(0, 0);
            super.columnMarginChanged(e);
        }

        public boolean stopEditing() {
            return TableUtils.stopEditing(this);
        }

        public void cancelEditing() {
            TableUtils.cancelEditing(this);
        }
    }

    /**
     * Sets preferred, minimum and maximum width to one size, pinning the column to that width.
     */
    public static void fixSize(TableColumn column, int size) {
        column.setPreferredWidth(size);
        column.setMinWidth(size);
        column.setMaxWidth(size);
    }

    /**
     * Sizes each listed view column to the preferred width of the component the renderer builds
     * for its header name. Row 0, column 0, unselected and unfocused are passed whichever column
     * is measured, so the width depends only on the text and on what the renderer reports.
     */
    public static void pinch(JTable table, TableCellRenderer tcr, int... columns) {
        TableColumnModel tcm = table.getColumnModel();
        for (int i = 0; i < columns.length; i++) {
            Component c = tcr.getTableCellRendererComponent(table, table.getColumnName(columns[i]), false, false, 0, 0);
            tcm.getColumn(columns[i]).setPreferredWidth(c.getPreferredSize().width);
        }
    }

    private TableUtils() {
        super();
    }

    public static class NaColoredTableHeader extends JTableHeader {

        public NaColoredTableHeader(TableColumnModel model) {
            super(model);
        }

        /**
         * JTableHeader uses the returned renderer as its default, so header cells are drawn white
         * on blue.
         */
        @Override
        protected TableCellRenderer createDefaultRenderer() {
            return new ColorTableCellRenderer();
        }
    }

    public static class ColorTableCellRenderer extends DefaultTableCellRenderer {

        /**
         * Built in the field initializer, so an overriding createBorder runs before a subclass's
         * own fields are set and must not depend on them.
         */
        private final Border lineBorder = createBorder();
        private final Color foreground;
        private final Color background;

        public ColorTableCellRenderer() {
            this(Color.white, Color.blue);
        }

        public ColorTableCellRenderer(Color foreground, Color background) {
            this.foreground = foreground;
            this.background = background;
            setHorizontalAlignment(CENTER);
            setOpaque(true);
            // getPreferredSize returns a size set this way as it stands, so every cell from this
            // renderer reports 10 by 25 whatever its text.
            setPreferredSize(new Dimension(10, 25));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            Component c = super.getTableCellRendererComponent(table,
                    Optional.ofNullable(value).orElse(""), isSelected, hasFocus, row, col);
            setOpaque(true);
            setBorder(lineBorder);
            setForeground(foreground);
            setBackground(background);
            return c;
        }

        protected Border createBorder() {
            return BorderFactory.createLineBorder(Color.lightGray);
        }
    }

    public static class HeaderColorTableCellRenderer extends ColorTableCellRenderer {

        public HeaderColorTableCellRenderer() {
            super();
        }

        public HeaderColorTableCellRenderer(Color foreground, Color background) {
            super(foreground, background);
        }
    }

}
