package com.sybero.desktop.naps;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.collections.FixedArrayCollection;
import com.sybero.desktop.util.UpdatingLinkedBlockingQueue;
import com.sybero.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides the logic for registering for NAPS updates.
 * <p>
 * Listeners are registered by publication name. Publication update listeners
 * and plain property change listeners are counted separately, and a change of
 * either count is announced as a property change of its own. When priming is
 * enabled, a newly added publication listener immediately receives the
 * current value of its publication.
 * </p>
 *
 * @see Publication
 * @see PropertyChangeSupport
 * @see PropertyChangeListener
 */
public abstract class PublicationChangeSupport implements Disposable
{
    /**
     * Property names under which a change in a name's listener count is fired. The old and new
     * values are that name's counts before and after the change, not the totals kept in napsCount
     * and nonNapsCount.
     */
    public static final String PROPERTY_LISTENER_COUNT = "propertyListenerCount";
    public static final String PUBLICATION_LISTENER_COUNT = "publicationListenerCount";

    protected static final Logger logger = LoggingManager.getDefault().standard();

    protected final PropertyChangeSupport support;

    protected final UpdatingLinkedBlockingQueue<AbstractPublicationEvent> queue;

    /**
     * Totals by listener type across all names, guarded by this. They move only when the per-name
     * count actually changes in add or remove.
     */
    protected int napsCount = 0;
    protected int nonNapsCount = 0;

    public PublicationChangeSupport(Object source)
    {
        this.support = new PropertyChangeSupport(source);
        // The queue holds at most Utils.getNAPSQueueSize() events, and enqueue blocks while it is
        // full.
        this.queue = new UpdatingLinkedBlockingQueue<>(Utils.getNAPSQueueSize());
    }

    public PublicationChangeSupport(Object source, int queueSize)
    {
        this.support = new PropertyChangeSupport(source);
        this.queue = new UpdatingLinkedBlockingQueue<>(queueSize);
    }

    /**
     * @param name the name of the publication to retrieve
     *
     * @return a cached publication or NULL when not available
     */
    public abstract Publication getPublication(String name);

    /**
     * @return the publication names that can be retrieved by name
     */
    public abstract String[] getAvailablePublications();

    public abstract PublicationProvider.ProviderEnum getType();

    public Instant getLast()
    {
        return null;
    }

    /**
     * Does nothing by default.
     *
     * @param state
     */
    public void reset(PublicationState state)
    {
    }

    /**
     * Adds an PublicationUpdateListener to the listener list using the thread
     * local property {@link #typeLocal}.
     *
     * @param name
     * @param listener
     */
    public void addListener(String name, PublicationUpdateListener listener)
    {
        // The type reaches add through the thread local because add takes only a name and a
        // listener. add clears it again, so it applies to this one call on this thread.
        this.typeLocal.set(ListenerType.Publication);
        add(name, listener);

        // Priming runs after registration and outside the lock taken in add. When getPublication
        // returns null, nothing is primed.
        if(isPrimingListeners())
        {
            Publication p = getPublication(name);

            if(null != p)
            {
                p.updateListener(listener);
            }
        }
    }

    /**
     * Removes an PublicationUpdateListener from the listener list using the
     * thread local property {@link #typeLocal}.
     *
     * @param name
     * @param listener
     */
    public void removeListener(String name, PublicationUpdateListener listener)
    {
        this.typeLocal.set(ListenerType.Publication);
        remove(name, listener);
    }

    /**
     * Adds a PropertyChangeListener to the listener list using the thread local
     * property {@link #typeLocal}.
     *
     * @param name
     * @param listener
     */
    public void addPropertyChangeListener(String name, PropertyChangeListener listener)
    {
        this.typeLocal.set(ListenerType.Property);
        add(name, listener);
    }

    /**
     * Removes a PropertyChangeListener from the listener list using the thread
     * local property {@link #typeLocal}.
     *
     * @param name
     * @param listener
     */
    public void removePropertyChangeListener(String name, PropertyChangeListener listener)
    {
        this.typeLocal.set(ListenerType.Property);
        remove(name, listener);
    }

    /**
     * Add a {@link PropertyChangeListener} using the type
     * {@link PublicationChangeSupport.ListenerType#Publication} by default or
     * a
     * type set using {@link #typeLocal}.
     *
     * @param name     the Publication's name
     * @param listener the listener
     */
    private void add(String name, PropertyChangeListener listener)
    {
        // Reading and then removing limits the type to this call. The initial value is
        // Publication, so the null branch below matters only if null was set explicitly.
        ListenerType type = typeLocal.get();
        typeLocal.remove();

        if(null == type)
        {
            type = ListenerType.Publication;
        }

        final String property = (ListenerType.Publication == type) ? PUBLICATION_LISTENER_COUNT : PROPERTY_LISTENER_COUNT;

        int before, after;
        // The before and after counts and the totals are updated under one lock. This keeps
        // concurrent add and remove calls from claiming each other's change.
        synchronized(this)
        {
            before = getListenerCount(name);
            support.addPropertyChangeListener(name, listener);
            after = getListenerCount(name);

            if(after > before)
            {
                switch(type)
                {
                    case Property:
                        ++nonNapsCount;
                        break;
                    case Publication:
                        ++napsCount;
                        break;
                }
            }
        }

        // Only if the count has changed.
        if(before != after)
        {
            // This fires outside the lock, so listeners do not run while holding this. Example:
            // the first listener for "X" fires with old 0 and new 1.
            firePropertyChange(property, before, after);
        }
    }

    /**
     * Remove a {@link PropertyChangeListener} using the type
     * {@link PublicationChangeSupport.ListenerType#Publication} by default or
     * a
     * type set using {@link #typeLocal}.
     *
     * @param name     the Publication's name
     * @param listener the listener
     */
    private void remove(String name, PropertyChangeListener listener)
    {
        ListenerType type = typeLocal.get();
        typeLocal.remove();

        if(null == type)
        {
            type = ListenerType.Publication;
        }

        final String property = (ListenerType.Publication == type) ? PUBLICATION_LISTENER_COUNT : PROPERTY_LISTENER_COUNT;

        int before, after;
        synchronized(this)
        {
            before = getListenerCount(name);
            // Removing a listener that is not registered for this name leaves the count unchanged,
            // so nothing is decremented or fired.
            support.removePropertyChangeListener(name, listener);
            after = getListenerCount(name);

            if(after < before)
            {
                switch(type)
                {
                    case Property:
                        --nonNapsCount;
                        break;
                    case Publication:
                        --napsCount;
                        break;
                }
            }
        }

        // Only if the count has changed.
        if(before != after)
        {
            firePropertyChange(property, before, after);
        }
    }

    public PropertyChangeListener[] getPropertyChangeListeners(String propertyName)
    {
        return this.support.getPropertyChangeListeners(propertyName);
    }

    /**
     * ThreadLocal property set by verbs if the listener count delta is due to a
     * PropertyChangeListener or a PublicationUpdateListener.
     */
    private final ThreadLocal<ListenerType> typeLocal = new ThreadLocal<ListenerType>()
    {
        @Override
        protected ListenerType initialValue()
        {
            // A thread that never set a type registers as Publication.
            return ListenerType.Publication;
        }
    };

    public enum ListenerType
    {
        Property,
        Publication;
    }

    /**
     * Returns the total for one type across all names, not the count for a single name.
     */
    public int getListenerCount(final ListenerType type)
    {
        synchronized(this)
        {
            return (ListenerType.Property == type) ? this.nonNapsCount : this.napsCount;
        }
    }

    /**
     * @return the count of listeners registered for the name, or of all
     * listeners when the name is null
     *
     * @see #addListener(java.lang.String,
     * com.sybero.desktop.naps.PublicationUpdateListener)
     * @see #removeListener(java.lang.String,
     * com.sybero.desktop.naps.PublicationUpdateListener)
     */
    protected int getListenerCount(final String propertyName)
    {
        // With a null name, the no-argument form counts listeners for every name and also those
        // registered for all properties.
        return (null == propertyName) ? this.support.getPropertyChangeListeners().length : this.support.getPropertyChangeListeners(propertyName).length;
    }

    /**
     * Enqueue an event for change distribution.
     *
     * @param publicationEvent
     */
    protected void enqueue(AbstractPublicationEvent publicationEvent)
    {
        // This first tries without waiting. When the queue is full, put blocks the producer until
        // the delivery thread takes events.
        if(!queue.offer(publicationEvent))
        {
            try
            {
                queue.put(publicationEvent);
            }
            catch(InterruptedException e)
            {
                // Interrupted while waiting; the event is dropped.
            }
        }
    }

    public void firePropertyChange(PropertyChangeEvent evt)
    {
        support.firePropertyChange(evt);
    }

    /**
     * @param propertyName The name of the bean property that has changed.
     * @param oldValue     The old value of the property.
     * @param newValue     The new value of the property.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        // The event source is this object, not the source passed to the constructor.
        final PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        this.support.firePropertyChange(event);
    }

    // When set, a new publication listener receives the current value on registration.
    private boolean primingListeners = true;

    boolean isPrimingListeners()
    {
        return primingListeners;
    }

    void setPrimingListeners(boolean primingListeners)
    {
        this.primingListeners = primingListeners;
    }

    /**
     * Runs one named delivery thread. It drains the outer queue in batches of up to 5000 events
     * and fires each event through support.
     */
    protected class QueueServicer implements Disposable
    {
        private CompletableFuture startup = null;
        private Thread delivery;
        private final String name;
        private final FixedArrayCollection<AbstractPublicationEvent> bulk = new FixedArrayCollection<>(5000,
                AbstractPublicationEvent.class);
        /**
         * Time of the previous delivery failure, used only to limit logging.
         */
        private Instant last = Instant.now();
        private AtomicBoolean running = new AtomicBoolean(false);

        private boolean disposed = false;

        public QueueServicer(String name)
        {
            this.name = name;
        }

        @Override
        public void dispose()
        {
            if(!isDisposed())
            {
                // Marked before stopping, so later start calls throw even if stop is interrupted.
                disposed = true;

                try
                {
                    stop();
                }
                catch(InterruptedException e)
                {
                    this.running.set(false);
                }
            }
        }

        public boolean isDisposed()
        {
            return this.disposed;
        }

        public void start()
        {
            if(isDisposed())
            {
                throw new Disposable.ObjectDisposedException("Queue is disposed");
            }

            // compareAndSet returns true when the expected is that state.
            if(this.running.compareAndSet(false, true))
            {
                // start returns only after the new thread has entered run and completed startup.
                this.startup = new CompletableFuture();
                this.delivery = new Thread(this::run, this.name);
                this.delivery.start();

                // Wait until the delivery thread is running.
                this.startup.join();
            }
        }

        public void stop() throws InterruptedException
        {
            // Only the caller that switches running from true to false interrupts and joins, so a
            // second stop does nothing.
            if(this.running.compareAndSet(true, false))
            {
                // The interrupt ends a blocking batchTake with InterruptedException, which leaves
                // the loop. join then waits for the thread to finish.
                this.delivery.interrupt();
                this.delivery.join();
            }
        }

        private void run()
        {
            try
            {
                // Completed before the loop starts, which releases the join in start.
                this.startup.complete(true);

                /*
                 * One collection is allocated and reused for every batch taken from the queue.
                 */
                while(this.running.get())
                {
                    try
                    {
                        // Cleared first because batchTake adds into bulk and the collection is
                        // reused for every batch.
                        this.bulk.clear();
                        queue.batchTake(this.bulk, this.bulk.getCapacity());

                        // raw returns the backing array, and only its first count entries belong
                        // to this batch.
                        final PropertyChangeEvent[] array = this.bulk.raw();
                        final int count = this.bulk.size();

                        for(int i = 0; i < count; i++)
                        {
                            try
                            {
                                firePropertyChange(array[i]);
                            }
                            catch(RuntimeException rx)
                            {
                                // A runtime exception from a listener skips only this event; the
                                // rest of the batch is still delivered.
                                logFailure(rx);
                            }
                        }
                    }
                    catch(RuntimeException rx)
                    {
                        // Any other runtime exception ends the current batch, and the loop
                        // continues with the next take.
                        logFailure(rx);
                    }
                }
            }
            catch(InterruptedException ix)
            {
                // Reached through the interrupt from stop. It ends delivery.
                this.running.set(false);
            }
            finally
            {
                this.bulk.flush();
            }
        }

        private void logFailure(RuntimeException rx)
        {
            final Instant now = Instant.now();
            final Duration diff = Duration.between(this.last, now);
            // last moves on every failure. Failures arriving less than a second apart
            // therefore stay unlogged until a gap of more than 1000 ms occurs.
            this.last = now;

            // Log only when more than a second has passed since the previous failure.
            if(diff.toMillis() > 1000)
            {
                LogMessageBuilder.create(Level.SEVERE).operation("QueueServicer.run").error(rx).log();
            }
        }
    }

    /**
     * Provider without publications. It returns no names, ignores enqueue and listener
     * registration, and is never disposed.
     */
    public static class EmptyPublicationChangeSupport extends PublicationProvider
    {
        private static final String[] EMPTY = new String[0];

        public EmptyPublicationChangeSupport(GenesisServer server)
        {
            super(server);
        }

        @Override
        public Publication getPublication(String name)
        {
            return null;
        }

        @Override
        public String[] getAvailablePublications()
        {
            return EMPTY;
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public boolean isDisposed()
        {
            return false;
        }

        @Override
        protected void enqueue(AbstractPublicationEvent publicationEvent)
        {
            // Noop
        }

        @Override
        public void removeListener(String name, PublicationUpdateListener listener)
        {
            // Noop
        }

        @Override
        public void addListener(String name, PublicationUpdateListener listener)
        {
            // Noop
        }
    }
}
