/*
 * Wraps a GLG real-time chart widget as an editable component whose chart sits either directly in
 * the widget or under a ChartViewport child. The constructor locates the chart and registers the
 * plot-count and Y-axis-count properties. init hooks input and trace events, and start builds the
 * X axis, Y axis and plot child components and fills the editor property categories. Child axes
 * and plots are kept in two lists that mirror the GLG object tree. Adding or removing a plot or Y
 * axis changes the GLG object and the matching list together, keeps CommonRange, the left offset
 * and the color sequence consistent, and fires a change event on the count property. Calls must
 * run in the order constructor, init, start, because edit mode, reset and batch use state created
 * there.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgMinMax;
import com.genlogic.GlgObject;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyModel;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.AbstractGlgRecordProperty;
import com.sybero.desktop.config.EnumManager;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.PropertyEx;
import com.sybero.desktop.config.PropertySupport;
import com.sybero.desktop.config.SpinnerPropertyEditor;
import com.sybero.desktop.glg.GeoPoint;
import com.sybero.desktop.glg.GlgEventSource;
import com.sybero.desktop.glg.GlgList;
import com.sybero.desktop.glg.GlgListener;
import com.sybero.desktop.glg.GlgListenerDelegator;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.GlgViewer;
import com.sybero.desktop.glg.WeakGlgListener;
import com.sybero.desktop.ui.ColorIteration;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.Timestamp;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class RealtimeChartComponent extends WidgetComponent {

// ------------------------------ FIELDS ------------------------------

    public static final String PROPERTY_PLOT_COUNT = "NumPlots";
    /**
     * Like PROPERTY_PLOT_COUNT, this name is appended to the root path to key the yAxisCount
     * property.
     */
    public static final String PROPERTY_Y_AXIS = "NumYAxes";

    /**
     * Either the ChartViewport child of the widget or, when that child is absent, the widget
     * itself; every batch ends by updating it.
     */
    protected final GlgRecord viewport;

    /**
     * FillColor record of the viewport; setPausedLAF saves its point as a hint before painting it
     * light gray and later restores it from that hint.
     */
    private final GlgRecord viewportFillColor;

    protected final GlgRecord chart;

    /**
     * Registered on every axis and plot component when it is created and removed before each is
     * disposed, so every removal path must unhook it.
     */
    private final PropertyChangeListener repeater = new Repeater(this);

    /**
     * Null until start creates it; reset and batch read it.
     */
    private XAxisComponent xAxis;

    /**
     * YAxisGroup record of the chart; its children are the Y axis objects that yAxisList mirrors.
     */
    private final GlgRecord yAxisContainer;

    /**
     * Created in init and disposed in dispose.
     */
    private WeakGlgListener coreListener = null;

    /**
     * Created in init; isEditMode and setEditMode dereference it, so both need init to have run.
     */
    private GlgListenerDelegator delegateListener = null;

    /**
     * Boolean view of XAxis/MilliSecFormat that reads true whenever the format text is non-empty.
     */
    final PropertyEx<Boolean> millisecondsVisible;

    /**
     * Kept in the same order as the GLG YAxisGroup children; getYAxis returns its head, and
     * addYAxis appends the container's last child.
     */
    private final LinkedList<YAxisComponent> yAxisList = new LinkedList<>();

    /**
     * Mirror of the chart's Plots list; rebuildPlots replaces its whole contents.
     */
    private final LinkedList<PlotComponent> plots = new LinkedList<>();

    /**
     * Bound to the chart's NumPlots resource; size reads this property instead of counting plots.
     */
    private final AbstractGlgRecordProperty.GlgIntegerProperty plotCount;

    private final AbstractGlgRecordProperty.GlgIntegerProperty yAxisCount;

    /**
     * Viewer or widget record chosen in init; dispose uses it again.
     */
    private GlgEventSource eventSrc = null;

    /**
     * Either Chart or the path of Chart under ChartViewport, fixed in the constructor; every
     * getRootPathTo path starts from it.
     */
    private final String rootPath;

    /**
     * Hands out plot edge colors; rebuildPlots and removePlot advance it past the last plot's
     * color so the iteration continues after that color.
     */
    private final ColorIteration colors = new ColorIteration();

    private final PropertySubcategory general;

    private final PropertySubcategory offsets;

    private final PropertyCategory category;

    private final PropertyModel model;

    /**
     * Changed only by setPaused, and only when the requested value differs.
     */
    private boolean paused = false;

// --------------------------- CONSTRUCTORS ---------------------------

    public RealtimeChartComponent(String name, GlgObject obj, GlgViewer context) {
        this(name, null, obj, context);
    }

    public RealtimeChartComponent(String name, String pickableName, GlgObject obj, GlgViewer context) {
        super(name, pickableName, obj, context);
        // Without a ChartViewport child, the widget object itself is treated as the viewport.
        GlgObject viewport = obj.GetResourceObject("ChartViewport");
        if (viewport == null) {
            viewport = obj;
        }
        // A Chart child is required in both layouts, and construction fails immediately without
        // one.
        GlgObject chart = viewport.GetResourceObject("Chart");
        if (chart == null) {
            throw new IllegalArgumentException("Failed to find Chart object");
        }
        rootPath = viewport == obj ? "Chart" : NaPathUtils.build("ChartViewport", "Chart");
        this.viewport = new GlgRecord(viewport);
        this.viewportFillColor = new GlgRecord(this.viewport.getResource("FillColor"));
        this.chart = new GlgRecord(chart);
        this.yAxisContainer = new GlgRecord(this.chart.getResource("YAxisGroup"));
        // The editor model is built as model, then category, then the Chart and Offsets
        // subcategories; start fills the subcategories later.
        this.category = new PropertySupport.PropertyCategoryEx(getName());
        general = new PropertySubcategory("Chart");
        this.category.add(general);
        offsets = new PropertySubcategory("Offsets");
        this.category.add(offsets);
        model = new PropertyModel(getName());
        model.add(this.category);
        GlgUtils.substituteProperties(model);
        // Each count property pairs a path key (root path plus resource name) with the chart's own
        // resource record.
        addResource(plotCount = new AbstractGlgRecordProperty.GlgIntegerProperty(new GlgRecord(NaPathUtils.build(getRootPath(), PROPERTY_PLOT_COUNT), this.chart.getResource("NumPlots"))));
        plotCount.setHint("hintDisplayName", "Plot Count");
        addResource(yAxisCount = new AbstractGlgRecordProperty.GlgIntegerProperty(new GlgRecord(NaPathUtils.build(getRootPath(), PROPERTY_Y_AXIS), this.chart.getResource("NumYAxes"))));
        yAxisCount.setHint("hintDisplayName", "Y Axis Count");
        this.name.setValue("hintToolTip",
                "<html>Identifying name for the graphical object within the drawing." +
                        "<br>Providing a name aids in troubleshooting and error messages.");

        // Writing true stores a printf-style format for three zero-padded millisecond digits;
        // writing false stores an empty string, which reads back as false.
        millisecondsVisible = createBooleanResourceProperty("Display Milliseconds",
                getRootPathTo("XAxis/MilliSecFormat"),
                r -> !r.getText().isEmpty(),
                (r, b) -> r.setValue(b ? ".%03.0lf" : ""));

    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public ColorIteration getColors() {
        return colors;
    }

    public void clear() {
        // Delegates to each plot and leaves axes and counts untouched.
        getPlots().forEach(PlotComponent::clear);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean pause) {
        // The XOR is true only when the request differs from the current state, so repeated calls
        // with the same value do nothing; e.g. paused false with pause true applies the change.
        if (pause ^ isPaused()) {
            paused = pause;
            getPlots().forEach(p->p.setPaused(pause));
            setPausedLAF(pause);
        }
    }

    public void setPausedLAF(boolean pause) {
        // Only charts that contain a ChartViewport resource get the paused look; a chart placed
        // directly keeps its fill color.
        Optional.ofNullable(getWidget().getResource("ChartViewport")).ifPresent(x -> {
            String fillColor = "ChartViewport/FillColor";
            if (pause) {
                // The current fill is saved under the hint key before it is overwritten, so
                // resuming can put it back.
                setHint(fillColor, viewportFillColor.getPoint(), false);
                viewportFillColor.setValue(new GeoPoint.ColorPoint(Color.lightGray));
            } else {
                // If no color was saved, the fill is left as it is.
                Optional.ofNullable((GeoPoint) getHint(fillColor)).ifPresent(point -> viewportFillColor.setValue(point));
            }
        });
    }

    @Override
    public String getRootPath() {
        return rootPath;
    }

    @Override
    public String getRootPathTo(String... path) {
        // Paths resolve below the root; e.g. "XAxis" resolves under Chart or under
        // ChartViewport/Chart.
        return createPath(getRootPath(), path);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The state is compared before and after super.setEnabled, so plots are touched only on a
        // real transition, and reset runs only when turning on.
        boolean was = isEnabled();
        super.setEnabled(enabled);
        if (was != isEnabled()) {
            if (isEnabled()) {
                reset();
            }
            for (PlotComponent plot : getPlots()) {
                plot.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean isEditMode() {
        // Requires init to have run, because delegateListener is created there.
        return delegateListener.isEditMode();
    }

// -------------------------- OTHER METHODS --------------------------

    @Override
    public void setEditMode(boolean editMode) {
        // Both the GLG widget object and the delegator receive the flag; isEditMode reads it back
        // from the delegator.
        GlgObject.SetEditMode(getWidget().getTarget(), null, editMode);
        delegateListener.setEditMode(editMode);
    }

    @Override
    public void init() {
        super.init();
        // The listener chain is coreListener wrapping this component, then the delegator that the
        // edit-mode methods control.
        coreListener = new WeakGlgListener(this);
        delegateListener = new GlgListenerDelegator(coreListener, getGraphicalContext());
        GlgViewer viewer = getGraphicalContext();
        GlgRecord widget = getWidget();
        GlgObject widgetTarget = widget.getTarget();
        GlgObject viewportTarget = viewer.getViewport();

        // When the widget is the viewer's own viewport, events are taken from the viewer;
        // otherwise they come from the widget record.
        eventSrc = widgetTarget == viewportTarget ? viewer : widget;
        eventSrc.addGlgListener(delegateListener, GlgEventSource.ListenerType.Input, GlgEventSource.ListenerType.Trace);
        this.chart.setValue("Persistent", 1);
        this.viewport.getTarget()
                .SetZoomMode(null, this.chart.getTarget(), null, 2);
    }

    @Override
    public void start() {
        super.start();
        // Axes must exist before plots, because correctCommonRange counts yAxisList and
        // rebuildPlots links each plot to an axis found in it.
        xAxis = new XAxisComponent(getRootPathTo("XAxis"), this, chart.getResource("XAxis"));
        this.xAxis.init();
        this.xAxis.start();

        // Creates one YAxisComponent per GLG child of YAxisGroup, in container order, each started
        // and hooked to repeater.
        for (GlgObject obj : new GlgList(yAxisContainer)) {
            YAxisComponent ac = new YAxisComponent(getRootPathTo("YAxisGroup"), this, obj);
            ac.init();
            yAxisList.add(ac);
            ac.start();
            ac.addPropertyChangeListener(repeater);
        }
        correctCommonRange();
        rebuildPlots();
        // Registers editor entries: name and title in Chart, chart-level resources in Chart, and
        // the Y group offsets in Offsets.
        add(general, name);
        add(this, NaPathUtils.getParentPath(getRootPath(), "Chart"), general, "Title/String");
        setHint(getResourceProperty(NaPathUtils.build(getRootPath(), "Background/EdgeColor")), "hintDisplayName", "Border Color");
        setHint(getResourceProperty(NaPathUtils.build(getRootPath(), "Grid/EdgeColor")), "hintDisplayName", "Grid Line Color");
        setHint(getResourceProperty(NaPathUtils.build(getRootPath(), "Background/FillColor")), "hintDisplayName", "Background");
        add(this, getRootPath(), general,
                "AutoScale", "AutoScroll", "BufferSize", "DrawGrid", "DrawCrossHair",
                "Background/EdgeColor", "Background/FillColor", "Grid/EdgeColor", "Grid/LineWidth");
        add(this, getRootPath(), offsets,
                "YAxisGroup/OffsetTop",
                "YAxisGroup/OffsetBottom",
                "YAxisGroup/OffsetLeft",
                "YAxisGroup/OffsetRight"
        );
        // For XYPlot charts, the resource at the empty path is marked not applicable; the
        // time-based types label BufferXSpan by unit, index count for Indexed and seconds for
        // Ruler and Default.
        ChartType type = getChartType();
        switch (type) {
            case XYPlot:
                resource("", p -> p.ifPresent(v -> v.setApplicable(false)));
                break;
            case Indexed:
            case Ruler:
            case Default:
                rename(getRootPathTo("BufferXSpan"),
                        type == ChartType.Indexed ? "Span (index count)" : "Span (seconds)");
                break;
        }
        // The four offset properties get spinner editors.
        SpinnerPropertyEditor.install(
                getResourceProperty(getRootPathTo("YAxisGroup/OffsetTop")),
                getResourceProperty(getRootPathTo("YAxisGroup/OffsetBottom")),
                getResourceProperty(getRootPathTo("YAxisGroup/OffsetLeft")),
                getResourceProperty(getRootPathTo("YAxisGroup/OffsetRight"))
        );
        // Tooltips go to each format property and its family; the milliseconds boolean reuses the
        // MilliSecFormat text.
        PropertySupport.applyToFamily(
                getResourceProperty(getRootPathTo("XAxis/TimeFormat")),
                f -> f.setValue("hintToolTip",
                        "<html>Time formatting for the timestamps." +
                                "<br>Default uses %X, representing Time." +
                                "<br>E.g., \"14:55:02\" or \"12:55:02 PM\" depending on PC localization settings." +
                                "<br>%T displays ISO-8601 Time. For complex formats, you may use \"%n\" to create" +
                                "<br>new lines within the format." +
                                "<br><br>For details about time formats, see " +
                                "<a href=\"#\">http://www.cplusplus.com/reference/ctime/strftime/</a>"
                                + " by clicking property label."));
        PropertySupport.applyToFamily(
                getResourceProperty(getRootPathTo("XAxis/MilliSecFormat")),
                f -> f.setValue("hintToolTip", "<html>Sets a format that will append milliseconds to the Time Format." +
                        "<br>SybeRo recommends using a Time Format of %T when providing" +
                        "<br>a Millisecond Format value to append." +
                        "<br><br>For more details about text formatting, see " +
                        "<a href=\"#\">https://en.wikipedia.org/wiki/Printf_format_string</a>"
                        + " by clicking property label."));
        millisecondsVisible.setValue("hintToolTip", "<html>Sets a format that will append milliseconds to the Time Format." +
                "<br>SybeRo recommends using a Time Format of %T when providing" +
                "<br>a Millisecond Format value to append." +
                "<br><br>For more details about text formatting, see " +
                "<a href=\"#\">https://en.wikipedia.org/wiki/Printf_format_string</a>"
                + " by clicking property label.");
    }

    public boolean setAutoScale(EnumManager.AutoScale autoScale) {
        // Returns true only when the AutoScale property exists; the wrapper carries the flag out
        // of the lambda, which cannot assign a local.
        DesktopUtils.Wrapper<Boolean> r = DesktopUtils.Wrapper.of(false);
        Optional.ofNullable(getResourceProperty(getRootPathTo("AutoScale"))).ifPresent(p ->{
            GlgRecord rec = p.getRecord();
            rec.setValue(Integer.valueOf(autoScale.toEnumValue().getValue()));
            // ChangeObject pushes the newly written value to the GLG object.
            rec.getTarget().ChangeObject(null);
            r.accept(true);
        });
        return r.get();
    }

    public EnumManager.AutoScale getAutoScale() {
        // Defaults to Disabled when the chart has no AutoScale property; otherwise the stored
        // number is mapped through valueOf.
        GlgPropertyInfo p = getResourceProperty(getRootPathTo("AutoScale"));
        EnumManager.AutoScale scale = EnumManager.AutoScale.Disabled;
        if (p != null) {
            scale = EnumManager.AutoScale.valueOf(p.getRecord().getNumber());
        }
        return scale;
    }

    public boolean isAutoScroll() {
        GlgPropertyInfo p = getResourceProperty(getRootPathTo("AutoScroll"));
        // A missing property counts as off, and any non-zero number counts as on.
        return p == null ? false : p.getRecord().getNumber().intValue() != 0;
    }

    public boolean setAutoScroll(boolean autoScroll) {
        // Writes 1 or 0; returns false when the property is missing.
        DesktopUtils.Wrapper<Boolean> r = DesktopUtils.Wrapper.of(false);
        Optional.ofNullable(getResourceProperty(getRootPathTo("AutoScroll"))).ifPresent(p -> {
            GlgRecord rec = p.getRecord();
            rec.setValue(Integer.valueOf(autoScroll ? 1 : 0));
            r.accept(true);
        });
        return r.get();
    }

    public ChartType getChartType() {
        // Matches a regex against the whole type string, testing XYPlot, then Ruler, then Indexed,
        // and falls back to Default; e.g. "TimeRulerChart" gives Ruler, "TimeIndexChart" gives
        // Indexed and "TimeChart" gives Default.
        String type = getType();
        ChartType result = ChartType.Default;
        if (type.matches(".*XYPlot")) {
            result = ChartType.XYPlot;
        } else if (type.matches("Time.*Ruler.*Chart")) {
            result = ChartType.Ruler;
        } else if (type.matches("Time.*Index.*")) {
            result = ChartType.Indexed;
        }
        return result;
    }

    @Override
    public void dispose() {

        // Children are unhooked from repeater before disposal; the event source then gets a no-op
        // listener for the same Input and Trace types, with any exception ignored, and
        // super.dispose runs last.
        if (this.coreListener != null) {
            this.coreListener.dispose();
        }

        yAxisList.stream().forEach(c -> {
            c.removePropertyChangeListener(repeater);
            c.dispose();
        });

        plots.stream().forEach(c -> {
            c.removePropertyChangeListener(repeater);
            c.dispose();
        });

        if (this.eventSrc != null) {
            try {
                this.eventSrc.addGlgListener(GlgListener.NobodyCares.create(), GlgEventSource.ListenerType.Input, GlgEventSource.ListenerType.Trace);
            } catch (Exception e) {
                /* ignore */
            }
        }

        super.dispose();
    }

    @Override
    public void reset() {
        // getXAxis is null before start; the null check covers axis.reset, and the catch covers
        // the later EndValue write.
        XAxisComponent axis = getXAxis();
        if (axis != null) {
            axis.reset();
        }
        setupHierarchy();
        try {
            // Sets the X axis EndValue to the maximum of the chart's data extent when GLG reports
            // one.
            GlgMinMax range = this.chart.getTarget().GetDataExtent(null, true);
            if (range != null) {
                double maxValue = range.max;
                getXAxis().getResourceProperty("EndValue").getRecord().setValue(Double.valueOf(maxValue));
            }
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void batch() {
        try {
            // Each plot batches first, then the newest non-null plot timestamp wins, and ties keep
            // the earlier plot's timestamp; e.g. t2, null and t5 give t5, and all null leaves
            // lastEntry null.
            super.batch();

            Collection<PlotComponent> plots = getPlots();
            Timestamp lastEntry = null;
            for (PlotComponent plot : plots) {
                plot.batch();
                Timestamp ts = plot.getTimestamp();
                lastEntry = ts != null
                        ? lastEntry == null ? ts
                        : lastEntry.compareTo(ts) >= 0 ? lastEntry : ts
                        : lastEntry;
            }

            // Rewrites the current AutoScale value so its ChangeObject call runs on every batch.
            setAutoScale(getAutoScale());

            GlgRecord endValue = getXAxis().getResourceProperty("EndValue").getRecord();
            // With a timestamp and auto-scroll on, EndValue follows the newest sample; otherwise
            // EndValue is only marked changed.
            if (lastEntry != null && isAutoScroll()) {
                endValue.setValue(lastEntry);
            } else {
                endValue.getTarget().ChangeObject(null);
            }

        } finally {
            // Runs even when a plot batch throws, so BufferSize is marked changed and the viewport
            // updated on every cycle.
            this.chart.getTarget().ChangeObject("BufferSize");
            this.viewport.getTarget().Update();
        }
    }

    public GlgRecord getChart() {
        return chart;
    }

    public XAxisComponent getXAxis() {
        return xAxis;
    }

    public YAxisComponent getYAxis() {
        // Requires at least one Y axis, since LinkedList.get(0) throws IndexOutOfBoundsException
        // on an empty list.
        return yAxisList.get(0);
    }

    public Collection<YAxisComponent> getYAxisList() {
        // Read-only view backed by the live list, so it reflects later adds and removes.
        return Collections.unmodifiableCollection(yAxisList);
    }

    public PlotComponent addPlot() {
        // The GLG plot is created and the model synced before wrapping; the defaults then set
        // FillType 1, IncludeZero 0 and the next palette color, with any failure ignored.
        GlgObject plot = this.chart.getTarget().AddPlot(null, null);
        syncToGlgModel();
        PlotComponent pc = new PlotComponent(getRootPathTo("Plots"), this, plot);
        pc.getRecord(plot, "FillType").ifPresent(r -> DesktopUtils.safely(() -> r.setValue(Integer.valueOf(1))));
        pc.getRecord(plot, "IncludeZero").ifPresent(r -> DesktopUtils.safely(() -> r.setValue(Integer.valueOf(0))));
        pc.getRecord(plot, "EdgeColor").ifPresent(r -> DesktopUtils.safely(() -> r.setValue(new GeoPoint.ColorPoint(getColors().next()))));
        // The plot is listed, initialized and started before ensureLink reads its widget's
        // LinkedYAxis.
        plots.add(pc);
        pc.init();
        pc.start();
        ensureLink(pc);
        pc.addPropertyChangeListener(repeater);
        // Notifies listeners of the count change, with the count property as the new value.
        firePropertyChange(new PropertyChangeEvent(this.plotCount, "propertyValue", null, this.plotCount));
        return pc;
    }

    protected void rebuildPlots() {
        // Disposes every existing plot component, unhooking each first, and recreates them from
        // the chart's Plots list, so the list matches the GLG objects after a deletion.
        DesktopUtils.Wrapper<Color> last = new DesktopUtils.Wrapper<>();
        for (Iterator<PlotComponent> i = this.plots.iterator(); i.hasNext(); ) {
            PlotComponent pc = i.next();
            i.remove();
            pc.removePropertyChangeListener(repeater);
            pc.dispose();
        }
        for (GlgObject obj : GlgList.of(this.chart.getResource("Plots"))) {
            PlotComponent pc = new PlotComponent(getRootPathTo("Plots"), this, obj);
            this.plots.add(pc);
            pc.init();
            pc.start();
            /* attach the plot to the Y axis it is linked to */
            GlgObject link = pc.getWidget().getTarget().GetResourceObject("LinkedYAxis");
            if (link != null) {
                YAxisComponent axis = null;
                // GLG objects are compared by identity, and the loop stops at the first match; a
                // link to an axis outside yAxisList leaves the plot unattached.
                for (Iterator<YAxisComponent> k = this.yAxisList.iterator(); k.hasNext() && axis == null; ) {
                    YAxisComponent candidate = k.next();
                    if (candidate.getWidget().getTarget() == link) {
                        axis = candidate;
                    }
                }
                if (axis != null) {
                    pc.setYAxis(axis);
                }
            }
            pc.addPropertyChangeListener(repeater);
            // Each plot overwrites last, so only the final plot's edge color remains, and colors
            // is then advanced past it.
            pc.getRecord(obj, "EdgeColor").ifPresent(r -> last.accept(GeoPoint.ColorPoint.toColor(r.getPoint())));
        }
        last.optionally().ifPresent(color -> getColors().advance(color));
    }

    protected void correctCommonRange() {
        // CommonRange must be 1 with fewer than two Y axes and 0 otherwise; e.g. one axis gives 1
        // and three axes give 0, and the value is written only when it differs.
        GlgRecord range = getResourceProperty(getRootPathTo("CommonRange")).getRecord();
        int existing = range.intValue();
        int correct = this.getYAxisList().size() < 2 ? 1 : 0;
        if (existing != correct) {
            range.setValue(Integer.valueOf(correct));
        }
    }

    protected void ensureLink(PlotComponent plot) {
        // A plot with no LinkedYAxis resource is attached to the first Y axis.
        GlgObject target = plot.getWidget().getTarget();
        if (target.GetResourceObject("LinkedYAxis") == null) {
            plot.setYAxis(getYAxis());
        }
    }

    public PlotComponent removePlot(PlotComponent plot) {
        // Does nothing unless GLG deletes the plot; the plot is returned either way.
        if (this.chart.getTarget().DeletePlot(null, plot.getWidget().getTarget())) {
            // After the component is removed, the hierarchy and model are refreshed, the plots are
            // rebuilt from the remaining GLG objects, and range rescales when auto-scale is
            // ScaleVisible.
            removeImpl(() -> plot);
            setupHierarchy();
            syncToGlgModel();
            rebuildPlots();
            range();
            // An empty chart restarts the palette; otherwise the palette continues after the last
            // remaining plot's color.
            if (plots.isEmpty()) {
                getColors().reset();
            } else {
                GeoPoint color = this.plots.getLast().getResourceProperty("EdgeColor").getRecord().getPoint();
                getColors().advance(GeoPoint.ColorPoint.toColor(color));
            }
            syncPublications();
            firePropertyChange(new PropertyChangeEvent(this.plotCount, "propertyValue", null, this.plotCount));
        }
        return plot;
    }

    public PlotComponent removePlot() {
        // Throws NoSuchElementException when there are no plots.
        return removePlot(this.plots.getLast());
    }

    private PlotComponent removeImpl(Supplier<PlotComponent> plotLookup) {
        // A null lookup result does nothing; otherwise the count property is rewritten to the new
        // list size, with failures ignored.
        PlotComponent r = plotLookup.get();
        if (r != null) {
            this.plots.remove(r);
            r.removePropertyChangeListener(repeater);
            r.dispose();
            DesktopUtils.safely(() -> this.plotCount.set(Integer.valueOf(this.plots.size())));
        }
        return r;
    }

    public void range() {
        // Only ScaleVisible triggers work, and that work runs later on the Swing thread.
        EnumManager.AutoScale autoScale = getAutoScale();
        switch (autoScale) {
            case ScaleVisible:
                DesktopUtils.scheduleSwing(() -> {
                    try {
                        // Auto-scale is switched to Disabled while scaleVisible writes Low and
                        // High directly, and the finally restores ScaleVisible even if that
                        // throws.
                        setAutoScale(EnumManager.AutoScale.Disabled);
                        this.scaleVisible();
                    } finally {
                        setAutoScale(EnumManager.AutoScale.ScaleVisible);
                    }
                    // Suspending and releasing the viewport, followed by Update, redraws it with
                    // the new limits.
                    GlgObject group = this.viewport.getTarget().SuspendObject();
                    this.viewport.getTarget().ReleaseObject(group);
                    this.viewport.getTarget().Update();
                });
                break;
            default:
                break;
        }
    }

    public YAxisComponent addYAxis() {
        // NumYAxes is raised by one first, and a failed write is ignored.
        int yAxisCount = this.yAxisList.size();
        try {
            this.yAxisCount.set(Integer.valueOf(yAxisCount + 1));
        } catch (Property.PropertyIOException pioe) {

        }
        // The left offset grows by 36 per axis; e.g. going from one axis to two sets 72.
        this.chart.setValue("YAxisGroup/OffsetLeft", Integer.valueOf((yAxisCount + 1) * 36));
        setupHierarchy();
        syncToGlgModel();
        // After the hierarchy and model refresh, the new axis is taken as the last child of
        // YAxisGroup.
        GlgList yaxes = new GlgList(this.yAxisContainer.getTarget());
        YAxisComponent component = new YAxisComponent(getRootPathTo("YAxisGroup"), this, yaxes.getLast());
        yAxisList.add(component);
        correctCommonRange();
        component.init();
        component.start();
        component.addPropertyChangeListener(repeater);
        // Refreshes each plot's Y axis choice list so the new axis can be selected.
        for (PlotComponent plot : getPlots()) {
            plot.yAxisLink.updateEnumeration();
        }
        firePropertyChange(new PropertyChangeEvent(this.yAxisCount, "propertyValue", null, this.yAxisCount));
        return component;
    }

    public void removeYAxis(YAxisComponent axis) {
        // Null or unknown axes are ignored, and GLG deletion must also succeed before counts,
        // links and offsets change.
        if (axis != null && this.yAxisList.remove(axis)) {
            if (this.yAxisContainer.getTarget().DeleteObject(axis.getWidget().getTarget())) {
                try {
                    this.yAxisCount.set(Integer.valueOf(this.yAxisList.size()));
                } catch (Property.PropertyIOException pioe) {

                }
                axis.removePropertyChangeListener(repeater);
                // Plots linked to the removed axis are unlinked, and every plot's choice list is
                // refreshed.
                for (PlotComponent plot : getPlots()) {
                    GlgObject link = plot.getLink();
                    if (axis.getWidget().getTarget() == link) {
                        plot.setYAxis(null);
                    }
                    plot.yAxisLink.updateEnumeration();
                }
                axis.dispose();
                correctCommonRange();
                // The offset is recomputed from the remaining axes; e.g. two remaining axes give
                // 72.
                this.chart.setValue("YAxisGroup/OffsetLeft", Integer.valueOf(this.yAxisList.size() * 36));
                setupHierarchy();
                syncToGlgModel();
                firePropertyChange(new PropertyChangeEvent(this.yAxisCount, "propertyValue", null, this.yAxisCount));
            }
        }
    }

    public Collection<PlotComponent> getPlots() {
        // Read-only view backed by the live plots list.
        return Collections.unmodifiableCollection(plots);
    }

    public Optional<PlotComponent> getPlot(int idx) {
        // Returns empty for an index at or past the end; idx must be non-negative.
        return plots.size() > idx ?
                Optional.ofNullable(plots.get(idx)) :
                Optional.empty();
    }

    public PropertyModel getPropertyModel() {
        return this.model;
    }

    @Override
    public void setupHierarchy() {
        this.viewport.setupHierarchy();
    }

    public int size() {
        // Reads the NumPlots property rather than counting the plots list.
        return plotCount.get();
    }

    public enum ChartType {
        Default, Indexed, XYPlot, Ruler
    }

    public boolean isApplicable(GlgPropertyInfo property) {
        return isApplicable(property.getName());
    }

    public boolean isApplicable(String property) {
        // Every name is applicable; the GlgPropertyInfo overload delegates here by name.
        return true;
    }

    @Override
    protected void loadCustomizations() {
        // Base customizations load first, so the display labels below override them.
        super.loadCustomizations();
        // provide a slight more convenient naming for properties
        rename("Title/String", "Title");
        rename(NaPathUtils.build(getRootPath(), "NumLevels"), "Static Level Count");
        rename(NaPathUtils.build(getRootPath(), "Background/EdgeColor"), "Border Color");
        rename(NaPathUtils.build(getRootPath(), "Background/FillColor"), "Background");
        rename(NaPathUtils.build(getRootPath(), "Grid/EdgeColor"), "Grid Line Color");
        rename(NaPathUtils.build(getRootPath(), "XAxis/MilliSecFormat"), "Millisecond Format");
        rename(NaPathUtils.build(getRootPath(), "BufferSize"), "Buffer (Data Points)");
        rename(NaPathUtils.build(getRootPath(), "DrawGrid"), "Grid Lines");
        rename(NaPathUtils.build(getRootPath(), "DrawCrossHair"), "Crosshair");
    }

    protected void scaleVisible() {
        // For each Y axis, takes the union of the data extents of the plots linked to it and
        // writes it to Low and High; e.g. ranges [0, 10] and [-5, 4] give Low -5 and High 10. Axes
        // missing Low or High, or with no linked plot data, are left as they are.
        nullSafety(() -> getYAxisList().forEach(axis -> {
            GlgPropertyInfo low = axis.getResourceProperty("Low");
            GlgPropertyInfo high = axis.getResourceProperty("High");
            if (low != null && high != null) {
                Double vlow = null;
                Double vhigh = null;

                List<PlotComponent> matching = getPlots().stream()
                        .filter(p -> p.getLink() == axis.getWidget().getTarget())
                        .collect(Collectors.toList());
                for (PlotComponent pc : matching) {
                    String pcWidgetpath = pc.getWidgetpath();
                    // GetChartDataExtent takes a path relative to the chart, so the widget path is
                    // cut to start at "Plots/".
                    String plotPath = pcWidgetpath.substring(pcWidgetpath.indexOf("Plots/"));
                    GlgMinMax range = this.chart.getTarget().GetChartDataExtent(plotPath, false, true);
                    if (range != null) {
                        vlow = vlow == null ? range.min : Math.min(vlow, range.min);
                        vhigh = vhigh == null ? range.max : Math.max(vhigh, range.max);
                    }
                }

                boolean skip = vlow == null || vhigh == null;
                if (!skip) {
                    low.getRecord().setValue(vlow);
                    high.getRecord().setValue(vhigh);
                }
            }
        }));
    }

    protected static void nullSafety(Runnable r) {
        // Swallows only NullPointerException; any other exception propagates to the caller.
        try {
            r.run();
        } catch (NullPointerException e) {

        }
    }
}
