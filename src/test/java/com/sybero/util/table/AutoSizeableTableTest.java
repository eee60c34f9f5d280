/*
 * Tests AutoSizeableTable.resize, which sets each column's preferred width. The header must be
 * measured with the header's own renderer, not the column's cell renderer. Widths must also stay
 * tied to the TableColumn objects in view order, so moving or removing a column doesn't shift a
 * width onto another column.
 */
package com.sybero.util.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

class AutoSizeableTableTest
{
    @Test
    void headerIsMeasuredWithTheHeaderRenderer()
    {
        AutoSizeableTable table = new AutoSizeableTable(new Object[][] {{true}}, new Object[] {"Enabled"});
        TableColumn column = table.getColumnModel().getColumn(0);
        // The expected width is the header text's width, so the header must be wider than the
        // Boolean cell; measuring the header with this renderer would give a different width.
        column.setCellRenderer(table.getDefaultRenderer(Boolean.class));
        table.resize();
        int header = table.getTableHeader().getDefaultRenderer()
            .getTableCellRendererComponent(table, "Enabled", true, true, 0, 0).getPreferredSize().width;
        assertEquals(header, column.getPreferredWidth());
    }

    @Test
    void widthsFollowTheViewColumns()
    {
        AutoSizeableTable table = new AutoSizeableTable(new Object[][] {{"x", "a much longer cell value"}}, new Object[] {"A", "B"});
        TableColumn a = table.getColumn("A"), b = table.getColumn("B");
        table.moveColumn(0, 1);
        table.resize();
        // After the move, B is view column 0, and its long cell makes it wider than A.
        int wide = b.getPreferredWidth();
        assertTrue(wide > a.getPreferredWidth());
        table.removeColumn(a);
        table.resize();
        assertEquals(wide, b.getPreferredWidth());
    }
}
