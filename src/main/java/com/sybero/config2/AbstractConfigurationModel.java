/*
 * Models one configuration entity kept in a registry: a named set of properties read and written
 * through a registry property store, a sorted list of child models, and a synchronized map of
 * hints that callers and children read and set. Changes are staged, not written at once; children
 * added or removed are queued as pending creates or deletes, and save walks the queued deletes,
 * the children and then the own store, while reload and delete undo or finish that staging. Writes
 * to properties are gated by installing a Mutator value on each property during create, delete and
 * default restoration, and removing it afterwards. Events from properties and children reach
 * listeners through the shared PropertyChangeSupport and its delegate, which is registered on
 * every child and every property. Once dispose or delete has run, most operations either do
 * nothing or throw ObjectDisposedException.
 */
package com.sybero.config2;

import com.sybero.config2.Configurable.ReconfigurationAction;
import com.sybero.config2.ConfigurationUtilities.Loggable;
import com.sybero.config2.ConfigurationUtilities.Remotable;
import com.sybero.config2.properties.AbstractRegistryProperty;
import com.sybero.config2.properties.AbstractRegistryProperty.Mutator;
import com.sybero.config2.properties.BooleanProperty;
import com.sybero.config2.properties.BulkRegistryPropertyStore;
import com.sybero.config2.properties.DoubleProperty;
import com.sybero.config2.properties.DoublePropertyValidator;
import com.sybero.config2.properties.EnumProperty;
import com.sybero.config2.properties.EnumProperty.EnumValue;
import com.sybero.config2.properties.IntegerProperty;
import com.sybero.config2.properties.IntegerPropertyValidator;
import com.sybero.config2.properties.NumericFactoringPropertyStore;
import com.sybero.config2.properties.NumericFactoringPropertyStore.Factor;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.Property.MultiPropertyValidationException;
import com.sybero.config2.properties.Property.PropertyIOException;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyTaskHandler;
import com.sybero.config2.properties.PropertyValidator.ValidationResult;
import com.sybero.config2.properties.PropertyValidator.ValidationUtils;
import com.sybero.config2.properties.RegistryPropertyStore;
import com.sybero.config2.properties.StringProperty;
import com.sybero.util.Disposable;
import com.sybero.util.Disposable.ObjectDisposedException;
import com.sybero.util.UncUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public abstract class AbstractConfigurationModel
	implements ConfigurationModel, RegistryPropertyStore.Creatable
{
	/**
	 * Hint key read by isValidatingEnabled on this model and on every ancestor; an unset value
	 * counts as true, so validation is only switched off by an explicit false somewhere up the
	 * chain.
	 */
	public final static String HINT_VALIDATE_MODEL = "hintValidateModel";

	protected final static String SINGLETON_DEVICE = "_no_device_";
    
	/**
	 * Children handed to add that have not been saved yet; save removes each one after saving it,
	 * while reload and delete dispose and drop them.
	 */
	private final ConfigurationModelSet pendingCreates = new ConfigurationModelSet();
	/**
	 * Children removed from the live list whose registry deletion waits for the next save; reload
	 * puts them back into the live list instead.
	 */
	private final ConfigurationModelSet pendingDeletes = new ConfigurationModelSet();

	/**
	 * True while this model was built as pending and has not been saved; save clears it,
	 * addProperty writes defaults while it holds, and equals falls back to identity.
	 */
	private boolean pendingCreate = false;

	/**
	 * Live children, kept both by hash key and as an ordered list; every structural change here
	 * fires a "structure" event.
	 */
	private final ConfigurationModelMap subinstances = new ConfigurationModelMap();

	private final RegistryPropertyStore store;
	/**
	 * Properties keyed by PropertyInfo.getName(); the linked map keeps insertion order, and every
	 * change and bulk read locks on the map itself.
	 */
	private final HashMap<String, PropertyInfo> properties = new LinkedHashMap<>();

	private final String basePath;
	private final Remotable remote;
	private final Loggable logging;
	/**
	 * Hint values set through setValue; getValue computes some hint names from this map and the
	 * children before falling back to it.
	 */
	private final Map<String, Object> hints = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Create gate: save skips validation while it is set, and restoreDefaults uses it to tell the
	 * create case from a plain reset.
	 */
	private boolean creating = false;

	private final String deviceId;
	private final AbstractConfigurationModel parent;

	protected final PropertyChangeSupport ChangeSupport = new PropertyChangeSupport(this);
	/**
	 * Registered both as a property change listener on each child and as an observer on each
	 * property, bridging their events into ChangeSupport.
	 */
	protected final ConfigurationModel.PropertyDelegateListener delegate = new ConfigurationModel.PropertyDelegateListener(ChangeSupport, this);

	private boolean loaded = false;
	private boolean created = false;
	private boolean deleted = false;
	private boolean disposed = false;

	/**
	 * Always answers true; installing it on a property under the Mutator key opens that property
	 * for writes, and installing null closes it again.
	 */
	private final AbstractRegistryProperty.Mutator temporaryMutator = () -> true;

	protected final PropertyTaskHandler taskHandler;

	/**
	 * Builds a root model that counts as already created, so a later create call only logs a
	 * warning and returns.
	 */
	public AbstractConfigurationModel(String id, String registryBase, Remotable remote, Loggable logging)
	{
		this(null, registryBase, id, remote, logging, false);

		created = true;
	}

	/**
	 * With pending set, created stays false, so create still runs; a pending model also writes
	 * defaults for each property as it is added.
	 */
	public AbstractConfigurationModel(String id, String registryBase, Remotable remote, Loggable logging, boolean pending)
	{
		this(null, registryBase, id, remote, logging, pending);
	}

	/**
	 * Builds a child of the given parent that counts as already created.
	 */
	public AbstractConfigurationModel(AbstractConfigurationModel parent,
		String registryBase,
		String id,
		Remotable remote,
		Loggable logging)
	{
		this(parent, registryBase, id, remote, logging, false);

		created = true;
	}

	/**
	 * The registry base is cleaned before the store is built, so getRegistryBase, toString and
	 * equals all see the cleaned path. Dynamic containment is stored as false here, which makes
	 * create and delete work on the properties and the inactive key rather than on reload alone.
	 */
	public AbstractConfigurationModel(AbstractConfigurationModel parent,
		String registryBase,
		String id,
		Remotable remote,
		Loggable logging,
		boolean pending)
	{
		this.parent = parent;

		this.deviceId = id;
		this.remote = remote;
		this.basePath = UncUtil.cleanUnc(registryBase);
		this.logging = logging;

		this.pendingCreate = pending;
		this.store = new BulkRegistryPropertyStore(CorbaRegistry.resolve(getRegistryBase()),
			remote.getRegistry(),
			this,
			logging);

		AbstractConfigurationModel.setDynamicContainmentSupported(this, false);

		this.taskHandler = new PropertyTaskHandler(this);
	}

	/**
	 * Hands the task to the task handler created at the end of construction.
	 */
	protected void run(PropertyTask task)
	{
		this.taskHandler.run(task);
	}

	protected void run(String name, PropertyTask task)
	{
		this.taskHandler.run(name, task);
	}

	/**
	 * Only the first call does anything. Listeners are removed first, so the events fired while
	 * children and properties are torn down reach nobody. The disposed flag is set last, because
	 * remove returns early once it is set and each child must still be taken out of the live list;
	 * the pending sets filled by those removals are then cleared.
	 */
	@Override
	public void dispose()
	{
		if (!this.isDisposed())
		{
			this.getLoggable().getLogger().log(Level.CONFIG, "+start+ {0} disposing", this.getName());

			final Logger logger = this.getLoggable().getLogger();

			for (PropertyChangeListener listener : this.ChangeSupport.getPropertyChangeListeners())
				this.ChangeSupport.removePropertyChangeListener(listener);
			
			// getChildren returns a copy, so removing each child while looping is allowed; an
			// exception from any child ends the loop and is only logged.
			try // children
			{
				for (ConfigurationModel child : this.getChildren())
				{
					child.dispose();
					this.remove(child);
				}
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}

			for (PropertyInfo info : this.getProperties())
			{
				destroy(info);
				this.removeProperty(info);
			}

			this.hints.clear();
			this.getStore().clear();

			this.pendingCreates.clear();
			this.pendingDeletes.clear();

			this.disposed = true;
			this.getLoggable().getLogger().log(Level.CONFIG, "-end- {0} disposed", this.getName());
		}
	}

        @Override
	public boolean isDisposed()
	{
		return this.disposed;
	}

	/**
	 * A read-only or disposed model never reports changes. Otherwise the store must report changes
	 * both overall and for this model's own properties, or a child must be pending create or
	 * delete; only when none of that holds are the children asked.
	 */
	@Override
	public boolean isModified()
	{
		if (!this.isDisposed() && !this.getValue("hintReadOnly", false))
		{
			// self
			final RegistryPropertyStore store = this.getStore();
			boolean modified = store.isModified();
			if (modified)
				modified = store.isModified(this.properties.values());

			final boolean pendingCreate = !this.pendingCreates.isEmpty();
			final boolean pendingDelete = !this.pendingDeletes.isEmpty();

			modified = modified || pendingCreate || pendingDelete;

			// If asking a child throws, modified keeps its false value, because the visitor's
			// result is only read after the whole walk.
			if (!modified)
			{
				try
				{ // children
					final ModelModificationVisitor visitor = new ModelModificationVisitor();
					this.forEachSubinstance(visitor);
					modified = visitor.isModified();
				}
				catch (Exception e)
				{
					this.getLoggable().getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
				}
			}

			return modified;
		}

		return false;
	}

	@Override
	public boolean isValid()
	{
		// A deleted model counts as valid; otherwise the short-circuit validation stops at the
		// first failure, and filter drops any passing results.
		boolean valid = true;
		if (!this.isDeleted())
			valid = this.filter(this.validate(true)).isEmpty();
		return valid;
	}

	/**
	 * Works on a copy, so the caller's collection is left untouched, and keeps only failed results
	 * in their original order.
	 */
	private Collection<ValidationResult> filter(Collection<ValidationResult> validations)
	{
		final List<ValidationResult> results = new LinkedList<>(validations);
		for (Iterator<ValidationResult> itr = results.iterator(); itr.hasNext();)
		{
			final ValidationResult result = itr.next();
			if (result.Valid)
				itr.remove();
		}
		return results;
	}

	@Override
	public Collection<ValidationResult> validate()
	{
		// Unlike isValid, collects every failure rather than stopping at the first.
		return this.isDeleted() ? Arrays.asList() : this.validate(false);
	}

	/**
	 * Example: with this model's hint unset and the parent's hint set to Boolean.FALSE, validate
	 * starts as true, becomes false at the parent, and the loop stops there.
	 */
	protected boolean isValidatingEnabled()
	{
		boolean validate = this.getValue(HINT_VALIDATE_MODEL, true);
		ConfigurationModel model = this.getParent();

		while (validate && model != null)
		{
			final Boolean value = (Boolean) model.getValue(HINT_VALIDATE_MODEL);
			validate = validate && (value == null || value);
			model = model.getParent();
		}

		return validate;
	}

	/**
	 * Only failed results are kept. With shortCircuit set, once one failure is recorded the inner
	 * loop ends for every later property and the child loop ends, so the list holds just that
	 * first failure; a PropertyIOException becomes a result of its own naming the property.
	 */
	protected Collection<ValidationResult> validate(boolean shortCircuit)
	{
		if (this.isValidatingEnabled())
		{
			final List<ValidationResult> results = new LinkedList<>();
			for (PropertyInfo info : this.getProperties())
			{
				try
				{
					for (Iterator<ValidationResult> itr = info.validate().iterator(); itr.hasNext() && (!shortCircuit || results.isEmpty());)
					{
						final ValidationResult result = itr.next();
						if (!result.Valid)
							results.add(result);
					}
				}
				catch (PropertyIOException e)
				{
					results.add(new ValidationResult(info.getDisplayName() + ": failed to validate: " + e.getLocalizedMessage(), e));
				}
			}

			// Children are walked over a copy of the list, and each child's public validate adds
			// its own failures, or none when that child is deleted.
			final ConfigurationModel[] models = this.subinstances.toArray();
			for (int leaf = 0; leaf < models.length && (!shortCircuit || results.isEmpty()); ++leaf)
			{
				final ConfigurationModel model = models[leaf];
				final Collection<ValidationResult> nodeResults = model.validate();
				results.addAll(nodeResults);
			}
			return results;
		}

		return Collections.emptyList();
	}

	@Override
	public String getRegistryBase() { return this.basePath; }

	/**
	 * Steps run in a fixed order: queued child deletions, validation of this model unless it is
	 * still being created, saving each child, writing this model's own store changes, then closing
	 * the write gate on every property and announcing the commit. A RemotingException while
	 * deleting a queued child stops the save and leaves that child and the later ones queued.
	 */
	@Override
	public void save() throws ObjectDisposedException, MultiPropertyValidationException, RegistryException, RemotingException
	{
		if (this.isDisposed())
			throw new ObjectDisposedException(this.getName());

		// A read-only model returns as if saved, without writing anything or firing "modelSave".
		if (this.getValue("hintReadOnly", false))
			return; // pretend save was called

		final Logger logger = this.getLoggable().getLogger();
		logger.log(Level.CONFIG, "Saving: {0}", this.getName());

		try
		{
			// Keeps the create gate open for a pending model so the validation step below is
			// skipped until its first real commit.
			this.setCreateEnabled(this.pendingCreate);

			for (Iterator<ConfigurationModel> itr = this.pendingDeletes.iterator(); itr.hasNext();)
			{
				final ConfigurationModel model = itr.next();
				try
				{
					// Each queued child is deleted in the registry and disposed before it leaves
					// the queue.
					model.delete();
					model.dispose();
					itr.remove();
				}
				catch (RemotingException e)
				{
					logger.log(Level.SEVERE, "Failed to delete " + this.getName(), e);
					throw e;
				}
			}

			if (!this.isCreateEnabled())
			{
				if (!this.isValid())
				{
					final Collection<ValidationResult> results = this.filter(this.validate());
					throw new MultiPropertyValidationException(this.getName(), results);
				}
			}

			// save children first
			this.forEachSubinstance(new Visitor() {

				@Override
				public void visit(ConfigurationModel model) throws RegistryException, RemotingException
				{
					model.save();
					AbstractConfigurationModel.this.pendingCreates.remove(model);
				}
			});

			logger.log(Level.FINER, "Save ({0}), begin: {1}", new Object[] {this, ConfigurationUtilities.getTimestamp()});
			this.getStore().saveModifications();
			logger.log(Level.FINER, "Save ({0}), completed: {1}", new Object[] {this, ConfigurationUtilities.getTimestamp()});

			// Mutation is switched off for every property before "propertyCommit", so listeners
			// that react to the commit cannot write new values through the temporary Mutator.
			this.setPropertyMutationSupport(false);
			this.notifyProperties("propertyCommit");
			this.ChangeSupport.firePropertyChange("modelSave", null, this);
			this.pendingCreate = false;
		}
		finally
		{
			// After a successful save pendingCreate is false, so the gate closes; after a failure
			// it goes back to what it was on entry.
			this.setCreateEnabled(this.pendingCreate);
		}
	}

	/**
	 * Throws away staged structure: queued creates are disposed and dropped, queued deletes go
	 * back into the live list. Then every child reloads, this model's store is cleared so values
	 * are read again, and properties are told "propertyReload".
	 */
	@Override
	public void reload() throws ObjectDisposedException, RegistryException, RemotingException
	{
		if (this.isDisposed())
			throw new ObjectDisposedException(this.getName());

		this.getLoggable().getLogger().log(Level.CONFIG, "Reloading: {0}", this);

		// Discovery runs only once per model, since loadSubinstances checks the loaded flag.
		this.loadSubinstances();

		// A copy of the current list, so the "structure" event below carries the list as it was
		// before the staged changes were undone.
		final Collection<ConfigurationModel> oldModels = this.subinstances.values();

		boolean structuralChanges = false;

		for (ConfigurationModel model : this.pendingCreates.toArray())
		{
			this.subinstances.remove(model);
			model.dispose();
			structuralChanges = true;
		}
		this.pendingCreates.clear();

		for (ConfigurationModel model : this.pendingDeletes.toArray())
		{
			this.subinstances.add(model);

			// The listener is removed before it is added, so a child that was never detached does
			// not end up with the delegate registered twice.
			model.removePropertyChangeListener(this.delegate);
			model.addPropertyChangeListener(this.delegate);
			structuralChanges = true;
		}
		this.pendingDeletes.clear();

		this.setPropertyMutationSupport(false);
		this.forEachSubinstance(new Visitor() {

			@Override
			public void visit(ConfigurationModel model) throws RegistryException, RemotingException
			{
				model.reload();
			}
		});

		this.getStore().clear(); // reload store values
		this.notifyProperties("propertyReload");

		// Only undoing staged creates or deletes counts as a structural change here; discovery
		// fires its own "structure" event.
		if (structuralChanges)
		{
			this.subinstances.sort();
			this.ChangeSupport.firePropertyChange("structure",
				oldModels,
				this.subinstances.unmodifiable());
		}

		// The model is passed as the old value and null as the new one, unlike the other model
		// events, which pass null and the model.
		this.ChangeSupport.firePropertyChange("modelReload", this, null);
	}

	/**
	 * With commit false the model stays pending, so values are written only by a later save; with
	 * commit true defaults are saved right away. The create gate and mutation on every property
	 * are opened first, so restoreDefaults takes its create path and writes each property's
	 * default without touching children.
	 */
	@Override
	public void create(boolean commit) throws ObjectDisposedException, RegistryException, RemotingException
	{
		if (this.isDisposed())
			throw new ObjectDisposedException(this.getName());

		final Logger logger = this.getLoggable().getLogger();
		if (this.created)
		{
			logger.log(Level.WARNING, "{0} has already been created, skipping.", this.getName());
			return;
		}

		logger.log(Level.CONFIG, "Creating: {0}", this.getName());

		// A dynamically contained model is filled by reload instead of restored defaults.
		final boolean dynamicContainment = AbstractConfigurationModel.isDynamicContainmentSupported(this);

		try
		{
			this.setCreateEnabled(true);
			this.pendingCreate = !commit;
			this.setPropertyMutationSupport(true);

			if (dynamicContainment)
				this.reload();
			else
			{
				this.restoreDefaults();

				// After this save the create gate holds pendingCreate, which is false here, and it
				// stays that way for the rest of create.
				if (commit)
					this.save();

				// default active
				if (this.usesInactiveKey())
				{
					// Writes the active value into the inactive key; if that throws, the gate is
					// closed and, when committing, the model is saved again without it.
					try
					{
						this.getStore().setPropertyValue("inactive", String.valueOf(ConfigurationUtilities.REGVALUE_ACTIVE));
						if (commit)
							this.save();
					}
					catch (Exception e)
					{
						this.setCreateEnabled(false);

						if (commit)
							this.save();
					}
				}
			}

			this.created = true;
			this.setDeleted(false);

			// fire just before write gate closes
			this.ChangeSupport.firePropertyChange("modelCreate", null, this);
		}
		finally
		{
			this.setCreateEnabled(false);
		}
	}

	/**
	 * Marks the model deleted and fires "modelDelete" before any teardown, then deletes its
	 * properties, drops never-saved children, deletes every remaining child, and finally disposes
	 * itself, so any later call that checks disposal throws ObjectDisposedException.
	 */
	@Override
	public void delete() throws ObjectDisposedException, RegistryException, RemotingException
	{
		if (this.isDisposed())
			throw new ObjectDisposedException(this.getName());

		final Logger logger = this.getLoggable().getLogger();
		if (this.isDeleted())
		{
			logger.log(Level.WARNING, "{0} has already been deleted, skipping.", this.getName());
			return;
		}

		logger.log(Level.CONFIG, "Deleting: {0}", this.getName());

		this.setDeleted(true);
		this.ChangeSupport.firePropertyChange("modelDelete", null, this);

		final boolean dynamicContainment = AbstractConfigurationModel.isDynamicContainmentSupported(this);

		// With the delegate detached first, the delete and destroy calls on each property do not
		// forward events back through this model.
		if (!dynamicContainment)
		{
			this.setPropertyMutationSupport(true);
			this.forEachProperty(new PropertyVisitor() {

				@Override
				public void visit(PropertyInfo info) throws PropertyIOException
				{
					info.deleteObserver(AbstractConfigurationModel.this.delegate);
					info.delete();
					AbstractConfigurationModel.this.destroy(info);
				}
			});
		}

		this.getStore().clear();

		// Children created since the last save exist only in memory, so they are disposed instead
		// of deleted.
		for (ConfigurationModel model : this.pendingCreates.toArray())
		{
			this.subinstances.remove(model);
			model.dispose();
		}
		this.pendingCreates.clear();

		// All remaining live children are queued and then deleted one by one below; a
		// RemotingException stops the walk and leaves that child and the later ones queued.
		this.pendingDeletes.addAll(this.subinstances.unmodifiable());
		this.subinstances.clear();

		if (!dynamicContainment)
		{
			// mark inactive
			if (this.usesInactiveKey())
				this.getStore().write("inactive", String.valueOf(ConfigurationUtilities.REGVALUE_INACTIVE));
		}

		for (Iterator<ConfigurationModel> itr = this.pendingDeletes.iterator(); itr.hasNext();)
		{
			final ConfigurationModel model = itr.next();
			try
			{
				model.delete();
				itr.remove();
			}
			catch (RemotingException e)
			{
				logger.log(Level.SEVERE, "Failed to delete " + this.getName(), e);
				throw e;
			}
		}

		this.created = false;
		this.dispose();
	}

	/**
	 * When the create gate is open (the create case), each property is given the temporary Mutator
	 * while its default is restored and then gets back whatever Mutator it had, even if restoring
	 * throws, and children are left alone. Otherwise only properties are reset here and each child
	 * restores its own defaults. Property instances get restoreDefault(false); other PropertyInfo
	 * types get the no-argument form.
	 */
	@Override
	public void restoreDefaults() throws ObjectDisposedException, RegistryException
	{
		if (this.isDisposed())
			throw new ObjectDisposedException(this.getName());

		final boolean commit = this.isCreateEnabled();

		this.forEachProperty(new PropertyVisitor() {

			@Override
			public void visit(PropertyInfo info) throws PropertyIOException
			{
				// Read before the temporary Mutator is installed, so the finally block can put
				// back this exact value, which may be null.
				final Mutator restore = (Mutator) info.getValue(Mutator.class.getName());

				if (commit) // create case
					AbstractConfigurationModel.this.setPropertyMutationSupport(info, AbstractConfigurationModel.this.temporaryMutator);

				try
				{
					if (info instanceof Property)
						((Property) info).restoreDefault(false);
					else
						info.restoreDefault();
				}
				finally
				{
					if (commit)
						AbstractConfigurationModel.this.setPropertyMutationSupport(info, restore);
				}
			}
		});

		this.notifyProperties("propertyDefault");

		// A RemotingException from a child is logged and the remaining children are skipped; a
		// RegistryException still propagates.
		if (!commit)
		{
			try
			{
				this.forEachSubinstance(new Visitor() {

					@Override
					public void visit(ConfigurationModel model) throws RegistryException
					{
						model.restoreDefaults();
					}
				});
			}
			catch (RemotingException e)
			{
				this.getLoggable().getLogger().log(Level.SEVERE, "Failed to restore defaults to " + this.getName(), e);
			}
		}

		this.ChangeSupport.firePropertyChange("modelDefaults", null, this);

		this.getLoggable().getLogger().log(Level.CONFIG,
			"Restored defaults for {0}, modified: {1}",
			new Object[] {this.getName(), this.isModified() ? true : false});
	}

	/**
	 * Returns a copy in insertion order, so callers may add or remove properties while iterating
	 * it.
	 */
	@Override
	public PropertyInfo[] getProperties()
	{
		synchronized (this.properties)
		{
			final Collection<PropertyInfo> values = this.properties.values();
			return values.toArray(new PropertyInfo[values.size()]);
		}
	}

	@Override
	public PropertyInfo getProperty(String propertyId)
	{
		// Reads without the map lock and returns null when no property has that name.
		return this.properties.get(propertyId);
	}

	@Override
	public ReconfigurationAction getReconfigurationAction()
	{
		// getValue computes this hint from the stored hint and the children and never returns null
		// for it, so the null check only guards the cast.
		ReconfigurationAction action = (ReconfigurationAction) this.getValue("hintReconfigurationState");
		if (action == null)
			action = ReconfigurationAction.None;

		// The hint already folds in the children's states, and each child's own action is then
		// merged again with ReconfigurationAction.getPrimary; if a child throws, the action
		// gathered so far is returned.
		try
		{
			for (ConfigurationModel model : this.getChildren())
				action = ReconfigurationAction.getPrimary(action, model.getReconfigurationAction());
		}
		catch (Exception e)
		{
			this.getLoggable().getLogger().log(Level.SEVERE,
				"Failed to check for reconfiguration required " + this.getName(),
				e);
		}

		return action;
	}

	/**
	 * Always throws, so callers must use getReconfigurationAction.
	 */
	@Deprecated
	public final boolean isRebootRequired() throws UnsupportedOperationException { throw new UnsupportedOperationException(); }

	/**
	 * Returns an empty list when there is nothing to report; otherwise the first line is this
	 * model's name followed by a colon, then the reasons from the hint, then each child's messages
	 * in child order.
	 */
	@Override
	public Collection<String> getReconfigurationMessages()
	{
		final Collection<String> value = (Collection<String>) this.getValue("hintReconfigurationReasons");

		// Copying guards against a null hint and keeps the hint's own list from being changed by
		// the additions below.
		final Collection<String> reasons = new ArrayList<String>(value == null ? Arrays.asList() : value);

		final List<String> modelMessages = new LinkedList<String>();
		try
		{
			this.forEachSubinstance(new Visitor() {
				@Override
				public void visit(ConfigurationModel model) throws RegistryException
				{
					modelMessages.addAll(model.getReconfigurationMessages());
				}
			});
		}
		catch (Exception e)
		{
			this.getLoggable().getLogger().log(Level.SEVERE,
			"Failed to gather reconfiguration messages " + this.getName(),
			e);
		}

		final List<String> list = new ArrayList<String>();
		if (!reasons.isEmpty() || !modelMessages.isEmpty())
		{
			list.add(this.getName() + ":");
			list.addAll(reasons);
			list.addAll(modelMessages);
		}

		return list;
	}

	@Deprecated
	public final Collection<String> getRebootMessages() throws UnsupportedOperationException { throw new UnsupportedOperationException(); }

	/**
	 * An unset hint counts as enabled, so only an explicit Boolean.FALSE turns auto commanding
	 * off.
	 */
	public boolean isAutoCommandingEnabled()
	{
		final Boolean enabled = (Boolean) this.getValue("hintCommandingEnabled");
		return enabled == null || enabled.booleanValue();
	}
	
	/**
	 * Goes through setValue, which also copies this hint to every child.
	 */
	public void setAutoCommandingEnabled(boolean enabled)
	{
		this.setValue("hintCommandingEnabled", enabled ? Boolean.TRUE : Boolean.FALSE);
	}

        @Override
	public String getId() { return this.deviceId; }

        /**
         * A copy in sorted order; changing the array does not change the children.
         */
        @Override
	public ConfigurationModel[] getChildren() { return this.subinstances.toArray(); }

        @Override
	public boolean isLoaded() { return this.loaded; }

        @Override
	public int size() { return this.subinstances.size(); }

        /**
         * Children are matched by id hash, so adding a second model whose id has the same hash
         * throws IllegalArgumentException. The new child is sorted into place and queued as a
         * pending create until the next save; a pending AbstractConfigurationModel child is
         * created without commit at once, so its defaults are ready before it is saved.
         */
        @Override
	public void add(ConfigurationModel model) throws ObjectDisposedException, RegistryException, RemotingException
	{
		if (this.isDisposed())
			throw new ObjectDisposedException(this.getName());

		if (!this.subinstances.contains(model))
		{
			// A copy taken before the change, so the "structure" event carries the old list next
			// to a read-only view of the new one.
			final Collection<ConfigurationModel> oldModels = this.subinstances.values();

			this.subinstances.add(model);
			this.subinstances.sort();

			this.pendingCreates.add(model);

			if (model instanceof AbstractConfigurationModel)
			{
				if (((AbstractConfigurationModel) model).isPendingCreate())
					model.create(false);
			}

			model.removePropertyChangeListener(this.delegate);
			model.addPropertyChangeListener(this.delegate);

			this.ChangeSupport.firePropertyChange("structure",
				oldModels,
				this.subinstances.unmodifiable());
		}
		else
			throw new IllegalArgumentException(model.getName() + " already exists in " + this.getName());
	}

        /**
         * Does nothing once this model is disposed. A child that was only a pending create is
         * simply dropped; any other child is queued for deletion at the next save.
         */
        @Override
	public void remove(ConfigurationModel model) throws RegistryException, RemotingException
	{
		if (this.isDisposed())
			return;

		final Collection<ConfigurationModel> oldModels = this.subinstances.values();

		if (!this.pendingCreates.remove(model))
			this.pendingDeletes.add(model);

		this.subinstances.remove(model);

		model.removePropertyChangeListener(this.delegate);

		this.ChangeSupport.firePropertyChange("structure",
			oldModels,
			this.subinstances.unmodifiable());
	}

	/**
	 * Models match when their ids hash alike and their registry bases are equal. When either side
	 * is a pending create, only the same instance matches, so two unsaved models with the same id
	 * stay distinct in sets.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ConfigurationModel)
		{
			final ConfigurationModel r = (ConfigurationModel) o;

			boolean equals = this.hashCode() == r.hashCode()
				&& this.getRegistryBase().equals(r.getRegistryBase());

			if (o instanceof AbstractConfigurationModel)
			{
				final AbstractConfigurationModel a = (AbstractConfigurationModel) r;

				// pending creates compare by identity, not by keys
				equals = this.isPendingCreate() || a.isPendingCreate() ? this == o : equals;
			}

			return equals;
		}

		return false;
	}

	/**
	 * Final because ConfigurationModelMap keys children by this value; it depends only on the id.
	 */
	@Override
	public final int hashCode() { return this.getId().hashCode(); }

	@Override
	public String toString() { return this.getRegistryBase() + ": " + this.getName(); }

	/**
	 * Ids are compared as numbers when both decode, so "2" sorts before "10", while a plain string
	 * compare would put "10" first. Integer.decode also accepts "0x" and "#" hex and a leading "0"
	 * octal, and any id that fails to decode falls back to string order. Objects that are not
	 * AbstractConfigurationModel are ordered by hash code.
	 */
	@Override
	public int compareTo(Object o)
	{
		if (o instanceof AbstractConfigurationModel)
		{
			try
			{
				final Integer thisKey = Integer.decode(this.getId());
				final Integer thatKey = Integer.decode(((AbstractConfigurationModel) o).getId());

				return compare(thisKey.intValue(), thatKey.intValue());
			}
			catch (RuntimeException e)
			{
				return this.getId().compareTo(((AbstractConfigurationModel) o).getId());
			}
		}

		return compare(this.hashCode(), o.hashCode());
	}

	/**
	 * Returns only -1, 0 or 1 from comparisons, so no subtraction can overflow; for example
	 * compare(Integer.MIN_VALUE, 1) gives -1.
	 */
	public static int compare(int lhs, int rhs)
	{
		return lhs < rhs ? -1 : lhs == rhs ? 0 : 1;
	}

	@Override
	public void setCreateEnabled(boolean creating) { this.creating = creating; }

        @Override
	public boolean isCreateEnabled() { return this.creating; }

	/**
	 * A disposed model never reports itself as pending, which also makes equals go back to key
	 * comparison.
	 */
	public final boolean isPendingCreate() { return !this.isDisposed() && this.pendingCreate; }
        
	/**
	 * Returns other when the hint is unset or computes to null; the cast is unchecked, so a hint
	 * of a different type fails only where the result is used.
	 */
	public <T> T getValue(String hint, T other)
	{
		final Object value = this.getValue(hint);
		return value == null ? other : (T) value;
	}

        /**
         * Four hint names are computed from this model and its children; every other name is read
         * straight from the hint map. A RuntimeException during computation is logged, and then
         * the stored hint is returned instead.
         */
        @Override
	public Object getValue(String hintName)
	{
		Object value = null;

		try
		{
			if (hintName != null)
			{
				switch (hintName)
				{
				// Starts from the own stored hint, or None when unset, and keeps the dominant
				// state among this model and its children.
				case "hintReconfigurationState":
				{
					final ReconfigurationAction own = (ReconfigurationAction) this.hints.get(hintName);
					ReconfigurationAction action = own == null ? ReconfigurationAction.None : own;

					for (ConfigurationModel model : this.getChildren())
					{
						final ReconfigurationAction state = (ReconfigurationAction) model.getValue("hintReconfigurationState");
						if (state != null && action.isSubordinateTo(state))
							action = state;
					}

					value = action;
					break;
				}
				// Always non-null: the stored reasons of this model followed by each child's
				// computed reasons, so the list covers the whole subtree.
				case "hintReconfigurationReasons":
				{
					final List<String> reasons = new LinkedList<>();

					final Collection<String> list = (Collection<String>) this.hints.get("hintReconfigurationReasons");
					if (list != null)
						reasons.addAll(list);

					for (ConfigurationModel model : this.getChildren())
					{
						final List<String> nodeReasons = (List<String>) model.getValue("hintReconfigurationReasons");
						if (nodeReasons != null)
							reasons.addAll(nodeReasons);
					}

					value = reasons;

					break;
				}
				// Search order is the stored hint, then getHelpResource, then the first child that
				// reports one.
				case "hintHelpResource":
				{
					// attempt find something to report on (this)
					value = this.hints.get(hintName);

					// attempt find something to report on (children)
					if (value == null)
					{
						value = Optional.ofNullable(this.getHelpResource())
							.orElseGet(() -> (URL) this.findHintInChildren(hintName));
					}

					break;
				}
				// Same search order as the help resource, using getHelpResourceClass.
				case "hintHelpResourceRootClass":
				{
					// attempt find something to report on (this)
					value = this.hints.get(hintName);

					// attempt find something to report on (children)
					if (value == null)
					{
						value = Optional.ofNullable(this.getHelpResourceClass())
							.orElseGet(() -> (Class) this.findHintInChildren(hintName));
					}

					break;
				}
				}
			}
		}
		catch (RuntimeException e)
		{
			this.getLoggable().getLogger("com.sybero.desktop.DebugApplicationLogger").log(Level.SEVERE,
				e.getLocalizedMessage(),
				e);
		}

		if (value == null)
			value = this.hints.get(hintName);

		return value;
	}

	/**
	 * The first child in list order with a non-null value wins; each child's own getValue may in
	 * turn search its children, so the search goes depth first.
	 */
	private Object findHintInChildren(String hint)
	{
		Object value = null;

		final ConfigurationModel[] children = this.getChildren();
		for (int model = 0; model < children.length && value == null; ++model)
			value = children[model].getValue(hint);

		return value;
	}

	/**
	 * Does nothing once disposed. Each call stores the value and fires a change event named after
	 * the hint; two hint names also act on children. Failures from children while passing a hint
	 * on are ignored.
	 */
	@Override
	public void setValue(final String hintName, final Object value)
	{
		if (this.isDisposed())
			return;

		final Object oldValue = this.hints.put(hintName, value);
		this.ChangeSupport.firePropertyChange(hintName, oldValue, value);

		// propagate to children
		if ("hintCommandingEnabled".equals(hintName))
		{
			try
			{
				this.forEachSubinstance(new Visitor() {
					@Override
					public void visit(ConfigurationModel model) throws RegistryException, RemotingException
					{
						model.setValue(hintName, value);
					}
				});
			}
			catch (Exception e)
			{}
		}

		// Prints, for this model and then each child, one comma-separated line per property sorted
		// by display name; each child prints its block before this model prints its own.
		if ("enumerate".equals(hintName))
		{
			final PropertyInfo[] info = this.getProperties();
			Arrays.sort(info, new Comparator<PropertyInfo>() {

				@Override
				public int compare(PropertyInfo lhs, PropertyInfo rhs)
				{
					return lhs.getDisplayName().compareTo(rhs.getDisplayName());
				}
			});

			final StringBuffer buffer = new StringBuffer(this.getName()).append("\n");
			buffer.append("Entity Path,").append("Display Name,").append("Registry Key").append('\n');

			for (PropertyInfo p : info)
			{
				buffer.append(this.getRegistryBase()).append(',');
				buffer.append(p.getDisplayName()).append(',');
				if (p instanceof AbstractRegistryProperty)
					buffer.append(((AbstractRegistryProperty) p).getRegistryLeaf()).append(',');
				buffer.append('\n');
			}

			try
			{
				for (ConfigurationModel model : this.getChildren())
					model.setValue(hintName, value);
			}
			catch (Exception e)
			{}

			System.out.println(buffer.toString());
		}
	}

	public Remotable getRemotable() { return this.remote; }

	public Loggable getLoggable() { return this.logging; }

	/**
	 * Returns a new default provider on every call.
	 */
	public AbstractConfigurationManager.IdProvider getKeyProvider() { return new AbstractConfigurationManager.DefaultIDProvider(); }

        @Override
	public ConfigurationModel getParent() { return this.parent; }

	public RegistryPropertyStore getStore() { return this.store; }

	@FunctionalInterface
	protected static interface PropertyTask
		extends PropertyInfo.PropertyTask
	{}

	/**
	 * Removal is allowed even after disposal; only adding listeners checks it.
	 */
	@Override
	public synchronized void removePropertyChangeListener(String hintName, PropertyChangeListener listener)
	{
		this.ChangeSupport.removePropertyChangeListener(hintName, listener);
	}

	@Override
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		this.ChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Listener registration is synchronized on this model and refused once disposed.
	 */
	@Override
	public synchronized void addPropertyChangeListener(String hintName, PropertyChangeListener listener)
		throws ObjectDisposedException
	{
		if (this.isDisposed())
			throw new ObjectDisposedException(this.getName());

		this.ChangeSupport.addPropertyChangeListener(hintName, listener);
	}

	@Override
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
		throws ObjectDisposedException
	{
		if (this.isDisposed())
			throw new ObjectDisposedException(this.getName());

		this.ChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Each call builds a new numeric discovery over this model's registry base; loadSubinstances
	 * uses it with getFactory.
	 */
	public InstanceDiscovery getDiscovery()
	{
		return new NumericInstanceDiscovery.NumericSubinstanceDiscovery(true,
			this.getRemotable().getRegistry(),
			this.getRegistryBase(),
			this.getLoggable().getLogger());
	}

	/**
	 * Builds the children found by getDiscovery.
	 */
	public abstract ConfigurationModelFactory getFactory();

	/**
	 * When true, create writes the active value into the "inactive" key and delete writes the
	 * inactive value; subclasses return false to skip both writes.
	 */
	protected boolean usesInactiveKey()
	{
		return true;
	}

	/**
	 * Builds a double property checked against min and max and registers it, so it takes part in
	 * validation, save and reload.
	 */
	protected DoubleProperty createDoubleProperty(String registryLeaf,
		String displayName,
		double min,
		double max,
		String units,
		double defaultValue)
	{
		final DoublePropertyValidator validator = new DoublePropertyValidator(min, max, units);
		final DoubleProperty property = new DoubleProperty(this.getStore(),
			registryLeaf,
			displayName,
			defaultValue,
			this.getLoggable().getLogger());
		property.addValidator(validator);

		this.addProperty(property);
		return property;
	}

	/**
	 * Wraps the store so values are scaled by unitFactor under the display name: with a factor of
	 * 1000 a stored "2500" reads as 2.5, and a value of "2.5" is written as 2500.0.
	 */
	protected DoubleProperty createDoubleProperty(String leaf,
		String displayName,
		double min,
		double max,
		final double unitFactor,
		String units,
		double defaultValue)
	{
		final DoublePropertyValidator validator = new DoublePropertyValidator(min, max, units);
		final NumericFactoringPropertyStore store = new NumericFactoringPropertyStore(this.getStore());
		store.addFormat(displayName, new Factor() {

			@Override
			public Number toLocal(String remoteValue)
			{
				return Double.parseDouble(remoteValue) / unitFactor;
			}

			@Override
			public Number toRemote(String localValue)
			{
				return Double.parseDouble(localValue) * unitFactor;
			}
		});

		final DoubleProperty property = new DoubleProperty(store,
			leaf,
			displayName,
			defaultValue,
			this.getLoggable().getLogger());
		property.addValidator(validator);

		this.addProperty(property);
		return property;
	}

	protected DoubleProperty createDoubleProperty(String leaf,
		String displayName,
		double defaultValue)
	{
		final DoubleProperty property = new DoubleProperty(this.getStore(),
			leaf,
			displayName,
			defaultValue,
			this.getLoggable().getLogger());

		this.addProperty(property);
		return property;
	}

	/**
	 * Integer scaling divides with truncation: with a factor of 4 a stored "10" reads as 2, and a
	 * value of "2" is written as 8. Integer.decode also accepts hex such as "0x10", which reads as
	 * 16 / 4 = 4.
	 */
	protected IntegerProperty createIntegerProperty(String leaf,
		String displayName,
		int min,
		int max,
		int unitFactor,
		String units,
		int defaultValue)
	{
		final IntegerPropertyValidator validator = new IntegerPropertyValidator(min, max, units);
		final NumericFactoringPropertyStore store = new NumericFactoringPropertyStore(this.getStore());
		store.addFormat(displayName, new Factor() {

			@Override
			public Number toLocal(String remoteValue)
			{
				return Integer.decode(remoteValue).intValue() / unitFactor;
			}

			@Override
			public Number toRemote(String localValue)
			{
				return Integer.decode(localValue).intValue() * unitFactor;
			}
		});

		final IntegerProperty property = new IntegerProperty(store,
			leaf,
			displayName,
			defaultValue,
			this.getLoggable().getLogger());
		property.addValidator(validator);

		this.addProperty(property);
		return property;
	}

	protected IntegerProperty createIntegerProperty(String leaf,
		String displayName,
		int min,
		int max,
		String units,
		int defaultValue)
	{
		final IntegerPropertyValidator validator = new IntegerPropertyValidator(min, max, units);
		final IntegerProperty property = new IntegerProperty(this.getStore(),
			leaf,
			displayName,
			defaultValue,
			this.getLoggable().getLogger());
		property.addValidator(validator);

		this.addProperty(property);
		return property;
	}

	/**
	 * The hexBased flag is passed to IntegerProperty along with the range check.
	 */
	protected IntegerProperty createIntegerProperty(String leaf,
		String displayName,
		int min,
		int max,
		String units,
		int defaultValue,
		boolean hexBased)
	{
		final IntegerPropertyValidator validator = new IntegerPropertyValidator(min, max, units);
		final IntegerProperty property = new IntegerProperty(this.getStore(),
			leaf,
			displayName,
			defaultValue,
			hexBased,
			this.getLoggable().getLogger());
		property.addValidator(validator);

		this.addProperty(property);
		return property;
	}

	protected IntegerProperty createIntegerProperty(String leaf,
		String displayName,
		int defaultValue,
		boolean hexBased)
	{
		final IntegerProperty property = new IntegerProperty(this.getStore(),
			leaf,
			displayName,
			defaultValue,
			hexBased,
			this.getLoggable().getLogger());

		this.addProperty(property);
		return property;
	}

	protected IntegerProperty createIntegerProperty(String leaf,
		String displayName,
		int defaultValue)
	{
		final IntegerProperty property = new IntegerProperty(this.getStore(),
			leaf,
			displayName,
			defaultValue,
			this.getLoggable().getLogger());

		this.addProperty(property);
		return property;
	}

	/**
	 * Each symbol's value is its index, so ["off", "on"] gives 0 and 1; a defaultIndex outside the
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	protected EnumProperty createEnumProperty(String leaf,
		String displayName,
		String[] values,
		int defaultIndex)
	{
		final EnumValue[] enums = new EnumValue[values.length];
		for (int value = 0; value < enums.length; ++value)
			enums[value] = new EnumValue(value, values[value]);

		final EnumProperty property = new EnumProperty(this.getStore(),
			leaf,
			displayName,
			enums,
			enums[defaultIndex],
			this.getLoggable().getLogger());

		this.addProperty(property);
		return property;
	}

	/**
	 * The display string is interpreted by EnumProperty.createProperty.
	 */
	protected EnumProperty createEnumProperty(String leaf,
		String displayName,
		String display,
		int defaultIndex,
		boolean hexBased)
	{
		final EnumProperty property = EnumProperty.createProperty(this.getStore(),
			leaf,
			displayName,
			display,
			defaultIndex,
			this.getLoggable().getLogger(),
			hexBased);

		this.addProperty(property);
		return property;
	}

	protected EnumProperty createEnumProperty(String leaf,
		String displayName,
		String display,
		int defaultIndex)
	{
		final EnumProperty property = EnumProperty.createProperty(this.getStore(),
			leaf,
			displayName,
			display,
			defaultIndex,
			this.getLoggable().getLogger(),
			false);

		this.addProperty(property);
		return property;
	}

	protected EnumProperty createEnumProperty(String leaf,
		String displayName,
		EnumValue[] values,
		EnumValue defaultValue)
	{
		final EnumProperty property = new EnumProperty(this.getStore(),
			leaf,
			displayName,
			values,
			defaultValue,
			this.getLoggable().getLogger());

		this.addProperty(property);
		return property;
	}

	protected EnumProperty createEnumProperty(String leaf,
		String displayName,
		EnumValue[] values,
		EnumValue defaultValue,
		boolean sort)
	{
		final EnumProperty property = new EnumProperty(this.getStore(),
			leaf,
			displayName,
			values,
			defaultValue,
			sort,
			this.getLoggable().getLogger());

		this.addProperty(property);
		return property;
	}

	protected static EnumValue createEnumValue(int value, String symbol)
	{
		return new EnumValue(value, symbol);
	}

	protected BooleanProperty createBooleanProperty(String leaf,
		String displayName,
		boolean defaultValue)
	{
		final BooleanProperty property = new BooleanProperty(this.getStore(),
			leaf,
			displayName,
			defaultValue,
			this.getLoggable().getLogger());

		this.addProperty(property);
		return property;
	}

	protected BooleanProperty createBooleanProperty(String leaf,
		String displayName,
		boolean defaultValue,
		boolean invertValue)
	{
		final BooleanProperty property = new BooleanProperty(this.getStore(),
			leaf,
			displayName,
			defaultValue,
			invertValue,
			this.getLoggable().getLogger());

		this.addProperty(property);
		return property;
	}

	protected StringProperty createStringProperty(String leaf,
		String displayName,
		String defaultValue)
	{
		final StringProperty property = new StringProperty(this.getStore(),
			leaf,
			displayName,
			defaultValue,
			this.getLoggable().getLogger());

		this.addProperty(property);
		return property;
	}

	/**
	 * Adds each property in turn, with the same rules as the single form.
	 */
	public void addProperty(PropertyInfo... properties)
	{
		for (PropertyInfo property : properties)
			this.addProperty(property);
	}

	/**
	 * Ignored once disposed. A property whose name is already taken replaces the earlier one, and
	 * that case is logged, or fails the assert when assertions are enabled. While the model is a
	 * pending create the default is written at once with mutation opened, and afterwards the
	 * Mutator is cleared to null whatever it was before.
	 */
	public void addProperty(PropertyInfo property)
	{
		if (this.isDisposed())
			return;

		synchronized (this.properties)
		{
			final PropertyInfo previous = this.properties.put(property.getName(),
				property);

			assert previous == null;
			if (previous != null)
				this.getLoggable().getLogger().log(Level.SEVERE,
					"{0} Property {1} (name: {2}) has duplicate name matching another property.",
					new Object[] {this.getName(), property.getDisplayName(), property.getName()});

			property.addObserver(this.delegate);
			if (this.isPendingCreate())
			{
				try
				{
	    			// turn mutation on
	    			this.setPropertyMutationSupport(property, this.temporaryMutator);
	    			property.restoreDefault();
				}
				finally
				{
					// turn off
	                this.setPropertyMutationSupport(property, null);
				}
			}
		}
	}

	/**
	 * Removes by getName(), so any registered property with the same name is taken out.
	 */
	public void removeProperty(PropertyInfo property)
	{
		this.removeProperty(property.getName());
	}

	/**
	 * Subclasses return their help URL here; getValue("hintHelpResource") uses it when no hint is
	 * stored.
	 */
	protected URL getHelpResource() { return null; }

	protected Class<?> getHelpResourceClass() { return null; }

	/**
	 * Unknown names are ignored; a removed property stops feeding the delegate.
	 */
	protected void removeProperty(String name)
	{
		synchronized (this.properties)
		{
			final PropertyInfo property = this.properties.remove(name);
			if (property != null)
				property.deleteObserver(this.delegate);
		}
	}

	/**
	 * Works from a snapshot, and the lock is reentrant, so removeProperty can take it again inside
	 * the loop.
	 */
	protected void clearProperties()
	{
		synchronized (this.properties)
		{
			final PropertyInfo[] child = this.getProperties();
			for (int entry = 0; entry < child.length; ++entry)
				this.removeProperty(child[entry]);
		}
	}

	/**
	 * Runs once per model and only before disposal. Discovered models join the live list, and any
	 * model already there under the same key is disposed. Each one gets the delegate, and a
	 * "structure" event is fired even when nothing was found.
	 */
	protected void loadSubinstances() throws RegistryException, RemotingException
	{
		if (!this.isDisposed() && !this.isLoaded())
		{
			final ConfigurationModel[] models = this.getDiscovery()
				.discover(this.getFactory());

			final Collection<ConfigurationModel> oldModels = this.subinstances.values();

			// dispose any model replaced by a discovered one
			for (ConfigurationModel entry : models)
				Optional.ofNullable(this.subinstances.add(entry))
					.ifPresent((m) -> m.dispose());

			for (ConfigurationModel entry : models)
			{
				entry.removePropertyChangeListener(this.delegate);
				entry.addPropertyChangeListener(this.delegate);
			}

			this.loaded = true;

			this.ChangeSupport.firePropertyChange("structure",
				oldModels,
				this.subinstances.unmodifiable());
		}
	}

	/**
	 * Walks a read-only view of the live child list, so a visitor must not add or remove children
	 * of this model during the walk. The first exception from a visitor stops the walk.
	 */
	protected void forEachSubinstance(Visitor visitor)
		throws RegistryException, RemotingException
	{
		for (Iterator<ConfigurationModel> itr = this.subinstances.iterator(); itr.hasNext();)
		{
			final ConfigurationModel model = itr.next();
			visitor.visit(model);
		}
	}

	/**
	 * Holds the property lock for the whole walk; the first PropertyIOException stops it.
	 */
	protected void forEachProperty(PropertyVisitor visitor) throws PropertyIOException
	{
		synchronized (this.properties)
		{
			for (PropertyInfo info : this.properties.values())
				visitor.visit(info);
		}
	}

	public Logger getLogger() { return this.getLoggable().getLogger(); }

	/**
	 * Each form logs at the Property.AUTOSET level with this model's name as prefix.
	 */
	public void autoLog(PropertyInfo property)
	{
		this.log(Property.AUTOSET, "{0} to {1}", property.getDisplayName(), property);
	}

	public void autoLog(PropertyInfo property, Object value)
	{
		this.log(Property.AUTOSET, "{0} to {1}", property.getDisplayName(), value);
	}

	public void autoLog(PropertyInfo property, Object oldValue, Object value)
	{
		this.log(Property.AUTOSET,
			"{0}: from ({1}) to ({2})",
			property.getDisplayName(),
			oldValue,
			value);
	}

	/**
	 * The model name is added as a prefix unless the message already contains it, so messages that
	 * already carry the name are not prefixed twice.
	 */
	public void log(Level level, String event)
	{
		final String prefixed = event.contains(this.getName()) ? event : this.getName()
			+ ": " + event;
		this.getLogger().log(level, prefixed);
	}

	public void log(Level level, String event, Object... parameters)
	{
		final String prefixed = event.contains(this.getName()) ? event : this.getName()
			+ ": " + event;
		this.getLogger().log(level, prefixed, parameters);
	}

	public void log(Level level, String event, Throwable cause)
	{
		final String prefixed = event.contains(this.getName()) ? event : this.getName()
			+ ": " + event;
		this.getLogger().log(level, prefixed, cause);
	}

	/**
	 * Changes the message of the passed record itself before logging it.
	 */
	protected void log(LogRecord record)
	{
		final String event = record.getMessage();
		final boolean prefixedEvent = event.contains(this.getName());
		if (!prefixedEvent)
			record.setMessage(this.getName() + ": " + event);
		this.getLogger().log(record);
	}

	/**
	 * The exception is both the record's thrown value and its only parameter.
	 */
	protected void log(Exception e)
	{
		final LogRecord record = new LogRecord(Level.SEVERE, e.getLocalizedMessage());
		record.setThrown(e);
		record.setParameters(new Object[] {e});
		this.log(record);
	}

	protected void log(Level level, Exception e)
	{
		final LogRecord record = new LogRecord(level, e.getLocalizedMessage());
		record.setThrown(e);
		record.setParameters(new Object[] {e});
		this.log(record);
	}

	protected void log(PropertyInfo info, Exception e)
	{
		this.log(Level.SEVERE,
			"{0} -> {1}",
			new Object[] {info.getDisplayName(), e.getLocalizedMessage(), e});
	}

	/**
	 * Sends the hint to every property; a PropertyIOException ends the walk without being
	 * reported.
	 */
	protected void notifyProperties(final Object hint)
	{
		final PropertyVisitor notification = new AbstractConfigurationModel.PropertyVisitor() {

			@Override
			public void visit(PropertyInfo info) throws PropertyIOException
			{
				info.sendNotification(hint);
			}
		};

		try
		{ forEachProperty(notification); }
		catch (PropertyIOException e)
		{}
	}

	/**
	 * Disposes the property when it is Disposable, drops all of its observers when it is an
	 * Observable, and always detaches the delegate.
	 */
	protected void destroy(PropertyInfo property)
	{
		if (property instanceof Disposable)
			((Disposable) property).dispose();

		if (property instanceof Observable)
			((Observable) property).deleteObservers();

		// stop listening
		property.deleteObserver(this.delegate);
	}

	/**
	 * Applies to a snapshot of all properties: true installs the temporary Mutator, false installs
	 * null.
	 */
	private void setPropertyMutationSupport(boolean support)
	{
		final PropertyInfo[] properties = this.getProperties();
		for (PropertyInfo property : properties)
			this.setPropertyMutationSupport(property, support ? this.temporaryMutator : null);
	}

	/**
	 * Stores the Mutator as a property value under the Mutator class name, the same key
	 * restoreDefaults reads back.
	 */
	private void setPropertyMutationSupport(PropertyInfo property, Mutator delegate)
	{
		property.setValue(Mutator.class.getName(), delegate);
	}

	public interface Visitor
	{
		void visit(ConfigurationModel model)
			throws RegistryException, RemotingException;
	}

	public interface PropertyVisitor
	{
		void visit(PropertyInfo info)
			throws PropertyIOException;
	}

	/**
	 * Once a child reports changes the flag stays true, but the walk still visits every child.
	 */
	public static class ModelModificationVisitor
		implements Visitor
	{
		private boolean modified = false;

		@Override
		public void visit(ConfigurationModel model) throws RegistryException, RemotingException
		{
			if (model.isModified())
				this.modified = true;
		}

		public boolean isModified() { return this.modified; }
	}

	/**
	 * After the first invalid property, later properties are no longer asked.
	 */
	public static class PropertyValidityVisitor
		implements PropertyVisitor
	{
		private boolean valid = true;

		public boolean isValid() { return this.valid; }

		@Override
		public void visit(PropertyInfo info) throws PropertyIOException
		{
			if (this.valid)
				this.valid = info.isValid();
		}
	}

	boolean created() { return this.created; }

	/**
	 * Counts "structure" as a model event, while the event form below checks only the "model"
	 * prefix.
	 */
	public static boolean isModelEvent(String propertyName)
	{
		return propertyName != null && (propertyName.startsWith("model") || propertyName.equals("structure"));
	}

	public static boolean isModelEvent(PropertyChangeEvent e)
	{
		return e.getPropertyName() != null && e.getPropertyName().startsWith("model");
	}

	/**
	 * Stored as the "hintDynamic" hint; a null model is ignored.
	 */
	public static void setDynamicContainmentSupported(ConfigurationModel model, boolean support)
	{
		if (model != null)
			model.setValue("hintDynamic", support);
	}

	/**
	 * False for a null model or an unset hint.
	 */
	public static boolean isDynamicContainmentSupported(ConfigurationModel model)
	{
		boolean supported = false;
		if (model != null)
		{
			final Boolean value = (Boolean) model.getValue("hintDynamic");
			if (value != null)
				supported = value.booleanValue();
		}
		return supported;
	}

	/**
	 * Reads "hintValue" from every property, then does the same for each child, depth first.
	 */
	public static void preload(ConfigurationModel model)
	{
		if (model != null)
		{
			final PropertyInfo[] infos = model.getProperties();
			for (PropertyInfo info : infos)
				info.getValue("hintValue");

			for (ConfigurationModel child : model.getChildren())
				preload(child);
		}
	}

	public boolean isDeleted() { return this.deleted; }

	private void setDeleted(boolean deleted) { this.deleted = deleted; }

	/**
	 * createInstance always throws, so subclasses only supply loadInstance.
	 */
	public static abstract class AbstractImmutableFactory<ModelType extends ConfigurationModel>
		implements ConfigurationModelFactory<ModelType>
	{
		@Override
		public final ModelType createInstance(String key)
			throws RegistryException, RemotingException
		{ throw new RegistryException("Children not supported."); }

		@Override
		public abstract ModelType loadInstance(String key)
			throws RegistryException, RemotingException;
	}

	/**
	 * A model without children: add and remove only log, discovery finds nothing, and the factory
	 * throws.
	 */
	public static abstract class Leaf
		extends AbstractConfigurationModel
	{
		public Leaf(AbstractConfigurationModel parent,
			String registryBase,
			String id,
			Remotable remote,
			Loggable logging)
		{
			super(parent, registryBase, id, remote, logging);
		}

		/**
		 * Takes its arguments in a different order from the other constructors: remote, registry
		 * base, id, then logging.
		 */
		public Leaf(Remotable remote, String registryBase, String id, Loggable logging)
		{
			super(id, registryBase, remote, logging);
		}

		public Leaf(AbstractConfigurationModel parent,
			String registryBase,
			String id,
			Remotable remote,
			Loggable logging,
			boolean pending)
		{
			super(parent, registryBase, id, remote, logging, pending);
		}

		public Leaf(String id, String registryBase, Remotable remote, Loggable logging, boolean pending)
		{
			super(id, registryBase, remote, logging, pending);
		}

		@Override
		public final void add(ConfigurationModel model)
			throws RegistryException, RemotingException
		{
			this.getLoggable().getLogger().log(
				Level.CONFIG,
				"{0} does not support children.",
				this.getName());
		}

		@Override
		public final void remove(ConfigurationModel model)
			throws RegistryException, RemotingException
		{
			this.getLoggable().getLogger().log(
				Level.CONFIG,
				"{0} does not support children.",
				this.getName());
		}

		@Override
		public final InstanceDiscovery getDiscovery()
		{ return getVoidDiscovery(); }

		@Override
		public final ConfigurationModelFactory getFactory()
		{ return getVoidFactory(this); }

		/**
		 * Does nothing, so the loaded flag stays false and reload finds no children.
		 */
		@Override
		protected final void loadSubinstances() throws RegistryException, RemotingException
		{}

		public static InstanceDiscovery getVoidDiscovery()
		{
			return new InstanceDiscovery() {

				@Override
				public ConfigurationModel[] discover(ConfigurationModelFactory factory)
					throws RegistryException, RemotingException
				{ return new ConfigurationModel[0]; }
			};
		}

		/**
		 * Both factory methods log a message and then throw RegistryException.
		 */
		public static ConfigurationModelFactory getVoidFactory(final AbstractConfigurationModel model)
		{
			return new ConfigurationModelFactory() {
				@Override
				public ConfigurationModel createInstance(String key)
					throws RegistryException, RemotingException
				{
					model.getLoggable().getLogger().log(
						Level.CONFIG,
						"{0} does not support children.",
						model.getName());
					throw new RegistryException("Children not supported.");
				}

				@Override
				public ConfigurationModel loadInstance(String key)
					throws RegistryException, RemotingException
				{
					model.getLoggable().getLogger().log(
						Level.CONFIG,
						"{0} does not support children.",
						model.getName());
					throw new RegistryException("Children not supported.");
				}
			};
		}
	}

	/**
	 * The handler receives each requested key before the exception; by default it does nothing.
	 */
	public static class UnsupportedFactory<ModelType extends ConfigurationModel>
		extends AbstractImmutableFactory<ModelType>
	{
		private Consumer<String> handler = (k) -> {};

		public UnsupportedFactory()
		{}

		public UnsupportedFactory(Consumer<String> handler) { this.handler = handler; }

		@Override
		public ModelType loadInstance(String key)
			throws RegistryException, RemotingException
		{
			this.handler.accept(key);
			throw new RegistryException("Model factory unsupported.");
		}
	}

	/**
	 * Keeps models in insertion order without duplicates, using the models' equals and hashCode.
	 */
	public static class ConfigurationModelSet
	{
		private final Set<ConfigurationModel> models = new LinkedHashSet<ConfigurationModel>();

		public ConfigurationModelSet()
		{}

		/**
		 * A snapshot, so callers such as reload and delete can change the set while looping over
		 * it.
		 */
		public ConfigurationModel[] toArray()
		{
			return this.models.toArray(new ConfigurationModel[this.models.size()]);
		}

		public int size()
		{
			return this.models.size();
		}

		public boolean remove(ConfigurationModel model)
		{
			return this.models.remove(model);
		}

		/**
		 * Iterates the live set; save and delete remove entries through this iterator.
		 */
		public Iterator<ConfigurationModel> iterator()
		{
			return this.models.iterator();
		}

		public boolean isEmpty()
		{
			return this.models.isEmpty();
		}

		public void clear()
		{
			this.models.clear();
		}

		public boolean addAll(Collection<ConfigurationModel> values)
		{
			return this.models.addAll(values);
		}

		public boolean add(ConfigurationModel pendingCreate)
		{
			return this.models.add(pendingCreate);
		}
	}

	/**
	 * Keeps a map keyed by each model's hash code, for lookup, next to a list that holds the
	 * order; add, remove and clear change both together.
	 */
	public static class ConfigurationModelMap
	{
		private final Map<Integer, ConfigurationModel> models = new HashMap<>();
		private final ArrayList<ConfigurationModel> modelsList = new ArrayList<>();

		public ConfigurationModelMap()
		{}

		public ConfigurationModelMap(ConfigurationModel[] models)
		{
			for (ConfigurationModel model : models)
			{
				final Integer key = model.hashCode();
				this.models.put(key, model);
				this.modelsList.add(model);
			}
		}

		/**
		 * A shallow copy of the list, used by callers as the "old" value of structure events.
		 */
		public Collection values()
		{
			return (Collection) this.modelsList.clone();
		}

		public int size()
		{
			return this.models.size();
		}

		public ConfigurationModel remove(Integer key)
		{
			final ConfigurationModel model = this.models.remove(key);
			if (model != null)
				this.modelsList.remove(model);
			return model;
		}

		public ConfigurationModel remove(ConfigurationModel model)
		{
			return this.remove(model.hashCode());
		}

		/**
		 * A model equal to one already listed replaces it at the same position; otherwise it is
		 * appended. The map put returns any earlier model stored under the same hash, which
		 * loadSubinstances disposes.
		 */
		public ConfigurationModel add(ConfigurationModel value)
		{
			// replace in place
			final int index = this.modelsList.indexOf(value);
			if (index >= 0)
				this.modelsList.set(index, value);
			else // or append
				this.modelsList.add(value);

			return this.models.put(value.hashCode(), value);
		}

		public boolean isEmpty()
		{
			return this.models.isEmpty();
		}

		public boolean contains(ConfigurationModel model)
		{
			return this.models.containsKey(model.hashCode());
		}

		public void clear()
		{
			this.models.clear();
			this.modelsList.clear();
		}

		public ConfigurationModel[] toArray()
		{
			// Follows list order, so it reflects the last sort.
			return this.modelsList.toArray(new ConfigurationModel[this.models.size()]);
		}

		/**
		 * Sorts by each model's compareTo; only the list is reordered.
		 */
		public void sort()
		{
			this.sort(new Comparator<ConfigurationModel>() {

				@Override
				public int compare(ConfigurationModel lhs, ConfigurationModel rhs)
				{
					return lhs.compareTo(rhs);
				}
			});
		}

		public void sort(Comparator<ConfigurationModel> comparator)
		{
			Collections.sort(this.modelsList, comparator);
		}

		/**
		 * The returned iterator cannot remove, and the list must not change while it is in use.
		 */
		public Iterator<ConfigurationModel> iterator()
		{
			return this.unmodifiable().iterator();
		}

		/**
		 * A read-only view, so later changes to the list show through it.
		 */
		public Collection<ConfigurationModel> unmodifiable()
		{
			return Collections.unmodifiableCollection(this.modelsList);
		}
	}

	/**
	 * The message is always "Invalid configuration."; the detail lines come from
	 * ValidationUtils.createErrorReport or from the given strings.
	 */
	public static class ModelValidationException
		extends Exception
	{
		private static final long serialVersionUID = 1L;

		private final ArrayList<String> errors = new ArrayList<>();

		public ModelValidationException(ConfigurationModel model, Collection<ValidationResult> results)
		{
			super("Invalid configuration.");

			final List<String> lines = ValidationUtils.createErrorReport(model.getName(), results);
			this.errors.addAll(lines);
		}

		public ModelValidationException(String name, Collection<ValidationResult> results)
		{
			super("Invalid configuration.");

			final List<String> lines = ValidationUtils.createErrorReport(name, results);
			this.errors.addAll(lines);
		}

		public ModelValidationException(ConfigurationModel model, ValidationResult... results)
		{
			super("Invalid configuration.");

			final List<String> lines = ValidationUtils.createErrorReport(model.getName(), results);
			this.errors.addAll(lines);
		}

		public ModelValidationException(String name, ValidationResult... results)
		{
			super("Invalid configuration.");

			final List<String> lines = ValidationUtils.createErrorReport(name, results);
			this.errors.addAll(lines);
		}

		public ModelValidationException(String[] errors)
		{
			super("Invalid configuration.");

			this.errors.addAll(Arrays.asList(errors));
		}

		/**
		 * Read-only view of the collected error lines.
		 */
		public List<String> getErrors()
		{
			return Collections.unmodifiableList(this.errors);
		}
	}

	/**
	 * FINER records whose parameters are the command name, the model and a timestamp, filling the
	 * start and complete patterns in that order.
	 */
	protected static class CommandRecord
		extends LogRecord
	{
		public static CommandRecord start(ConfigurationModel model, String name)
		{
			return new CommandRecord(model, "{0} ({1}), start: {2}", name);
		}

		public static CommandRecord complete(ConfigurationModel model, String name)
		{
			return new CommandRecord(model, "{0} ({1}), complete: {2}", name);
		}

		private CommandRecord(ConfigurationModel object, String event, String name)
		{
			super(Level.FINER, event);
			this.setParameters(new Object[] {name, object, ConfigurationUtilities.getTimestamp()});
		}
	}

	/**
	 * Like Consumer, but may throw the registry and remoting exceptions; andThen rejects a null
	 * follower up front and runs it only when the first call returns normally.
	 */
	@FunctionalInterface
	public interface RemoteConsumer<T>
	{
		public void accept(T t) throws RegistryException, RemotingException;
		public default RemoteConsumer<T> andThen(RemoteConsumer<? super T> after)
		{
			Objects.requireNonNull(after);
			return (T t) -> { this.accept(t); after.accept(t); };
		}
	}

}
