// Stand-in for the JClass chart library (jclass.chart legend, as returned by JCChart.getLegend()): the
// list of series names, drawn by JFreeChart's legend.
package jclass.chart;

import java.awt.Color;
import java.awt.GridBagConstraints;

import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleEdge;

public class JCLegend {

    private final JCChart chart;
    private volatile boolean showing = true;
    private int anchor = GridBagConstraints.EAST;
    private int borderType;
    private int borderWidth;

    JCLegend(JCChart chart) {
        this.chart = chart;
    }

    public void setIsShowing(boolean showing) {
        this.showing = showing;
        chart.changed();
    }

    public boolean getIsShowing() {
        return showing;
    }

    /**
     * @param anchor side of the chart, as a GridBagConstraints compass value (NORTH ... NORTHWEST)
     */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
        chart.changed();
    }

    public void setBorderType(int type) {
        borderType = type;
        chart.changed();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        chart.changed();
    }

    /** Applies the settings to JFreeChart's legend; on the Swing thread. */
    void apply(LegendTitle legend, Color background, Color foreground, java.awt.Font font) {
        legend.setVisible(showing);
        switch (anchor) {
        case GridBagConstraints.NORTH:
        case GridBagConstraints.NORTHEAST:
        case GridBagConstraints.NORTHWEST:
            legend.setPosition(RectangleEdge.TOP);
            break;
        case GridBagConstraints.SOUTH:
        case GridBagConstraints.SOUTHEAST:
        case GridBagConstraints.SOUTHWEST:
            legend.setPosition(RectangleEdge.BOTTOM);
            break;
        case GridBagConstraints.WEST:
            legend.setPosition(RectangleEdge.LEFT);
            break;
        default:
            legend.setPosition(RectangleEdge.RIGHT);
        }
        legend.setFrame(borderType == 0 || borderWidth <= 0 ? BlockBorder.NONE
                : new BlockBorder(borderWidth, borderWidth, borderWidth, borderWidth, foreground));
        legend.setBackgroundPaint(background);
        legend.setItemPaint(foreground);
        legend.setItemFont(font);
    }
}
