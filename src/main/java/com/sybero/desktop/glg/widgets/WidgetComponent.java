/*
 * Wraps a GLG object as an editable widget, turning its discovered resources and export tags into
 * property infos held in the component's database. start() runs discovery once, exposes either the
 * export tags or, when there are none, the resource properties as public properties, then reloads
 * and ties exported dynamic tags to the "Value" attribute. A SubscriptionDataFeed, once set, is
 * observed so tagged records can be resolved, resynced or unsubscribed, and a feed that reports
 * disposal is dropped. Moves and bound changes fire "objectBounds", which the highlight rectangle
 * listens to. syncToGlgModel rediscovers the model later and reconciles the database with it.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.genlogic.GlgPoint;
import com.sybero.desktop.config.AbstractGlgRecordProperty;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.PropertySupport;
import com.sybero.desktop.glg.Drawing;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.GlgViewer;
import com.sybero.desktop.glg.ObjectDiscovery;
import com.sybero.desktop.glg.ObjectType;
import com.sybero.desktop.glg.SubscriptionDataFeed;
import com.sybero.desktop.glg.Suspendable;
import com.sybero.desktop.glg.Tag;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonValue;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Declared with DEFAULT_WIDGET as its widget type; as a Suspendable it hands out the wrapped GLG
 * object through getSuspendTarget.
 */
@WidgetType(type = WidgetComponent.DEFAULT_WIDGET)
public class WidgetComponent extends AbstractWidgetComponent implements Suspendable {
    public static final String DEFAULT_WIDGET = "default";

    /**
     * May be null; the viewport supplier and the move function fall back to no-ops in that case.
     */
    private final GlgViewer graphicalContext;
    /**
     * Its visibility is the highlight state, and it receives every "objectBounds" change because
     * the constructor adds it as a listener.
     */
    private final SelectionRectangle highlightRectangle;
    /**
     * Null when no feed is set; this component observes the current feed so it can clear it when
     * the feed reports disposal.
     */
    private SubscriptionDataFeed feed = null;
    /**
     * Records found by discovery in start and by later syncs; an entry leaves this list when its
     * property is removed.
     */
    private final List<GlgRecord> resources;
    private final GlgUtils.GlgObjectMover mover;

    public WidgetComponent(String name, String type, GlgObject target, GlgViewer gc) {
        super(target, name, type);
        resources = new ArrayList<>();
        this.graphicalContext = gc;

        // The supplier reads the viewport each time it is called, so the rectangle follows
        // whatever viewport the context holds at that moment.
        highlightRectangle = new SelectionRectangle(getViewportSupplier());
        addPropertyChangeListener("objectBounds", highlightRectangle);
        mover = new GlgUtils.GlgObjectMover(getWidget().getTarget());
        // After each move the bounds and values are announced with this component as the new
        // value, which keeps the highlight rectangle in step.
        mover.addChangeListener(e -> {
            firePropertyChange("objectBounds", null, this);
            firePropertyChange("propertyValue", null, this);
        });
    }

    /**
     * Same as the full constructor with a null widget type.
     */
    public WidgetComponent(String name, GlgObject target, GlgViewer gc) {
        this(name, null, target, gc);
    }

    @Override
    public Drawing getDrawing() {
        return graphicalContext.getDrawing();
    }

    /**
     * Returns null at this level, so getRootPathTo passes a null root to createPath.
     */
    public String getRootPath() {
        return null;
    }

    public String getRootPathTo(String... relative) {
        return createPath(getRootPath(), relative);
    }

    protected Supplier<GlgObject> getViewportSupplier() {
        return graphicalContext == null ? () -> null : graphicalContext::getViewport;
    }

    protected ObjectDiscovery createDiscovery() {
        return new ObjectDiscovery(this);
    }

    /**
     * Batching covers the whole setup and is turned off in the finally block even when a step
     * throws. The discovery object is created before super.start() and run after it, and every
     * discovered record is turned into a resource before public properties are chosen.
     */
    public void start() {
        setBatching(true);
        try {
            ObjectDiscovery discovery = createDiscovery();
            super.start();
            discovery.discover();

            resources.addAll(discovery.getDiscoveries()); // save off all of the discoveries, may need them later
            addResources(resources);

            final List<GlgPropertyInfo> filterables = new LinkedList<>();
            Collection<GlgRecord> exportTags = discovery.getExportTags();
            // With no export tags, every resource property under the empty path becomes public;
            // otherwise only the export tags do.
            if (exportTags.isEmpty()) { // no exports available off object, add resource properties instead
                Collection<GlgPropertyInfo> resourceProps = getResourceProperties("");
                for (GlgPropertyInfo resourceProperty : resourceProps) {
                    addPublicProperty(resourceProperty);
                }
            } else {
                for (GlgRecord tag : exportTags) {
                    // Marks the tag as not a resource property before the factory builds a
                    // property from it.
                    tag.setValue("resourceProperty", false, true);
                    GlgPropertyInfo property = PropertySupport.factoryOne(this, filterables, tag);
                    // A property that is not accepted as public is disposed at once so nothing
                    // keeps it alive.
                    if (!addPublicProperty(property)) {
                        property.dispose();
                    }
                }
            }
            // Reload sets the constrain hints that autoConstrain then reads, so this order
            // matters; post-op syncing runs last on the properties gathered by the factory.
            reload();
            autoConstrain();
            postOpProcessing(filterables);
        } finally {
            setBatching(false);
        }
    }

    /**
     * For each property that lists attribute names under "postOpSiblingHintSyncRequired", copies
     * its value for each such attribute onto every sibling. Example: a property listing
     * "hintConstrainState" with value true sets true on all its siblings; a property with no list
     * is skipped.
     */
    protected void postOpProcessing(Collection<GlgPropertyInfo> properties) {
        for (GlgPropertyInfo<?> one : properties) {
            Collection<String> required = (Collection<String>) one.getValue("postOpSiblingHintSyncRequired");
            if (required != null) {
                for (String attribute : required) {
                    for (GlgPropertyInfo sibling : one.getSiblings()) {
                        sibling.setValue(attribute, one.getValue(attribute), true);
                    }
                }
            }
        }
    }

    /**
     * Without a graphical context the move function does nothing; otherwise the mover moves the
     * target, then the viewer updates and "objectBounds" fires. The cast relies on the mover being
     * a Consumer of GlgPoint.
     */
    public Consumer<GlgPoint> getMoveFunction() {
        Consumer<GlgPoint> result;
        if (graphicalContext == null) {
            result = pt -> {};
        } else {
            result = ((Consumer<GlgPoint>)mover).andThen(pt -> {
                graphicalContext.Update();
                firePropertyChange("objectBounds", null, WidgetComponent.this);
            });
        }
        return result;
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        // A disposed feed is cleared through setFeed(null), which also resets the component and
        // unsubscribes its tagged records.
        if (feed == o && feed != null) {
            if (feed.isDisposed()) {
                setFeed(null);
            }
        }
        // String.valueOf turns a null argument into "null", which falls to the default branch;
        // only "propertyTag" triggers a publication resync.
        switch(String.valueOf(arg)) {
            case "propertyTag":
                syncPublications();
                break;
            default:
                break;
        }
    }

    @Override
    public void stateChanged(AbstractGlgRecordProperty.PropertyPublicationStateEvent evt) {
        DesktopUtils.ConsumableChangeEvent stateEvent = evt.getStateEvent();
        GlgPropertyInfo target = evt.getProperty();
        target = findSimplest(target);
        String path = getDerivedPath(target);
        if (!stateEvent.isConsumed(path)) {
            PublicationState state = ((PublicationConnectionEvent) evt.getSource()).getCurrent();
            switch(state) {
                case Disconnected:
                    GlgViewer mgr = getGraphicalContext();
                    if (mgr != null) {
                        stateEvent.consume(path);
                    }
                    break;
            }
        }
        super.stateChanged(evt);
    }

    @Override
    public void dispose() {
        if (isHighlighted()) {
            setHighlighted(false);
        }
        unsubscribeImpl();
        if (feed != null) {
            feed.deleteObserver(this);
            feed = null;
        }
        super.dispose();
    }

    public GlgObject getSuspendTarget() {
        return getWidget().getTarget();
    }

    /**
     * Reports true whatever setEditMode was last given.
     */
    public boolean isEditMode() {
        return true;
    }

    /**
     * Only a root of type VIEWPORT has its edit mode changed; other roots ignore the call.
     */
    public void setEditMode(boolean state) {
        GlgRecord root = getWidget();
        if (root.getObjectType() == ObjectType.VIEWPORT) {
            GlgObject.SetEditMode(root.getTarget(), null, state);
        }
    }

    public boolean isHighlighted() {
        return highlightRectangle.isVisible();
    }

    /**
     * The rectangle is shown only when state is true and the widget target is not the viewport
     * itself. Example: a widget wrapping the viewport stays unhighlighted even when asked to
     * highlight. The rectangle's target is updated only when it will be shown.
     */
    public void setHighlighted(boolean state) {
        boolean force = state;
        if (force) {
            GlgObject view = getGraphicalContext().getViewport();
            GlgObject target = getWidget().getTarget();
            force = state && view != target;
            if (force) {
                highlightRectangle.setTarget(target);
            }
        }
        highlightRectangle.setVisible(force);
    }

    public GlgViewer getGraphicalContext() {
        return graphicalContext;
    }

    public Rectangle2D.Double getBounds() {
        return GlgUtils.getBounds(this);
    }

    public SubscriptionDataFeed getFeed() {
        return feed;
    }

    /**
     * Does nothing when the same feed is passed again. Otherwise it resets, stops observing the
     * old feed, unsubscribes the tagged records from the old feed (still in the field) and
     * reloads, then stores and observes the new one. Always returns an empty Optional.
     */
    public Optional<JsonArray> setFeed(SubscriptionDataFeed feed) {
        Optional result = Optional.empty();
        if (this.feed != feed) {
            reset();
            if (this.feed != null) {
                this.feed.deleteObserver(this);
            }
            unsubscribe();
            this.feed = feed;
            if (this.feed != null) {
                // we register here so that we can handle the disposal
                this.feed.addObserver(this);
            }
        }
        return result;
    }

    public void reload() {
        // The target record comes from the "Value" resource property and is replaced by its
        // attribute object when findAttribute finds one. Each exported dynamic tag flagged
        // EXPORT_DYN_TAG gets hintConstrainState true only when its tag object is the same
        // reference as the target's. When there is no "Value" property, no tags are reloaded here.
        super.reload();
        // find the target attribute off of Value
        GlgPropertyInfo propInfo = getResourceProperty("Value");
        GlgRecord rec = null;
        if (propInfo != null) {
            rec = propInfo.getRecord();
            GlgObject attribute = findAttribute(rec);
            if (attribute != null) {
                rec = new GlgRecord(attribute);
            }
        }
        if (rec != null) {
            for (GlgPropertyInfo one : getDatabase().exportDynamicTags()) {
                Boolean publicProperty = (Boolean) one.getRecord().getValue("EXPORT_DYN_TAG");
                if (DesktopUtils.is(publicProperty)) {
                    Tag source = one.getRecord().getDataTag();
                    Tag target = rec.getDataTag();
                    one.setValue("hintConstrainState", source.getTag() == target.getTag());
                }
                one.reload(false);
            }
        }
    }

    /**
     * Properties added successfully whose record is flagged EXPORT_DYN_TAG get a
     * ConstrainOperations for "Value" as their constrain action.
     */
    protected boolean addImpl(GlgPropertyInfo property, PropertyFlavor flavor, Consumer<GlgPropertyInfo> action) {
        boolean result = super.addImpl(property, flavor, action);
        if (result) {
            Boolean publicProperty = (Boolean) property.getRecord().getValue("EXPORT_DYN_TAG");
            if (DesktopUtils.is(publicProperty)) {
                property.setValue("constrainAction", new ConstrainOperations("Value"), true);
            }
        }
        return result;
    }

    /**
     * A tagged record counts as changed when it has configured publications and the feed's
     * available names differ in count or in sorted content, or when it has none configured and the
     * feed offers any. Example: available {B, A} with configured {A, B} sort equal, so it is
     * unchanged; available {A} with configured {A, B} differ in size, so it is changed. The
     * changed list goes to feed.resolve even when empty; with no feed the result is an empty
     * Optional.
     */
    public Optional<JsonArray> syncPublications() {
        Optional result = Optional.empty();
        if (feed != null) {
            List<GlgRecord> tags = getTaggedRecords();
            LinkedList<GlgRecord> changed = new LinkedList<>();
            for (GlgRecord one: tags) {
                if (one != null) {
                    boolean changedFlag = false;
                    Collection<String> available = feed.findPublicationNames(one);
                    Collection<String> configured = one.getPublicationNames();
                    if (one.isPublicationConfigured()) {
                        if (available.size() != configured.size()) {
                            changedFlag = true;
                        } else {
                            // compare the sorted publication names
                            String[] availableArray = available.toArray(new String[available.size()]);
                            String[] configuredArray = configured.toArray(new String[configured.size()]);
                            Arrays.sort(availableArray);
                            Arrays.sort(configuredArray);
                            changedFlag = !Arrays.equals(availableArray, configuredArray);
                        }
                    } else {
                        changedFlag = !available.isEmpty();
                    }
                    if (changedFlag) {
                        changed.add(one);
                    }
                }
            }
            result = feed.resolve(changed);
        }
        return result;
    }

    /**
     * Resolves tagged records only when there are some, but reloads whenever a feed is set.
     */
    public Optional<JsonArray> subscribe() {
        Optional result = Optional.empty();
        if (feed != null) {
            Collection<GlgRecord> tagged = getTaggedRecords();
            if (!tagged.isEmpty()) {
                result = feed.resolve(tagged);
            }
            reload();
        }
        return result;
    }

    /**
     * Reloads only when there was a feed to unsubscribe from.
     */
    public void unsubscribe() {
        if (unsubscribeImpl()) {
            reload();
        }
    }

    private boolean unsubscribeImpl() {
        boolean result = false;
        if (feed != null) {
            List<GlgRecord> tags = getTaggedRecords();
            feed.unsubscribe(tags);
            result = true;
        }
        return result;
    }

    /**
     * Records of tags come first, then those of orphan tags; null records are skipped and a record
     * found in both lists appears twice.
     */
    protected List<GlgRecord> getTaggedRecords() {
        LinkedList<GlgRecord> result = new LinkedList<>();
        getDatabase().tags().forEach(p -> Optional.ofNullable(p.getRecord()).ifPresent(result::add));
        getDatabase().orphanTags().forEach(p -> Optional.ofNullable(p.getRecord()).ifPresent(result::add));
        return result;
    }

    public void mouseEvent(MouseEvent event) {
    }

    /**
     * Reflects the discovered resource records, not the number of properties.
     */
    public boolean isEmpty() {
        return resources.isEmpty();
    }

    /**
     * Returns a new array, so sorting it (as getJsonValue does) leaves the resource list order
     * unchanged.
     */
    public GlgRecord[] getResourceRecords() {
        return resources.toArray(new GlgRecord[resources.size()]);
    }

    @Override
    public AbstractWidgetComponent getParent() {
        return null;
    }

    @Override
    protected boolean addResource(GlgPropertyInfo info) {
        ObjectDiscovery.resolveExclusions(info);
        return super.addResource(info);
    }

    /**
     * Constraining needs a "Value" resource property to constrain against.
     */
    public boolean isConstrainSupported() {
        return getResourceProperty("Value") != null;
    }

    /**
     * A public property is returned unchanged. Otherwise the first public sibling wins; failing
     * that, the sibling whose resource path has the fewest '/' characters, with ties keeping the
     * earlier one. Example: siblings "a/b/c" (2 slashes) and "a/b" (1) give "a/b". With no
     * siblings the target itself is returned.
     */
    public GlgPropertyInfo findSimplest(GlgPropertyInfo<?> target) {
        GlgPropertyInfo result = null;
        if (target.isPublicProperty()) {
            result = target;
        } else {
            GlgPropertyInfo candidate = null;
            String candidateRP = null;
            for (GlgPropertyInfo sibling : target.getSiblings()) {
                if (result != null) {
                    break;
                }
                if (sibling.isPublicProperty()) {
                    result = sibling;
                } else if (candidateRP == null) {
                    candidateRP = sibling.getResourcePath();
                    candidate = sibling;
                } else {
                    String childRP = sibling.getResourcePath();
                    int candidateCount = (int)candidateRP.codePoints().filter(i -> i == '/').count();
                    int currentCount = (int)childRP.codePoints().filter(i -> i == '/').count();
                    if (currentCount < candidateCount) {
                        candidateRP = sibling.getResourcePath();
                        candidate = sibling;
                    }
                }
            }
            if (result == null) {
                result = candidate == null ? target : candidate;
            }
        }
        return result;
    }

    /**
     * Records are sorted by resource path so the output order does not depend on discovery order.
     */
    public JsonValue getJsonValue() {
        JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder()
                .add("name", getNameImpl())
                .add("type", getType());
        GlgRecord[] arrayCopy = getResourceRecords();
        Arrays.sort(arrayCopy, (GlgRecord l, GlgRecord r) -> {
            String rp1 = l.getResourcePath();
            String rp2 = r.getResourcePath();
            return rp1.compareTo(rp2);
        });
        JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        for (GlgRecord one: arrayCopy) {
            arrayBuilder.add(one.getJsonValue());
        }
        builder.add("records", arrayBuilder.build());
        return builder.build();
    }

    /**
     * A non-empty resource path is always used; otherwise a public non-resource property falls
     * back to its name and every other property to its display name.
     */
    protected String getDerivedPath(GlgPropertyInfo info) {
        String resourcePath = info.getResourcePath();
        return info.isPublicProperty() && !info.isResource() ?
                resourcePath == null || resourcePath.isEmpty() ? info.getName() : resourcePath
                :
                resourcePath == null || resourcePath.isEmpty() ? info.getDisplayName() : resourcePath;
    }

    protected void autoConstrain() {
        autoConstrain("Value");
    }

    /**
     * Each deduplicated exported dynamic tag other than the attribute's own property is
     * constrained to the attribute record when DesktopUtils.isNot holds for its
     * hintConstrainState, its tag source is not "$unconstrained" (any case) and its tag name is
     * not "Publication". If at least one was constrained, the model is resynced.
     */
    protected void autoConstrain(String attribute) {
        GlgPropertyInfo ignore = getResourceProperty(attribute);
        if (ignore != null) {
            GlgObject attr = findAttribute(ignore.getRecord());
            GlgRecord target = attr == null ? null : new GlgRecord(attr);
            if (target != null) {
                Collection<GlgPropertyInfo> candidates = getDatabase().exportDynamicTags();
                boolean updated = false;
                for (GlgPropertyInfo one : GlgUtils.filterDuplicates(candidates)) {
                    if (ignore != one) {
                        GlgRecord source = one.getRecord();
                        if (DesktopUtils.isNot((Boolean) one.getValue("hintConstrainState"))) {
                            Tag srcTag = source.getDataTag();
                            if (!"$unconstrained".equalsIgnoreCase(srcTag.getSource()) && !"Publication".equals(srcTag.getTagName())) {
                                updated = true;
                                source.constrain(target, this);
                            }
                        }
                    }
                }
                if (updated) {
                    syncToGlgModel();
                }
            }
        }
    }

    /**
     * Reconciles the database with the model, reloads, then fires "structure" so listeners rebuild
     * from the new state.
     */
    public void syncToGlgModel() {
        syncToGlgModelImpl();
        reload();
        firePropertyChange("structure", null, this);
    }

    /**
     * Each existing property's record is removed from fresh sets of discovered resources and
     * export tags, which rely on GlgRecord equality. A record matching neither set is removed; one
     * matching an export tag marks the export set as still in use. Records left in the resource
     * set are new and get added.
     */
    private void syncToGlgModelImpl() {
        ObjectDiscovery discovery = createDiscovery();
        discovery.discover();

        boolean changed = false;
        Collection<GlgRecord> newResources = new HashSet<>(discovery.getDiscoveries());
        Collection<GlgRecord> newExportTags = new HashSet<>(discovery.getExportTags());

        // Iterates over a copy of the database contents; removal happens only after the loop.
        Collection<GlgPropertyInfo> all = new LinkedList(getDatabase().all());
        Collection<GlgPropertyInfo> unmatched = new LinkedList<>();
        for (GlgPropertyInfo old: all) {
            GlgRecord rec = old.getRecord();
            if (rec != null) {
                boolean foundInResource = newResources.remove(rec);
                boolean foundInExports = newExportTags.remove(rec);
                if (foundInExports) {
                    changed = true;
                }
                if (!foundInResource && !foundInExports) {
                    unmatched.add(old);
                }
            }
        }
        remove(unmatched);
        if (!newResources.isEmpty()) {
            addResources(newResources);
            resources.addAll(newResources);
        }

        // With no export tags before or now, every resource property is flagged public and added
        // as a PublicProperty with a no-op action. Otherwise only newly found export tags become
        // public properties. Example: an existing export still present sets changed, so the else
        // branch runs over an empty set and adds nothing.
        if (!changed && newExportTags.isEmpty()) {
            Collection<GlgPropertyInfo> resourceProps = getResourceProperties("");
            for (GlgPropertyInfo resourceProperty : resourceProps) {
                GlgRecord rec = resourceProperty.getRecord();
                if (rec != null) {
                    rec.setValue("publicProperty", true);
                }
                addImpl(resourceProperty, PropertyFlavor.PublicProperty, p -> {});
            }
        } else {
            final LinkedList<GlgPropertyInfo> filterables = new LinkedList<>();
            for (GlgRecord tag : newExportTags) {
                tag.setValue("publicProperty", true);
                tag.setValue("resourceProperty", false);
                GlgPropertyInfo property = PropertySupport.factoryOne(this, filterables, tag);
                if (!addPublicProperty(property)) {
                    property.dispose();  // we will not need you going forward
                }
            }
            postOpProcessing(filterables);
        }
    }

    protected String performance() {
        return "";
    }

    @Override
    protected boolean remove(GlgPropertyInfo property) {
        boolean result = super.remove(property);
        if (property != null) {
            GlgRecord rec = property.getRecord();
            resources.remove(rec);
        }
        return result;
    }

    /**
     * Builds properties for the given records, disposes any that are not accepted as resources,
     * then syncs sibling hints for the properties the factory gathered.
     */
    protected void addResources(Collection<GlgRecord> discoveries) {
        final LinkedList<GlgPropertyInfo> filterables = new LinkedList<>();
        Collection<GlgPropertyInfo> properties = PropertySupport.factory(this, filterables, discoveries);
        for (GlgPropertyInfo property : properties) {
            if (!addResource(property)) {
                property.dispose();
            }
        }
        postOpProcessing(filterables);
    }

    /**
     * Toggles a property's constraint to the named attribute: when hintConstrainState holds it
     * unconstrains, otherwise it constrains to the attribute record, then resyncs the model. The
     * attribute comes from the matching resource property or, when there is none, from the widget
     * target's resource object. Both property families are then reloaded, and "structure" fires
     * even when the property has no record.
     */
    class ConstrainOperations implements Consumer<GlgPropertyInfo> {
        private final String attribute;

        public ConstrainOperations(String attribute) {
            this.attribute = attribute;
        }

        public void accept(GlgPropertyInfo info) {
            GlgRecord rec = info.getRecord();
            if (rec != null) {
                GlgPropertyInfo propInfo = getResourceProperty(attribute);
                GlgObject attr = null;
                if (propInfo != null) {
                    GlgRecord record = propInfo.getRecord();
                    attr = findAttribute(record);
                } else {
                    GlgObject resourceObject = getWidget().getTarget().GetResourceObject(attribute);
                    if (resourceObject != null) {
                        attr = findAttribute(resourceObject);
                    }
                }
                if (attr != null) {
                    if (DesktopUtils.is((Boolean) info.getValue("hintConstrainState"))) {
                        rec.unconstrain(WidgetComponent.this);
                    } else {
                        rec.constrain(new GlgRecord(attr), WidgetComponent.this);
                    }
                    syncToGlgModel();
                }
                PropertySupport.applyToFamily(info, p->p.reload(true));
                PropertySupport.applyToFamily(propInfo, p->p.reload(true));
            }
            firePropertyChange("structure", null, WidgetComponent.this);
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /**
     * Lists the records of the given properties in iteration order; a null collection yields an
     * empty list and null records are added as they are.
     */
    public static class PropertyUnwrapper extends LinkedList<GlgRecord> {
        public PropertyUnwrapper(Collection<GlgPropertyInfo> wrapped) {
            if (wrapped != null) {
                for (GlgPropertyInfo one : wrapped) {
                    add(one.getRecord());
                }
            }
        }
    }
}
