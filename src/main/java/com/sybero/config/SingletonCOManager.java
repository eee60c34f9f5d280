package com.sybero.config;

import com.sybero.SybeRo.Registry;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.Authenticator;

/**
 * The Class SingletonCOManager.
 *
 * @param <T> the generic type
 */
public abstract class SingletonCOManager<T extends CO> extends ConfigurationUtilities.HintableAdatper
		implements COManager, Authenticator.AuthenticatorSupport {

	/** The host. */
	private final String host;

	/** The reg base. */
	private final String regBase;

	/** The registry. */
	private final Registry registry;

	/** The authenticator. */
	private Authenticator authenticator;

	/** The instance. */
	private T instance;

	/**
	 * Instantiates a new singleton CO manager.
	 *
	 * @param aHost the a host
	 * @param aSubkey the a subkey
	 */
	public SingletonCOManager(String aHost, String aSubkey) {
		host = aHost;
		regBase = aSubkey;
		try {
			// The registry takes its credentials from this manager's authenticator. Until
			// setAuthenticator is called, reading the registry's credentials throws
			// IllegalStateException.
			registry = new RegistryEx(host);
			((RegistryEx) registry).setAuthenticatorSupport(this);
		} catch (Exception ex) {
			// Any failure building the registry is rethrown unchecked, so subclasses need not
			// declare RTIException.
			throw new RuntimeException("Error: unable to contact registry");
		}
	}

	/**
	 * Gets the host.
	 *
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Gets the registry.
	 *
	 * @return the registry
	 */
	public final Registry getRegistry() {
		return registry;
	}

	/**
	 * Gets the registry base.
	 *
	 * @return the registry base
	 */
	public final String getRegistryBase() {
		return regBase;
	}

	/**
	 * Gets the singleton.
	 *
	 * @return the singleton
	 */
	public final synchronized T getSingleton() {
		// Creation is lazy and under this object's lock. If createSingleton returns null, the next
		// call tries again.
		if (instance == null) {
			instance = createSingleton();
			if (instance != null) {
				instance.setAuthenticator(getAuthenticator());
			}
		}
		return instance;
	}

	/**
	 * Creates the singleton.
	 *
	 * @return the t
	 */
	protected abstract T createSingleton();

	/*
	 * (non-Javadoc)
	 * @see com.sybero.util.Authenticator.AuthenticatorSupport#getAuthenticator()
	 */
	@Override
	public Authenticator getAuthenticator() {
		return authenticator;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.util.Authenticator.AuthenticatorSupport#
	 * setAuthenticator(com.sybero.util.Authenticator)
	 */
	@Override
	public void setAuthenticator(Authenticator aAuthenticator) {
		this.authenticator = aAuthenticator;
		// The field is assigned first, so a singleton created by this call already receives
		// aAuthenticator inside getSingleton.
		CO singleton = getSingleton();
		if (singleton != null) {
			singleton.setAuthenticator(aAuthenticator);
		}
		// aAuthenticator must be non-null. Its credentials are pushed to the registry directly,
		// not pulled through getCredentials.
		registry.setCredentials(aAuthenticator.getCredentials());
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.COManager#getInstances()
	 */
	@Override
	public final CO[] getInstances() {
		CO singleton = getSingleton();
		// No singleton yields an empty array, never null.
		return singleton == null ? new CO[] {} : new CO[] {singleton};
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.COManager#canActivate()
	 */
	@Override
	public boolean canActivate() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.COManager#isActive()
	 */
	@Override
	public boolean isActive() {
		return COUtilities.isActive(registry, getRegistryBase());
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.COManager#setActive(boolean)
	 */
	@Override
	public void setActive(boolean aActive) {
		COUtilities.setActive(registry, getRegistryBase(), aActive);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.sybero.config.COManager#duplicateInstance(com.sybero.config.CO, int, boolean)
	 */
	@Override
	public final boolean duplicateInstance(CO aSource, int aNumber, boolean aDuplicateAsActive)
			throws UnsupportedOperationException {
		// Only one instance exists, so every instancing operation always throws.
		throw new InstanceException();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.sybero.config.COManager#getAvailableInstanceNumber()
	 */
	@Override
	public final int getAvailableInstanceNumber() throws UnsupportedOperationException {
		throw new InstanceException();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.COManager#createInstance(int)
	 */
	@Override
	public final void createInstance(int aNumber) throws UnsupportedOperationException {
		throw new InstanceException();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.COManager#deleteInstance(com.sybero.config.CO)
	 */
	@Override
	public final void deleteInstance(CO aInstance) throws UnsupportedOperationException {
		throw new InstanceException();
	}

	/**
	 * The Class InstanceException.
	 */
	private static class InstanceException extends UnsupportedOperationException {

		/**
		 * Instantiates a new instance exception.
		 */
		public InstanceException() {
			super("Error: component does not support instancing");
		}
	}
}
