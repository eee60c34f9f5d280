// Stand-in for the JClass table library (jclass.table3.TableData): the data a JClass table shows.
package jclass.table3;

public interface TableData {

    void addTableDataListener(TableDataListener listener);

    void removeTableDataListener(TableDataListener listener);

    int getNumColumns();

    int getNumRows();

    Object getTableColumnLabel(int column);

    Object getTableDataItem(int row, int column);

    Object getTableRowLabel(int row);
}
