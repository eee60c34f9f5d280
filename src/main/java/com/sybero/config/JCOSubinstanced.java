package com.sybero.config;

import com.sybero.util.Authenticator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An instance implementation that can maintain a collection of subinstances.
 * This class may be used directly, but due to the complexity of defining where subinstances live relative to the
 * parent instance, many subclasses will provide their own subinstance implementation as well.
 * @param <Type> the Type of subinstance owned by the instance
 */
abstract public class JCOSubinstanced<Type extends CO> extends JCOSupport
{
    /**
     * Provide subinstance reload support.
     */
    public static final String HINT_SUBSINSTANCE_RELOAD_SUPPORTED = "hintSubinstanceReloadSupported";

    /**
     * The collection of subinstances associated with this instance.
     * This object also determines the property ordering.
     */
    private final Map<Object,CO> subinstances;

    /**
     * Keep track of which subinstances were added in case they need to be deleted on reset.
     */
    private final Set<Object> pendingCreates;

    /**
     * Keep track of which subinstances were deleted in case they need to be restored on reload.
     */
    private final Map<Object, CO> pendingDeletes;

    /**
     * Map indexes to values for access by index
     */
    private final Map<Integer, CO> subinstanceIndex;

    /**
     * Keep track of who is listening for new subinstances
     */
    private final List<SubinstanceLoadListener> subinstanceLoadListeners;

    /**
     * Flag to track a successful subinstance load
     */
    private boolean loaded;

    /**
     * Construct an instance and create the local store of subinstances.
     */
    public JCOSubinstanced(String szHostname, String szRegistryBase, int deviceNumber)
    {
        super(szHostname, szRegistryBase, deviceNumber);

        // TreeMap keys must be mutually comparable; the default key is the Integer device number.
        // The synchronized wrappers still need an explicit lock on the map while iterating. The
        // listener list is not synchronized.
        this.subinstances         = Collections.synchronizedMap(new TreeMap<>());
        this.pendingCreates       = Collections.synchronizedSet(new HashSet<>());
        this.pendingDeletes       = Collections.synchronizedMap(new TreeMap<>());
        this.subinstanceIndex     = Collections.synchronizedMap(new HashMap<>());
        this.subinstanceLoadListeners = new LinkedList<>();
        this.loaded               = false;

    }

    /**
     * Construct an instance and create the local store of subinstances.
     */
    public JCOSubinstanced(String szHostname, String szRegistryBase)
    {
        super(szHostname, szRegistryBase);

        this.subinstances         = Collections.synchronizedMap(new TreeMap<>());
        this.pendingDeletes       = Collections.synchronizedMap(new TreeMap<>());
        this.pendingCreates       = Collections.synchronizedSet(new HashSet<>());
        this.subinstanceIndex     = Collections.synchronizedMap(new HashMap<>());
        this.subinstanceLoadListeners = new LinkedList<>();
        this.loaded               = false;
    }


    //=================================================================================================================
    // Access
    //=================================================================================================================

    /**
     * Get a subinstance by zero-based index.
     */
    public CO getSubinstanceByIndex(int index) {
        // Zero-based position in key order, rebuilt after each structural change. Returns null
        // when the index is out of range.
        loadSubinstances();
        return subinstanceIndex.get(index);
    }

    /**
     * Query number of subinstances owned.
     */
    public int getSubinstanceCount() {
        // Before loading, this counts registry entries directly, so in-memory adds and removes are
        // only reflected once subinstances are loaded.
        if (!isLoaded()) {
            int[] indices = COUtilities.findSubInstances(registry, getSubinstanceRoot(), 0);
            return indices.length;
        }

        return subinstances.size();
    }


    /**
     * Get a subinstance.
     * @param key the key returned by <code>getSubinstanceKey</code>.
     */
    public CO getSubinstance(Object key) {
        loadSubinstances();
        return subinstances.get(key);
    }

    /**
     * Retrieve the collection of subinstances.
     * @return a collection of subinstances
     */
    public Collection<CO> getSubinstances() {
        loadSubinstances();
        // Returns a copy, so callers may add or remove subinstances while iterating it.
        return new ArrayList<>(subinstances.values());
    }

    /**
     * Add a new subinstance, which must be empty of state.
     */
    public void addNewSubinstance(CO co) {
        disposalCheck();
        // Load first: a later first load would replace the whole map and drop an entry added
        // before it. A key already present is replaced and recorded as a pending create.
        loadSubinstances();
        Object key = getSubinstanceKey(co);
        subinstances.put(key, co);
        pendingCreates.add(key);
        buildSubinstanceIndex();
        ChangeSupport.firePropertyChange("structure", co, null);
    }

    /**
     * Add a new subinstance, which must be empty of state.
     */
    public void addNewSubinstance(JCOSubinstance subinstance) {
        disposalCheck();
        // create() only prepares defaults in memory; the subinstance is written when this instance
        // is saved.
        subinstance.create();
        subinstance.setAuthenticator(getAuthenticator());
        addNewSubinstance((CO) subinstance);
    }

    /**
     * Remove a subinstance and delete it.
     * @param subInstance the subinstance to delete.
     */
    public void removeSubinstance(CO subInstance) {
        Object key = getSubinstanceKey(subInstance);

        // Check and act run under one lock. Removing a subinstance that was never saved just
        // forgets it; otherwise it is queued for deletion at the next save.
        synchronized(pendingCreates) {
            if (pendingCreates.contains(key))
                pendingCreates.remove(key);
            else
                pendingDeletes.put(key, subInstance);
        }

        subinstances.remove(key);
        ChangeSupport.firePropertyChange("structure", subInstance, null);

        buildSubinstanceIndex();
    }


    //=================================================================================================================
    // Operations
    //=================================================================================================================

    /**
     * Create the default configuration tree(s), including any subinstances.
     */
    @Override
    public void create() {
        disposalCheck();
        createSubinstances();
        super.create();
    }


    @Override
    public boolean isModified() {
        // A disposed instance always reports unmodified.
        if (isDisposed())
            return false;

        boolean modified = super.isModified();

        if (!modified) {
            // Non-short-circuit OR; both sets are read, but the result equals a plain OR.
            modified = !pendingCreates.isEmpty() | !pendingDeletes.isEmpty();
            if (!modified) {
                //Valid collections, so run subinstances
                ModelModificationVisitor visitor = new ModelModificationVisitor();
                // This visit loads subinstances from the registry if they are not loaded yet.
                forEachSubinstance(visitor);
                modified = visitor.isModified();
            }
        }

        return modified;

    }

    /**
     * Saves the initial instance cache and any subinstances.
     */
    @Override
    public void save() {
        disposalCheck();
        boolean bChange = false;

        // Do a proper delete of all pending deletes
        if (isLoaded()) {

            // Pending deletes run only once loaded, and before the remaining subinstances are
            // saved. Each entry is dropped only after its delete returns, so a failure leaves it
            // and the rest pending.
            synchronized(pendingDeletes) {
                Iterator<CO> pendingIter = pendingDeletes.values().iterator();
                while (pendingIter.hasNext()) {
                    deleteSubinstance(pendingIter.next());
                    bChange = true;
                    pendingIter.remove();
                }
            }

            // Save any remaining subinstances
            forEachSubinstance(new SubinstanceVisitor() {
                @Override
                public void visit(CO target) {
                    target.save();
                    // A subinstance stops being a pending create only after its own save succeeds.
                    pendingCreates.remove(getSubinstanceKey(target));
                }
            });

        }

        // If there was a change, fire a change event
        if (bChange)
            ChangeSupport.firePropertyChange("structure", false, true);

        // Perform the standard save (write instance cache)
        super.save();
    }


    /**
     * If subinstances are loaded, drop pending creates, restore pending deletes and reload all subinstances,
     * then reload the main instance.
     */
    @Override
    public void reload()
    {
        disposalCheck();
        // Restore pending deletes and reload subinstances
        if (isLoaded()) {
            // Order matters: unsaved additions are dropped before deleted entries are restored and
            // the index is rebuilt, so reload sees exactly the saved set. The main instance
            // reloads last.
            dropPendingCreates();
            subinstances.putAll(pendingDeletes);
            pendingDeletes.clear();

            buildSubinstanceIndex();

            forEachSubinstance(new SubinstanceVisitor() {
                @Override
                public void visit(CO target) {
                    target.reload();
                }
            });
        }

        super.reload();
    }


    /**
     * Load defaults into the children and then the main instance.
     */
    @Override
    public void loadDefaults() {
        disposalCheck();
        // Visiting loads subinstances first, so defaults apply to those found in the registry.
        forEachSubinstance(new SubinstanceVisitor() {
            @Override
            public void visit(CO target)
            {
                target.loadDefaults();
            }
        });
        super.loadDefaults();
    }


    /**
     * Delete the main instance and all corresponding subinstances.
     */
    @Override
    public void delete() {
        // Unsaved additions are dropped rather than queued, since they have nothing in the
        // registry to delete. Everything else becomes a pending delete.
        dropPendingCreates();
        pendingDeletes.putAll(subinstances);
        subinstances.clear();
        subinstanceIndex.clear();
        super.delete();
        // Non-dynamic instances write the deletion immediately, and the save deletes the queued
        // subinstances only when they were loaded.
        if (!isDynamic())
            save();
    }


    /**
     * Assigns an authenticator to this instance and its corresponding subinstances.
     * @param auth the authenticator to assign
     */
    @Override
    public void setAuthenticator(final Authenticator auth) {
        super.setAuthenticator(auth);
        // Skipped when empty so that assigning credentials never triggers a registry load.
        // Subinstances loaded later receive the authenticator in loadSubinstances.
        if (!subinstances.isEmpty()) {
            forEachSubinstance(new SubinstanceVisitor() {
                @Override
                public void visit(CO target)
                {
                    target.setAuthenticator(auth);
                }
            });
        }
    }


    //=================================================================================================================
    // Subinstance Loading
    //=================================================================================================================

    public void addSubinstanceLoadListener(SubinstanceLoadListener listener) {
        // A listener added after loading is notified at once; a null listener is ignored.
        if (listener != null) {
            subinstanceLoadListeners.add(listener);
            if (isLoaded())
                listener.subinstancesLoaded(new SubinstanceLoadEvent(this));
        }
    }

    public void removeSubinstanceLoadListener(SubinstanceLoadListener listener) {
        if (listener != null)
            subinstanceLoadListeners.remove(listener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    protected String getSubinstanceRoot() {
        return getRegistryBase();
    }

    /**
     * Extracts the key corresponding to the subinstance.
     * Assumes the subinstance is a JCOSupport despite the underlying definition.
     * @param target the subinstance to query
     * @return the key
     */
    protected Object getSubinstanceKey(CO target) {
        // The key must equal the Integer detected in the registry: the reload path in
        // loadSubinstances removes entries by that number. This fails with ClassCastException for
        // a non-JCOSupport.
        return ((JCOSupport) target).getDeviceNumber();
    }

    /**
     * Delete a subinstance.  Use with caution...probably should only be called internally.
     * @param target the subinstance to delete
     */
    protected void deleteSubinstance(CO target) {
        ((JCOSupport) target).delete();
    }

    /**
     * Create a set of new (in-memory) subinstances.  The caller is responsible for saving the instance if desired.
     */
    protected void createSubinstances() {
    }

    /**
     * Instantiate & load a single subinstance.
     * @param key the key that identifies the subinstance
     * @return the subinstance
     */
    protected abstract CO loadSubinstance(int key);

    /**
     * Ensure all subinstances in the registry are present in this collection.
     */
    protected void loadSubinstances() {
        disposalCheck();
        // After the first load, the collection is only refreshed when this hint is Boolean.TRUE;
        // otherwise repeated calls change nothing.
        Boolean reloadSupported = (Boolean) getValue(HINT_SUBSINSTANCE_RELOAD_SUPPORTED);
        boolean changed = false;

        // Set up storage for new subinstances
        Map<Object,CO> newSubinstances = new TreeMap<>();

        Authenticator auth = getAuthenticator();

        if (!isLoaded()) {
            int[] entries = findSubInstances();
            CO target;

            //If not already loaded, assume it will be different.
            changed = true;

            // Loop through all detected subinstances
            for (int entry : entries) {
                // Instantiate & load the subinstance
                target = loadSubinstance(entry);

                // Set the Authenticator of the new subinstance if present
                if (auth != null)
                    target.setAuthenticator(auth);
                // Process add/replace
                newSubinstances.put(getSubinstanceKey(target), target);
            }
        }
        else if (reloadSupported != null && reloadSupported) {

            // Take a copy of the subinstances to let us refresh the collection
            // without dropping live references to the instances being managed.
            Map<Object, CO> working;
            synchronized(subinstances) {
                working = new TreeMap<>(subinstances);
            }

            // Loop through all detected subinstances
            for (int num : findSubInstances()) {
                // Existing objects are reused as they are, keeping unsaved changes and outstanding
                // references. Only new numbers are instantiated.
                CO target = working.remove(num);

                // Entries removed in memory stay removed until the next save or reload.
                if (target == null && pendingDeletes.containsKey(num))
                    continue;

                // If the subinstance wasn't already in the collection, perform an instantiation & load.
                if (target == null) {
                    changed = true;
                    target = loadSubinstance(num);
                    // Set the Authenticator of the new subinstance if present
                    if (auth != null)
                        target.setAuthenticator(auth);
                }

                // Process add/replace back into the collection, refreshing the stored copy
                newSubinstances.put(getSubinstanceKey(target), target);
            }

            // Unsaved additions are not yet in the registry, so keep them.
            Iterator<Map.Entry<Object, CO>> workingIter = working.entrySet().iterator();
            while (workingIter.hasNext()) {
                Map.Entry<Object, CO> entry = workingIter.next();
                if (pendingCreates.contains(entry.getKey())) {
                    newSubinstances.put(entry.getKey(), entry.getValue());
                    workingIter.remove();
                }
            }

            // If any entries are left in the working collection, they no longer exist so dispose of them.
            if (!working.isEmpty()) {
                changed = true;
                for (CO remCO : working.values()) {
                    // Entries absent from the registry are disposed. Non-JCOSupport entries are
                    // dropped without disposal.
                    if (remCO instanceof JCOSupport)
                        ((JCOSupport) remCO).dispose();
                }
            }
        }

        // Update flag
        setLoaded(true);

        // Update the subinstance map
        if (changed) {
            synchronized(subinstances) {
                subinstances.clear();
                subinstances.putAll(newSubinstances);
            }
            buildSubinstanceIndex();
            fireSubinstancesLoaded();
        }

    }

    protected int[] findSubInstances() {
        // Searches the subinstance root starting from number 0.
        return COUtilities.findSubInstances(registry, getSubinstanceRoot(), 0);
    }


    @Override
    public void dispose() {
        // Disposes both the live subinstances and those awaiting deletion. toList is used so
        // disposal never triggers a load. super.dispose runs even when already disposed.
        if (!isDisposed()) {
            // Dispose of the subinstances
            for (CO target: toList()) {
                if (target instanceof JCOSupport)
                    ((JCOSupport) target).dispose();
            }
            for (CO target: pendingDeletes.values()) {
                if (target instanceof JCOSupport)
                    ((JCOSupport) target).dispose();
            }
            subinstanceLoadListeners.clear();
        }
        super.dispose();
    }

    /**
     * Extract values from the subinstances according to the supplied extractor
     */
    public SortedMap<Object, Object> getSubinstanceProperties(final PropertyExtractor extractor) {
        // Triggers a load. Results are keyed and sorted by subinstance key.
        final SortedMap<Object, Object> returnValue = new TreeMap<>();

        forEachSubinstance(new SubinstanceVisitor() {
            @Override
            public void visit(CO co) {
                Object key = getSubinstanceKey(co);
                Object value = extractor.getValue(co);
                returnValue.put(key, value);
            }
        });

        return returnValue;
    }


    /**
     * Visits all subinstances, loading as necessary.
     * @param visitor used to process subinstances
     */
    protected void forEachSubinstance(SubinstanceVisitor visitor) {
        // Iterates a copy, so visitors may add or remove subinstances.
        loadSubinstances();
        for (CO target: getSubinstances())
            visitor.visit(target);
    }

    private void dropPendingCreates() {
        synchronized(pendingCreates) {
            Iterator<Object> pendingIter = pendingCreates.iterator();
            while (pendingIter.hasNext()) {
                Object key = pendingIter.next();
                // The index is not rebuilt here; callers rebuild or clear it afterwards.
                subinstances.remove(key);
                pendingIter.remove();
            }
        }
    }

    private void buildSubinstanceIndex() {
        synchronized (subinstanceIndex) {
            subinstanceIndex.clear();
            // Positions follow the key order of the map. Visiting may trigger loadSubinstances.
            forEachSubinstance(new SubinstanceVisitor() {
                private int index = 0;
                @Override
                public void visit(CO co) {
                    subinstanceIndex.put(index, co);
                    index++;
                }
            });
        }
    }

    private void fireSubinstancesLoaded() {
        SubinstanceLoadEvent event = new SubinstanceLoadEvent(this);
        // Dispatches over a snapshot so listeners may unregister during notification.
        SubinstanceLoadListener[] listeners = subinstanceLoadListeners.toArray(new SubinstanceLoadListener[subinstanceLoadListeners.size()]);
        for (SubinstanceLoadListener listener : listeners)
            listener.subinstancesLoaded(event);
    }

    //=================================================================================================================
    // Collection Support
    //=================================================================================================================

    public int size() {
        return subinstances.size();
    }

    /**
     * Get the current subinstances as a list, without loading.
     * @return a list of subinstances
     */
    public List<Type> toList() {
        // Snapshot of the current subinstances without loading; the cast to Type is unchecked.
        Collection<CO> all = subinstances.values();
        CO[]       cos = all.toArray(new CO[all.size()]);
        List<Type> lst = new ArrayList<>(cos.length);

        for (CO co: cos)
            lst.add((Type) co);

        return lst;
    }

    //=================================================================================================================
    // Interfaces
    //=================================================================================================================

    /**
     * Helper interface when accessing subinstances without needing the subinstance key.
     */
    protected static interface SubinstanceVisitor {
        public void visit(CO co);
    }

    /**
     * Visitor that records whether any subinstance has outstanding modifications.
     */
    public static class ModelModificationVisitor
    	implements JCOSubinstanced.SubinstanceVisitor
    {

    	private boolean modified;

    	public boolean isModified()     { return modified; }

    	/**
		 * Constructor
		 */
		public ModelModificationVisitor() {
			super();
			modified = false;
		}

		/**
    	 * Visit a subinstance in the collection to check if it has any outstanding modifications
    	 *
    	 * @param co the subinstance to query
    	 */
    	@Override
    	public void visit(CO co)
    	{
    		// Non-JCOSupport entries never count, and once set, modified stays true.
    		if ((co instanceof JCOSupport) && ((JCOSupport) co).isModified())
    			this.modified = true;
    	}

    }

    /**
     * Helper interface for subinstance property extraction.
     */
    public static interface PropertyExtractor {
        public abstract Object getValue(CO co);
    }

    /**
     * Simple event class that is fired when subinstance collection loading has completed.
     */
    public static class SubinstanceLoadEvent extends EventObject {

        /**
         * Only this class creates load events; the source is the owning instance.
         */
        private SubinstanceLoadEvent(JCOSubinstanced source) {
            super(source);
        }

    }

    /**
     * Interface that is messaged when a subinstance collection has completed loading.
     */
    public static interface SubinstanceLoadListener extends EventListener {

        public void subinstancesLoaded(SubinstanceLoadEvent event);

    }

} // base class JCOSubinstanced
