/*
 * Presents either an Enumeration or an Iterator through both interfaces, so code written for
 * either can consume the same sequence. Each constructor wraps its source in an inner Iterator.
 * The four traversal methods all go through that one object, so interleaving
 * hasMoreElements/nextElement with hasNext/next advances a single shared position.
 */
package com.sybero.util;

import java.util.Enumeration;
import java.util.Iterator;

public class IteratorAdapter<Type> implements Enumeration<Type>, Iterator<Type> {

   private final Iterator<Type> iter;

   public IteratorAdapter(final Enumeration<Type> enumeration) {
      iter = new Iterator<Type>() {

         public boolean hasNext() {
            return enumeration.hasMoreElements();
         }

         public Type next() {
            return enumeration.nextElement();
         }

         public void remove() {
            // An Enumeration has no way to delete elements, so remove always fails for this
            // source.
            throw new UnsupportedOperationException("remove not supported by Enumeration delegate");
         }
      };
   }

   public IteratorAdapter(final Iterator<Type> iterator) {
      iter = new Iterator<Type>() {

         public boolean hasNext() {
            return iterator.hasNext();
         }

         public Type next() {
            return iterator.next();
         }

         public void remove() {
            // Removal is left to the wrapped iterator, which may itself refuse it.
            iterator.remove();
         }
      };
   }

   public boolean hasMoreElements() {
      return hasNext();
   }

   public Type nextElement() {
      return next();
   }

   public boolean hasNext() {
      return iter.hasNext();
   }

   public Type next() {
      return iter.next();
   }

   public void remove() throws UnsupportedOperationException {
      iter.remove();
   }
}
