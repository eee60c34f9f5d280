/*
 * Real-time chart widget with a toolbar. It turns toolbar messages (span spinner, buttons, span
 * menu, zoom rectangle, pan slider) into span, scroll, zoom and auto-scroll/auto-scale changes on
 * the chart's viewport and X axis. Before any manual zoom or scroll, suspendAuto saves the current
 * auto scale and auto scroll settings once in AutoHandler and turns them off. The WorkerBee flag
 * marks those writes as internal, so the property observers do not store them as user choices;
 * restoreAuto puts the saved settings back. Each Y axis Low/High keeps an "initialValue" copy that
 * ZoomHandler.end writes back when a zoom session ends.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgMinMax;
import com.genlogic.GlgObject;
import com.genlogic.GlgTraceData;
import com.sybero.config2.ConfigurationUtilities.ChangeAdapter;
import com.sybero.config2.properties.DoublePropertyInfo;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.Property.PropertyIOException;
import com.sybero.desktop.config.AbstractGlgRecordProperty.GlgDoubleProperty;
import com.sybero.desktop.config.EnumManager.AutoScale;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.glg.ConditionalObserver;
import com.sybero.desktop.glg.GeoPoint.ColorPoint;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgViewer;
import com.sybero.desktop.ui.TimerManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DesktopUtils.SafeCloseable;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Optional;
import java.util.function.Supplier;

import static java.util.Optional.ofNullable;

@WidgetType(type = "RTChartToolbar")
public class RTChartToolbarComponent extends RealtimeChartComponent {
    /**
     * Lets conditionally take a lambda that throws PropertyIOException, which
     * java.util.function.Consumer does not allow.
     */
    private interface ConsumerEx<T> {
        public void accept(final T value) throws PropertyIOException;
    }

    /**
     * Maps each toolbar scroll or zoom action to the control character passed to the viewport's
     * SetZoom; apply forwards delta unchanged, e.g. 0.33 for a third of the visible range.
     */
    enum Scroll {
        To('t'),
        Left('l'),
        Right('r'),
        In('I'),
        Out('O')
        ;

        private final char control;

        Scroll(char control) {
            this.control = control;
        }

        public void apply(GlgRecord record, double delta) {
            record.getTarget().SetZoom(null, control, delta);
        }
    }

    /**
     * Chooses which end of the chart's data extent scrollToEnd aligns the X axis EndValue with.
     */
    private enum ScrollEnd {
        MostRecent,
        LeastRecent;
    }

    /**
     * Spans and intervals below are counted in these units: ONE_MINUTE is 60 and ONE_HOUR is 3600.
     */
    private final static int ONE_MINUTE = 60, ONE_HOUR = ONE_MINUTE * 60;

    /**
     * ZoomTo button body color read in start; clearZoomTo writes it back. It stays null until
     * start runs, and also when the resource is absent.
     */
    private Color originalZoomTo = null;
    /**
     * timeObserver caches the X axis MilliSecFormat and TimeFormat so SetTimeFormats can restore
     * them for short spans; observer keeps the span spinner in step with the X axis span.
     */
    private final CachingObserver timeObserver;    private final ConditionalObserver observer = new ConditionalObserver();

    /**
     * One zoom session: the configured flag makes the first begin save the auto settings and Y
     * axis values, and makes end restore them only once.
     */
    private class ZoomHandler {
        private boolean configured = false;

        /**
         * Puts the ZoomTo button back to its original color, when that resource exists.
         */
        void clearZoomTo() {
            ofNullable(getResourceProperty(PATH_TO_ZOOM_TO_BODYCOLOR))
                    .ifPresent(c -> c.getRecord()
                            .setValue(new ColorPoint(originalZoomTo)));
        }

        /**
         * Calling begin again while a session is open only re-highlights the button; the first
         * saved settings are kept.
         */
        void begin() {
            if (!configured) {
                configured = true;
                automatic.capture();
                RTChartToolbarComponent.this.suspendAuto();
                // Snapshots each Y axis's current Low/High as its initialValue, which end later
                // restores.
                getYAxisList().forEach(RTChartToolbarComponent.this::updateYAxisCache);
            }
            // The green body color shows that zoom-to mode is active; it is set on every call.
            ofNullable(getResourceProperty(PATH_TO_ZOOM_TO_BODYCOLOR))
                    .ifPresent(c -> c.getRecord().setValue(new ColorPoint(Color.green)));
        }

        /**
         * Ends the session; restoreAuto chooses whether the saved auto scale and scroll settings
         * are also put back.
         */
        void end(boolean restoreAuto) {
            if (configured) {
                getYAxisList().forEach(c -> {
                    GlgDoubleProperty low = (GlgDoubleProperty)c.getResourceProperty("Low");
                    // An axis whose initialValue is unset is left as it is.
                    ofNullable(low.getValue(INITIAL_VALUE))
                            .ifPresent(v -> low.getRecord().setValue((Number)v, true));
                    GlgDoubleProperty high = (GlgDoubleProperty)c.getResourceProperty("High");
                    ofNullable(high.getValue(INITIAL_VALUE))
                            .ifPresent(v -> high.getRecord().setValue((Number)v, true));
                });

                // Reapplies the span from the selector or spinner, replacing any zoomed X range.
                setSpan();

                if (restoreAuto)
                    restoreAuto();

                configured = false;
            }

            // disable the zoom reset button
            ofNullable(getResourceProperty(PATH_TO_ZOOM_RESET_DISABLE_INPUT))
                    .ifPresent(c -> c.getRecord().setValue(1));
            clearZoomTo();
        }
    }

    /**
     * Holds the auto scale and auto scroll settings that were in force before a manual zoom or
     * scroll, so they can be restored afterwards.
     */
    private class AutoHandler {
        private boolean captured = false;
        private AutoScale scale = AutoScale.Disabled;
        private boolean autoscroll = false;

        /**
         * Called from suspendAuto and ZoomHandler.begin; while captured is true, later calls keep
         * the earlier saved values.
         */
        public void capture() {
            // first capture wins
            if (!captured) {
                scale = getAutoScale();
                autoscroll = isAutoScroll();
                captured = true;
            }
        }

        /**
         * Runs inside worker.open so the AutoScale observer and the setScale/setScroll guards
         * ignore these writes. Clearing captured lets the next suspend take a fresh snapshot.
         */
        public void restore() {
            try (final SafeCloseable x = worker.open()) {
                setAutoScale(getScale());
                setAutoScroll(isScroll());
                captured = false;
            }
        }

        public AutoScale getScale() {
            return scale;
        }

        /**
         * Called by the AutoScale property observer; ignored while worker is active, so the
         * internal Disabled write in suspendAuto never replaces the saved choice.
         */
        public void setScale(final AutoScale scale) {
            if (!worker.isWorking())
                this.scale = scale;
        }

        public boolean isScroll() {
            return autoscroll;
        }

        /**
         * Called by the AutoScroll property observer; for the same reason as setScale, it ignores
         * the internal writes made while worker is active.
         */
        public void setScroll(boolean autoscroll) {
            if (!worker.isWorking())
                this.autoscroll = autoscroll;
        }
    }

    private final ZoomHandler zooming = new ZoomHandler();
    private final AutoHandler automatic = new AutoHandler();

    ////////////////////////////////////////////////////////////////////////////////
    private static class WorkerBee {
        /**
         * True only between open and closing the returned SafeCloseable; both users open it in
         * try-with-resources so the flag is cleared even on an exception.
         */
        private boolean working = false;

        public SafeCloseable open() {
            working = true;
            return () -> working = false;
        }

        public boolean isWorking() {
            return working;
        }
    }

    /**
     * Shared by suspendAuto, AutoHandler and the AutoScale observer to tell internal changes from
     * outside ones.
     */
    private final WorkerBee worker = new WorkerBee();

    ////////////////////////////////////////////////////////////////////////////////
    private static final String INITIAL_VALUE = "initialValue";
    /**
     * Resource paths to the toolbar parts, relative to this widget.
     */
    private static final String PATH_TO_SPAN_SELECTOR_INDEX = "Toolbar/SpanSelector/SelectedIndex";
    private static final String PATH_TO_SPAN_SPINNER_VALUE = "Toolbar/SpanSpinner/Value";
    private static final String PATH_TO_TOGGLE_AUTOSCROLL_ON = "Toolbar/ToggleAutoScroll/OnState";
    private static final String PATH_TO_ZOOM_TO_BODYCOLOR = "Toolbar/ZoomTo/BodyColor";
    private static final String PATH_TO_ZOOM_RESET_DISABLE_INPUT = "Toolbar/ZoomReset/DisableInput";

    public static final String TYPE = "RTChartToolbar";
    ////////////////////////////////////////////////////////////////////////////////

    private int                 SpanIndex  = 0;

    /**
     * Last span written to the X axis by either setSpan; scrollToEnd and GetExtraSeconds read it.
     * It is 0 until a span is set.
     */
    private double              TimeSpan;

    public RTChartToolbarComponent(final String  path,
                                   final GlgObject top,
                                   final GlgViewer viewer) {
        super(path, top, viewer);

        // Watches the X axis MilliSecFormat and TimeFormat resources.
        timeObserver = new CachingObserver(this::getXAxis,
                "MilliSecFormat", "TimeFormat");
    }

    @Override
    public void init() {
        // Points the viewport's zoom at the chart object, so toolbar zoom and scroll calls act on
        // the chart.
        super.init();


        /////////////////////////////////////////////////////////////////////////
        viewport.getTarget().SetZoomMode(
                null,
                chart.getTarget(),    // Use the chart
                null,
                2);

        /////////////////////////////////////////////////////////////////////////
    }

    @Override
    public void start() {
        // Runs the base start between detaching and reattaching the time observer, then caches the
        // format values that result.
        timeObserver.suspend(timeObserver::detach,
                super::start, timeObserver::attach, timeObserver::cache);

        // Y axes present at start get an initialValue snapshot and yRanger registration, so later
        // Low/High changes keep initialValue current.
        getYAxisList().forEach(a -> {
            updateYAxisCache(a);
            yRanger.register(a.getResourceProperty("Low"), a.getResourceProperty("High"));
        });

        // keep the span spinner in sync with the x axis span
        getXAxis().resource("Span").ifPresent(x -> {
            spanSpinnerValue().ifPresent(v -> {
                v.getRecord().setValue(x.getRecord().doubleValue());
                // Each later span change updates the spinner and the time formats, with observer
                // suspended around the writes.
                observer.add(x, (o, a) -> observer.suspend(o, () -> {
                    v.getRecord().setValue(x.getRecord().doubleValue());
                    SetTimeFormats();
                }));
            });
        });

        // clear the span selection
        spanSelectorIndex().ifPresent(o -> o.getRecord().setValue(-1, true));

        ofNullable(getResourceProperty(getRootPathTo("AutoScroll"))).ifPresent(p -> {
            p.addObserver((o, a) -> {
                if (Property.isPropertyEvent(a)) {
                    // Any nonzero AutoScroll value counts as on.
                    boolean value = p.getRecord().intValue() != 0;

                    // have to enforce pan policy
                    adjustPan();

                    // Stores the value as the saved scroll setting only when the change did not
                    // come from suspendAuto or restore.
                    automatic.setScroll(value);

                    ofNullable(getResourceProperty(PATH_TO_TOGGLE_AUTOSCROLL_ON))
                            .ifPresent(z -> {
                                boolean state = z.getRecord().intValue() != 0;
                                // The toggle is written only when its state differs from
                                // AutoScroll, which avoids redundant writes.
                                if (state ^ value)
                                    z.getRecord().setValue(value ? 1 : 0);
                            });
                }
            });
        });

        ofNullable(getResourceProperty(getRootPathTo("AutoScale")))
                .ifPresent(p -> {
                    p.addObserver((o, a) -> {
                        // only value changes made outside of suspendAuto/restoreAuto
                        if ("propertyValue".equals(a) && !worker.isWorking()) {
                            // Only changes made from outside suspendAuto/restoreAuto reach here
                            // and become the saved scale.
                            AutoScale value = AutoScale.valueOf(p.getRecord().getNumber());

                            automatic.setScale(value);

                            // have to enforce pan policy
                            adjustPan();
                        }
                    });
                });

        // remember the original zoom button color
        ofNullable(getResourceProperty(PATH_TO_ZOOM_TO_BODYCOLOR))
                .ifPresent(c -> {
                    // Read here, before any ZoomHandler.begin can turn the button green.
                    originalZoomTo = ColorPoint.toColor(c.getRecord().getPoint());
                });

        // reflect the initial auto scroll state
        ofNullable(getResourceProperty(PATH_TO_TOGGLE_AUTOSCROLL_ON))
                .ifPresent(o -> o.getRecord().setValue(isAutoScroll() ? 1 : 0));
    }

    @Override
    public void dispose() {
        yRanger.clear();
        timeObserver.detach();

        super.dispose();
    }

    /////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean setAutoScroll(boolean value) {
        // Also mirrors the new state on the toolbar toggle, then returns the base class result.
        final boolean orig = super.setAutoScroll(value);
        ofNullable(getResourceProperty(PATH_TO_TOGGLE_AUTOSCROLL_ON))
                .ifPresent(z -> z.getRecord().setValue(value ? 1 : 0));

        return orig;
    }

    @Override
    public boolean setAutoScale(final AutoScale value) {
        return super.setAutoScale(value);
    }

    @Override
    public YAxisComponent addYAxis() {
        // New axes get the same initialValue snapshot and yRanger registration as those present at
        // start.
        final YAxisComponent axis = super.addYAxis();

        updateYAxisCache(axis);

        if (axis != null) {
            yRanger.register(axis.getResourceProperty("Low"), axis.getResourceProperty("High"));
        }

        return axis;
    }

    @Override
    public void removeYAxis(final YAxisComponent component) {
        // A null component is ignored; unregistering stops yRanger from updating a removed axis.
        if (component != null) {
            super.removeYAxis(component);

            yRanger.unregister(component.getResourceProperty("Low"),
                    component.getResourceProperty("High"));
        }
    }

    /**
     * Copies each current Low and High value into its INITIAL_VALUE attribute, the target that
     * ZoomHandler.end restores.
     */
    private void updateYAxisCache(YAxisComponent component) {
        final GlgDoubleProperty low = (GlgDoubleProperty)
                component.getResourceProperty("Low");
        low.setValue(INITIAL_VALUE, low.get());

        final GlgDoubleProperty high = (GlgDoubleProperty)
                component.getResourceProperty("High");
        high.setValue(INITIAL_VALUE, high.get());
    }

    /**
     * On a value or reload event from a registered Low/High property, stores its current double as
     * that property's initialValue.
     */
    private final ChangeAdapter yRanger = new ChangeAdapter() {
        @Override
        public void update(final Observable o, final Object a) {
            if ("propertyValue".equals(a) || "propertyReload".equals(a))
                DesktopUtils.safely(() -> {
                    DoublePropertyInfo c = (DoublePropertyInfo)o;
                    c.setValue(INITIAL_VALUE, c.getDoubleValue());
                });
        }
    };

    /////////////////////////////////////////////////////////////////////////////
    @Override
    protected void inputCallbackImpl(final GlgObject chart_object,
                                     final GlgObject message_object) {
        // Messages left unhandled are passed to the graphical context's InputCallback at the end.
        boolean handled = false;

        String Format    = message_object.GetSResource("Format");
        String Action    = message_object.GetSResource("Action");

        // Only CrossHairUpdate is handled for the Chart format; other Chart actions go to the
        // context. Every other format goes to InputRTChartToolbar.
        if (Format.equals("Chart"))
        {
            if (Action.equals("CrossHairUpdate"))
            {
                // only redraw here at high update rates
                if (TimerManager.getDefault().getHz() > 100)
                    chart_object.Update();
                handled = true;
            }
        }
         else handled = InputRTChartToolbar(chart_object, message_object);

        if (!handled) getGraphicalContext().InputCallback(chart_object, message_object);
    }

    /**
     * Dispatches by Format, then by Action, Origin or SubAction, and returns true when the message
     * was consumed.
     */
    public boolean InputRTChartToolbar(final GlgObject chart_object,
                                       final GlgObject message_object) {
        boolean handled = false;

        String Origin    = message_object.GetSResource("Origin");
        String Format    = message_object.GetSResource("Format");
        String Action    = message_object.GetSResource("Action");
        String SubAction = message_object.GetSResource("SubAction");

        switch (Format) {
            case "Spinner":
                switch (Action) {
                    case "ValueChanged":
                        GlgObject object = message_object.GetResourceObject("Object");
                        if (object != null) {
                            // A missing Object or Value leaves the message unhandled.
                            Double value = object.GetDResource("Value");

                            if (value != null) {
                                setSpan(value);
                                chart_object.Update();
                                handled = true;
                            }
                        }
                        break;
                }
                break;
            case "Button":
                // Button actions other than Activate and ValueChanged leave the message unhandled.
                if (!Action.equals("Activate") && !Action.equals("ValueChanged")) break;

                // Any active zoom mode is cancelled before every button action, and even an
                // unlisted Origin is marked handled below.
                cancelZoomMode();

                switch (Origin) {
                    case "SeekRange":
                    {
                        scaleVisible();
                    }
                    break;
                    case "ClearData": {
                        clear();
                        break;
                    }
                    case "ToggleAutoScroll": {
                        // Reads the toggle state after the click, where 1 means on. Turning it on
                        // ends any zoom session and restores the saved auto settings first.
                        boolean on = getResourceProperty(PATH_TO_TOGGLE_AUTOSCROLL_ON).getRecord().intValue() == 1;

                        if (on) {
                            zooming.end(true);
                            // Needed when auto settings were suspended by a scroll without a zoom
                            // session, since end restores only when configured is true.
                            restoreAuto();
                        }

                        setAutoScroll(on);
                    }
                    break;
                    case "ZoomTo":
                        // begin saves the auto settings before the viewport enters zoom-to mode.
                        zooming.begin();
                        Scroll.To.apply(viewport, 0.0);
                        break;
                    case "ZoomReset":
                        zooming.end(true);
                        break;
                    case "ScrollBack":    // 1/3 of visible range
                        // Scrolling suspends auto scroll and scale so new samples do not pull the
                        // view back.
                        suspendAuto();
                        Scroll.Left.apply(viewport, 0.33);
                        break;
                    case "ScrollForward": // 1/3 of visible range
                        suspendAuto();
                        Scroll.Right.apply(viewport, 0.33);
                        break;
                    case "ScrollBack2":   // A full visible range
                        suspendAuto();
                        Scroll.Left.apply(viewport, 1.0);
                        break;
                    case "ScrollForward2":// A full visible range
                        suspendAuto();
                        Scroll.Right.apply(viewport, 1.0);
                        break;
                    case "ZoomIn":
                        Scroll.In.apply(viewport, 1.5);
                        break;
                    case "ZoomOut":
                        Scroll.Out.apply(viewport, 1.0);
                        break;
                    case "ScrollToRecent":
                        // Moves to the newest data without restoring auto scroll.
                        scrollToEnd(ScrollEnd.MostRecent);
                        break;
                }

                chart_object.Update();
                handled = true;
                break;
            case "Menu":
                if (Action.equals("Activate"))
                {
                    cancelZoomMode();

                    if (Origin.equals("SpanSelector"))
                    {
                        zooming.end(true);

                        // The menu index drives setSpan; any index other than 1 to 3 gives the
                        // one-minute preset.
                        SpanIndex = message_object.GetDResource("SelectedIndex").intValue();
                        setSpan();
                        // Then aligns the new span to the oldest or newest data.
                        scrollToEnd();

                        chart_object.Update();
                        handled = true;
                    }
                }
                break;
            case "Zoom":
                switch (SubAction)
                {
                    case "ZoomRectangle":
                        // A drawn zoom rectangle suspends the auto settings and enables the reset
                        // button.
                        suspendAuto();
                        // enable the zoom reset button
                        ofNullable(getResourceProperty(PATH_TO_ZOOM_RESET_DISABLE_INPUT))
                                .ifPresent(c -> c.getRecord().setValue(0));
                        break;
                    case "End":
                        zooming.clearZoomTo();
                        break;
                    case "Abort":
                        // An aborted zoom restores the saved auto settings.
                        restoreAuto();
                        break;
                }

                chart_object.Update();
                handled = true;
                break;
            case "Slider": {
                switch (Action) {
                    case "ValueChanged":
                        switch (Origin) {
                            case "GlgPanX":
                            {
                                // Pan slider values below 1.0 suspend the auto settings; 1.0 or
                                // above, or no value, leaves them unchanged.
                                Double val = message_object.GetDResource("Object/Value");

                                if (val != null) {
                                    if (val < 1.0) {
                                        suspendAuto();
                                    }
                                }
                            }
                            break;
                        }
                        break;
                }
            }
            break;
        }

        return handled;
    }

    ////////////////////////////////////////////////////////////////////////////
    @Override
    protected void traceCallbackImpl(final GlgObject chart_object,
                                     final GlgTraceData trace_data) {
        // Only events for this viewport are handled; all others are dropped without forwarding.
        final GlgObject v = viewport.getTarget();
        if (trace_data.viewport == v)
        {
            // A left-button press outside zoom mode calls SetZoom with 's' and suspends the auto
            // settings, and is not forwarded to the context.
            if (MouseEvent.MOUSE_PRESSED == trace_data.event.getID() &&
                    MouseEvent.BUTTON1 == ((MouseEvent)trace_data.event).getButton() &&
                    !isZoomMode()) {
                v.SetZoom(null,
                        's',
                        0.0);
                suspendAuto();
            } else {
                getGraphicalContext().TraceCallback(chart_object, trace_data);
            }
        }
    }

    /**
     * Captures first, so the saved values are the ones in force before auto is disabled.
     */
    private void suspendAuto() {
        automatic.capture();

        try (final SafeCloseable x = worker.open()) {
            setAutoScroll(false);
            setAutoScale(AutoScale.Disabled);
        }
    }

    /**
     * Resets the ZoomTo color, then reapplies the saved auto scale and scroll settings.
     */
    private void restoreAuto() {
        zooming.clearZoomTo();

        automatic.restore();
    }

    /**
     * Flag 1 is always set and flag 2 is added while auto scale is Disabled, giving 3 or 1. Pan is
     * written only when absent or different.
     */
    private void adjustPan() {
        // the extra pan flag is only set while auto scale is off
        final double pan = (double)(
                (getAutoScale() == AutoScale.Disabled ?
                        2 : 0) |
                        1);

        Double value = (Double)viewport.getValue("Pan");
        if (value == null || pan != value)
            viewport.setValue("Pan", pan);
    }

    /**
     * Major interval is value/6 and minor is one tenth of that; for example, 60 gives 10 and 1.
     */
    private void setSpan(double value) {
        Double MajorInterval = value * (1.0/6.0);
        Double MinorInterval = MajorInterval * 0.1;

        final XAxisComponent xaxis = getXAxis();

        xaxis.getResourceProperty("MajorInterval").getRecord().setValue(MajorInterval);
        xaxis.getResourceProperty("MinorInterval").getRecord().setValue(MinorInterval);
        TimeSpan = value;

        xaxis.getResourceProperty("Span").getRecord().setValue(TimeSpan);

        SetTimeFormats();
    }

    /**
     * Applies the preset for SpanIndex when the selector exists. If the spinner exists, its
     * current value is applied last and overrides the preset's intervals and span.
     */
    private void setSpan() {
        spanSelectorIndex().ifPresent(s -> {
            int Span, MajorInterval, MinorInterval;
            GlgRecord srp = s.getRecord();
            int cached = SpanIndex;
            switch (cached) {
                // Worked example for index 2: span 3600, major 600, minor 60.
                case 1:
                    Span = 10 * ONE_MINUTE;
                    MajorInterval = 2 * ONE_MINUTE;
                    MinorInterval = ONE_MINUTE / 2;
                    break;
                case 2:
                    Span = ONE_HOUR;
                    MajorInterval = 10 * ONE_MINUTE;
                    MinorInterval = ONE_MINUTE;
                    break;
                case 3:
                    Span = 8 * ONE_HOUR;
                    MajorInterval = ONE_HOUR;
                    MinorInterval = 15 * ONE_MINUTE;
                    break;
                // Covers index 0, the cleared -1 and any other value: span 60, major 10, minor 1.
                default:
                    Span = ONE_MINUTE;
                    MajorInterval = 10;
                    MinorInterval = 1;
                    break;
            }

            // quietly reflect the selection
            srp.setValue(cached, true);

            final XAxisComponent xaxis = getXAxis();

            xaxis.getResourceProperty("MajorInterval").getRecord().setValue(MajorInterval);
            xaxis.getResourceProperty("MinorInterval").getRecord().setValue(MinorInterval);

            TimeSpan = Span;
            xaxis.getResourceProperty("Span").getRecord().setValue(TimeSpan);

            SetTimeFormats();
        });


        spanSpinnerValue().ifPresent(s -> {
            setSpan(s.getRecord().doubleValue());
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    private void SetTimeFormats() {
        // Chooses the X axis time format from the span and rebuilds both tooltips, with
        // timeObserver suspended around these writes.
        final XAxisComponent a = getXAxis();

        // z is fetched before the change, but z.getText() is read after it, so the axis tooltip
        // uses the updated TimeFormat.
        final GlgRecord z = a.getResourceProperty("TimeFormat").getRecord();

        timeObserver.suspend(() -> {
            getXAxis().resource("Span").ifPresent(s -> {
                double value = s.getRecord().doubleValue();

                // Examples: 1800 restores the cached formats, 7200 gives %H:%M, and the 8-hour
                // preset (28800) gives %D:%H:%M.
                if (value < ONE_HOUR)
                    timeObserver.restore();
                else if (value < 6 * ONE_HOUR) {
                    conditionally("TimeFormat", this::getXAxis,
                            p -> p.set("%H:%M"));
                    timeObserver.clear("MilliSecFormat");
                }
                else {
                    conditionally("TimeFormat", this::getXAxis,
                            p -> p.set("%D:%H:%M"));
                    timeObserver.clear("MilliSecFormat");
                }

                a.getResourceProperty("TooltipFormat").getRecord().setValue(
                        "Time: <axis_time:" +
                                z.getText() +
                                "> +0.<axis_time_ms:%03.0lf> sec" +
                                "\nDate: <axis_time:%x>");

                // The plot tooltip lives at the widget root, separate from the axis tooltip.
                getResourceProperty(getRootPathTo("TooltipFormat")).getRecord().setValue(
                        "Plot <plot_string:%s>" +
                        "\nValue: <sample_y:%.2lf>" +
                        "\nTime: <sample_x_time:%H:%M:%S> +<sample_x_time_ms:%3.3lf> ms" +
                        "\nDate: <sample_x_time:%x>");
            });
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    private void scrollToEnd() {
        // If the span measured back from the current EndValue reaches the first sample, aligns to
        // the oldest data; otherwise to the newest. For example, first=100, end=150, span=60 gives
        // 90<=100, so LeastRecent.
        nullSafety(() -> {
            GlgMinMax MinMax;

            MinMax = chart.getTarget().GetDataExtent(null, true);

            if (MinMax != null)
            {
                double first = MinMax.min;

                double endTime = getXAxis().getResourceProperty("EndValue").getRecord().doubleValue();

                if (endTime - this.TimeSpan <= first)
                    scrollToEnd(ScrollEnd.LeastRecent);
                else
                    scrollToEnd(ScrollEnd.MostRecent);
            }
        });
    }

    private void scrollToEnd(ScrollEnd options) {
        nullSafety(() -> {
            GlgMinMax MinMax;

            // When there is no data extent, EndValue is left unchanged.
            MinMax = chart.getTarget().GetDataExtent(null, true);

            if (MinMax != null)
            {
                double value;

                switch (options) {
                    case LeastRecent:
                        // Puts the oldest sample just inside the left edge; for example, min=100,
                        // span 60 and extra 3 give EndValue 157.
                        value = MinMax.min - GetExtraSeconds();
                        value += TimeSpan;
                        break;
                    case MostRecent:
                    default:
                        // Puts the newest sample extra units before the right edge.
                        value = MinMax.max + GetExtraSeconds();
                }

                getXAxis().getResourceProperty("EndValue").getRecord().setValue(value);
            }
        });
    }

    /**
     * A tenth of the span, capped at 5 above one hour and at 3 otherwise; for example, span 60
     * gives 3 and span 20 gives 2.
     */
    private double GetExtraSeconds() {
        // a tenth of the span, capped
        double v = this.TimeSpan * 0.1;

        double d = this.TimeSpan > ONE_HOUR ? 5.0 : 3.0;

        return (v > d) ? d : v;
    }

    @Override
    public void clear() {
        // After clearing the data, also ends any zoom session and restores the saved auto
        // settings.
        super.clear();

        zooming.end(true);
    }

    public boolean isZoomMode() {
        // A nonzero ZoomToMode on the viewport means zoom mode is active.
        return viewport.getTarget().GetDResource("ZoomToMode").intValue() != 0;
    }

    // Cancels the Zoom Mode
    public void cancelZoomMode() {
        if (isZoomMode()) {
            // Ends the active zoom mode through SetZoom and redraws at once.
            viewport.getTarget().SetZoom(null, 'e', 0.0);
            viewport.getTarget().Update();
        }

        // Resets the ZoomTo color even when no zoom mode was active.
        zooming.clearZoomTo();
    }

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    private static void conditionally(final String path,
                                      final Supplier<AbstractWidgetComponent> supp,
                                      final ConsumerEx<GlgPropertyInfo> cons) {
        // Runs cons on the named resource with that property's suspend held. A missing component
        // or resource is skipped, and a PropertyIOException is swallowed.
        ofNullable(supp.get()).ifPresent(a ->
                a.resource(path).ifPresent(p -> {
                    try (final SafeCloseable x = p.suspend()) {
                        cons.accept(p);
                    } catch (Property.PropertyIOException e) {

                    }
                }));
    }

    protected Optional<GlgPropertyInfo> spanSelectorIndex() {
        // Empty when the toolbar has no span selector.
        return ofNullable(getResourceProperty(PATH_TO_SPAN_SELECTOR_INDEX));
    }

    protected Optional<GlgPropertyInfo> spanSpinnerValue() {
        // Empty when the toolbar has no span spinner.
        return ofNullable(getResourceProperty(PATH_TO_SPAN_SPINNER_VALUE));
    }
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
}
