package com.sybero.naps;

import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminOperations;
import com.sybero.util.Timestamp;

import java.io.Closeable;

public class Subscription implements Closeable
{
    /* ------------------------------------------------------------------------
     * Subscription(conn, pubName)
     */
    public Subscription(Connection conn, String pubName)
        throws ConnectionClosedException, CommunicationException, SubscriptionFailedException
    {
        // canceled stays true until initialize clears it, so the catch block below cancels only a
        // subscription that got that far. ConnectionClosedException and CommunicationException
        // pass through without this cleanup.
        canceled = true;
        try {
            dispatcher = new PassiveDispatcher(this);
            conn.subscribe(pubName.intern(), this);
        } catch (SubscriptionFailedException e) {
            if (!canceled) {
                try {
                    this.cancelSubscription();
                } catch (Exception e2) {
                }
            }
            throw e;
        }
    }

    public Subscription(Connection conn, String pubName, SubscriptionListener listener)
        throws ConnectionClosedException, CommunicationException, SubscriptionFailedException
    {
        canceled = true;
        try {
            dispatcher = new PassiveDispatcher(this);
            // The listener is registered before subscribing so it sees the first update.
            // haveListeners also locks out useAgent from here on.
            haveListeners = true;
            dispatcher.addListener(listener);
            conn.subscribe(pubName, this);
        } catch (SubscriptionFailedException e) {
            // PassiveDispatcher calls listenerRemoved on it during this removal.
            dispatcher.removeListener(listener);
            if (!canceled) {
                try {
                    this.cancelSubscription();
                } catch (Exception e2) {
                }
            }
            throw e;
        }
    }

    void initialize(NA_SubscriberAdminOperations subAdmin, SubscriptionSource source,
        String pubName, int subId, PublicationType pubType, String engrUnits)
    {
        this.source = source;
        this.pubName = pubName;
        this.subscriptionId = subId;
        this.type = pubType;
        this.units = engrUnits;

        // Until this runs the subscription counts as canceled, so addSubscriptionListener ignores
        // calls made earlier.
        setCanceled(false);

        // Placeholder event with timestamp 0, so isValid stays false until real data arrives.
        currentEvent = new SubscriptionEvent(this);
    }

    /* ------------------------------------------------------------------------
     * getCurrentEvent()
     */
    public SubscriptionEvent getCurrentEvent()
    {

        synchronized (this) {
            // Blocks for at most 5 seconds, and only when the remote end reported a valid value at
            // setup but none has arrived yet. A single wake-up, timeout or interrupt ends the
            // wait, after which the placeholder event may still be returned.
            if (remoteValidAtInit && !initialEventArrived) {
                try {
                    this.wait(5000);
                } catch (InterruptedException e) {
                    System.err.println(e);
                }
            }
        }

        return currentEvent;
    }

    /* ------------------------------------------------------------------------
     * return latest value of the publication as a signed 8-bit number
     */
    public byte asInt8()
    {
        return getCurrentEvent().asInt8();
    }

    /* ------------------------------------------------------------------------
     * return latest value of the publication as a signed 16-bit number
     */
    public short asInt16()
    {
        return getCurrentEvent().asInt16();
    }

    /* ------------------------------------------------------------------------
     * return latest value of the publication as a signed 32-bit number
     */
    public int asInt32()
    {
        return getCurrentEvent().asInt32();
    }

    /* ------------------------------------------------------------------------
     * return latest value of the publication as a signed 64-bit number
     */
    public long asInt64()
    {
        return getCurrentEvent().asInt64();
    }

    /* ------------------------------------------------------------------------
     * return latest value of the publication as a 32-bit real
     */
    public float asReal32()
    {
        return getCurrentEvent().asReal32();
    }

    /* ------------------------------------------------------------------------
     * return latest value of the publication as a 64-bit real
     */
    public double asReal64()
    {
        return getCurrentEvent().asReal64();
    }

    /* ------------------------------------------------------------------------
     * asOctetSequence()
     */
    public byte[] asOctetSequence()
    {
        return getCurrentEvent().asOctetSequence();
    }

    /* ------------------------------------------------------------------------
     * asOctetSequence(boolean share)
     */
    public byte[] asOctetSequence(boolean share)
    {
        return getCurrentEvent().asOctetSequence(share);
    }

    public Timestamp getTimestamp()
    {
        return getCurrentEvent().getTimestamp();
    }

    /* ------------------------------------------------------------------------
     * return true if the subscription has a current event carrying a
     * non-zero timestamp.
     */
    public boolean hasValidValue()
    {
        // Does not wait like getCurrentEvent. Returns false before initialize and while only the
        // placeholder is held.
        if (currentEvent == null)
            return false;
        else
            return currentEvent.isValid();
    }
    
    /**
     * Must be called before any listener is added, including the one given to the constructor.
     */
    public synchronized void useAgent(DeliveryAgent agent)
        throws IllegalStateException
    {
        if (haveListeners) {
            throw new IllegalStateException(
                "Cannot change the delivery agent once listeners have been " +
                "added to the subscription");
        }
        
        dispatcher = agent.create(this);
    }

    /* ------------------------------------------------------------------------
     * Add a listener for subscription events.
     * The call is ignored once the subscription has been canceled.
     */
    public synchronized void addSubscriptionListener(SubscriptionListener l)
    {
        // Silently ignored once canceled, including before initialize has run.
        if (!isCanceled()) {
            haveListeners = true;
            dispatcher.addListener(l);
        }
    }

    /* ------------------------------------------------------------------------
     * Remove a subscription listener.
     */
    public synchronized void removeSubscriptionListener(SubscriptionListener l)
    {
        dispatcher.removeListener(l);
    }

    /* ------------------------------------------------------------------------
     * close()
     * Cancels the subscription
     */
    public void close()
    {
        cancelSubscription();
    }

    /* ------------------------------------------------------------------------
     * cancelSubscription()
     */
    public void cancelSubscription()
    {
        // The flag is set first, so repeated calls do nothing. An uninitialized subscription
        // already counts as canceled, so a null source is not reached.
        if (!isCanceled()) {
            setCanceled(true);
            source.removeSubscription(this);
            dispatcher.subscriptionCanceled();
        }
    }

    /* ------------------------------------------------------------------------
     * getPublicationName()
     */
    public String getPublicationName()
    {
        return pubName;
    }

    /**
     * Returns the simple publication name.
     */
    public String getSimpleName()
    {
        // e.g. "a/b/speed" gives "speed". A name with no slash is returned whole.
        int i = pubName.lastIndexOf('/');
        if (i < 0) {
            return pubName;
        } else {
            return pubName.substring(i + 1);
        }
    }

    /* ------------------------------------------------------------------------
     * getPublicationType()
     */
    public PublicationType getPublicationType()
    {
        return type;
    }

    /* ------------------------------------------------------------------------
     * getEngineeringUnits()
     */
    public String getEngineeringUnits()
    {
        return units;
    }

    /* ------------------------------------------------------------------------
     * getSubscriptionId()
     */
    public int getSubscriptionId()
    {
        return subscriptionId;
    }

    // a filtered event is only taken while the current event is still the initial, invalid one
    void update(SubscriptionEvent evt)
    {
        if (!isCanceled() && (!evt.isFiltered()
            || (currentEvent != null 
                && currentEvent.getTimestamp().getValue() == 0)))
        {
            currentEvent = evt;
            // The flag and notifyAll come before dispatching, so threads waiting in
            // getCurrentEvent are released even while listeners run.
            initialEventArrived = true;

            synchronized (this) {
                this.notifyAll();
            }

            dispatcher.update(currentEvent);
        }
    }

    void connectionLost()
    {
        if (!isCanceled()) {
            dispatcher.connectionLost();
        }
    }

    SubscriptionSource getSource()
    {
        return source;
    }

    synchronized void setRemoteValidAtInit(boolean isValid)
    {
        remoteValidAtInit = isValid;
    }

    public String toString()
    {
        // May block up to 5 seconds, like the value accessors.
        return getCurrentEvent().toString();
    }

    /** Flag telling if the local end of the subscription has been
     * canceled.
     * @return true if the subscription is canceled. false otherwise.
     */
    public synchronized boolean isCanceled()
    {
        return canceled;
    }

    /** Flag telling if the local end of the subscription has been
     * canceled.
     * @param flag true if the subscription is canceled. false otherwise.
     */
    synchronized void setCanceled(boolean flag)
    {
        canceled = flag;
    }

    private SubscriptionSource source;
    private String pubName;
    private int subscriptionId;
    private PublicationType type;
    private String units;
    private boolean canceled;

    private SubscriptionEvent currentEvent;
    private Dispatcher dispatcher;

    private boolean haveListeners = false;
    private boolean remoteValidAtInit = false;
    private boolean initialEventArrived = false;
}
