// Stand-in for the JClass chart library (jclass.chart.JCChartStyle): how one series is drawn.
package jclass.chart;

public class JCChartStyle {

    private final JCChart chart;
    private int symbolShape;

    JCChartStyle(JCChart chart) {
        this.chart = chart;
    }

    /**
     * @param shape 0 draws no symbols at the points; n > 0 draws the n-th of the chart's shapes
     */
    public void setSymbolShape(int shape) {
        symbolShape = shape;
        chart.changed();
    }

    int symbolShape() {
        return symbolShape;
    }
}
