package com.sybero.config;

import com.sybero.SybeRo.Registry;
import com.sybero.config2.Configurable;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.HttpRegistry;
import com.sybero.config2.RegistryException;
import com.sybero.util.Authenticator;
import com.sybero.util.RTIException;
import com.sybero.util.RegistryCache;
import com.sybero.util.logging.LoggingSupport;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Base implementation of the <code>COManager</code> interface for a hardware-backed
 * instance collection.  Extend this class to provide manager support to a new configuration type.
 */
public abstract class JCOManagerSupport<Type extends JCOSupport>
    extends PropertyChangeSupport
    implements COManager, ConfigurationUtilities.Hintable, Authenticator.AuthenticatorSupport
{
    /**
     * Lookup key used to access the supplemental <code>com.sybero.config2.Registry</code>.
     */
    public static final String HINT_REGISTRY = "hintRegistry";

    /**
     * Lookup key for the object-exists hint.
     */
    public static final String HINT_OBJECT_EXISTS = "hintObjectExists";

    /**
     * Lookup key used to set a logger.
     */
    public static final String HINT_LOGGER = "hintLogger";

    /**
     * Lookup key used to determine that reloading is in progress.
     */
    public static final String HINT_RELOADING = "hintReloading";

    /**
     * The manager logger.
     */
    private Logger logger;

    /**
     * The interface level hint map.
     */
    private final Map<String, Object> hints;

    /**
     * Allocate a new manager support implementation.
     * @deprecated use <code>{@link #JCOManagerSupport(String, String, Authenticator)}</code> instead.
     */
    @Deprecated
    protected JCOManagerSupport(String szHostname, String szRegBase) throws RuntimeException
    {
        // Passes no authenticator, so the registry is built without credentials until
        // setAuthenticator is called.
        this(szHostname, szRegBase, null);
    }

    /**
     * Allocate a new manager support implementation.
     * @param szHostname the string host or <code>null</code> for the local machine
     * @param szRegBase the registry root that describes the collection
     * @param auth the Authenticator to use for this manager (may be null)
     */
    protected JCOManagerSupport(String szHostname, String szRegBase, Authenticator auth)
        throws RuntimeException {
        // Property change events from this manager carry the host name string (empty for the local
        // machine) as their source, not the manager itself.
        super(szHostname == null ? "" : szHostname);

        this.logger = null;
        this.hints = new HashMap<String, Object>();

        // reg2 is created on first use by getRegistry. A null persistent or rhel means the web-ui
        // query has not yet succeeded.
        this.reg2 = null;
        this.instances = new TreeMap<Integer,Type>();
        this.persistent = null;
        this.rhel = null;

        // A null authenticator is accepted here, although setAuthenticator rejects null.
        this.auth = auth;

        try {
            // Attempt to create the requested registry and (if applicable) set the Authenticator
            registry = (auth == null
                        ? new RegistryEx(szHostname)
                        : new RegistryEx(szHostname, auth.getCredentials()));

            ((RegistryEx) registry).setAuthenticatorSupport(this);
        }
        catch (RTIException ex) {
            // This catch must stay ahead of the general Exception catch, so that registry contact
            // failures keep their refined message.
            throw new RuntimeException(
                "Error: unable to contact registry: " + COUtilities.refine(ex), ex);
        }
        catch (Exception ex) {
            throw new RuntimeException(
                "Error: could not create registry.", ex);
        }

        // These are assigned only after the registry was built; a failed construction throws
        // before reaching them.
        this.szRegBase    = szRegBase;
        this.szHostname   = szHostname;
    } // constructor( szHostname, szRegBase, auth )


    //=================================================================================================================
    // Hintable Implementation
    //=================================================================================================================

    /**
     * {@inheritDoc}
     */
    public Logger getLogger() {
        // Only a hinted logger is cached. While no hint exists, each call re-reads the hint and
        // returns the default logger without storing it.
        if (this.logger == null)
            this.logger = (Logger) getValue(HINT_LOGGER);

        return Optional.ofNullable(this.logger).orElseGet(() -> LoggingSupport.getDefault().netdev());
    }

    /**
     * Set the logger.
     * @param logger the new logger
     */
    public void setLogger(Logger logger) {
        // Updates the field and the hint together, so getValue(HINT_LOGGER) stays consistent and
        // listeners get a "hintLogger" change. Setting null falls back to the default logger.
        this.logger = logger;
        setValue(HINT_LOGGER, logger);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isModified() {
        // Checks only the instances already in memory, without reloading. It stops at the first
        // modified one and is false for an empty collection.
        boolean modified = false;
        Iterator<Type> itr = toList().iterator();

        for (; !modified && itr.hasNext(); )
            modified = itr.next().isModified();

        return modified;
    }

    //=================================================================================================================
    // Authenticator Support
    //=================================================================================================================

    /**
     * Sets the authenticator for this manager, passing the Credentials created by the Authenticator to the registry.
     * Also calls {@link JCOSupport#setAuthenticator(Authenticator)} on any corresponding instance contained by the manager,
     * so that the instances will use the Authenticator if they call {@link JCOSupport#create()}, etc.
     *
     * @param auth the authenticator
     */
    @Override
    public void setAuthenticator(Authenticator auth) {
        // Credentials go to the manager registry first, then the authenticator is pushed to every
        // instance currently held.
        if (auth == null)
            throw new IllegalArgumentException("authenticator cannot be null");
        this.auth = auth;
        this.registry.setCredentials(this.auth.getCredentials());
        for (JCOSupport co : toList())
            co.setAuthenticator(this.auth);
    }

    /**
     * Returns the authenticator, if present
     *
     * @return the authenticator, or null if one has not been set
     */
    @Override
    public Authenticator getAuthenticator() {
        return this.auth;
    }

    //=================================================================================================================
    // Operations
    //=================================================================================================================

    /**
     * <p>
     * Create an instance of the configuration tree.  If an object does not already exist
     * at the given instance number, an implementation of <code>{@link #getCO(int)}</code> should
     * return a new instance.
     * </p>
     * <p>
     * This implementation also calls 'create' on the configuration, which ensures that the
     * registry structure is initialized.
     * </p>
     * @param number the instance number desired
     * @throws RuntimeException the instance already exists, a new object could not be instantiated
     */
    @Override
    public void createInstance(int number) throws RuntimeException {
        // Existence is judged from the registry, not the in-memory map, so an instance present in
        // the registry but not yet loaded still blocks the number.
        if (isDetected(number))
            throw new IllegalArgumentException(
                "Error: instance number \"" + number + "\" is already in use");

        // In this base class getCO throws UnsupportedOperationException, so subclasses must
        // override it for createInstance to work.
        Type co = getCO(number);

        // Set the Authenticator of the new instance before calling create
        co.setAuthenticator(this.auth);
        // Authenticator is set on the line above so create() already runs with credentials. The
        // map is updated only after create() returns, so a failing create leaves the collection
        // unchanged.
        co.create();
        instances.put(number, co);

        firePropertyChange("managerStructure", null, co);
    }

    /**
     * Delete an instance of the configuration.  This implementation
     * also calls 'delete' on the configuration.
     * @param co the instance to delete
     */
    @Override
    public void deleteInstance(CO co) {
        // Assumes every CO handed to this manager is a JCOSupport; any other type fails with
        // ClassCastException.
        JCOSupport jco = (JCOSupport) co;
        int        num = jco.getDeviceNumber();

        // Fired before delete, so listeners still see the instance in the collection.
        firePropertyChange("managerStructure", jco, null);
        jco.delete();
        instances.remove(num);

    } // deleteInstance( CO )


    /**
     * Clone an instance of the configuration.
     * By default, this means the instance must exist and the destination must be empty,
     * but overwrite mode relaxes these requirements.
     * @param source the source instance
     * @param destNum the destination number
     * @param overwrite whether an instance may be  overwritten or not
     * @throws RuntimeException the destination number already exists, eg: it shows up in the registry tree,
     * the destination cannot be instantiated,...
     * @deprecated use copy.
     */
    @Override
    @Deprecated
    public final boolean duplicateInstance(CO source, int destNum, boolean overwrite)
        throws UnsupportedOperationException {
        // True only when copy reports an actionable reconfiguration. Since the base copy throws,
        // this method also throws unless copy is overridden.
        return Configurable.ReconfigurationAction.isActionable(copy(source, destNum, overwrite));
    }

    /**
     * Clone an instance of the configuration.
     * By default, this means the instance must exist and the destination must be empty,
     * but overwrite mode relaxes these requirements.
     * @param source the source instance
     * @param number the destination number
     * @param overwrite whether an instance may be  overwritten or not
     * @return the reconfiguration action required
     * @throws RuntimeException the destination number already exists, eg: it shows up in the registry tree,
     * the destination cannot be instantiated,...
     */
    public Configurable.ReconfigurationAction copy(CO source, int number, boolean overwrite)
        throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Error: instance duplication not supported");
    }

    //=================================================================================================================
    // Access
    //=================================================================================================================

    /**
     * Find instances of the configuration.
     * @return array of instances detected in the registry;  may be of zero length
     */
    @Override
    public CO[] getInstances() {
        // Every call goes to the registry: it detects added and removed instances and reloads the
        // existing ones.
        reload();
        return getInstancesImpl();
    }

    /**
     * Snapshot of the in-memory collection in ascending instance number, without touching the
     * registry.
     */
    protected CO[] getInstancesImpl() {
        Set<Map.Entry<Integer, Type>> set = instances.entrySet();
        CO[] cos = new CO[set.size()];
        int i = 0;

        for (Map.Entry<Integer, Type> e: set)
            cos[i++] = e.getValue();

        return cos;
    } // getInstancesImpl()

    /**
     * Get the next available instance number.
     * @return an instance number that should be recognized by implementations of
     * <code>createInstance( int )</code>
     */
    @Override
    public int getAvailableInstanceNumber() {
        // Returns the first gap and relies on the numbers being ascending and starting at 0. For
        // example, {0,1,3} gives 2, {1,2} gives 0, {0,1,2} gives 3, and an empty result gives 0.
        int[] nums = findInstances();

        for (int i = 0; i < nums.length; i++)
            if (nums[i] != i)
                return i;

        return nums.length;
    }

    /**
     * Determine whether the collection has an overall active state.
     * By default, no synthetic state is necessary, so return a positive value.
     * @return positive only if an overall active key exists
     */
    @Override
    public boolean canActivate() {
        return true;
    }

    /**
     * Determine whether the collection is enabled overall.
     * @return positive only if the active registry key is present
     * and does not have value 0
     */
    @Override
    public boolean isActive() {
        return COUtilities.isActive(registry, szRegBase);
    }

    /**
     * Set the active state of the collection.
     * @param b positive for an active state,
     * negative for an inactive state
     */
    @Override
    public void setActive(boolean b) {
        COUtilities.setActive(registry, szRegBase, b);
    }

    /**
     * Get the registry cache.
     */
    public Optional<RegistryCache> registryCache() {
        // The cache lives in the hint map under the class name, so setting it also fires a
        // property change. The result is empty if none was set.
        return Optional.ofNullable((RegistryCache) getValue(RegistryCache.class.getName()));
    }

    /**
     * Set the registry cache.
     */
    public void setRegistryCache(RegistryCache rc) {
        setValue(RegistryCache.class.getName(), rc);
    }

    //=================================================================================================================
    // Lookup
    //=================================================================================================================

    /**
     * Get a configuration object implementation.
     * @param number the instance number
     * @return an implementation of the object desired
     * @throws UnsupportedOperationException subclasses should implement this function
     */
    protected Type getCO(int number) throws UnsupportedOperationException {
        throw new UnsupportedOperationException(
            "Error: implementation not provided for createCO");
    }


    //=================================================================================================================
    // Miscellaneous
    //=================================================================================================================

    /**
     * Determine whether an instance exists.
     * @param number the instance number to check
     * @return <code>true</code> if the instance is detected in the registry or <code>false</code> otherwise
     */
    protected boolean isDetected(int number) {
        return COUtilities.isDetected(registry, szRegBase, number);
    }

    /**
     * Find the instances present in the configuration.
     * @return the instance numbers detected
     */
    protected int[] findInstances() {
        return COUtilities.findInstances(registry, szRegBase);
    }


    /**
     * Get up-to-date copies of all the instances, reloading the existing ones.
     */
    protected void reload() {
        // Refreshes existing instances as well as detecting added and removed ones.
        syncCollection(true);
    }

    /**
     * Syncs the in-memory collection with the registry and returns true only if an instance was
     * added or removed. The reloading hint is true for the duration and is reset in the finally
     * block, even when a load throws.
     */
    protected boolean syncCollection(boolean refreshExisting) {
        setValue(HINT_RELOADING, true);

        try {
            SortedMap<Integer,Type> newMap = new TreeMap<Integer, Type>();
            // Work on a copy so that instances stays untouched until the new map is complete. An
            // exception midway leaves the previous collection in place.
            SortedMap<Integer,Type> oldMap = new TreeMap<Integer, Type>(instances);
            int[] nums = findInstances();
            Type co;
            Integer num;
            boolean newObj = false;

            // Load all detected instances into a new collection
            for (int i = 0; i < nums.length; i++) {
                num = Integer.valueOf(nums[i]);
                // Whatever remains in oldMap after this loop is no longer in the registry.
                co = oldMap.remove(num);

                // Retrieve a shallow copy from the old collection or generate a new one
                if (co == null) {
                    newObj = true;
                    co = getCO(nums[i]);
                    // Set the Authenticator if it is present
                    co.setAuthenticator(this.auth);
                    co.setValue(HINT_REGISTRY, getRegistry());
                }
                else {
                    // The registry hint is refreshed on every instance, since getRegistry may now
                    // return a different hinted registry.
                    co.setValue(HINT_REGISTRY, getRegistry());
                    if (refreshExisting)
                        co.reload();
                }

                newMap.put(num, co);
            }

            // If any instances were removed, make sure they are disposed
            for (Iterator<Type> i = oldMap.values().iterator(); i.hasNext(); ) {
                co = i.next();
                co.dispose();
            }

            instances = newMap;
            boolean changed = newObj || !oldMap.isEmpty();

            // Always fires because false and true differ. managerStructure fires only on an actual
            // add or remove.
            firePropertyChange("managerReload", false, true);
            if (changed)
                firePropertyChange("managerStructure", false, true);

            return changed;
        }
        finally {
            setValue(HINT_RELOADING, false);
        }
    }

    /**
     * Set a hint.
     * @param key the name to assign
     * @param value the value to assign
     */
    @Override
    public void setValue(String key, Object value) {
        // PropertyChangeSupport does not fire when the old and new values are equal and non-null,
        // so re-setting the same hint is silent.
        Object old = hints.put(key, value);
        firePropertyChange(key, old, value);
    }

    /**
     * Retrieve a hint.
     */
    @Override
    public Object getValue(String key) {
        return hints.get(key);
    }

    //=================================================================================================================
    // Collection Support
    //=================================================================================================================

    /**
     * The host name.
     */
    protected String szHostname;

    /**
     * The registry base.
     */
    protected String szRegBase;

    /**
     * The registry used to access the configuration values according to the specific model.
     */
    protected Registry registry;

    /**
     * Lazily instantiated registry.
     */
    private com.sybero.config2.Registry reg2;

    /**
     * The Authenticator to use, if present
     */
    protected Authenticator auth;

    /**
     * The instance collection.
     */
    protected SortedMap<Integer,Type> instances;

    /**
     * The http persistence check
     */
    private Boolean persistent;

    /**
     * The rhel version check
     */
    private Boolean rhel;

    /**
     * Counts only the in-memory instances and does not reload.
     */
    public int size() {
        return instances.size();
    }

    /**
     * Get the contents of the collection as a list.
     * Note that we return the interesting information of a JCOSupport implementation,
     * and so make this fact explicit in the return type.
     * @return a list of interface implementations
     */
    public List<Type> toList() {
        // Reads the in-memory collection without reloading, in ascending instance order. The cast
        // is unchecked.
        CO[]       all = getInstancesImpl();
        List<Type> lst = new ArrayList<Type>(all.length);

        for (CO co: all)
            lst.add((Type) co);

        return lst;
    } // toList()

    /**
     * Get the contents of the collection as a map.
     * Note that we return the interesting information of a JCOSupport implementation,
     * and so make this fact explicit in the return type.
     * @return a map of keys to interface implementations
     */
    public Map<Integer, Type> toMap() {
        // Keyed by each instance's device number rather than its collection key. The HashMap gives
        // no iteration order.
        Map<Integer, Type> map = new HashMap<Integer, Type>();

        for (Type co: toList())
            map.put(co.getDeviceNumber(), co);

        return map;
    }

    /**
     * Normalized access to the config2 registry: the hinted registry if set, otherwise a lazily created one.
     */
    public com.sybero.config2.Registry getRegistry() {

        com.sybero.config2.Registry local, hint;

        // The lock is the shared string constant, so this block and the two web-ui queries are
        // serialized across all managers. Once created, reg2 is kept even after a hint is set; a
        // hint always takes precedence.
        synchronized (HINT_REGISTRY) {
            hint = (com.sybero.config2.Registry) getValue(HINT_REGISTRY);
            if (hint == null && reg2 == null)
                reg2 = createRegistry();
            local = (hint != null ? hint : reg2);
        }

        return local;

    }

    protected com.sybero.config2.Registry createRegistry() {
        // Override point for getRegistry; wraps the manager registry when no registry hint is set.
        return new HttpRegistry(registry);
    }

    /**
     * Safe web-ui persistence query
     */
    public boolean isPersistent() {
        boolean val;

        synchronized (HINT_REGISTRY) {
            // Only a successful answer is cached. A RegistryException is rethrown naming the
            // registry key, and the next call queries again. A null value reads as false.
            if (this.persistent == null) {
                try {
                    this.persistent = getRegistry().isPersistent();
                }
                catch (RegistryException e) {
                    throw new JCOSupport.RegException(this, e.getLocalizedMessage(), "/netacq/server/hardware/readonly", e);
                }
            }

            val = (this.persistent == null ? false : this.persistent);
        }

        return val;
    }

    /**
     * Safe web-ui rhel query
     */
    public boolean isRHEL() {
        boolean val;

        synchronized (HINT_REGISTRY) {
            // Cached exactly as in isPersistent: a failure is not remembered, and null reads as
            // false.
            if (this.rhel == null) {
                try {
                    this.rhel = getRegistry().hasRHELVersion();
                }
                catch (RegistryException e) {
                    throw new JCOSupport.RegException(this, e.getLocalizedMessage(), "/netacq/server/build/rhelver", e);
                }
            }

            val = (this.rhel == null ? false : this.rhel);
        }

        return val;
    }


    //=================================================================================================================
    // Miscellaneous Support
    //=================================================================================================================

    /**
     * Implements static instance management, hooking reload() to only load the collection once.
     */
    public static class StaticManagerSupport<Type extends JCOSupport> extends JCOManagerSupport<Type> {

        /**
         * Marks whether the single load invocation has been made.
         */
        private boolean bLoaded;

        /**
         * Constructor
         */
        public StaticManagerSupport(String szHostname, String szRegBase, Authenticator auth)
            throws RuntimeException {
            super(szHostname,szRegBase,auth);
            bLoaded = false;
        }

        /**
         * A static collection cannot be copied, created into or deleted from. These overrides are
         * final no-ops, so subclasses cannot re-enable those operations.
         */
        @Override
        public final Configurable.ReconfigurationAction copy(CO source, int destination, boolean overwrite) {
            return Configurable.ReconfigurationAction.None;
        }

        @Override
        public final void deleteInstance(CO co) {
        }

        @Override
        public final void createInstance(int number) {
        }

        /**
         * Loads the collection once; later calls only reload the existing instances.
         */
        @Override
        protected void reload()
        {
            // The first call does a full sync. Later calls only reload the instances already held:
            // they never detect added or removed ones and never fire managerStructure.
            if (!bLoaded) {
                super.reload();
                // Set only after a successful load, so a failed first load is retried in full on
                // the next call.
                bLoaded = true;
            }
            else {
                for (JCOSupport jco: toList()) {
                    jco.setValue(HINT_REGISTRY, getRegistry());
                    jco.reload();
                }
                firePropertyChange("managerReload", false, true);
            }
        }

    }   // class StaticManagerSupport

    //=================================================================================================================
    // Compatibility
    //=================================================================================================================

    public static interface JCOManagerEx<Type extends JCOSupport>
    extends COManager, ConfigurationUtilities.Hintable
    {
        /**
         * Collection operations a manager exposes beyond COManager, matching the methods of
         * JCOManagerSupport.
         */
        void reload();
        int size();
        List<Type> toList();
        Map<Integer,Type> toMap();
    }

} // base class JCOManagerSupport
