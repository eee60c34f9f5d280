/*
 * Provides static Swing helpers for tables and buttons. getColumnSortOrder reads a column's sort
 * order from the row sorter, and AbstractTableModelEx takes its column names and classes from a
 * ColumnInfo array built once. DefaultTableCellHeaderRenderer draws centered header cells with the
 * header's colors and font, and DefaultTable uses a renderer like it for its header.
 * ButtonSynchronizer links two buttons' selected states in both directions.
 */
package com.sybero.desktop.ui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table and button helpers shared by the desktop screens.
 */
public class UIUtils {

    private UIUtils() {
    }

    /**
     * @param table  the table
     * @param column the view column
     * @return the order the table's row sorter sorts that column in, UNSORTED if it does not
     */
    public static SortOrder getColumnSortOrder(JTable table, int column) {
        RowSorter<?> sorter = table.getRowSorter();
        // A negative column, such as the -1 that columnAtPoint returns outside any column, gives
        // UNSORTED.
        if (sorter != null && column >= 0) {
            // Sort keys use model indexes, so the view column is converted first. For example, if
            // the second model column is shown first, view 0 maps to model 1.
            int modelColumn = table.convertColumnIndexToModel(column);
            List<? extends RowSorter.SortKey> keys = sorter.getSortKeys();
            // The first key that names the column wins, so its primary sort order is reported when
            // the column has one.
            for (RowSorter.SortKey key : keys) {
                if (key.getColumn() == modelColumn) {
                    return key.getSortOrder();
                }
            }
        }
        return SortOrder.UNSORTED;
    }

    /**
     * Name and class of a table column.
     */
    public static class ColumnInfo {
        private final String name;
        private final Class<?> type;

        private ColumnInfo(String name, Class<?> type) {
            this.name = name;
            this.type = type;
        }

        public static ColumnInfo create(String name, Class<?> type) {
            return new ColumnInfo(name, type);
        }

        public String getName() {
            return name;
        }

        public Class<?> getType() {
            return type;
        }
    }

    /**
     * A table model whose columns are given once by {@link #createColumns()}.
     */
    public static abstract class AbstractTableModelEx extends AbstractTableModel {
        private ColumnInfo[] columns = null;

        protected abstract ColumnInfo[] createColumns();

        /**
         * Calls createColumns only on first use, so later changes to what it would return are not
         * seen. A column index past the end of the array throws ArrayIndexOutOfBoundsException.
         */
        private ColumnInfo[] columns() {
            if (columns == null) {
                columns = createColumns();
            }
            return columns;
        }

        @Override
        public int getColumnCount() {
            return columns().length;
        }

        @Override
        public String getColumnName(int column) {
            return columns()[column].getName();
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return columns()[column].getType();
        }
    }

    /**
     * Renders a header cell the way the look and feel draws table headers.
     */
    public static class DefaultTableCellHeaderRenderer extends DefaultTableCellRenderer {
        public DefaultTableCellHeaderRenderer() {
            setHorizontalAlignment(JLabel.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // Selection and focus are passed as false, so header cells never draw as selected or
            // focused.
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            // A null table keeps the renderer's default colors and font.
            JTableHeader header = table == null ? null : table.getTableHeader();
            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
            // The border comes from the look and feel's TableHeader.cellBorder, so each cell is
            // outlined the way that look and feel outlines header cells.
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            return this;
        }
    }

    /**
     * A table typed by its model, with a header renderer given by {@link #createHeaderRenderer()}.
     *
     * @param <M> the model type
     */
    public static class DefaultTable<M extends TableModel> extends JTable {
        protected TableCellRenderer headerRenderer;

        public DefaultTable(M model) {
            super(model);
            // Set only after super(model) returns, but JTable's constructor already creates the
            // header. For that reason the header reads this field at paint time through
            // getDefaultRenderer instead of keeping a copy.
            headerRenderer = createHeaderRenderer();
        }

        @SuppressWarnings("unchecked")
        @Override
        public M getModel() {
            return (M) super.getModel();
        }

        /**
         * Subclasses override this to supply a different renderer. Returning null makes the header
         * fall back to its standard default renderer.
         */
        protected DefaultTableCellRenderer createHeaderRenderer() {
            return new DefaultTableCellHeaderRenderer();
        }

        @Override
        protected JTableHeader createDefaultTableHeader() {
            return new JTableHeader(columnModel) {
                @Override
                public TableCellRenderer getDefaultRenderer() {
                    return headerRenderer == null ? super.getDefaultRenderer() : headerRenderer;
                }
            };
        }
    }

    /**
     * Keeps two buttons in the same selected state.
     */
    public static class ButtonSynchronizer {
        private ButtonSynchronizer() {
        }

        public static void synchronize(AbstractButton a, AbstractButton b) {
            // b takes a's state first, and after that each listener copies a change to the other
            // button. Setting a state a button already has fires no item event, so the copied
            // change does not bounce back.
            b.setSelected(a.isSelected());
            a.addItemListener(e -> b.setSelected(e.getStateChange() == ItemEvent.SELECTED));
            b.addItemListener(e -> a.setSelected(e.getStateChange() == ItemEvent.SELECTED));
        }
    }
}
