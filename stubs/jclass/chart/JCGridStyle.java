// Stand-in for the JClass chart library (jclass.chart grid style, as returned by JCAxis.getGridStyle()).
package jclass.chart;

public class JCGridStyle {

    private final JCLineStyle lineStyle;

    JCGridStyle(JCChart chart) {
        lineStyle = new JCLineStyle(chart);
    }

    public JCLineStyle getLineStyle() {
        return lineStyle;
    }
}
