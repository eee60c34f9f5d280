/*
 * Defines an observer that runs as a Runnable, can be scheduled with a period, restarted,
 * cancelled and disposed, and reports changes to property listeners. On top of the getValue and
 * setValue pair from Hintable, default methods add hint helpers: typed reads with a fallback, lazy
 * creation, an Optional lookup and a scoped override that restores the earlier value on close.
 * ServerPollingObserver sends every value read and write to its GenesisServer, so hints on the
 * observer and on the server are the same entries.
 */
package com.sybero.desktop;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.Disposable;

import java.beans.PropertyChangeListener;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public interface PollingObserver extends ConfigurationUtilities.Hintable, Disposable, Runnable {

    @Override
    public void run();

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    public void addPropertyChangeListener(String propName, PropertyChangeListener listener);

    public void removePropertyChangeListener(String propName, PropertyChangeListener listener);

    public void schedule(long period, TimeUnit units);

    public CompletableFuture<Boolean> restart();

    public void cancel();

    public void update(String property);

    public boolean isCancelled();

    public default void setHint(String key, Object value) {
        setValue(key, value);
    }

    public default DesktopUtils.SafeCloseable openHint(String key, Object value) {
        // The earlier value is captured before the write, and the returned handle writes it back
        // even if it was null. Nested opens on one key restore correctly only when closed in
        // reverse order.
        final Object old = this.getHint(key);
        this.setHint(key, value);
        return () -> this.setHint(key, old);
    }

    public default Object getHint(String key) {
        return getValue(key);
    }

    public default <T> T getHint(String key, T defval) {
        final Object value = getValue(key);
        // The cast is unchecked, so a stored value of the wrong type typically fails with
        // ClassCastException where the caller uses the result. A stored null gives defval.
        return value == null ? defval : (T)value;
    }

    public default <T> T computeHint(String key, Supplier<T> factory) {
        // The factory runs only when nothing is stored. If it returns null, that null is stored
        // and the factory runs again on the next call.
        Object value = getHint(key);
        if (value == null) {
            value = factory.get();
            setValue(key, value);
        }
        return (T)value;
    }

    public default Optional<Object> findHint(String key) {
        return Optional.ofNullable(getHint(key));
    }

    /**
     * Observer bound to one server that keeps no hint state of its own; values live in the server.
     */
    public interface ServerPollingObserver extends PollingObserver {

        public GenesisServer getServer();

        public default String getName() {
            return getServer().getHostname();
        }

        @Override
        public default void setValue(String key, Object value) {
            getServer().setValue(key, value);
        }

        @Override
        public default Object getValue(String key) {
            return getServer().getValue(key);
        }
    }
}
