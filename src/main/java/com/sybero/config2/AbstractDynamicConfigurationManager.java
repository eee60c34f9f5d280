package com.sybero.config2;

import com.sybero.CORBA.NA_CONTROL.NA_DynamicContainer;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.DynamicContainerStub;
import com.sybero.config2.properties.Property;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.Disposable;

/**
 * The abstract dynamic configuration manager implementation.
 */
public abstract class AbstractDynamicConfigurationManager<ModelType extends ConfigurationModel> extends AbstractConfigurationManager<ModelType> {

	/**
	 * 
	 * @param remotable
	 *          remoting and discovery service object.
	 * @param log
	 *          logging service object.
	 * @param pollingSupport
	 *          defines thread support.
	 */
	public AbstractDynamicConfigurationManager(ConfigurationUtilities.Remotable remotable, ConfigurationUtilities.Loggable log, final AbstractPollingSupport pollingSupport) {
		super(remotable, log, pollingSupport);
	}

	/**
	 * 
	 * @return the dynamic discovery for {@link ConfigurationModelFactory}
	 *         implementations.
	 */
	public abstract AbstractDynamicFactory<ModelType> getDynamicDiscovery();

	/**
	 * @return dynamic discovery .
	 */
	@Override
	public final ConfigurationModelFactory<ModelType> getModelFactory() {
		return getDynamicDiscovery();
	}

	/**
	 * Dynamic-entity specific method.
	 */
	@Override
	public void delete(ModelType model) throws Disposable.ObjectDisposedException, RegistryException, RemotingException {
		// The remote entity is deleted before the model is removed. If the id is not an integer or
		// the remote call fails, the model stays managed.
		DynamicContainerStub container = getDynamicDiscovery().getContainer();

		/*
		 * attempt to delete the entity!
		 */
		int index = -1;
		try {
			// Integer.decode also accepts hex and octal forms, so "0x10" and "020" both give 16.
			index = Integer.decode(model.getId());
		}
		catch (NumberFormatException e) {
			throw new Property.PropertyIOException(NA_DynamicContainer.class.getSimpleName() + " only supports integer-based instance ID's", e);
		}

		try {
			container.DeleteContainedEntities(new int[] { index });
		}
		catch (NA_Exception e) {
			throw new RemotingException(e);
		}

		super.delete(model);
	}

	@Override
	public boolean isMutable() {
		// Always mutable, so create and delete are allowed.
		return true;
	}
}
