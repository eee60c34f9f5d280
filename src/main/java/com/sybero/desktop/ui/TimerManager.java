/*
 * Shares Swing polling timers among many listeners through two lazily created instances, each
 * taking its rate from a global setting and re-reading it whenever that setting changes. Each
 * listener is wrapped in a delegate holding only a weak reference, and a delegate whose listener
 * has been collected detaches itself on the next tick. The polling support is created and started
 * on the first addListener, under the instance lock. Disposal takes effect only while the
 * application is shutting down.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.Application;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.serialization.TimerInfo;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.Disposable;
import com.sybero.util.SwingPollingSupport;

import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.logging.Level;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimerManager extends Disposable.DisposableAdapter {

    /**
     * MS converts a rate in Hz to milliseconds; the 50 ms default (20 Hz) applies until the
     * setting is read.
     */
    private static final double MS = 1000, DEFAULT_INTERVAL = 50;

    private static TimerManager singleton = null;
    public static synchronized TimerManager getDefault() {
        if(singleton==null) {
            singleton = new TimerManager("General.refreshRate", "GeneralRefreshTimer");
        }
        return singleton;
    }

    /**
     * Singleton Timer manager used for tables with forced refresh rates
     */
    private static TimerManager instantTables = null;
    public static synchronized TimerManager getTableTimer() {
        if(instantTables==null) {
            instantTables = new TimerManager("Table.Instant..refreshRate", "InstantTableRefreshTimer");
        }
        return instantTables;
    }
    /**
     * Reports which instances exist, as empty Optionals for those not yet created, without
     * creating any.
     */
    public static synchronized Collection<Optional<TimerManager>> getCurrent(){
        return Arrays.asList(Optional.ofNullable(singleton), Optional.ofNullable(instantTables));
    }

    /**
     * Keys are held weakly and each delegate refers to its listener only weakly, so a map entry
     * does not keep its listener alive.
     */
    private final Map<ChangeListener, WeakChangeDelegate> map = new WeakHashMap<>();
    private Optional<AbstractPollingSupport> polling  = Optional.empty();
    private double millis = DEFAULT_INTERVAL;
    private final PropertyChangeListener listener;
    private final String name, property;

    private TimerManager(String property, String name){
        this.property = property;
        this.name     = name;
        this.listener = event->updateRate();
        GlobalSettings.addPropertyChangeListener(property, listener);
        updateRate();
    }

    /**
     * Registers a listener for timer events. Only a weak reference to the
     * listener is kept, so it does not prevent garbage collection.
     *
     * @param listener Listener to be added to receive timer events
     */
    public void addListener(ChangeListener listener) {
        // Removing first detaches any earlier delegate, so registering the same listener twice
        // does not call it twice.
        removeListener(listener);
        var delegate = new WeakChangeDelegate(listener);
        map.put(listener, delegate);
        // The first registration creates and starts the shared polling support.
        polling.orElseGet(this::select).addChangeListener(delegate);
    }

    /**
     * Only detaches the delegate from polling; its map entry is kept until the key is replaced or
     * collected.
     */
    public void removeListener(ChangeListener listener) {
        synchronized(this) {
            var delegate = map.get(listener);
            if(delegate!=null) {
                polling.ifPresent(timer->timer.removeChangeListener(delegate));
            }
        }
    }

    public void setHz(int hz) {
        // Example: 20 Hz gives 1000/20 = 50 ms, which is applied at once to a running support.
        millis = MS/hz;
        synchronized(this) {
            polling.ifPresent(timer->timer.setInterval(getMillis()));
        }
    }

    public int getHz() {
        // Example: a millis of 30 gives 1000/30 = 33.3, rounded to 33 Hz.
        return (int) Math.round(MS/millis);
    }

    public void stop() {
        synchronized(this) {
            polling.ifPresent(AbstractPollingSupport::stop);
        }
    }

    /**
     * Expects a list whose first element is a TimerInfo, and takes its delay as the rate in Hz. If
     * the data is null or empty, or a cast fails, the rate falls back to the setting.
     */
    public void setSerializationData(Serializable data) {
        var handled = false;
        try {
            if(data!=null && !((List<?>) data).isEmpty()) {
                var value = ((TimerInfo) ((List<?>) data).get(0)).getDelay();
                setHz(value);
                handled = true;
            }
        } catch (Exception ignore) {}
        if(!handled) {
            // fall back to application default
            updateRate();
        }
    }

    @Override
    public void dispose() {
        // Outside shutdown this does nothing, so the shared timers keep running for other users.
        if(Application.isShuttingDown()) {
            // Let go everything, in order
            stop();
            map.values().forEach(WeakChangeDelegate::close);
            map.clear();
            super.dispose();
        }
    }

    public int getMillis() {
        return (int) Math.round(millis);
    }

    /**
     * A setting that does not parse as a number is logged, and the current rate is kept.
     */
    private void updateRate() {
        try {
            setHz(GlobalSettings.getInteger(property));
        } catch (NumberFormatException exception) {
            LogMessageBuilder.create(Level.WARNING)
                    .debug()
                    .error(exception)
                    .context("updaterate")
                    .add("timermanager", "error")
                    .log();
        }
    }

    /**
     * Fails through disposalCheck once disposed. Under the lock it reuses an existing support or
     * creates one, then sets its interval and starts it.
     */
    private AbstractPollingSupport select(){
        disposalCheck();
        synchronized(this) {
            AbstractPollingSupport support;
            if(polling.isPresent()) {
                support = polling.get();
            } else {
                support = new SwingPollingSupport(name, new MissionViewSwingTimer(getMillis()));
                support.setInterval(getMillis());
                support.start();
                polling  = Optional.of(support);
            }
            return support;
        }
    }

    /**
     * Forwards ticks to a weakly held listener and unregisters itself once that listener is gone.
     */
    class WeakChangeDelegate implements ChangeListener, Closeable {

        private final WeakReference<ChangeListener> delegate;

        public WeakChangeDelegate(ChangeListener listener) {
            delegate = new WeakReference<>(listener);
        }

        @Override
        public void stateChanged(ChangeEvent event) {
            var stored = delegate.get();
            if(stored == null) {
                // Detaching is scheduled on the Swing thread rather than done during the current
                // dispatch.
                DesktopUtils.scheduleSwing(()->detach());
            } else {
                stored.stateChanged(event);
            }
        }

        @Override
        public void close() {
            // Clears the reference first, so any later tick also finds the listener gone.
            delegate.clear();
            detach();
        }

        // Unregisters this delegate itself from the polling support
        private void detach() {
            synchronized(TimerManager.this) {
                polling.ifPresent(timer->timer.removeChangeListener(this));
            }
        }
    }

    /**
     * A Swing Timer created with the given delay and no action listener.
     */
    static class MissionViewSwingTimer extends Timer {
        public MissionViewSwingTimer(int delay) {
            super(delay, null);
        }
    }

}
