package com.sybero.unc.beans;

import com.sybero.CORBA.NA_CONTROL.NA_System;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.unc.NaUNC;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JFormattedTextField;

/**
 * <p>Manages a cache of all the defined SybeRo UNCs per the contract defined in {@code NaUNC.Provider}.</p>
 *
 * <p>Setting the stub does not perform any refresh; {@code refresh} must be called to retrieve the UNC list
 * from the {@code NA_System} on the server.</p>
 */
public class NaUNCManager implements NaUNC.Provider {
    /**
     * @deprecated
     */
    @Deprecated
    public static final String PROPERTY_LOGGER = "logger";

    /** Property name for a remote stub reference, see {@link NA_System} */
    public static final String PROPERTY_STUB = "stub";

    /** The helper that fires bound property updates */
    private final PropertyChangeSupport support;
    /**
     * Guards uncList and uncs together; the stub field is guarded by the instance monitor instead,
     * so the two locks never protect the same state.
     */
    private final Object Lock = new Object();
    private final List<NaUNC> uncList = new ArrayList<NaUNC>();
    private final BucketMap uncs = new BucketMap();
    private NA_System system = null;
    private NaUNC.SemanticEqualityComparator comparator = new NaUNC.DefaultSemanticEqualityComparator();
    /**
     * Creates a new manager.
     */
    public NaUNCManager() {
        // Listeners receive this manager as the event source.
        support = new PropertyChangeSupport(this);
    }

    /**
     * @param system SybeRo stub used by {@link #refresh()}; may be <code>null</code>, in which case refresh
     * does nothing.
     * @see #refresh()
     */
    public synchronized void setStub(NA_System system) {
        NA_System old = this.system;
        this.system = system;
        // PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting
        // the same stub again notifies nobody.
        firePropertyChange(PROPERTY_STUB, old, this.system);
    }

    /**
     * @return SybeRo stub used for remote communication.
     */
    public synchronized NA_System getStub() {
        return system;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public final void setLogger(final Logger logger) {
        /* deprecated */
    }

    /**
     * <p>Performs the server-side {@code NA_System.GetUNCList()} to initialize the list. This is conditionally
     * performed based on the following criteria:</p>
     * <ol>
     *  <li>A non-null {@code NA_System} must exist.</li>
     *  <li>The cached items are replaced only if the retrieved list differs from them according to the
     *  comparator; a "refresh" property change is then fired.</li>
     * </ol>
     * @see NaUNCManager#setStub(NA_System)
     */
    public void refresh() throws NaSystemException {
        // The stub is read once through the synchronized getter, and the remote call runs without
        // holding either lock, so readers are not blocked while the server answers.
        NA_System stub = this.getStub();
        if (stub != null) {
            try {
                NA_UNC[] uncs = stub.GetUNCList();
                Map<NaUNC.Device, List<NaUNC>> map = new HashMap<NaUNC.Device, List<NaUNC>>();
                List<NaUNC> list = new ArrayList<NaUNC>();
                NaUNC[] naUncs = new NaUNC[uncs.length];
                for (int i = 0; i < naUncs.length; i++) {
                    naUncs[i] = new NaUNC(uncs[i]);
                }
                list.addAll(Arrays.asList(naUncs));
                // When the server's list matches the cache element by element in the same order,
                // the cache is left alone and no event is fired.
                if (!equals(this.uncList, list)) {
                    for (NaUNC unc : list) {
                        // Builds per-device buckets that keep the server's order within each
                        // device.
                        List<NaUNC> ds = map.get(unc.getDevice());
                        if (ds == null)
                            map.put(unc.getDevice(), ds = new ArrayList<NaUNC>());
                        ds.add(unc);
                    }
                    // The map and the flat list are replaced under one lock, so readers never see
                    // them from different refreshes.
                    synchronized (Lock) {
                       this.uncs.clear();
                       this.uncs.putAll(map);
                       this.uncList.clear();
                       this.uncList.addAll(list);
                    }
                    // Fired after the lock is released, on the thread that called refresh; false
                    // to true always differs, so every real change is reported.
                    firePropertyChange("refresh", false, true);
                }
            } catch (NA_Exception e) {
                // A failure from GetUNCList is thrown before the swap, so the previous cache stays
                // in place.
                throw new NaSystemException("Failed to refresh UNC list", e);
            }
        }
    }

    public NaUNC.SemanticEqualityComparator getComparator() {
        return comparator;
    }

    public void setComparator(NaUNC.SemanticEqualityComparator comparator) {
        // Null is rejected because equals(List, List) calls the comparator without checking.
        if (comparator == null)
            throw new IllegalArgumentException("comparator cannot be null");
        this.comparator = comparator;
    }

    /**
     * Order-sensitive pairwise comparison: the same UNCs in a different order count as different.
     * Two empty lists are equal.
     */
    protected boolean equals(List<NaUNC> l0, List<NaUNC> l1) {
        NaUNC.SemanticEqualityComparator c = getComparator();
        ListIterator<NaUNC> i0 = l0.listIterator();
        ListIterator<NaUNC> i1 = l1.listIterator();
        while (i0.hasNext() && i1.hasNext())
            if (!c.equals(i0.next(), i1.next()))
                return false;

        // Equal only when both iterators run out together; for [A, B] against [A, B, C] the loop
        // ends with one element left, giving false.
        return !(i0.hasNext() || i1.hasNext());
    }

    /**
     * Archetypal filter example for serial paths.
     */
    public static class SerialUNCFilter extends DefaultFilter {
        public SerialUNCFilter(NaUNC.Direction direction) {
            // Serial filters are built with a null stream and only fix direction and device.
            super(null, direction, NaUNC.Device.Serial);
        }

        /**
         * Filter for serial input paths.
         */
        public static final class SerialInputUNCFilter extends SerialUNCFilter {
            public SerialInputUNCFilter() {
                super(NaUNC.Direction.Input);
            }
        }

        /**
         * Filter for serial output paths.
         */
        public static final class SerialOutputUNCFilter extends SerialUNCFilter {
            public SerialOutputUNCFilter() {
                super(NaUNC.Direction.Output);
            }
        }
    }

    public static class NaSystemException extends Exception {
        public NaSystemException(NA_Exception e) {
            // The message ends with the error code in parentheses, e.g. sMsg "timeout" with code 5
            // gives "timeout (5)".
            super(e.sMsg + " (" + e.lErrorCode + ")", e);
        }
        public NaSystemException(String msg, NA_Exception e) {
            // Gives "<msg>: <sMsg> (<code>)" with the cause kept.
            super("" + msg + ": " + e.sMsg + " (" + e.lErrorCode + ")", e);
        }
    }

    public static class DataFlowUNCFilter extends DefaultFilter {
        public DataFlowUNCFilter(NaUNC.Stream stream, NaUNC.Direction direction) {
            super(stream, direction, NaUNC.Device.DataFlow);
        }
    }

    /**
     * Map of UNC lists keyed by device. Lists are copied when stored and when the map is copied, so callers
     * never share the internally held lists.
     */
    protected static class BucketMap extends HashMap<NaUNC.Device, List<NaUNC>> {
        /**
         * {@inheritDoc}
         */
        @Override
        public Object clone() {
            // Returns a map whose lists are copies, unlike HashMap's clone, which would share the
            // stored lists.
            return copy();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<NaUNC> put(NaUNC.Device device, List<NaUNC> ls) {
            // Every non-null List is a Collection, so it is copied before storing; a null list is
            // stored as null.
            List<NaUNC> n = (ls instanceof Collection) ? new ArrayList<NaUNC>(ls) : ls;
            return super.put(device, n);
        }

        /**
         * @return A copy of this map, with each device's list copied as well
         */
        public Map<NaUNC.Device, List<NaUNC>> copy() {
            BucketMap cp = new BucketMap();
            for (NaUNC.Device key : keySet()) {
                List<NaUNC> v = get(key);
                // Copies each list but not the NaUNC objects, which stay shared with the cache.
                cp.put(key, new ArrayList<NaUNC>(Arrays.asList(v.toArray(new NaUNC[v.size()]))));
            }
            return cp;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<NaUNC.Device, List<NaUNC>> getUNCMap() {
        synchronized (Lock) {
            // Copied under the lock so the snapshot comes from a single refresh.
            return this.uncs.copy();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<NaUNC> getUNCList() {
        synchronized (Lock) {
            // Returns a fresh list, so callers can change it without touching the cache.
            return new ArrayList<NaUNC>(Arrays.asList(this.uncList.toArray(new NaUNC[this.uncList.size()])));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NaUNC[] filter(final NaUNC.Filter filter) {
        // The filter runs with Lock held; callbacks into getUNCMap or getUNCList from the same
        // thread re-enter the monitor without blocking.
        synchronized (Lock) {
            if (filter == null) {
                // A null filter returns every cached UNC, taken from a copy.
                List<NaUNC> uncList = getUNCList();
                return uncList.toArray(new NaUNC[uncList.size()]);
            }
            return filter.getUncs(this);
        }
    }

    /**
     * Looks for a suitable template for a given unc among the provider's UNCs of the same device.
     * @param unc cannot be null; this is the unc we are looking for it's template for
     * @param provider optional; can be null
     * @return true if an incomplete unc (a template) exists for the unc's device.
     */
    public static boolean isTemplated(NaUNC unc, NaUNC.Provider provider) {
        boolean b = false;
        if (provider != null) {
            // For this class the map is a copy, so iterating it needs no lock.
            Map<NaUNC.Device, List<NaUNC>> m = provider.getUNCMap();
            List<NaUNC> l = m.get(unc.getDevice());
            if (l != null) {
                // The loop body is empty: the update clause records whether the current UNC is
                // incomplete, and the loop stops at the first one. With no provider or no bucket
                // for the device, the result is false.
                for (Iterator<NaUNC> i = l.iterator(); i.hasNext() && !b; b = i.next().isIncomplete())
                    ;
            }
        }
        return b;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NaUNC lookup(String pattern) {
        return lookup(pattern, new NaUNC.DefaultFormat());
    }

    /**
     * <p>Looks up a UNC from the internal list. Note: In keeping with other lookup routines, a new UNC is constructed
     * to indicate an unknown reference.</p>
     */
    public NaUNC lookup(String pattern, JFormattedTextField.AbstractFormatter format) {
        ArrayList<NaUNC> uncs;
        synchronized (Lock) {
            // Only the snapshot is taken under the lock; matching, which may call a formatter,
            // runs outside it.
            uncs = new ArrayList<NaUNC>(Arrays.asList(this.uncList.toArray(new NaUNC[this.uncList.size()])));
        }
        return lookup(pattern, format, uncs);
    }

    /**
     * Evaluates the specified pattern against both the Path and Channel name respectively. So too the text
     * produced by the default format will also be checked.
     *
     * @param pattern cannot be null
     * @param uncs local list to iterate
     * @return matching UNC or a new UNC as the result of a rudimentary received pattern based lookup.
     */
    public static NaUNC lookup(String pattern, List<NaUNC> uncs) {
        // Never returns null; an unmatched pattern yields a new NaUNC built from it.
        return lookup(pattern, new NaUNCSelector.FormatterAdapter(new NaUNC.DefaultFormat()), uncs);
    }

    /**
     * Finds unc with respect to Path, Channel Name and the default formatted text representation.
     * @param pattern cannot be null; e.g. channel name, UNC string or by the UNC's Path
     * @param uncs list to iterate
     * @return unc or null if not found.
     */
    public static NaUNC find(String pattern, List<NaUNC> uncs) {
        return find(pattern, new NaUNCSelector.FormatterAdapter(new NaUNC.DefaultFormat()), uncs);
    }

    /**
     * @see #find(java.lang.String, java.util.List)
     * @param pattern cannot be null; channel name, UNC string or by the UNC's Path
     * @param formatter optional; may be null; its text for each unc is used as one of the search vectors when looking for matches
     */
    public static NaUNC find(String pattern, JFormattedTextField.AbstractFormatter formatter, List<NaUNC> uncs) {
        if (pattern == null)
			throw new IllegalArgumentException("pattern cannot be null");
        NaUNC result = null;
        // Stops at the first match, so list order decides between candidates.
        for (Iterator<NaUNC> i = uncs.iterator(); result == null && i.hasNext();) {
            NaUNC unc = i.next();
            if (unc != null)
                try {
                    // The path is compared ignoring case, the channel name with exact case.
                    if (pattern.equalsIgnoreCase(unc.getPath()))
                        result = unc;
                    else {
                        String name = unc.getChannel().getName();
                        // An empty pattern or an empty channel name never matches by name.
                        if (!pattern.isEmpty() && !name.isEmpty() && pattern.equals(name))
                            result = unc;
                        else if (formatter != null) {
                            String format = formatter.valueToString(unc);
                            // Formatted text equal to the channel name is skipped, so the name
                            // cannot match ignoring case by that route.
                            if ((format != null) && !format.equals(name) && pattern.equalsIgnoreCase(format))
                                result = unc;
                        }
                    }
                } catch (ParseException e) {
                    // A formatter failure aborts the whole search as an unchecked exception.
                    throw new RuntimeException(e);
                }
        }
        return result;
    }

    /**
     * @see #lookup(java.lang.String, java.util.List)
     * @param pattern cannot be null; e.g. channel name, UNC string or by the UNC's Path
     * @param formatter optional; may be null
     */
    public static NaUNC lookup(String pattern, JFormattedTextField.AbstractFormatter formatter, List<NaUNC> uncs) {
        NaUNC result = find(pattern, formatter, uncs);
        // Unknown patterns become a new NaUNC instead of null, so callers always get a value.
        return result == null ? new NaUNC(pattern) : result;
    }

    /**
     * {@inheritDoc}
     * @throws RuntimeException if the formatter fails to format a UNC
     */
    @Override
    public NaUNC lookup(String pattern, Format format) {
        // The Format is wrapped so the same formatter-based search serves both kinds of format.
        return lookup(pattern, new NaUNCSelector.FormatterAdapter(format));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NaUNC lookup(NaUNC unc) {
        return lookup(unc, new NaUNC.DefaultFormat());
    }

    /**
     * @see #lookup(com.sybero.unc.NaUNC, java.text.Format)
     */
    public NaUNC lookup(NaUNC unc, JFormattedTextField.AbstractFormatter format) {
        ArrayList<NaUNC> uncs;
        synchronized (Lock) {
            uncs = new ArrayList<NaUNC>(Arrays.asList(this.uncList.toArray(new NaUNC[this.uncList.size()])));
        }
        return lookup(unc, format, uncs);
    }

    /**
     * @see #lookup(com.sybero.unc.NaUNC, java.text.Format)
     */
    public static NaUNC lookup(NaUNC unc, List<NaUNC> uncs) {
        return lookup(unc, new NaUNCSelector.FormatterAdapter(new NaUNC.DefaultFormat()), uncs);
    }

    public static NaUNC lookup(NaUNC unc, JFormattedTextField.AbstractFormatter format, List<NaUNC> uncs) {
        NaUNC result = find(unc, format, uncs);
        // An unmatched UNC yields a new NaUNC built from it rather than null.
        return result == null ? new NaUNC(unc) : result;
    }

    public static NaUNC find(NaUNC unc, List<NaUNC> uncs) {
        return find(unc, new NaUNCSelector.FormatterAdapter(new NaUNC.DefaultFormat()), uncs);
    }

    /**
     * <p>Matches by equality first, then by equal formatted text; if neither matches, the unc's formatted text is
     * searched as a pattern.</p>
     *
     * @param unc can not be null
     * @param formatter optional; may be null; when provided, its text is used to match the unc against the list
     * @return null if no matching unc is found in the given list
     */
    public static NaUNC find(NaUNC unc, JFormattedTextField.AbstractFormatter formatter, List<NaUNC> uncs) {
        // Null is rejected before the loop.
        if (unc == null)
	        throw new IllegalArgumentException("pattern cannot be null");
        NaUNC result = null;
        for (Iterator<NaUNC> i = uncs.iterator(); result == null && i.hasNext();) {
            NaUNC u = i.next();
            if (u != null)
                try {
                    // Equality is tried first, then exact equality of the formatted text of both
                    // UNCs.
                    if (unc.equals(u))
                        result = u;
                    else if (formatter != null && formatter.valueToString(u).equals(formatter.valueToString(unc)))
                        result = u;
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
        }
        if (result == null && formatter != null) {
            try {
                // Falls back to the text search, which also matches by path ignoring case and by
                // channel name.
                return find(formatter.valueToString(unc), formatter, uncs);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * <p>Looks up the unc in the internal list, using the given {@code Format} to compare text representations.</p>
     *
     * @param unc the unc to look for
     * @param format format wrapped as the formatter used for matching
     */
    @Override
    public NaUNC lookup(NaUNC unc, Format format) {
        return lookup(unc, new NaUNCSelector.FormatterAdapter(format));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(listener);
    }

    /**
     * Returns the helper's hasListeners method.
     *
     * @param propertyName the name of the property of interest
     * @return true if there are any listeners for the specified property
     * @see PropertyChangeSupport#hasListeners
     */
    public boolean hasListeners(String propertyName) {
        return this.support.hasListeners(propertyName);
    }

    /**
     * Returns the helper's getPropertyChangeListeners method.
     *
     * @param propertyName the name of the property of interest
     * @return an array of listeners for the specified property
     * @see PropertyChangeSupport#getPropertyChangeListeners
     */
    public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
        return this.support.getPropertyChangeListeners(propertyName);
    }

    /**
     * Returns the helper's getPropertyChangeListeners method.
     *
     * @return an array of all registered listeners
     * @see PropertyChangeSupport#getPropertyChangeListeners
     */
    public PropertyChangeListener[] getPropertyChangeListeners() {
        return this.support.getPropertyChangeListeners();
    }

    /**
     * Fires a {@code PropertyChangeEvent} with the given name and values to any registered listeners.
     *
     * @param propertyName the programmatic name of the property that was changed
     * @param oldValue the old value of the property
     * @param newValue the new value of the property
     *
     * @see PropertyChangeSupport#firePropertyChange(String, Object, Object)
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        this.support.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Fires a {@code PropertyChangeEvent} with the given name and primitive {@code boolean} values
     * to any registered listeners.
     *
     * @param propertyName the name of the property
     * @param oldValue the old value of the property
     * @param newValue the new value of the property
     *
     * @see PropertyChangeSupport#firePropertyChange(String, boolean, boolean)
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        this.support.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Fires a {@code PropertyChangeEvent} with the given name and primitive {@code int} values
     * to any registered listeners.
     *
     * @param propertyName the name of the property
     * @param oldValue the old value of the property
     * @param newValue the new value of the property
     *
     * @see PropertyChangeSupport#firePropertyChange(String, int, int)
     */
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        this.support.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Fires a {@code PropertyChangeEvent} with the given values to any registered listeners.
     *
     * @param event the event object describing the property change
     *
     * @see PropertyChangeSupport#firePropertyChange(PropertyChangeEvent)
     */
    public void firePropertyChange(PropertyChangeEvent event) {
        this.support.firePropertyChange(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }

    /** @throws UnsupportedOperationException always */
    @Deprecated
    protected Logger createDefaultLogger() throws UnsupportedOperationException {
        // Always throws; nothing in this class calls it.
        throw new UnsupportedOperationException();
    }
}
