// Stand-in for the JClass table library (jclass.table3.TableDataEvent): a change to TableData, given as
// the affected row and column, the number of rows and columns, and a command code of the source's choosing.
package jclass.table3;

import java.util.EventObject;

public class TableDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int row;
    private final int column;
    private final int numRows;
    private final int numColumns;
    private final int command;

    public TableDataEvent(Object source, int row, int column, int numRows, int numColumns, int command) {
        super(source);
        this.row = row;
        this.column = column;
        this.numRows = numRows;
        this.numColumns = numColumns;
        this.command = command;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[row=" + row + ", column=" + column + ", numRows=" + numRows
                + ", numColumns=" + numColumns + ", command=" + command + "]";
    }
}
