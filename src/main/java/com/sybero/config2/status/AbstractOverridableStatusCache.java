package com.sybero.config2.status;

import com.sybero.config2.ConfigurationUtilities;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;

/**
 * A {@link StatusCache} which entirely delegates values and events downstream,
 * except for the statuses found in its override map.
 * 
 */
public abstract class AbstractOverridableStatusCache implements StatusCache, PropertyChangeListener {
	/**
	 * The delegate status value properties are copied to.
	 */
	protected final StatusCache delegate;
	/**
	 * The override map, values passed into here will be passed to the
	 * {@link StatusCache#getStatus(StatusItem)} method always.
	 */
	protected final Map<String, StatusValue> overrideMap = new HashMap<String, StatusValue>();

	/**
	 * Creates the overridable status cache with the given delegate instance.
	 * 
	 * @param delegate
	 *            the status value delegate.
	 */
	public AbstractOverridableStatusCache(StatusCache delegate) {
		// Registers this cache with the delegate, so the delegate must be non-null and this
		// instance keeps receiving its events.
		this.delegate = delegate;
		this.delegate.addPropertyChangeListener(this);
	}

	/**
	 * Creates the overridable status cache with the given delegate instance.
	 * 
	 * @param delegate
	 *            the status value delegate.
	 * @param statusProvider
	 *            the communication support; not used by this class.
	 */
	public AbstractOverridableStatusCache(StatusCache delegate, ConfigurationUtilities.CORBASupport statusProvider) {
		// Same as the single-argument constructor; statusProvider is not stored.
		this.delegate = delegate;
		this.delegate.addPropertyChangeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybero.config2.status.StatusCache#getStatus(com.sybero.config2
	 * .status.StatusItem)
	 */
	@Override
	public StatusValue getStatus(StatusItem item) {
		// An override wins even when the delegate has a value. A missing key and a null mapping
		// both fall through to the delegate.
		final StatusValue value = overrideMap.get(item.getId());
		if (value == null) {
			return delegate.getStatus(item);
		}

		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybero.config2.status.StatusCache#setValue(java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void setValue(String key, Object value) {
		// Hints pass straight to the delegate; overrideMap is unaffected by them.
		delegate.setValue(key, value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybero.config2.status.StatusCache#getValue(java.lang.String)
	 */
	@Override
	public Object getValue(String key) {
		return delegate.getValue(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybero.config2.status.StatusCache#addPropertyChangeListener(java
	 * .beans.PropertyChangeListener)
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Listeners are attached to the delegate itself, so they hear whatever the delegate fires.
		this.delegate.addPropertyChangeListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybero.config2.status.StatusCache#removePropertyChangeListener
	 * (java.beans.PropertyChangeListener)
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.delegate.removePropertyChangeListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybero.config2.status.StatusCache#addPropertyChangeListener(java
	 * .lang.String, java.beans.PropertyChangeListener)
	 */
	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.delegate.addPropertyChangeListener(propertyName, listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybero.config2.status.StatusCache#removePropertyChangeListener
	 * (java.lang.String, java.beans.PropertyChangeListener)
	 */
	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.delegate.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Does nothing as the {@link AbstractOverridableStatusCache} is a self
	 * updating class.
	 *
	 */
	@Override
	public final void update() {
		// does nothing
	}

	/**
	 * Does nothing as the {@link AbstractOverridableStatusCache} is a self
	 * updating class.
	 *
	 */
	@Override
	public final void stateChanged(ChangeEvent e) {
		// does nothing
	}

	/**
	 * Returns the delegates name.
	 * 
	 * @return the delegates name.
	 */
	@Override
	public String getName() {
		return this.delegate.getName();
	}

}
