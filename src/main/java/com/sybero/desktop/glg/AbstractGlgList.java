/*
 * Backs a LinkedList with the elements of a GLG container, copied once by index at construction,
 * so later changes to the container are not reflected. XFORM and SERIES objects are first expanded
 * into a resource list, and a child resource named Array, when present, supplies the elements
 * instead. Subclasses fix the element type through toArray, which toString and toRecordString
 * build on. The nested GlgIterator walks the same kind of container by index on demand instead of
 * copying it, and it is read-only.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgObject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Base class for implementing generic list collections exposing GLG object lists or arrays.
 *
 * @param <T> The element type
 */
public abstract class AbstractGlgList<T> extends LinkedList<T>{

  /**
   * Holds the object passed in, even when it yields no elements; it is null for the no-argument
   * constructor or a null record.
   */
  private final GlgObject container;

  public AbstractGlgList() {
    super();
    container = null;
  }

  public AbstractGlgList(GlgRecord record) {
    this(record == null ? null : record.getTarget());
  }
  
  public AbstractGlgList(final GlgObject container) {
    super();
    this.container = container;
    // A null container leaves the list empty. Otherwise supported starts true and only a failed
    // resource-list creation clears it, but an Array child sets it back to true, so Array always
    // wins.
    if (container != null) {
      boolean supported = true;
      GlgObject target = container;
      ObjectType type = ObjectType.typeOf(target);
      switch (type) {
      
      case XFORM:
      case SERIES:
        GlgObject list = target.CreateResourceList(true, true, true);
        if (list == null)
          supported = false;
        else
          target = list;
        break;
      default:
        break;
      }
      // This check runs on the resource list for XFORM and SERIES objects and on the container
      // itself for every other type.
      if (target.HasResourceObject("Array")) {
        supported = true;
        target = target.GetResourceObject("Array");
      }
      if (supported) {
        final int size = target.GetSize();
        if (size > 0) {
          for(int i=0;i<size;++i) {
            // Unchecked cast: each element is assumed to be a T, so a mismatch only surfaces
            // later, where the element is used.
            super.add((T) target.GetElement(i));
          }
        }
      }
    }
  }

  /**
   * @return the container
   */
  public GlgObject getContainer() {
    return container;
  }

  /**
   * Subclasses return a typed array, which toString formats with Arrays.toString.
   */
  @Override
  public abstract T[] toArray();

  @Override
  public String toString() {
    return java.util.Arrays.toString(toArray());
  }
  
  /**
   * Encodes the collection as a braced list of GLG records, one per line.
   * 
   * @return the record string
   */
  public String toRecordString() {
    // toArray with a GlgObject array requires every element to be a GlgObject, otherwise it throws
    // ArrayStoreException. Two elements give an opening brace, one record per line and a closing
    // brace. An empty list leaves the builder empty, so the result is an empty string with no
    // braces.
    GlgObject[] array = toArray(new GlgObject[size()]);
    StringBuilder builder = new StringBuilder();
    if (array.length > 0)
      builder.append("{").append(System.lineSeparator());
    for(int i=0;i<array.length;i++) {
      builder.append(new GlgRecord(array[i])).append(System.lineSeparator());
    }
    if (builder.length() > 0)
      builder.append('}');
    return builder.toString().trim();
  }
  
  
    /**
     * List iterator over the elements of a GLG container.
     * @param <T>
     */
    public static class  GlgIterator<T> implements ListIterator<T> {
        
      private final GlgObject container;
      private final GlgObject elements;
      private final int size;
      private int position = 0;
      private boolean supported = false;
      
      public GlgIterator(GlgRecord record) {
        this(record == null ? null : record.getTarget());
      }

      /**
       * With a null container, or with an XFORM or SERIES that has no resource list and no Array
       * child, size is -1, so hasNext and hasPrevious both return false.
       */
      public GlgIterator(GlgObject container) {
        this.container = container;
        GlgObject target = container;
        if (container != null) {
          supported = true;
          ObjectType type = ObjectType.typeOf(target);
          switch (type) {
          case XFORM:
          case SERIES:
            GlgObject list = target.CreateResourceList(true, true, true);
            if (list == null)
              supported = false;
            else
              target = list;
            break;
          default:
            break;
          }
          if (target.HasResourceObject("Array")) {
            supported = true;
            target = target.GetResourceObject("Array");
          }
        }
        if (supported)
          size = target.GetSize();
        else
          size = -1;
        elements = target;
      }
      
      /**
       * Starts from beginning
       * @return
       */
      public GlgIterator start() {
        position = 0;
        return this;
      }
      
      /**
       * Put the iterator at the end.
       * @return
       */
      public GlgIterator end() {
        // Points at the last element so that a following previous returns it; a size of 3 gives
        // position 2.
        position = size - 1;
        return this;
      }
      
      /* (non-Javadoc)
       * @see java.util.ListIterator#hasNext()
       */
      @Override
      public boolean hasNext() {
        return supported && position < size;
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#next()
       */
      @Override
      public T next() {
        // Reads at position and then advances: with size 3, successive calls return elements 0, 1
        // and 2, after which hasNext is false.
        return (T) elements.GetElement(position++);
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#hasPrevious()
       */
      @Override
      public boolean hasPrevious() {
        return supported && position >=0;
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#previous()
       */
      @Override
      public T previous() {
        // Reads at position and then steps back, mirroring next.
        return  (T) elements.GetElement(position --);
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#nextIndex()
       */
      @Override
      public int nextIndex() {
        return position + 1;
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#previousIndex()
       */
      @Override
      public int previousIndex() {
        return position - 1;
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#remove()
       */
      @Override
      public void remove() {
        // The iterator is read-only: remove, set and add all throw.
        throw new UnsupportedOperationException("remove not supported.");
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#set(java.lang.Object)
       */
      @Override
      public void set(T e) {
        throw new UnsupportedOperationException("set not supported.");
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#add(java.lang.Object)
       */
      @Override
      public void add(T e) {
        throw new UnsupportedOperationException("add not supported.");
      }

      /**
       * @return the size
       */
      public int size() {
        return size;
      }   
  }




  
}
