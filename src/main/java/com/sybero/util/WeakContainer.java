package com.sybero.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WeakContainer<T> {
    private final List<WeakReference<T>> list = new LinkedList<WeakReference<T>>();

    /**
     * Removing equal entries first means each object is held once and moves to the end of the
     * list.
     */
    public synchronized <U extends T> U add(U o) {
        prune(); // prune any before adding more.
        remove(o); // remove from the collection so it can be added again
        list.add(new WeakReference<T>(o));

        return o;
    }

    /**
     * Removes every reference to an object equal to the given one, along with cleared references.
     */
    public synchronized void remove(T o) {
        if (o != null) {
            Iterator<WeakReference<T>> iterator = list.iterator();
            WeakReference<T> ref;
            T value;

            while (iterator.hasNext()) {
                ref = iterator.next();
                value = ref.get();

                // Cleared references are dropped along the way.
                if ((value == null) || value.equals(o)) {
                    iterator.remove();
                }
            }
        }
    }

    public synchronized void clear() {
        list.clear();
    }

    /**
     * Returns a new list of strong references, which keep the objects alive while the caller holds
     * it. Cleared entries are pruned during the pass.
     */
    public synchronized Collection<T> contents() {
        List<T> exact = new LinkedList<T>();
        Iterator<WeakReference<T>> iterator = list.iterator();
        WeakReference<T> ref;
        T value;
        while (iterator.hasNext()) {
            ref = iterator.next();
            value = ref.get();

            if (value == null) {
                iterator.remove();
            } else {
                exact.add(value);
            }
        }
        return exact;
    }

    /**
     * Prune all references that no longer point to a valid object.
     */
    public synchronized void prune() {
        Iterator<WeakReference<T>> iterator = list.iterator();
        WeakReference<T> ref;
        T value;
        while (iterator.hasNext()) {
            ref = iterator.next();
            value = ref.get();

            if (value == null) {
                iterator.remove();
            }
        }
    }
}
