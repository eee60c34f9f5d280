/*
 * Polls the server's UNC list through a lazily created NaUNCManager and passes changes to two
 * kinds of listeners: ones that receive the list itself and ones that receive its JSON text.
 * update() refreshes the manager and hands the fresh list to UncList. Only when UncList reports a
 * difference does it notify every registered listener, holding listenerLock while it does.
 * corbaRest() raises a flag so the next getManager() call rebinds the stub to server.getSystem().
 * After dispose(), update() does nothing.
 */
package com.sybero.desktop.util;

import com.sybero.RemotingException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.unc.NaUNC;
import com.sybero.unc.UncSerializer;
import com.sybero.unc.beans.NaUNCManager;
import com.sybero.util.Disposable;

import jakarta.json.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;

/**
 * Manages UNCInfo objects from the server via the manager
 *
 */
public class UncReader implements Disposable, JsonSupplier {

    private final GenesisServer server;

    /**
     * Created on the first getManager() call and reused after that; it is only touched inside the
     * synchronized getManager().
     */
    private NaUNCManager manager = null;

    /**
     * Keeps the last list seen together with its serialized form, so updates can be compared
     * against it.
     */
    private final UncList uncs = new UncList();
    /**
     * Guards both listener collections during add, remove and notification.
     */
    private final Object listenerLock = new Object();
    private final List<Consumer<List<NaUNC>>> uncListeners = new LinkedList<>();
    private final WeakUtils.WeakCache<Consumer<String>> jsonListeners = new WeakUtils.WeakCache<>();

    private boolean disposed = false;

    public UncReader(GenesisServer server) {
        this.server = server;
    }

    @Override
    public void dispose() {
        // Only the first call has an effect. It empties both listener collections, and later
        // update() calls return without contacting the server.
        if (!isDisposed()) {
            disposed = true;
            uncListeners.clear();
            jsonListeners.clear();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void addSerializedListener(Consumer<String> listener) {
        synchronized (listenerLock) {
            jsonListeners.add(listener);
        }
    }

    public void removeSerializedListener(Consumer<String> listener) {
        synchronized (listenerLock) {
            jsonListeners.remove(listener);
        }
    }

    public void addListener(Consumer<List<NaUNC>> listener) {
        synchronized (listenerLock) {
            uncListeners.add(listener);
        }
    }

    public void removeListener(Consumer<List<NaUNC>> listener) {
        synchronized (listenerLock) {
            uncListeners.remove(listener);
        }
    }

    @Override
    public JsonArray getJsonValue() {
        return uncs.getJsonValue();
    }

    /**
     * Passes a copy of the stored list, so a listener that modifies it leaves the cached state
     * unchanged.
     */
    public void updateListener(Consumer<List<NaUNC>> listener) {
        listener.accept(uncs.getUncList());
    }

    /**
     * Sends the text of the cached JSON array, which is rebuilt only when the list changes, not on
     * every call.
     */
    public void updateSerializedListener(Consumer<String> listener) {
        listener.accept(getJsonValue().toString());
    }

    public void update() throws RemotingException {

        if (!isDisposed()) {

            NaUNCManager manager = getManager();

            try {
                // refresh must run before getUNCList so the list reflects the server. A system
                // failure is rethrown as RemotingException, and then no listener is notified.
                manager.refresh();
            } catch (NaUNCManager.NaSystemException e) {
                throw new RemotingException(e);
            }

            List<NaUNC> uncs = manager.getUNCList();
            // An unchanged list leaves every listener untouched.
            if (this.uncs.setUncs(uncs)) {
                synchronized (listenerLock) {

                    for (Consumer<List<NaUNC>> l : uncListeners) {
                        // Each call goes through DesktopUtils.safely with handleError, so a
                        // failing listener is logged and the remaining listeners still run.
                        DesktopUtils.safely(() -> updateListener(l), this::handleError);
                    }

                    for (Consumer<String> l : jsonListeners) {
                        DesktopUtils.safely(() -> updateSerializedListener(l), this::handleError);
                    }
                }
            }
        }
    }

    /**
     * Contacts nothing itself; it only raises the flag that getManager consumes.
     */
    public synchronized void corbaRest() {
        resetStub.set(true);
    }

    /**
     * Returns a null Void to match the handler form that DesktopUtils.safely takes, after logging
     * the failure at SEVERE with the server attached.
     */
    private Void handleError(Throwable t) {

        LogMessageBuilder.create(Level.SEVERE).debug()
                .operation("uncreader.update").add(server).error(t).log();

        return null;
    }


    /**
     * Starts as true, so the very first getManager() call binds the stub.
     */
    private final AtomicBoolean resetStub = new AtomicBoolean(true);
    private synchronized NaUNCManager getManager() throws RemotingException {

        if (manager == null) {
            manager = new NaUNCManager();
        }

        // compareAndSet clears the flag as it is consumed. setStub therefore runs once initially
        // and once after each corbaRest(), not on every update.
        if (resetStub.compareAndSet(true, false)) {
            manager.setStub(server.getSystem());
        }
        return manager;
    }

    static class UncList implements JsonSupplier {

        private JsonArray json = JsonArray.EMPTY_JSON_ARRAY;
        private List<NaUNC> uncList = Collections.emptyList();

        synchronized boolean setUncs(List<NaUNC> uncList) {

            // Example: old [a, b] and new [a, c], where c equals b but has a different channel,
            // counts as changed. Both the stored list and its JSON are then replaced.
            boolean changed = !equals(uncList, this.uncList);
            if (changed) {
                this.uncList = uncList;
                json = UncSerializer.serialize(uncList);
            }
            return changed;
        }

        /**
         * Two null lists are equal and one null list is not. Otherwise the sizes must match and
         * each pair at the same position must pass the element check, stopping at the first
         * mismatch.
         */
        private boolean equals(List<NaUNC> l, List<NaUNC> r) {
            boolean eq = true;
            if (l != null && r != null) {
                if (l.size() != r.size()) {
                    eq = false;
                } else {
                    Iterator<NaUNC> liter = l.iterator();
                    Iterator<NaUNC> riter = r.iterator();

                    while (liter.hasNext() && eq) {
                        eq = equals(liter.next(), riter.next());
                    }
                }
            } else {
                eq = l == null && r == null;
            }
            return eq;
        }

        /**
         * NaUNC.equals alone is not enough here. The internal flag, direction, device, channel and
         * stream must also match, so a change in any of them triggers notification. The left
         * element must be non-null because its equals is called.
         */
        private boolean equals(NaUNC l, NaUNC r) {
            boolean eq = l.equals(r);
            if (eq) {
                eq = l.isInternal() == r.isInternal()
                        && Objects.equals(l.getDirection(), r.getDirection())
                        && Objects.equals(l.getDevice(), r.getDevice())
                        && Objects.equals(l.getChannel(), r.getChannel())
                        && Objects.equals(l.getStream(), r.getStream());
            }
            return eq;
        }

        synchronized List<NaUNC> getUncList() {
            return new ArrayList<>(uncList);
        }

        @Override
        public synchronized JsonArray getJsonValue() {
            return json;
        }
    }
}
