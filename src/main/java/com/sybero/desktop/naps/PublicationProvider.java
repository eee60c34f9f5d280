package com.sybero.desktop.naps;

import com.sybero.desktop.GenesisServer;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Publication provider that forwards listeners and events to an exchangeable implementation.
 * 
 */
public class PublicationProvider 
		extends PublicationChangeSupport 
		implements PublicationUpdateListener {
	
	/**
	 * Kinds of provider implementation.
	 * 
	 */
	public static enum ProviderEnum { 
		LIVE, 
		REPLAY, 
		DEMO,
		NONE ;
	}
	
	/**
	 * Null means no implementation: the type is NONE, there are no publications and the provider
	 * counts as disposed.
	 */
	private PublicationChangeSupport impl = null;
	/**
	 * Names with at least one listener on this provider, in insertion order. They are registered
	 * again on each new implementation.
	 */
	private final Set<String> active = new LinkedHashSet<>();
	
	public PublicationProvider (GenesisServer server) 
	{ 
		this(server,null); 
	}
	
	public PublicationProvider (GenesisServer server, PublicationChangeSupport impl) 
	{
		super (server);
		this.impl = impl;
		if (this.impl!=null) {
			// Priming is turned off while an implementation is attached and turned back on when it
			// is detached.
			this.impl.setPrimingListeners(false);
			this.impl.addPropertyChangeListener("structure",this);
		}
	}

	/**
	 * The type of publication provider implementation in use.
	 * 
	 * @return The enumerated type of publication implementation, <code>NONE</code> if there is none.
	 */
	public ProviderEnum getType() { return impl==null ? ProviderEnum.NONE : impl.getType(); }

	/**
	 * Checks to see if the implementation is of the given type.
	 * 
	 * @return <code>true</code> if the implementation is of the given type, otherwise <code>false</code>.
	 */
	public boolean isA (final ProviderEnum type) { return getType().equals(type); }
	
	public PublicationChangeSupport getImplementation() { return this.impl; }
	
	public void setImplementation (PublicationChangeSupport impl) {
		// Events are gathered under the lock and fired after it is released, so listeners never
		// run while this monitor is held.
		Optional<Runnable> task = Optional.empty();
		synchronized (this) {
			// Setting the same implementation again does nothing and fires nothing.
			if (this.impl!=impl) {
				
				if (this.impl!=null) {
					for (final String name : this.active) {
						this.impl.removeListener(name,this);
						this.impl.setPrimingListeners(true);
					}
					this.impl.removePropertyChangeListener("structure",this);
				}
				
				// The old implementation becomes the old value of the "structure" event.
				final PublicationChangeSupport previous = this.impl;
				this.impl = impl;
				// Clearing the implementation, as dispose does, fires no events.
				if (this.impl!=null) {
					this.impl.setPrimingListeners(false);
					this.impl.addPropertyChangeListener("structure",this);
					for (final String name : this.active) {
						this.impl.addListener(name,this);
					}
					// Active names with listeners that the new implementation does not offer get a
					// Connected-to-Disconnected event.
					final Set<String> reconnect = new HashSet<>(Arrays.asList(impl.getAvailablePublications()));
					final Runnable t = () -> {
							this.firePropertyChange("structure",previous,this.impl);
							for (final String name : this.active) {
								if (getPropertyChangeListeners(name).length > 0 && !reconnect.contains(name)) {
									this.firePropertyChange(new PublicationConnectionEvent(name,PublicationState.Connected,PublicationState.Disconnected));
								}
							}
						};
					task = Optional.of(t);
				}
			}
		}
		
		// These notifications are performed outside the lock.
		task.ifPresent((r)->r.run());
	}
	
	@Override
	public synchronized void removeListener (final String name, final PublicationUpdateListener listener) {
		super.removeListener(name,listener);
		// The forwarding registration on the implementation is dropped only when the last listener
		// for the name goes.
		if (this.getPropertyChangeListeners(name).length < 1) {
			if (this.impl!=null) this.impl.removeListener(name,this);
			active.remove(name); // if no listeners remove the name
		}
	}

	@Override
	public synchronized void addListener(String name, PublicationUpdateListener listener) {
		// Counted before adding, so only the first listener for a name registers this provider
		// with the implementation.
		final int preAdds = this.getPropertyChangeListeners(name).length;
		super.addListener(name,listener);
		if (preAdds < 1 && this.impl!=null) { this.impl.addListener(name,this); }
		// Recorded even without an implementation, so the name is registered once one is set.
		this.active.add(name);
	}

	@Override
	public Publication getPublication (final String name) { 
		return this.impl==null ? null : this.impl.getPublication(name); 
	}

	@Override
	public String[] getAvailablePublications () { 
		return this.impl==null ? new String[0] : this.impl.getAvailablePublications(); 
	}

	@Override
	public void dispose() {
		setImplementation(null);
	}
	
	public boolean isDisposed() { return (this.impl==null); }

	/**
	 * Events are forwarded through {@link #propertyChange(PropertyChangeEvent)}.
	 */
	@Override
	public void update (final PublicationChangeEvent event) {}

	/**
	 * Events are forwarded through {@link #propertyChange(PropertyChangeEvent)}.
	 */
	@Override
	public void update (final PublicationConnectionEvent event) {}

	/**
	 * Forwards the events of the implementation to the listeners of this provider.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// The implementation's events are passed on unchanged to this provider's listeners.
		this.firePropertyChange(event);
	}
}
