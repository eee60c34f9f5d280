package com.sybero.config2;

import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.Disposable;
import com.sybero.util.SystemEntity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is an abstract implementation of a ConfigurationManager that can be used
 * as a foundation for all manager implementations. It handles the initial load
 * of the underlying models and merges them on later reloads.<br><br>
 * 
 * To use this class, it must be subclassed and the {@link #getBasePath()},
 * {@link #getModelFactory()} and {@link #getDiscovery()} methods must be
 * implemented. A non-null polling support must be passed to the
 * constructor.<br><br>
 * 
 * Models can only be created or deleted if {@link #isMutable()} returns
 * <code>true</code>; otherwise an IllegalStateException is thrown.
 * 
 * @see ConfigurationModel
 */
public abstract class AbstractConfigurationManager<ModelType extends ConfigurationModel> extends PropertyChangeSupport implements ConfigurationManager<ModelType>, Disposable,
		ConfigurationUtilities.Hintable, SystemEntity.SystemStateProvider {

	private static final long serialVersionUID = 1L;

	public interface IdProvider {
		public String getId(ConfigurationModel model, String nativeId);
	}

	public static class DefaultIDProvider implements IdProvider {
		@Override
		public String getId(ConfigurationModel model, String nativeId) {
			// The id supplied by discovery is used unchanged.
			return nativeId;
		}
	}

	public static class GlobalIDProvider implements IdProvider {
		private final ConfigurationManager mgr;

		public GlobalIDProvider(ConfigurationManager mgr) {
			this.mgr = mgr;
		}

		@Override
		public String getId(ConfigurationModel model, String nativeId) {
			int size = 0;
			for (ConfigurationModel m : mgr.getModels()) {
				size += m.size();
			}

			// Offsets the native id by the total size of every model mgr manages. For example,
			// models of size 3 and 4 with nativeId "2" give "9". nativeId must be a decimal
			// integer, or NumberFormatException is thrown.
			return String.valueOf(size + Integer.parseInt(nativeId));
		}
	}
	/**
	 * initializing stays true until a reload body completes. modified starts true, so isModified
	 * reports a change until the first reload or save clears it.
	 */
	private boolean initializing = true;
	private boolean modified = true;
	private boolean disposed = false;
	private final Map<String, Object> hints = new HashMap<String, Object>();
	/**
	 * Models are keyed by hashCode, so two models with equal hash codes cannot both be managed.
	 * The later put replaces the earlier one.
	 */
	private final Map<Integer, ModelType> models = Collections.synchronizedMap(new HashMap<Integer, ModelType>());
	/**
	 * Listens for modifiable property changes on the ConfigurationModels to
	 * notify any listeners of the change. This field could be used by subclasses
	 * to add ConfigurationModels dynamically.
	 * 
	 */
	protected final ConfigurationModel.PropertyDelegateListener delegate;
	protected final ConfigurationUtilities.Loggable loggerProvider;
	protected final ConfigurationUtilities.Remotable remote;
	protected final AbstractPollingSupport pollingSupport;
	private SystemEntity system = null;

	/**
	 * Initializes the support for the class.
	 * 
	 * @param remote
	 *          the remoting object.
	 * @param loggerProvider
	 *          the logging provider.
	 * @param pollingSupport
	 *          the polling support. Must not be null.
	 * @throws IllegalArgumentException
	 *           if the polling support is null.
	 */
	public AbstractConfigurationManager(ConfigurationUtilities.Remotable remote, ConfigurationUtilities.Loggable loggerProvider, AbstractPollingSupport pollingSupport) {
		super(ConfigurationManager.class);
		this.delegate = new ConfigurationModel.PropertyDelegateListener(this, this);
		this.remote = remote;
		this.loggerProvider = loggerProvider;
		this.pollingSupport = pollingSupport;
		// A null polling support makes construction fail with IllegalArgumentException.
		if (this.pollingSupport == null) {
			throw new IllegalArgumentException("createPollingSupport() cannot return null");
		}

	}

	/**
	 * 
	 * @return The Remotable object used in this Object
	 */
	public ConfigurationUtilities.Remotable getRemotable() {
		return remote;
	}

	/**
	 * @return The Loggable used in this Object
	 */
	public ConfigurationUtilities.Loggable getLoggable() {
		return loggerProvider;
	}

	/**
	 * The default mechanism for loading data into the various data models
	 * managed by the manager. On the first load the discovered models are
	 * loaded and added; afterwards the previously managed models are reloaded
	 * (or created as needed) and the newly discovered copies are disposed.
	 */
	@Override
	public void reload() throws Disposable.ObjectDisposedException, RegistryException, Property.PropertyIOException, RemotingException {
		if (isDisposed()) {
			throw new Disposable.ObjectDisposedException(toString());
		}
		List<ConfigurationModel> newModels = Collections.emptyList();
		try {
			// Snapshot of the models managed before this reload, used to match rediscovered models
			// by hash code.
			Map<Integer, ConfigurationModel> discovered = new HashMap<Integer, ConfigurationModel>(models);
			newModels = new ArrayList<ConfigurationModel>(Arrays.asList(getDiscovery().discover(getModelFactory())));

			// Listeners come off every old model before the map is cleared. Only models matched or
			// created below are managed again afterwards.
			for (ConfigurationModel model : models.values()) {
				model.removePropertyChangeListener(delegate);
			}

			models.clear();

			if (!newModels.isEmpty()) {
				boolean ok = true;
				for (Iterator<ConfigurationModel> iterator = newModels.iterator(); iterator.hasNext() && ok;) {
					ConfigurationModel next = iterator.next();

					// On the first load, each discovered instance becomes the managed model. It is
					// removed from newModels so the finally block does not dispose it.
					if (initializing) {
						next.reload();
						addModel((ModelType) next);
						iterator.remove();
					} else {
						boolean add = false;
						// Later loads keep the existing instance, so holders of it stay valid. The
						// discovered copy is used only for its hash code and id, and is disposed
						// in finally.
						ConfigurationModel model = discovered.get(next.hashCode());
						if (model == null) {
							if (isMutable()) {
								// create already registers the delegate through addModel, so add
								// skips the registration below.
								model = create(next.getId());
								add = true;
							} else {
								// For an immutable manager, one unmatched model stops the loop,
								// and later discovered models are not managed again.
								ok = false;
								getLoggable().getLogger().severe("Could not find models due to previous failure. Cannot complete reload.");
							}
						} else {
							model.reload();
						}

						if (model != null) {
							models.put(model.hashCode(), (ModelType) model);

							if (!add) // only add listener for non-added model
							{
								model.removePropertyChangeListener(delegate); // prevent notification duplicates just in case
								model.addPropertyChangeListener(delegate);
							}
						}
					}
				}
			}

			// Reached only if discovery and every reload succeed. After a failed first load, the
			// next reload takes the first-load path again.
			initializing = false;

			ConfigurationUtilities.document(this);
		}
		finally {
			// Runs even on failure: unused discovered copies are disposed, managerReload fires,
			// polling starts and the modified flag clears.
			for (ConfigurationModel o : newModels) {
				o.dispose();
			}

			firePropertyChange("managerReload", false, true);
			getPollingSupport().start();
			modified = false;
		}
	}

	/**
	 * Goes through every model and restores the defaults. All known models must
	 * be loaded to restore their defaults. No undo is provided.
	 */
	@Override
	public void restoreDefaults() throws Disposable.ObjectDisposedException, RegistryException {
		if (isDisposed()) {
			throw new Disposable.ObjectDisposedException(toString());
		}
		for (ConfigurationModel model : getModels()) {
			model.restoreDefaults();
		}

		firePropertyChange("managerDefault", false, true);
	}

	/**
	 * Saves each model. While the system is in safe mode, commanding is
	 * disabled for the duration of each model's save.
	 * 
	 */
	@Override
	public void save() throws Disposable.ObjectDisposedException, Property.MultiPropertyValidationException, RegistryException, RemotingException {

		if (isDisposed()) {
			throw new Disposable.ObjectDisposedException(toString());
		}

		Logger logger = getLoggable().getLogger();
		ConfigurationModel[] models = getModels();
		SystemEntity.SystemState state = getSystemState();
		boolean safeMode = state.isSafeMode();

		for (ConfigurationModel model : models) {
			// The current hint value is captured so the finally block can restore it even if save
			// throws.
			Object c = model.getValue("hintCommandingEnabled");
			try {
				if (safeMode) {
					// commanding is turned off while saving in safe mode
					model.setValue("hintCommandingEnabled", Boolean.FALSE);
					logger.log(Level.WARNING, "Saving during {0}. All operations may not complete.", new Object[] { model.getName(), state });
				}

				model.save();
			}
			finally {
				if (safeMode) {
					model.setValue("hintCommandingEnabled", c);
				}
			}
		}

		// Reached only when every model saved. An exception leaves the flag as it was.
		modified = false;
	}

	/**
	 * Returns whether there are any modifications to the underlying
	 * ConfigurationModels.<br><br>
	 * 
	 * After the manager has been disposed, this method will return false.
	 */
	@Override
	public boolean isModified() {
		if (isDisposed()) {
			return false;
		}

		// The flag is only a shortcut for true. When it is false, the models are asked.
		if (!modified) {
			return isHierarchyModified();
		}

		return modified;
	}

	/**
	 * Checks whether the underlying ConfigurationModels all validate.
	 */
	@Override
	public boolean isValid() {
		return validate(true).isEmpty();
	}

	/**
	 * Performs complete validation by processing all child models.
	 */
	@Override
	public Collection<PropertyValidator.ValidationResult> validate() {
		return validate(false);
	}

	/**
	 * Does the validation work, optionally exiting after the first error.
	 * 
	 * @param firstOnly
	 *          <tt>true</tt> if exiting after the first error.
	 * @return the validation results
	 */
	protected Collection<PropertyValidator.ValidationResult> validate(boolean firstOnly) {
		Collection<PropertyValidator.ValidationResult> ret = new LinkedList<PropertyValidator.ValidationResult>();

		ConfigurationModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			// With firstOnly, scanning stops after the first model reporting results. All results
			// of that model are kept, so more than one can come back.
			if (!firstOnly || ret.isEmpty()) {
				ret.addAll(models[i].validate());
			}
			else {
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns the most severe action required by all modifications discovered
	 * in the sub-models of this manager.<br><br>
	 * 
	 * After the manager has been disposed, this method will always return the
	 * "None" action.
	 */
	@Override
	public Configurable.ReconfigurationAction getReconfigurationAction() {
		Configurable.ReconfigurationAction mostSevere = Configurable.ReconfigurationAction.None;

		if (!isDisposed()) {
			for (ConfigurationModel m : getModels()) {
				mostSevere = Configurable.ReconfigurationAction.getPrimary(mostSevere, m.getReconfigurationAction());
			}
		}

		return mostSevere;
	}

	/**
	 * Gets the reconfiguration messages from all models maintained. The
	 * messages of each model are followed by a separator line.
	 */
	@Override
	public Collection<String> getReconfigurationMessages() {
		Collection<String> msgs = new LinkedList<String>();
		// Iterates a copy so the map may change during the calls. Order follows the map, not the
		// sorted order of getModels.
		for (ConfigurationModel model : new ArrayList<ConfigurationModel>(models.values())) {
			Collection<String> modelMessages = model.getReconfigurationMessages();
			if (!modelMessages.isEmpty()) {
				msgs.addAll(modelMessages);
				msgs.add("----------");
			}
		}
		return msgs;
	}

	/**
	 * @deprecated
	 * @see #getReconfigurationAction()
	 */
	@Deprecated
	final public boolean isRebootRequired() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("please use getReconfigurationAction()");
	}

	/**
	 * @deprecated
	 * @see #getReconfigurationMessages()
	 */
	@Deprecated
	final public Collection<String> getRebootMessages() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("please use getReconfigurationMessages()");
	}

	/**
	 * Disposes the underlying models and stops polling for changes. If a
	 * sub-class overrides this method, it must call super.dispose().
	 */
	@Override
	public void dispose() {
		// Listeners are dropped first, so disposing the models forwards no change events to them.
		for (PropertyChangeListener pcl : getPropertyChangeListeners()) {
			removePropertyChangeListener(pcl);
		}

		// Set before the models are disposed, so addModel, create, delete, reload and save reject
		// calls from here on.
		disposed = true;

		for (ConfigurationModel model : getModels()) {
			model.dispose();
		}

		models.clear();
		getPollingSupport().stop();
		getLoggable().getLogger().log(Level.CONFIG, "{0} disposed", toString());
	}

	/**
	 * 
	 * @return {@code true} of this object has been disposed using
	 *         {@link #dispose()}.
	 */
	@Override
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * An abstract method that must be supplied to return the proper instance
	 * discovery implementation based upon the type of ConfigurationModel being
	 * maintained by this manager.
	 * 
	 * @return The instance discovery that will be used to handle dynamic model
	 *         discovery
	 */
	@Override
	public abstract InstanceDiscovery<ModelType> getDiscovery();

	/**
	 * @return The polling support for this manager.
	 */
	@Override
	public AbstractPollingSupport getPollingSupport() {
		return pollingSupport;
	}

	/**
	 * Returns a new list of the managed models, sorted by their natural order.
	 * 
	 * @return The list of ConfigurationModels managed by this object
	 */
	@Override
	public List<ModelType> getModelList() {
		// A fresh sorted copy. Changing it does not change the manager.
		ArrayList<ModelType> list = new ArrayList<ModelType>(models.values());
		Collections.sort(list, new Comparator<ConfigurationModel>() {

			@Override
			public int compare(ConfigurationModel o1, ConfigurationModel o2) {
				return o1.compareTo(o2);
			}
		});

		return list;
	}

	/**
	 * 
	 * @return an array of {@link ConfigurationModel}s.
	 * 
	 * @see #getModelList()
	 */
	@Override
	public ConfigurationModel[] getModels() {
		List<ModelType> list = getModelList();
		return list.toArray(new ConfigurationModel[list.size()]);
	}

	@Override
	public boolean isActive() throws RegistryException {
		return ConfigurationUtilities.isActive(getRemotable().getRegistry(), getBasePath());
	}

	@Override
	public void setActive(boolean active) throws RegistryException {
		ConfigurationUtilities.setActive(getRemotable().getRegistry(), getBasePath(), active);
	}

	/**
	 * Creates a configuration with the supplied id. If a model with the same
	 * hash code is already managed, that model is returned instead.
	 * 
	 * @param id
	 *          the identifier to create the model with.
	 * @return Returns the existing created model.
	 * 
	 * @throws Disposable.ObjectDisposedException
	 *           if this manager has been disposed.
	 * @throws RegistryException
	 * @throws RemotingException
	 * @throws IllegalStateException
	 *           if {@link #isMutable()} returns false.
	 */
	@Override
	public ModelType create(String id) throws Disposable.ObjectDisposedException, RegistryException, RemotingException {
		if (isDisposed()) {
			throw new Disposable.ObjectDisposedException(toString());
		}

		if (!isMutable()) {
			throw new IllegalStateException("Cannot create instances with a non-mutable manager!");
		}

		ConfigurationModel model = getModelFactory().createInstance(id);

		// If a model with the same hash code is already managed, that model is returned and the
		// freshly created instance is not added.
		ConfigurationModel existingModel = models.get(model.hashCode());
		if (existingModel == null) {
			existingModel = model;
			existingModel.create(false);

			addModel((ModelType) existingModel);

			// make sure we are not notified more than once
			existingModel.removePropertyChangeListener(delegate);

			// forward the model's property changes to listeners
			existingModel.addPropertyChangeListener(delegate);
		}

		return (ModelType) existingModel;
	}

	/**
	 * 
	 * @throws Disposable.ObjectDisposedException
	 *           if this manager has been disposed.
	 * @param model
	 *          the model to delete.
	 * @throws RemotingException
	 * @throws RegistryException
	 * @throws IllegalStateException
	 *           if {@link #isMutable()} returns false.
	 */
	@Override
	public void delete(ModelType model) throws Disposable.ObjectDisposedException, RegistryException, RemotingException {
		if (isDisposed()) {
			throw new Disposable.ObjectDisposedException(toString());
		}

		if (!isMutable()) {
			throw new IllegalStateException("Cannot delete instances with a non-mutable manager");
		}

		// Lookup is by hash code, not identity. When no model with that hash is managed, nothing
		// happens and no event fires.
		ConfigurationModel m = models.remove(new Integer(model.hashCode()));

		if (m != null) {
			// Old value model and new value null mark a removal. addModel fires null and the model
			// for an addition.
			firePropertyChange("managerStructure", model, null);
			m.delete();

			// model should not notify after it's been deleted
			m.removePropertyChangeListener(delegate);
		}
	}

	public IdProvider getKeyProvider() {
		return new DefaultIDProvider();
	}

	/**
	 * An abstract method that must be supplied to return the proper base path
	 * for the configuration in registry that this class is managing.
	 * 
	 * @return The base path to the entries that are being managed.
	 */
	public abstract String getBasePath();

	/**
	 * An abstract method that must be supplied to return the factory used to
	 * create and load the managed models.
	 * 
	 * @return The factory responsible for the creation of ConfigurationModels
	 */
	public abstract ConfigurationModelFactory<ModelType> getModelFactory();

	/**
	 * Gets the value for a hint key.
	 * 
	 * @return the value for a hint key or <tt>null</tt> if no hint exists for the
	 *         key.
	 */
	@Override
	public Object getValue(String key) {
		return hints.get(key);
	}

	/**
	 * Sets the value for the hint key.
	 */
	@Override
	public void setValue(String key, Object value) {
		Object oldValue = hints.put(key, value);
		// The event name is the hint key. PropertyChangeSupport fires nothing when old and new
		// values are equal and non-null.
		firePropertyChange(key, oldValue, value);
	}

	/**
	 * Gets the size of this manager.
	 * 
	 * @return the # of models contained by this manager.
	 */
	public int size() {
		return models.size();
	}

	@Override
	public String getNextId() throws RegistryException {
		// Ids are the lowest free numeric directory under the base path, so ids of deleted models
		// can be reused.
		int available = ConfigurationUtilities.getLowestNumericallyAvailableDirectory(getRemotable().getRegistry(), getBasePath());

		return String.valueOf(available);
	}

	@Override
	public SystemEntity.SystemState getSystemState() throws RemotingException {
		return getSystemEntity().getState();
	}

	/**
	 * Created lazily once. The method is synchronized so concurrent callers share one instance.
	 */
	public synchronized SystemEntity getSystemEntity() {
		if (this.system == null) {
			this.system = new SystemEntity(getRemotable());
		}

		return this.system;
	}

	protected void addModel(ModelType newModel) throws Disposable.ObjectDisposedException {
		if (isDisposed()) {
			throw new Disposable.ObjectDisposedException(toString());
		}

		models.put(newModel.hashCode(), newModel);
		// Recomputed from the models, so an earlier true flag is replaced by the actual hierarchy
		// state.
		modified = isHierarchyModified();
		// make sure we are not notified more than once
		newModel.removePropertyChangeListener(delegate);
		// forward the model's property changes to listeners
		newModel.addPropertyChangeListener(delegate);
		firePropertyChange("managerStructure", null, newModel);
	}

	protected boolean isHierarchyModified() {
		boolean modified = false;

		ConfigurationModel[] models = getModels();
		// Stops at the first modified model.
		for (int i = 0; !modified && i < models.length; i++) {
			modified = models[i].isModified();
		}

		return modified;
	}

	/**
	 * Forces a preloading sequence on the ConfigurationManager.
	 * 
	 * @param manager
	 */
	public static void preload(ConfigurationManager manager) {
		for (ConfigurationModel model : manager.getModels()) {
			AbstractConfigurationModel.preload(model);
		}
	}

	/**
	 * Tells if this event was fired by a ConfigurationManager.
	 * 
	 * @param propertyName
	 *          the variable name.
	 * @return <tt>true</tt> if the event was fired by a ConfigurationManager.
	 */
	public static boolean isManagerEvent(String propertyName) {
		// This class fires managerReload, managerDefault and managerStructure, all with this
		// prefix. A null name gives false.
		return propertyName != null ? propertyName.startsWith("manager") : false;
	}

	public static boolean isManagerEvent(PropertyChangeEvent event) {
		return event.getPropertyName() != null ? event.getPropertyName().startsWith("manager") : false;
	}
}
