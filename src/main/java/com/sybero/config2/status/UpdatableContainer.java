package com.sybero.config2.status;

import com.sybero.util.Disposable;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A container of {@link Updatable} objects which may be periodically
 * updated.
 * 
 * <p>
 * Note: the state of the container is not fully read-locked during
 * {@link #update()} such that concurrent calls to {@link #add(int, Updatable) add},
 * {@link #remove(Updatable) remove}, or {@link #sort(Comparator) sort}
 * are possible even during {@link #update()}.
 */
public class UpdatableContainer extends PropertyChangeSupport implements
      Disposable, ChangeListener {

   /** Property name for definition changes */
   public static final String PROPERTY_DEFINITIONS = "definition";

   /** Serial Version UID */
   private static final long serialVersionUID = 1L;

   /** When true, items may be updated, otherwise ignored. */
   private boolean enabled = true;

   /** Synchronization interlock */
   private final Object lock = new Object();

   /** Disposable implementation. */
   private final DisposableAdapter adapter = new DisposableAdapter();

   /** The list of items */
   private final List<Updatable> modelList = new ArrayList<Updatable>();

   /** The dictionary of items for fast lookup by name */
   private final Map<String, Updatable> modelMap = new HashMap<String, Updatable>();

   /**
    * Creates a new {@link UpdatableContainer}.
    */
   public UpdatableContainer() {
      // PropertyChangeSupport rejects a null source, so events carry this placeholder object as
      // their source rather than the container.
      super(new Object());
   }

   /**
    * Creates a new {@link UpdatableContainer}.
    * 
    * @param updatables
    *           initial content of the model. May not be <code>null</code>.
    */
   public UpdatableContainer(Updatable[] updatables) {
      super(new Object());

      // A null array throws NullPointerException. Unlike add, duplicates are not skipped here, and
      // a later item with the same name replaces the earlier one in the map while the list keeps
      // both.
      for (Updatable updatable : updatables) {
         modelList.add(updatable);
         modelMap.put(updatable.getName(), updatable);
      }
   }

   /**
    * Return true when calls to {@link #update()} will result in model
    * updates.
    * 
    * @return true when updates are enabled.
    */
   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Enable or disable calls to {@link #update()}.
    * 
    * @param enabled
    *           if true, {@link #update()} will cause update.
    */
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * Add the specified Updatable to the list.
    * 
    * @see UpdatableContainer#add(int, Updatable)
    * 
    * @param updatable
    *           items to be added to the end of the list.
    */
   public void add(Updatable updatable) {
      adapter.disposalCheck();

      // An item already in the list (by equals) is ignored and fires no event.
      if (this.modelList.indexOf(updatable) < 0) {
         // For an add, the event's old value is the container and its new value is the item.
         // Remove reverses this, so listeners can tell the two apart.
         synchronized (this.lock) {
            this.modelList.add(updatable);
            this.modelMap.put(updatable.getName(), updatable);
         }

         // Add after modification to prevent concurrent
         // modification exception on listener.
         this.firePropertyChange(
               PROPERTY_DEFINITIONS,
               UpdatableContainer.this,
               updatable);
      }
   }

   /**
    * Insert the specified Updatable into the list at the index.
    * 
    * @see #add(Updatable)
    * 
    * @param index
    *           location in the list prior to which updatable will be
    *           added.
    * @param updatable
    *           item to be added to the list.
    */
   public void add(int index, Updatable updatable) {
      adapter.disposalCheck();

      if (this.modelList.indexOf(updatable) < 0) {
         synchronized (this.lock) {
            // An out-of-range index throws before the map is touched, leaving both collections
            // unchanged.
            this.modelList.add(index, updatable);
            this.modelMap.put(updatable.getName(), updatable);
         }

         // Add after modification to prevent concurrent
         // modification exception on listener.
         this.firePropertyChange(
               PROPERTY_DEFINITIONS,
               UpdatableContainer.this,
               updatable);
      }
   }

   /**
    * Removes the specified Updatable item.
    * 
    * @param updatable
    *           an item to be removed.
    */
   public void remove(Updatable updatable) {
      // No disposal check. After dispose the list is empty, so this is a no-op.
      int index;
      Object value = null;
      synchronized (this.lock) {
         index = this.modelList.indexOf(updatable);
         if (index >= 0) {
            value = this.modelList.remove(index);
            this.modelMap.remove(updatable.getName());
         }
      }
      if (index >= 0) {

         // Remove after modification to prevent concurrent
         // modification exception on listener.
         this.firePropertyChange(
               PROPERTY_DEFINITIONS,
               value,
               UpdatableContainer.this);
      }
   }

   /**
    * Sort the items according to the specified comparator.
    * 
    * @param comparator
    *           criteria defining order of the sort.
    */
   public void sort(Comparator<Updatable> comparator) {
      // Only the list order changes; update() visits items in this order.
      synchronized (this.lock) {
         Collections.sort(this.modelList, comparator);
      }
   }

   /**
    * Return a copy of the complete list of items. Items may be added,
    * removed, updated, etc. independently from this structure. 
    * 
    * @return a copy of the complete list of items.
    */
   public List<Updatable> values() {
      synchronized (this.lock) {
         // Returned as a copy so callers can iterate without holding the lock.
         return new ArrayList<Updatable>(this.modelList);
      }
   }

   /**
    * Return a copy of the complete dictionary of items. Items may be added,
    * removed, updated, etc. independently from this structure. 
    * 
    * @return a copy of the complete dictionary of items.
    */
   public Map<String, Updatable> dictionary() {
      synchronized (this.lock) {
         return new HashMap<String, Updatable>(this.modelMap);
      }
   }

   /**
    * Clear all update items from the model.
    */
   public void clear() {
      // Fires no property change event.
      synchronized (this.lock) {
         this.modelList.clear();
         this.modelMap.clear();
      }
   }

   /**
    * Update all items.
    */
   public void update() {
      if (this.isEnabled()) {
         List<Updatable> updatables;

         synchronized (this.lock) {
            // Snapshot under the lock, then update outside it, so an item's update() may call add,
            // remove or sort. Items added meanwhile wait for the next pass, and removed ones are
            // still updated in this pass.
            updatables = new ArrayList<Updatable>(this.modelList);
         }

         // Disposal during the loop stops the remaining updates.
         for (Iterator<Updatable> iterator = updatables.iterator(); !this.isDisposed() &&
               iterator.hasNext();) {
            Updatable updatable = iterator.next();
            updatable.update();
         }
      }
   }

   /**
    * Dispose of the container.
    */
   @Override
   public void dispose() {
      // Mark disposed first so add() is rejected and a running update() loop stops before the
      // collections are emptied.
      this.adapter.dispose();
      this.clear();
   }

   /**
    * Return true if the object has been disposed.
    * 
    * @return true if the object has been disposed.
    */
   @Override
   public boolean isDisposed() {
      return this.adapter.isDisposed();
   }

   /**
    * Update all item when the specified event indicates a status process
    * update.
    * 
    * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
    * 
    * @param event
    *           Change event fired by the data or status process.
    */
   @Override
   public void stateChanged(ChangeEvent event) {
      try {
         this.update();
      }
      catch (RuntimeException ex) {
         // A RuntimeException from any item ends the current pass and is printed, not passed back
         // to the event source.
         System.err.println(ex);
      }
   }

}
