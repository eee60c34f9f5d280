package com.sybero.config;

import com.sybero.CORBA.NA_CONTROL.NA_ConflictResolution;
import com.sybero.CORBA.NA_CONTROL.NA_EntityRecord;
import com.sybero.CORBA.NA_CONTROL.NA_Entry;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.ConfigurationStub;
import com.sybero.CORBA.recovery.DynamicContainerStub;
import com.sybero.CORBA.recovery.Stub;
import com.sybero.config2.Configurable;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.RemotingException;
import com.sybero.util.Authenticator;
import com.sybero.util.SystemEntity;
import com.sybero.util.UncUtil;
import com.sybero.util.logging.LoggingSupport;

import java.util.logging.Level;

import org.omg.CORBA.BooleanHolder;

/**
 * Manager that support dynamic instances via CORBA rather than Registry. To
 * support dynamic instances, the corresponding CO objects have to report
 * themselves as dynamic.
 * 
 * @param <Type> the managed instance type
 */
public abstract class DynamicCOManagerSupport<Type extends JCOSupport> extends JCOManagerSupport<Type> implements ConfigurationUtilities.CORBASupport, SystemEntity.SystemStateProvider {
    //constants
    /**
     * Indicate whether detection of containerized components should be loaded
     * through the CORBA entity container or through the registry detection.
     * Will be agnostic about devices, users, etc. So your specific
     * implementation needs to take care.
     */
    public static final String HINT_CONTAINER_BASED_LOAD = "hintContainerBasedLoad";

    /**
     * System relevant
     */
    private final CORBARecovery recovery;
    private final com.sybero.CORBA.recovery.CommandExecutor executor;
    /**
     * Created lazily by getContainer.
     */
    private com.sybero.CORBA.recovery.DynamicContainerStub container = null;

    //other state
    /**
     * Check whether are we in a create-call.
     */
    protected boolean creating = false;

    /**
     * The system entity of this DynamicCoManager.
     */
    private SystemEntity system = null;

    public DynamicCOManagerSupport(ConfigurationUtilities.CORBASupport corbaSupport, String unc) {
	this(corbaSupport, unc, null);
    }

    /**
     * Creates a {@link DynamicCOManagerSupport} instance with an optional
     * authenticator.
     * 
     * @param corbaSupport
     * @param unc
     * @param authenticator
     */
    public DynamicCOManagerSupport(ConfigurationUtilities.CORBASupport corbaSupport, String unc, Authenticator authenticator) {
	this(corbaSupport.getHost(), unc, corbaSupport.getRecovery(), corbaSupport.getExecutor(), authenticator);
    }

    /**
     * Creates a {@link DynamicCOManagerSupport} instance without authenticator.
     * 
     * @param host
     *                The host name.
     * 
     */
    public DynamicCOManagerSupport(String host, String szRegBase, CORBARecovery recovery, com.sybero.CORBA.recovery.CommandExecutor executor) {
	this(host, szRegBase, recovery, executor, null);
    }

    /**
     * Creates a {@link DynamicCOManagerSupport} instance. Recovery and executor
     * are required.
     * 
     * @param host
     *                The host name.
     */
    public DynamicCOManagerSupport(String host, String unc, CORBARecovery recovery, com.sybero.CORBA.recovery.CommandExecutor executor, Authenticator auth) {
	// The UNC is cleaned before it reaches the base class.
	super(host, UncUtil.cleanUnc(unc), auth);

	// Java requires the super call first, so the base constructor has already run when this check
	// rejects the arguments.
	if (recovery == null || executor == null) {
	    throw new IllegalArgumentException("DynamicCOManagerSupport requires CORBA! Please supply a valid CORBARecovery and CommandExecutor.");
	}
	this.recovery = recovery;
	this.executor = executor;
    }

    @Override
    public void createInstance(int number)
	throws EntityException, UnsupportedOperationException {
	if (isDetected(number)) {
	    //already exists, attach COEditor 
	    super.createInstance(number);
	} else {
	    //create remote container entity
	    creating = true;
	    int deviceNumber = number;

	    try {
		// creating stays true through super.createInstance, so any isDetected call inside reports
		// false. return_existing_entity reuses a remote entity that already exists.
		getContainer().CreateContainedEntity(
		    deviceNumber,
		    NA_ConflictResolution.return_existing_entity);
		//creation complete, add local instance
		super.createInstance(number);
		// If this throws for a non-dynamic instance, the remote entity has already been created.
		JCOSupport instance = instances.get(number);
		//check instance
		if (instance.isDynamic()) {
		    instance.setNewlyCreated(false);
		} else {
		    throw new UnsupportedOperationException("Cannot create non-dynamic JCOSupport instances using " + getClass().getName());
		}
	    } catch (NA_Exception anErr) {
		throw new EntityException(extract("Create", anErr), anErr);
	    } finally {
		// Reset even on failure; otherwise isDetected would keep reporting false.
		creating = false;
	    }
	}
    }

    @Override
    public void deleteInstance(CO aoObject)
	throws EntityException, UnsupportedOperationException {
	JCOSupport object = (JCOSupport) aoObject;
	// The hint is set before the dynamic check, so it stays set even when the delete is rejected.
	object.setValue("hintDeleting", true);

	//delete via CORBA
	if (object.isDynamic()) {
	    //determine nummber
	    Integer number = object.getDeviceNumber();
	    try {
		//conduct delete
		getContainer().DeleteContainedEntities(new int[] {
		    number
		});
		//delete structure
		super.deleteInstance(aoObject);
	    } catch (NA_Exception anErr) {
		throw new EntityException(extract("Delete", anErr), anErr);
	    }
	} else {
	    throw new UnsupportedOperationException("Cannot create non-dynamic JCOSupport instances using " + getClass().getName());
	}
    }

    @Override
    public Configurable.ReconfigurationAction copy(CO original, int target, boolean reload)
	throws UnsupportedOperationException, EntityException {
	JCOSupport object = (JCOSupport) original;

	//ONLY supported for dynamic components
	if (object.isDynamic()) {
	    //current device number, used to retrieve configuration
	    Integer currentNumber = object.getDeviceNumber();
	    String errorSource = null;

	    try {
		// Detection is still checked here because creating is not yet set.
		if (isDetected(target)) {
		    //already exists, attach COEditor 
		    super.createInstance(target);
		    //nothing happens -> no restart needed
		    return Configurable.ReconfigurationAction.None;
		} else {
		    //mark as creating
		    creating = true;
		    //retrieve config
		    errorSource = "GetConfig";
		    // For example, a dynamic path "Dev/Serial" and number 3 give cleanUnc("dev/serial/3").
		    String sourcePath = UncUtil.cleanUnc(getDynamicPath().toLowerCase() + "/" + currentNumber);
		    NA_Entry source[] = new ConfigurationStub(recovery, executor, sourcePath).GetConfig();
		    // errorSource names the failing step in the message, e.g. "LoadConfig failed: ...".
		    // The createInstance call below resets creating to false in its own finally, before
		    // LoadConfig runs.
		    errorSource = "Create";
		    //create entity with the same standard values
		    createInstance(target);
		    //load configuration, with optional restart
		    errorSource = "LoadConfig";
		    BooleanHolder failed = new BooleanHolder();
		    String targetPath = UncUtil.cleanUnc(getDynamicPath().toLowerCase() + "/" + target);
		    // A restart is reported only when a reload was asked for and loading did not fail.
		    new ConfigurationStub(recovery, executor, targetPath)
			.LoadConfig(source, reload, failed);
		    //evaluate result
		    return (reload && !failed.value)
			? Configurable.ReconfigurationAction.Restart
			: Configurable.ReconfigurationAction.None;
		}
	    } catch (NA_Exception exception) {
		throw new EntityException(extract(errorSource, exception), exception);
	    } finally {
		creating = false;
	    }

	} else {
	    throw new UnsupportedOperationException("Cannot duplicate non-dynamic JCOSupport instances using " + getClass().getName());
	}
    }

    @Override
    protected int[] findInstances() {
	// The container is used only when the hint is true and the system is not in safe mode.
	Boolean useContainer = Boolean.valueOf(false);

	//get hint
	Boolean hint = (Boolean) getValue(HINT_CONTAINER_BASED_LOAD);

	if (hint != null && hint) {
	    //check system state
	    SystemEntity.SystemState state = null;
	    try {
		state = getSystemState();
	    } catch (RemotingException ex) {
		throw new com.sybero.RemotingException.RuntimeRemotingException(ex);
	    }
	    useContainer = !state.isSafeMode();
	}

	//load instances
	int instances[];
	if (useContainer) {
	    LoggingSupport.getDefault().netdev().log(Level.INFO, "{0}, Scan {1} instances via CORBA", new Object[] {
		getHost(),
		getClass()
	    });

	    //attempt to load from CORBA
	    instances = new int[0];
	    // A failing CORBA call is only logged and leaves the empty result; it does not fall back
	    // to the registry.
	    try {
		NA_EntityRecord[] find = getContainer().GetContainedEntities();
		instances = new int[find.length];

		for (int i = 0; i < find.length; i++) {
		    // The record index serves as the instance number.
		    instances[i] = find[i].index;
		}
	    } catch (Exception e) {
		getLogger().log(Level.SEVERE, e.getLocalizedMessage());
	    }
	} else {
	    LoggingSupport.getDefault().netdev().log(Level.INFO, "{0}, Scan {1} instances via registry", new Object[] {
		getHost(),
		getClass()
	    });

	    //attempt to load from registry
	    instances = super.findInstances();
	}

	return instances;
    }

    @Deprecated
    protected void log(Exception e) {
	getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
    }

    @Override
    protected boolean isDetected(int aiID) {
	//override creation with non-existence
	if (creating) {
	    // During creation every number reports as undetected, which forces the remote-create path.
	    return false;
	} else {
	    return COUtilities.isDetected(
		registry,
		szRegBase,
		aiID);
	}
    }

    /**
     * Returns the general CORBA connectivity path for this DynamicCO, i.e. the UNC string
     * of the dynamic container, without the trailing element number!
     * @return the container path
     */
    public abstract String getDynamicPath();

    /**
     * Returns the {@link CORBARecovery} instance.
     * 
     * @return <code>CORBARecovery</code>
     */
    @Override
    public CORBARecovery getRecovery() {
	return recovery;
    }

    /**
     * Returns the method to send CORBA commands.
     * 
     * @return <code>CommandExcutor</code>
     */
    @Override
    public com.sybero.CORBA.recovery.CommandExecutor getExecutor() {
	return executor;
    }

    @Override
    public String getHost() {
	// The host comes from recovery, not from the host passed to the constructor.
	return getRecovery().getHostName();
    }

    @Override
    public void registerStub(Object stubHolder, com.sybero.CORBA.recovery.Stub stub) {
	//intentionally empty
    }

    //system info
    @Override
    public SystemEntity.SystemState getSystemState()
	throws RemotingException {
	return getSystemEntity().getState();
    }

    /**
     * Synchronized, so concurrent callers share one SystemEntity.
     */
    public synchronized SystemEntity getSystemEntity() {
	if (system == null) {
	    system = new SystemEntity(this);
	}
	return system;
    }

    /**
     * The path is read once. The stub is cached and registered as a recovery probe a single time,
     * so later changes to getDynamicPath are not seen.
     */
    protected synchronized final DynamicContainerStub getContainer() {
	if (container == null) {
	    String path = UncUtil.cleanUnc(getDynamicPath().toLowerCase());
	    container = new DynamicContainerStub(recovery, executor, path);
	    recovery.addRecoveryProbe(container);
	}
	return container;
    }

    /**
     * Thrown when a CORBA entity operation fails.
     */
    public static class EntityException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EntityException(String message, Throwable cause) {
	    super(message, cause);
	}
    }

    //helpers
    /**
     * Extracts the message from an {@link NA_Exception}.
     * 
     * @param type
     * @param anErr
     * @return
     */
    public static String extract(String type, NA_Exception anErr) {
	// For example, type "Create" with message "busy" and code 5 gives "Create failed: busy (5)".
	return type + " failed: " + anErr.sMsg + " (" + anErr.lErrorCode + ")";
    }

    /**
     * Joins property elements with <code>/</code>. <b>Caution</b>: ends with <code>/</code>
     * @param elements
     * @return 
     */
    public static String getPath(String[] elements) {
	// For example, {"a", "b"} gives "a/b/", and an empty array gives "".
	StringBuilder sb = new StringBuilder();
	for (String e : elements) {
	    sb.append(e).append("/");
	}
	return sb.toString();
    }
}
