/*
 * Keeps one Publication per name for a live server and connects the native ones to server
 * subscriptions on a background worker. addListener registers a listener, creates a
 * NativePublication on first use and queues a ConnectionTask for it; the connect loop on
 * reconnectWorker works through queuedConnections and reschedules itself every TIMEOUT ms while
 * any name remains. A lost connection flows back through NativePublication.reset into
 * handleDisconnection, which unsubscribes and requeues the name. Three local "$/" publications
 * report delivery-queue fill, service rate and size; a scheduled poll refreshes them every 500 ms
 * and logs a warning when fill reaches 90%.
 */
package com.sybero.desktop.naps;

import com.sybero.RemotingException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.WorkerQueue;
import com.sybero.naps.PublicationType;
import com.sybero.desktop.naps.PublicationProvider.ProviderEnum;
import com.sybero.naps.Subscription;
import com.sybero.naps.SubscriptionEvent;
import com.sybero.naps.SubscriptionFailedException;
import com.sybero.naps.SubscriptionListener;
import com.sybero.util.Disposable;
import com.sybero.util.RTIException;
import com.sybero.util.Timestamp;

import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.omg.CORBA.SystemException;

public class SubscriptionManager extends PublicationChangeSupport implements Disposable {
    /**
     * Names starting with "$" are never put into queuedConnections by addListener or
     * handleDisconnection, so these local publications are never subscribed on the server.
     */
    public static final String PUBLICATION_BUFFERFILL = "$/BufferFill";
    public static final String PUBLICATION_Q_SERVICE_RATE = "$/QueueServiceRate";
    public static final String PUBLICATION_Q_SIZE = "$/QueueSize";
    public static final int RESET_HEARTBEAT_COUNT = 0;
    public static final int PING_TIMEOUT_MS = 5000;
    public static final int HEARTBEAT_INTERVAL = 2000;
    public static final int CONNECT_RETRY_INTERVAL = 5000;
    /**
     * 5000 / 2 = 2500 ms: the delay between connect passes and after a disconnection.
     */
    private static final int TIMEOUT = PING_TIMEOUT_MS / 2;
    /**
     * Keyed by publication name, so there is at most one pending task per name; an entry means the
     * name still needs a subscription and is removed on success or by unsubscribe.
     */
    private final Map<String, ConnectionTask> queuedConnections = Collections.synchronizedMap(new HashMap<>());
    /**
     * Insertion order puts the three local publications first, then the server's
     * pseudo-publications, then native ones as listeners arrive; compound check-and-put steps lock
     * this map explicitly.
     */
    private final Map<String, Publication> subscriptions = Collections.synchronizedMap(new LinkedHashMap<>());

    // supporting logistics
    private final GenesisServer server;

    private final WorkerQueue reconnectWorker;
    /**
     * Runs connect() on reconnectWorker; callers schedule it only when it is not already working,
     * and a running pass reschedules itself.
     */
    private final WorkerQueue.Worker connectionTask;
    private final QueueServicer servicer;

    private final LocalNumericPublication bufferFill;
    private final LocalNumericPublication napsRate;
    private final LocalNumericPublication napsCount;

    private final boolean expertEnabled;
    private final ScheduledFuture pollTask;
    /**
     * Set through stamp by every NativePublication on each received event; stays null until the
     * first one arrives.
     */
    private Instant lastReceived = null;

    private boolean disposed = false;
    /**
     * Cleared by cancel() so connect passes do nothing; addListener sets it again.
     */
    private boolean running = true;
    /**
     * The delivery and reconnect threads start lazily on the first addListener, not in the
     * constructor.
     */
    private boolean started = false;


    public SubscriptionManager(GenesisServer server) {
        super(SubscriptionManager.class);
        this.server = server;
        this.servicer = new QueueServicer(server.getHostname() + "-naps-delivery-.thread");
        this.reconnectWorker = new WorkerQueue("SubscriptionManagerThread");
        this.connectionTask = reconnectWorker.create(this::connect);
        this.expertEnabled = DesktopUtils.isExpert();

        // Local publications report changes through firePropertyChange, so their listeners are
        // notified the same way as for native updates.
        this.bufferFill = new LocalNumericPublication(PUBLICATION_BUFFERFILL, 0.0, this::firePropertyChange);
        this.subscriptions.put(bufferFill.getPublicationName(), this.bufferFill);

        this.napsRate = new LocalNumericPublication(PUBLICATION_Q_SERVICE_RATE, 0.0, this::firePropertyChange);
        this.subscriptions.put(napsRate.getPublicationName(), this.napsRate);

        this.napsCount = new LocalNumericPublication(PUBLICATION_Q_SIZE, 0L, this::firePropertyChange);
        // The subclass constructor always passes REAL64, so the count publication is switched to
        // INT64 afterwards.
        this.napsCount.setType(PublicationType.INT64);
        this.subscriptions.put(napsCount.getPublicationName(), this.napsCount);

        // Pseudo-publications are registered up front so getPublication finds them without any
        // server connection.
        for (Publication publication : server.getPseudoPublications()) {
            this.subscriptions.put(publication.getPublicationName(), publication);
        }

        // Runs 500 ms after construction and then 500 ms after each run ends, until dispose
        // cancels it.
        this.pollTask = ExecutorServices.getDefault().getScheduledService().scheduleWithFixedDelay(new Runnable() {

            private final Duration interval = Duration.ofSeconds(5);
            private final DecimalFormat format = new DecimalFormat("0.00");
            // Instant.MIN marks "never logged", so the first reading at or above 90% logs at once.
            private Instant last = Instant.MIN;
            // Once set, the visual warning is never shown again for this manager; later overloads
            // only reach the standard log.
            private boolean popped = false;

            public void run() {
                double fill = 0.0d;
                try {
                    // Any exception from the queue is swallowed; if getFillLevel throws, fill
                    // stays 0.0 and no warning is raised on this run.
                    Timestamp now = Utils.now();
                    bufferFill.setValue(fill = queue.getFillLevel(), now);
                    double rate = queue.getServiceRate().getUpdatesPerMillisecond();
                    // Converts updates per millisecond to per second, e.g. 0.25 per ms becomes
                    // 250.0.
                    napsRate.setValue(rate * 1000d, now);
                    napsCount.setValue(queue.size(), now);
                } catch (Exception e) {
                }

                // Fill is treated as a percentage, as the "%" in the messages shows.
                if (fill >= 90d) {
                    Instant now = Instant.now();
                    Duration delta = Duration.between(last, now);
                    // Throttles the log to once per 5 s while the overload lasts; at 500 ms polls
                    // that is about one message per ten runs.
                    if (last.equals(Instant.MIN) || delta.compareTo(interval) >= 0) {
                        last = now;
                        LoggingManager logger = LoggingManager.getDefault();
                        logger.standard().log(Level.SEVERE, "Publication update rate exceeding MissionView buffers. Data loss possible if not resolved. Buffer level for {0}: {1}%",
                                new Object[]{server, format.format(fill)});

                        if (!popped) {
                            VisualLogBuilder builder = VisualLogBuilder.create().message(
                                    "Publication update rate exceeding MissionView buffers.",
                                    "Data loss possible if not resolved.",
                                    "Buffer level for " + server + ": " + format.format(fill) + "%");
                            logger.log(Level.WARNING, builder);
                        }
                        this.popped = true;
                    }
                }
            }
        }, 500l, 500l, TimeUnit.MILLISECONDS);
    }

    @Override
    public ProviderEnum getType() {
        return ProviderEnum.LIVE;
    }

    @Override
    public Publication getPublication(String name) {
        return subscriptions.get(name);
    }

    @Override
    public String[] getAvailablePublications() {
        // Without expert mode, the server's list is returned as is; with it, the
        // pseudo-publication names and the three local names are appended after the server names.
        String[] publications = server.getPublicationNames();
        // add expert pseudo-publications if applicable
        if (expertEnabled) {
            List<String> pubList = new ArrayList<>(publications.length + 4);
            pubList.addAll(Arrays.asList(publications));
            for (Publication publication : server.getPseudoPublications()) {
                pubList.add(publication.getPublicationName());
            }
            pubList.add(bufferFill.getPublicationName());
            pubList.add(napsRate.getPublicationName());
            pubList.add(napsCount.getPublicationName());
            publications = pubList.toArray(new String[pubList.size()]);
        }

        return publications;
    }

    @Override
    public void addListener(String publication, PublicationUpdateListener listener) {
        // Only the first call starts the two worker threads.
        if (!started) {
            started = true;
            this.servicer.start();
            this.reconnectWorker.start();
        }
        verify(publication, listener);
        boolean needConnect;
        // Lookup and insert share one lock, so two concurrent adds for the same name end up with a
        // single NativePublication.
        synchronized (subscriptions) {
            Publication pub = subscriptions.get(publication);
            if (pub == null) {
                // The new publication reports receipt times to stamp, hands itself to
                // handleDisconnection when reset, and passes updates to enqueue.
                pub = new NativePublication(publication, this::stamp, this::handleDisconnection, this::enqueue);
                pub.setState(PublicationState.Configured);
                needConnect = true;
                subscriptions.put(publication, pub);
            } else {
                // An existing entry needs a connection only if isConnectionNeeded says so, which
                // is never the case for local or pseudo-publications.
                needConnect = isConnectionNeeded(pub);
            }
        }
        doListenerChange(Op.Add, publication, listener);
        if (needConnect && !queuedConnections.containsKey(publication) && !publication.startsWith("$")) {
            queuedConnections.put(publication, new ConnectionTask(publication));
        }
        // Re-arms the connect loop in case cancel() had stopped it.
        running = true;
        // A 10 ms delay makes the new name's first attempt almost immediate; if a pass is already
        // running it picks the name up or reschedules itself.
        if (!connectionTask.isWorking())
            connectionTask.schedule(10); // always try to connect immediately, if not already scheduled.
    }

    @Override
    public Instant getLast() {
        return this.lastReceived;
    }

    private void stamp(Instant time) {
        this.lastReceived = time;
    }

    @Override
    public synchronized void removeListener(String publication, PublicationUpdateListener listener) {
        verify(publication, listener);
        // The server subscription is closed only when the last listener for the name is gone; the
        // publication itself stays in the map with state None and no subscription.
        if (doListenerChange(Op.Remove, publication, listener) < 1) {
            synchronized ( subscriptions) {
                if (subscriptions.containsKey(publication) || queuedConnections.containsKey(publication)) {
                    // getPublication can return null for a name that is only queued; unsubscribe
                    // accepts null and does nothing then.
                    unsubscribe(getPublication(publication));
                }
            }
        }
    }

    private static final PropertyChangeListener[] EMPTY = new PropertyChangeListener[0];
    enum Op { Add, Remove }
    /**
     * Returns the listener count after the change, with a missing listener array counted as 0. The
     * pre- and post-counts are logged only when LogMessageBuilder.create yields a builder; the
     * Optional covers a null return.
     */
    private int doListenerChange(Op operation, String publication, PublicationUpdateListener listener) {
        Optional<LogMessageBuilder> builder = Optional.ofNullable(LogMessageBuilder.create(LevelInfo.NAPS_DEBUG).debug().context("napslisteners").operation(operation.toString()));
        builder.ifPresent((b) -> {
            int count = Optional.ofNullable(getPropertyChangeListeners(publication)).orElse(EMPTY).length;
            b.add("pre-count", count);
        });

        if (operation == Op.Add) {
            super.addListener(publication, listener);
        } else {
            super.removeListener(publication, listener);
        }
        int size = Optional.ofNullable(getPropertyChangeListeners(publication)).orElse(EMPTY).length;
        builder.ifPresent((b) -> {
            b.add("post-count", size).log();
        });
        return size;
    }

    @Override
    public void dispose() {
        // The disposed flag makes repeat calls no-ops. Order: stop the poll, dispose the reconnect
        // worker, then cancel() to unsubscribe everything, then the delivery servicer; an
        // exception skips the remaining steps and is logged.
        if (!isDisposed()) {
            this.pollTask.cancel(true);
            this.disposed = true;
            try {
                this.reconnectWorker.dispose();
                this.cancel();
                this.servicer.dispose();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to dispose subscriptions completely.", e);
            }
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void reset(PublicationState state) {
        // Publications with a pending ConnectionTask are left alone; for the others, a
        // NativePublication's reset calls handleDisconnection, which requeues it. Only
        // queuedConnections changes during this loop, not the map being iterated.
        synchronized (subscriptions) {
            for (Map.Entry<String, Publication> entry : subscriptions.entrySet()) {
                Publication pub = entry.getValue();
                String name = pub.getName();
                ConnectionTask task = queuedConnections.get(name);
                if (task == null) {
                    pub.reset(state);
                }
            }
        }
    }

    public int size() {
        return subscriptions.size();
    }

    /**
     * Reuses the queued task for the name if there is one. For a native publication, unsubscribe
     * then removes the name from the queue, so the containsKey test passes and the name is
     * requeued with state Configured and a retry in 2500 ms.
     */
    private void handleDisconnection(Publication pub) {
        String name = pub.getName();
        ConnectionTask task = queuedConnections.get(name);
        if (task == null) {
            task = new ConnectionTask(name);
        }
        unsubscribe(pub);

        if (!name.startsWith("$") && !queuedConnections.containsKey(name)) {
            pub.setState(PublicationState.Configured);
            queuedConnections.put(name, task);

            if (!connectionTask.isWorking()) {
                connectionTask.schedule(TIMEOUT);
            }
        }
    }

    /**
     * Only the exact NativePublication class can need a connection: yes when it has no
     * subscription, or when its state is Disconnected, None or Zombie; any other state with a
     * subscription gives false.
     */
    private boolean isConnectionNeeded(Publication pub) {
        boolean ret = false;
        synchronized (subscriptions) {
            if (NativePublication.class.equals(pub.getClass())) {
                NativePublication native_pub = (NativePublication) pub;
                if (native_pub.getSubscription() == null) {
                    ret = true;
                } else {
                    PublicationState state = native_pub.getState();
                    switch (state) {
                        case Disconnected:
                        case None:
                        case Zombie:
                            ret = true;
                            break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Iterates over a copy of the queued tasks so entries can be removed during the pass, and
     * stops early if the server goes offline. A RuntimeException from one task is logged and the
     * loop moves on. A successful task is removed by its name, which is what toString returns.
     */
    private void connect() {
        try {
            if (running) {
                if (server.isOnline()) {
                    if (!queuedConnections.isEmpty()) {
                        for (Iterator<ConnectionTask> iter = new LinkedList<ConnectionTask>(queuedConnections.values()).iterator(); iter.hasNext() && server.isOnline();) {
                            try {
                                ConnectionTask task = iter.next();
                                boolean ret = task.connect();
                                if (ret) {
                                    queuedConnections.remove(task.toString());
                                    logger.log(Level.CONFIG, "Communications reestablished with publication: {0}", task.toString());
                                }
                            } catch (RuntimeException ex) {
                                LogMessageBuilder.create().debug().error(ex).operation("connect").log();
                            }
                        }
                    }
                }
            }
        } finally {
            // Reschedules even when the pass was skipped because the manager was not running or
            // the server was offline, as long as any name is still queued.
            if (!queuedConnections.isEmpty()) // retry and repeat connections -- verify they are in tower's list each time...
                connectionTask.schedule(TIMEOUT);
        }
    }

    /**
     * Stops the connect loop, runs the server's optional shutdown hint, drops all pending tasks,
     * then unsubscribes every publication over a copy of the map values, ignoring per-publication
     * failures.
     */
    private void cancel() {
        running = false;
        ((Optional<Runnable>) server.getHint("hintNAServerSuperShutdown")).ifPresent((r)-> r.run());
        queuedConnections.clear();
        for (Publication publication : new LinkedList<Publication>(subscriptions.values())) {
            try {
                unsubscribe(publication); // this will remove them from the tower's and properly release resources.
            } catch (Exception ignored) {}
        }
    }

    /**
     * Acts only on a NativePublication that needs a connection and has a non-blank name; attaching
     * the subscription moves it to Connected. An RTIException from server.getSubscription
     * propagates to ConnectionTask.connect.
     */
    private void subscribe(Publication publication) throws RTIException {
        if (publication != null && NativePublication.class.equals(publication.getClass())) {
            NativePublication pub = (NativePublication) publication;
            if (isConnectionNeeded(publication)) {
                String name = pub.getName();
                if (name != null && !name.trim().isEmpty()) {
                    pub.setSubscription(server.getSubscription(name));
                    LogMessageBuilder.create(LevelInfo.NAPS_DEBUG).debug().operation("subscribe").add(server).result("success").add("publication", name).log();
                }
            }
        }
    }

    /**
     * The subscription is detached before it is closed, so its listener is removed first.
     * setState(None) also covers a publication that had no subscription, where
     * setSubscription(null) returns early. Close errors are ignored, and the log line appears only
     * when there was a subscription.
     */
    private void unsubscribe(Publication publication) {
        if (publication != null && NativePublication.class.equals(publication.getClass())) {
            NativePublication pub = (NativePublication) publication;
            String name = pub.getName();
            queuedConnections.remove(name);
            Subscription sub = pub.getSubscription();
            pub.setSubscription(null);
            pub.setState(PublicationState.None);

            if (sub != null) {
                try {
                    sub.close();
                } catch (Exception ex) {
                }
                LogMessageBuilder.create().debug().operation("unsubscribe").add(server).result("success").add("publication", name).log();
            }
        }
    }

    private void verify(String name, PropertyChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        } else if (name == null) {
            throw new IllegalArgumentException("publication name cannot be null");
        }
    }

    /**
     * A fresh set of the server's current publication names, used for a membership test.
     */
    private Set<String> listPublications() throws RemotingException {
        Set<String> pubs = new HashSet<>();
        pubs.addAll(Arrays.asList(server.getPublicationNames()));
        return pubs;
    }

    /**
     * One pending connection attempt for a name; toString returns the name, which connect() uses
     * as the map key when removing it.
     */
    private class ConnectionTask {
        private final String pubName;

        ConnectionTask(String publication) {
            this.pubName = publication;
        }

        /**
         * Returns true when the name can leave the queue and false to keep it for the next pass;
         * non-native or unknown names return false.
         */
        public boolean connect() {
            String name = getPublicationName();

            Publication candidate = getPublication(name);
            // only native publications need a connection
            if (candidate != null && NativePublication.class.equals(candidate.getClass())) {
                NativePublication pub = (NativePublication) candidate;

                try {
                    try {
                        // If no connection is needed, or the "hintPublicationsRead" hint is false,
                        // subscribe is called directly; it does nothing when no connection is
                        // needed, and true still takes the name off the queue.
                        if (!isConnectionNeeded(candidate) || !server.getHint("hintPublicationsRead", false).booleanValue()) { //short circuit
                            //No published publications known. We're going to try to connect anyway. This will be *much* faster if we're not trying to
                            //connect before listPublications works correctly. And, we'll figure out what's up pretty quickly...
                            subscribe(pub);
                            return true;
                        } else if (listPublications().contains(name)) {
                            //we already know the publications list and we're in it.
                            subscribe(pub);
                            return true;
                        } else {
                            //we know the publications list and we're not in it. Set the publication state to Disconnected
                            //so we try every 2.5 seconds. Perhaps we'll get a publications-changed event.
                            candidate.setState(PublicationState.Disconnected);
                            return false;
                        }
                    }
                    catch (RTIException ex) {
                        // An RTIException caused by a CORBA SystemException is rethrown as that
                        // exception and ends in the false branch below; other RTIExceptions
                        // propagate to the catches below.
                        Throwable cause = ex.getCause();
                        if (cause instanceof org.omg.CORBA.SystemException) {
                            throw (org.omg.CORBA.SystemException)cause;
                        }

                        throw ex;
                    }
                } catch (SubscriptionFailedException ex) {
                    // Error number 7200 of either sign, or a message containing "unknown" in any
                    // case, marks the publication Zombie; both branches keep the name queued.
                    if (Math.abs(ex.getNumber()) == 7200 || ex.toString().toLowerCase().contains("unknown")) {
                        pub.setState(PublicationState.Zombie);
                        return false;
                    } else {
                        // not in tower's list of publications; ignore and retry later.
                        return false;
                    }
                } catch (org.omg.CORBA.SystemException ex) {
                    return false;
                } catch (Exception ex) {
                    // this will result in listener-removed callback and
                    // another subscription attempt later.
                    if (!Thread.interrupted()) {
                        handleDisconnection(pub);
                    }
                    return false;
                }
            }
            return false;
        }

        /**
         * @return the publication name
         */
        public String getPublicationName() {
            return pubName;
        }

        @Override
        public String toString() {
            return getPublicationName();
        }
    }

    /**
     * Always typed REAL64, whatever Number is given as the start value.
     */
    static class LocalNumericPublication extends Publication.LocalNumericPublication {
        public LocalNumericPublication(String publication, Number value, Consumer<AbstractPublicationEvent> update) {
            super(publication, value, PublicationType.REAL64, update);
        }
    }

    /**
     * Wraps a server Subscription; while one is attached, its type and units take priority over
     * the stored ones.
     */
    static final class NativePublication extends Publication {
        private final Listener listener = new Listener();
        private final Consumer<NativePublication> disconnectConsumer;
        private final Consumer<Instant> stamper;
        private Subscription subscription = null;

        NativePublication(String name, Consumer<Instant> stamper, Consumer<NativePublication> disconnect, Consumer<AbstractPublicationEvent> update) {
            super(name, update);
            this.disconnectConsumer = disconnect;
            this.stamper = stamper;
        }

        @Override
        public PublicationType getType() {
            return subscription == null ? super.getType() : subscription.getPublicationType();
        }

        @Override
        public String getUnits() {
            return subscription == null ? super.getUnits() : subscription.getEngineeringUnits();
        }

        @Override
        protected void reset(PublicationState state) {
            setState(state);
            disconnectConsumer.accept(this);
        }

        @SuppressWarnings("synthetic-access")
        Subscription getSubscription() {
            return subscription;
        }

        @SuppressWarnings("synthetic-access")
        void setSubscription(Subscription sub) {
            // Compares by identity, so setting the same subscription again does nothing; the old
            // subscription's listener is removed before the swap so it stops delivering here.
            if (subscription != sub) {
                if (subscription != null) {
                    subscription.removeSubscriptionListener(listener);
                }
                subscription = sub;
                if (subscription == null) {
                    setState(PublicationState.None);
                } else {
                    PublicationType type = subscription.getPublicationType();
                    // While state, type and units change, the cached value is an empty event of
                    // the new type; it is cleared afterwards, and the listener is added last, so
                    // updates reach this publication only after type and units are set.
                    setCached(new PublicationEvent.EmptyPublicationEvent(getName(), type));
                    setState(PublicationState.Connected);
                    setType(type);
                    setUnits(subscription.getEngineeringUnits());
                    setCached(null);
                    subscription.addSubscriptionListener(listener);
                }
            }
        }

        @SuppressWarnings({"UnnecessaryInnerClass", "synthetic-access"})
        class Listener implements SubscriptionListener {

            @Override
            public void subscriptionReceived(SubscriptionEvent event) {
                // Each event stamps the manager's last-received time, marks the publication Live
                // and passes the wrapped event to accept.
                NativePublication.this.stamper.accept(Instant.now());
                PublicationEvent.NativePublicationEvent publication = new PublicationEvent.NativePublicationEvent(event);
                setState(PublicationState.Live);
                accept(publication);
            }

            @Override
            public void listenerRemoved(Subscription source) {
            }

            @Override
            public void connectionLost(Subscription source) {
                // Through reset, this reaches handleDisconnection, which closes the old
                // subscription and queues the name for reconnection.
                reset(PublicationState.Disconnected); // reset this publication and attempt to make it available when it comes back online (or before)
            }
        }
    }
}
