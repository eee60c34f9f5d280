/*
 * Holds named DataSource publications in an insertion-ordered, synchronized map and answers the
 * superclass's publication lookups from it. Constructing it starts a dedicated delivery thread
 * named after the source bean. dispose runs once: it stops that thread, clears the inherited queue
 * and marks every stored DataSource as Zombie. keys and values copy the map under its lock, so
 * callers can iterate the result without holding the lock.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.naps.AbstractPublicationEvent;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeSupport;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.naps.PublicationType;
import com.sybero.util.Disposable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Consumer;

public class DataSourceChangeSupport extends PublicationChangeSupport implements Disposable {

	/**
	 * LinkedHashMap keeps the order in which names were first added, which getNames and
	 * getAvailablePublications pass on; replacing a name keeps its original position.
	 */
	private final Map<String, DataSource> pubs = Collections.synchronizedMap(new LinkedHashMap<>());
	private final PublicationChangeSupport.QueueServicer delivery;
	private boolean disposed = false;

	public static class DataSource extends Publication implements Consumer<PublicationEvent> {

		public DataSource(final String name, final Consumer<AbstractPublicationEvent> aggregate) {

			super(name, aggregate);

		}

		public DataSource(final String name, final Consumer<AbstractPublicationEvent> aggregate,
			final PublicationType type, final String description) {

			super(name, aggregate, type, description);
		}

	}

	public DataSourceChangeSupport(final Object sourceBean) {

		super(sourceBean, 1000);

		this.delivery = new PublicationChangeSupport.QueueServicer(sourceBean.toString() + "-naps-delivery-thread");
		this.delivery.start();
	}

	@Override
	public PublicationProvider.ProviderEnum getType() {

		return PublicationProvider.ProviderEnum.DEMO;
	}

	public Collection<String> getNames() {
		return new LinkedHashSet<>(Arrays.asList(this.keys()));
	}

	@Override
	public DataSource getPublication(final String source) {

		return this.pubs.get(source);
	}

	public DataSource setPublication(final DataSource pub) {

		// Replaces any publication with the same name and returns the one replaced, or null if the
		// name was new.
		return this.pubs.put(pub.getName(), pub);

	}

	@Override
	public String[] getAvailablePublications() {

		return this.keys();
	}

	@Override
	public void dispose() {

		// Second and later calls do nothing.
		if (!this.isDisposed()) {

			this.disposed = true;

			// Exceptions from stopping the delivery thread are swallowed, so the queue is still
			// cleared and the publications still marked.
			try {
				this.delivery.dispose();
			} catch (final Exception x) {
			}
			this.queue.clear();

			// values() works on a copy, so a publication added while this loop runs is not marked.
			for (final DataSource pub : this.values())
				pub.setState(PublicationState.Zombie);
		}

	}

	public boolean isDisposed() {

		return this.disposed;
	}

	//get values copy thread safe
	protected DataSource[] values() {

		final DataSource[] vals;

		// Iterating a synchronizedMap's views requires holding the map's own lock; toArray
		// iterates, so this keeps a concurrent put from disturbing the copy.
		synchronized (this.pubs) {
			vals = this.pubs.values().toArray(new DataSource[this.pubs.size()]);
		}

		return vals;
	}

	//get keys copy thread safe
	protected String[] keys() {

		final String[] keys;

		synchronized (this.pubs) {
			keys = this.pubs.keySet().toArray(new String[this.pubs.size()]);
		}

		return keys;
	}
}
