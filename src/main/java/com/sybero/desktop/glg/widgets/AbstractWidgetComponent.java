package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.genlogic.GlgTraceData;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.AbstractGlgRecordProperty;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.config.PropertyEx;
import com.sybero.desktop.config.PropertySupport;
import com.sybero.desktop.glg.Drawing;
import com.sybero.desktop.glg.GlgList;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.Tag;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import jakarta.json.JsonValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for widget components that bind the property infrastructure onto GLG objects wrapped as records.
 * <p>
 * Responsibilities include:
 * <ul>
 * <li>property lookup and registry
 * <li>handling of update notifications from a {@link PropertyInfo} (tag and structure changes trigger a remap)
 * <li>dispose semantics and state
 * <li>name, type, widget path, enabled and readonly state
 * <li>hints
 * </ul>
 * <p>
 * Properties are registered using the {@link #addResource(GlgPropertyInfo)}
 * and {@link #addPublicProperty(GlgPropertyInfo)} methods. The latter also sets the
 * <code>publicProperty</code> hint on the associated record.
 *
 * @see WidgetComponent
 */
public abstract class AbstractWidgetComponent extends PropertyChangeSupport
        implements
        Observer,
        Disposable,
        DesktopUtils.HintSupport,
        DesktopUtils.BatchSupport,
        SiblingLookup,
        AbstractGlgRecordProperty.PropertyPublicationStateListener,
        JsonSupplier {

    /** A read/write String property holding the name of each AbstractWidgetComponent instance. */
    public final static String PROPERTY_NAME = "Name";

    /** Allows for input to be turned off at the AbstractWidgetComponent instance level on an instance by instance basis.
     * This is a boolean property tied to a corresponding <code>DisableInput</code> resource.
     * @see #setInputEnabled(boolean) */
    public final static String PROPERTY_DISABLE_INPUT = "DisableInput";

    /** Used to indicate that there exists a category model that is used for visual presentation. */
    public final static String HINT_CATEGORY_MODEL = "categoryModel";

    /** Produces a report of the property resource records. Queried through {@link #getValue(String)}. */
    public final static String ACTION_RESOURCE_DUMP = "actionResourceDump";

    /** Produces a report of the publication tagged properties. Queried through {@link #getValue(String)}. */
    public final static String ACTION_STATISTICS = "actionStatistics";

    /** Hint key for the property model. */
    public final static String HINT_PROPERTY_MODEL = "hintPropertyModelBasic";

    /**
     * {@link Set} of relative resource paths recorded while the component is not started. Once started, properties
     * at these paths are not added, and they are only removed when they carry a <code>remove-override</code> value.
     *
     * @see #setHint(String, Object)
     * @see #setHint(String, Object, boolean)
     * @see #getHint(String)
     */
    @HintType(type = Set.class)
    public final static String HINT_CUSTOM_STUFF = "doNotMessWithThese";


    /** Tracks the disposal state */
    private boolean disposed = false;
    
    /** Denotes the batching state */
    private boolean batching = false;
    
    /**
     * Selects which path map addImpl uses; only Resource properties are also grouped by directory.
     */
    protected enum PropertyFlavor { Resource, PublicProperty }
    
    /** Widget path */
    private final String widgetpath;
    
    /** The type of widget we are dealing with. */
    private final String type;

    /** Denotes the GLG object wrapped by a {@link GlgRecord} instance. */
    private final GlgRecord widget;

    /** This map models a Multimap by having each key parametized by a {@link Set}. The values contained within
     * each {@link Set} consists of instances based off the identity of a {@link GlgPropertyInfo} instance.
     * @see #findAll(GlgObject) */
    private final Map<GlgObject, Set<PropertySupport.PropertyWrapper>> objToProperty = new HashMap<>();
    
    /** Manages the resource properties by relative resource path key. */
    private final Map<String, GlgPropertyInfo> pathToResource = new HashMap<>();
    
    /** Holds the public properties associated with this component by path. */
    private final Map<String, GlgPropertyInfo> pathToPublicProperty = new HashMap<>();

    /** Maps the owning directory of a resource path to the resource properties it contains. */
    private final Map<String, List<GlgPropertyInfo>> directoryToResource = new HashMap<>();
    
    /** Stores all properties for loading, disposal, and reporting */
    private final GlgDatabase database = new GlgDatabase(this);

    /** Holds hints/metadata about an AbstractWidgetComponent instance.
     * @see #HINT_CUSTOM_STUFF */
    private final Map<String, Object> hints = new HashMap<>();

    protected final Consumer<GlgPropertyInfo> defaultDuplicateHandler = this::handleDuplicate;
    
    /** Rules loaded by {@link #reload()}. */
    private final List<Rule> rules = new LinkedList<>();

    /** This property is used to track the component name. */
    protected final AbstractGlgRecordProperty.GlgStringProperty name;
    
    /**
     * Whether this AbstractWidgetComponent object is "enabled". Cleared on disposal.
     */
    private boolean enabled = true;
    
    /** When set, input callbacks are not dispatched and the component never reports itself as modified. */
    private boolean readonly = true;

    /** Access to internal started state */
    private boolean started = false;

    /*-----------------------------------------------------------------------*
     |
     | Constructors
     |
     *-----------------------------------------------------------------------*/
    
    /**
     * Wraps the given {@link GlgObject} instance with associated type and path.
     * 
     * @param widget {@link GlgObject} widget
     * @param type type
     * @param widgetPath widget path
     * 
     * @throws IllegalArgumentException when <code>widget</code> or <code>type</code> are <code>null</code>
     */
    public AbstractWidgetComponent(GlgObject widget, String type, String widgetPath) {
        // Events built by PropertyChangeSupport itself use the GLG object, not this component, as
        // their source.
        super(widget);
        if(widget == null)
            throw new IllegalArgumentException("widget cannot be null");
        if(type == null)
            throw new IllegalArgumentException("type cannot be null");
        
        this.type = type;
        this.widget = new GlgRecord(widget);
        this.widgetpath = widgetPath;

        /*
         *  Establish the widget name (not the GLG object name)
         */
        GlgRecord record = getWidget();
        // Registered while the component is not yet started, so the name's relative path lands in
        // HINT_CUSTOM_STUFF.
        addPublicProperty(name = new AbstractGlgRecordProperty.GlgStringProperty(PROPERTY_NAME, PROPERTY_NAME, record));
        // Must come after registration, because addImpl replaces hintDisplayName with the derived
        // name.
        name.setValue("hintDisplayName", "Resource Name", true);
        name.setReadThrough(false);
        name.setValue("supportsPublication", false);
        name.getRecord().setValue("publicProperty", true);
    }

    /**
     * Delegate constructor to {@link #AbstractWidgetComponent(GlgObject, String, String)} with a <code>null</code>
     * {@link #widgetpath}
     */
    public AbstractWidgetComponent(GlgObject widget, String type) {
        this(widget, type, null);
    }
    
    /*-----------------------------------------------------------------------*
     |
     | Methods
     |
     *-----------------------------------------------------------------------*/
    
    /**
     * Generates the full path to this AbstractWidgetComponent instance: the drawing name followed by the names
     * of all components from the top-most one down to this one.
     *
     * @return full path using the "/" separator
     */
    public String getFullPath() {
        /*
         *  Establish hierarchy collection
         */
        LinkedList<AbstractWidgetComponent> list = new LinkedList<>();
        {
            AbstractWidgetComponent component = this;
            while(component != null) {
                list.addFirst(component);
                component = component.getParent();
            }
        }
        
        /*
         *  Build the full path
         */
        Drawing drawing = getDrawing();
        // getDrawing must not return null. For example, drawing "Main", parent "Panel" and this
        // "Gauge" give "Main/Panel/Gauge".
        StringBuilder builder = new StringBuilder(drawing.getDrawingName());
        for(AbstractWidgetComponent component : list) {
            String name = component.getName();
            builder.append("/").append(name);
        }
        return builder.toString();
    }
    
    /*-----------------------------------------------------------------------*
     |
     | Readwrite properties
     |
     *-----------------------------------------------------------------------*/
    
    /**
     * @return the readonly
     */
    public boolean isReadonly() { return readonly; }
    
    /**
     * @param readonly the readonly to set
     */
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * Determines if input is enabled from the <code>DisableInput</code> resource. Returns <code>true</code>
     * when no such resource exists.
     * @return <code>true</code> when input is enabled; <code>false</code> otherwise
     */
    public boolean isInputEnabled() {
        boolean value = true;
        GlgPropertyInfo property = getResourceProperty(PROPERTY_DISABLE_INPUT);
        if(property != null)
            value = !AbstractGlgRecordProperty.GlgBooleanProperty.format.parse(property.getRecord().getText());
        return value;
    }

    /**
     * Sets the underlying <code>DisableInput</code> resource to <code>0</code> or <code>1</code> based on the value
     * of the <code>enabled</code> parameter.
     * @param enabled <code>true</code> sets the <code>DisableInput</code> value to <code>0</code>;
     *                <code>false</code> sets the value to <code>1</code>
     */
    public void setInputEnabled(boolean enabled) {
        GlgPropertyInfo property = getResourceProperty(PROPERTY_DISABLE_INPUT);
        if(property != null)
            property.getRecord().setValue(enabled ? 0 : 1);
    }

    /**
     * Determines whether this AbstractWidgetComponent instance is <i>enabled</i>.
     *
     * @return <code>true</code> when enabled; <code>false</code> otherwise
     */
    public boolean isEnabled() { return enabled; }

    /**
     * Sets the enabled state for this AbstractWidgetComponent instance. This does not cause any interaction with any
     * underlying objects.
     * @param enabled <code>true</code> to enable this AbstractWidgetComponent instance; <code>false</code> to disable
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the widgetpath
     */
    public String getWidgetpath() {
        return widgetpath;
    }

    /*-----------------------------------------------------------------------*
     |
     | Lifecycle
     |
     *-----------------------------------------------------------------------*/

    /**
     * Called after this AbstractWidgetComponent is constructed and properties are loaded.
     *
     * @see AbstractWidgetComponent#start()
     */
    public void init() {
        disposalCheck();
        name.toString();
    }

    /**
     * Marks this component as started. Once started, paths listed in {@link #HINT_CUSTOM_STUFF}
     * are no longer added.
     *
     * @see AbstractWidgetComponent#init()
     */
    public void start() {
        disposalCheck();
        // From here on, addImpl refuses paths recorded in HINT_CUSTOM_STUFF.
        this.started = true;
    }

    /** Does nothing by default. */
    public void batch() {}

    /** Returns a no-op closeable by default. */
    public DesktopUtils.SafeCloseable suspend() throws IllegalStateException {
        return () -> {};
    }

    /** Batch state access */
    @Override
    public boolean isBatching() { return this.batching; }
    
    /** Batch state access */
    @Override
    public void setBatching(boolean batching) {
        this.batching = batching;
    }

    /** Returns the started state. */
    public boolean isStarted() { return started; }

    /**
     * Calls the configuration methods {@link #loadRules(AbstractWidgetComponent)} and {@link #loadCustomizations()}
     * as well as disposes previous {@link Rule} instances.
     */
    public void reload() {
        // Old rules are disposed before new ones are built, so they stop observing their
        // properties. Each new rule is evaluated once inside loadRules.
        loadCustomizations();
        for(Rule rule : rules)
            rule.dispose();
        rules.clear();
        Collection<RangeRule> rules2 = loadRules(this);
        rules.addAll(rules2);
    }
    
    /**
     * Disables this component, removes all property change listeners and disposes the property database.
     * @see Disposable
     */
    @Override
    public void dispose() {
        // Disposing twice does nothing. Listeners are detached before the properties are disposed,
        // and the flag is set last, so disposalCheck still passes during the teardown.
        if(!isDisposed()) {
            setEnabled(false);
            for(PropertyChangeListener listener : getPropertyChangeListeners())
                removePropertyChangeListener(listener);
            database.dispose();
            this.disposed = true;
        }
    }
    /**
     * @return the disposed
     */
    public boolean isDisposed() {
        return disposed;
    }

    /*-----------------------------------------------------------------------*
     |
     | Accessors
     |
     *-----------------------------------------------------------------------*/
    
    /**
     * Provides minimal information (the name) as a json object.
     *
     * @return {@link JsonValue} instance
     */
    @Override
    public JsonValue getJsonValue() {
        return JsonUtils.createObjectBuilder().add("name", getNameImpl()).build();
    }

    /**
     * Returns the name of the instance for debugging
     *
     * @return the name of the instance for debugging
     */
    @Override
    public String toString() {
        return getNameImpl();
    }

    /**
     * Generates the internal name. If no name is obtained a value "<code>&lt;failed to get name&gt;</code>"
     * string is returned
     * @return "failed to get name" string when no name is obtained;
     *         {@link #getName()} otherwise
     */
    protected String getNameImpl() {
        DesktopUtils.SwingSupplier<String> nameSupplier = new DesktopUtils.SwingSupplier<>(this::getName);
        String name = nameSupplier.get();
        // A null name is replaced, so toString and the JSON form always carry text.
        return name == null ? "<failed to get name>" : name;
    }


    /**
     * @return the {@link Drawing} that the instance belongs to
     */
    public abstract Drawing getDrawing();

    /**
     * Returns the parent of this {@link AbstractWidgetComponent} instance (if any).
     *
     * @return the parent {@link AbstractWidgetComponent} or <code>null</code>
     */
    public abstract AbstractWidgetComponent getParent();

    /**
     * Gets  the name of the component. This is <em>not</em> the name of the {@link GlgObject}
     *
     * @return the component name, or an "unnamed" placeholder when blank
     *
     * @see #PROPERTY_NAME
     */
    public String getName() {
        String text = this.name.get();
        
        // A blank name becomes a placeholder with the target's class simple name, so this never
        // returns a blank string.
        if(ComponentUtils.isBlank(text)) {
            GlgObject widget = getWidget().getTarget();
            Class<?> type = widget.getClass();
            text = "<unnamed " + type.getSimpleName() + ">";
        }
        
        return text;
    }

    /** Splits the given camel case input, <code>text</code>, into space separated words.
     * @param text the text to decamel
     * @return the "expanded" text
     */
    public static String deCamel(String text) {
        // Null becomes "". The pattern splits before an uppercase letter that follows a
        // non-uppercase one, and before an uppercase letter followed by lowercase. So "FillColor"
        // gives "Fill Color", "HTMLText" gives "HTML Text", and "Range Low" stays "Range Low".
        text = text == null ? "" : text;
        String regex = "(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])";
        String[] parts = text.split(regex);
        StringBuilder sb = new StringBuilder();
        for(String part : parts) {
            if(!part.isEmpty())
                sb.append(part.trim()).append(' ');
        }
        return sb.toString().trim();
    }

    public static String deCamel(PropertyInfo property) {
        // An existing display name must be a String; otherwise the property name is used.
        String text = (String)property.getValue("hintDisplayName");
        if(text == null)
            text = property.getName();
        return deCamel(text);
    }

    /*-----------------------------------------------------------------------*
     |
     | Observer interface
     |
     *-----------------------------------------------------------------------*/

    /**
     * Determines if resources should
     * be remapped. When a property changes via the <code>propertyTag</code> or <code>propertyStructure</code> event,
     * it is assumed that a tag association occurred and we therefore need to remap tags to this component.
     * @param o The observable instance
     * @param obj The event description
     */
    @Override
    public void update(Observable o, Object obj) {
        // Precondition: when obj is a property event, o is a PropertyInfo, because the cast below
        // assumes it.
        if(DesktopUtils.isPropertyEvent(obj)) {
            if(GlgPropertyInfo.isGlgProperty((PropertyInfo)o)) {
                if("propertyTag".equals(obj) || "propertyStructure".equals(obj)) {
                    // Passing false lets a property that left its "Publication" tag drop out of
                    // the tags collection before the index is rebuilt.
                    database.updateTag((GlgPropertyInfo)o, false);
                    remap();
                }
            }
            
            /*
             *  Deliver the notification
             */
            firePropertyChange(new PropertyChangeEvent(o, String.valueOf(obj), null, o));
        }
    }

    /** Forwards publication state changes of a {@link GlgPropertyInfo} instance to the property change listeners.
     * @param event the event that describes what happened */
    @Override
    public void stateChanged(AbstractGlgRecordProperty.PropertyPublicationStateEvent event) {
        // Fired with the property as the event source, this component as the old value and the
        // event's source as the new value.
        firePropertyChange(new PropertyChangeEvent(event.getProperty(), "hintPublicationStateUpdate", this, event.getSource()));
    }


    /*-----------------------------------------------------------------------*
     |
     | AbstractWidgetComponent Callbacks (Binding Elements)
     |
     *-----------------------------------------------------------------------*/

    /**
     * This method publicly dispatches the callback and calls {@link #inputCallbackImpl(GlgObject, GlgObject)}
     * when {@link #isReadonly()} returns <code>false</code>
     * @param object the drawing object value associated with the event
     * @param messageObject the message object
     * @see #isReadonly()
     */
    public final void inputCallback(GlgObject object, GlgObject messageObject) {
        // readonly starts true, so no input reaches inputCallbackImpl until setReadonly(false) is
        // called.
        if(!isReadonly()) {
            inputCallbackImpl(object, messageObject);
        }
    }
    protected void inputCallbackImpl(GlgObject object, GlgObject messageObject) {}
    
    /**
     * Trace and ready callbacks are dispatched whatever the readonly state.
     */
    public final void traceCallback(GlgObject object, GlgTraceData data) {
        traceCallbackImpl(object, data);
    }
    protected void traceCallbackImpl(GlgObject object, GlgTraceData data) {}
    
    public final void readyCallback(GlgObject object) {
        readyCallbackImpl(object);
    }
    protected void readyCallbackImpl(GlgObject object) {}
    
    /*-----------------------------------------------------------------------*
     |
     | Misc
     |
     *-----------------------------------------------------------------------*/
    
    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the widget
     */
    public GlgRecord getWidget() {
        return widget;
    }

    /**
     * Determines if any of the associated {@link GlgPropertyInfo} instances have been
     * modified. Always <code>false</code> when readonly.
     * @return <code>true</code> if this AbstractWidgetComponent is modified; <code>false</code> otherwise
     */
    public boolean isModified() {
        boolean changed = false;
        Iterator<GlgPropertyInfo> iterator = database.all().iterator();
        // A readonly component reports false without checking any property; otherwise the scan
        // stops at the first modified one.
        while(!isReadonly() && !changed && iterator.hasNext()) {
            changed = iterator.next().isModified();
        }
        return changed;
    }


    /** Does nothing by default. */
    public void reset() {
    }

    /**
     * Sets up the hierarchy of the top component's widget record.
     */
    public void setupHierarchy() {
        getTopComponent().getWidget().setupHierarchy();
    }

    /**
     * Delegates to the top-most component.
     */
    public void syncToGlgModel() {
        getTopComponent().syncToGlgModel();
    }

    protected AbstractWidgetComponent getTopComponent() {
        AbstractWidgetComponent topidget = this;
        AbstractWidgetComponent parent = getParent();
        while(parent != null) {
            topidget = parent;
            parent = parent.getParent();
        }
        return topidget;
    }

    /**
     * Returns the resource record attribute for a particular {@link GlgObject}.
     * The returned attribute may be <code>null</code>.
     *
     * @param obj GLG object
     * @return the resource record attribute
     */
    public GlgObject findAttribute(GlgObject obj) {
        GlgObject attribute = null;
        Iterator<GlgPropertyInfo> searcher = this.findAll(obj).iterator();
        // The first non-null attribute wins; the order follows the backing sets.
        while(attribute == null && searcher.hasNext()) {
            GlgPropertyInfo info = searcher.next();
            attribute = info.getAttribute();
        }
        return attribute;
    }

    /**
     * Returns the resource record attribute for a particular {@link GlgRecord}
     * The returned attribute may be <code>null</code>
     *
     * @param record GLG record
     * @return resource record attribute
     */
    public GlgObject findAttribute(GlgRecord record) {
        // A record's own "attribute" value wins over any attribute found through the index.
        GlgObject attribute = (GlgObject)record.getValue("attribute");
        if(attribute == null) {
            Iterator<GlgPropertyInfo> searcher = this.findAll(record).iterator();
            while(attribute == null && searcher.hasNext()) {
                GlgPropertyInfo info = searcher.next();
                attribute = info.getAttribute();
            }
        }
        return attribute;
    }

    /**
     * Searches for all {@link PropertyInfo} instances associated with this object using the passed in GLG object
     * to reference the association. The "TagObject" resource of the given GLG object is searched as well.
     * <p>
     * The implementation uses the {@link #objToProperty} internal multimap to search out associated resources
     * for the passed in GLG object reference.
     * </p>
     * @param obj GLG object
     * @return all {@link PropertyInfo} instances associated with GLG object
     */
    @Override
    public Collection<GlgPropertyInfo> findAll(GlgObject obj) {
        // A fresh set is returned, so a property reachable through both the object and its
        // TagObject appears once.
        Set<PropertySupport.PropertyWrapper> collection = objToProperty.get(obj);
        Set<GlgPropertyInfo> elements = new HashSet<>(new PropertySupport.PropertyUnwrapper(collection));
        
        /*
         *  Collect tag objects
         */
        if(obj != null) {
            GlgObject tag = obj.GetResourceObject("TagObject");
            if(tag != null) {
                collection = objToProperty.get(tag);
                elements.addAll(new PropertySupport.PropertyUnwrapper(collection));
            }
        }
        return elements;
    }
    
    /**
     * Delegates to {@link #findAll(GlgObject)} with the target of the given record. If the record passed is
     * <code>null</code> an empty {@link Collection} is returned.
     * @param rec GLG record
     * @return the result of the {@link #findAll(GlgObject)} delegate call when the passed in
     *         record is not <code>null</code>
     */
    @Override
    public Collection<GlgPropertyInfo> findAll(GlgRecord rec) {
        return rec == null ? Collections.emptyList() : findAll(rec.getTarget());
    }
    
    /**
     * Determines if the given object has a mapping in this object instance.
     *
     * @param obj GLG object
     * @return <code>true</code> if the GLG object has a mapping; <code>false</code> otherwise
     */
    public boolean contains(GlgObject obj) {
        
        // True only when a mapped property's record targets this exact object; a match reached
        // only through a tag object does not count.
        boolean containment = false;
        Set<PropertySupport.PropertyWrapper> collection = objToProperty.get(obj);
        if(collection != null) {
            Set<GlgPropertyInfo> properties = new HashSet<>(new PropertySupport.PropertyUnwrapper(collection));
            Iterator<GlgPropertyInfo> iterator = properties.iterator();
            while(iterator.hasNext() && !containment) {
                GlgPropertyInfo info = iterator.next();
                GlgRecord record = info.getRecord();
                if(record != null) {
                    GlgObject obj2 = record.getTarget();
                    containment = obj == obj2;
                }
            }
        }
        return containment;
    }
    
    /**
     * Only the database entry of the replaced property is removed; by this point the path map
     * already holds the new one.
     */
    protected void handleDuplicate(GlgPropertyInfo previous) {
        if(previous != null) {
            database.remove(previous);
        }
    }

    /**
     * Adds a {@link GlgPropertyInfo} instance.
     * <p>
     * Custom logic may be specified using the <code>action</code> parameter
     * for cases when a duplicate {@link GlgPropertyInfo} is discovered
     * during processing
     *
     * @param property property
     * @param flavor the type behavior (resource or public)
     * @param action handler for a replaced duplicate
     * @return <code>true</code> when object is actually added; <code>false</code> otherwise
     */
    protected boolean addImpl(GlgPropertyInfo property, PropertyFlavor flavor, Consumer<GlgPropertyInfo> action) {
        boolean added = false;
        Map<String, GlgPropertyInfo> resourceMap = (flavor == PropertyFlavor.PublicProperty) ?
                                                 pathToPublicProperty :
                                                 pathToResource;
        if(property != null) {
            GlgRecord record = property.getRecord();
            // The record's resource path takes precedence over the property's own path when a
            // record exists.
            String path = record == null ? property.getResourcePath() : record.getResourcePath();
            /*
             * Properties without a resource path are only logged, not registered.
             */
            if(path == null) {
                LogMessageBuilder.create().message("property with no path").operation("addImpl").debug().add("name", property.getName()).log();
            } else {
                // A blank but non-null path falls back to the property name, so such properties
                // are keyed by name.
                if(ComponentUtils.isBlank(path))
                    path = property.getName();
                
                /*
                 *  Path relative to the widget path
                 */
                String relative = makeRelative(path);
                
                /*
                 *  Before start, record the path in the custom set;
                 *  once started, skip paths that are in it.
                 */
                boolean proceed = true;
                // The hint is set only through this method with a HashSet, so the cast holds
                // unless a caller stores another type under HINT_CUSTOM_STUFF.
                Set<String> customs = (Set<String>)getHint(HINT_CUSTOM_STUFF);
                // Before start every registered path is recorded as custom. After start, any
                // property whose relative path was recorded is refused, so a re-add at a path
                // first set up before start returns false and leaves the earlier property in
                // place.
                if(started) {
                    proceed = customs == null || !customs.contains(relative);
                } else {
                    if(customs == null) {
                        customs = new HashSet<>();
                        setHint(HINT_CUSTOM_STUFF, customs);
                    }
                    customs.add(relative);
                }
                
                if(proceed) {
                    /*
                     *  Map properties to resource paths (relative)
                     */
                    GlgPropertyInfo previous = resourceMap.put(relative, property);
                    // Re-adding the same instance does not count as a duplicate. A different
                    // property at the same relative path replaces it in the path map. The replaced
                    // one is tagged with its relative and full paths before the handler sees it.
                    if(previous != null && previous != property) {
                        previous.setValue("relative", relative);
                        previous.setValue("path", path);
                        action.accept(previous);
                    }
                    
                    synchronized(objToProperty) {
                        map(MapOp.Add, property, objToProperty);
                    }

                    added = true;
                    database.add(property);

                    /*
                     *  Derive a display name
                     */
                    property.setValue("hintDisplayName", deCamel(property), true);

                    /*
                     *   Register to receive events from instance
                     */
                    property.addObserver(this);

                    /*
                     *  Register to receive publication state changes of the property
                     */
                    property.addPublicationStateListener(this);
                    
                    // Runs after the derived display name, so the Range labels win over the
                    // deCamel text.
                    loadCustomizations(property);

                    // Public properties are left out of the directory grouping.
                    if(flavor == PropertyFlavor.Resource) {
                        /*
                         *  Collect the resource path based on folders
                         */
                        String key = getOwningDirectory(path);
                        // A single-element path yields "", so top-level resources are grouped
                        // under the empty key. Only a path that splits into nothing is left out of
                        // the directory map.
                        if(key != null) {
                            List<GlgPropertyInfo> list = directoryToResource.get(key);
                            if(list == null) {
                                list = new LinkedList<>();
                                directoryToResource.put(key, list);
                            }
                            list.add(property);
                        }
                    }
                }
            }
        }
        return added;
    }

    /**
     * Delegate method to {@link #addImpl(GlgPropertyInfo, PropertyFlavor, Consumer)}
     * using the {@link PropertyFlavor#Resource} flavor.
     * {@link #defaultDuplicateHandler} is supplied as the last parameter.
     *
     * @param property the property to add
     * @return <code>true</code> when object is actually added; <code>false</code> otherwise
     */
    protected boolean addResource(GlgPropertyInfo property) {
        return addImpl(property, PropertyFlavor.Resource, defaultDuplicateHandler);
    }

    protected boolean addPublicProperty(GlgPropertyInfo property) {
        GlgRecord record = property.getRecord();
        if(record != null) {
            record.setValue("publicProperty", true, true);
        }
        return addImpl(property, PropertyFlavor.PublicProperty, defaultDuplicateHandler);
    }

    /**
     * Determines the "parent folder" (virtual folder path) and returns the "folder" portion of the path.
     * For example, the path "Tree/Tree H/Fill" yields "Tree/Tree H" and
     * "Tree/Fill" yields "Tree" as a result.
     *
     * @param path resource path
     * @return the "parent folder" or <code>null</code> if the path cannot be split
     *
     */
    String getOwningDirectory(String path) {
        String[] elements = NaPathUtils.split(path);
        // Zero elements give null and one element gives "". Otherwise the result is every element
        // but the last, rebuilt with NaPathUtils.
        return elements.length < 1 ? null : (elements.length == 1 ? "" : NaPathUtils.build(Arrays.copyOfRange(elements, 0, elements.length - 1)));
    }

    List<GlgPropertyInfo> findDirectory(String path) {
        String key = getOwningDirectory(path);
        return key == null ? null : directoryToResource.get(key);
    }

    /**
     * Generates new tag object associations for this instance.
     */
    protected void remap() {
        /*
         *  Generate new map
         */
        Map<GlgObject, Set<PropertySupport.PropertyWrapper>> map = new HashMap<>();
        for(GlgPropertyInfo info : database.all()) {
            map(MapOp.Add, info, map);
        }
        
        /*
         *  Clear and use new map
         */
        synchronized(objToProperty) {
            objToProperty.clear();
            objToProperty.putAll(map);
        }
        
        /*
         *  Reload all the properties without commit.
         */
        for(GlgPropertyInfo info : database.all()) {
            // Every registered property is reloaded after the swap, so reloads already see the new
            // tag associations.
            info.reload(false);
        }
    }
    
    /**
     * Defines operations that can be performed on a {@link GlgPropertyInfo} instance.
     *
     */
    protected enum MapOp {
        
        /** Performs an mapping addition */
        Add,
        
        /** Performs an mapping removal */
        Remove
    }
    
    /**
     * Each property is indexed under its record's target object and, when present, under its data
     * tag object, so findAll reaches it through either one. A property without a record is not
     * indexed.
     */
    protected void map(MapOp op, GlgPropertyInfo property, Map<GlgObject, Set<PropertySupport.PropertyWrapper>> map) {
        GlgRecord record = property.getRecord();
        if(record != null) {
            Tag tag = record.getDataTag();
            GlgObject obj = record.getTarget();
            GlgObject tagObj = tag.getTag();
            
            PropertySupport.PropertyWrapper value = new PropertySupport.PropertyWrapper(property);
            Set<PropertySupport.PropertyWrapper> objSet = map.get(obj);
            Set<PropertySupport.PropertyWrapper> tagSet = map.get(tagObj);
            if(op == MapOp.Add) {
                if(objSet == null) {
                    objSet = new FifoSet<>();
                    map.put(obj, objSet);
                }
                if(tagSet == null && tagObj != null) {
                    tagSet = new FifoSet<>();
                    map.put(tagObj, tagSet);
                }
                
                objSet.add(value);
                if(tagSet != null)
                    tagSet.add(value);
            } else {
                // Removal leaves the possibly empty sets in the map; the static remove is a no-op
                // for a null set.
                remove(objSet, property);
                remove(tagSet, property);
            }
        }
    }
    
    /**
     * The index entries are dropped together under a single lock after all the raw removals.
     */
    protected void remove(Collection<GlgPropertyInfo> properties) {
        List<GlgPropertyInfo> removal = new LinkedList<>();
        for(GlgPropertyInfo info : properties) {
            if(info != null && removeRaw(info)) {
                removal.add(info);
            }
        }
        synchronized(objToProperty) {
            for(GlgPropertyInfo info : removal) {
                map(MapOp.Remove, info, objToProperty);
            }
        }
    }
    
    /**
     * Removes the given {@link GlgPropertyInfo} instance from all mappings including resource and public properties maps.
     * @param info the property to remove
     * @return <code>true</code> if the property was found and removed; <code>false</code> otherwise
     */
    protected boolean remove(GlgPropertyInfo info) {
        boolean removed = false;
        if(info != null) {
            boolean proceed = true;
            GlgRecord record = info.getRecord();
            String _path = record == null ? info.getResourcePath() : record.getResourcePath();

            Set<String> customHints = (Set<String>)getHint(HINT_CUSTOM_STUFF);
            // A property at a custom path survives removal unless it carries remove-override set
            // to true; a missing override counts as false.
            if(customHints != null && _path != null && customHints.contains(makeRelative(_path))) {
                Boolean hint = (Boolean)info.getValue("remove-override");
                proceed = hint != null && hint;
            }

            // Nothing is unmapped, unkeyed or disposed unless the database actually held the
            // property.
            if(proceed && database.remove(info)) {
                synchronized(objToProperty) {
                    map(MapOp.Remove, info, objToProperty);
                }
                
                String path = _path;
                if(ComponentUtils.isBlank(path))
                    path = info.getName();
                
                // Both the given and the relative keys are cleared, since addImpl stores under the
                // relative form.
                if(path != null) {
                    pathToResource.remove(path);
                    pathToPublicProperty.remove(path);
                    String relative = makeRelative(path);
                    pathToResource.remove(relative);
                    pathToPublicProperty.remove(relative);
                    List<GlgPropertyInfo> collection = findDirectory(path);
                    if(collection != null) {
                        collection.remove(info);
                        /*
                         *  Prune empty directory
                         */
                        if(collection.isEmpty()) {
                            String dir = getOwningDirectory(path);
                            if(dir != null) {
                                directoryToResource.remove(dir);
                            }
                        }
                    }
                }
                // The property is disposed here, so callers must not reuse it after a true result.
                info.dispose();
                
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Same as remove(GlgPropertyInfo) except that the objToProperty index is left to the caller.
     */
    protected boolean removeRaw(GlgPropertyInfo info) {
        boolean removed = false;
        if(info != null) {
            boolean proceed = true;
            GlgRecord record = info.getRecord();
            String _path = record == null ? info.getResourcePath() : record.getResourcePath();

            Set<String> customHints = (Set<String>)getHint(HINT_CUSTOM_STUFF);
            if(customHints != null && _path != null && customHints.contains(makeRelative(_path))) {
                Boolean hint = (Boolean)info.getValue("remove-override");
                proceed = hint != null && hint;
            }

            if(proceed && database.remove(info)) {
                
                String path = _path;
                if(ComponentUtils.isBlank(path))
                    path = info.getName();
                
                if(path != null) {
                    pathToResource.remove(path);
                    pathToPublicProperty.remove(path);
                    String relative = makeRelative(path);
                    pathToResource.remove(relative);
                    pathToPublicProperty.remove(relative);
                    List<GlgPropertyInfo> collection = findDirectory(path);
                    if(collection != null) {
                        collection.remove(info);
                        /*
                         *  Prune empty directory
                         */
                        if(collection.isEmpty()) {
                            String dir = getOwningDirectory(path);
                            if(dir != null) {
                                directoryToResource.remove(dir);
                            }
                        }
                    }
                }
                info.dispose();
                
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Exposes the database associated with this component
     * @return the {@link GlgDatabase} instance
     */
    public GlgDatabase getDatabase() {
        return database;
    }

    /**
     * Retrieves the resource property registered for the given path
     * 
     * @param path
     *            the resource path to search for
     * @return the property information for the specified resource property or <code>null</code> if no such instance is
     *         available
     */
    public GlgPropertyInfo getResourceProperty(String path) {
        return this.pathToResource.get(path);
    }

    public Optional<GlgPropertyInfo> resource(String path) {
        return Optional.ofNullable(getResourceProperty(path));
    }

    /**
     * Retrieves an unordered collection of {@link GlgPropertyInfo} instances.
     * 
     * @return a collection of {@link GlgPropertyInfo} instances or an empty collection if none are available
     */
    public Collection<GlgPropertyInfo> getResourceProperties() {
        // Read-only view that reflects later registrations.
        return Collections.unmodifiableCollection(pathToResource.values());
    }

    /**
     * Looks for properties contained within the passed in path. If a list is not found a single member list is
     * constructed and returned if the passed in value exits.
     * @param path The name of the group
     * @return a list of resources; otherwise an empty (non-{@code null}) instance
     */
    public List<GlgPropertyInfo> getResourceProperties(String path) {
        // The directory lookup uses the normalized path while the single-property fallback uses
        // the path as given. The directory list is returned as is, not a copy, and the fallback
        // list has fixed size.
        String normalized = NaPathUtils.normalize(path);

        List<GlgPropertyInfo> list = this.directoryToResource.get(normalized);

        if(list == null) {
            GlgPropertyInfo property = getResourceProperty(path);
            if(property != null) {
                list = Arrays.asList(property);
            }
        }

        return list == null ? Collections.emptyList() : list;
    }

    /**
     * Retrieves the public property registered for the given path.
     *
     * @param path public property key
     * @return the property information for the specified public property or <code>null</code> if no such instance is available
     */
    public GlgPropertyInfo getPublicProperty(String path) {
        return this.pathToPublicProperty.get(path);
    }

    /**
     * @return a collection of {@link GlgPropertyInfo} instances or an empty collection if none are available
     */
    public Collection<GlgPropertyInfo> getPublicProperties() {
        return Collections.unmodifiableCollection(this.pathToPublicProperty.values());
    }

    public Collection<String> getContainers() {
        // The key set is returned as is and reflects later changes.
        return directoryToResource.keySet();
    }

    /*-----------------------------------------------------------------------*
     |
     | Property stuff (method override for batching/blocking)
     |
     *-----------------------------------------------------------------------*/


    @Override
    public void addPropertyChangeListener(String s, PropertyChangeListener propertyChangeListener) {
        // Listeners offered after disposal are ignored, so a disposed component keeps none.
        if(!isDisposed()) super.addPropertyChangeListener(s, propertyChangeListener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        if(!isDisposed()) super.addPropertyChangeListener(propertyChangeListener);
    }

    @Override
    public void firePropertyChange(PropertyChangeEvent propertyChangeEvent) {
        // While batching, events are discarded, not queued. Listeners see nothing fired during the
        // batch.
        if(!isBatching()) super.firePropertyChange(propertyChangeEvent);
    }

    @Override
    public void firePropertyChange(String s, Object o, Object o1) {
        // Same batching rule as the event-object form.
        if(!isBatching()) super.firePropertyChange(s, o, o1);
    }

    /*-----------------------------------------------------------------------*
     |
     | Logging
     |
     *-----------------------------------------------------------------------*/
    
    public Logger getLogger() {
        return LoggingManager.getDefault().standard();
    }
    
    /*-----------------------------------------------------------------------*
     |
     | Helper methods
     |
     *-----------------------------------------------------------------------*/
    
    /**
     * Helpful debugging method to dump property information.
     */
    protected void dumpPropertyMap() {
        List<String> collection = new LinkedList<>(this.pathToResource.keySet());
        Collections.sort(collection);
        for(String element : collection) {
            System.out.println(element + " -> " + this.pathToResource.get(element).getName());
        }
    }
    
    /**
     * Used internally to determine if an object has been disposed.
     * 
     * @throws Disposable.ObjectDisposedException
     *             when this object has been disposed
     */
    protected void disposalCheck() {
        if(isDisposed())
            throw new Disposable.ObjectDisposedException("object already disposed");
    }
    
    /**
     * Cuts at the first occurrence of the widget path anywhere in the string. For example, widget
     * path "Gauge" turns "Top/Gauge/Fill" into "Fill". A blank widget path, or one not found,
     * leaves the path unchanged. The path must be non-null.
     */
    protected String makeRelative(String path) {
        String widgetPath = getWidgetpath();
        if(!ComponentUtils.isBlank(widgetPath)) {
            int index = path.indexOf(widgetPath);
            if(index >= 0) {
                path = path.substring(index + widgetPath.length());
                if(path.startsWith("/"))
                    path = path.substring(1);
            }
        }
        return path;
    }

    /**
     * Falls back to the deCamel form, so "FillColor" also finds "Fill Color". The action always
     * runs, with an empty Optional when neither key exists.
     */
    public void resource(String key, Consumer<Optional<PropertyInfo>> action) {
        GlgPropertyInfo property = getResourceProperty(key);
        if(property == null)  {
            key = deCamel(key);
            property = getResourceProperty(key);
        }
        action.accept(Optional.ofNullable(property));
    }

    protected void rename(String key, String path) {
        // Only GlgPropertyInfo instances are renamed, and the given path becomes the display name.
        resource(key, info -> info.ifPresent(propertyInfo -> DesktopUtils.forType(propertyInfo, GlgPropertyInfo.class, property -> rename(property, path))));
    }

    /*-----------------------------------------------------------------------*
     |
     | Hints
     |
     *-----------------------------------------------------------------------*/

    @Override
    public void setHint(String key, Object value, boolean notify) {
        if(notify) {
            // The old value comes through getValue, so the event carries the value before the
            // change.
            Object previous = getValue(key);
            hints.put(key, value);
            firePropertyChange(new PropertyChangeEvent(this, key, previous, value));
        } else {
            hints.put(key, value);
        }
    }

    @Override
    public void setHint(String key, Object value) {
        // Notifies only when not batching.
        setHint(key, value, !isBatching());
    }

    @Override
    public Object getHint(String key) {
        return hints.get(key);
    }

    public Object getHint(String key, Object defValue) {
        // Goes through getValue, so the action keys yield reports, not hints.
        Object value = getValue(key);
        return value == null ? defValue : value;
    }

    @Override
    public void setValue(String key, Object value) {
        setHint(key, value, !isBatching());
    }

    /**
     * Returns the hint for the given key; the action keys {@link #ACTION_RESOURCE_DUMP} and
     * {@link #ACTION_STATISTICS} produce a report instead.
     */
    @Override
    public Object getValue(String key) {
        // A switch on a null String throws NullPointerException, so null goes straight to the hint
        // map.
        if(null == key)
            return getHint(key);
        switch(key) {
            case ACTION_RESOURCE_DUMP: {
                LinkedList rows = new LinkedList<>();
                Collection<GlgPropertyInfo> properties = getDatabase().all();
                GlgUtils.SimpleFormatter formatter = new GlgUtils.SimpleFormatter(this);
                properties.stream().forEach(info -> rows.add(formatter.getRow(info)));
                return new GlgUtils.PropertyReport(formatter, rows);
            }
            case ACTION_STATISTICS: {
                Collection<GlgPropertyInfo> tags = getDatabase().tags();
                LinkedList rows = new LinkedList<>();
                GlgUtils.FilteredFormatter formatter = new GlgUtils.FilteredFormatter(this);
                tags.stream().forEach(info -> rows.add(formatter.getRow(info)));
                return new GlgUtils.PropertyReport(formatter, rows);
            }
            default:
                return getHint(key);
        }
    }

    public static String createPath(String root, String ... remaining) {
        String[] paths = new String[remaining.length + 1];
        paths[0] = root;
        System.arraycopy(remaining, 0, paths, 1, remaining.length);
        return NaPathUtils.build(paths);
    }

    public static void rename(GlgPropertyInfo property, String name) {
        rename(property, name, true);
    }

    public static void rename(GlgPropertyInfo property, String name, boolean commit) {
        // Skipped when the display name already matches, so no redundant value is committed.
        if(property != null && !Objects.equals(property.getDisplayName(), name)) {
            property.setValue("hintDisplayName", name, commit);
        }
    }

    public static void add(PropertySubcategory subcategory, GlgPropertyInfo ... elements) {
        add(subcategory, Arrays.asList(elements));
    }

    public static void add(PropertySubcategory subcategory, List<GlgPropertyInfo> elements) {
        subcategory.add(elements.toArray(new PropertyInfo[elements.size()]));
    }

    public static void add(AbstractWidgetComponent component, PropertySubcategory subcategory, String ... elements) {
        add(component, null, subcategory, elements);
    }

    public static void add(AbstractWidgetComponent component, String root, PropertySubcategory subcategory, String ... elements) {
        final List<GlgPropertyInfo> members = new ArrayList<>(elements.length);
        for(String element : elements) {
            // A blank root leaves each element as the lookup path.
            String path = ComponentUtils.isBlank(root) ? element : NaPathUtils.build(root, element);
            GlgPropertyInfo info = component.getResourceProperty(path);
            if(info == null) {
                String key = NaPathUtils.build("missing", component.getFullPath(), path);
                // Each missing path is logged once per widget full path; the marker is kept as a
                // hint keyed "missing" plus the full path and the path.
                if(component.getValue(key) == null) {
                    component.setValue(key, true);
                    LogMessageBuilder.create(LevelInfo.GLG).debug().error(new RuntimeException(key).fillInStackTrace()).add("widget", component.getName()).add("unfound", path).log();
                }
            } else {
                members.add(info);
            }
        }
        add(subcategory, members);
    }

    /**
     * Matches by identity of the wrapped property, not by equals.
     */
    public static void remove(Set<PropertySupport.PropertyWrapper> collection, GlgPropertyInfo remove) {
        if(collection != null) {
            Iterator<PropertySupport.PropertyWrapper> iterator = collection.iterator();
            while(iterator.hasNext()) {
                if(iterator.next().getProperty() == remove)
                    iterator.remove();
            }
        }
    }

    /** Sets a hint and returns the property (if needed)
     *
     * @param property the property to update
     * @param key the key used to assign to property if it exists
     * @param tip the value to assign to the property if it exists
     * @param <T> the property type
     * @return the [un]modified property */
    public static <T extends PropertyInfo> T setHint(T property, String key, String tip) {
        if(property != null)
            property.setValue(key, tip);
        return property;
    }

    protected BooleanResourceProperty createBooleanResourceProperty(String name, String resource) {
        // The default mapping treats any non-zero value as true and writes 1 or 0.
        return createBooleanResourceProperty(name, resource,
                record -> record.intValue() != 0,
                (record, value) -> record.setValue(value ? 1 : 0));
    }

    protected BooleanResourceProperty createBooleanResourceProperty(String name, String resource,
                                                                    Function<GlgRecord, Boolean> getter,
                                                                    BiConsumer<GlgRecord, Boolean> setter) {
        final BooleanResourceProperty property = new BooleanResourceProperty(name, resource, getter, setter);
        property.addObserver(this);
        return property;
    }

    protected class BooleanResourceProperty extends PropertyEx.BooleanDelegateProperty {

        private final String path;
        private final Function<GlgRecord, Boolean> getter;
        private final BiConsumer<GlgRecord, Boolean> setter;

        public BooleanResourceProperty(String name, String path, Function<GlgRecord, Boolean> getter, BiConsumer<GlgRecord, Boolean> setter) {
            super(name);
            this.path = path;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        public Boolean get() {
            // A missing resource marks the property not applicable and reads as false.
            GlgPropertyInfo property = getResourceProperty(path);
            if(property == null) {
                setApplicable(false);
                LogMessageBuilder.create(Level.WARNING).debug().add("property", "none").add("path", path).log();
            }
            return property == null ? Boolean.FALSE : getter.apply(property.getRecord());
        }

        @Override
        public void set(Boolean value) throws Property.PropertyIOException {
            GlgPropertyInfo property = getResourceProperty(path);
            if(property != null) {
                setter.accept(property.getRecord(), value);
                // The value notification is sent before the reload one. Since this component
                // observes the property, both are forwarded through update(). Without the resource
                // nothing is written or sent.
                sendNotification("propertyValue");
                sendNotification("propertyReload");
            }
        }
    }

    /**
     * Creates a boolean {@link PropertyEx.BooleanDelegateProperty} that stores values in
     * {@link #getPersistenceTag()}. This component is added as an observer of the new property.
     *
     * @param name the property name
     * @param key the persistence key
     * @param defValue the default value
     * @return the new property
     */
    protected BooleanPersistProperty createBooleanPersistProperty(String name, String key, boolean defValue) {
        final BooleanPersistProperty property = new BooleanPersistProperty(name, key, defValue);
        property.addObserver(this);
        return property;
    }

    protected class BooleanPersistProperty extends PropertyEx.BooleanDelegateProperty {

        private final String key;
        private final boolean defValue;

        public BooleanPersistProperty(String name, String key, boolean defValue) {
            super(name);
            this.key = key;
            this.defValue = defValue;
        }

        @Override
        public Boolean get() {
            return getPersistenceField(key, defValue);
        }

        @Override
        public void set(Boolean value) throws Property.PropertyIOException {
            // Same notification order as BooleanResourceProperty.set.
            setPersistenceField(key, value);
            sendNotification("propertyValue");
            sendNotification("propertyReload");
        }
    }

    /**
     * Creates an integer {@link PropertyEx.IntegerDelegateProperty} that stores values in
     * {@link #getPersistenceTag()}. This component is added as an observer of the new property.
     *
     * @param name the property name
     * @param key the persistence key
     * @param defValue the default value
     * @return the new property
     */
    protected IntegerPersistProperty createIntegerPersistProperty(String name, String key, Integer defValue) {
        final IntegerPersistProperty property = new IntegerPersistProperty(name, key, defValue);
        property.addObserver(this);
        return property;
    }

    protected class IntegerPersistProperty extends PropertyEx.IntegerDelegateProperty {

        private final String key;
        private final Integer defValue;

        public IntegerPersistProperty(String name, String key, Integer defValue) {
            super(name);
            this.key = key;
            this.defValue = defValue;
        }

        @Override
        public Integer get() {
            return getPersistenceField(key, defValue);
        }

        @Override
        public void set(Integer value) throws Property.PropertyIOException {
            setPersistenceField(key, value);
            sendNotification("propertyValue");
            sendNotification("propertyReload");
        }
    }

    /**
     * Creates a double {@link PropertyEx.DoubleDelegateProperty} that stores values in
     * {@link #getPersistenceTag()}. This component is added as an observer of the new property.
     *
     * @param name the property name
     * @param key the persistence key
     * @param defValue the default value
     * @return the new property
     */
    protected DoublePersistProperty createDoublePersistProperty(String name, String key, Double defValue) {
        final DoublePersistProperty property = new DoublePersistProperty(name, key, defValue);
        property.addObserver(this);
        return property;
    }

    protected class DoublePersistProperty extends PropertyEx.DoubleDelegateProperty {

        private final String key;
        private final Double defValue;

        public DoublePersistProperty(String name, String key, Double defValue) {
            super(name);
            this.key = key;
            this.defValue = defValue;
        }

        @Override
        public Double get() {
            return getPersistenceField(key, defValue);
        }

        @Override
        public void set(Double value) throws Property.PropertyIOException {
            setPersistenceField(key, value);
            sendNotification("propertyValue");
            sendNotification("propertyReload");
        }
    }

    /**
     * Creates a string {@link PropertyEx.StringDelegateProperty} that stores values in
     * {@link #getPersistenceTag()}. This component is added as an observer of the new property.
     *
     * @param name the property name
     * @param key the persistence key
     * @param defValue the default value
     * @return the new property
     */
    protected StringPersistProperty createStringPersistProperty(String name, String key, String defValue) {
        final StringPersistProperty property = new StringPersistProperty(name, key, defValue);
        property.addObserver(this);
        return property;
    }

    protected class StringPersistProperty extends PropertyEx.StringDelegateProperty {

        private final String key;
        private final String defValue;

        public StringPersistProperty(String name, String key, String defValue) {
            super(name);
            this.key = key;
            this.defValue = defValue;
        }

        @Override
        public String get() {
            return getPersistenceField(key, defValue);
        }

        @Override
        public void set(String value) throws Property.PropertyIOException {
            setPersistenceField(key, value);
            sendNotification("propertyValue");
            sendNotification("propertyReload");
        }
    }

    /**
     * Sets the display names of the Range limit properties for the given
     * {@link GlgPropertyInfo} instance.
     *
     * @param property the property to initialize
     */
    protected void loadCustomizations(GlgPropertyInfo property) {
        if(property != null) {
            String path = property.getResourcePath();
            // Expects a non-null resource path. Every "Range" is stripped from the element, so
            // "RangeLowLow" selects "LowLow". Anything other than the four limit names keeps its
            // current display name.
            if(path.matches(".*Range.*")) {
                String leaf = NaPathUtils.dir(path).replaceAll("Range", "");
                String text = null;
                switch(leaf) {
                    case "Low":
                        text = "<html>Range Low <span style=\"font-size:8px\">(Warning)</span>";
                        break;
                    case "High":
                        text = "<html>Range High <span style=\"font-size:8px\">(Warning)</span>";
                        break;
                    case "LowLow":
                        text = "<html>Range Low-Low <span style=\"font-size:8px\">(Alarm)</span>";
                        break;
                    case "HighHigh":
                        text = "<html>Range High-High <span style=\"font-size:8px\">(Alarm)</span>";
                        break;
                }
                if(text != null)
                    property.setValue("hintDisplayName", text);
            }
        }
    }

    protected void loadCustomizations() {

    }


    /**
     * Shortcut to {@link Tag#getSource()}, converted to a Map, and {@link Map#getOrDefault(Object, Object)}.
     */
    protected <T> T getPersistenceField(Object key, T defValue) {
        // The tag source is parsed into a new map on each read. The stored value must match T, or
        // the caller gets a ClassCastException.
        final Map map = getPersistenceMap();
        return (T)map.getOrDefault(key, defValue);
    }

    /**
     * Read-modify-write of the whole map, written back as the tag's "persistence" field, so other
     * keys are preserved.
     */
    protected void setPersistenceField(Object key, Object value) {
        final Map map = getPersistenceMap();
        map.put(key, value);
        Tag tag = getPersistenceTag();
        String data = GlgUtils.toString(map);
        Tag.TagInfo update = new Tag.TagInfo("persistence", data);
        tag.setFields(update);
    }

    protected Map getPersistenceMap() {
        Tag tag = getPersistenceTag();
        String source = tag.getSource();
        Map map = GlgUtils.toMap(source);
        return map;
    }

    /**
     * Prefers the data tag of a registered WidgetType property; otherwise the WidgetType resource
     * object of the widget is wrapped directly.
     */
    protected Tag getPersistenceTag() {
        Tag tag;

        GlgObject main = getWidget().getTarget();
        GlgPropertyInfo info = getResourceProperty("WidgetType");
        if(info == null) {
            GlgObject object = main.GetResourceObject("WidgetType");
            tag = new Tag(object);
        } else {
            GlgRecord record = info.getRecord();
            tag = record.getDataTag();
        }

        return tag;
    }

    protected void execute(String key, Consumer<GlgPropertyInfo> method) {
        // The key passes through NaPathUtils.build before lookup; a missing resource is silently
        // skipped.
        GlgPropertyInfo property = getResourceProperty(NaPathUtils.build(key));
        if(property != null)
            PropertySupport.applyToFamily(property, method);
    }

    /*-----------------------------------------------------------------------*
     |
     | Constraint helpers
     |
     *-----------------------------------------------------------------------*/

    /**
     * Utility method to construct a constrain test and take action if it fails. Places a log entry on the fail
     * condition.
     * @param parent the parent object to constrain with
     * @param object the object to constrain
     * @return <code>true</code> when the constrain passes; <code>false</code> otherwise
     */
    protected boolean constrain(GlgObject parent, GlgObject object) {
        Logger logger = getLogger();
        // A failed constraint is only logged at info level and reported through the result.
        boolean contained = parent.ConstrainObject(object);
        if(!contained)
            logger.info("Constrain failed...");
        return contained;
    }

    /*-----------------------------------------------------------------------*
     |
     | Inner types
     |
     *-----------------------------------------------------------------------*/
    
    public static class FifoQueue<T> {

        private final LinkedList<T> queue = new LinkedList<>();

        private int capacity = 1000000;

        public <T> T[] toArray(T[] t) {
            return queue.toArray(t);
        }
        /**
         * Creates a queue with the default capacity.
         */
        public FifoQueue() {}
        public FifoQueue(int capacity) { this.capacity = capacity; }

        public int size() { return queue.size(); }

        public boolean isEmpty() { return queue.isEmpty(); }

        public T peek() { return queue.isEmpty() ? null : queue.getFirst(); }

        public int getCapacity() { return capacity; }

        public void setCapacity(int capacity) {
            this.capacity = capacity;
            // Shrinking the capacity trims immediately.
            truncate();
        }

        public void pushAll(Collection<T> values) {
            queue.addAll(values);
            truncate();
        }

        public boolean push(T t) {
            boolean change = queue.add(t);
            truncate();
            return change;
        }

        public T pop() { return queue.isEmpty() ? null : queue.removeFirst(); }

        public boolean addAll(Collection<? extends T> values) {
            boolean change = queue.addAll(values);
            truncate();
            return change;
        }

        public void copyTo(Collection<T> collection) { collection.addAll(queue); }

        /**
         * Copies everything and then clears, leaving the queue empty.
         */
        public void emptyTo(Collection<T> collection) { collection.addAll(queue); queue.clear(); }

        public void clear() { queue.clear(); }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + " size " + size();
        }

        protected void truncate() {
            int size = getCapacity();
            // Drops from the head, so the oldest entries go first. With capacity 3, pushing a, b,
            // c, d leaves b, c, d. A capacity of zero or less empties the queue.
            while(!queue.isEmpty() && queue.size() > size) {
                queue.removeFirst();
            }
        }
    }

    public abstract static class Rule extends Disposable.DisposableAdapter implements Observer {

        private final DesktopUtils.CyclePreventer worker = new DesktopUtils.CyclePreventer();
        private final List<GlgPropertyInfo> properties = new LinkedList<>();

        protected abstract void update();
        protected abstract boolean isExecutable(Object arg);

        @Override
        public void update(Observable o, Object arg) {
            worker.execute(data -> {
                if(isExecutable(arg)) {
                    update();
                }
            });
        }

        @Override
        public void dispose() {
            // Observers are detached only on the first dispose; the superclass then records the
            // disposed state.
            if(!isDisposed()) {
                properties.forEach(p -> p.deleteObserver(this));
                properties.clear();
            }
            super.dispose();
        }

        protected Collection<GlgPropertyInfo> getProperties() {
            return Collections.unmodifiableCollection(properties);
        }

        protected void add(Collection<GlgPropertyInfo> properties) {
            properties.forEach(p -> add(p));
        }

        protected void add(GlgPropertyInfo property) {
            disposalCheck();
            // Removing before adding keeps this rule registered once on the property even if it is
            // added again.
            property.deleteObserver(this);
            property.addObserver(this);
            properties.add(property);
        }
    }

    public static class RangeRule extends Rule {

        enum Limit { LowLow, Low, High, HighHigh }

        static final String RANGE_MSG = "<html>Range limits should follow the convention:<br>" +
                "LowLow &lt;= Low &lt;= High &lt;= HighHigh";

        private final Map<Limit, LinkedList<GlgPropertyInfo>> map = new HashMap<>();

        private boolean loadPass = false;
        private boolean loaded = true;

        public RangeRule() {
            map.put(Limit.Low, new LinkedList<>());
            map.put(Limit.LowLow, new LinkedList<>());
            map.put(Limit.High, new LinkedList<>());
            map.put(Limit.HighHigh, new LinkedList<>());
        }

        @Override
        public void dispose() {
            if(!isDisposed()) {
                map.clear();
            }
            super.dispose();
        }

        /**
         * loaded starts true and is cleared as soon as any limit list is empty. loadPass latches a
         * successful check, so later calls skip the scan.
         */
        protected boolean isLoaded() {
            if(!loadPass) {
                Iterator<Limit> iterator = map.keySet().iterator();
                while(loaded && iterator.hasNext()) {
                    Limit limit = iterator.next();
                    loaded = !map.get(limit).isEmpty();
                }
            }

            if(loaded) {
                loadPass = true;
                return loaded;
            } else {
                return false;
            }
        }

        /**
         * Only property events trigger an update.
         */
        @Override
        protected boolean isExecutable(Object arg) { return DesktopUtils.isPropertyEvent(arg); }

        @Override
        protected void add(GlgPropertyInfo property) {
            disposalCheck();
            String name = property.getName().toLowerCase();
            boolean added = false;

            // The order of these tests matters. "rangelowlow" has 'w' before its final "low", so
            // it fails the first pattern and falls through to ".*lowlow". "rangelow" has 'e'
            // before it and lands in Low. A bare "low" or "high" matches nothing, because the
            // character class needs one preceding character. Names matching none of the four are
            // not tracked.
            if(name.matches(".*[^w]low")) {
                added = map.get(Limit.Low).add(property);
            } else if(name.matches(".*[^h]high")) {
                added = map.get(Limit.High).add(property);
            } else if(name.matches(".*lowlow")) {
                added = map.get(Limit.LowLow).add(property);
            } else if(name.matches(".*highhigh")) {
                added = map.get(Limit.HighHigh).add(property);
            }

            if(added)
                super.add(property);
        }

        @Override
        protected void update() {
            if(isLoaded()) {
                // Only the first property collected for each limit takes part in the check; any
                // further ones are observed but not read.
                final GlgPropertyInfo low = map.get(Limit.Low).getFirst();
                double _low = low.getRecord().doubleValue();
                final GlgPropertyInfo high = map.get(Limit.High).getFirst();
                double _high = high.getRecord().doubleValue();

                final GlgPropertyInfo lowlow = map.get(Limit.LowLow).getFirst();
                double _lowlow = lowlow.getRecord().doubleValue();
                final GlgPropertyInfo highhigh = map.get(Limit.HighHigh).getFirst();
                double _highhigh = highhigh.getRecord().doubleValue();

                // When Low and High are both zero the warning pair is treated as disabled and
                // takes the alarm values, so the ordering test then only checks LowLow <=
                // HighHigh. For example, LowLow=10, Low=0, High=0, HighHigh=90 passes, and Low and
                // High get the "Disabled" tooltip.
                boolean applyFirst = _low != 0 || _high != 0;
                if(!applyFirst) {
                    _low = _lowlow;
                    _high = _highhigh;
                }

                // This test uses the original LowLow/HighHigh values, since they are only
                // overwritten below. When both are zero the alarm pair copies the (possibly
                // substituted) warning values, so the test reduces to Low <= High. If all four are
                // zero, every comparison is 0 <= 0 and the test passes.
                boolean applySecond = _lowlow != 0 || _highhigh != 0;
                if(!applySecond) {
                    _lowlow = _low;
                    _highhigh = _high;
                }

                // constraints low-low <= low <= high <= high-high
                boolean test = _lowlow <= _low && _low <= _high && _high <= _highhigh;

                if(applyFirst) {
                    low.setValue("hintWarning", !test);
                    low.setValue("hintToolTip", test ? low.getDisplayName() : RANGE_MSG);
                    high.setValue("hintWarning", !test);
                    high.setValue("hintToolTip", test ? high.getDisplayName() : RANGE_MSG);
                } else {
                    low.setValue("hintWarning", false);
                    low.setValue("hintToolTip", low.getDisplayName() + " <i>Disabled</i>");
                    high.setValue("hintWarning", false);
                    high.setValue("hintToolTip", high.getDisplayName() + " <i>Disabled</i>");
                }

                if(applySecond) {
                    lowlow.setValue("hintWarning", !test);
                    lowlow.setValue("hintToolTip", test ? lowlow.getDisplayName() : RANGE_MSG);
                    highhigh.setValue("hintWarning", !test);
                    highhigh.setValue("hintToolTip", test ? highhigh.getDisplayName() : RANGE_MSG);
                } else {
                    lowlow.setValue("hintWarning", false);
                    lowlow.setValue("hintToolTip", lowlow.getDisplayName() + " <i>Disabled</i>");
                    highhigh.setValue("hintWarning", false);
                    highhigh.setValue("hintToolTip", highhigh.getDisplayName() + " <i>Disabled</i>");
                }
            }
        }
    }

    public static class Repeater implements PropertyChangeListener {

        private final PropertyChangeSupport target;

        public Repeater(PropertyChangeSupport target) {
            this.target = target;
        }

        /**
         * <p>
         * Re-fires the event on the target.
         * </p>
         *
         * @param evt A PropertyChangeEvent object describing the event source and the property that has changed.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // When the target is an AbstractWidgetComponent, the re-fired event is dropped while
            // that target is batching.
            target.firePropertyChange(evt);
        }
    }

    /**
     * One RangeRule is made per Xform-bearing property whose Xform has a non-blank name. Members
     * are found through findAll, so they must already be indexed. A rule with a limit missing
     * stays inert, because update checks isLoaded.
     */
    public static Collection<RangeRule> loadRules(AbstractWidgetComponent component) {
        final List<RangeRule> rules = new LinkedList<>();
        Collection<GlgPropertyInfo> forms = component.getDatabase().xforms();
        for(GlgPropertyInfo form : forms) {
            GlgRecord record = form.getRecord();
            if(record != null  && record.hasResource("Xform")) {
                GlgObject object = record.queryResource(() -> "Xform");
                if(object != null && !ComponentUtils.isBlank(object.GetObjectName())) {
                    GlgList children = new GlgList(object);
                    RangeRule rule = new RangeRule();
                    for(GlgObject element : children) {
                        // Unnamed children are skipped.
                        if(!ComponentUtils.isBlank(element.GetObjectName())) {
                            Collection<GlgPropertyInfo> elements = component.findAll(element);
                            rule.add(elements);
                        }
                    }
                    rules.add(rule);
                    rule.update();
                }
            }
        }
        return rules;
    }

    /**
     * <p>
     *     Defines an exception thrown when a client calls a widget for an object type and there is not an
     *     associated element.
     * </p>
     * <p>
     *     The methods {@link #getPath()} and {@link #getWidget()} can be queried for additional information.
     * </p>
     */
    public static class MissingResourceObjectException extends Exception {

        private final WidgetComponent widget;
        private final String path;

        /**
         * Defines a constructor accepting widget and the queried path.
         *
         * @param widget the throwing widget
         * @param path the queried path
         *
         * @see #getPath()
         * @see #getWidget()
         */
        public MissingResourceObjectException(WidgetComponent widget, String path) {
            // widget must be non-null, since the message reads its type.
            super("Widget (" + widget.getType() + ") did not contain property for path [" + path + "]");
            this.widget = widget;
            this.path = path;
        }

        /**
         * Returns the associated widget.
         *
         * @return the associated widget
         */
        public WidgetComponent getWidget() {
            return widget;
        }

        /**
         * Returns the associated path used in the query to the associated widget.
         *
         * @return the associated path used in the query to the associated widget
         */
        public String getPath() {
            return path;
        }
    }

    static class FifoSet<E> extends AbstractSet<E> {

        /**
         * The backing map.
         */
        private final HashMap<E, Object> map;

        // Dummy value to associate with an Object in the backing Map
        private static final Object PRESENT = new Object();

        public FifoSet() {
            this.map = new HashMap<>();
        }

        /**
         * Constructs a new set containing the elements in the specified collection.
         * The <tt>HashMap</tt> is created with default load factor (0.75) and an initial capacity sufficient to contain
         * the elements in the specified collection.
         *
         * @param c the collection whose elements are to be placed into this set
         * @throws NullPointerException if the specified collection is null
         */
        public FifoSet(Collection<? extends E> c) {
            // Sized so the elements fit without a rehash at load factor 0.75, with a floor of 16.
            // For example, 30 elements give (int)(30 / .75) + 1 = 41, and 5 elements give 16.
            map = new HashMap<>(Math.max((int) (c.size() / .75f) + 1, 16));
            addAll(c);
        }

        /**
         * Returns an iterator over the elements in this set.  The elements
         * are returned in no particular order.
         *
         * @return an Iterator over the elements in this set
         */
        @Override
        public Iterator<E> iterator() {
            // Iteration follows the backing HashMap, not insertion order.
            return map.keySet().iterator();
        }

        /**
         * Returns the number of elements in this set (its cardinality).
         *
         * @return the number of elements in this set (its cardinality)
         */
        @Override
        public int size() {
            return map.size();
        }

        /**
         * Returns <tt>true</tt> if this set contains no elements.
         *
         * @return <tt>true</tt> if this set contains no elements
         */
        @Override
        public boolean isEmpty() {
            return map.isEmpty();
        }

        /**
         * Returns <tt>true</tt> if this set contains the specified element.
         *
         * @param o element whose presence in this set is to be tested
         * @return <tt>true</tt> if this set contains the specified element
         */
        @Override
        public boolean contains(Object o) {
            return map.containsKey(o);
        }

        /**
         * Adds the specified element to this set, replacing an equal element that is already present.
         *
         * @param e element to be added to this set
         * @return <tt>true</tt> if this set did not already contain the specified
         * element
         */
        @Override
        public boolean add(E e) {
            // Removing first makes the instance just passed the stored key. HashMap.put alone
            // would keep the existing equal key and only replace the value.
            map.remove(e);
            return map.put(e, PRESENT) == null;
        }

        /**
         * Removes the specified element from this set if it is present.
         *
         * @param o object to be removed from this set, if present
         * @return <tt>true</tt> if the set contained the specified element
         */
        @Override
        public boolean remove(Object o) {
            // Every value stored is PRESENT, so this is true exactly when the element was mapped.
            return map.remove(o) == PRESENT;
        }

        /**
         * Removes all of the elements from this set.
         * The set will be empty after this call returns.
         */
        @Override
        public void clear() {
            map.clear();
        }
    }

    public static class GlgDatabase {

        private final AbstractCollection<GlgPropertyInfo> properties = new HashSet<>();
        private final AbstractCollection<GlgPropertyInfo> exportTags = new HashSet<>();
        private final AbstractCollection<GlgPropertyInfo> dynamicExportTags = new HashSet<>();
        private final AbstractCollection<GlgPropertyInfo> xForms = new HashSet<>();
        private final AbstractCollection<GlgPropertyInfo> tags = new HashSet<>();
        private final AbstractCollection<GlgPropertyInfo> actions = new HashSet<>();

        private final AbstractWidgetComponent widget;

        public GlgDatabase(AbstractWidgetComponent widget) {
            this.widget = widget;
        }

        public void add(GlgPropertyInfo property) {
            if(property != null) {
                properties.add(property);
                // With first set, a non-Publication property is never removed from tags, since it
                // cannot be there yet.
                updateTag(property, true);

                GlgRecord record = property.getRecord();
                if(record != null) {
                    Object object = record.getHint("ExTagObject");
                    if(object != null)
                        exportTags.add(property);

                    object = record.getHint("EXPORT_DYN_TAG");
                    // The hint must be a Boolean when present, or the cast throws.
                    if(object != null && (Boolean)object)
                        dynamicExportTags.add(property);

                    if(record.hasResource("Xform"))
                        xForms.add(property);

                    object = record.getValue("Actions");
                    // The "Actions" value must be a Boolean when present.
                    if(object != null && (Boolean)object)
                        actions.add(property);
                }
            }
        }

        public boolean remove(GlgPropertyInfo property) {
            exportTags.remove(property);
            dynamicExportTags.remove(property);
            xForms.remove(property);
            actions.remove(property);
            // The tags collection is not touched here; orphanTags() later drops entries no longer
            // in properties. The result reflects only the main collection.
            return properties.remove(property);
        }

        public void dispose() {
            for(GlgPropertyInfo info : properties) {
                boolean dispose = true;
                GlgRecord record = info.getRecord();
                if(record != null) {
                    // Properties owned by another component are kept alive; only unowned ones or
                    // those owned by this widget are disposed. The observer link is dropped either
                    // way.
                    AbstractWidgetComponent widget = (AbstractWidgetComponent)record.getValue("hintOwningObject");
                    dispose = widget == null || widget == this.widget;
                }
                info.deleteObserver(widget);
                if(dispose)
                    info.dispose();
            }
            properties.clear();
            exportTags.clear();
            dynamicExportTags.clear();
            tags.clear();
            xForms.clear();
        }

        public Collection<GlgPropertyInfo> all() { return Collections.unmodifiableCollection(properties); }
        public Collection<GlgPropertyInfo> exportTags() { return Collections.unmodifiableCollection(exportTags); }
        public Collection<GlgPropertyInfo> exportDynamicTags() { return Collections.unmodifiableCollection(dynamicExportTags); }
        public Collection<GlgPropertyInfo> xforms() { return Collections.unmodifiableCollection(xForms); }
        public Collection<GlgPropertyInfo> tags() { return Collections.unmodifiableCollection(tags); }
        /**
         * Collects first and removes afterwards, since removing from the HashSet while iterating
         * it would throw ConcurrentModificationException. This removes the orphans from tags, so
         * each one is reported once.
         */
        public Collection<GlgPropertyInfo> orphanTags() {
            List<GlgPropertyInfo> orphans = new LinkedList<>();
            tags.forEach(tag -> {
                if(!properties.contains(tag))
                    orphans.add(tag);
            });
            orphans.forEach(tags::remove);
            return orphans;
        }
        public Collection<GlgPropertyInfo> actions() { return Collections.unmodifiableCollection(actions); }

        /**
         * Updates the tags collection depending on whether the property's data tag
         * is a "Publication" tag.
         * @param property the property to update
         */
        public void updateTag(GlgPropertyInfo property) {
            updateTag(property, false);
        }

        /**
         * Updates the tags collection depending on whether the property's data tag
         * is a "Publication" tag.
         * @param property the property to update
         * @param first indicates that main collection is being populated - we do not do any removal
         */
        void updateTag(GlgPropertyInfo property, boolean first) {
            GlgRecord record = property.getRecord();
            if(record != null) {
                Tag dataTag = record.getDataTag();
                String name = dataTag.getTagName();
                // Only an exact, case-sensitive "Publication" tag name counts.
                if("Publication".equals(name)) {
                    tags.add(property);
                } else if(!first) {
                    tags.remove(property);
                }
            }
        }
    }

    public static void applyEvents(GlgPropertyInfo property, LinkedList<PublicationChangeEvent> events) {
        GlgRecord.RecordFormatConversionException ex = null;
        GlgRecord record = property.getRecord();
        for(PublicationChangeEvent event : events) {
            try {
                record.apply(event);
            } catch(GlgRecord.RecordFormatConversionException exception) {
                ex = exception;
            }
        }
        events.clear();
        // Every event is attempted even after a failure; only the last failure is logged. The
        // event list is cleared whether or not any event failed.
        if(ex != null) {
            String name = record.getName();
            String dataTypeName = String.valueOf(record.getDataType());
            String str = name + " expects type " + dataTypeName + ", " + ex.getLocalizedMessage();
            LoggingManager.getDefault().standard().log(Level.WARNING, str);
        }
    }
}
