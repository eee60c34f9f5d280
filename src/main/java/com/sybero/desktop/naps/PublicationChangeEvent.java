package com.sybero.desktop.naps;

import com.sybero.naps.PublicationType;
import com.sybero.naps.SubscriptionEvent;

/**
 * Change events are delivered to consumers as {@link PublicationEvent}'s
 * are derived from publications.
 * 
 * This is a {@link PropertyChangeEvent} whose:
 * <ul>
 * <li>Source is the name of the {@link Publication}.</li>
 * <li>Property name is the name of the {@link Publication}.</li>
 * <li>Old value is the previous datum, or null if no previous datum exists.</li>
 * <li>New value is the current datum.</li>
 * </ul>
 */
public class PublicationChangeEvent extends AbstractPublicationEvent {
	public PublicationChangeEvent(final Publication pub) {
		super (pub);
	}

	public PublicationChangeEvent(
			final SubscriptionEvent old, 
			final SubscriptionEvent update) 
	{
		// Both subscription events are wrapped before being passed on, so the wrappers, not the
		// subscription events, become the old and new values.
		super (old, update);
	}
	
	public PublicationChangeEvent(
			final PublicationEvent old, 
			final PublicationEvent update) 
	{
		// Through this constructor the source is the update event itself rather than the
		// publication name, and the update must not be null.
		super (old, update);
	}
	
	/**
	 * Create an empty {@link PublicationChangeEvent} with the supplied
	 * name and publication type, indicating that the {@link PublicationEvent}
	 * chain has been disrupted, i.e. disconnection...etc.
	 * @param name	Name of the publication associated with the empty
	 * 				{@link PublicationEvent}'s that comprise this event.
	 * @param type	Publication type of the empty events.
	 * @return	new {@link PublicationChangeEvent} where all that matters is
	 * 			the contained publication name and publication type.
	 */
	public static PublicationChangeEvent getEmpty(final String name, final PublicationType type) {
		final PublicationEvent.EmptyPublicationEvent event = new PublicationEvent.EmptyPublicationEvent(name, type);
		// The same empty event instance is both the old and new value; only its name and type
		// carry meaning.
		return new PublicationChangeEvent(event, event);
	}
}
