// Stand-in for the JClass chart library (jclass.chart.JCChart): a Swing chart bean showing data views
// (Chartable sources) against axes, with header, legend and chart area; the drawing is done by JFreeChart.
// Changes made on any thread are drawn on the Swing thread; while batched, they wait for the batch to end.
// Border types are the stand-in's own: 0 none, 1 line, 2 raised, 3 lowered, 4 etched in, 5 etched out.
package jclass.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class JCChart extends JPanel {

    private static final long serialVersionUID = 1L;

    private final AtomicBoolean scheduled = new AtomicBoolean();
    private final List<ChartDataView> views = new ArrayList<>();
    private final List<EventTrigger> triggers = new ArrayList<>();
    private final JCTitle header = new JCTitle();
    private final JCLegend legend = new JCLegend(this);
    private final JCChartArea chartArea;
    private volatile boolean batched;
    private volatile boolean pending;
    private volatile boolean allowUserChanges = true;
    private volatile int lineColorIndex;
    private int borderType;
    private int borderWidth;

    public JCChart() {
        super(new BorderLayout());
        chartArea = new JCChartArea(this);
        views.add(new ChartDataView(this));
        add(header, BorderLayout.NORTH);
        add(chartArea, BorderLayout.CENTER);
        changed();
    }

    /**
     * Adds a data view at the given index (or at the end when the index is beyond it).
     */
    public synchronized void addDataView(int index) {
        views.add(Math.min(Math.max(index, 0), views.size()), new ChartDataView(this));
        changed();
    }

    public synchronized ChartDataView getDataView(int index) {
        return views.get(index);
    }

    public JCTitle getHeader() {
        return header;
    }

    public JCChartArea getChartArea() {
        return chartArea;
    }

    public JCLegend getLegend() {
        return legend;
    }

    public synchronized int getNumTriggers() {
        return triggers.size();
    }

    /**
     * This stub only stores triggers and reports how many there are; none of them ever responds to
     * the mouse. In JClass, by contrast, each trigger ties a mouse gesture with modifier keys to a
     * chart action such as zooming or translating.
     */
    public synchronized void setTrigger(int index, EventTrigger trigger) {
        if (index < triggers.size()) {
            triggers.set(index, trigger);
        } else {
            triggers.add(trigger);
        }
    }

    /**
     * @param allow whether the user may zoom the chart with the mouse
     */
    public void setAllowUserChanges(boolean allow) {
        allowUserChanges = allow;
        changed();
    }

    public boolean getAllowUserChanges() {
        return allowUserChanges;
    }

    /**
     * @param index index in the colour sequence of the first series' line
     */
    public void setLineColorIndex(int index) {
        lineColorIndex = index;
        changed();
    }

    public void setBorderType(int type) {
        borderType = type;
        setBorder(border(borderType, borderWidth));
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        setBorder(border(borderType, borderWidth));
    }

    /**
     * While batched, changes are not drawn; ending the batch draws them all at once.
     */
    public void setIsBatched(boolean batched) {
        this.batched = batched;
        if (!batched && pending) {
            schedule();
        }
    }

    void changed() {
        pending = true;
        if (!batched) {
            schedule();
        }
    }

    private void schedule() {
        if (scheduled.compareAndSet(false, true)) {
            SwingUtilities.invokeLater(() -> {
                scheduled.set(false);
                pending = false;
                final List<ChartDataView> copy;
                synchronized (this) {
                    copy = new ArrayList<>(views);
                }
                chartArea.refresh(copy, legend, lineColorIndex, allowUserChanges);
            });
        }
    }

    static Border border(int type, int width) {
        if (type == 0 || width <= 0) {
            return null;
        }
        final Border edge;
        switch (type) {
        case 2:
            edge = BorderFactory.createBevelBorder(BevelBorder.RAISED);
            break;
        case 3:
            edge = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
            break;
        case 4:
            edge = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            break;
        case 5:
            edge = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
            break;
        default:
            return BorderFactory.createLineBorder(Color.black, width);
        }
        return width <= 2 ? edge : BorderFactory.createCompoundBorder(edge, BorderFactory.createEmptyBorder(width - 2, width - 2, width - 2, width - 2));
    }
}
