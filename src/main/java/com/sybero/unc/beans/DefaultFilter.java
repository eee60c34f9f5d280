/*
 * Selects UNCs from a provider by optional stream, direction and device criteria, and exposes
 * those criteria as bound JavaBean properties. getUncs reads the current property values through
 * the getters, picks either the provider's full list or the per-device list, and drops entries
 * that fail any criterion. A null criterion is skipped, while the internal flag decides whether
 * UNCs marked internal survive. Each setter stores the new value and notifies listeners through
 * the shared PropertyChangeSupport, which the other listener methods also delegate to.
 */
package com.sybero.unc.beans;

import com.sybero.unc.NaUNC;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultFilter implements NaUNC.Filter {

	/**
	 * A null stream, direction or device means that criterion is not checked in getUncs.
	 */
	private NaUNC.Stream stream;
	private NaUNC.Direction direction;
	private NaUNC.Device device;
	/**
	 * When false, getUncs drops every UNC whose isInternal() is true; when true, internal UNCs
	 * pass this check.
	 */
	private boolean internal;

	/**
	 * All criteria stay null and internal is false, so the only filtering left is the exclusion of
	 * internal UNCs.
	 */
	public DefaultFilter() {
		support = new PropertyChangeSupport(this);
	}

	public DefaultFilter(NaUNC.Device deviceFilter) {
		this(null, null, deviceFilter);
	}

	public DefaultFilter(NaUNC.Stream streamfilter) {
		this(streamfilter, null, null);
	}

	public DefaultFilter(NaUNC.Direction directionFilter) {
		this(null, directionFilter, null);
	}

	public DefaultFilter(NaUNC.Stream streamFilter, NaUNC.Device deviceFilter) {
		this(streamFilter, null, deviceFilter);
	}

	public DefaultFilter(NaUNC.Stream streamFilter, NaUNC.Direction directionFilter) {
		this(streamFilter, directionFilter, null);
	}

	public DefaultFilter(NaUNC.Direction directionFilter, NaUNC.Device deviceFilter) {
		this(null, directionFilter, deviceFilter);
	}

	/**
	 * The other argument constructors delegate here, so this and the no-argument constructor are
	 * the two places that create the listener support, which is final and must be set in both.
	 */
	public DefaultFilter(NaUNC.Stream streamFilter, NaUNC.Direction directionFilter,
			NaUNC.Device deviceFilter) {
		this.stream = streamFilter;
		this.direction = directionFilter;
		this.device = deviceFilter;
		support = new PropertyChangeSupport(this);
	}

	/**
	 * Reads criteria through the getters rather than the fields, so the values used are those
	 * visible to bean listeners at call time.
	 */
	@Override
	public NaUNC[] getUncs(NaUNC.Provider provider) {
		List<NaUNC> caps = new ArrayList<NaUNC>();
		NaUNC.Device device = getDevice();
		Map<NaUNC.Device, List<NaUNC>> map = provider.getUNCMap();
		NaUNC.Direction direction = getDirection();
		NaUNC.Stream stream = getStream();
		// With a device set, only that device's entry in the provider map is scanned; a device
		// absent from the map gives null, which becomes an empty list so the loop and result are
		// simply empty.
		List<NaUNC> current = device == null ? provider.getUNCList()
				: map.get(device);
		if (current == null)
			current = Collections.emptyList();
		// Failing entries are removed through the iterator of the list the provider returned, so
		// that list shrinks too. Example: direction D set, stream null, internal false: an
		// internal UNC is removed whatever its direction, and a non-internal one stays only if
		// cap.is(D) is true.
		for (Iterator<NaUNC> i = current.iterator(); i.hasNext();) {
			NaUNC cap = i.next();
			final boolean directionCheck = (direction == null) ? true
					: cap.is(direction);
			final boolean streamCheck = (stream == null) ? true
					: cap.is(stream);
			final boolean allowed = isInternal()||!cap.isInternal();
			if (!allowed||!directionCheck || !streamCheck)
				i.remove();
		}
		caps.addAll(current);
		return caps.toArray(new NaUNC[caps.size()]);
	}

	/******************* Bean Interface **************************/

	/**
	 * Device
	 */
	public static final String PROPERTY_DEVICE = "device";

	public NaUNC.Device getDevice() {
		return device;
	}

	public void setDevice(NaUNC.Device selection) {
		NaUNC.Device old = this.device;
		device = selection;
		// PropertyChangeSupport sends no event when old and new values are equal and non-null.
		support.firePropertyChange(PROPERTY_DEVICE, old, selection);
	}

	/**
	 * Stream
	 */
	public static final String PROPERTY_STREAM = "stream";

	public NaUNC.Stream getStream() {
		return stream;
	}

	public void setStream(NaUNC.Stream selection) {
		NaUNC.Stream old = this.stream;
		stream = selection;
		support.firePropertyChange(PROPERTY_STREAM, old, selection);
	}

	/**
	 * Direction
	 */
	public static final String PROPERTY_DIRECTION = "direction";

	public NaUNC.Direction getDirection() {
		return direction;
	}

	public void setDirection(NaUNC.Direction selection) {
		NaUNC.Direction old = this.direction;
		direction = selection;
		support.firePropertyChange(PROPERTY_DIRECTION, old, selection);
	}

	
	/**
	 * Internal
	 */
	public static final String PROPERTY_INTERNAL = "internal";

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean selection) {
		boolean old = this.internal;
		internal = selection;
		// The boolean overload wraps both values, and fires nothing when they are equal.
		support.firePropertyChange(PROPERTY_INTERNAL, old, selection);
	}

	
	
	/********************* PropertyChangeSupport Interface **********************/

	private final PropertyChangeSupport support;

	/**
	 * Listener registration is synchronized on this filter, while the fire methods below are not.
	 */
	public synchronized void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		support.removePropertyChangeListener(propertyName, listener);
	}

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public synchronized boolean hasListeners(String propertyName) {
		return support.hasListeners(propertyName);
	}

	public synchronized PropertyChangeListener[] getPropertyChangeListeners(
			String propertyName) {
		return support.getPropertyChangeListeners(propertyName);
	}

	public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
		return support.getPropertyChangeListeners();
	}

	public void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		support.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void firePropertyChange(String propertyName, boolean oldValue,
			boolean newValue) {
		support.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void firePropertyChange(String propertyName, int oldValue,
			int newValue) {
		support.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void firePropertyChange(PropertyChangeEvent evt) {
		support.firePropertyChange(evt);
	}

	public synchronized void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		support.addPropertyChangeListener(propertyName, listener);
	}

	public synchronized void addPropertyChangeListener(
			PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}
}
