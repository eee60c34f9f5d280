/*
 * Replaces the storage of Swing's EventListenerList with a map from listener type to a list of
 * listeners wrapped in WeakUtils.WeakOptional. add and remove change that map under the object's
 * lock. Every query first runs a prune pass that drops wrappers reporting isZombie, then builds a
 * fresh list of the listeners whose get() is still non-null, and that list is what callers
 * receive. getListenerList flattens that snapshot into the superclass's layout of type/listener
 * pairs.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.logging.Formatters;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

/**
 * EventListenerList that holds its listeners weakly and drops collected ones.
 */
public class EmptyEventListenerList extends EventListenerList {

    /**
     * Maps each listener type to its registrations in add order; every override here reads and
     * writes this map rather than the superclass's array.
     */
    private final Map<Class<?>, ArrayList<WeakUtils.WeakOptional<EventListener>>> lookup = new HashMap<>();
    /**
     * Shared immutable empty list returned when a type has no registrations; callers must not add
     * to it.
     */
    private final List<EventListener> EMPTY = Collections.emptyList();
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EventListenerList: ");
        for (Map.Entry<Class<?>, ArrayList<WeakUtils.WeakOptional<EventListener>>> entry : lookup.entrySet()) {
            Class<?> type = entry.getKey();
            ArrayList<WeakUtils.WeakOptional<EventListener>> listeners = entry.getValue();
            sb.append(", type=").append(type).append(", ")
                    .append(Formatters.ArrayMessage.jsonArray("listeners", listeners.toArray()));
        }
        return sb.toString();
    }

    @Override
    public synchronized <T extends EventListener> void remove(Class<T> t, T l) {
        ArrayList<WeakUtils.WeakOptional<EventListener>> listeners = this.lookup.get(t);
        if (listeners != null) {
            Iterator<WeakUtils.WeakOptional<EventListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                EventListener listener = iterator.next().get();
                if (listener != null && l.equals(listener)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public synchronized <T extends EventListener> void add(Class<T> t, T l) {
        ArrayList<WeakUtils.WeakOptional<EventListener>> listeners = this.lookup.get(t);
        if (listeners == null) {
            listeners = new ArrayList<>();
            this.lookup.put(t, listeners);
        }
        // Duplicates are kept, so adding the same listener twice makes it count twice.
        listeners.add(WeakUtils.WeakOptional.of(l));
    }

    @Override
    public int getListenerCount(Class<?> aClass) {
        // Counts only listeners still present after pruning, so the count can drop without any
        // remove call.
        List<EventListener> listeners = prune(aClass);
        return listeners == null ? 0 : listeners.size();
    }

    @Override
    public int getListenerCount() {
        // Totals over a single snapshot of all types.
        return getListenerCount(prune());
    }
    
    private int getListenerCount(Map<Class<?>, List<EventListener>> entries) {
        int count = 0;
        for (List<EventListener> listeners : entries.values()) {
            count = count + listeners.size();
        }
        return count;
    }

    @Override
    public <T extends EventListener> T[] getListeners(Class<T> c) {
        List<EventListener> listeners = prune(c);
        if (listeners == null) {
            // Array.newInstance builds an array of the runtime type c, for example an
            // ActionListener[], so the cast to T[] holds when the caller uses it.
            return (T[]) Array.newInstance(c, 0);
        }
        EventListener [] result = (EventListener[]) Array.newInstance(c, listeners.size());
        for (int i = 0; i < result.length; i++) {
            result[i] = listeners.get(i);
        }
        return (T[]) result;
    }

    @Override
    public Object[] getListenerList() {
        Map<Class<?>, List<EventListener>> entries = prune();
        // Two slots per listener, the type and then the listener, as the superclass lays out its
        // list; types come in HashMap order, not the order they were first added.
        Object [] results = new Object[getListenerCount(entries) * 2];
        int i = 0;
        for (Map.Entry<Class<?>, List<EventListener>> entry : entries.entrySet()) {
            Class type = entry.getKey();
            List<EventListener> listeners = entry.getValue();
            for (EventListener listener : listeners) {
                results[i] = type;
                results[i + 1] = listener;
                i = i + 2;
            }
        }
        return results;
    }
    
    /**
     * Runs the zombie sweep on the type's stored list, then copies listeners with a non-null get()
     * into a new list, so callers iterate a copy outside the lock.
     */
    private synchronized List<EventListener> prune(Class<?> c) {
        List<EventListener> result = EMPTY;
        ArrayList<WeakUtils.WeakOptional<EventListener>> listeners = lookup.get(c);
        prune(listeners);
        if (listeners != null) {
            result = new ArrayList<>(listeners.size());
            for (WeakUtils.WeakOptional<EventListener> listener : listeners) {
                EventListener elistener = listener.get();
                if (elistener != null) {
                    result.add(elistener);
                }
            }
        }
        return result;
    }
    
    /**
     * Not synchronized itself; both callers hold the lock. Removes wrappers reporting isZombie
     * from the stored list; a wrapper whose get() is null but which is not a zombie stays stored
     * and is only left out of the result.
     */
    private List<EventListener> prune(ArrayList<WeakUtils.WeakOptional<EventListener>> listeners) {
        List<EventListener> results = null;
        if (listeners != null) {
            results = new ArrayList<>(listeners.size());
            Iterator<WeakUtils.WeakOptional<EventListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakUtils.WeakOptional<EventListener> listener = iterator.next();
                if (listener.isZombie()) {
                    iterator.remove();
                } else {
                    EventListener elistener = listener.get();
                    if (elistener != null) {
                        results.add(elistener);
                    }
                }
            }
        }
        // A null list yields the shared EMPTY.
        return results == null ? EMPTY : results;
    }
    
    private synchronized Map<Class<?>, List<EventListener>> prune() {
        // Types whose lists are now empty still get an entry, which adds nothing to counts or
        // pairs.
        Map<Class<?>, List<EventListener>> result = new HashMap<>();
        for (Map.Entry<Class<?>, ArrayList<WeakUtils.WeakOptional<EventListener>>> entry : lookup.entrySet()) {
            result.put(entry.getKey(), prune(entry.getValue()));
        }
        return result;
    }
}
