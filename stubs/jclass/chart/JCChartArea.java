// Stand-in for the JClass chart library (jclass.chart chart area, as returned by JCChart.getChartArea()):
// the axes and the plot, drawn by JFreeChart in a ChartPanel (the plot area). The area's background,
// foreground and font colour the chart, its axes and legend; the plot area's background the plot.
package jclass.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class JCChartArea extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final Paint[] PAINTS = DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE;
    private static final java.awt.Shape[] SHAPES = DefaultDrawingSupplier.createStandardSeriesShapes();

    private final JCChart chart;
    private final List<JCAxis> xAxes = new ArrayList<>();
    private final List<JCAxis> yAxes = new ArrayList<>();
    private final XYPlot plot = new XYPlot();
    private final JFreeChart freeChart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
    private final ChartPanel plotArea = new ChartPanel(freeChart, false, false, false, false, false);
    private int borderType;
    private int borderWidth;
    private boolean axisBoundingBox = true;

    JCChartArea(JCChart chart) {
        super(new BorderLayout());
        this.chart = chart;
        xAxes.add(new JCAxis(chart, false));
        yAxes.add(new JCAxis(chart, true));
        plotArea.setMaximumDrawWidth(Integer.MAX_VALUE);
        plotArea.setMaximumDrawHeight(Integer.MAX_VALUE);
        add(plotArea, BorderLayout.CENTER);
        plotArea.addPropertyChangeListener("background", e -> chart.changed());
        addPropertyChangeListener("background", e -> chart.changed());
        addPropertyChangeListener("foreground", e -> chart.changed());
        addPropertyChangeListener("font", e -> chart.changed());
    }

    public JComponent getPlotArea() {
        return plotArea;
    }

    public synchronized JCAxis getXAxis(int index) {
        return xAxes.get(index);
    }

    synchronized JCAxis getYAxis(int index) {
        return yAxes.get(index);
    }

    public synchronized void setYAxis(int index, JCAxis axis) {
        yAxes.remove(axis);
        if (index < yAxes.size()) {
            yAxes.set(index, axis);
        } else {
            yAxes.add(axis);
        }
        chart.changed();
    }

    synchronized void addXAxis(JCAxis axis) {
        if (!xAxes.contains(axis)) {
            xAxes.add(axis);
        }
    }

    synchronized void addYAxis(JCAxis axis) {
        if (!yAxes.contains(axis)) {
            yAxes.add(axis);
        }
    }

    public void setBorderType(int type) {
        borderType = type;
        setBorder(JCChart.border(borderType, borderWidth));
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        setBorder(JCChart.border(borderType, borderWidth));
    }

    /**
     * @param box whether a box is drawn around the plot, along the axes
     */
    public void setAxisBoundingBox(boolean box) {
        axisBoundingBox = box;
        chart.changed();
    }

    /** Hands everything to JFreeChart; on the Swing thread. */
    synchronized void refresh(List<ChartDataView> views, JCLegend legend, int lineColorIndex, boolean allowUserChanges) {
        final Color foreground = getForeground();
        final Font font = getFont();
        freeChart.setBackgroundPaint(getBackground());
        plot.setBackgroundPaint(plotArea.getBackground());
        plot.setOutlineVisible(axisBoundingBox);
        for (int i = 0; i < xAxes.size(); i++) {
            final JCAxis x = xAxes.get(i);
            style(x.axis(), foreground, font);
            plot.setDomainAxis(i, x.axis(), false);
            plot.setDomainAxisLocation(i, x.farSide() ? AxisLocation.TOP_OR_RIGHT : AxisLocation.BOTTOM_OR_LEFT, false);
        }
        for (int i = 0; i < yAxes.size(); i++) {
            final JCAxis y = yAxes.get(i);
            style(y.axis(), foreground, font);
            plot.setRangeAxis(i, y.axis(), false);
            plot.setRangeAxisLocation(i, y.farSide() ? AxisLocation.TOP_OR_RIGHT : AxisLocation.BOTTOM_OR_LEFT, false);
        }
        plot.setDomainGridlinesVisible(xAxes.get(0).gridShowing());
        plot.setDomainGridlinePaint(xAxes.get(0).getGridStyle().getLineStyle().color());
        plot.setRangeGridlinesVisible(yAxes.get(0).gridShowing());
        plot.setRangeGridlinePaint(yAxes.get(0).getGridStyle().getLineStyle().color());

        int colour = lineColorIndex;
        for (int v = 0; v < views.size(); v++) {
            final ChartDataView view = views.get(v);
            final ChartDataView.Data data = view.dataset();
            final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
            for (int s = 0; s < data.getSeriesCount(); s++) {
                renderer.setSeriesPaint(s, PAINTS[Math.floorMod(colour++, PAINTS.length)], false);
                final int shape = view.symbolShape(s);
                if (shape > 0) {
                    renderer.setSeriesShapesVisible(s, true);
                    renderer.setSeriesShape(s, SHAPES[(shape - 1) % SHAPES.length], false);
                }
            }
            plot.setDataset(v, data);
            plot.setRenderer(v, renderer, false);
            plot.mapDatasetToDomainAxis(v, xAxes.indexOf(view.getXAxis()));
            plot.mapDatasetToRangeAxis(v, yAxes.indexOf(view.getYAxis()));
        }
        for (JCAxis x : xAxes) {
            x.apply();
        }
        for (JCAxis y : yAxes) {
            y.apply();
        }
        legend.apply(freeChart.getLegend(), getBackground(), foreground, font);
        plotArea.setMouseZoomable(allowUserChanges);
        plotArea.setMouseWheelEnabled(allowUserChanges);
        freeChart.fireChartChanged();
    }

    private static void style(NumberAxis axis, Color foreground, Font font) {
        axis.setTickLabelPaint(foreground);
        axis.setAxisLinePaint(foreground);
        axis.setTickMarkPaint(foreground);
        axis.setLabelPaint(foreground);
        axis.setTickLabelFont(font);
        axis.setLabelFont(font);
    }
}
