/*
 * Turns drawing objects into widget components through builders keyed by type name. create reads
 * the type from the object's WidgetType resource, or uses "RTChart" when only a Chart resource
 * exists. It then looks the type up in a map that falls back to a plain WidgetComponent for null
 * or unknown types. findWidgets walks a drawing through arrays and viewports and appends one
 * component for each widget or listed shape it finds. getDefault hands out one shared instance,
 * and add registers or replaces the builder for given types.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.sybero.desktop.glg.GlgList;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.GlgViewer;
import com.sybero.desktop.glg.ObjectType;
import com.sybero.desktop.glg.widgets.graphs.BasicBarGraph;
import com.sybero.desktop.logging.LoggingManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class WidgetFactory {

    /**
     * Builds a component from a type name, a drawing object and a viewer; the constructors
     * registered in this class fit this shape.
     */
    public static interface WidgetBuilder {

        public WidgetComponent create(final String type, final GlgObject widgetObj, final GlgViewer shell);

    }

    /**
     * Component that creates its wrapped sub-widget lazily on the first start, from its own type,
     * target object and viewer. getWrapped returns null until then.
     */
    public static abstract class Wrapper<T extends SubWidgetComponent> extends WidgetComponent {

        private T wrapped;

        public Wrapper(final String type, final GlgObject widget, final GlgViewer shell) {
            super(type, widget, shell);
        }

        public T getWrapped() {
            synchronized (this) {
                return wrapped;
            }
        }

        protected abstract T createWrapped(final String type, final GlgObject widget, final GlgViewer shell);

        @Override
        public void start() {
            super.start();
            synchronized (this) {
                // The null check under the lock makes later start calls keep the first wrapped
                // instance.
                if (wrapped == null) {
                    wrapped = createWrapped(getType(), getWidget().getTarget(), getGraphicalContext());
                }
            }
        }

    }

    /**
     * Map whose get falls back to the default builder: a null key or an unregistered type yields
     * defaultBuilder.
     */
    static class BuilderMap extends HashMap<String, WidgetBuilder> {

        private final WidgetBuilder defaultBuilder;

        public BuilderMap(final WidgetBuilder defaultBuilder) {
            this.defaultBuilder = defaultBuilder;
        }

        @Override
        public WidgetBuilder get(final Object key) {
            WidgetBuilder builder = key == null ? defaultBuilder : super.get(key);
            return builder == null ? defaultBuilder : builder;
        }

    }

    /**
     * Creates components through a stored constructor that takes the type, the drawing object and
     * the viewer.
     */
    static class ReflectiveWidgetBuilder implements WidgetBuilder {

        private boolean failure = false;
        private final String type;
        private final Constructor<? extends WidgetComponent> constructor;

        public ReflectiveWidgetBuilder(final String type,
                final Constructor<? extends WidgetComponent> constructor) {
            this.type = type;
            this.constructor = constructor;
        }

        @Override
        public WidgetComponent create(final String type, final GlgObject widget, final GlgViewer shell) {
            WidgetComponent component = null;
            // After the first failed construction the flag stays set. This builder then stops
            // trying, and each later call returns a plain WidgetComponent, so the failure is
            // logged only once.
            if (!failure) {
                try {
                    component = constructor.newInstance(type, widget, shell);
                } catch (Exception ex) {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    failure = true;
                }
            }
            return component == null ? new WidgetComponent(type, widget, shell) : component;
        }

    }

    private static WidgetFactory singleton = null;

    /**
     * Creates the shared instance on first use; the method is synchronized so that concurrent
     * first calls get the same factory.
     */
    public synchronized static WidgetFactory getDefault() {
        if (singleton == null) {
            singleton = new WidgetFactory();
        }
        return singleton;
    }

    /**
     * Types with no registered builder fall back to a plain WidgetComponent.
     */
    private final Map<String, WidgetBuilder> builders = new BuilderMap(WidgetComponent::new);

    /**
     * A later registration for the same type replaces the earlier builder.
     */
    public void add(final WidgetBuilder builder, String... types) {
        for (final String each : types) {
            builders.put(each, builder);
        }
    }

    private WidgetFactory() {
        add(RealtimeChartComponent::new, "RTChart", "XYPlot", "RelativeTimeChart", "TimeRulerChart", "TimeIndexChart",
                "TimeRulerIndexChart");
        add(RTChartToolbarComponent::new, "RTChartToolbar");
        add(BasicBarGraph::new, "BarGraph", "HistoryBarGraph", "SignBarGraph", "SymmetricalBarGraph");
    }

    /**
     * A WidgetType of "BarGraph" gives a BasicBarGraph. No WidgetType but a Chart resource gives a
     * realtime chart typed "RTChart". Neither gives a plain component typed "default". An
     * unregistered string such as "Gauge" gives a plain component that keeps "Gauge" as its type.
     */
    public WidgetComponent create(final GlgObject widget, final GlgViewer shell) {
        final GlgObject resource = widget.GetResourceObject("WidgetType");
        String type = null;
        if (resource == null) {
            if (widget.HasResourceObject("Chart")) {
                type = "RTChart";
            }
        } else {
            type = resource.GetSResource(null);
        }
        return builders.get(type).create(type == null ? "default" : type, widget, shell);
    }

    public void findWidgets(final GlgViewer shell, final GlgObject object, final List<WidgetComponent> widgets) {
        findWidgets(shell, this, object, widgets);
    }

    /**
     * An object recognized as a widget becomes one component and is not searched further. Arrays
     * and viewports are searched child by child, each listed shape type becomes a component, and
     * any other type is skipped.
     */
    static void findWidgets(final GlgViewer shell, final WidgetFactory factory, final GlgObject object,
            final List<WidgetComponent> widgets) {
        if (GlgUtils.isWidget(object)) {
            widgets.add(factory.create(object, shell));
        } else {
            final ObjectType type = ObjectType.typeOf(object);
            switch (type) {
            case ARRAY:
                for (GlgObject each : new GlgList(object)) {
                    findWidgets(shell, factory, each, widgets);
                }
                break;
            case VIEWPORT:
                for (GlgObject each : new GlgList(object)) {
                    findWidgets(shell, factory, each, widgets);
                }
                break;
            case REFERENCE:
            case ARC:
            case CONNECTOR:
            case PARALLELOGRAM:
            case POLYGON:
            case POLYLINE:
            case POLYSURFACE:
            case ROUNDED:
            case SPLINE:
            case TEXT:
            case MARKER:
            case IMAGE:
                widgets.add(factory.create(object, shell));
                break;
            default:
                break;
            }
        }
    }

}
