/*
 * Holds back publication value changes for a set of names until a consistent starting state can be
 * handed to a listener, then forwards each change directly. start registers with the server for
 * each name, waits for their connections, then waits for the first live change. startup merges the
 * cached values with that event and the queued live events, then switches activeConsumer from the
 * caching path to the listener. Connection events go straight to the listener throughout.
 * switchLock guards the cache, the queue and the consumer switch, and dispose cancels the waits
 * and returns cached changes not yet delivered.
 */
package com.sybero.desktop.naps;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.naps.PublicationType;
import com.sybero.util.Disposable;
import com.sybero.util.Timestamp;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Level;

public class PublicationSynchronizer extends PublicationUpdateListenerAdapter {
    
    private Consumer<PublicationChangeEvent> delegateConsumer;
    private Consumer<PublicationChangeEvent> selfConsumer;
    /**
     * Starts as selfConsumer, which caches or queues; startup swaps it to delegateConsumer, after
     * which each change goes straight to the listener.
     */
    private Consumer<PublicationChangeEvent> activeConsumer;
    
    private final CompletableFuture<Void> startupTask;
    
    private final GenesisServer server;
    private final PublicationUpdateListener listener;
    private final List<String> names;
    /**
     * Names not yet seen connected; each is removed on its first connected event, so the latch
     * counts each name at most once.
     */
    private final Set<String> nameHolder = new HashSet<>();
    /**
     * Latest cached change per name, keyed by the new value's name; a later put for a name
     * replaces the value but keeps its first insertion position.
     */
    private final Map<String, PublicationChangeEvent> cache = new LinkedHashMap<String, PublicationChangeEvent>();
    /**
     * Non-cached changes that arrive after subscribed is set; the first one polled becomes the
     * initial live event.
     */
    private final LinkedBlockingQueue<PublicationChangeEvent> liveEvents = new LinkedBlockingQueue<>();
    private final ReentrantLock switchLock = new ReentrantLock();
    /**
     * Starts at the name count and reaches zero once every name has connected.
     */
    private final CountDownLatch latch;
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set when the wait for the first live event begins; from then on non-cached changes are
     * queued instead of cached.
     */
    private final AtomicBoolean subscribed = new AtomicBoolean(false);
    private final InitialLiveUpdateFuture liveUpdate = new InitialLiveUpdateFuture();
    private final SubscribeAwaitFuture subscribeFuture = new SubscribeAwaitFuture();
    private boolean disposed = false;
    /** The thread in start while it runs; dispose interrupts it out of its waits. */
    private volatile Thread startThread;

    public PublicationSynchronizer(GenesisServer server, PublicationUpdateListener listener, final String... namesArray) {
        this(server, listener, Arrays.asList(namesArray));
    }

    public PublicationSynchronizer(GenesisServer server, PublicationUpdateListener listener, final Collection<String> collection) {
        this.server = server;
        this.listener = listener;
        this.names = new LinkedList<>(collection);
        this.selfConsumer = this::cache;
        this.delegateConsumer = listener::update;
        this.activeConsumer = this.selfConsumer;
        this.nameHolder.addAll(collection);
        this.latch = new CountDownLatch(collection.size());
        // exceptionally returns a new future, so this only logs; liveUpdate itself stays failed
        // and startupTask is then skipped.
        this.liveUpdate.exceptionally (e -> {
            if (!(e instanceof InterruptedException) && !(e instanceof CancellationException)) {
                LoggingManager.getDefault().standard().log(Level.SEVERE, "liveUpdate.exceptionally: " + e.getLocalizedMessage(), e);
            }
            return null;
        });
        // startup runs on the thread that completes liveUpdate, which is the thread inside start;
        // the zero-count latch it gets makes its countDown calls do nothing.
        this.startupTask = liveUpdate.thenAccept((e) -> {
            if (!isDisposed()) {
                startup(e, new CountDownLatch(0));
            }
        });
        subscribeFuture.exceptionally (e -> {
            if (!(e instanceof InterruptedException) && !(e instanceof CancellationException)) {
                LoggingManager.getDefault().standard().log(Level.SEVERE, "subscribeFuture.exceptionally: " + e.getLocalizedMessage(), e);
            }
            return null;            
        });
    }
    
    /**
     * Stays false if startup was interrupted or never ran.
     */
    public boolean isSynced() {
        return this.activeConsumer == this.delegateConsumer;
    }

    /**
     * Can be called again; later calls find no names, an empty cache and an empty queue, and
     * return an empty Disposal.
     */
    public Disposal dispose() {
        this.disposed = true;
        try {
            switchLock.lock();
            this.subscribeFuture.cancel(true);
            this.liveUpdate.cancel(true);
            this.startupTask.cancel(true);
            // The cancels above do not wake a start waiting for live events; the interrupt does.
            if (startThread != null) {
                startThread.interrupt();
            }
            for (String n : this.names) {
                server.removeListener(n, this);
            }
            Disposal dispoable;
            // Cached changes are returned, oldest first, only when no live event is queued; with
            // any queued, the result is empty.
            if (liveEvents.isEmpty() && !this.cache.isEmpty()) {
                List<PublicationChangeEvent> list = new LinkedList<>(this.cache.values());
                list.sort(PublicationSynchronizer::compare);
                dispoable = new Disposal(list);
            } else {
                dispoable = new Disposal();
            }
            this.cache.clear();
            this.liveEvents.clear();
            this.names.clear();
            this.nameHolder.clear();
            return dispoable;
        } finally {
            switchLock.unlock();
        }
    }
    
    public boolean isDisposed() {
        return this.disposed;
    }
    
    public void start() {
        this.start(0L, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Only the first call has any effect, and a call after dispose throws. The timeout limits the
     * wait for the first live event. dispose ends any wait and so this call.
     */
    public void start(long timeout, TimeUnit unit) {
        disposalCheck();
        if (running.compareAndSet(false, true)) {
            // One second of subscription wait per started block of 100 names: 250 names give
            // ceil(2.5) = 3 seconds, and no names give 0 with the latch already at zero.
            double ceil = Math.ceil(names.size() / 100.0);
            // Runs only if the subscription wait completes normally, on the thread that completes
            // it, which is this one; an interrupt or cancel completes it exceptionally and skips
            // the live-event wait and startup.
            subscribeFuture.thenAccept((b) -> {
                LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.NAPS_DEBUG).debug();
                if (b) {
                    builder.add("result", "all subscriptions connected");
                } else {
                    builder.add("result", "some subscriptions not connected");
                }
                builder.log();
                try {
                    // An interrupt from dispose is swallowed here; the live wait that follows then
                    // finds liveUpdate already cancelled.
                    Thread.sleep(200L);
                } catch (Exception ex) {}
                liveUpdate.execute(timeout, unit);
            });
            // The callback is attached first; connection events arriving from here on already
            // count down the latch before the wait starts.
            for (String n : this.names) {
                server.addListener(n, this);
            }
            startThread = Thread.currentThread();
            // Blocks this thread through the subscription wait, the live-event wait and startup,
            // since each later stage runs as the previous one completes.
            subscribeFuture.execute((long)ceil, TimeUnit.SECONDS);
            // Cleared under the lock that dispose holds, so dispose never interrupts this thread
            // once start has returned.
            switchLock.lock();
            startThread = null;
            switchLock.unlock();
        }
    }
    
    @Override
    public void update(PublicationConnectionEvent evt) {
        if (!this.disposed) {
            listener.update(evt);
            if (evt.getCurrent().isConnected()) {
                String propertyName = evt.getPropertyName();
                // Only the first connected event per name counts down; repeats and names not in
                // the list find nothing to remove.
                if (nameHolder.remove(propertyName)) {
                    latch.countDown();
                }
            }
        }
    }

    @Override
    public void update(PublicationChangeEvent evt) {
        // Before startup this is cache, afterwards the listener's update.
        this.activeConsumer.accept(evt);
    }

    protected final void disposalCheck() {
        if (isDisposed()) {
            throw new Disposable.ObjectDisposedException(this.getClass().getSimpleName() + " already disposed");
        }
    }

    /**
     * Holds switchLock so a change cannot slip between startup's draining of the queue and the
     * consumer switch, and rechecks the consumer because the switch may happen while this thread
     * waits for the lock.
     */
    private void cache(PublicationChangeEvent evt) {
        switchLock.lock();
        try {
            if (!this.disposed) {
                if (this.activeConsumer == this.delegateConsumer) {
                    this.delegateConsumer.accept(evt);
                } else if (Publication.CachedChangeEvent.class == evt.getClass()) {
                    cache.put(evt.getNewValue().getName(), evt);
                } else if (subscribed.get()) {
                    try {
                        // The queue is unbounded, so put returns at once.
                        liveEvents.put(evt);
                    } catch (InterruptedException ex) {}
                } else {
                    cache.put(evt.getNewValue().getName(), evt);
                }
            }
        } finally {
            switchLock.unlock();
        }
    }

    /**
     * Builds the ordered list of changes to deliver, switches to the listener and delivers them,
     * all under switchLock except during the blocking take.
     */
    private void startup(PublicationChangeEvent event, CountDownLatch latch) {
        switchLock.lock();
        try {
            LinkedList<PublicationChangeEvent> list = new LinkedList<>();
            // Holds the events queued after the first one; poll already removed that one, which
            // arrives as event.
            liveEvents.drainTo(list);
            
            LinkedList<PublicationChangeEvent> fromList;
            // Null means no live event arrived within the timeout, so the cache is replayed,
            // oldest first, followed by any live events queued since.
            if (event == null) {
                fromList = new LinkedList<>(this.cache.values());
                fromList.sort(PublicationSynchronizer::compare);
                fromList.addAll(list);
            } else {
                fromList = new LinkedList<>();
                // With cached values, they are aligned to the initial event's timestamp before
                // delivery; with none, the initial event and the queued events are delivered as
                // they are.
                if (!this.cache.isEmpty()) {
                    list.addFirst(event);
                    Map<String, PublicationChangeEvent> snapshot = new LinkedHashMap<>();
                    for (Map.Entry<String, PublicationChangeEvent> entry : this.cache.entrySet()) {
                        snapshot.put(entry.getKey(), entry.getValue());
                    }
                    PublicationEvent evtNew = event.getNewValue();
                    Timestamp currentTimestamp = evtNew.getTimestamp();
                    Iterator<PublicationChangeEvent> iterator = list.iterator();

                    // Moves queued events no newer than the initial one into the snapshot and
                    // stops at the first newer one: with the initial at 100 and a queue of 90,
                    // 120, 95, the initial and 90 go in while 120 and 95 stay. The initial always
                    // goes in, since its timestamp equals currentTimestamp.
                    while (iterator.hasNext()) {
                        PublicationChangeEvent next = iterator.next();
                        PublicationEvent newValue = next.getNewValue();
                        if (newValue.getTimestamp().compareTo(currentTimestamp) > 0) {
                            break;
                        }
                        snapshot.put(newValue.getName(), next);
                        iterator.remove();
                    }
                    
                    // Block without the lock until a live event newer than the initial one arrives,
                    // or until dispose interrupts the wait
                    if (list.isEmpty()) {
                        try {
                            boolean outerLoop = true;
                            // The lock is released so cache can queue new events during take; the
                            // inner finally retakes it, which the outer finally then releases.
                            switchLock.unlock();
                            do {
                                boolean innerLoop;
                                PublicationChangeEvent take = null;
                                // An interrupt from dispose lands here and skips the switch and
                                // delivery below.
                                take = liveEvents.take();
                                PublicationEvent newValue = take.getNewValue();
                                innerLoop = newValue.getTimestamp().compareTo(currentTimestamp) > 0;
                                if (innerLoop) {
                                    list.add(take);
                                } else {
                                    snapshot.put(newValue.getName(), take);
                                }
                                outerLoop = innerLoop;
                            } while (!outerLoop);
                        } finally {
                            switchLock.lock();
                        }
                    }
                    
                    // Each snapshot entry becomes a change from its stored value to a copy
                    // restamped with the initial event's timestamp and typed from the server's
                    // publication: octet sequences carry bytes, other types carry the numeric
                    // value.
                    for (Map.Entry<String, PublicationChangeEvent> entry : snapshot.entrySet()) {
                        String key = entry.getKey();
                        PublicationEvent pe = entry.getValue().getNewValue();
                        Publication publication = server.getPublication(key);
                        PublicationEvent toPE;
                        if (publication.getType() == PublicationType.OCTET_SEQUENCE) {
                            toPE = new PublicationEvent.StringPublicationEvent(key, currentTimestamp, pe.getBytes());
                        } else {
                            toPE = new PublicationEvent.NumericPublicationEvent(pe.getNumeric(), currentTimestamp, publication.getType(), key);
                        }
                        PublicationChangeEvent toEvt = new PublicationChangeEvent(pe, toPE);
                        fromList.add(toEvt);
                    }
                    
                    // Events queued while the lock was released are appended after the newer ones
                    // already held.
                    liveEvents.drainTo(list);
                    fromList.addAll(list);
                } else {
                    fromList.add(event);
                    fromList.addAll(list);
                }
            }

            // Switched before delivery, so a cache call waiting for the lock forwards directly
            // once this list is delivered; the cache is cleared since its contents are delivered
            // or superseded.
            this.activeConsumer = this.delegateConsumer;
            this.cache.clear();
            for (PublicationChangeEvent evt : fromList) {
                this.delegateConsumer.accept(evt);
                latch.countDown();
            }
        } catch (InterruptedException ex) {
            System.err.println(ex);
        } finally {
            switchLock.unlock();
        }
    }
    
    /**
     * Orders by the new value's timestamp, oldest first; List.sort is stable, so equal timestamps
     * keep their relative order.
     */
    private static int compare(PublicationChangeEvent evt, PublicationChangeEvent otherEvt) {
        Timestamp ts = evt.getNewValue().getTimestamp();
        Timestamp otherTS = otherEvt.getNewValue().getTimestamp();
        return Long.compare(ts.getValue(), otherTS.getValue());
    }
    
    private class SubscribeAwaitFuture extends CompletableFuture<Boolean> {
        
        /**
         * Completes with true only if every name connected within the timeout and false otherwise;
         * an interrupt completes it exceptionally.
         */
        public void execute(long timeout, TimeUnit unit) {
            try {
                if (isCancelled()) {
                    this.completeExceptionally(new CancellationException());
                } else {
                    this.complete(latch.await(timeout, unit) && nameHolder.isEmpty());
                }
            } catch (InterruptedException e) {
                completeExceptionally(e);
            }
        }
    }
    
    private class InitialLiveUpdateFuture extends CompletableFuture<PublicationChangeEvent> {
        
        public void execute(long timeout, TimeUnit unit) {
            try {
                if (isCancelled()) {
                    completeExceptionally(new CancellationException());
                } else {
                    // Set before polling so that changes arriving from here on are queued where
                    // poll can find them; a timeout yields null, which startup treats as a cache
                    // replay, and a timeout of 0 checks once without waiting.
                    subscribed.set(true);
                    this.complete(liveEvents.poll(timeout, unit));
                }
            } catch (InterruptedException e) {
                completeExceptionally(e);
            }
        }
    }
    
    /**
     * Changes cached but never delivered when dispose ran, oldest first; empty when there were
     * none or when live events were still queued.
     */
    public static class Disposal {
        
        private final List<PublicationChangeEvent> events;
        
        public Disposal() {
            this(Collections.emptyList());
        }
        
        public Disposal(Collection<PublicationChangeEvent> events) {
            // Copies the given events, so later changes to the source collection do not show here.
            this.events = new LinkedList<>(events);
        }
        
        public boolean isPending() {
            return !this.events.isEmpty();
        }
        
        public List<PublicationChangeEvent> getEvents() {
            return Collections.unmodifiableList(events);
        }
    }
}
