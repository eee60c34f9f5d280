/*
 * Backs a Swing list with an ArrayList and fires the matching interval event after each change, so
 * attached views repaint only the affected rows. JArrayList accepts only this model type and wraps
 * update and sort so that the selected value survives the redraw, with valueIsAdjusting set while
 * it happens so selection listeners can ignore the intermediate events.
 */
package com.sybero.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListModel;

public class ArrayListModel<T> extends AbstractListModel {

  private static final long serialVersionUID = 1L;
  private final ArrayList<T> delegate = new ArrayList<>();

  public T[] toArray(T[] a) {
    return delegate.toArray(a);
  }

  public Object[] toArray() {
    return delegate.toArray();
  }

  public int size() {
    return delegate.size();
  }

  public T remove(int index) {
    Object o = delegate.remove(index);
    if(o != null)
      super.fireIntervalRemoved(this, index, index);
    return (T) o;
  }

  public boolean isEmpty() {
    return delegate.isEmpty();
  }

  public T get(int index) {
    return delegate.get(index);
  }

  public boolean contains(T o) {
    return delegate.contains(o);
  }

  public void clear() {
    // Captured before clearing because the size is zero afterwards; on an empty list this is -1
    // and no event fires.
    int lastIndex = delegate.size() - 1;
    delegate.clear();
    if(lastIndex >= 0)
      super.fireIntervalRemoved(this, 0, lastIndex);
  }

  public boolean addAll(Collection<T> c) {
    boolean added = false;
    if(!c.isEmpty()) {
      // Example: with 3 elements and 2 added, the event covers indexes 3 through 4.
      int lastIndex = delegate.size() - 1;
      added = delegate.addAll(c);
      super.fireIntervalAdded(this, lastIndex + 1, delegate.size() - 1);
    }
    return added;
  }

  public boolean add(T t) {
    // The old size is the index where add appends the new element.
    int index = delegate.size();
    boolean added = delegate.add(t);
    if(added)
      super.fireIntervalAdded(this, index, index);
    return added;
  }

  public Iterator<T> iterator() {
    // Read-only view, so elements can't be removed through the iterator without an event.
    return Collections.unmodifiableCollection(delegate).iterator();
  }

  @Override
  public int getSize() {
    return size();
  }

  @Override
  public T getElementAt(int index) {
    return get(index);
  }

  public void sort(Comparator< ? super T> comparator) {
    // Any element may move during sorting, so the whole range is reported as changed.
    Collections.sort(delegate, comparator);
    super.fireContentsChanged(this, 0, delegate.size() - 1);
  }

  /**
   * Force a display update, even in the absence of state change.  Used by {@link JArrayList} to update the display.
   * There is no reason to call this method from a client program.
   */
  public void update() {
    super.fireContentsChanged(this, 0, delegate.size() - 1);
  }

  public static class JArrayList<T> extends JList<T> {

    public JArrayList(ArrayListModel<T> model) {
      super(model);
    }

    public void update() {
      doAdjustment(() -> getModel().update());
    }

    public void sort(Comparator<T> comparator) {
      doAdjustment(() -> getModel().sort(comparator));
    }

    @Override
    public ArrayListModel<T> getModel() {
      return(ArrayListModel<T>) super.getModel();
    }

    @Override
    public void setModel(ListModel<T> model) {
      // getModel casts to ArrayListModel, so any other model is refused here.
      if(!(model instanceof ArrayListModel))
        throw new IllegalArgumentException("Model must be an ArrayListModel");
      super.setModel(model);
    }

    protected void doAdjustment(Runnable r) {
      // Keeps the selected value rather than its index, so after a sort the same element is
      // selected again at its new position and scrolled into view.
      Object selection = getSelectedValue();
      setValueIsAdjusting(true);
      r.run();
      setSelectedValue(selection, true);
      setValueIsAdjusting(false);
    }
  }
}
