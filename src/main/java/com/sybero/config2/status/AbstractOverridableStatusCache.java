package com.sybero.config2.status;

import com.sybero.config2.ConfigurationUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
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
	 * The listeners of this cache, which hear the delegate's events through
	 * {@link #propertyChange(PropertyChangeEvent)}.
	 */
	protected final PropertyChangeSupport support = new PropertyChangeSupport(this);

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
		// Listeners hear the delegate's events through propertyChange, which holds back those of
		// overridden statuses.
		this.support.addPropertyChangeListener(listener);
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
		this.support.removePropertyChangeListener(listener);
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
		this.support.addPropertyChangeListener(propertyName, listener);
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
		this.support.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Passes the delegate's event on to this cache's listeners, unless its
	 * status is overridden, as {@link #getStatus(StatusItem)} then gives the
	 * override.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (overrideMap.get(evt.getPropertyName()) == null) {
			support.firePropertyChange(evt);
		}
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
