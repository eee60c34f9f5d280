/*
 * Declares a graph's data source: the datasets to plot, an update interval, the units of each
 * status item, and an applicability flag whose changes reach property change listeners, either all
 * of them or those registered for one property name.
 */
package com.sybero.config2.status;

import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;

import org.jfree.data.xy.XYDataset;

/**
 * A periodically updated set of status series shown as one graph of a {@link GraphView}. Like a
 * {@link StatusCache} it takes change events. A change of applicability is announced as
 * "hintApplicable".
 */
public interface GraphModel extends Updatable, ChangeListener {

    public XYDataset[] getDatasets();

    public void setInterval(int interval);

    public String getUnits(StatusItem item);

    public boolean isApplicable();

    public void setApplicable(boolean applicable);

    public void addPropertyChangeListener(PropertyChangeListener l);

    public void addPropertyChangeListener(String propName, PropertyChangeListener l);

    public void removePropertyChangeListener(PropertyChangeListener l);

    public void removePropertyChangeListener(String propName, PropertyChangeListener l);
}
