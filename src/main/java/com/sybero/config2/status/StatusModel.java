/*
 * Presents a list of status items as a one-row Swing table, one column per item, where each cell
 * holds that item's StatusValue. update schedules updateImpl, which copies every item's current
 * value from the StatusCache into values and signals that row 0 changed. When recovery begins,
 * recoveryInitiated snapshots the cached values, wrapped in StatusCache.NoStatus, into
 * recoveryValues. getValueAt serves that snapshot until recoveryComplete clears the flag. Each
 * recovery event fires a structure change so listeners rebuild the table, and the model also keeps
 * per-item units and an applicable property.
 */
package com.sybero.config2.status;

import com.sybero.CORBA.recovery.RecoveryEvent;
import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.AppletUtilities;
import com.sybero.util.Applicable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class StatusModel extends AbstractTableModel implements Updatable, RecoveryListener, UnitsLookup, Applicable {

    private static final long serialVersionUID = 1l;

    /**
     * Column order follows this list; column index i shows item i.
     */
    private final List<StatusItem> descriptorList;
    /**
     * Both value maps are keyed by item id and wrapped with Collections.synchronizedMap.
     */
    private final Map<String, StatusValue> values =
            Collections.synchronizedMap(new HashMap<>());
    private final Map<String, StatusValue> recoveryValues =
            Collections.synchronizedMap(new HashMap<>());

    private final StatusCache cache;
    private final String name;
    private final ConfigurationUtilities.CORBASupport info;
    private final Map<String, String> unitsLookup = new HashMap<>();
    private boolean recovering = false;
    private boolean applicable = true;
    private final Object recoveryLock = new Object();
    private final PropertyChangeSupport support;

    public StatusModel(final String name, final StatusCache cache,
                       final ConfigurationUtilities.CORBASupport info) {
        this(name, new StatusItem[0], cache, info);
    }

    public StatusModel(final String name, final StatusItem[] statusItems,
                       final StatusCache cache,
                       final ConfigurationUtilities.CORBASupport info) {
        this.name = name;
        this.cache = cache;
        this.info = info;
        support = new PropertyChangeSupport(this);
        // Copied into an ArrayList because Arrays.asList has a fixed size, and setStatusItems must
        // be able to clear and refill it.
        descriptorList = new ArrayList(Arrays.asList(statusItems));

        this.info.getRecovery().addRecoveryListener(this);
    }

    public StatusItem[] getStatusItems() {
        return descriptorList.toArray(new StatusItem[descriptorList.size()]);
    }

    public void setStatusItems(StatusItem... items) {
        descriptorList.clear();
        descriptorList.addAll(Arrays.asList(items));
        // The column count may change, so a structure change is fired rather than a data change.
        fireTableStructureChanged();
    }

    public void setStatusItems(Collection<StatusItem> items) {
        setStatusItems(items.toArray(new StatusItem[items.size()]));
    }

    public StatusModel(String name,
                       StatusItem[] statusItems,
                       StatusCache cache,
                       ConfigurationUtilities.Remotable info,
                       Map  labelsLookup) {
        this(name, statusItems, cache, info);
        Iterator keys = labelsLookup.keySet().iterator();
        while (keys.hasNext()){
            Object key = keys.next();
            // Looks entries up by key.toString() and casts keys and values to String, so a map
            // holding anything other than String pairs throws ClassCastException.
            Object value = labelsLookup.get(key.toString());
            unitsLookup.put((String)key, (String)value);
        }
    }

    @Override
    public Class getColumnClass(final int columnIndex) {
        return StatusValue.class;
    }

    @Override
    public String getColumnName(final int column) {
        // The column index must be below getColumnCount, or the list throws
        // IndexOutOfBoundsException.
        return descriptorList.get(column).getDisplayName();
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return descriptorList.size();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        synchronized(recoveryLock) {
            final StatusItem si = descriptorList.get(columnIndex);
            // Returns null for an item with no stored value, including items whose cache status
            // was null when recovery began.
            return (recovering ? recoveryValues : values).get(si.getId());
        }
    }

    @Override
    public String getName() {
        // While recovery is in progress the table is titled "Contacting Server..." instead of its
        // name.
        return recovering ? "Contacting Server..." : name;
    }

    @Override
    public String toString() {
        return getName();
    }

    public StatusCache getCache() {
        return cache;
    }

    public Format getCustomFormat(final StatusItem si) {
        // Returns null if nothing is stored under the id, and throws ClassCastException if the
        // stored object is not a Format.
        return (Format)getCache().getValue(si.getId());
    }

    @Override
    public void update() {
        AppletUtilities.scheduleSwingWork(this::updateImpl);
    }

    protected void updateImpl() {
        for(final StatusItem item : descriptorList) {
            final StatusValue val = getCache().getStatus(item);
            // Values are written even during recovery, but cells keep showing the snapshot until
            // recoveryComplete; a null status is stored as null.
            values.put(item.getId(), val);
        }

        // The table has only row 0, so that single row is refreshed.
        fireTableRowsUpdated(0, 0);
    }

    @Override
    public void recoveryInitiated(RecoveryEvent re) {
        synchronized(recoveryLock) {
            recovering = true;

            // Clearing first drops snapshots of items that were removed since the previous
            // recovery.
            recoveryValues.clear();

            for(StatusItem item : descriptorList) {
                final StatusValue val = getCache().getStatus(item);
                if(val != null) {
                    recoveryValues.put(item.getId(),
                                       new StatusCache.NoStatus(val));
                }
            }
        }
        // Fired outside the lock, after the snapshot is complete.
        fireTableStructureChanged();
    }

    @Override
    public void recoveryInProgress(RecoveryEvent re) {
    }

    @Override
    public void recoveryComplete(RecoveryEvent re) {
        synchronized(recoveryLock) {
            recovering = false;
        }
        fireTableStructureChanged();
    }

    public void setUnits(StatusItem i, String units) {
        unitsLookup.put(i.getId(), units);
    }

    @Override
    public String getUnits(StatusItem inf) {
        return unitsLookup.get(inf.getId());
    }

    @Override
    public boolean isApplicable() {
        return applicable;
    }

    @Override
    public void setApplicable(final boolean app) {
        // Only a real change fires "hintApplicable".
        if(applicable != app) {
            final boolean old = applicable;
            applicable = app;
            support.firePropertyChange("hintApplicable", old, applicable);
        }
    }

    public synchronized void removePropertyChangeListener(String propName, PropertyChangeListener l) {
        support.removePropertyChangeListener(propName, l);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public synchronized void addPropertyChangeListener(String propName, PropertyChangeListener l) {
        support.addPropertyChangeListener(propName, l);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }
}
