/*
 * Keeps one list of items and one selected item that serve both a combo box and a spinner.
 * Selection changes reach list listeners as contents-changed events and spinner listeners as
 * ChangeEvents; the spinner value is the selected item when it is in the list, and next and
 * previous step through list order. While addElements runs, the adjusting flag holds back
 * ChangeEvents so one batch notice goes out at the end.
 */
package com.sybero.config2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>A model of a {@code JComboBox} which also serves as a model for a
 * {@code JSpinner}.</p>
 *
 */
public class SpinnerComboBoxModel extends AbstractListModel
        implements MutableComboBoxModel, SpinnerModel, Serializable {

    /**
     * Created on first use and reused for every ChangeEvent; being transient it is null after
     * deserialization and rebuilt on the next fire.
     */
    private transient ChangeEvent changeEvent = null;
    private static final long serialVersionUID = 1L;
    protected final List objects;
    protected Object selectedObject = null;
    private boolean adjusting = false;

    public SpinnerComboBoxModel() {
        this(Collections.EMPTY_LIST);
    }

    public SpinnerComboBoxModel(final Object[] items) {
        this(Arrays.asList(items));
    }

    public SpinnerComboBoxModel(Collection coll) {
        // Copied into a new ArrayList, so the fixed-size list from the array constructor or the
        // empty list from the no-argument one can still grow.
        objects = new ArrayList(coll);
        if (!coll.isEmpty()) {
            selectedObject = coll.toArray()[0];
        }
    }

    /**
     * Returns the data values as an array.
     *
     * @return the data values
     */
    public Object[] toArray() {
        return objects.toArray();
    }

    public void clear() {
        if (!objects.isEmpty()) {
            int start = 0;
            // The interval is taken before clearing so it reflects the old size, e.g. three items
            // report 0 to 2.
            int end = objects.size() - 1;
            objects.clear();
            selectedObject = null;
            fireStateChanged();
            fireIntervalRemoved(this, start, end);
        } else {
            selectedObject = null;
        }
    }

    public int getSelectedIndex() {
        return indexOf(getSelectedItem());
    }

    public void addElementAndSort(Object anObject) {
        objects.add(anObject);
        Collections.sort(objects);
        // The whole range is reported because sorting can move any item.
        fireContentsChanged(this, 0, objects.size() - 1);
        if (objects.size() == 1 && selectedObject == null && anObject != null) {
            setSelectedItem(anObject);
        }
        fireStateChanged();
    }

    public void addElementsAndSort(Object[] items) {
        objects.addAll(Arrays.asList(items));
        Collections.sort(objects);
        fireContentsChanged(this, 0, objects.size() - 1);
        fireStateChanged();
        // Selects the first item given, not the first in sorted order; adding {5, 2} selects 5
        // though 2 sorts first.
        if (items.length > 0) {
            setSelectedItem(items[0]);
        }
    }

    public void setSelectedItem(Object anObject) {
        // Acts only on a real change by equals; setting an equal item, or null over null, does
        // nothing.
        if ((selectedObject != null && !selectedObject.equals(anObject))
                || selectedObject == null && anObject != null) {
            selectedObject = anObject;
            int i = objects.indexOf(selectedObject);
            fireContentsChanged(this, i, i);
            // setValue calls back into setSelectedItem, which sees no change, then fires a
            // ChangeEvent; for an item not in the list i is -1 and setValue clears the selection
            // again, so selecting an absent item ends with nothing selected.
            setValue(selectedObject);
        }
    }

    public Object getSelectedItem() {
        return selectedObject;
    }

    public int getSize() {
        return objects.size();
    }

    public Object getElementAt(int index) {
        if (index < 0 || index >= objects.size()) {
            return null;
        }
        return objects.get(index);
    }

    public int indexOf(Object anObject) {
        return objects.indexOf(anObject);
    }

    public void addElement(Object anObject) {
        objects.add(anObject);
        fireIntervalAdded(this, objects.size() - 1, objects.size() - 1);
        fireStateChanged();
        if (objects.size() == 1 && selectedObject == null && anObject != null) {
            setSelectedItem(anObject);
        }
    }

    public void addElements(Object[] items) {
        try {
            adjusting = true;
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    addElement(items[i]);
                }
            }
        } finally {
            adjusting = false;
            // After the batch one contents-changed notice at -1 and one ChangeEvent stand in for
            // the held-back ChangeEvents; the per-item interval-added events were still fired.
            fireContentsChanged(this, -1, -1);
            fireStateChanged();
        }
    }

    public void insertElementAt(Object anObject, int index) {
        objects.add(index, anObject);
        fireStateChanged();
        fireIntervalAdded(this, index, index);
    }

    public void removeElementAt(int index) {
        // If we're removing the selected item, select something else
        if (getElementAt(index) == selectedObject) {
            if (index == 0) {
                setSelectedItem(getSize() == 1 ? null : getElementAt(index + 1));
            } else {
                setSelectedItem(getElementAt(index - 1));
            }
        }
        objects.remove(index);
        fireStateChanged();
        fireIntervalRemoved(this, index, index);
    }

    public void removeElement(Object anObject) {
        int index = objects.indexOf(anObject);
        if (index != -1) {
            removeElementAt(index);
        }
    }

    public void removeElements(Object[] items) {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                removeElement(items[i]);
            }
        }
    }

    public Object getNextValue() {
        int indexOf = indexOf(getSelectedItem());
        // With nothing selected indexOf gives -1, so [a, b, c] yields a; with c selected, or an
        // empty list, it yields null.
        return indexOf >= (objects.size() - 1) ? null : objects.get(indexOf + 1);
    }

    public Object getPreviousValue() {
        int indexOf = indexOf(getSelectedItem());
        // Null at the first item and when nothing is selected.
        return (indexOf <= 0) ? null : objects.get(indexOf - 1);
    }

    public Object getValue() {
        int indexOf = indexOf(getSelectedItem());
        return (indexOf < 0) ? null : objects.get(indexOf);
    }

    public void setValue(Object value) {
        if (objects.indexOf(value) == -1) {
            selectedObject = null;
            fireStateChanged();
        } else {
            setSelectedItem(value);
            fireStateChanged();
        }
    }

    /**
     * Adds a ChangeListener to the model's listener list.
     * @param l the ChangeListener to add
     * @see #removeChangeListener
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes a ChangeListener from the model's listener list.
     * @param l the ChangeListener to remove
     * @see #addChangeListener
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Runs each ChangeListener's stateChanged method.
     *
     * @see #addChangeListener
     * @see javax.swing.event.EventListenerList
     */
    protected void fireStateChanged() {
        if (adjusting == true) {
            return;
        }
        Object[] listeners = listenerList.getListenerList();
        // The listener array holds class and listener pairs, walked from the end so the most
        // recently added listener is called first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public EventListener[] getListeners(Class listenerType) {
        return listenerList.getListeners(listenerType);
    }
}
