/*
 * Keeps ChangeListeners in registration order without duplicates and notifies each one with a
 * single ChangeEvent whose source is either the given object or this instance. DelegateList stores
 * every listener inside a ChangeListenerWrapper, which holds a strong reference, and matches
 * listeners by identity when adding and removing. Firing walks an array copy of the listeners, so
 * a listener that adds or removes listeners while being notified does not change the loop in
 * progress.
 */
package com.sybero.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps {@link ChangeListener}s and fires {@link ChangeEvent}s to them.
 */
public class ChangeSupport implements Mutable {
  private final DelegateList listeners = new DelegateList();
  private final Object source;

  /**
   * Constructor.  Uses itself as the source.
   */
  public ChangeSupport() {
    this.source = this;
  }

  /**
   * Constructor.
   *
   * @param source The source for {@link ChangeEvent}.
   */
  public ChangeSupport(Object source) {
    this.source = source;
  }

  @Override
  public void addChangeListener(ChangeListener l) {
    listeners.add(l);
  }

  @Override
  public void removeChangeListener(ChangeListener l) {
    listeners.remove(l);
  }

  /**
   * Remove all of the listeners
   */
  public void clearListeners() {
    listeners.clear();
  }

  /**
   * Generate a change event
   */
  protected void fireChangeEvent() {
    // One event object is shared by every listener in this round.
    ChangeEvent ce = new ChangeEvent(source);
    for (ChangeListener l : listeners.toArray())
      l.stateChanged(ce);
  }

  /**
   * @return the listeners
   */
  protected List<ChangeListener> getListeners() {
    // Built over a fresh array, so changing the returned fixed-size list does not change the
    // registered listeners.
    return Arrays.asList(listeners.toArray());
  }

  public static class DelegateList {
    private final List<ChangeListenerWrapper> list = new ArrayList<>();

    public ChangeListener[] toArray() {
      // Sized from the list, then filled by unwrapping each stored wrapper in order.
      ChangeListener[] array = new ChangeListener[size()];
      Object[] arr = list.toArray();
      for (int i = 0; i < arr.length; i++)
        array[i] = ((ChangeListenerWrapper)arr[i]).get();
      return array;
    }

    public void clear() {
      list.clear();
    }

    public int size() {
      return list.size();
    }

    public boolean isEmpty() {
      return list.isEmpty();
    }

    public void add(ChangeListener l) {
      boolean found = false;
      // Matches by identity (==), not equals, and stops at the first match, so adding the same
      // instance twice keeps one entry.
      for (Iterator<ChangeListenerWrapper> it = list.iterator(); it.hasNext() && !found; )
        found = it.next().get() == l;
      if(!found)
        list.add(new ChangeListenerWrapper(l));
    }

    public ChangeListener remove(ChangeListener l) {
      boolean found = false;
      for (Iterator<ChangeListenerWrapper> it = list.iterator(); it.hasNext() && !found; ) {
        ChangeListenerWrapper w = it.next();
        // The assignment is intentional. The removed wrapper is returned as the ChangeListener,
        // and null is returned when the listener was not registered.
        if(found = w.get() == l) {
          it.remove();
          return w;
        }
      }
      return null;
    }
  }

  /**
   * Forwards stateChanged to the wrapped listener.
   */
  public static class ChangeListenerWrapper extends HardRef<ChangeListener> implements ChangeListener {
    public ChangeListenerWrapper(ChangeListener delegate) {
      super(delegate);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
      get().stateChanged(e);
    }
  }

  public static class HardRef<T> implements Supplier<T> {
    private final T delegate;

    public HardRef(T val) {
      this.delegate = val;
    }

    @Override
    public int hashCode() {
      // The hash depends only on the held value: 129 plus that value's hash, or 129 for null.
      return 43 * 3 + Objects.hashCode(this.delegate);
    }

    @Override
    public boolean equals(Object obj) {
      if(this == obj)
        return true;
      if(obj == null)
        return false;
      if(getClass() != obj.getClass())
        return false;
      final ChangeListenerWrapper other = (ChangeListenerWrapper)obj;
      // The second test is identity, so two wrappers are equal only when they hold the same
      // instance.
      if(!Objects.equals(this.get(), other.get()) || this.get() != other.get())
        return false;
      return true;
    }

    @Override
    public T get() {
      return delegate;
    }
  }
}
