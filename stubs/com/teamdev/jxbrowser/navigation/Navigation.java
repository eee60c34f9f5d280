// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.navigation.Navigation): loading pages and
// the back/forward history of a browser.
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.event.Callbacks;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Observers;
import com.teamdev.jxbrowser.event.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Unlike JxBrowser, where Navigation is an interface obtained from a browser, this stub is a final
 * class that does its loading through a Loader passed in by its owner.
 */
public final class Navigation {

    /** Does the loading for the navigation (the browser). */
    public interface Loader {
        /**
         * @param historyIndex the history entry the load replaces, or -1 to add an entry
         */
        void load(String url, byte[] form, boolean ignoreCache, int historyIndex);
    }

    private final Loader loader;
    private final Callbacks callbacks = new Callbacks();
    private final Observers observers = new Observers();
    private final List<NavigationEntry> entries = new ArrayList<>();
    private int index = -1;
    private volatile boolean loading;

    public Navigation(Loader loader) {
        this.loader = loader;
    }

    public void loadUrl(String url) {
        loader.load(url, null, false, -1);
    }

    public void reload() {
        reload(false);
    }

    public void reloadIgnoringCache() {
        reload(true);
    }

    private void reload(boolean ignoreCache) {
        final String url;
        final int at;
        synchronized (this) {
            if (index < 0) {
                return;
            }
            url = entries.get(index).url();
            at = index;
        }
        loader.load(url, null, ignoreCache, at);
    }

    public void goBack() {
        final String url;
        final int at;
        synchronized (this) {
            if (index <= 0) {
                return;
            }
            at = index - 1;
            url = entries.get(at).url();
        }
        loader.load(url, null, false, at);
    }

    public void goForward() {
        final String url;
        final int at;
        synchronized (this) {
            if (index >= entries.size() - 1) {
                return;
            }
            at = index + 1;
            url = entries.get(at).url();
        }
        loader.load(url, null, false, at);
    }

    public synchronized boolean canGoBack() {
        return index > 0;
    }

    public synchronized boolean canGoForward() {
        return index < entries.size() - 1;
    }

    public boolean isLoading() {
        return loading;
    }

    public synchronized int currentEntryIndex() {
        return index;
    }

    public synchronized int entryCount() {
        return entries.size();
    }

    public synchronized NavigationEntry entryAtIndex(int i) {
        return entries.get(i);
    }

    public <C> void set(Class<C> type, C callback) {
        callbacks.set(type, callback);
    }

    public <C> void remove(Class<C> type) {
        callbacks.remove(type);
    }

    public <C> Optional<C> get(Class<C> type) {
        return callbacks.get(type);
    }

    public <E> Subscription on(Class<E> type, Observer<E> observer) {
        return observers.on(type, observer);
    }

    /** Set by the loader while a load runs. */
    public void loading(boolean loading) {
        this.loading = loading;
    }

    /** Records a loaded page in the history. */
    public synchronized void committed(String url, int historyIndex) {
        // loading, committed, fire and clear are not part of JxBrowser's public Navigation; the
        // stub's loader uses them to keep history and tell observers. An index that is negative or
        // out of range drops the entries after the current one before appending.
        if (historyIndex < 0 || historyIndex >= entries.size()) {
            while (entries.size() > index + 1) {
                entries.remove(entries.size() - 1);
            }
            entries.add(new NavigationEntry(url));
            index = entries.size() - 1;
        } else {
            entries.set(historyIndex, new NavigationEntry(url));
            index = historyIndex;
        }
    }

    /** Tells the observers. */
    public void fire(Object event) {
        observers.fire(event);
    }

    /** Drops all observers (the browser closed). */
    public void clear() {
        observers.clear();
    }
}
