/*
 * Swing list model that keeps its elements in natural order. Each addition appends and then
 * re-sorts the whole backing list, and notifies listeners with a contents-changed event covering
 * the full range. Duplicates are kept, and removal and clear fire the same event.
 */
package com.sybero.desktop.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractListModel;

public class SortedModel<E extends Comparable> extends AbstractListModel<E> {

  private static final long serialVersionUID = -3726902336597034333L;
  private final LinkedList<E> model = new LinkedList<>();

  /**
   * Returns the position of the first element equal to value, or -1.
   */
  public int indexOf(E value) {
    Object[] array = model.toArray();
    int index = -1;
    for (int i = 0; index < 0 && i < array.length; i++) {
      if (array[i].equals(value)) {
        index = i;
      }
    }
    return index;
  }

  public Object[] toArray() {
    return model.toArray();
  }

  public E[] toArrays(E[] source) {
    return model.toArray(source);
  }

  @Override
  public void fireContentsChanged(Object source, int index0, int index1) {
    super.fireContentsChanged(source, index0, index1);
  }

  @Override
  public int getSize() {
    return model.size();
  }

  @Override
  public E getElementAt(int index) {
    // Out-of-range indexes give null instead of an exception; each call copies the list to an
    // array.
    if (index >= 0 && index < model.size()) {
      return (E) model.toArray()[index];
    } else {
      return null;
    }
  }

  public void addElement(E value) {
    model.add(value);
    Collections.sort(model);
    // The event range ends at getSize(), one past the last index.
    fireContentsChanged(this, 0, getSize());
  }

  public void addAll(E[] other) {
    model.addAll(Arrays.asList(other));
    Collections.sort(model);
    fireContentsChanged(this, 0, getSize());
  }

  public void clear() {
    model.clear();
    fireContentsChanged(this, 0, getSize());
  }

  public boolean contains(E value) {
    return model.contains(value);
  }

  public E firstElement() {
    // Throws NoSuchElementException when the model is empty, as LinkedList.getFirst does.
    return model.getFirst();
  }

  public Iterator iterator() {
    return model.iterator();
  }

  public E lastElement() {
    return model.getLast();
  }

  public boolean removeElement(E value) {
    boolean r = model.remove(value);
    if (r) {
      fireContentsChanged(this, 0, getSize());
    }
    return r;
  }

  @Override
  public String toString() {
    return Arrays.toString(toArray());
  }
}
