/*
 * Wraps one GLG object, plus an optional resource path inside it, as a record whose value can be
 * read and written as a number, text or point. Per-record state lives in a string-keyed hint map
 * that doubles as the Hintable property store, and most writes to it notify java.util.Observable
 * observers, filtered by isNotifyable. Publication data enters through
 * setValue(PublicationChangeEvent) or apply. It is converted according to getDataType and an
 * optional value-type hint, written to the GLG resource, and then relayed to the
 * PublicationUpdateListeners of this record and its siblings. Per-name state watchers feed the
 * state listeners. Once dispose runs, notifications stop and listener registration is ignored.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgDataSampleNode;
import com.genlogic.GlgObject;
import com.genlogic.GlgPoint;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.config.AbstractGlgRecordProperty;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.glg.widgets.SiblingLookup;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.naps.Utils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.naps.PublicationType;
import com.sybero.util.Applicable;
import com.sybero.util.Base64;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.Timestamp;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonValue;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * Sibling records, found through the "siblingLookup" hint, form a family that shares tag changes,
 * value-type hints and publication listeners. The Observable argument is a key string or some
 * other object.
 */
public class GlgRecord extends Observable implements GlgEventSource, Disposable, Applicable, ConfigurationUtilities.Hintable, JsonSupplier {
    public static final String HINT_OWNING_OBJECT = "hintOwningObject";
    /**
     * These hints name the x, y and z publications of a geometric record. updateTagSourceHints
     * refills them from positions 0, 1 and 2 of the data tag source, as read by
     * AbstractGlgRecordProperty.get, whenever the tag value changes.
     */
    @HintType(type = String.class) public static final String G_RESOURCE_X = "gResX";
    @HintType(type = String.class) public static final String G_RESOURCE_Y = "gResY";
    @HintType(type = String.class) public static final String G_RESOURCE_Z = "gResZ";
    @HintType(type = String.class) public static final String TRIGGER = "trigger";
    @HintType(type = Boolean.class) public static final String TRIGGER_ENABLED = "triggerEnabled";
    /**
     * unconstrain writes this as the tag's second field when it renames the record back to its
     * export name.
     */
    public static final String UNCONSTRAINED = "$unconstrained";
    @HintType(type = GlgObject.class) public static final String HINT_ATTRIBUTE = "attribute";
    @HintType(type = Boolean.class) public static final String HINT_CONSTRAIN_STATE = "hintConstrainState";
    @HintType(type = Boolean.class) public static final String HINT_EXPORT_DYN_TAG = "EXPORT_DYN_TAG";
    @HintType(type = String.class) public static final String HINT_EXPORT_DYN_TAG_NAME = "EXPORT_DYN_TAG_NAME";
    @HintType(type = GlgRecord.class) public static final String HINT_EXPORT_TAG_OBJECT = "ExTagObject";
    @HintType(type = Tag.class) public static final String HINT_EXPORT_TAG = "ExTagObjectTag";
    /**
     * A Function applied to each geometric value built from a multi-publication event before it is
     * written. When it is absent, the point is written unchanged.
     */
    @HintType (type = Function.class) public static final String HINT_FILTER_VALUE = "filterValue";
    /**
     * Supplier of the expected value class. When it yields Color, numeric or text publications are
     * turned into color points, and getValueTypeHint falls back to a sibling's supplier when this
     * record has none.
     */
    @HintType(type = Supplier.class) public static final String HINT_VALUE_TYPE = "valueTypeSupplier";
    /**
     * A Consumer that setValue(PublicationChangeEvent) calls instead of apply. dispose clears it.
     */
    public static final String HINT_PUBLICATION_HANDLER = "publicationHandler";
    public static final String HINT_SETTER_STRING = "stringConsumer";
    public static final String HINT_SETTER_NUMBER = "numberConsumer";
    public static final String HINT_SETTER_GEO = "geoConsumer";

    /**
     * Event argument for publication-driven writes. isNotifyable suppresses it, so observers are
     * not told of these writes; the listeners added through addPublicationUpdateListener are
     * informed in apply instead.
     */
    public static final String PUBLICATION_UPDATE = "publicationUpdateReceived";
    public static final String PROPERTY_STRUCTURE = "propertyStructure";
    public static final String PROPERTY_TAG = "propertyTag";
    /**
     * Runs when the data tag's propertyValue changes. It recomputes the geometric x/y/z source
     * hints of this record and every sibling, restarts the conversion-error decimator, and has
     * each family member announce PROPERTY_TAG.
     */
    private final PropertyChangeListener tagListener = event -> {
        updateTagSourceHints();
        getSiblings().forEach(record -> {
            if (record != GlgRecord.this) {
                record.updateTagSourceHints();
            }
        });
        resetDecimation();
        applyToFamily(GlgRecord.this, member -> member.sendNotification(PROPERTY_TAG));
    };
    /**
     * Hint keys holding the LinkedLists of update and state listeners. The lists are created
     * lazily on the first add and read under the record's monitor.
     */
    private static final String NAPS_EVENT_LISTENER_LIST = "napsEventListenerList";
    private static final String NAPS_STATE_EVENT_LISTENER_LIST = "napsStateEventListenerList";
    /**
     * Holds the record itself; only the copying constructor sets it.
     */
    @HintType(type = GlgRecord.class) public static final String RECORD = "_record_";
   
    /**
     * One watcher per publication name, created by the first setPublicationStateWatcher call. It
     * stays null until then, so every reader checks for null, and it is guarded by the record's
     * monitor.
     */
    private Map<String, PublicationStateWatcher> napsStatus = null;
    /**
     * Registered on every watcher in napsStatus, it forwards each state change to the state
     * listeners. The list is fetched under the monitor, but the listeners are called without
     * holding it.
     */
    private final DesktopUtils.ConsumableChangeEventListener napsStatusRepeater = evt -> {
        Collection<DesktopUtils.ConsumableChangeEventListener> listeners;
        synchronized (GlgRecord.this) {
            listeners = (Collection<DesktopUtils.ConsumableChangeEventListener>) getHint(NAPS_STATE_EVENT_LISTENER_LIST);
        }
        if (listeners != null) {
            for (DesktopUtils.ConsumableChangeEventListener listener : listeners) {
                listener.stateChanged(evt);
            }
        }
    };

    /**
     * Backing store for hints and Hintable values. Keys include the public constants above plus
     * internal keys such as "Name", "siblingLookup" and "decimator". Null values are stored like
     * any other value.
     */
    private final Map<String, Object> hints = new HashMap<>();

    /**
     * Factory forms of the constructors. Both throw IllegalArgumentException when no target GLG
     * object is available.
     */
    public static GlgRecord of(final GlgObject owner) throws IllegalArgumentException {
        return new GlgRecord(owner);
    }
    public static GlgRecord of(final GlgRecord record) throws IllegalArgumentException {
        return new GlgRecord(record);
    }
    /**
     * @param record source record
     * @throws IllegalArgumentException on missing target
     */
    public GlgRecord(final GlgRecord record) throws IllegalArgumentException {
        // Copies the path and target, then the attribute and the sibling lookup from the source
        // record.
        this(record.getResourcePath(), record.getTarget());
        hints.put(RECORD, this);
        hints.put(HINT_ATTRIBUTE, record.getValue(HINT_ATTRIBUTE));
        hints.put("siblingLookup", record.getHint("siblingLookup"));
        // When the source refers to an export-tag record, names come from that export tag. The
        // sibling lookup is also pushed into the export record so it can find the same family.
        final GlgRecord exportRecord = (GlgRecord) record.getHint(HINT_EXPORT_TAG_OBJECT);
        if (exportRecord != null) {
            setFormatter(new ExportTagNameExtractor());
            final Object siblingLookup = record.getHint("siblingLookup");
            hints.put("siblingLookup", siblingLookup);
            exportRecord.setValue("siblingLookup", siblingLookup);
            hints.put(HINT_EXPORT_TAG_OBJECT, exportRecord);
            // Makes the export record create and cache its ExportTag now.
            exportRecord.getExportTag();
            // publicProperty is set only for an applicable source that also has an export record.
            if (record.isApplicable()) {
                hints.put("publicProperty", true);
            }
        }
    }

    public GlgRecord(final GlgObject target) throws IllegalArgumentException {
        this("", target);
    }

    public GlgRecord(final String resourcePath, final GlgObject target, final GlgObject attribute) throws IllegalArgumentException {
        this(resourcePath, target);
        hints.put(HINT_ATTRIBUTE, attribute);
    }

    public GlgRecord(final String resourcePath, final GlgObject target) throws IllegalArgumentException {
        // A null target is refused before any field is set. A null path becomes "", so
        // getResourcePath and recordName never yield null.
        if (target == null) {
            throw new IllegalArgumentException("GlgObject cannot be null, recordPath: " + resourcePath);
        }
        this.recordPath = resourcePath == null ? "" : resourcePath;
        this.recordName = resourcePath == null ? "" : NaPathUtils.dir(resourcePath);
        this.target = target;
        // Data and object type are fixed here from the target. getDataType can still be overridden
        // later through the "DataType" hint.
        this.type = DataType.typeOf(target);
        this.objType = ObjectType.typeOf(target);

        // The tag must exist before updateTagSourceHints below, which reads its source. The tag
        // keeps a back-reference to this record under "hintRecord" and calls tagListener on value
        // changes.
        this.tag = new Tag(this);
        this.tag.setValue("hintRecord", this);
        this.tag.addPropertyChangeListener("propertyValue", tagListener);

        // The name comes from the GLG object name, falling back to its Name string resource. It is
        // cached in the "Name" hint, which DefaultNameExtractor reads.
        String name = target.GetObjectName();
        if (name == null) {
            name = target.GetSResource("Name");
        }
        hints.put("Name", name);
        hints.put("resourceProperty", true);
        updateTagSourceHints();
    }
 
    public boolean isApplicable() {
        return this.applicable;
    }

    public void setApplicable(final boolean applicable) {
        this.setApplicable(applicable, true);
    }

    public void setApplicable(final boolean applicable, final boolean propagate) {
        // The XOR means only a real change is stored, and "hintApplicable" is sent only then and
        // only when propagate is true. For example, setting true when it is already true does
        // nothing.
        if (this.applicable ^ applicable) {
            this.applicable = applicable;
            if (propagate) {
                this.sendNotification("hintApplicable");
            }
        }
    }

    @Override public void dispose() {
        // disposed is set first, so isNotifyable blocks every later notification and both
        // add-listener methods become no-ops. Watchers are then detached from the repeater, the
        // tag and observers are released, and the lazily created listener lists are emptied in
        // place.
        this.disposed = true;

        if (this.napsStatus != null) {
            this.napsStatus.entrySet().forEach((entry) -> {
                entry.getValue().removeChangeListener(this.napsStatusRepeater);
            });
        }

        this.tag.dispose();
        this.deleteObservers();

        final Collection<PublicationUpdateListener> listeners = (Collection<PublicationUpdateListener>) this.getHint(NAPS_EVENT_LISTENER_LIST);
        if (listeners != null) {
            listeners.clear();
        }

        final Collection<DesktopUtils.ConsumableChangeEventListener> stateListeners = (Collection<DesktopUtils.ConsumableChangeEventListener>) this.getHint(NAPS_STATE_EVENT_LISTENER_LIST);
        if (stateListeners != null) {
            stateListeners.clear();
        }
        // Drops any custom publication handler. setValue(PublicationChangeEvent) also returns
        // early once the record is disposed.
        setHint(HINT_PUBLICATION_HANDLER, null);
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    /**
     *
     * @return name of resource if resource name exists otherwise root name is returned
     */
    public String getName() {
        // Delegates to the current NameExtractor. That is DefaultNameExtractor unless setFormatter
        // or the copying constructor replaced it.
        return getFormatter().getName(this);
    }

    public String getResourceName() {
        return recordName;
    }

    public String getResourcePath() {
        return recordPath == null ? "" : recordPath;
    }

    public void setName(final String name) {
        // The hint is updated first so DefaultNameExtractor sees the new name when the resource
        // name is blank. The Name resource on the target is then rewritten and propertyReload is
        // sent; the "Name" key itself never notifies.
        setValue("Name", (Object) name);
        getTarget().SetSResource("Name", name);
        sendNotification("propertyReload");
    }

    public NameExtractor getFormatter() {
        return this.formatter;
    }

    public void setFormatter(final NameExtractor formatter) {
        // null is ignored, so formatter is never null and getName always has an extractor.
        if (formatter != null) {
            this.formatter = formatter;
        }
    }

    public GlgObject getParent() {
        return getTarget().GetParent();
    }

    public Tag getDataTag() {
        return this.tag;
    }

    public Tag getExportTag() {
        // Lazily builds a Tag for the "ExportTag" resource and caches it under HINT_EXPORT_TAG. It
        // returns null when neither the cache nor the resource exists, and repeats the resource
        // check on each such call.
        Tag ret = (Tag) this.getHint(HINT_EXPORT_TAG);
        if (ret == null && hasResource("ExportTag")) {
            ret = new Tag(getResource("ExportTag"));
            setHint(HINT_EXPORT_TAG, ret);
        }
        return ret;
    }

    public GlgObject queryResource(Supplier<String> resourceSupplier) {
        GlgObject ret = null;
        // The supplier is called exactly once. A null name or a resource the target lacks yields
        // null.
        final String resource = resourceSupplier.get();
        if (resource != null && hasResource(resource)) {
            ret = getResource(resource);
        }
        return ret;
    }

    public GlgObject getTarget() {
        return this.target;
    }

    public ObjectType getObjectType() {
        return this.objType;
    }

    public DataType getDataType() {
        // A DataType stored under the key "DataType" takes precedence over the type derived from
        // the target at construction.
        return (DataType) getHint(DataType.class.getSimpleName(), type);
    }

    @Override
    public JsonValue getJsonValue() {
        // Builds an object with the fields name, value, publications and contrained. value appears
        // only for Numeric, Text and Geometric types. publications appears only when publication
        // is supported and at least one name is configured, each entry pairing a name with its
        // getPublicationState. The constrain flag appears only for export dynamic tag records and
        // is false when unset.
        JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder();
        final String reference = Optional.ofNullable(getResourcePath()).orElse(getName());
        builder.add("name", Optional.ofNullable(reference).orElse("<unnamed>"));
        final DataType dataType = getDataType();
        switch (dataType) {
            case Numeric:
                builder.add("value", getNumber());
                break;
            case Text:
                String text = getText();
                builder.add("value", text);
                break;
            case Geometric:
                GeoPoint point = getPoint();
                builder.add("value", point.getJsonValue());
                break;
        }

        if (isPublicationSupported()) {
            final List<String> publications = getPublicationNames();
            if (!publications.isEmpty()) {
                JsonArrayBuilder published = Json.createArrayBuilder();
                for (String publication : publications) {
                    published.add(JsonUtils.createObjectBuilder().add("publication", publication).add("state", getPublicationState(publication)).build());
                }
                builder.add("publications", published);
            }
        }
        if (isConstrainSupported()) {
            Boolean value = (Boolean) getValue(HINT_CONSTRAIN_STATE);
            builder.add("contrained", value != null && value.booleanValue());
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return getJsonValue().toString();
    }

    @Override
    public int hashCode() {
        // Only the target is hashed. This is consistent with equals, because equal records must
        // have equal targets.
        int hash = Objects.hashCode(getTarget());
        return hash;
    }

    @Override
    public boolean equals(final Object object) {
        if (object instanceof GlgRecord) {
            return equals((GlgRecord) object);
        }
        return false;
    }

    public boolean equals(final GlgRecord record) {
        // Two records are equal when both resource path and target match. The path is compared
        // first, and getResourcePath never returns null.
        boolean ret = false;
        if (record != null) {
            ret = Objects.equals(record.getResourcePath(), this.getResourcePath());
            if (ret) {
                ret = Objects.equals(this.getTarget(), record.getTarget());
            }
        }
        return ret;
    }

    public boolean equalsSource(final GlgRecord record) {
        boolean ret = false;
        ret = this.equals(record) && (record != null && this.getResourcePath().equals(record.getResourcePath()));
        return ret;
    }

    @SuppressWarnings("unchecked")
    public void addPublicationUpdateListener(PublicationUpdateListener listener) {
        // Ignored after dispose. The list is created on first use and stored as a hint whose key
        // lacks the hint/property prefix, so storing it sends no notification. Duplicates are
        // kept, so a listener added twice is called twice.
        if (!isDisposed()) {
            if (GlgRecord.this == listener) {
                throw new IllegalArgumentException("can't listen to self");
            }
            synchronized (GlgRecord.this) {
                Collection<PublicationUpdateListener> listeners = (Collection<PublicationUpdateListener>) getHint(NAPS_EVENT_LISTENER_LIST);
                if (listeners == null) {
                    listeners = new LinkedList<>();
                    setHint(NAPS_EVENT_LISTENER_LIST, listeners);
                }
                listeners.add(listener);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void removePublicationUpdateListener(PublicationUpdateListener listener) {
        // Removes one occurrence. Does nothing when no list was ever created.
        synchronized (GlgRecord.this) {
            Collection<PublicationUpdateListener> listeners = (Collection<PublicationUpdateListener>) getHint(NAPS_EVENT_LISTENER_LIST);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void addPublicationStateListener(DesktopUtils.ConsumableChangeEventListener listener) {
        // Same rules as for update listeners: ignored after dispose, the list is created lazily,
        // and duplicates are allowed.
        if (!isDisposed()) {
            if (GlgRecord.this == listener) {
                throw new IllegalArgumentException("can't listen to self");
            }
            synchronized (GlgRecord.this) {
                Collection<DesktopUtils.ConsumableChangeEventListener> listeners = (Collection<DesktopUtils.ConsumableChangeEventListener>) getHint(NAPS_STATE_EVENT_LISTENER_LIST);
                if (listeners == null) {
                    listeners = new LinkedList<>();
                    setHint(NAPS_STATE_EVENT_LISTENER_LIST, listeners);
                }
                listeners.add(listener);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void removePublicationStateListener(DesktopUtils.ConsumableChangeEventListener listener) {
        synchronized (GlgRecord.this) {
            Collection<DesktopUtils.ConsumableChangeEventListener> listeners = (Collection<DesktopUtils.ConsumableChangeEventListener>) getHint(NAPS_STATE_EVENT_LISTENER_LIST);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * @param watcher explicitly set for a particular pub name, key is watcher
     * pub name
     */
    public synchronized void setPublicationStateWatcher(PublicationStateWatcher watcher) {
        // Keeps one watcher per publication name. Installing a different watcher detaches the
        // repeater from the old one, attaches it to the new one and requests a reload.
        // Re-installing the same instance changes nothing, and null watchers or a disposed record
        // are ignored.
        if (!this.isDisposed() && watcher != null) {
            if (this.napsStatus == null) {
                this.napsStatus = new HashMap<>();
            }

            String publicationName = watcher.getPublicationName();

            PublicationStateWatcher current = this.napsStatus.get(publicationName);

            if (current != watcher) {
                if (current != null) {
                    current.removeChangeListener(napsStatusRepeater);
                }

                this.napsStatus.put(publicationName, watcher);
                watcher.addChangeListener(napsStatusRepeater);

                this.notifyReload();
            }
        }
    }

    public synchronized PublicationStateWatcher getPublicationStateWatcher(String publicationName) {
        PublicationStateWatcher ret = null;
        // Returns null for a blank name, when no watchers exist, or when none is registered under
        // that name.
        if (this.napsStatus != null && !ComponentUtils.isBlank(publicationName)) {
            PublicationStateWatcher watcher = this.napsStatus.get(publicationName);
            if (watcher != null) {
                ret = watcher;
            }
        }
        return ret;
    }

    /**
     * @param event updates record and fire publicationUpdateReceived
     * @throws UnsupportedOperationException numeric data without point details
     * or point data without point details
     */
    public void apply(final PublicationChangeEvent event) throws RecordFormatConversionException {
        final PublicationEvent pubEvent = event.getNewValue();
        // An EmptyPublicationEvent carries nothing to write, so the method returns before any
        // listener is told.
        if (event.getNewValue().getClass() == PublicationEvent.EmptyPublicationEvent.class) {
            return;
        }

        // OCTET_SEQUENCE covers both multi-publication bundles and plain text. Every other
        // publication type is treated as numeric.
        switch (pubEvent.getType()) {
            case OCTET_SEQUENCE:
                //multi publication events carry their values by name
                if (SubscriptionDataFeed.MultiPublicationEvent.class == pubEvent.getClass()) {
                    Map<String, PublicationChangeEvent> map = ((SubscriptionDataFeed.MultiPublicationEvent) pubEvent).getValue();
                    /*
                     * Are we looking for geometry or not ( text or number )
                     */
                    switch (getDataType()) {
                        case Geometric -> {
                            // The bundle is keyed by publication name, and the G_RESOURCE hints
                            // say which name feeds each axis. An axis whose publication is absent
                            // leaves x, y or z null.
                            final PublicationChangeEvent x = map.get((String) getHint(G_RESOURCE_X, ""));
                            final PublicationChangeEvent y = map.get((String) getHint(G_RESOURCE_Y, ""));
                            final PublicationChangeEvent z = map.get((String) getHint(G_RESOURCE_Z, ""));
                            final GeoPoint gp;
                            // If any axis is missing and the value type is Color, the color is
                            // taken from x alone: text is trimmed and lowercased, other types use
                            // the number, and the current point is kept when x is missing.
                            // Otherwise missing axes keep their current coordinates; for example,
                            // current point (1, 2, 3) with only x = 10 gives (10, 2, 3).
                            if (x == null || y == null || z == null) {
                                final Class<?> valueType = getValueTypeHint();
                                if (Color.class == valueType) {
                                    GeoPoint self = getPoint();
                                    if (x == null) {
                                        gp = self;
                                    } else {
                                        PublicationEvent xVal = x.getNewValue();
                                        if (xVal.getType() == PublicationType.OCTET_SEQUENCE) {
                                            gp = GeoPoint.ColorPoint.toGeoPoint(xVal.getText().trim().toLowerCase());
                                        }
                                        else {
                                            gp = GeoPoint.ColorPoint.toGeoPoint(x.getNewValue().getNumeric());
                                        }
                                    }
                                }
                                else {
                                    GeoPoint self = getPoint();
                                    gp = GeoPoint.toGeoPoint((x == null ? self.getX() : x.getNewValue().getNumeric()), (y == null ? self.getY() : y.getNewValue().getNumeric()), (z == null ? self.getZ() : z.getNewValue().getNumeric()));
                                }
                            } else {
                                gp = GeoPoint.toGeoPoint(x.getNewValue().getNumeric(), y.getNewValue().getNumeric(), z.getNewValue().getNumeric());
                            }
                            //process filters                         
                            Function<GeoPoint, GeoPoint> filter = (Function<GeoPoint, GeoPoint>) getHint(HINT_FILTER_VALUE);
                            GeoPoint geoP = filter != null ? filter.apply(gp) : gp;                                                                                                                                  
                            setValue(null, geoP, false, PUBLICATION_UPDATE);
                        }
                        // For text and numeric records, each bundled event is applied on its own
                        // by recursing into apply. Listeners are therefore notified once per entry
                        // and once more for the bundle.
                        default -> {
                            map.entrySet().forEach((entry) -> {
                                apply(entry.getValue());
                            });
                        }
                    }
                    resetDecimation();
                } else {
                    /*
                     * Text publications are applied as strings; conversion
                     * failures are reported at a decimated rate
                     */
                    try {
                        // A Numeric record parses the text. A NumberFormatException goes to
                        // decimateConversionErrors, which throws RecordFormatConversionException
                        // only at widening intervals. When it throws, the listener relay below is
                        // skipped for this event.
                        setValue(null, pubEvent.getText(), false, PUBLICATION_UPDATE);
                        resetDecimation();
                    } catch (NumberFormatException exc) {
                        decimateConversionErrors(exc, pubEvent);
                    }
                }
                break;
            default:
                //numeric publications, NaN values are skipped
                Number value = filter(pubEvent.getNumeric());
                if (value != null) {
                    final Class<?> valueType = getValueTypeHint();
                    // A Color value type turns the number into a color point through its int
                    // value; for example, 255.9 becomes 255.
                    if (Color.class == valueType) {
                        setValue(null, GeoPoint.ColorPoint.toGeoPoint(value.intValue()), false, PUBLICATION_UPDATE);

                    } else {
                        setValue(null, value, false, PUBLICATION_UPDATE);
                    }
                }
                resetDecimation();
                break;
        }
        // Every family member's update listeners receive the original event. A RuntimeException
        // from a listener ends that member's loop and is not passed on, and the next member is
        // still visited.
        GlgRecord.applyToFamily(this, (rec) -> {
            Collection<PublicationUpdateListener> listeners = (Collection<PublicationUpdateListener>) rec.getHint(NAPS_EVENT_LISTENER_LIST);
            if (listeners != null) {
                try {
                    for (PublicationUpdateListener listener : listeners) {
                        listener.update(event);
                    }
                } catch (RuntimeException e) {
                }
            }
        });                                                    
    }

    public Timestamp apply(final Collection<PublicationChangeEvent> events) {
        // Appends one data sample per non-null event to the target and returns the newest
        // timestamp, or null when no event is non-null. For example, timestamps 5, 9, 7 give 9,
        // and ties keep the earlier maximum. The closing PUBLICATION_UPDATE notification is
        // filtered out by isNotifyable like every PUBLICATION_UPDATE.
        Timestamp max = null;
        final GlgObject dataObject = getTarget();
        for (final PublicationChangeEvent change : events) {
            if (change != null) {
                final PublicationEvent pubEvent = change.getNewValue();
                // Each sample node is created for the target and filled by copyTo before it is
                // inserted.
                final GlgDataSampleNode newSample = GlgObject.CreateDataSampleNode(dataObject, false);
                pubEvent.copyTo(newSample.GetNodeDataSample());
                final Timestamp ts = pubEvent.getTimestamp();
                max = max == null ? ts : max.compareTo(ts) >= 0 ? max : ts;
                dataObject.AddDataSampleNode(newSample, true);
            }
        }
        this.sendNotification(PUBLICATION_UPDATE);
        return max;
    }

    /**
     * Rate limiter for repeated conversion errors. The wait grows by 5 seconds after each report,
     * and every call is counted.
     */
    static class Decimator {

        private Instant last = Instant.EPOCH;
        private Duration next = Duration.ZERO;
        private int count = 0;
        private int bumps = 0;

        public Decimator() {
        }

        public void reset() {
            this.last = Instant.EPOCH;
            this.next = Duration.ZERO;
            bumps = 0;
            count = 0;
        }

        /**
         * Returns true when more time than next has passed since the last report, then widens next
         * to 5 s times the number of reports. From reset, the first call is true (next = 5 s) and
         * calls within 5 s are false. The next call after 5 s is true (next = 10 s), then one
         * after 10 s more, and so on.
         */
        public boolean expired() {
            boolean expired = false;
            final Instant now = Instant.now();
            if (Duration.between(last, now).compareTo(next) > 0) {
                expired = true;
                this.last = now;
                bumps++;
                next = Duration.ofSeconds(5 * bumps);
            }
            count++;
            return expired;

        }

        public int count() {
            return count;
        }
    }

    /**
     * Called after each successful write and on a tag change so the back-off starts over. Does
     * nothing if no decimator was ever created.
     */
    private void resetDecimation() {
        Optional.ofNullable((Decimator) getHint("decimator")).ifPresent(Decimator::reset);
    }

    private void decimateConversionErrors(final NumberFormatException exc, final PublicationEvent pubEvent) throws RecordFormatConversionException {
        // The decimator is created lazily and stored with notification suppressed. The first
        // failure after a reset always throws, carrying the total number of failures counted since
        // that reset.
        final Decimator decimator = Optional.ofNullable((Decimator) getHint("decimator")).
                orElseGet(() -> {
                    Decimator d = new Decimator();
                    setHint("decimator", d, true);
                    return d;
                });
        if (decimator.expired()) {
            throw new RecordFormatConversionException(GlgRecord.this, pubEvent, exc, decimator.count());
        }
    }

    public void setValue(final String string) {
        setValue(null, string);
    }    /** Publication & change of string **/

    public void setValue(final String string, final String value) {
        setValue(string, value, false);
    }
              
    public void setValue(final String string, final String value, final boolean bln) {
        setValue(string, value, bln, "propertyReload");
    }

    protected void setValue(final String string, final String svalue, final boolean bln, Object event) throws NumberFormatException {
        // Numeric records parse the text and take the Number path with the same event; other types
        // write the string resource directly. The boolean is passed unchanged to the GLG set call.
        if (getDataType() == DataType.Numeric) {
            final Number num = ComponentUtils.NumberUtils.parseDouble(svalue);
            setValue(string, num, bln, event);
        } else {
            this.getTarget().SetSResource(string, svalue, bln);
            this.sendNotification(event);
        }
    }

    public void setValue(final Number ndouble) {
        setValue(null, ndouble);
    }

    /**
     * These static writers skip a null object. Any exception from the GLG call is caught and not
     * passed on, so callers get no indication whether the write happened.
     */
    static public void setDResource(final GlgObject dobj, final String string, final Number ndouble) {
        if (dobj != null) {
            try {
                dobj.SetDResource(string, ndouble.doubleValue());
            } catch (Exception exc) {
            }
        }
    }

    static public void setSResource(final GlgObject dobj, final String string, final String svalue) {
        if (dobj != null) {
            try {
                dobj.SetSResource(string, svalue);
            } catch (Exception exc) {
            }
        }
    }

    static public void setGResource(final GlgObject dobj, final String string, final GeoPoint point) {
        // The point is converted with toGlgPoint, so it must not be null.
        setGResource(dobj, string, point.toGlgPoint());
    }

    static public void setGResource(final GlgObject dobj, final String string, final GlgPoint glgpoint) {
        if (dobj != null) {
            try {
                dobj.SetGResource(string, glgpoint);
            } catch (Exception exc) {
            }
        }
    }

    public void setValue(final Number ndouble, final boolean bln) {
        setValue(null, ndouble, bln);
    }

    public void setValue(final String string, final Number ndouble) {
        setValue(string, ndouble, false);
    }  /** Publication & change of double **/

    public void setValue(final String string, final Number ndouble, final boolean bln) {
        setValue(string, ndouble, bln, "propertyReload");
    }

    protected void setValue(final String string, final Number ndouble, final boolean bln, Object event) {
        // A Text record given a null resource stores the number's toString through the public
        // string overload. The notification is then propertyReload whatever event was passed. In
        // every other case the double is written, even for a Text record when a named resource is
        // given.
        if (getDataType() == DataType.Text && string == null)
        {
            this.setValue(string, ndouble.toString());
        } else {
            getTarget().SetDResource(string, ndouble.doubleValue(), bln);
            this.sendNotification(event);
        }
    }

    public void setValue(final Timestamp ts) {
        // Stores the timestamp as Unix seconds with the publication event, so no observer is
        // notified.
        setValue(null, Utils.toUnixSeconds(ts), false, PUBLICATION_UPDATE);
    }

    public void setValue(final PublicationChangeEvent pubEvent) {
        // Ignored after dispose. When a HINT_PUBLICATION_HANDLER consumer is present it receives
        // the event, and apply is not called here.
        if (!isDisposed()) {
            Consumer<PublicationChangeEvent> publicationHandler = (Consumer<PublicationChangeEvent>) getHint(HINT_PUBLICATION_HANDLER);
            if (publicationHandler == null) {
                apply(pubEvent);
            } else {
                publicationHandler.accept(pubEvent);
            }
        }
    }                      

    public void setValue(final GeoPoint point) {
        setValue(null, point);
    }   /** Change of geopoint **/

    public void setValue(final String string, final GeoPoint point) {
        setValue(string, point, false, "propertyReload");
    }


    protected void setValue(final String string, final GeoPoint point, final boolean bln, Object event) {

        // Only a Geometric record may take a point as its own value. With a named resource, any
        // record writes the G resource.
        if (getDataType() != DataType.Geometric && string == null) {
            throw new UnsupportedOperationException(this.getClass() + ".setValue(GeoPoint value)");
        }
        this.getTarget().SetGResource(string, point.toGlgPoint(), bln);
        this.sendNotification(event);
    }

    public String getText() {
        return getText(null);
    }

    public String getText(final String resource) {
        String ret = null;
        // Numeric gives the double's toString, or "NaN" when there is no value. Geometric gives
        // GeoPoint.toString, or "". Other non-Text types return "" for the record's own value but
        // fall through to the Text case for a named resource, reading the string resource, where a
        // missing string gives "".
        final DataType dataType = getDataType();
        switch (dataType) {
            case Numeric:
                Double value = getTarget().GetDResource(resource);
                ret = value == null ? Double.valueOf(Double.NaN).toString() : value.toString();
                break;
            case Geometric:
                GlgPoint point = getTarget().GetGResource(resource);
                ret = point == null ? "" : GeoPoint.toString(point);
                break;
            default:
                if( resource == null ) {
                    ret = "";
                    break;
                }
            case Text:
                String text = getTarget().GetSResource(resource);
                ret = text == null ? "" : text;                
        }
        return ret;
    }

    public Double doubleValue() {
        // The no-argument form falls back to 0.0, while the named form falls back to NaN. intValue
        // uses Integer.MIN_VALUE in both forms.
        Number number = getNumber();
        return number == null ? 0.0 : number.doubleValue();
    }

    public Double doubleValue(final String resource) {
        Number number = getNumber(resource);
        return number == null ? Double.NaN : number.doubleValue();
    }

    public Integer intValue() {
        Number number = getNumber();
        return number == null ? Integer.MIN_VALUE : number.intValue();
    }
         
    public Integer intValue(final String resource) {
        Number number = getNumber(resource);
        return number == null ? Integer.MIN_VALUE : number.intValue();
    }

    public Number getNumber() {
        return getNumber(null);
    }

    public Number getNumber(final String resource) {
        // Returns 0.0 for a non-Numeric record's own value. A named resource is read as a double
        // whatever the record type, and the result can be null when the resource has no value.
        Number ret = 0.0;
        if (getDataType() == DataType.Numeric || resource != null) {
            ret = (Number) getTarget().GetDResource(resource);
        }
        return ret;
    }

    public GeoPoint getPoint() {
        return getPoint(null);
    }

    public GeoPoint getPoint(final String resource) {
        final DataType dataType = getDataType();
        // Throws UnsupportedOperationException for a non-Geometric record's own value; otherwise
        // the G resource is wrapped in a ConversionPoint.
        if ((getDataType() != DataType.Geometric) && (resource == null)) {
            throw new UnsupportedOperationException("cannot convert " + dataType + " to " + DataType.Geometric);
        }
        return new GeoPoint.ConversionPoint(getTarget().GetGResource(resource));

    }

    static Map<Object, Integer> hintOccur = new HashMap<>();

    public void sendNotification(final Object arg) {
        // setChanged is required because Observable.notifyObservers only calls observers when the
        // changed flag is set.
        if (isNotifyable(arg)) {
            setChanged();
            notifyObservers(arg);
        }
    }

    public void sendNotification(final Object... arg) {
        // Each argument is filtered and sent separately, so an Object[] of keys yields one
        // notification per key that passes.
        for (final Object object : arg) {
            sendNotification(object);
        }
    }

    @Override
    public Object getValue(final String key) {
        return hints.get(key);
    }

    @Override
    public void setValue(final String key, final Object value) {
        setValue(key, value, false);
    }

    public void setHint(String key, Object value) {
        setValue(key, value);
    }

    public void setValue(final String key, final Object value, boolean suppress) {
        // Stores and notifies only when the value differs by Objects.equals, so storing null over
        // a missing key is no change. The key itself is the notification argument: only keys
        // passed by isNotifyable reach observers, and suppress skips even those.
        boolean valueNotDifferent = Objects.equals(getValue(key), value);
        if (!valueNotDifferent) {
            hints.put(key, value);
            if (!suppress) {
                this.sendNotification(key);
            }

        }
    }

    public void setHint(String key, Object value, boolean suppress) {
        setValue(key, value, suppress);
    }

    public Object getHint(final String key) {
        return getValue(key);
    }

    /**
     * Returns def both for a missing key and for a key stored with null.
     */
    public Object getHint(final String key, final Object def) {
        final Object value = getValue(key);
        return value == null ? def : value;

    }

    public void consumeHints(final Consumer<Map<String, Object>> consumer) {
        // Hands the consumer the live map, not a copy. Changes made there send no notification.
        consumer.accept(hints);
    }

    protected boolean isNotifyable(final Object value) {
        // Nothing is sent after dispose. String arguments pass only when they start with "hint" or
        // "property", and "attribute", "Name" and "publicationUpdateReceived" are always blocked.
        // For example, "propertyReload" and "hintConstrainState" pass but "gResX" does not.
        // Non-string arguments pass while the record is live.
        boolean match = !this.isDisposed();
        if (match && String.class.equals(value.getClass())) {
            String key = (String) value;
            switch (key) {
                case HINT_ATTRIBUTE, "Name", PUBLICATION_UPDATE -> match = false;
                default -> match = key.matches("hint.*") || key.matches("property.*");
            }
        }
        return match;
    }

    public boolean isAttribue() {
        // True for an explicit attribute hint or when the target itself is an attribute object.
        // getAttribute returns the target in the latter case and the hint otherwise.
        return getValue(HINT_ATTRIBUTE) != null || this.getObjectType() == ObjectType.ATTRIBUTE;
    }

    public GlgObject getAttribute() {
        return getObjectType() == ObjectType.ATTRIBUTE ? getTarget() : (GlgObject) getValue(HINT_ATTRIBUTE);
    }

    public boolean isConstrainSupported() {
        // Constraining is offered only when the EXPORT_DYN_TAG hint is true according to
        // DesktopUtils.is.
        return DesktopUtils.is((Boolean) getValue(HINT_EXPORT_DYN_TAG));
    }

    public PublicationState getPublicationState() {
        return getPublicationState(getPublicationName());
    }

    public PublicationState getPublicationState(final String pubName) {
        PublicationState state;
        // A registered watcher decides the state. Without one, Configured is reported only when
        // publication is supported and the name is configured; otherwise the state is Unsupported.
        final PublicationStateWatcher watcher = getPublicationStateWatcher(pubName);
        if (watcher == null) {
            state = this.isPublicationSupported() && isPublicationConfigured(pubName) ? PublicationState.Configured : PublicationState.Unsupported;
        } else {
            state = watcher.current();
        }
        return state;
    }

    public boolean isPublicationSupported() {
        boolean ret = false;
        // Requires the data tag to match "Publication" and a data type other than Indeterminate
        // and Object. Records whose lower-cased name starts with "num" or "factor" are excluded;
        // for example, "Factor2" is unsupported while "Level" is supported.
        if (getDataTag().matches("Publication")) {
            switch (getDataType()) {
                case Indeterminate -> {
                }
                case Object -> {
                }
                default -> {
                    ret = getDataTag().matches("Publication");
                    if( ret ) {
                        String name = getName().toLowerCase();
                        ret = !(name.matches("num.*") || name.matches("factor.*"));
                    }
                }
            }
        }
        return ret;
    }

    public boolean isPublicationConfigured() {
        // Configured means the data tag is named exactly "Publication" and has a non-blank source.
        final Tag tag = getDataTag();
        final String tagName = tag.getTagName();
        final String sourceField = tag.getSource();
        return "Publication".equals(tagName) && !ComponentUtils.isBlank(sourceField);
    }

    public boolean isPublicationConfigured(final String name) {
        // Blank names and 'literal' are never configured. With a Publication tag, the name must
        // also appear in the source list; with any other tag name, every other non-blank name
        // counts as configured.
        boolean ret = !ComponentUtils.isBlank(name) && !"'literal'".equals(name);
        if (ret && "Publication".equals(getDataTag().getTagName())) {
            ret = new HashSet<>(getPublicationNames()).contains(name);
        }
        return ret;
    }

    public boolean isPublicationConnected() {
        // True if any watcher reports connected; the loop stops at the first one. Runs under the
        // monitor that guards napsStatus.
        boolean connected = false;
        synchronized (GlgRecord.this) {
            if (napsStatus != null) {
                for (Iterator<String> key = napsStatus.keySet().iterator(); key.hasNext() && !connected;) {
                    PublicationStateWatcher watcher = napsStatus.get(key.next());
                    if (watcher != null) {
                        connected = watcher.isConnected();
                    }
                }
            }
        }
        return connected;
    }

    public boolean isPublicationConnected(final String pubName) {
        boolean ret = false;
        synchronized (GlgRecord.this) {
            PublicationStateWatcher watcher = napsStatus == null ? null : napsStatus.get(pubName);
            if (watcher != null) {
                ret = watcher.isConnected();
            }
        }
        return ret;
    }

    public boolean isPublicationLive() {
        // True if any watcher reports live, stopping at the first, under the same monitor.
        boolean live = false;
        synchronized (GlgRecord.this) {
            if (napsStatus != null) {
                for (Iterator<String> key = napsStatus.keySet().iterator(); key.hasNext() && !live;) {
                    PublicationStateWatcher watcher = napsStatus.get(key.next());
                    if (watcher != null) {
                        live = watcher.isLive();
                    }
                }
            }
        }
        return live;
    }

    public boolean isPublicationLive(final String pubName) {
        boolean live = false;
        synchronized (GlgRecord.this) {
            PublicationStateWatcher watcher = napsStatus == null ? null : napsStatus.get(pubName);
            if (watcher != null) {
                live = watcher.isLive();
            }
        }
        return live;
    }

    public String getPublicationName() {
        // Returns the first entry of the source list, or "" when none is configured.
        List<String> names = getPublicationNames();
        return names.isEmpty() ? "" : names.get(0);
    }

    public List<String> getPublicationNames() {
        // Splits the source on commas without trimming or filtering. For example, "a,,'literal'"
        // gives three entries, while trailing empty entries are dropped by String.split. The
        // returned list is fixed-size.
        if (isPublicationConfigured()) {
            return Arrays.asList(getDataTag().getSource().split(","));
        } else {
            return Collections.emptyList();
        }
    }

    public int getConfiguredPublicationSize() {
        int size;
        // Counts only non-empty entries other than 'literal'; for example, "a,,'literal',b" gives
        // 2.
        if (isPublicationConfigured()) {
            String[] split = getDataTag().getSource().split(",");
            int count = 0;
            for (String string : split) {
                if (!string.isEmpty() && !string.equals("'literal'")) {
                    count++;
                }
            }
            size = count;
        } else {
            size = 0;
        }
        return size;
    }

    public List<String> getConfiguredPublicationNames() {
        // Applies the same filtering as the size count and returns the names in source order in a
        // new mutable list.
        if (isPublicationConfigured()) {
            String[] split = getDataTag().getSource().split(",");
            List<String> alt = new LinkedList<>();
            for (String string : split) {
                if (!string.isEmpty() && !string.equals("'literal'")) {
                    alt.add(string);
                }
            }
            return alt;
        } else {
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("unchecked")
    public Collection<GlgRecord> getSiblings() {
        // Without a "siblingLookup" hint the record has no family. The lookup's results can
        // include this record itself, so callers such as applyToFamily skip it by identity.
        // Entries without a record are dropped.
        final SiblingLookup lookup = (SiblingLookup) GlgRecord.this.getValue("siblingLookup");
        if (lookup == null) {
            return Collections.emptyList();
        }
        final Collection<GlgPropertyInfo> infos = lookup.findAll(this);
        final List<GlgRecord> records = new ArrayList<>(infos.size());
        for (GlgPropertyInfo info : infos) {
            GlgRecord record = info.getRecord();
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    public GlgObject getResource(final String resource) {
        return this.target.GetResourceObject(resource);
    }

    public boolean hasResource(final String resource) {
        return this.target.HasResourceObject(resource);
    }

    public void setupHierarchy() {
        this.getTarget().SetupHierarchy();
    }

    /**
     * The returned RecordSuspend holds the target suspended until it is closed.
     */
    public RecordSuspend suspend() {
        return new RecordSuspend(getTarget());
    }

    @Override
    public void addGlgListener(final EventListener listener, final ListenerType... types) {
        // Registers the same listener once per requested type on the target.
        for (ListenerType type : types) {
            this.target.AddListener(type.getValue(), listener);
        }
    }

    public GlgRecord getDataObject() {
        return GlgUtils.getDataObject(getResourcePath(), getTarget());
    }

    public void constrain(final GlgRecord record, final Suspendable suspendable) {
        // Works only when getDataObject finds a data object; otherwise it returns silently. The
        // other record must wrap an attribute object, or IllegalArgumentException is thrown.
        // ConstrainObject runs inside a suspend handler, and only on success is the constrain
        // state set and the tag reference reset. Structure and value notifications are sent
        // whether or not it succeeded.
        final GlgObject target = getTarget();
        if (getDataObject() != null) {
            final ObjectType type = record.getObjectType();
            if (type == ObjectType.ATTRIBUTE) {

                final GlgObject constrain = record.getTarget();
                this.notifyReload();

                try (Suspendable.SuspendHandler suspend = new Suspendable.SuspendHandler(suspendable)) {
                    LogMessageBuilder.create(Level.CONFIG).operation("constrain").add(GlgRecord.HINT_ATTRIBUTE, record.getResourcePath()).add("record", this.getJsonValue()).log();
                    if (target.ConstrainObject(constrain)) {
                        setValue(HINT_CONSTRAIN_STATE, true);
                        getDataTag().resetReference();
                    }
                }
                sendNotification(new Object[]{PROPERTY_STRUCTURE, "propertyValue"});
            } else {
                throw new IllegalArgumentException("Cannot bind to object type " + type);
            }
        }
    }

    public void unconstrain(final Suspendable suspendable) {
        // The export dynamic tag name is read before unconstraining. On success the tag reference
        // is reset and the constrain state cleared. When a name exists, the record is renamed to
        // it and the tag fields are set to "" and UNCONSTRAINED. Notifications follow only on
        // success, unlike in constrain.
        final GlgObject target = getTarget();
        final Tag tag = getDataTag();
        final String string = (String) getValue(HINT_EXPORT_DYN_TAG_NAME);
        final String name = string == null ? null : string;
        notifyReload();
        try (Suspendable.SuspendHandler suspend = new Suspendable.SuspendHandler(suspendable)) {
            LogMessageBuilder.create(Level.CONFIG).operation("unconstrain").add("record", this.getJsonValue()).log();
            if (target.UnconstrainObject()) {
                tag.resetReference();
                setValue(HINT_CONSTRAIN_STATE, false);
                if (name != null) {
                    setName(name);
                    tag.setFields("", UNCONSTRAINED);
                }
                sendNotification(new Object[]{PROPERTY_STRUCTURE, "propertyValue"});
            }
        }
    }

    private void updateTagSourceHints() {
        // Only geometric records keep per-axis publication names; for other types the G_RESOURCE
        // hints are left as they are. These keys never notify observers.
        if (getDataType() == DataType.Geometric) {
            final String string = getDataTag().getSource();
            setHint(G_RESOURCE_X, AbstractGlgRecordProperty.get(string, 0, ""));
            setHint(G_RESOURCE_Y, AbstractGlgRecordProperty.get(string, 1, ""));
            setHint(G_RESOURCE_Z, AbstractGlgRecordProperty.get(string, 2, ""));
        }
    }

    private void notifyReload() {
        // Observers are always notified on the Swing event thread: directly when already on it,
        // otherwise through the shared scheduler.
        if (SwingUtilities.isEventDispatchThread()) {
            sendNotification("propertyReload");
        } else {
            AbstractSwingScheduler.SwingScheduler.getScheduler().schedule(() -> {
                sendNotification("propertyReload");
            });
        }
    }

    /**
     * Unchecked, since it extends UnsupportedOperationException. The message is the cause's
     * message followed by ", 3 occurrences" when three failures were counted.
     */
    public static class RecordFormatConversionException extends UnsupportedOperationException {

        private final GlgRecord issuer;
        private final PublicationEvent event;

        public RecordFormatConversionException(final GlgRecord issuer, final PublicationEvent event, final RuntimeException exc, final int count) {
            super(exc.getLocalizedMessage() + ", " + count + " occurrences", exc);
            this.issuer = issuer;
            this.event = event;
        }

        public GlgRecord getRecord() {
            return issuer;
        }

        public PublicationEvent getEvent() {
            return event;
        }

        public boolean matches(final GlgRecord record, final PublicationEvent event) {
            // Two failures match when their records are equal and their events have the same name.
            return Objects.equals(record, this.getRecord())
                    && Objects.equals(event.getName(), getEvent().getName());
        }

        public boolean matches(final RecordFormatConversionException e) {
            if (e == null) {
                return false;
            } else {
                return matches(e.getRecord(), e.getEvent());
            }
        }
    }

    private Class<?> getValueTypeHint() {
        // Uses this record's supplier, or else the first sibling supplier found, and stores it so
        // the sibling search runs once. When none exists, storing null is no change and the search
        // repeats on the next call.
        Supplier<Class<?>> supplier = (Supplier<Class<?>>) getValue(HINT_VALUE_TYPE);
        if (supplier == null) {
            Iterator<GlgRecord> siblings = getSiblings().iterator();
            while (siblings.hasNext() && supplier == null) {
                GlgRecord sibling = siblings.next();
                supplier = sibling == null ? null : (Supplier<Class<?>>) sibling.getValue(HINT_VALUE_TYPE);
            }
            setValue(HINT_VALUE_TYPE, supplier);
        }
        return supplier == null ? null : supplier.get();
    }

    private Number filter(final Number value) {
        // Only a Double NaN is dropped; a Float NaN or any other Number type passes unchanged.
        if (Double.class == value.getClass()) {
            return ((Double) value).isNaN() ? null : value;
        }
        return value;
    }

    public static String getDefaultName(final GlgRecord record) {
        // Prefers the resource path, then getName, then "<unnamed>".
        String name = record.getResourcePath();
        name = ComponentUtils.isBlank(name) ? record.getName() : name;
        return name == null ? "<unnamed>" : name;
    }

    public static void applyToFamily(final GlgRecord parent, final Consumer<GlgRecord> consumer) {
        // The parent is visited first. Siblings follow in lookup order, skipping the parent by
        // identity so it is not visited twice.
        if (parent != null) {
            consumer.accept(parent);
            parent.getSiblings().forEach((sibling) -> {
                if (sibling != parent) {
                    consumer.accept(sibling);
                }
            });
        }
    }

    /**
     * Suspends the owner on construction and releases that same suspension handle on close, so it
     * fits try-with-resources.
     */
    public static class RecordSuspend implements DesktopUtils.SafeCloseable {

        private final GlgObject owner;
        private final GlgObject suspend;

        public RecordSuspend(final GlgObject owner) {
            this.owner = owner;
            this.suspend = owner.SuspendObject();
        }

        public GlgObject getOwner() {
            return owner;
        }

        public GlgObject getSuspend() {
            return suspend;
        }

        @Override
        public void close() {
            owner.ReleaseObject(suspend);
        }
    }

    /**
     * Tests the record name with Pattern.asPredicate, which uses find, so the pattern can match
     * anywhere: "temp" matches "RoomTemp1" under the default case-insensitive flag. An empty name
     * falls back to NaPathUtils.dir of the resource path.
     */
    public static class RecordStringPredicate implements Predicate<GlgRecord> {

        final Predicate<String> strPred;

        public RecordStringPredicate(String regex, int flags) {
            strPred = Pattern.compile(regex, flags).asPredicate();
        }

        public RecordStringPredicate(final String regex) {
            this(regex, Pattern.CASE_INSENSITIVE);
        }

        @Override
        public boolean test(GlgRecord record) {
            String test = record.getName();
            if (test.isEmpty()) {
                test = NaPathUtils.dir(record.getResourcePath());
            }
            return strPred.test(test);
        }
    }

    public interface NameExtractor {

        String getName(GlgRecord record);
    }

    public static class DefaultNameExtractor implements NameExtractor {

        @Override
        public String getName(final GlgRecord record) {
            // The lookup order is resource name, cached "Name" hint, Name string resource, then
            // GLG object name. Each fallback writes the hint, and the "Name" key never notifies.
            String name = record.getResourceName();
            if (ComponentUtils.isBlank(name)) {
                name = (String) record.getHint("Name");
                if (ComponentUtils.isBlank(name)) {
                    name = record.getTarget().GetSResource("Name");
                    record.setHint("Name", name);
                    if (ComponentUtils.isBlank(name)) {
                        name = record.getTarget().GetObjectName();
                        record.setHint("Name", name);
                    }
                }
            }
            return name;
        }
    }
    /**
     * Instance initialisers run before any constructor body whatever their position, so getName
     * works during construction.
     */
    private NameExtractor formatter = new DefaultNameExtractor();

    public static class ExportTagNameExtractor extends DefaultNameExtractor {

        @Override
        public String getName(final GlgRecord record) {
            // Uses the record's own export tag, or else the export tag of the
            // HINT_EXPORT_TAG_OBJECT record. Falls back to the default lookup when neither exists.
            Tag tag = record.getExportTag();
            String name;
            if (tag == null) {
                final GlgRecord exportRef = (GlgRecord) record.getValue(HINT_EXPORT_TAG_OBJECT);
                if (exportRef != null) {
                    tag = exportRef.getExportTag();
                }
            }
            if (tag != null) {
                name = tag.getTagName();
            } else {
                name = super.getName(record);
            }
            return name;
        }
    }

    /**
     * A value-only record: resource queries return null and all three listener registrations do
     * nothing, while reads and writes behave as in GlgRecord.
     */
    public static class GlgRecordValue extends GlgRecord {

        public GlgRecordValue(final String resourcePath, final GlgRecord record) {
            super(resourcePath, record.getTarget());
        }

        public GlgRecordValue(final String resourcePath, final GlgObject target) {
            super(resourcePath, target);
        }

        @Override
        public GlgObject queryResource(Supplier<String> resourceSupplier) {
            return null;
        }

        @Override
        public void addPublicationUpdateListener(PublicationUpdateListener listener) {
            ;
        }

        @Override
        public void addPublicationStateListener(DesktopUtils.ConsumableChangeEventListener listener) {
            ;
        }

        @Override
        public void addGlgListener(final EventListener listener, ListenerType... type) {
            ;

        }
    }

    /**
     * Serializable holder of named text and numeric values in two separate maps. The same name may
     * appear in both, and contains checks either map.
     */
    public static class GlgDataMap implements Serializable {

        private static final long serialVersionUID = -3409235743564016946L;

        private final Map<String, String> text = new HashMap<>();
        private final Map<String, Number> numbers = new HashMap<>();

        public void set(final String name, final String text) {
            this.text.put(name, text);
        }

        public void set(final String name, final Number number) {
            this.numbers.put(name, number);
        }

        public String text(final String name) {
            return this.text.get(name);
        }

        public Number number(final String name) {
            return this.numbers.get(name);
        }

        public boolean contains(final String name) {
            return this.text.containsKey(name) || this.numbers.containsKey(name);
        }

        public String serialize() throws IOException {
            return GlgDataMap.serialize(this);
        }

        public static String serialize(final GlgDataMap data) throws IOException {
            // Java serialization of the whole map, encoded as Base64 text; deserialize reverses
            // this.
            try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(data);
                }
                return Base64.encode(bytes.toByteArray());
            }
        }

        public static GlgDataMap deserialize(final String string) throws IOException, ClassNotFoundException {
            try (ByteArrayInputStream bytes = new ByteArrayInputStream(Base64.decode(string))) {
                try (ObjectInputStream in = new ObjectInputStream(bytes)) {
                    // The filter is installed before readObject so every class in the stream is
                    // checked.
                    in.setObjectInputFilter(GlgDataMap::checkSerialClass);
                    return (GlgDataMap) in.readObject();
                }
            }
        }

        private static ObjectInputFilter.Status checkSerialClass(final ObjectInputFilter.FilterInfo info) {
            // Arrays are judged by their element type. Primitives, GlgDataMap, HashMap, String and
            // Number subclasses loaded by the bootstrap loader, such as Double or Integer, are
            // allowed; every other class is rejected. Checks without a class, such as depth or
            // reference limits, stay UNDECIDED.
            Class<?> type = info.serialClass();
            if (type == null) {
                return ObjectInputFilter.Status.UNDECIDED;
            }
            while (type.isArray()) {
                type = type.getComponentType();
            }
            if (type.isPrimitive() || type == GlgDataMap.class || type == HashMap.class || type == String.class
                    || (Number.class.isAssignableFrom(type) && type.getClassLoader() == null)) {
                return ObjectInputFilter.Status.ALLOWED;
            }
            return ObjectInputFilter.Status.REJECTED;
        }

        @Override
        public String toString() {
            // Produces a multi-line dump: a Text section, then a Numeric section, with one
            // tab-indented key:value line per entry in HashMap iteration order.
            StringBuilder builder = new StringBuilder(this.getClass().getSimpleName())
                    .append('{')
                    .append(System.lineSeparator())
                    //text     
                    .append('\t')
                    .append("Text:")
                    .append(System.lineSeparator());
            this.text.entrySet().forEach((entry) -> {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.append('\t')
                        .append(key)
                        .append(':')
                        .append(value)
                        .append(System.lineSeparator());
            });
            //numbers
            builder.append('\t')
                    .append("Numeric:")
                    .append(System.lineSeparator());

            this.numbers.entrySet().forEach((entry) -> {
                String key = entry.getKey();
                Number value = entry.getValue();
                builder.append('\t')
                        .append(key)
                        .append(':')
                        .append(value)
                        .append(System.lineSeparator());
            });
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * Fixed at construction; only disposed and applicable change afterwards.
     */
    private final GlgObject target;
    private final String recordPath;
    private final String recordName;
    private final Tag tag;
    private final DataType type;
    private final ObjectType objType;
    /**
     * Set once by dispose and never cleared.
     */
    private boolean disposed = false;
    private boolean applicable = true;
}
