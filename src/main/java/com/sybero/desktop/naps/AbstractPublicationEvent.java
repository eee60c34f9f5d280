/*
 * An event carrying a publication's previous and current values as a PropertyChangeEvent. The
 * constructors turn a Publication, a pair of SubscriptionEvents or a pair of PublicationEvents
 * into that form, and the getters hand the values back typed as PublicationEvent.
 */
package com.sybero.desktop.naps;

import com.sybero.naps.SubscriptionEvent;

import java.beans.PropertyChangeEvent;
import java.util.Objects;

public abstract class AbstractPublicationEvent extends PropertyChangeEvent {
	protected static final long serialVersionUID = 3464029823428639753L;

	public AbstractPublicationEvent(final Publication pub) {
		// Uses the publication name as both source and property name, with no old value and the
		// cached event as the new value.
		this(pub.getPublicationName(), null, pub.getCached());
	}

	public AbstractPublicationEvent(
			final SubscriptionEvent old, 
			final SubscriptionEvent update) 
	{
		// Each SubscriptionEvent is wrapped as a NativePublicationEvent so that it can use the
		// PublicationEvent constructor below.
		this(new PublicationEvent.NativePublicationEvent(old),
				new PublicationEvent.NativePublicationEvent(update));
	}

	public AbstractPublicationEvent(
			final PublicationEvent old, 
			final PublicationEvent up) 
	{
		// The new event itself becomes the source, and its name becomes the property name, so it
		// must be non-null.
		super (
				Objects.requireNonNull(up, "Cannot create event with null 'current' value"),
				up.getName(),
				old,
				up
				);
	}

	public AbstractPublicationEvent(
			final String name,
			final PublicationEvent old, 
			final PublicationEvent up) 
	{
		super (
				name,   //source
				name,   //property name
				old,    //old value
				up      //new value
				);
	}

	/**
	 * Every constructor stores only PublicationEvent values or null, so these casts hold.
	 */
	@Override
	public PublicationEvent getNewValue() {
		return (PublicationEvent) super.getNewValue();
	}

	@Override
	public PublicationEvent getOldValue() {
		return (PublicationEvent) super.getOldValue();
	}

	@Override
	public String toString() {
		return getPropertyName() + "{" + getOldValue() + " => " + getNewValue() + "}";
	}

}
