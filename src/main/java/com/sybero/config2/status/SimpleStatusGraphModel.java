/*
 * Feeds live numeric status readings into a JFreeChart time series dataset for graphing. The
 * constructor builds one AutoFillTimeSeries per StatusItem, labels it from the item's direction,
 * display name and units, and gathers all of them in a single TimeSeriesCollection. It then
 * registers itself as a recovery listener on the remotable's recovery object. Each update
 * schedules updateImpl, which reads every item's value from the shared StatusCache and appends it
 * at one common timestamp. Recovery events toggle a flag under recoveryLock, and while it is set
 * the graph records zero instead of cached values.
 */
package com.sybero.config2.status;

import com.sybero.CORBA.recovery.RecoveryEvent;
import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.AppletUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class SimpleStatusGraphModel implements Serializable, GraphModel, RecoveryListener {
    private static final long serialVersionUID = 1l;

    /**
     * Plotted for every series while recovery is in progress.
     */
    private static final Double ZERO = new Double(0);
    /**
     * Holds only the collection built in the constructor, which lets updateImpl cast its elements
     * to TimeSeriesCollection.
     */
    private final List<XYDataset> datasets = new ArrayList();
    /**
     * Links each series to the status item whose value feeds it; updateImpl removes entries
     * through the iterator when a value is not a Number.
     */
    private final List<Pair> series = new LinkedList<Pair>();
    private final StatusCache cache;
    private final Map<String, String> unitsLookup = new HashMap<String, String>();
    private final String name;
    /**
     * Read and written only inside recoveryLock blocks.
     */
    private boolean recovering = false;
    private final ConfigurationUtilities.CORBASupport remotable;
    private final Object recoveryLock = new Object();
    private boolean applicable = true;
    private final PropertyChangeSupport support;

    public SimpleStatusGraphModel(final String name,
            final StatusItem[] statusInfo,
            final StatusCache cache,
            final ConfigurationUtilities.CORBASupport remotable,
            final int interval) {
        // Uses no units and, through the next constructor, an empty range name.
        this(name, statusInfo, cache, remotable, interval, Collections.emptyMap());
    }

    public SimpleStatusGraphModel(final String name, final String rangeName,
            final StatusItem[] statusInfo, 
            final StatusCache cache,
            final ConfigurationUtilities.CORBASupport remotable,
            final int interval) {
        this(name, rangeName, statusInfo, cache, remotable, interval, Collections.emptyMap());
    }

    public SimpleStatusGraphModel(final String name, final StatusItem[] statusInfo,
            final StatusCache cache,
            final ConfigurationUtilities.CORBASupport remotable,
            final int interval,
            final Map unitsLookup) {
        // An empty range name makes the dataset's toString return an empty string.
        this(name, "", statusInfo, cache, remotable, interval, unitsLookup);
    }

    public SimpleStatusGraphModel(final String name, final String rangeName, final StatusItem[] info,
            final StatusCache cache,
            final ConfigurationUtilities.CORBASupport remotable,
            final int interval,
            final Map units) {
        this.cache = cache;
        this.name = name;
        this.remotable = remotable;
        support = new PropertyChangeSupport(this);

        // Units must be loaded before the loop, because setLabel bakes them into each series key;
        // units added later with setUnits do not relabel existing series.
        setUnits(units);

        // Subclassed only so the collection's toString returns the range name.
        final TimeSeriesCollection c = new TimeSeriesCollection() {

            @Override
            public String toString() {
                return rangeName;
            }

        };

        for(int i = 0; i < info.length; i++) {
            // The interval is handed to every series as it is created.
            final AutoFillTimeSeries ts = new AutoFillTimeSeries(info[i].getName(), Millisecond.class, interval); 
            setLabel(info[i], ts);
            series.add(new Pair(ts, info[i]));
            c.addSeries(ts);
        }

        datasets.add(c);

        remotable.getRecovery().addRecoveryListener(this);
    }

    @Override
    public XYDataset[] getDatasets() {
        return datasets.toArray(new XYDataset[datasets.size()]);
    } 

    public void setName(String name) {
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Immutable pairing of a series with its status item.
     */
    private static class Pair {

        public final TimeSeries Series;
        public final StatusItem Info;

        public Pair(final TimeSeries series, final StatusItem info) {
            this.Series = series;
            this.Info = info;
        }

    }

    @Override
    public void update() {
        // Passes updateImpl to AppletUtilities.scheduleSwingWork rather than calling it directly.
        AppletUtilities.scheduleSwingWork(this::updateImpl);
    }

    protected void updateImpl() {
        // The flag is copied once under the lock so every series in one pass sees the same
        // recovery state, even if recovery starts mid-pass.
        final boolean rec;
        synchronized(recoveryLock) {
            rec = recovering;
        }
        // One timestamp is shared by all series so their points line up on the time axis.
        final Millisecond time = new Millisecond();

        for(TimeSeriesCollection c: (List<TimeSeriesCollection>) (List) datasets) {
            Iterator<Pair> itr = series.iterator();
            while(itr.hasNext()) {
                Pair p = itr.next();
                StatusValue sv = cache.getStatus(p.Info);
                // A null status adds no point to that series on this pass.
                if(sv != null) {
                    if(sv.getValue() instanceof Number) {
                        try {
                            // A SeriesException, for example from a second add within the same
                            // millisecond period, drops only that point and lets the other series
                            // update.
                            p.Series.add(time, rec ? ZERO : (Number)sv.getValue());
                        } catch(SeriesException se) {
                        }
                    } else {
                        // The series is removed from both the collection and the list so later
                        // passes skip it; the throw ends this pass, so series after it get no
                        // point.
                        c.removeSeries(p.Series);
                        itr.remove();
                        throw new IllegalArgumentException("Status values must be an instance of Number.class to be graphed.");
                    }
                }
            }
        }
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        // Any exception from update is printed to standard error instead of reaching whoever fired
        // the change.
        try {
            update();
        } catch(Exception except) {
            except.printStackTrace(System.err);
        }
    }

    @Override
    public void recoveryInitiated(RecoveryEvent re) {
        synchronized(recoveryLock) {
            recovering = true;
        }
    }

    @Override
    public void recoveryInProgress(RecoveryEvent re) {
    }

    @Override
    public void recoveryComplete(RecoveryEvent re) {
        synchronized(recoveryLock) {
            recovering = false;
        }
    }

    @Override
    public void setInterval(int interval) {
        // Keeps roughly a minute of samples, with a floor of 100 items: an interval of 1000 gives
        // 60, raised to 100, while 100 gives 600. An interval of 0 throws ArithmeticException.
        int count = 60000 / interval;
        count = (count > 100) ? count : 100;
        for(Pair p: series) {
            p.Series.setMaximumItemCount(count);
        }
    }

    public void setUnits(StatusItem i, String units) {
        unitsLookup.put(i.getId(), units);
    }

    public void setUnits(Map m) {
        // Merges into the existing map, and entries with the same id are overwritten.
        unitsLookup.putAll(m);
    }

    @Override
    public String getUnits(StatusItem inf) {
        // Returns null for items with no units registered.
        return unitsLookup.get(inf.getId());
    }

    /**
     * Builds a key such as "Rx-" + display name + "(units)"; directions other than Input and
     * Output get no prefix, and missing units leave off the parentheses.
     */
    private void setLabel(StatusItem info, TimeSeries ts) {
        StringBuilder builder = new StringBuilder();
        if(info.getDirection().equals(Direction.Input)) {
            builder.append("Rx-");
        } else if(info.getDirection().equals(Direction.Output)) {
            builder.append("Tx-");
        }

        builder.append(info.getDisplayName());

        final String units = unitsLookup.get(info.getId());
        if(units != null) {
            builder.append("(").append(units).append(")");
        }

        ts.setKey(builder.toString());
    }

    @Override
    public boolean isApplicable() {
        return applicable;
    }

    @Override
    public void setApplicable(final boolean app) {
        // Fires only when the value actually changes, under the property name "hintApplicable".
        if(applicable != app) {
            final boolean old = applicable;
            applicable = app;
            support.firePropertyChange("hintApplicable", old, applicable);
        }
    }

    @Override
    public synchronized void removePropertyChangeListener(String propName, PropertyChangeListener l) {
        support.removePropertyChangeListener(propName, l);
    }

    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    @Override
    public synchronized void addPropertyChangeListener(String propName, PropertyChangeListener l) {
        support.addPropertyChangeListener(propName, l);
    }

    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    @Override
    public String toString() {
        // Lets the model appear by its name in lists and combo boxes.
        return getName();
    }

}
