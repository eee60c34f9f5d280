package com.sybero.naps;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Delivers subscription events to registered listeners.
 */
public abstract class Dispatcher {
    /**
     * Insertion order fixes the delivery order, and a listener that is already registered is not
     * added twice.
     */
    private final Set<SubscriptionListener> listeners = Collections.synchronizedSet(new LinkedHashSet<SubscriptionListener>());
    private final Subscription subscription;
    private SubscriptionEvent lastEvent = null;

    /**
     * Constructs a Dispatcher for this subscription.
     *
     * @param subscription
     */
    protected Dispatcher(Subscription subscription) {
        this.subscription = subscription;
        // Seeding with the current value lets listeners added before the first update receive it
        // right away.
        if (this.subscription.hasValidValue())
            lastEvent = this.subscription.getCurrentEvent();
    }

    /**
     * Retrieves the subscription associated with this dispatcher.
     *
     * @return Subscription
     */
    protected Subscription getSubscription() {
        return subscription;
    }

    /**
     * Registers a listener.
     *
     * If a SubscriptionEvent has previously been delivered to the Agent, then it will be dispatched to the listener
     *
     * @param listener SubscriptionListener to add
     */
    protected boolean addListener(SubscriptionListener listener) {
        synchronized (listeners) {
            boolean addResult = listeners.add(listener);
            // Only a newly added listener gets the replay, and it runs while the listener lock is
            // held. A delivery snapshot therefore cannot skip or duplicate this listener.
            if (addResult && (lastEvent != null)) {
                listener.subscriptionReceived(lastEvent);
            }
            return addResult;
        }
    }

    /**
     * Removes a SubscriptionListener from the Dispatcher.
     *
     * @param listener SubscriptionListener to remove
     */
    protected boolean removeListener(SubscriptionListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    /**
     * Receives a new event for delivery.
     *
     * @param event SubscriptionEvent to deliver to registered listeners.
     */
    protected abstract void update(SubscriptionEvent event);

    /**
     * Callback for subscription cancellation
     */
    protected void subscriptionCanceled() {
        // Clearing the last event stops listeners added later from receiving a value from before
        // the cancellation.
        lastEvent = null;
        SubscriptionListener[] arr;
        synchronized (listeners) {
            // Listeners are called on a snapshot taken outside the lock, so a callback may add or
            // remove listeners without a ConcurrentModificationException.
            arr = listeners.toArray(new SubscriptionListener[listeners.size()]);
        }
        for (SubscriptionListener listener : arr)
            listener.listenerRemoved(subscription);
    }

    /**
     * Callback for connection loss
     */
    protected void connectionLost() {
        lastEvent = null;
        SubscriptionListener[] arr;
        synchronized (listeners) {
            arr = listeners.toArray(new SubscriptionListener[listeners.size()]);
        }
        for (SubscriptionListener listener : arr)
            listener.connectionLost(subscription);
    }

    /**
     * Remembers the event as the last one and delivers it to a snapshot of the registered listeners.
     *
     * @param event SubscriptionEvent to deliver to registered listeners.
     */
    protected void deliverToListeners(SubscriptionEvent event) {
        // The event is stored first, so a listener added during this delivery is replayed this
        // event.
        lastEvent = event;
        SubscriptionListener[] arr;
        synchronized (listeners) {
            arr = listeners.toArray(new SubscriptionListener[listeners.size()]);
        }
        for (SubscriptionListener listener : arr)
            listener.subscriptionReceived(event);
    }
    
}
