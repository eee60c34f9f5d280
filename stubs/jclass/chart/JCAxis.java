// Stand-in for the JClass chart library (jclass.chart.JCAxis): an axis of the chart, drawn as a
// JFreeChart NumberAxis. Placement codes are the stand-in's own: 2 puts the axis on the far side of the
// plot (right of it, or above it); any other value, or a default placement, the near side.
package jclass.chart;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickType;
import org.jfree.chart.axis.TickUnit;
import org.jfree.ui.RectangleEdge;

public class JCAxis {

    private JCChart chart;
    private final Axis axis = new Axis();
    private volatile JCLabelGenerator labelGenerator;
    private volatile boolean showing = true;
    private boolean vertical;
    private boolean gridShowing;
    private JCGridStyle gridStyle;
    private int annotationMethod;
    private int placement;
    private boolean placementIsDefault = true;
    private volatile boolean minIsDefault = true;
    private volatile boolean maxIsDefault = true;
    private volatile double min;
    private volatile double max;

    public JCAxis() {
        axis.setAutoRangeIncludesZero(false);
    }

    JCAxis(JCChart chart, boolean vertical) {
        this();
        setParent(chart);
        this.vertical = vertical;
    }

    public void setParent(JCChart chart) {
        this.chart = chart;
        gridStyle = new JCGridStyle(chart);
    }

    public void setIsVertical(boolean vertical) {
        this.vertical = vertical;
        changed();
    }

    public void setIsShowing(boolean showing) {
        this.showing = showing;
        changed();
    }

    public boolean getIsShowing() {
        return showing;
    }

    public void setLabelGenerator(JCLabelGenerator generator) {
        labelGenerator = generator;
        changed();
    }

    public JCLabelGenerator getLabelGenerator() {
        return labelGenerator;
    }

    /**
     * @param method how the labels are made; the stand-in draws value labels (0) only
     */
    public void setAnnotationMethod(int method) {
        annotationMethod = method;
        changed();
    }

    public void setGridIsShowing(boolean showing) {
        gridShowing = showing;
        changed();
    }

    public JCGridStyle getGridStyle() {
        return gridStyle;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
        changed();
    }

    public void setPlacementIsDefault(boolean isDefault) {
        placementIsDefault = isDefault;
        changed();
    }

    public void setMinIsDefault(boolean isDefault) {
        minIsDefault = isDefault;
        changed();
    }

    public void setMaxIsDefault(boolean isDefault) {
        maxIsDefault = isDefault;
        changed();
    }

    public void setMin(double min) {
        this.min = min;
        minIsDefault = false;
        changed();
    }

    public void setMax(double max) {
        this.max = max;
        maxIsDefault = false;
        changed();
    }

    /** The set minimum, or with a default minimum the lower end of the drawn range. */
    public double getMin() {
        return minIsDefault ? axis.getLowerBound() : min;
    }

    /** The set maximum, or with a default maximum the upper end of the drawn range. */
    public double getMax() {
        return maxIsDefault ? axis.getUpperBound() : max;
    }

    private void changed() {
        if (chart != null) {
            chart.changed();
        }
    }

    NumberAxis axis() {
        return axis;
    }

    boolean farSide() {
        return !placementIsDefault && placement == 2;
    }

    boolean gridShowing() {
        return gridShowing;
    }

    /** Applies the range and visibility to the JFreeChart axis; on the Swing thread. */
    void apply() {
        axis.setVisible(showing);
        if (minIsDefault && maxIsDefault) {
            axis.setAutoRange(true);
        } else {
            final double lower = minIsDefault ? axis.getLowerBound() : min;
            final double upper = maxIsDefault ? axis.getUpperBound() : max;
            if (lower < upper) {
                axis.setRange(lower, upper);
            }
        }
    }

    /** A number axis whose tick labels come from the label generator when one is set. */
    private class Axis extends NumberAxis {

        private static final long serialVersionUID = 1L;

        @Override
        @SuppressWarnings({"rawtypes", "unchecked"})
        public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
            // The automatic tick size is guessed from the current one; start it at a tenth of the
            // range, as a unit of 1 is lost in large values such as timestamps.
            final double length = getRange().getLength();
            if (isAutoTickUnitSelection() && length > 0) {
                setTickUnit(new NumberTickUnit(length / 10), false, false);
            }
            final List ticks = super.refreshTicks(g2, state, dataArea, edge);
            final JCLabelGenerator generator = labelGenerator;
            if (generator == null) {
                return ticks;
            }
            final List result = new ArrayList(ticks.size());
            int index = 0;
            for (Object o : ticks) {
                final NumberTick tick = (NumberTick) o;
                if (tick.getTickType() == TickType.MAJOR) {
                    final Object label = generator.makeLabel(tick.getValue(), index++);
                    result.add(new NumberTick(TickType.MAJOR, tick.getValue(), label == null ? "" : label.toString(),
                            tick.getTextAnchor(), tick.getRotationAnchor(), tick.getAngle()));
                } else {
                    result.add(tick);
                }
            }
            return result;
        }

        @Override
        protected double estimateMaximumTickLabelWidth(Graphics2D g2, TickUnit unit) {
            final JCLabelGenerator generator = labelGenerator;
            if (generator == null) {
                return super.estimateMaximumTickLabelWidth(g2, unit);
            }
            final FontMetrics metrics = g2.getFontMetrics(getTickLabelFont());
            final double lower = metrics.stringWidth(String.valueOf(generator.makeLabel(getLowerBound(), 0)));
            final double upper = metrics.stringWidth(String.valueOf(generator.makeLabel(getUpperBound(), 0)));
            return getTickLabelInsets().getLeft() + getTickLabelInsets().getRight() + Math.max(lower, upper);
        }
    }
}
