// Stand-in for the JxBrowser browser-engine API: the stand-in's own registry of event observers by event class,
// used by the engine, the browser and the navigation.
package com.teamdev.jxbrowser.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Observers {

    private final List<Entry<?>> entries = new CopyOnWriteArrayList<>();

    public <E> Subscription on(Class<E> type, Observer<E> observer) {
        final Entry<E> entry = new Entry<>(type, observer);
        entries.add(entry);
        return entry;
    }

    /** Tells the observers of the event's class; an observer's failure does not stop the rest. */
    public void fire(Object event) {
        for (Entry<?> entry : entries) {
            entry.deliver(event);
        }
    }

    public void clear() {
        entries.clear();
    }

    private final class Entry<E> implements Subscription {
        private final Class<E> type;
        private final Observer<E> observer;

        Entry(Class<E> type, Observer<E> observer) {
            this.type = type;
            this.observer = observer;
        }

        void deliver(Object event) {
            if (type.isInstance(event)) {
                try {
                    observer.on(type.cast(event));
                } catch (RuntimeException e) {
                    Logger.getLogger(Observers.class.getName()).log(Level.WARNING, "event observer failed", e);
                }
            }
        }

        @Override
        public void unsubscribe() {
            entries.remove(this);
        }

        @Override
        public boolean isUnsubscribed() {
            return !entries.contains(this);
        }
    }
}
