package com.sybero.util.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model that can hide columns without forgetting them. all holds every added column in
 * master order; the inherited tableColumns holds the visible ones in the same relative order.
 */
public class XTableColumnModel extends DefaultTableColumnModel {

    private static final long serialVersionUID = 2349797926678588984L;
    private final ArrayList<TableColumn> all = new ArrayList<>();
    /**
     * A column with no entry counts as applicable.
     */
    private final Map<TableColumn, Boolean> applicable = new HashMap<>();

    /**
     * Marking a column inapplicable hides it; marking it applicable again does not show it.
     */
    public void setApplicable(TableColumn column, boolean b) {
        applicable.put(column, b);
        if (!b)
            setColumnVisible(column, false);
    }

    public boolean isApplicable(TableColumn column) {
        Boolean b = applicable.get(column);
        return b == null || b.booleanValue();
    }

    public int getMasterIndex(TableColumn column) {
        return all.indexOf(column);
    }

    /**
     * Returns the first column, visible or not, whose identifier or header equals the argument, or
     * null. A null argument throws.
     */
    public TableColumn getMasterColumn(Object idOrHeader) {
        TableColumn res = null;
        for (Iterator<TableColumn> i = all.iterator(); i.hasNext() && res == null; ) {
            TableColumn column = i.next();
            if (idOrHeader.equals(column.getIdentifier()) || idOrHeader.equals(column.getHeaderValue())) {
                res = column;
            }
        }
        return res;
    }

    public void setColumnVisible(TableColumn column, boolean on) {
        if (column != null)
            if (!on) {
                // Calls super so the column stays in the master list and can be shown again.
                super.removeColumn(column);
            } else if (!isColumnVisible(column) && isApplicable(column)) {
                // j counts the visible columns that precede the target in master order; that count
                // is its insert position. Example: master A,B,C,D with A,D visible; showing C
                // gives j = 1 and the order A,C,D.
                int vn = tableColumns.size(), n = all.size(), j = 0;
                for (int i = 0; i < n; i++) {
                    TableColumn v = j < vn ? tableColumns.get(j) : null;
                    TableColumn c = all.get(i);
                    if (c == column) {
                        if (v != column) {
                            super.addColumn(column);
                            super.moveColumn(tableColumns.size() - 1, j);
                        }
                        break;
                    } else if (c == v)
                        j++;
                }
            }
    }

    /**
     * Sets all the applicable columns to be visible.
     */
    public void setAllColumnsVisible() {
        // Applicable hidden columns are inserted by master order. The super methods are used
        // so the master list is not appended to again.
        synchronized (all) {
            for (int n = all.size(), i = 0, j = 0; i < n; i++) {
                TableColumn v = j < tableColumns.size() ? tableColumns.get(j) : null;
                TableColumn c = all.get(i);
                if (v == c)
                    j++;
                else if (isApplicable(c)) {
                    super.addColumn(c);
                    super.moveColumn(tableColumns.size() - 1, j++);
                }
            }
        }
    }

    /**
     * Determines whether the specified column is currently visible.
     */
    public boolean isColumnVisible(TableColumn column) {
        return tableColumns.indexOf(column) >= 0;
    }

    /**
     * Appends <code>column</code> to the end of the array of columns held by this
     * TableColumnModel. This will cause a columnAdded() TableColumnModelEvent to be
     * fired.
     */
    @Override
    public void addColumn(TableColumn column) {
        // Every added column enters the master list; removeColumn drops it from both lists for
        // good.
        all.add(column);
        super.addColumn(column);
    }

    /**
     * Deletes the column from the {@code tableColumns} array and from the master
     * list of columns.
     */
    @Override
    public void removeColumn(TableColumn column) {
        all.remove(column);
        super.removeColumn(column);
    }

    /**
     * Moves the column and heading at <code>columnIndex</code> to
     * <code>newIndex</code>. The old column at <code>columnIndex</code> will now be
     * found at <code>newIndex</code>, the column that used to be at
     * <code>newIndex</code> will be shifted left or right to make room. This will
     * not move any columns if columnIndex equals newIndex. This will cause a column
     * moved event to be fired.
     */
    @Override
    public void moveColumn(int columnIndex, int newIndex) {
        if (columnIndex >= 0 && columnIndex < getColumnCount() && newIndex >= 0 && newIndex < getColumnCount()) {
            TableColumn c1 = tableColumns.get(columnIndex);
            TableColumn c2 = tableColumns.get(newIndex);
            synchronized (all) {
                int a1 = all.indexOf(c1);
                int a2 = all.indexOf(c2);
                // Swaps the two columns' master positions so a later show or hide keeps the
                // dragged order.
                if (columnIndex >= 0 && newIndex >= 0 && columnIndex != newIndex) {
                    all.set(a1, c2);
                    all.set(a2, c1);
                }
            }
            super.moveColumn(columnIndex, newIndex);
        } else
            throw new IllegalArgumentException("moveColumn() - Index out of range. (" + columnIndex + "," + newIndex
                    + "), size (" + getColumnCount() + ")");
    }

    public List<ColumnDescriptor> getDescriptors() {
        synchronized (all) {
            List<ColumnDescriptor> res = new ArrayList<>();
            int i = 0, k = 0;
            for (TableColumn column : all) {
                if (isApplicable(column)) {
                    // k numbers only the applicable columns, from 0, so inapplicable ones leave no
                    // gap.
                    res.add(new ColumnDescriptor(column, isColumnVisible(column), k++));
                }
                i++;
            }
            return res;
        }
    }

    public void setVisible(List<ColumnDescriptor> descriptors) {
        // Only columns whose visibility differs are touched; each shown column lands by master
        // order.
        for (ColumnDescriptor descriptor : descriptors) {
            TableColumn column = descriptor.getColumn();
            if (isColumnVisible(column) != descriptor.isColumnVisible())
                setColumnVisible(column, descriptor.isColumnVisible());
        }
    }

    public void setColumns(List<ColumnDescriptor> descriptors) {
        // Sorts the caller's list in place, so it must be modifiable.
        Collections.sort(descriptors, new Comparator<ColumnDescriptor>() {

            @Override
            public int compare(ColumnDescriptor d1, ColumnDescriptor d2) {
                return d1.compareTo(d2);
            }
        });
        // The sorted order becomes the master order of the listed columns, after any unlisted ones;
        // the listed columns are then removed and only the visible ones re-added in that order.
        for (ColumnDescriptor d : descriptors)
            all.remove(d.getColumn());
        for (ColumnDescriptor d : descriptors)
            all.add(d.getColumn());
        for (ColumnDescriptor d : descriptors)
            super.removeColumn(d.getColumn());
        for (ColumnDescriptor d : descriptors)
            if (d.isColumnVisible())
                super.addColumn(d.getColumn());
    }

}
