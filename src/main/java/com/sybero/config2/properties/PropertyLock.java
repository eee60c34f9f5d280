package com.sybero.config2.properties;

import com.sybero.config2.properties.Property.PropertyIOException;
import com.sybero.util.Disposable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**Provides property locking functionality. For example multiple color values
 * that must always be the same. The locking mechanism is actively enforced rather
 * than merely preventing editing of select fields. If one of the fields changes
 * then the others will immediately update.*/
public class PropertyLock implements Disposable
{
   /**The properties locked together.*/
   private final List<PropertyInfo> properties = new ArrayList<>();
   /**The set of rules for this lock.*/
   private final List<LockRule> rules = new ArrayList<>();
   /**A set of actions to perform on property change.*/
   private final List<LockAction> actions = new ArrayList<>();
   /**The lock observer instance.*/
   private final Lock lock = new Lock();
   /**The reflection structure for accessing the properties' value.*/
   private PropertyStruct struct = null;
   /**Logging instance.*/
   private final Logger logger;
   /**Flag indicating this lock is currently updating the fields.*/
   private boolean updating = false;
   /**The current state of this lock.*/
   private boolean active = false;
   /**Whether or not this object instance has been disposed.*/
   private boolean disposed = false;


   /**Creates a property lock from the given set of properties.
    * 
    * @param log The log instance for error messages.
    * @param locked The properties to group together.*/
   public PropertyLock(Logger log, Collection<PropertyInfo> locked)
   {
      // The collection is copied into an array so the same validation as the varargs constructor
      // applies.
      this(log, locked.toArray(new PropertyInfo[locked.size()]));
   }


   /**Creates an empty property lock.
    * 
    * @param log The log instance for error messages.*/
   public PropertyLock(Logger log)
   {
      this(log, new PropertyInfo[0]);
   }


   /**Creates a property lock from the given set of properties.
    * 
    * @param log The log instance for error messages.
    * @param locked The properties to group together.*/
   public PropertyLock(Logger log, PropertyInfo... locked)
   {
      if(locked == null)
      {
         throw new IllegalArgumentException("properties cannot be null");
      }

      // The first element sets the required type. A null first element skips the type check
      // entirely.
      PropertyInfo first = null;

      if(locked.length > 0)
      {
         first = locked[0];
      }

      if(first != null)
      {
         Class<? extends PropertyInfo> firstKlass = first.getClass();

         for(int i = 0; i < locked.length; i++)
         {
            // Each entry must be an instance of the first one's class or a subclass of it. For
            // example, with a DoublePropertyInfo first, a subclass of it passes but an
            // IntegerPropertyInfo is rejected. This lets one getter/setter pair, built from the
            // first property, serve all of them.
            if(!firstKlass.isAssignableFrom(locked[i].getClass()))
            {
               throw new IllegalArgumentException("Properties must be assignment compatible.");
            }
         }
      }

      // Properties are stored only after every entry has passed the check, so a rejected array
      // leaves the lock empty.
      this.properties.addAll(Arrays.asList(locked));
      this.logger = log;
   }


   /**Creates a property lock from the given two properties.
    * 
    * @param log The log instance for error messages.
    * @param first The first property.
    * @param second The second property.*/
   @Deprecated
   protected PropertyLock(PropertyInfo first, PropertyInfo second, Logger log)
   {
      this(log, first, second);
   }


   /**Creates a property lock from the given two properties.
    * 
    * @param log The log instance for error messages.
    * @param first The first property.
    * @param second The second property.
    * @param getter The getter method for the value.
    * @param setter The setter method for the value.*/
   @Deprecated
   protected PropertyLock(PropertyInfo first, PropertyInfo second, Method getter, Method setter, Logger log)
   {
      this(log, first, second);
   }


   /**Creates a property lock from the given two generic properties.
    * 
    * @param log The log instance for error messages.
    * @param first The first property.
    * @param second The second property.*/
   @Deprecated
   protected PropertyLock(GenericPropertyInfo first, GenericPropertyInfo second, Logger log)
   {
      // The getter and setter are passed as null, and the constructor that receives them ignores
      // them anyway.
      this(first, second, null, null, log);
   }


   /**Adds a property to this lock.
    * 
    * @param property The property to add to this lock.
    * 
    * @throws IllegalArgumentException If the property type is not assignment compatible
    * with the other properties contained in this lock.*/
   public void add(PropertyInfo... property) throws IllegalArgumentException
   {
      // Adding to a disposed lock throws. Removing does not, but dispose has already emptied the
      // list.
      disposeCheck();

      for(PropertyInfo i : property)
      {
         addImpl(i);
      }
   }


   /**Removes an observed property from this lock.
    * 
    * @param property The property to remove.*/
   public void remove(PropertyInfo... property)
   {
      for(PropertyInfo i : property)
      {
         removeImpl(i);
      }

      // Dropping the cached struct lets the next first property, possibly of another class, build
      // its own getter/setter.
      if(properties.isEmpty())
      {
         this.struct = null;
      }
   }


   /**Adds a rule to this property lock.
    * 
    * @param rule The rule.*/
   public void addRule(LockRule rule)
   {
      // Rules are checked in insertion order on every change, and checking stops at the first one
      // that returns false.
      this.rules.add(rule);
   }


   /**Removes a rule from this property lock.
    * 
    * @param rule The rule.*/
   public void removeRule(LockRule rule)
   {
      this.rules.remove(rule);
   }


   /**Adds an action for this lock.
    * 
    * @param action The action.*/
   public void addAction(LockAction action)
   {
      // Actions run only when a copy actually changes the target, and before the target is
      // written.
      this.actions.add(action);
   }


   /**Removes an action from this lock.
    * 
    * @param action The action.*/
   public void removeAction(LockAction action)
   {
      this.actions.remove(action);
   }


   /**@return Whether or not this lock is active. A lock is inactive by default.*/
   public synchronized boolean isActive()
   {
      return active && !isDisposed();
   }


   /**Sets the state of the property lock.
    * 
    * @param active Whether or not this lock is active.*/
   public synchronized void setActive(boolean active)
   {
      disposeCheck();

      // Observers are added or removed only on a real state change, so repeated calls with the
      // same value do nothing.
      if(this.active != active)
      {
         this.active = active;

         for(PropertyInfo i : properties)
         {
            // Activating does not align the values. Call sync to push one property's value to the
            // rest.
            if(this.active)
            {
               i.addObserver(lock);
            }
            else
            {
               i.deleteObserver(lock);
            }
         }
      }
   }


   /**Synchronizes this lock via a property info.
    * 
    * @param o The observable to synchronize.
    * 
    * @throws PropertyIOException If we cannot manager this property.*/
   public void sync(Observable o) throws PropertyIOException
   {
      // A non-PropertyInfo observable fails here with ClassCastException.
      sync((PropertyInfo) o);
   }


   /**Synchronizes this lock via a property info.
    * 
    * @param propertyInfo The property to synchronize.
    * 
    * @throws PropertyIOException If we cannot manager this property.*/
   public void sync(PropertyInfo propertyInfo) throws PropertyIOException
   {
      disposeCheck();

      // A null property or an empty lock makes this a no-op.
      if(propertyInfo != null && !properties.isEmpty())
      {
         boolean sync = false;

         for(Iterator<PropertyInfo> iter = properties.iterator(); iter.hasNext() && !sync;)
         {
            // Membership is by identity, not equals.
            sync = iter.next() == propertyInfo;
         }

         if(!sync)
         {
            throw new PropertyIOException(propertyInfo.getDisplayName() + " is not part of this lock.");
         }

         // This feeds the lock the same argument a value change would, so rules and the re-entry
         // guard apply. It works even while the lock is inactive.
         this.lock.update(propertyInfo, "propertyValue");
      }
   }


   /**Copies the given values from source to target.
    * 
    * @param source The property to copy the value from.
    * @param target The property to copy the value to.*/
   protected void copy(PropertyInfo source, PropertyInfo target)
   {
      try
      {
         if(!this.isDisposed())
         {
            // getStruct throws IllegalAccessException when the lock holds no properties. That case
            // is swallowed below rather than logged.
            PropertyStruct struct = this.getStruct();

            // Generic properties use get(); the others use the reflective getter found for the
            // first property's type.
            Object value = struct.isGeneric() ? GenericPropertyInfo.class.cast(source).get() : struct.getGetter().invoke(source);

            Object targetValue = null;

            try
            {
               // A target read that fails with PropertyIOException leaves targetValue null, so the
               // source value is still written.
               targetValue = struct.isGeneric() ? GenericPropertyInfo.class.cast(target).get() : struct.getGetter().invoke(target);
            }
            catch(PropertyIOException e)
            {
               // ignore
            }

            // A target already equal to the source is skipped, so neither the actions nor the
            // setter run.
            if(targetValue == null || value == null || !value.equals(targetValue))
            {
               // Actions see the target before it changes, so they can still read its old value.
               this.actions.forEach((rule) -> rule.accept(value, source, target));

               if(struct.isGeneric())
               {
                  GenericPropertyInfo.class.cast(target).set(value);
               }
               else
               {
                  struct.getSetter().invoke(target, value);
               }
            }
         }
      }
      catch(IllegalAccessException e)
      {
         // Ignore
      }
      catch(Exception e)
      {
         // Failures are logged, not rethrown. The caller's loop goes on to the remaining
         // properties.
         logger.log(Level.SEVERE, "Failed to update " + target.getDisplayName() + " due to: " + e.getLocalizedMessage(), e);
      }
   }


   @Override
   public void dispose()
   {
      // Observers are detached before the list is cleared, because afterwards there is nothing
      // left to detach them from. Rules and actions are kept.
      for(PropertyInfo i : properties)
      {
         i.deleteObserver(lock);
      }

      properties.clear();

      this.active = false;
      this.disposed = true;
   }


   @Override
   public boolean isDisposed()
   {
      return disposed;
   }


   @Override
   public String toString()
   {
      StringBuilder string = new StringBuilder(this.getClass().getSimpleName());

      if(!properties.isEmpty())
      {
         string.append(" [");

         for(PropertyInfo info : properties)
         {
            string.append("[").append(info.getDisplayName()).append('=').append(info).append("], ");
         }

         string.append("]");
      }

      return string.toString();
   }


   /**Performs a dispose check.*/
   protected final void disposeCheck()
   {
      if(isDisposed())
      {
         throw new ObjectDisposedException(this.getClass().getSimpleName() + " disposed");
      }
   }


   /**Retrieves or initializes the struct.
    * 
    * @return The property struct.
    * @throws UnsupportedOperationException If we don't understand the underlying type.
    * @throws IllegalAccessException If there are no properties present.*/
   protected synchronized PropertyStruct getStruct() throws UnsupportedOperationException, IllegalAccessException
   {
      // The struct is built lazily from the first property and cached. The class check on add
      // keeps it valid for the rest.
      if(this.struct == null)
      {
         if(properties.isEmpty())
         {
            throw new IllegalAccessException("No properties present");
         }

         this.struct = getStruct(properties.get(0));
      }

      return this.struct;
   }


   /**Adds the given property to the lock.
    * 
    * @param property The property.*/
   private void addImpl(PropertyInfo property)
   {
      if(property != null)
      {
         PropertyInfo first = properties.isEmpty() ? null : properties.get(0);

         if(first != null)
         {
            // Compatibility is checked against the first property only.
            if(!first.getClass().isAssignableFrom(property.getClass()))
            {
               throw new IllegalArgumentException("Properties must be assignment compatible.");
            }
         }

         properties.add(property);

         // A property joining an active lock is observed at once and takes the first property's
         // value. Joining an empty lock copies nothing.
         if(isActive())
         {
            property.addObserver(lock);

            if(first != null)
            {
               copy(first, property);
            }
         }
      }
   }


   /**Removes the given property from the lock.
    * 
    * @param property The property.*/
   private void removeImpl(PropertyInfo property)
   {
      for(Iterator<PropertyInfo> iter = properties.iterator(); iter.hasNext();)
      {
         PropertyInfo i = iter.next();

         // Matching is by identity, and every occurrence is removed, since add accepts the same
         // instance twice.
         if(i == property)
         {
            i.deleteObserver(lock);
            iter.remove();
         }
      }
   }


   @Deprecated
   public static PropertyLock getLock(PropertyInfo first, PropertyInfo second, Logger logger) throws RuntimeException
   {
      return new PropertyLock(logger, first, second);
   }


   /**Creates the struct for the given property.
    * 
    * @param property The property.
    * @return The property struct.*/
   public static PropertyStruct getStruct(PropertyInfo property) throws RuntimeException
   {
      try
      {
         Method getter = null;
         Method setter = null;

         // Both methods stay null, which makes the struct report isGeneric.
         if(property instanceof GenericPropertyInfo)
         {
            // Do nothing
         }
         else if(property instanceof EnumPropertyInfo)
         {
            getter = EnumPropertyInfo.class.getMethod("getEnumValue");
            setter = EnumPropertyInfo.class.getMethod("setEnumValue", EnumProperty.EnumValue.class);
         }
         else if(property instanceof DoublePropertyInfo)
         {
            getter = DoublePropertyInfo.class.getMethod("getDoubleValue");
            // The primitive parameter type is required for getMethod to match. invoke unboxes the
            // value passed to it.
            setter = DoublePropertyInfo.class.getMethod("setDoubleValue", double.class);
         }
         else if(property instanceof IntegerPropertyInfo)
         {
            getter = IntegerPropertyInfo.class.getMethod("getIntegerValue");
            setter = IntegerPropertyInfo.class.getMethod("setIntegerValue", int.class);
         }
         else if(property instanceof LongPropertyInfo)
         {
            getter = LongPropertyInfo.class.getMethod("getLongValue");
            setter = LongPropertyInfo.class.getMethod("setLongValue", long.class);
         }
         else if(property instanceof StringPropertyInfo)
         {
            getter = StringPropertyInfo.class.getMethod("getValue");
            setter = StringPropertyInfo.class.getMethod("setValue", String.class);
         }
         else if(property instanceof BooleanPropertyInfo)
         {
            getter = BooleanPropertyInfo.class.getMethod("getBooleanValue");
            setter = BooleanPropertyInfo.class.getMethod("setBooleanValue", boolean.class);
         }
         else
         {
            throw new UnsupportedOperationException("No lock support for type: " + property.getClass());
         }

         return new PropertyStruct(getter, setter);
      }
      catch(IllegalArgumentException e)
      {
         // Only IllegalArgumentException passes through unchanged. UnsupportedOperationException
         // and reflection failures arrive wrapped in RuntimeException.
         throw e;
      }
      catch(Exception e)
      {
         throw new RuntimeException(e);
      }
   }



   /**A simple structure that represents a property's getter/setter methods.*/
   public static class PropertyStruct
   {
      /**The getter for the property.*/
      private final Method getter;
      /**The setter for the property.*/
      private final Method setter;


      /**Creates a property struct from the given properties.
       * 
       * @param getter The getter value.
       * @param setter The setter value.*/
      public PropertyStruct(Method getter, Method setter)
      {
         this.getter = getter;
         this.setter = setter;
      }


      /**@return The getter.*/
      public Method getGetter()
      {
         return this.getter;
      }


      /**@return The setter.*/
      public Method getSetter()
      {
         return this.setter;
      }


      /**@return Flag indicating this is a generic property (getter/setter are not applicable).*/
      public boolean isGeneric()
      {
         // Missing either method routes access through GenericPropertyInfo get/set.
         return getter == null || setter == null;
      }
   }


   /**Provides rules for property locking.*/
   @FunctionalInterface
   public interface LockRule
   {
      /**@return Whether or not this lock is actionable.
       * 
       * @throws PropertyIOException Any exception thrown during assessment of the rule.*/
      public boolean isLockable() throws PropertyIOException;
   }


   /**Provides an action to perform on a lock-change.*/
   @FunctionalInterface
   public interface LockAction
   {
      /**@param value The new value.
       * @param source The property that was changed.
       * @param target The property being updated by the source.*/
      public void accept(Object value, PropertyInfo source, PropertyInfo target);
   }


   /**A two-way data lock.*/
   private class Lock implements Observer
   {
      @Override
      public void update(Observable o, Object arg)
      {
         update((PropertyInfo) o, arg);
      }


      /**Observes the properties. When the source data changes this change will
       * be propagated to the other values.
       * 
       * @param src The source of the event.
       * @param data The change value or argument.
       * 
       * @see Observer#update(Observable, Object)*/
      public synchronized void update(PropertyInfo src, Object data)
      {
         // Writing a target makes it notify this observer again. The updating flag drops those
         // nested calls, so values never bounce between properties. Only value and hint changes
         // propagate.
         if(!updating && ("propertyValue".equals(data) || "hintValue".equals(data)))
         {
            try
            {
               updating = true;

               boolean lock = true;

               // The update clause stores each rule's result. The loop ends after the first false,
               // and with no rules lock stays true.
               for(Iterator<LockRule> iter = rules.iterator(); iter.hasNext() && lock; lock = iter.next().isLockable())
               {
                  ;
               }

               // All rules say a lock is possible.
               if(lock)
               {
                  for(PropertyInfo i : properties)
                  {
                     // The source is skipped by identity so it is never copied onto itself.
                     if(src != i)
                     {
                        copy(src, i);
                     }
                  }
               }
            }
            catch(PropertyIOException e)
            {
               // A PropertyIOException from a rule aborts the whole propagation, not just one
               // target.
               logger.log(Level.SEVERE, "Failed to update change from " + src.getDisplayName() + " due to: " + e.getLocalizedMessage(), e);
            }
            finally
            {
               // The guard is reset in finally, so a failed update does not block later changes.
               updating = false;
            }
         }
      }
   }
}
