package com.sybero.desktop.naps;

import com.sybero.desktop.util.DesktopUtils;
import com.sybero.naps.PublicationType;
import com.sybero.util.Timestamp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.Instant;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Holds the latest event for one named publication and forwards each value change and state change
 * to a single delivery consumer; Swing listeners get property changes separately.
 */
public class Publication implements Consumer<PublicationEvent> {
	/**
	 * Keeps the empty REAL64 event from construction as its only value and always reports
	 * Disconnected.
	 */
	public static class VoidPublication extends Publication {
		public VoidPublication(String name) {
			super (name, (event) -> {});
		}
		
		@Override
		public PublicationState getState() {
			return PublicationState.Disconnected;
		}
		
		@Override
		public void setState(final PublicationState state) {
			//do nothing
		}
		
		@Override
		public void accept(PublicationEvent event) {
			// do nothing
		}
	}

	public static class TimestampEx extends Timestamp {
		public final static long NANOS_100 = 116444736000000000L;
		public static Instant getInstant(final Timestamp when) {
			return getInstant(when.getValue());
		}
		
		public static Instant getInstant(final long value) {
			// value counts 100-nanosecond units offset by NANOS_100. For example, NANOS_100 +
			// 15,000,000 gives a stamp of 1,500,000,000 ns and millis of 1,500, so 1 second plus
			// 500,000,000 ns. Shifted values beyond Long.MAX_VALUE / 100 in magnitude overflow the
			// multiplication.
			long stamp = (value - NANOS_100) * 100;
			long millis = TimeUnit.MILLISECONDS.convert(stamp, TimeUnit.NANOSECONDS);
			// Seconds truncate toward zero, so before the epoch the nano adjustment is negative
			// and Instant normalizes it; -1,500,000,000 ns gives -1 s and -500,000,000.
			return Instant.ofEpochSecond(millis / 1000L, stamp - ((millis / 1000L) * 1000000000L));
		}
	
		public TimestampEx(final Timestamp copy) {
			super(copy.getValue());
		}
		
		public TimestampEx(final long value) {
			super(value);
		}
		
		public TimestampEx(final Date when) {
			super(when);
		}
		
		public Instant toInstant() {
			return getInstant(this);
		}
	}

	public static final String STATE = "publicationState";
	public static final String UNITS = "publicationUnits";
	public static final String TYPE = "publicationType";
	
	public abstract static class LocalPublication<T> extends Publication {
		public LocalPublication(final Supplier<PublicationEvent<T>> create, final Consumer<AbstractPublicationEvent> update) {		
			// The supplier runs once, during construction, to build the initial cached event.
			super (create.get(), update);
		}

		public void setValue(final T data, final Timestamp when) {
			// Goes through Publication.accept, so the previous cached event becomes the old value
			// of the delivered change.
			super.accept(create(data, when));
		}

		public abstract T getValue();
		
		/**
		 * Create a new {@link PublicationEvent} (i.e. {@link NumericPublicationEvent} or {@link StringPublicationEvent})
		 * as necessary to hold the current value.  It should always be possible to determine the previous value by calling
		 * {@link Publication#getCached()}.
		 */
		protected abstract PublicationEvent<T> create(T data, Timestamp when);
	}

	public static class LocalNumericPublication extends LocalPublication<Number> {
		public LocalNumericPublication(String name, Number value, PublicationType type, final Consumer<AbstractPublicationEvent> update) {
			super (() -> new PublicationEvent.NumericPublicationEvent(value, new Timestamp(Date.from(Instant.now())), type, name),
					update);
		}

		@Override
		public Number getValue() {
			PublicationEvent event = getCached();
			PublicationType type = getType();
			Number retval;

			switch (type) {
			case INT8:
				// With no cached event each width returns -1. Wider values are narrowed by
				// truncation, so 300 in INT8 reads as 44.
				retval = (event == null) ? (byte) -1 : event.getNumeric().byteValue();
				break;

			case INT16:
				retval = (event == null) ? (short) -1 : event.getNumeric().shortValue();
				break;

			case INT32:
				retval = (event == null) ? -1 : event.getNumeric().intValue();
				break;

			case INT64:
				retval = (event == null) ? (long) -1 : event.getNumeric().longValue();
				break;

			case REAL32:
				retval = (event == null) ? (float) -1.0 : event.getNumeric().floatValue();
				break;

			case REAL64:
				retval = (event == null) ? -1.0 : event.getNumeric().doubleValue();
				break;

			default:
				throw new IllegalStateException("Cannot get Byte[] from numeric Publication type");
			}

			return retval;
		}

		@Override
		protected PublicationEvent<Number> create(final Number value, final Timestamp when) {
			// The type is read at each call, so a later setType changes the type of new events.
			return new PublicationEvent.NumericPublicationEvent(value, when, getType(), getPublicationName());
		}
	}


	public static class LocalStringPublication extends LocalPublication<String> {
		private static final String EMPTY = "";
		public LocalStringPublication(String name, byte[] value, final Consumer<AbstractPublicationEvent> update) {
			super (() -> new PublicationEvent.StringPublicationEvent(name, new Timestamp(Date.from(Instant.now())), value),
					update);
		}

		public LocalStringPublication(String name, String value, final Consumer<AbstractPublicationEvent> update) {
			// getBytes here and new String in getValue both use the platform default charset. A
			// null value throws here, because the supplier runs in the constructor.
			super (() -> new PublicationEvent.StringPublicationEvent(name, new Timestamp(Date.from(Instant.now())), value.getBytes()),
					update);
		}

		@Override
		public String getValue() {
			PublicationEvent event = getCached();
			PublicationType type = getType();
			String retval;

			switch (type) {
			case OCTET_SEQUENCE:
				retval = (event == null) ? EMPTY :
					((event instanceof PublicationEvent.StringPublicationEvent) ?
							((PublicationEvent.StringPublicationEvent)event).getText() :
							new String(event.getBytes()));
				break;

			default:
				throw new IllegalStateException("Cannot get Numeric from Byte[] Publication type");
			}

			return retval;
		}

		@Override
		protected PublicationEvent<String> create(final String text, final Timestamp when) {
			return new PublicationEvent.StringPublicationEvent(getPublicationName(), when, text);
		}
	}

	private List<PropertyChangeListener> listeners = null;
	
	private final String name;
	private final Consumer<AbstractPublicationEvent> updateConsumer;
	private PublicationEvent update = null;
	private PublicationState state = PublicationState.None;
	private PublicationChangeEvent last = null;
	private PublicationType type = null;
	private String units = null;

	/**
	 * Default constructor.
	 * @param event		PublicationEvent that is being represented.
	 * @param delivery	Class that handles delivery of state updates.
	 */
	public Publication(final PublicationEvent event, final Consumer<AbstractPublicationEvent> delivery) {
		super();
		
		// Checked before the name is read. After construction the cached event is null only after
		// setCached(null) or accept(null).
		Objects.requireNonNull(event, "PublicationEvent cannot be null");
		
		this.name = event.getName();
		this.type = event.getType();
		this.units = event.getUnits();
		this.updateConsumer = delivery;
		this.update = event;
	}

	/**
	 * Convenience constructor creating a default REAL64 {@link PublicationEvent} using the supplied name.
	 * @param name		Name of this publication.
	 * @param delivery	Class that handles delivery of state updates.
	 */
	public Publication(final String name, final Consumer<AbstractPublicationEvent> delivery) {
		this(new PublicationEvent.EmptyPublicationEvent(name, PublicationType.REAL64), delivery);
	}

	/**
	 * Convenience constructor creating an empty {@link PublicationEvent} using the supplied
	 * name and type/units.
	 * @param name		Name of this publication.
	 * @param delivery	Class that handles delivery of state updates.
	 * @param type		Type of publication.
	 * @param units		Units of measurement.
	 */
	public Publication(final String name, final Consumer<AbstractPublicationEvent> delivery,
			final PublicationType type, final String units) {
		this(new PublicationEvent.EmptyPublicationEvent(name, type), delivery);
		// Assigned directly, so this overrides the event's units without firing a property change.
		this.units = units;
	}

	/**
	 * Implement {@link Consumer} onto which delivered state updates will drop.
	 * The previous and current events are wrapped in a change event and handed
	 * to the delivery consumer.
	 */
	@Override
	public void accept(final PublicationEvent t) {			
		// The cache is replaced before delivery, so a consumer calling getCached sees the new
		// event.
		final PublicationEvent prev = update;		
		update = t;	

		last = new PublicationChangeEvent(prev, t);
		updateConsumer.accept(last);
	}

	/**
	 * Get last {@link PublicationEvent} from the stream of updates.  This is the center
	 * from which all change events are measured.
	 * @return	Last event.
	 */
	public PublicationEvent getCached() {
		return update;
	}

	public void setCached(final PublicationEvent event) {
		this.update = event;
	}

	public PublicationState getState() {
		return state;
	}
	
	public void setState(final PublicationState state) {
		// only deliver an event when the state actually changes
		if (this.state != state) {
			final PublicationState was = this.state;
			this.state = state;
			
			PublicationConnectionEvent event = new PublicationConnectionEvent(this, was, state);
			
			updateConsumer.accept(event);
			// The old value is always null, so listeners are notified on every real state change.
			firePropertyChange(STATE, null, event);
		}
	}
	
	/**
	 * Set publication type that defines the business type of the
	 * publication.
	 */
	public void setType(final PublicationType type) {
		final PublicationType was = this.type;
		
		this.type = type;
		firePropertyChange(TYPE, was, this.type);
	}
	
	public PublicationType getType() {
		return type;
	}

	
	/**
	 * Set units used to describe the value of this publication.
	 */
	public void setUnits(final String units) {
		final String was = this.units;
		this.units = units;

		firePropertyChange(UNITS, was, this.units);
	}

	public String getUnits() {
		return units;
	}

	public String getPublicationName() {
		return getName();
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(final Object object) {
		boolean retval = false;

		// publications are equal when their names match
		if (object instanceof Publication) {
			Publication that = ((Publication) object);
			// Equality and hashCode use only the name, so two publications with the same name but
			// different values are equal.
			retval = getName().equals(that.getName());
		}

		return retval;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public String toString() {
		return (getCached() != null) ? name + " (active)" : name + " (inactive)";
	}
	
	protected void reset(final PublicationState state) {
	}
	
	public void updateListener(final PublicationUpdateListener listener) {
		
		// Replays to one listener synchronously: a connection event from None to the current
		// state, then a cached snapshot only when Live. Nothing is sent when no event is cached.
		if (getCached() != null) {
			final PublicationState state = getState();

			listener.propertyChange(new PublicationConnectionEvent(this, PublicationState.None, state));
			if (state == PublicationState.Live)
					listener.propertyChange(new CachedChangeEvent(this));
		}
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listeners == null)
			listeners = new LinkedList<>();

		listeners.add(listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener remove) {
		if (listeners != null)
			listeners.remove(remove);
	}

	protected void firePropertyChange(final String name, final Object was, final Object now) {
		// Nothing is sent when no listener was ever added or when old and new are equal by
		// Objects.equals. The event is built now and delivered later on the Swing thread.
		if ((listeners != null) && (!Objects.equals(was, now))) {
			// deliver to swing on EDT
			
			final PropertyChangeEvent event = new PropertyChangeEvent(this, name, was, now);
			DesktopUtils.scheduleSwing(() -> {
				final List<PropertyChangeListener> snapshot;
				synchronized (this) {
					snapshot = new LinkedList<>(listeners);
				}
				for (PropertyChangeListener listener : snapshot)
					listener.propertyChange(event);
			});
		}
	}

	public static class CachedChangeEvent extends PublicationChangeEvent {
		public CachedChangeEvent(Publication parent) {
			super (parent);
		}
	}
}
