package com.sybero.desktop.naps;

import com.sybero.RemotingException;
import com.sybero.desktop.GenesisServer;
import com.sybero.naps.PublicationType;
import com.sybero.util.RTIException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A worker that obtains the types of publications requested.
 */
public class TypeLookupWorker extends CompletableFuture<Map<String,PublicationType>>
                              implements Supplier<Map<String,PublicationType>> {

    /**
     * Empty map as the default result.
     */
    public static final Map<String,PublicationType> EMPTY_MAP = Collections.emptyMap();

    private final GenesisServer svr;
    private final Supplier<Collection<String>> nameSupplier;
    private CompletableFuture<Map<String,PublicationType>> work = null;

    /**
     * Constructor for TypeLookupWorker.
     *
     * @param svr a GenesisServer instance.
     * @param nameSupplier Supplier that returns the publication names that the server should hand back the type for.
     */
    public TypeLookupWorker(GenesisServer svr, Supplier<Collection<String>> nameSupplier) {
        this.svr = svr;
        this.nameSupplier = nameSupplier;
    }

    /**
     * Retrieve type information for the list of publications as passed in at construction time.
     *
     * @return <code>Map</code> of publications mapped to their types. If there is a problem the
     * {@link #completeExceptionally} is called.
     */
    @Override
    public Map<String,PublicationType> get() {

        // map that collects the lookups
        Map<String,PublicationType> map = new LinkedHashMap<>();
        // This check sits outside the try, so a worker cancelled before it starts throws
        // CancellationException to the caller instead of returning an empty map.
        cancelTest();

        try {
            // Copying into a LinkedHashSet drops duplicate names and keeps their order. It also
            // gives a set the loop below can remove from, since the supplier may hand back an
            // unmodifiable collection.
            Set<String> names = new LinkedHashSet<>(nameSupplier.get());
            PublicationType type;

            // first attempt to retrieve types out of locally consumed publications.
            Iterator<String> iter = names.iterator();
            while (iter.hasNext()) {
                String name = iter.next();
                // Names already consumed locally are resolved here and removed, so only the
                // remaining names cost a server round trip.
                Publication pub = svr.getPublication(name);
                if (pub != null) {
                    map.put(name, pub.getType());
                    iter.remove();
                }
            }

            // after locally, still missing pubs, ask the server
            cancelTest();
            // A failed lookup does not stop the loop. Later names are still asked for, and their
            // types are still added to the returned map.
            for (String name : names) {
                cancelTest();
                try {
                    type = svr.getPublicationType(name);
                    map.put(name, type);
                }
                catch (RemotingException ex) {
                    // A CancellationException thrown here is caught by the outer catch, which ends
                    // the loop with whatever has been collected so far.
                    cancelTest();
                    // Only the first remote failure is recorded; once the worker is done, later
                    // failures are dropped.
                    if (!isDone()) {
                        completeExceptionally(ex);
                    }
                }
            }
        }
        catch (Exception ex) {
            // This also catches the CancellationException from cancelTest. Once cancelled, the
            // worker is already complete, so this call changes nothing.
            completeExceptionally(ex);
        }
        // The partial map is returned even after a failure. Callers of this worker see the
        // exceptional result, because complete() has no effect once the worker is done.
        return map;
    }

    /**
     * Start the <code>TypeLookupWorker</code> processing.
     *
     * @param time a long value indicating the amount of time that is acceptable before this
     *             process should complete.
     * @param unit time unit for the time value.
     */
    public void execute(long time, TimeUnit unit) {

        // work is cleared only in the finally block of the waiting task below, so a worker can be
        // executed again only after the previous run has resolved.
        if (work != null) {
            throw new IllegalStateException("task already in progress");
        }

        // get() runs on the common fork-join pool.
        work = CompletableFuture.supplyAsync(this);

        // trap any errors upfront.
        work.exceptionally(new Function<Throwable,Map<String,PublicationType>>(){
            @Override
            public Map<String, PublicationType> apply(Throwable error) {
                TypeLookupWorker.this.completeExceptionally(error);
                return EMPTY_MAP;
            }
        });

        // A second task waits on the lookup so that the time limit can be applied without blocking
        // the caller of execute.
        CompletableFuture.runAsync(
                () -> {
                    try {
                        // when it finally resolves, complete the TypeLookup.
                        TypeLookupWorker.this.complete(work.get(time, unit));
                    }
                    catch (TimeoutException ex) {
                        // On timeout the worker fails with the TimeoutException, while the lookup
                        // task itself is not stopped.
                        TypeLookupWorker.this.completeExceptionally(ex);
                    }
                    catch (Exception ignore) {
                        // any other failure cancels this worker
                        TypeLookupWorker.this.cancel(true);
                    }
                    finally {
                        work = null;
                    }
                }
        );
    }

    /**
     * Test for cancellation and exit if it is.
     *
     * @throws CancellationException if this worker was cancelled
     */
    private void cancelTest() throws CancellationException {
        // CompletableFuture.cancel does not interrupt a running task, so get() polls this between
        // steps to stop early.
        if (isCancelled()) {
            throw new CancellationException();
        }
    }

    // ==========================================================================================
    //
    // A Supplier for names of subscriptions
    //
    // ==========================================================================================

    /**
     * Class that creates or retrieves subscription names to be used by the <code>TypeLookupWorker</code>.
     */
    public static class SubscriptionNameSupplier
                        implements Supplier<Collection<String>> {

        // cache of names
        private final List<String> names = new LinkedList<>();
        // optional server to use to lookup the names
        private GenesisServer server = null;

        /**
         * Construct a supplier of the data passed in.
         *
         * @param names optional array of names to create the supplier from.
         */
        public SubscriptionNameSupplier(String... names) {
            // A single array argument is wrapped as a list and copied by the other constructor.
            this(Arrays.asList(names));
        }

        /**
         * Construct a supplier from a list of names.
         *
         * @param names collection of names to serve up
         */
        public SubscriptionNameSupplier(Collection<String> names) {
            this.names.addAll(names);
        }

        /**
         * Construct a supplier that requests the advertised names of publications from the server
         * passed in.
         *
         * @param server an instance of the Server interface.
         */
        public SubscriptionNameSupplier(GenesisServer server) {
            this.server = server;
        }

        /**
         * @return an unmodifiable Collection reflecting the current names in the supplier. If
         * the supplier was constructed with a server, the names will be requested while the cache
         * is empty. If that call to the server fails, a runtime exception will be thrown.
         */
        @Override
        public Collection<String> get() {
            // The server is queried lazily. If it advertises no publications, the cache stays
            // empty, and every call asks again.
            if (server != null && names.isEmpty()) {
                try {
                    names.addAll(Arrays.asList(server.getConnection().getAvailablePublications()));
                } catch (RTIException ex) {
                    // Supplier.get cannot throw checked exceptions, so the RTIException is wrapped
                    // in an unchecked one.
                    throw new RemotingException.RuntimeRemotingException(new RemotingException(ex));
                }
            }
            // The view tracks the cache, so names filled in later calls show through it.
            return Collections.unmodifiableCollection(this.names);
        }
    }
}
