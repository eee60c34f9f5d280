// Stand-in for the JClass chart library (jclass.chart.ChartDataView): one Chartable drawn against an x and
// a y axis. Its data is copied from the source on each update and handed to JFreeChart as an XYDataset.
package jclass.chart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.jfree.data.xy.AbstractXYDataset;

public class ChartDataView {

    private final JCChart chart;
    private final Observer observer = (o, arg) -> update();
    private final List<JCChartStyle> styles = new ArrayList<>();
    private final Data dataset = new Data();
    private Chartable dataSource;
    private volatile double holeValue = Double.NaN;
    private volatile JCAxis xAxis;
    private volatile JCAxis yAxis;
    private volatile Snapshot latest = new Snapshot(new double[0], new double[0][], new String[0]);

    ChartDataView(JCChart chart) {
        this.chart = chart;
        xAxis = chart.getChartArea().getXAxis(0);
        yAxis = chart.getChartArea().getYAxis(0);
    }

    public void setDataSource(Chartable source) {
        if (dataSource instanceof Observable) {
            ((Observable) dataSource).deleteObserver(observer);
        }
        dataSource = source;
        if (source instanceof Observable) {
            ((Observable) source).addObserver(observer);
        }
        update();
    }

    /**
     * @param value y values equal to this are not drawn (the line breaks there)
     */
    public void setHoleValue(double value) {
        holeValue = value;
        chart.changed();
    }

    public JCAxis getXAxis() {
        return xAxis;
    }

    public void setXAxis(JCAxis axis) {
        xAxis = axis;
        chart.getChartArea().addXAxis(axis);
        chart.changed();
    }

    public JCAxis getYAxis() {
        return yAxis;
    }

    public void setYAxis(JCAxis axis) {
        yAxis = axis;
        chart.getChartArea().addYAxis(axis);
        chart.changed();
    }

    /**
     * One style per series of the data source.
     */
    public synchronized JCChartStyle[] getChartStyle() {
        final int series = latest.y.length;
        while (styles.size() < series) {
            styles.add(new JCChartStyle(chart));
        }
        return styles.subList(0, series).toArray(new JCChartStyle[0]);
    }

    synchronized int symbolShape(int series) {
        return series < styles.size() ? styles.get(series).symbolShape() : 0;
    }

    /** Copies the source's rows: row 0 the x values, row s+1 the y values of series s. */
    @SuppressWarnings("rawtypes")
    private void update() {
        final Chartable source = dataSource;
        double[] x = new double[0];
        double[][] y = new double[0][];
        String[] names = new String[0];
        if (source != null) {
            synchronized (source) {
                final int rows = source.getNumRows();
                if (rows > 0) {
                    final Vector[] row = new Vector[rows];
                    int points = Integer.MAX_VALUE;
                    for (int r = 0; r < rows; r++) {
                        row[r] = source.getRow(r);
                        points = Math.min(points, row[r].size());
                    }
                    x = values(row[0], points);
                    y = new double[rows - 1][];
                    names = new String[rows - 1];
                    for (int s = 0; s < rows - 1; s++) {
                        y[s] = values(row[s + 1], points);
                        names[s] = source.getSeriesName(s);
                    }
                }
            }
        }
        latest = new Snapshot(x, y, names);
        chart.changed();
    }

    @SuppressWarnings("rawtypes")
    private static double[] values(Vector row, int points) {
        final double[] values = new double[points];
        for (int i = 0; i < points; i++) {
            final Object o = row.elementAt(i);
            values[i] = o instanceof Number ? ((Number) o).doubleValue() : Double.NaN;
        }
        return values;
    }

    /** Shows the latest copy of the data; on the Swing thread. */
    Data dataset() {
        dataset.show(latest, holeValue);
        return dataset;
    }

    private static final class Snapshot {
        final double[] x;
        final double[][] y;
        final String[] names;

        Snapshot(double[] x, double[][] y, String[] names) {
            this.x = x;
            this.y = y;
            this.names = names;
        }
    }

    /** The data as JFreeChart reads it; changed only on the Swing thread. */
    static final class Data extends AbstractXYDataset {

        private static final long serialVersionUID = 1L;

        private Snapshot shown = new Snapshot(new double[0], new double[0][], new String[0]);
        private double hole = Double.NaN;

        void show(Snapshot snapshot, double holeValue) {
            if (snapshot != shown || Double.compare(hole, holeValue) != 0) {
                shown = snapshot;
                hole = holeValue;
                fireDatasetChanged();
            }
        }

        @Override
        public int getSeriesCount() {
            return shown.y.length;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Comparable getSeriesKey(int series) {
            final String name = shown.names[series];
            return name == null ? "Series " + (series + 1) : name;
        }

        @Override
        public int getItemCount(int series) {
            return shown.x.length;
        }

        @Override
        public double getXValue(int series, int item) {
            return shown.x[item];
        }

        @Override
        public double getYValue(int series, int item) {
            final double value = shown.y[series][item];
            return value == hole ? Double.NaN : value;
        }

        @Override
        public Number getX(int series, int item) {
            return getXValue(series, item);
        }

        @Override
        public Number getY(int series, int item) {
            final double value = getYValue(series, item);
            return Double.isNaN(value) ? null : value;
        }
    }
}
