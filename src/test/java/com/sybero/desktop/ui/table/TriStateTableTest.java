/*
 * Checks that a TriStateTable's header for a Boolean column shows the combined state of its rows
 * and follows changes to them. The anonymous model reads straight from the rows list, so a change
 * must be made to the list first and then announced with a table event.
 */
package com.sybero.desktop.ui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybero.desktop.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TriStateTableTest
{
    @Test
    void headerFollowsTheRows()
    {
        List<Boolean> rows = new ArrayList<>(List.of(true, true));
        TriStateTableModel model = new TriStateTableModel() {
            @Override
            protected UIUtils.ColumnInfo[] createColumns() {
                return new UIUtils.ColumnInfo[] { UIUtils.ColumnInfo.create("on", Boolean.class) };
            }
            @Override
            public int getRowCount() {
                return rows.size();
            }
            @Override
            public Object getValueAt(int row, int col) {
                return rows.get(row);
            }
            @Override
            public boolean isCellEditable(int row, int col) {
                return true;
            }
        };
        TriStateTable<TriStateTableModel> table = new TriStateTable<>(model);
        assertEquals(TriState.True, table.getColumnModel().getColumn(0).getHeaderValue());

        rows.add(false);
        // Index 2 is the appended third row; a plain ArrayList raises no events, so the insertion
        // has to be fired by hand for the table to recompute its header.
        model.fireTableRowsInserted(2, 2);
        assertEquals(TriState.Partial, table.getColumnModel().getColumn(0).getHeaderValue());
    }
}
