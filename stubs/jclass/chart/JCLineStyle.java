// Stand-in for the JClass chart library (jclass.chart line style, as returned by JCGridStyle.getLineStyle()).
package jclass.chart;

import java.awt.Color;

public class JCLineStyle {

    private final JCChart chart;
    private Color color = Color.gray;

    JCLineStyle(JCChart chart) {
        this.chart = chart;
    }

    public void setColor(Color color) {
        this.color = color;
        chart.changed();
    }

    Color color() {
        return color;
    }
}
