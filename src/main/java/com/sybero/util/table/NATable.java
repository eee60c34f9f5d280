/*
 * A table whose header is a TableUtils.NaColoredTableHeader built over its column model; the three
 * constructors hand their model and column model arguments unchanged to
 * TableUtils.RFE4330950Table.
 */
package com.sybero.util.table;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class NATable
    extends TableUtils.RFE4330950Table 
{
    public NATable() 
    {
        super();
    }

    public NATable(TableModel dm) 
    {
        super(dm);
    }

    public NATable(TableModel dm, TableColumnModel cm) 
    {
        super(dm, cm);
    }

    /**
     * @return A colored table header.
     * @see com.sybero.util.table.TableUtils.NaColoredTableHeader
     */
    protected JTableHeader createDefaultTableHeader() 
    {
        return new TableUtils.NaColoredTableHeader(columnModel);
    }
}
