/*
 * Defers property change events: the event overload of firePropertyChange only queues each event
 * under a lock, and propagate later delivers everything queued to the registered listeners in
 * arrival order.
 */
package com.sybero.desktop.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.LinkedList;

public class CachedChangeSupport extends PropertyChangeSupport {

	private static final long serialVersionUID = 1142282437213100211L;

	private final LinkedList<PropertyChangeEvent> cache;

	public CachedChangeSupport(final Object sourceBean) {
		super(sourceBean);

		cache = new LinkedList<>();
	}

	@Override
	public void firePropertyChange(final PropertyChangeEvent event) {
		synchronized (cache) {
			cache.addLast(event);
		}
	}

	public void propagate() {
		final PropertyChangeEvent[] copy;
		// Copying and clearing under the lock, then firing outside it, lets other threads keep
		// queueing while listeners run; events queued during delivery wait for the next propagate
		// call.
		synchronized (cache) {
			copy = cache.toArray(new PropertyChangeEvent[cache.size()]);
			cache.clear();
		}

		for (final PropertyChangeEvent change : copy)
			super.firePropertyChange(change);

	}

}
