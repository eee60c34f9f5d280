/*
 * Holds the widgets found in one drawing and passes most lifecycle and state changes on to them.
 * init asks the factory to walk the drawing's target and fill the widget list, so the list stays
 * empty until init has run. start then starts each child and hooks the repeater, so child property
 * changes are fired again from this container. Edit mode, read-only, enabled, batch, reset,
 * suspend and feed calls first act on the container and then repeat on a snapshot taken by
 * toArray. dispose drops the listeners and empties the list, after which the container holds no
 * widgets.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.sybero.desktop.config.AbstractGlgRecordProperty;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.GlgViewer;
import com.sybero.desktop.glg.ObjectDiscovery;
import com.sybero.desktop.glg.SubscriptionDataFeed;
import com.sybero.desktop.glg.Tag;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.text.TextUtils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonValue;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;

public class WidgetContainer extends WidgetComponent {

    /**
     * Property name fired with the old and new Mode whenever setMode actually changes the mode.
     */
    public static final String PROPERTY_MODE = "mode";

    /**
     * Interaction mode. Move and Size are edit modes and can only be entered while the container
     * is editing; Free is allowed at any time.
     */
    public enum Mode {
        Free(false), Move(true), Size(true);

        private final boolean edit;

        Mode(final boolean edit) {
            this.edit = edit;
        }

        public boolean isEdit() {
            return edit;
        }
    }

    public static final String DRAWING_WIDGET = "drawing";

    private Mode mode = Mode.Free;
    private final TextUtils.BooleanFormat boolFormat = new TextUtils.BooleanFormat();
    /**
     * Fires property changes from child widgets again as this container's own events; it is added
     * to each child in start and removed in dispose.
     */
    private final PropertyChangeListener repeater = new AbstractWidgetComponent.Repeater(this);
    /**
     * Feed shared with the children. The container observes it so that it can detach itself once
     * the feed reports that it is disposed.
     */
    private SubscriptionDataFeed feed = null;
    private final WidgetFactory factory;
    /**
     * Filled by init through the factory; each entry is then started, edited, fed and disposed
     * through this container.
     */
    private final List<WidgetComponent> widgets = new ArrayList<>();
    /**
     * Stored on the container itself, so isEditMode answers for the container without asking the
     * children.
     */
    private boolean editing = false;

    public WidgetContainer(final GlgViewer shell, final GlgObject drawingMap, final WidgetFactory factory) {
        super(DRAWING_WIDGET, drawingMap, shell);
        this.factory = factory;
    }

    @Override
    public boolean isEditMode() {
        return editing;
    }

    @Override
    public void setEditMode(final boolean edit) {
        // The XOR lets only a real toggle through, so passing the current value does nothing; a
        // read-only container never changes its edit state.
        if (!isReadonly() && edit ^ isEditMode()) {
            editing = edit;
            super.setEditMode(edit);
            for (final WidgetComponent w : toArray()) {
                w.setEditMode(edit);
            }
            // Leaving edit mode forces Free, because Move and Size are refused outside editing.
            if (!edit) {
                setMode(Mode.Free);
            }
        }
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(final Mode mode) {
        // A read-only container keeps its mode, and a call with the current mode fires no event.
        if (this.mode != mode && !isReadonly()) {
            if (mode.isEdit() && !isEditMode()) {
                LoggingManager.getDefault().standard().log(Level.WARNING, "Cannot enter {0} mode while not editing.", mode);
            } else {
                final Mode oldMode = this.mode;
                this.mode = mode;
                firePropertyChange(PROPERTY_MODE, oldMode, mode);
            }
        }
    }

    /**
     * Suspends each child and returns one handle that resumes them all. A child whose suspend
     * throws IllegalStateException is logged and leaves a null slot, which the returned handle
     * skips, so one failing child does not stop the others from being suspended or resumed.
     */
    @Override
    public DesktopUtils.SafeCloseable suspend() throws IllegalStateException {
        final WidgetComponent[] array = toArray();
        final DesktopUtils.SafeCloseable[] unsuspend = new DesktopUtils.SafeCloseable[array.length];
        for (int i = 0; i < unsuspend.length; i++) {
            try {
                unsuspend[i] = array[i].suspend();
            } catch (final IllegalStateException ex) {
                getLogger().log(Level.WARNING, ex.getLocalizedMessage(), ex);
            }
        }
        return () -> {
            for (final DesktopUtils.SafeCloseable each : unsuspend) {
                if (each != null) {
                    each.close();
                }
            }
        };
    }

    @Override
    public void batch() {
        super.batch();
        for (final WidgetComponent widget : toArray()) {
            widget.batch();
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (final WidgetComponent widget : toArray()) {
            widget.reset();
        }
    }

    @Override
    public void setReadonly(final boolean readonly) {
        // Edit mode is left while the container can still change state, before it turns read-only.
        if (readonly) {
            setEditMode(false);
        }
        super.setReadonly(readonly);
        for (final WidgetComponent widget : toArray()) {
            widget.setReadonly(readonly);
        }
    }

    /**
     * Reports read-only only when the container and every child are read-only: once a writable
     * child is met, the flag stays false. For example, a read-only container with children true,
     * false, true gives false.
     */
    @Override
    public boolean isReadonly() {
        boolean readonly = super.isReadonly();
        for (final WidgetComponent widget : toArray()) {
            if (readonly) {
                readonly = widget.isReadonly();
            }
        }
        return readonly;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        for (final WidgetComponent widget : toArray()) {
            widget.setEnabled(enabled);
        }
    }

    @Override
    public void init() {
        super.init();
        final GlgRecord drawingMap = getWidget();
        // The factory appends to the list without clearing it, so the list is expected to be empty
        // here, as it is after construction or after dispose.
        factory.findWidgets(getGraphicalContext(), drawingMap.getTarget(), widgets);
        widgets.stream().forEach(widget -> widget.init());
    }

    @SuppressWarnings("element-type-mismatch")
    @Override
    public void start() {
        super.start();

        name.setApplicable(false);

        for (final WidgetComponent component : widgets) {
            component.start();
            // Each child gets the repeater only after it has started, so its later property
            // changes reach this container's listeners.
            component.addPropertyChangeListener(repeater);
        }

        // When DisableInput is true and its data tag is named "readonly" (trimmed, any case) with
        // a non-null source, the source text is parsed as a boolean and stored as the readonly
        // value. For example, a tag " ReadOnly " with source "true" sets readonly to true. This
        // must run before readonly is read below.
        execute("DisableInput", info -> {
            final AbstractGlgRecordProperty.GlgBooleanProperty property = (AbstractGlgRecordProperty.GlgBooleanProperty) info;
            if (property.get()) {
                final Tag tag = property.getRecord().getDataTag();
                final String n = tag.getTagName();
                final String s = tag.getSource();
                if (null != n && null != s && "readonly".equalsIgnoreCase(n.trim())) {
                    setValue("readonly", boolFormat.parse(s.trim()));
                }
            }
        });

        for (final GlgRecord resource : getResourceRecords()) {
            resource.setValue("publicProperty", true);
        }

        // A missing readonly value counts as false. setReadonly then applies the value to the
        // container and to each child, leaving edit mode first when it is true.
        final Boolean readonly = (Boolean) getValue("readonly");
        setReadonly(readonly != null && readonly);

        // These drawing-level properties are marked not applicable. DisableInput is marked only
        // after its value has been used above.
        final Consumer<GlgPropertyInfo> consumer = info -> info.setApplicable(false);
        execute("BaseWidth", consumer);
        execute("XYRatio", consumer);
        execute("ZoomFactor", consumer);
        execute("DisableInput", consumer);
    }

    @Override
    public void dispose() {
        super.dispose();

        // Every listener registered on the container is removed, not only outside listeners.
        final PropertyChangeListener[] listeners = getPropertyChangeListeners();
        for (final PropertyChangeListener each : listeners) {
            removePropertyChangeListener(each);
        }

        // Each child is detached from the repeater and disposed. The list is then cleared, so
        // later calls on the container reach no widgets.
        widgets.stream().forEach(widget -> {
            widget.removePropertyChangeListener(repeater);
            widget.dispose();
        });
        widgets.clear();
    }

    @Override
    public void update(final Observable o, final Object arg) {
        super.update(o, arg);
        // Only notifications from the current feed matter. Once that feed reports it is disposed,
        // setFeed(null) drops it from the container and from each child.
        if (feed == o) {
            if (feed != null && feed.isDisposed()) {
                setFeed(null);
            }
        }
    }

    @Override
    public SubscriptionDataFeed getFeed() {
        return feed;
    }

    /**
     * Returns empty when the feed is unchanged. Otherwise the observer registration moves from the
     * old feed to the new one, each child gets the same feed, and the JSON arrays the children
     * return are flattened into one. For example, children returning [a,b], nothing and [c] give
     * [a,b,c]. A changed feed always yields a present array, which may be empty.
     */
    @Override
    public Optional<JsonArray> setFeed(final SubscriptionDataFeed feed) {
        Optional<JsonArray> ret = Optional.empty();

        if (this.feed != feed) {
            if (this.feed != null) {
                this.feed.deleteObserver(this);
            }
            this.feed = feed;
            if (this.feed != null) {
                this.feed.addObserver(this);
            }

            JsonArrayBuilder builder = Json.createArrayBuilder();
            for (final WidgetComponent w : toArray()) {
                w.setFeed(feed).ifPresent(array -> array.forEach(builder::add));
            }
            ret = Optional.of(builder.build());
        }
        return ret;
    }

    /**
     * Returns empty when there is no feed. Otherwise the children's subscription arrays are
     * flattened into one array, which is present even when no child returns anything.
     */
    @Override
    public Optional<JsonArray> subscribe() {
        Optional<JsonArray> ret = Optional.empty();

        if (feed != null) {
            JsonArrayBuilder builder = Json.createArrayBuilder();
            for (final WidgetComponent w : toArray()) {
                w.subscribe().ifPresent(array -> array.forEach(builder::add));
            }
            ret = Optional.of(builder.build());
        }
        return ret;
    }

    @Override
    public void unsubscribe() {
        // Without a feed nothing is passed on, so the children are not asked to unsubscribe.
        if (feed != null) {
            for (final WidgetComponent w : toArray()) {
                w.unsubscribe();
            }
        }
    }

    @Override
    public void mouseEvent(MouseEvent mouseEventInfo) {
    }

    public int size() {
        return widgets.size();
    }

    @Override
    public boolean isEmpty() {
        return widgets.isEmpty();
    }

    /**
     * Builds an object holding the container name and a "widgets" array with each child's JSON in
     * list order.
     */
    @Override
    public JsonValue getJsonValue() {
        JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder().add("name", getNameImpl());
        WidgetComponent[] array = toArray();
        JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        for (WidgetComponent each : array) {
            JsonUtils.add(each, arrayBuilder);
        }
        return builder.add("widgets", arrayBuilder.build()).build();
    }

    /**
     * Clears the highlight on each child widget.
     */
    public void clearSelection() {
        final WidgetComponent[] widgets = toArray();
        for (final WidgetComponent widget : widgets) {
            widget.setHighlighted(false);
        }
    }

    /**
     * Returns a copy, so loops over it are not affected if the list changes in the meantime.
     */
    public WidgetComponent[] toArray() {
        return widgets.toArray(new WidgetComponent[widgets.size()]);
    }

    public WidgetComponent findWidget(final GlgRecord widget) {
        return findWidget(widget.getTarget());
    }

    /**
     * Compares by identity against each child's target object and returns the first match. A null
     * object, or no match, gives null.
     */
    public WidgetComponent findWidget(final GlgObject widget) {
        WidgetComponent value = null;
        if (null != widget) {
            final WidgetComponent[] widgets = toArray();
            for (int i = 0; i < widgets.length && value == null; i++) {
                value = widget == widgets[i].getWidget().getTarget() ? widgets[i] : null;
            }
        }
        return value;
    }

    /**
     * Compares names ignoring case and returns the first match, or null when no child matches.
     */
    public WidgetComponent findWidget(final String name) {
        WidgetComponent value = null;
        final WidgetComponent[] widgets = toArray();
        for (int i = 0; i < widgets.length && value == null; i++) {
            value = name.equalsIgnoreCase(widgets[i].getName()) ? widgets[i] : null;
        }
        return value;
    }

    /**
     * The container is the root of the widget tree, so it has no parent.
     */
    @Override
    public AbstractWidgetComponent getParent() {
        return null;
    }

    /**
     * The two report keys merge the reports of all children and skip children that return null.
     * Any other key, including null, is answered by the superclass alone.
     */
    @Override
    public Object getValue(final String propertyName) {
        if (null == propertyName) {
            return super.getValue(propertyName);
        }
        switch (propertyName) {
        case "actionResourceDump":
            GlgUtils.PropertyReport value = new GlgUtils.PropertyReport();
            for (final WidgetComponent widget : toArray()) {
                final GlgUtils.PropertyReport child = (GlgUtils.PropertyReport) widget.getValue(propertyName);
                if (null != child) {
                    value = value.merge(child);
                }
            }
            return value;
        case "actionStatistics":
            value = new GlgUtils.PropertyReport();
            for (final WidgetComponent widget : toArray()) {
                final GlgUtils.PropertyReport child = (GlgUtils.PropertyReport) widget.getValue(propertyName);
                if (null != child) {
                    value = value.merge(child);
                }
            }
            return value;
        }
        return super.getValue(propertyName);
    }

    /**
     * Passes the ready callback on to each child with the same drawing.
     */
    @Override
    protected void readyCallbackImpl(final GlgObject drawingMap) {
        for (final WidgetComponent widget : toArray()) {
            widget.readyCallbackImpl(drawingMap);
        }
    }

    /**
     * Discovery is set to non-recursive and its hooks are empty; the children themselves come from
     * the factory in init.
     */
    @Override
    protected ObjectDiscovery createDiscovery() {
        final ObjectDiscovery discovery = new ObjectDiscovery(this) {

            @Override
            protected void postDiscovery() {
                // do nothing
            }

            @Override
            protected void preDiscovery() {
                // do nothing
            }

        };
        discovery.setRecursive(false);
        return discovery;
    }

    /**
     * Joins the children's performance text in list order with no separator, reading the live list
     * rather than a snapshot.
     */
    @Override
    public String performance() {
        final StringBuilder builder = new StringBuilder();
        for (final WidgetComponent widget : widgets) {
            builder.append(widget.performance());
        }
        return builder.toString();
    }

}
