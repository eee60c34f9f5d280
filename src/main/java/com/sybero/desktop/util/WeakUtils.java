/*
 * Wraps listeners, observers and consumers in weak references so that registering them with an
 * event source does not keep them alive. WeakOptional is the base for the listener adapters. Each
 * adapter forwards an event while its target is still reachable. On the first event after the
 * target is collected, the adapter asks its source to drop it. WeakChangeSupport and
 * WeakObservable are sources that wrap every added listener this way, prune dead wrappers before
 * notifying, and match removals by the identity of the wrapped target. WeakCache keeps
 * identity-unique objects and drops collected ones as lookups pass them.
 */
package com.sybero.desktop.util;

import com.sybero.util.ChangeSupport;
import com.sybero.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Common WeakReference implementations.
 */
public class WeakUtils {


    /**
     * An explicit dispose or close clears the reference, so isDisposed cannot tell that case apart
     * from the target being garbage collected.
     */
    public static abstract class WeakListener<T> extends WeakReference<T> implements EventListener, Disposable, Closeable {
        public WeakListener(T listener) {
            super(listener);
        }

        @Override
        public void dispose() {
            close();
        }

        public boolean isDisposed() {
            return get() == null;
        }

        @Override
        public void close() {
            clear();
        }
    }


    /**
     * Once the reference is cleared or the consumer is collected, accept silently drops every
     * value.
     */
    public static class WeakConsumer<T> extends WeakReference<Consumer<T>> implements Consumer<T>, Disposable, Closeable {
        public WeakConsumer(Consumer<T> listener) {
            super(listener);
        }

        @Override
        public void dispose() {
            close();
        }

        public boolean isDisposed() {
            return get() == null;
        }

        @Override
        public void close() {
            clear();
        }

        @Override
        public void accept(T obj) {
            // The referent is read once, so a consumer that is alive at the check stays reachable
            // for the call.
            Optional.ofNullable(get()).ifPresent(consumer -> consumer.accept(obj));
        }
    }


    /**
     * A WeakReference associated with a value which can be checked even if the reference has been reaped.
     */
    public static class WeakOptional<T> {

        /** An empty object which is never actually reaped but still fits the contract */
        private static final WeakOptional<Void> EMPTY = new WeakOptional<>();

        public static <T> WeakOptional<T> of(T val) {
            return new WeakOptional<>(val);
        }

        public static <T> WeakOptional<T> empty() {
            // The shared instance holds null, so for any T it returns null from get and reports
            // itself as a zombie; clearing it changes nothing.
            return (WeakOptional<T>) EMPTY;
        }

        /**
         * The contained object.
         */
        private final WeakReference<T> ref;

        private WeakOptional() {
            this((T) null);
        }

        private WeakOptional(T val) {
            this.ref = new WeakReference<>(val);
        }

        public T get() {
            return this.ref.get();
        }

        /**
         * Each call reads the referent again, so a true result can be followed by collection
         * before the next call.
         */
        public boolean isAlive() {
            return get() != null;
        }

        public boolean isZombie() {
            return get() == null;
        }

        /**
         * Clears the contained reference.
         */
        public void clear() {
            this.ref.clear();
        }

        /**
         * Passes the contained object to the consumer if it is still alive, otherwise does nothing.
         *
         * @param reaper the command / resolution
         */
        public WeakOptional<T> ifAlive(Consumer<? super T> reaper) {
            // The local strong reference keeps the object reachable for the whole callback.
            final T lock = get();

            if (lock != null) {
                reaper.accept(lock);
            }

            // Returning this allows ifAlive(...).ifZombie(...). The chained ifZombie reads the
            // referent again, so if the target is collected right after ifAlive returns, both
            // branches run in one call.
            return this;
        }

        /**
         * Reaps this zombie if needed, otherwise does nothing.
         *
         * @param reaper the command / resolution
         */
        public WeakOptional<T> ifZombie(Runnable reaper) {
            if (get() == null) {
                reaper.run();
            }

            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof WeakOptional)) {
                return false;
            }

            WeakOptional<?> that = (WeakOptional<?>) o;
            // Equality compares referents, so two wrappers whose targets were collected are equal
            // to each other and to empty(), and hashCode drops to 0 at that point.
            return Objects.equals(get(), that.get());
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(get());
        }

        @Override
        public String toString() {
            final T val = get();

            // For a WeakObserver wrapping x this yields "WeakObserver.[x]", and
            // "WeakObserver.empty" once x is gone; the subclass's simple name is used.
            return (val != null)
                    ? String.format(getClass().getSimpleName() + ".[%s]", val)
                    : getClass().getSimpleName() + ".empty";
        }
    }


    /**
     * With a null src, the wrapper forwards events but never removes itself from anything.
     */
    public static class WeakPropertyChangeListener extends WeakOptional<PropertyChangeListener> implements PropertyChangeListener {

        private final Object src;

        public WeakPropertyChangeListener(PropertyChangeListener listener, Object src) {
            super(listener);

            this.src = src;
        }

        public WeakPropertyChangeListener(PropertyChangeListener listener) {
            this(listener, null);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A dead target leads to reap, so the source drops this wrapper on the first event
            // after collection.
            ifAlive(l -> l.propertyChange(evt))
                    .ifZombie(this::reap);
        }

        /**
         * Attempts to unregister this listener if dead.
         */
        protected void reap() {
            // Because ifZombie checks again, calling reap while the target is alive does nothing.
            // Any failure to find or invoke the method is swallowed, and the registration stays.
            if (src != null) {
                ifZombie(() -> {
                    try {
                        // getMethod finds only public methods, inherited ones included, that take
                        // exactly one PropertyChangeListener.
                        src.getClass()
                                .getMethod("removePropertyChangeListener", PropertyChangeListener.class)
                                .invoke(src, this);

                    } catch (Exception e) {
                        //silent cleanup failure
                    }
                });
            }
        }
    }


    /**
     * Unlike the property variant, reap does not check for a dead target, and it needs a non-null
     * src.
     */
    public static class WeakChangeListener extends WeakOptional<ChangeListener> implements ChangeListener {

        private final ChangeSupport src;

        public WeakChangeListener(ChangeListener listener, ChangeSupport src) {
            super(listener);

            this.src = src;
        }

        @Override
        public void stateChanged(ChangeEvent evt) {
            ifAlive(l -> l.stateChanged(evt))
                    .ifZombie(this::reap);
        }

        /**
         * Unregisters this listener from its source.
         */
        protected void reap() {
            // This passes the wrapper itself. In WeakChangeSupport, removal matches on the wrapped
            // target, so the wrapper goes only through the dead-wrapper condition, which holds
            // whenever stateChanged calls this.
            src.removeChangeListener(this);
        }
    }


    /**
     * Behaves like WeakChangeListener, with Observable.deleteObserver as the removal call.
     */
    public static class WeakObserver extends WeakOptional<Observer> implements Observer {

        private final Observable src;

        public WeakObserver(Observer observer, Observable src) {
            super(observer);

            this.src = src;
        }

        @Override
        public void update(Observable o, Object arg) {
            ifAlive(l -> l.update(o, arg))
                    .ifZombie(this::reap);
        }

        /**
         * Unregisters this observer from its source.
         */
        protected void reap() {
            // Under WeakObservable, deleteObserver also removes every other dead wrapper in the
            // same pass.
            src.deleteObserver(this);
        }
    }


    /**
     * The base ChangeSupport registry holds only wrappers, and the list below mirrors it so
     * wrappers can be found by their target.
     */
    public static class WeakChangeSupport extends ChangeSupport {
        private final List<WeakChangeListener> listeners = new LinkedList<>();

        /**
         * Matches by identity of the wrapped target and also prunes every dead wrapper. Passing a
         * wrapper removes it only if its target is gone.
         */
        @Override
        public synchronized void removeChangeListener(ChangeListener listener) {
            //eliminate the provided and the dead
            reap(weakListener -> (weakListener.isZombie() || listener == weakListener.get()));
        }

        /**
         * Removing first means adding the same listener twice leaves one wrapper, for example
         * add(a), add(a) gives one registration. The nested synchronized call reuses this monitor.
         */
        @Override
        public synchronized void addChangeListener(ChangeListener listener) {
            //eliminate the provided if present
            removeChangeListener(listener);

            WeakChangeListener weakChangeListener = new WeakChangeListener(listener, this);

            listeners.add(weakChangeListener);
            // The base registry holds the wrapper, which holds the caller's listener only weakly.
            super.addChangeListener(weakChangeListener);

        }

        /**
         * Reaps the dead listeners and notifies the rest.
         */
        @Override
        protected void fireChangeEvent() {
            //reap the dead, yummy!
            reap(WeakChangeListener::isZombie);
            // A listener collected after this prune is still dropped by its wrapper's own reap
            // during dispatch.
            super.fireChangeEvent();
        }

        /**
         * Eliminates the listeners selected by the predicate from the registry.
         *
         * @param predicate the selection for reaping
         */
        protected synchronized void reap(Predicate<WeakChangeListener> predicate) {
            //clone the collection to avoid modification errors
            WeakChangeListener[] listeners = this.listeners.toArray(new WeakChangeListener[this.listeners.size()]);

            // The loop walks the array snapshot because matches are removed from the live list
            // inside the loop.
            for (int i = 0; i < listeners.length; i++) {
                WeakChangeListener l = listeners[i];

                if (predicate.test(l)) {
                    // Clearing first makes a wrapper that is still held elsewhere stop forwarding.
                    l.clear();
                    this.listeners.remove(l);
                    // Both registries are updated together so the mirror list stays in step with
                    // the base ChangeSupport.
                    super.removeChangeListener(l);
                }
            }
        }
    }


    /**
     * A WeakReference-wrapping Observable that is vulnerable to item reflection.
     */
    public static class WeakObservable extends Observable {

        /** The collection of observers. */
        private final Collection observers;

        /** Accesses the JDK observer list by reflection. */
        public WeakObservable() {
            // Reads Observable's private observer collection, the same one the base methods
            // change. Lookup failures are rethrown unchecked, so construction fails rather than
            // producing an observable without that view.
            try {
                Field field = Observable.class.getDeclaredField("obs");
                field.setAccessible(true);
                observers = (Collection) field.get(this);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Removes the provided and dead listeners.
         */
        @Override
        public final synchronized void deleteObserver(Observer o) {
            // The cast holds because addObserver is final and adds only WeakObserver wrappers. The
            // toArray snapshot lets super.deleteObserver change the collection during the loop.
            for (Object obj : Arrays.asList(observers.toArray())) {
                WeakObserver weakObserver = (WeakObserver) obj;
                Observer observer = weakObserver.get();

                // Identity of the wrapped observer decides the match. Dead wrappers go too, so
                // passing a wrapper that is still alive removes nothing.
                if (weakObserver.isZombie() || o == observer) {
                    weakObserver.clear();
                    super.deleteObserver(weakObserver);
                }
            }
        }

        /**
         * Registers a weak wrapper for the observer, replacing any existing one.
         */
        @Override
        public final synchronized void addObserver(Observer o) {
            //clean
            deleteObserver(o);

            // The source passed in is this, so a wrapper whose observer was collected removes
            // itself through deleteObserver on its next update.
            super.addObserver(new WeakObserver(o, this));
        }

        /**
         * Calls the base implementation, reaps the dead.
         *
         * @param arg the optional argument
         */
        @Override
        public void notifyObservers(Object arg) {
            //clean
            reap();
            // Observable.notifyObservers notifies only after setChanged, but the prune runs on
            // every call.
            super.notifyObservers(arg);
        }

        /**
         * Reaps the dead.
         */
        protected synchronized void reap() {
            //clean the dead
            for (Object obj : Arrays.asList(observers.toArray())) {
                WeakObserver weakObserver = (WeakObserver) obj;

                if (weakObserver.isZombie()) {
                    // Removal goes straight to the underlying collection, bypassing
                    // Observable.deleteObserver; it matches by equals, which for wrappers compares
                    // referents.
                    observers.remove(weakObserver);
                }
            }
        }
    }

    /**
     * Only hosts the nested types.
     */
    private WeakUtils() {
        //no-arg
    }


    /**
     * Caches a collection of unique weak items by reference.
     */
    public static class WeakCache<T> implements Iterable<T> {

        /**
         * Entries are unique by identity, and a collected entry stays until a contains, remove,
         * size, iterator or reap call walks past it.
         */
        private final List<WeakReference<T>> cache = new LinkedList<>();

        public synchronized void add(T obj) {
            // contains also prunes the dead entries it passes before finding a match.
            if (!contains(obj)) {
                cache.add(new WeakReference<>(obj));
            }
        }

        public synchronized void remove(T obj) {
            for (Iterator<WeakReference<T>> iterator = cache.iterator(); iterator.hasNext(); ) {
                WeakReference<T> weak = iterator.next();
                T val = weak.get();

                // Comparison is by identity, so remove(null) drops every entry whose referent has
                // been collected.
                if (obj == val) {
                    iterator.remove();
                }
            }
        }

        public synchronized boolean contains(T obj) {
            boolean isContained = false;

            // The loop stops at the first match, so dead entries after it stay until a later pass.
            for (Iterator<WeakReference<T>> contains = cache.iterator(); contains.hasNext() && !isContained; ) {
                WeakReference<T> weak = contains.next();
                T val = weak.get();

                if (val == null) {
                    contains.remove();
                } else {
                    isContained = (obj == val);
                }
            }

            return isContained;
        }

        public synchronized int size() {
            // The count excludes entries already collected, though more can die right after it is
            // taken.
            reap();
            return cache.size();
        }

        @Override
        public synchronized Iterator<T> iterator() {
            // Returns an iterator over a strong snapshot. Holding it keeps those objects alive,
            // and removing through it changes only the copy.
            List<T> copy = new LinkedList<>();

            for (Iterator<WeakReference<T>> iterator = cache.iterator(); iterator.hasNext(); ) {
                WeakReference<T> weak = iterator.next();
                T obj = weak.get();

                if (obj == null) {
                    iterator.remove();
                } else {
                    copy.add(obj);
                }
            }

            return copy.iterator();
        }

        /**
         * Unlike the other mutators, this method is not synchronized.
         */
        public void reap() {
            for (Iterator<WeakReference<T>> iterator = cache.iterator(); iterator.hasNext();) {
                WeakReference<T> weak = iterator.next();
                T val = weak.get();

                if (val == null) {
                    iterator.remove();
                }
            }
        }

        public synchronized void clear() {
            cache.clear();
        }
    }
}
