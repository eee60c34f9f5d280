package com.sybero.util.table;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * A utility class that aids in using arbitrary tables as though they were a <code>List</code>.
 *
 */
public abstract class MutableTable<T>
    extends TableUtils.RFE4330950Table
{
    /**
     * Single-interval selection is required because the move methods shift the whole block between
     * the lowest and highest selected index as one unit.
     */
    public MutableTable(MutableTableModel<T> model) {
        super(model);
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    }

    /**
     * Every other method casts the model to MutableTableModel, so any other model type is refused
     * here rather than failing later on a cast.
     */
    public void setModel(TableModel dataModel) throws IllegalArgumentException
    {
        if (!(dataModel instanceof MutableTableModel))
        {
            throw new IllegalArgumentException("Model must be an instance of " + MutableTableModel.class.getName());
        }
        super.setModel(dataModel);
    }

    public void moveSelectedRowsUp()
    {
        MutableTableModel<T> mModel = (MutableTableModel<T>) getModel();
        // The active edit is committed, or discarded if it cannot be committed, before rows move.
        // Otherwise the editor's value could be written into a row that has since been swapped
        // elsewhere.
        TableCellEditor editor = getCellEditor();
        if (editor != null)
        {
            boolean stopped = editor.stopCellEditing();
            if (!stopped)
            {
                editor.cancelCellEditing();
            }
        }
        // Both are -1 when nothing is selected. moveRowsUp then rejects start -1 and nothing
        // moves.
        int min = min();
        int max = max();

        boolean moved = mModel.moveRowsUp(convertRowIndexToModel(min), convertRowIndexToModel(max));

        if (moved)
        {
            // The selection follows the moved block: rows 2..4 moved up are reselected as 1..3.
            getSelectionModel().setSelectionInterval(min - 1, max - 1);
        }
    }

    public void moveSelectedRowsDown()
    {
        MutableTableModel<T> mModel = (MutableTableModel<T>) getModel();
        TableCellEditor editor = getCellEditor();
        if (editor != null)
        {
            boolean stopped = editor.stopCellEditing();
            if (!stopped)
            {
                editor.cancelCellEditing();
            }
        }
        int min = min();
        int max = max();

        // The model is given model-order indexes, while the new selection is shifted in view
        // order.
        boolean moved = mModel.moveRowsDown(convertRowIndexToModel(min), convertRowIndexToModel(max));

        if (moved)
        {
            getSelectionModel().setSelectionInterval(min + 1, max + 1);
        }
    }

    public void addAll(Collection<T> data) {
        getMutableModel().addAll(data);
    }

    public void add(T data) {
        getMutableModel().add(data);
    }

    public void removeAll(Collection<T> data) {
        getMutableModel().removeAll(data);
    }

    public void remove(T data) {
        getMutableModel().remove(data);
    }

    public void removeSelectedRows() {
        // Rows are collected as values first and removed by value, so removing one row cannot
        // shift the indexes of the others. removeAll drops every element equal to a selected one,
        // including equal values in unselected rows.
        int[] rows = getSelectedRows();
        Collection<T> data = new LinkedList<T>();
        MutableTableModel<T> model = getMutableModel();
        for (int row : rows) {
            data.add(model.getData(convertRowIndexToModel(row)));
        }
        model.removeAll(data);
    }

    /**
     * This is a read-only view of the live list; it reflects later changes.
     */
    public Collection<T> getData() {
        return getMutableModel().getData();
    }

    public void setData(Collection<T> data) {
        getMutableModel().setData(data);
    }

    public T getData(int index)
    {
        return getMutableModel().getData(convertRowIndexToModel(index));
    }

    public MutableTableModel<T> getMutableModel()
    {
        return (MutableTableModel<T>) getModel();
    }

    /**
     * Returns -1 when the selection is empty.
     */
    protected int min()
    {
        return getSelectionModel().getMinSelectionIndex();
    }

    protected int max()
    {
        return getSelectionModel().getMaxSelectionIndex();
    }

    public static class ColoredMutableTable<T>
        extends MutableTable<T>
    {
        public ColoredMutableTable(MutableTableModel<T> model)
        {
            super(model);
        }

        /**
         * @return A colored table header.
         * @see TableUtils.NaColoredTableHeader
         */
        protected JTableHeader createDefaultTableHeader()
        {
            return new TableUtils.NaColoredTableHeader(columnModel);
        }
    }

    public static class TableHeaderRenderer
        extends TableUtils.ColorTableCellRenderer
    {
        public TableHeaderRenderer()
        {
            super();
        }

        public TableHeaderRenderer(final Color foreground,final Color background)
        {
            super(foreground, background);
        }
    }

    /**
     * Rows are the elements of the supplied list, which is kept by reference. Changes made to that
     * list directly fire no table events.
     */
    public static abstract class MutableTableModel<T>
        extends AbstractTableModel
    {
        protected final List<T> container;

        public MutableTableModel(List<T> container) {
            this.container = container;
        }

        public int getRowCount()
        {
            return container.size();
        }

        public void addAll(Collection<T> data) {
            container.addAll(data);
            fireTableDataChanged();
        }

        public void add(T data) {
            container.add(data);
            fireTableDataChanged();
        }

        public void removeAll(Collection<T> data) {
            container.removeAll(data);
            fireTableDataChanged();
        }

        /**
         * Only the first equal element is removed. The data-changed event fires even when nothing
         * matched.
         */
        public void remove(T data) {
            container.remove(data);
            fireTableDataChanged();
        }

        public Collection<T> getData() {
            return Collections.unmodifiableCollection(container);
        }

        public void clear() {
            container.clear();
            fireTableDataChanged();
        }

        public void setData(Collection<T> data) {
            container.clear();
            container.addAll(data);
            fireTableDataChanged();
        }

        public T getData(int index)
        {
            return container.get(index);
        }

        /**
         * Move the range of <code>[start, end]</code> up one index.
         *
         * @param start The smaller of the range indexes, must be one or
         *              greater due to the fact that this method moves rows
         *              up, not down.
         * @param end The larger of the range indexes, must be one or
         *              greater due to the fact that this method moves rows
         *              up, not down.
         * @return True if and only if the rows have been moved.
         */
        public boolean moveRowsUp(int start, int end)
        {
            // Row 0 has nowhere to go, so start must be at least 1, and end must be an existing
            // row. Swapping from start upward carries the row above the block to just below it.
            // For A B C D with [1,2]: B A C D, then B C A D.
            if ((start > 0) &&
                (end <= (getRowCount() - 1)))
            {
                // This lock only excludes other code that also synchronizes on the same list.
                synchronized(container)
                {
                    for (int ii=start;ii<=end;++ii)
                    {
                        moveRowUp(ii);
                    }
                }
                return true;
            }
            return false;
        }

        private void moveRowUp(int x)
        {
            T v1 = container.get(x);
            T v0 = container.get(x-1);

            container.set((x-1), v1);
            container.set(x, v0);

            // Each swap fires its own update for the two rows it touched.
            fireTableRowsUpdated((x-1), x);
        }

        /**
         * Move the range of <code>[start, end]</code> down one index.
         *
         * @param start The smaller of the range indexes, must be zero
         *              or greater due to the fact that this method moves
         *              rows down, not up.
         * @param end The larger of the range indexes, must be zero
         *              or greater due to the fact that this method moves
         *              rows down, not up.
         * @return True if and only if the rows have been moved.
         */
        public boolean moveRowsDown(int start, int end)
        {
            // The last row cannot move down, so end must be below it. Swaps run from end downward.
            // For A B C D with [1,2]: A B D C, then A D B C.
            if ((start >= 0) &&
                (end < (getRowCount() - 1)))
            {
                synchronized(container)
                {
                    for (int ii=end;ii>=start;--ii)
                    {
                        moveRowDown(ii);
                    }
                }
                return true;
            }
            return false;
        }

        private void moveRowDown(int x)
        {
            T v0 = container.get(x);
            T v1 = container.get(x+1);

            container.set((x+1), v0);
            container.set(x, v1);

            fireTableRowsUpdated(x, (x+1));
        }
    }
}
