/*
 * Keeps the latest status value for each status id, built from the subscription events a
 * SubscriptionManager delivers for the publication names registered here. Each delivered event is
 * routed by its publication name to a registered StatusConverter, and events without a converter
 * are dropped. The converted value replaces any earlier one in a map guarded by its own lock. The
 * update behavior then decides delivery: Live fires each change at once, while the decimated modes
 * wait until update() schedules a Swing-side broadcast. A single shared listener is registered
 * with the manager per name, and dispose marks the cache disposed and asks the manager to drop
 * that listener.
 */
package com.sybero.naps;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.status.AbstractStatusCache;
import com.sybero.config2.status.AbstractStatusValue;
import com.sybero.config2.status.Direction;
import com.sybero.config2.status.Indicator;
import com.sybero.config2.status.StatusItem;
import com.sybero.config2.status.StatusValue;
import com.sybero.config2.status.Type;
import com.sybero.util.AppletUtilities;
import com.sybero.util.Disposable;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.event.SwingPropertyChangeSupport;

public abstract class SubscriptionStatusCache extends AbstractStatusCache implements Disposable, Closeable {

    /**
     * Property name of the single event fired in DecimatedSingleton mode, also handed to the base
     * class constructor.
     */
    public static final String EVENT_UPDATE = "";

    // Converts a subscription event into a status value
    public interface StatusConverter {

        /**
         * Called once for each delivered event whose publication name has this converter
         * registered; the returned value is stored under its getId().
         */
        StatusValue convert(final SubscriptionEvent e);
    }

    /**
     * Passes the event's 32-bit integer value through unchanged as an indicator value.
     */
    public static class IntegerIndicatorConverter implements StatusConverter {

        @Override
        public StatusValue convert(final SubscriptionEvent e) {
            return new IntegerIndicatorStatusValue(e);
        }
    }

    public static class BooleanIndicatorConverter implements StatusConverter {

        /**
         * Label shown when the value is on; for example, with "Armed" a value of 0 gives a red
         * "Not Armed" and any nonzero value gives a green "Armed".
         */
        private final String toggleValue;

        public BooleanIndicatorConverter(final String toggle) {
            toggleValue = toggle;
        }

        @Override
        public StatusValue convert(final SubscriptionEvent e) {
            return new BooleanIndicatorStatusValue(e, toggleValue);
        }
    }

    // How status changes are passed on to listeners
    public static enum UpdateBehavior {

        /**
         * setStatus fires each change at once, with the previous value for the same id as the old
         * value.
         */
        Live,
        /**
         * setStatus only stores; update() later re-fires every stored value.
         */
        Decimated,
        /**
         * setStatus only stores; update() later fires one generic EVENT_UPDATE change.
         */
        DecimatedSingleton;
    }

    //
    // Just subscription event state ...
    public static class SubscriptionStatusValue<T> extends AbstractStatusValue<T> {

        /**
         * Kept so the value's time comes from the event timestamp rather than from when it was
         * converted.
         */
        private final SubscriptionEvent se;

        public SubscriptionStatusValue(final SubscriptionEvent e, final T v, final Type t) {
            // The publication name goes to the base value with no direction, so every value from
            // one publication shares that name.
            super(e.getSubscription().getPublicationName(), v, t, Direction.None, false);
            se = e;
        }

        @Override
        public final long getTime() {
            return se.getTimestamp().getMillis();
        }

        @Override
        public final void reset() {
        }

        @Override
        public final String getId() {
            // This id is the key in the values map, so StatusItem ids passed to getStatus must
            // match it for a lookup to succeed.
            return ConfigurationUtilities.getDynamicStatusId(this);
        }

        public SubscriptionEvent getSubscriptionEvent() {
            return se;
        }
    }

    public static class IntegerIndicatorStatusValue extends SubscriptionStatusValue<Integer> {

        public IntegerIndicatorStatusValue(final SubscriptionEvent e) {
            super(e, e.asInt32(), Type.Indicator);
        }
    }

    public static class BooleanIndicatorStatusValue extends SubscriptionStatusValue<Indicator> {

        public BooleanIndicatorStatusValue(final SubscriptionEvent e, final String toggleOn) {
            super(e, e.asInt32() != 0
                    ? new Indicator(Color.green, toggleOn)
                    : new Indicator(Color.red, "Not " + toggleOn), Type.Indicator);
        }
    }

    /**
     * Keyed by exact publication name; read from the manager's listener path and written by
     * setStatusConverter without a lock.
     */
    private final Map<String, StatusConverter> converters = new HashMap<>();
    /**
     * Only mirrors what was registered with the manager, so getPublicationNames can report it.
     */
    private final Set<String> names = new HashSet<>();
    private final SubscriptionManager manager;
    private final PropertyChangeListener listener;
    /**
     * Latest value per status id; every access synchronizes on the map itself.
     */
    private final Map<String, StatusValue> values = new HashMap<>();
    private UpdateBehavior updateType = UpdateBehavior.Live;
    private boolean disposed = false;

    public SubscriptionStatusCache(final SubscriptionManager mgr) {
        // The support's own source is the manager, so the DecimatedSingleton event carries the
        // manager as source, while events built from a PropertyChangeEvent here carry this cache.
        super(EVENT_UPDATE, new SwingPropertyChangeSupport(mgr));
        manager = mgr;
        // One listener instance serves every name, so removal calls pass the same object that was
        // added.
        listener = new AsyncListener();
    }

    public UpdateBehavior getUpdateType() {
        return updateType;
    }

    public void setUpdateType(final UpdateBehavior behavior) {
        updateType = behavior;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    protected void disposalCheck() throws ObjectDisposedException {
        if (isDisposed()) {
            throw new ObjectDisposedException("object already disposed");
        }
    }

    @Override
    public void close() {
        dispose();
    }

    @Override
    public void dispose() {
        disposed = true;
        manager.removePropertyChangeListener(listener);
    }

    @Override
    public void update() {
        // Returns at once; the broadcast runs later through updateImpl on the Swing side, and does
        // nothing in Live mode.
        AppletUtilities.scheduleSwingWork(this::updateImpl);
    }

    protected void updateImpl() {
        final UpdateBehavior mode = getUpdateType();
        if (UpdateBehavior.Decimated.equals(mode)) {
            StatusValue[] copy;
            // Copies under the lock and fires outside it, so listeners that call getStatus, or
            // events arriving meanwhile, are not blocked during the broadcast.
            synchronized (values) {
                final Collection<StatusValue> stati = values.values();
                copy = stati.toArray(new StatusValue[stati.size()]);
            }
            for (StatusValue sv : copy) {
                // A null old value keeps PropertyChangeSupport from suppressing the event even if
                // the value did not change.
                PropertyChangeEvent pce = new PropertyChangeEvent(this, sv.getId(), null, sv);
                support.firePropertyChange(pce);
            }
        } else if (UpdateBehavior.DecimatedSingleton.equals(mode)) {
            // False to true always differs, so this event is never suppressed.
            support.firePropertyChange(EVENT_UPDATE, false, true);
        }
    }

    public void addPublicationNames(final String... conditions) {
        for (String condition : conditions) {
            addPublicationName(condition);
        }
    }

    public void addPublicationName(final String pattern) {
        // A pattern added twice stays once in the set, but the manager is still called a second
        // time.
        names.add(pattern);
        manager.addPropertyChangeListener(pattern, listener);
    }

    public void removePublicationNames(final String... conditions) {
        for (String condition : conditions) {
            removePublicationName(condition);
        }
    }

    public void removePublicationName(final String pattern) {
        names.remove(pattern);
        manager.removePropertyChangeListener(pattern, listener);
    }

    public String[] getPublicationNames() {
        // Returns a fresh array; order follows the HashSet and is unspecified.
        return names.toArray(new String[names.size()]);
    }

    @Override
    public StatusValue getStatus(final StatusItem item) {

        final String id = item.getId();
        StatusValue status = null;
        synchronized (values) {
            // Null until an event for this id has been converted.
            status = values.get(id);
        }

        return status;
    }

    public StatusConverter getStatusConverter(final SubscriptionEvent se) {
        return getStatusConverter(se.getSubscription());
    }

    public StatusConverter getStatusConverter(final Subscription sub) {
        return getStatusConverter(sub.getPublicationName());
    }

    public StatusConverter getStatusConverter(final String name) {
        // Null when nothing is registered for the name; the listener then ignores the event.
        return converters.get(name);
    }

    public void setStatusConverter(final String name, final StatusConverter converter) {
        converters.put(name, converter);
    }

    protected void setStatus(final StatusValue sv) {
        final String id = sv.getId();
        StatusValue previous;
        synchronized (values) {
            // Previous is null for the first value under an id, so the first Live event has a null
            // old value.
            previous = values.put(id, sv);
        }

        // Only live mode passes each change on immediately
        final UpdateBehavior type = getUpdateType();
        if (UpdateBehavior.Live.equals(type)) {
            final PropertyChangeEvent pce = new PropertyChangeEvent(this, sv.getId(), previous, sv);
            support.firePropertyChange(pce);
        }
    }

    private class AsyncListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent e) {
            // The manager must deliver a SubscriptionEvent as the new value; anything else throws
            // ClassCastException here.
            final SubscriptionEvent se = (SubscriptionEvent) e.getNewValue();
            final StatusConverter converter = getStatusConverter(se);
            if (converter != null) {
                final StatusValue sv = converter.convert(se);
                setStatus(sv);
            }
        }
    }
}
