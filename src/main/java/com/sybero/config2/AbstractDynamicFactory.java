package com.sybero.config2;

import com.sybero.CORBA.NA_CONTROL.NA_ConflictResolution;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicContainer;
import com.sybero.CORBA.NA_CONTROL.NA_EntityRecord;
import com.sybero.CORBA.NA_CONTROL.NA_Entry;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.ConfigurationStub;
import com.sybero.CORBA.recovery.DynamicContainerStub;
import com.sybero.config2.properties.Property;
import com.sybero.util.UncUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.BooleanHolder;

/**
 * This implementation creates the contained entity in the dynamic container
 * and marks the resulting model as supporting dynamic containment when
 * {@link ConfigurationModelFactory#createInstance(String)} is called.
 */
public abstract class AbstractDynamicFactory<ModelType extends ConfigurationModel> implements ConfigurationModelFactory<ModelType> {

	private final DynamicContainerStub container;
	private final NA_ConflictResolution resolution;
	private final Logger logger;
	/**
	 * True only while copyInstance runs. Its finally block resets it, even on failure.
	 */
	private boolean creating = false;

	/**
	 * Initializes the container.
	 * 
	 * @param container
	 *          the entity.
	 * @param resolution
	 *          the conflict resolution.
	 * @param logger
	 */
	public AbstractDynamicFactory(DynamicContainerStub container, NA_ConflictResolution resolution, Logger logger) {
		this.container = container;
		this.resolution = resolution;
		this.logger = logger;
	}

	/**
	 * 
	 * @return the dynamic container supplied to the instance.
	 */
	public DynamicContainerStub getContainer() {
		return this.container;
	}

	/**
	 * Creates the contained entity and initializes the model. Dynamic
	 * containment is enabled on the resulting model, so the implementation
	 * should do nothing about containment detection.
	 * 
	 * @param instanceId
	 *          the instance id (must be an integer).
	 * 
	 * @throws RegistryException
	 * @throws RemotingException
	 */
	@Override
	public final ModelType createInstance(String instanceId) throws RegistryException, RemotingException {
		int id = -1;
		try {
			// The id must decode as an integer, such as "12" or "0xC". Otherwise
			// PropertyIOException is thrown before any remote call.
			id = Integer.decode(instanceId);
		}
		catch (NumberFormatException e) {
			throw new Property.PropertyIOException(NA_DynamicContainer.class.getSimpleName() + " only supports integer-based instance ID's", e);
		}

		NA_DynamicContainer container = getContainer();

		try {
			// The container entity is created with the resolution given to the constructor before
			// the model is built. The model is then marked for dynamic containment.
			NA_EntityRecord record = container.CreateContainedEntity(id, resolution);
			logger.log(Level.CONFIG, "Created {0}", UncUtil.buildUnc(record.entity.GetEntityPath()));

			ConfigurationModel model = createInstanceImpl(instanceId);
			AbstractConfigurationModel.setDynamicContainmentSupported(model, true);

			return (ModelType) model;
		}
		catch (NA_Exception e) {
			throw new RemotingException(e);
		}
	}

	/**
	 * Creates and initializes an NA object.
	 * 
	 * @param instanceId
	 *          the instance id (must be an integer).
	 * 
	 * @throws RegistryException
	 * @throws RemotingException
	 */
	public abstract ModelType createInstanceImpl(String instanceId) throws RegistryException, RemotingException;

	/**
	 * Loads an instance and marks it as supporting dynamic containment.
	 */
	@Override
	public final ModelType loadInstance(String instanceId) throws RegistryException, RemotingException {
		ConfigurationModel model = loadInstanceImpl(instanceId);
		// Loaded models are marked the same way as created ones, so copyInstance accepts them as
		// sources.
		AbstractConfigurationModel.setDynamicContainmentSupported(model, true);
		return (ModelType) model;
	}

	/**
	 * Loads an instance.
	 */
	public abstract ModelType loadInstanceImpl(String instanceId) throws RegistryException, RemotingException;

	/**
	 * Copies the configuration of an instance into a newly created instance.
	 * Depending on the outcome of loading the configuration, the new instance
	 * may be given the hints "hintReconfigurationReasons" and
	 * "hintReconfigurationState" requesting a
	 * {@link Configurable.ReconfigurationAction} restart.
	 * 
	 * @param copy
	 *          the instance to copy.
	 * @param target
	 *          the ID of the new instance.
	 * @param strict
	 *          the strict flag used when loading the configuration.
	 * @return the new model.
	 * @throws RegistryException
	 * @throws RemotingException
	 */
	public ModelType copyInstance(ModelType copy, String target, boolean strict) throws RegistryException, RemotingException {

		// Only models marked for dynamic containment can be copied.
		if (!AbstractConfigurationModel.isDynamicContainmentSupported(copy)) {
			throw new IllegalArgumentException(copy.getName() + " does not support dynamic containment");
		}

		ModelType model = null;
		// Names the step in progress, so a remote failure reads, for example, "Operation
		// (LoadConfig) failed: ...".
		String stepDescription = null;
		try {
			DynamicContainerStub container = getContainer();

			setCreating(true);

			/*
			 * Read the configuration of the source instance.
			 */
			stepDescription = "GetConfig";
			// Source and target paths are the container's entity path with the instance id
			// appended.
			String path = UncUtil.buildUnc(UncUtil.buildUnc(container.GetEntityPath()), copy.getId());
			ConfigurationStub stub = new ConfigurationStub(container.getRecovery(), container.getExecutor(), path);
			NA_Entry[] config = stub.GetConfig();

			/*
			 * Create the target instance.
			 */
			stepDescription = "Create";
			// createInstance wraps its own remote failures, so those propagate without a step
			// name. A failure after this point leaves the new target created.
			model = createInstance(target);

			/*
			 * Load the copied configuration into the target.
			 */
			stepDescription = "LoadConfig";
			BooleanHolder holder = new BooleanHolder();

			path = UncUtil.buildUnc(UncUtil.buildUnc(container.GetEntityPath()), target);
			stub = new ConfigurationStub(container.getRecovery(), container.getExecutor(), path);
			stub.LoadConfig(config, strict, holder);

			// Non-strict loads, and strict loads where the holder comes back true, flag the new
			// model as needing a restart.
			if (!strict || holder.value)
			{
				model.setValue("hintReconfigurationReasons", new ArrayList<String>(Arrays
						.asList(new String[] { "Some duplication changes could not be applied dynamically." })));
				model.setValue("hintReconfigurationState", Configurable.ReconfigurationAction.Restart);
			}
		}
		catch (NA_Exception e) {
			throw new RemotingException("Operation (" + stepDescription + ") failed: " + RemotingException.format(e), e);
		}
		finally {
			setCreating(false);
		}

		return model;
	}

	public boolean isCreating() {
		return this.creating;
	}

	public void setCreating(boolean creating) {
		this.creating = creating;
	}
}
