// Stand-in for the JClass chart library (jclass.chart.ChartDataModelUpdate): what changed in a Chartable,
// passed to its observers. The stand-in re-reads the whole source on any update.
package jclass.chart;

public class ChartDataModelUpdate {

    private final int type;
    private final int row;
    private final int column;

    public ChartDataModelUpdate(int type, int row, int column) {
        this.type = type;
        this.row = row;
        this.column = column;
    }

    @Override
    public String toString() {
        return "ChartDataModelUpdate[type=" + type + ", row=" + row + ", column=" + column + "]";
    }
}
