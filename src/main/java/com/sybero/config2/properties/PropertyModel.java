package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**A property model defines a set of categories with properties that represent a view
 * of properties. There can be multiple models to support multiple views of configurations.
 * For example: Design models vs test models vs production models.*/
public class PropertyModel extends ConfigurationUtilities.HintablePropertyChangeSupport
implements PropertyChangeListener, Cloneable
{
   private static final long serialVersionUID = 1L;
   /**Signals a change in the structure of the property model.*/
   public static final String PROPERTY_STRUCTURE = "modelStructure";
   /**Signals a change in the structure of the property model to empty.*/
   public static final String PROPERTY_EMPTY = "modelEmpty";
   /**Signals a change in the name of the property model.*/
   public static final String PROPERTY_NAME = "modelName";
   /**Signals a change in the applicability of the property model.*/
   public static final String PROPERTY_APPLICABLE = "modelApplicable";
   private String name;
   /**The model categories.*/
   private final List<PropertyCategory> categories = new LinkedList<>();
   /**A flag indicating that property change events should be suppressed.*/
   private boolean suppress = false;


   /**Creates a new property model.
    * 
    * @param name The model name.*/
   public PropertyModel(String name)
   {
      super(name);
      this.name = name;   
   }


   /**Creates a new property model from a list of categories.
    * 
    * @param categories The categories.*/
   private PropertyModel(List<PropertyCategory> categories, String name)
   {
      this(name);

      // Categories are added directly, so no structure event fires. This model is still registered
      // as their listener.
      this.categories.addAll(categories);

      for(PropertyCategory category : categories)
      {
         category.addPropertyChangeListener(this);
      }
   }


   /**@return Whether or not this model contains the given category.
    * 
    * @param category The category.*/
   public boolean contains(PropertyCategory category)
   {
      return categories.contains(category);
   }


    /**@return Whether or not this model contains the given categories.
    * 
    * @param categories The categories.*/
   public boolean containsAll(Collection<PropertyCategory> categories)
   {
      return this.categories.containsAll(categories);
   }
 
 
   /**@return Whether or not this model contains the given categories.
    * 
    * @param categories The categories.*/
   public boolean containsAll(PropertyCategory... categories)
   {
      return containsAll(Arrays.asList(categories));
   }


   /**Adds one or more categories to this property model.
    * 
    * @param categories The category or categories to add.
    * 
    * @throws IllegalArgumentException If the category already exists in this
    * property model.*/
   public void addCategories(PropertyCategory... categories) throws IllegalArgumentException
   {
      // The previous state is saved so that a nested call restores it instead of ending an outer
      // suppression.
      boolean updating = isUpdating();

      try
      {
         setUpdating(true);

         for(int i = 0; i < categories.length; i++)
         {
            // A duplicate throws partway through. Earlier categories stay added, updating is
            // restored, and the event below is skipped.
            addCategory(categories[i]);
         }
      }
      finally
      {
         setUpdating(updating);
      }

      // A fresh Object as the old value never equals the new one, so the change support cannot
      // drop the event as unchanged.
      firePropertyChange(PROPERTY_STRUCTURE, new Object(), this);
   }


   /**Removes one or more categories from this property model.
    * 
    * @param categories The category or categories to remove.*/
   public void removeCategories(PropertyCategory... categories)
   {
      boolean updating = isUpdating();

      try
      {
         setUpdating(true);

         for(int i = 0; i < categories.length; i++)
         {
            removeCategory(categories[i]);
         }
      }
      finally
      {
         setUpdating(updating);
      }

      firePropertyChange(PROPERTY_STRUCTURE, new Object(), this);
   }


   /**Adds the given categories to the model.
    * 
    * @param items The categories to add.
    * 
    * @throws IllegalArgumentException If any of the items cannot be added for whatever reason.*/
   public void add(PropertyCategory... items) throws IllegalArgumentException
   {
      addCategories(items);
   }


   /**Adds the given categories to the model.
    * 
    * @param items The categories to add.
    * 
    * @throws IllegalArgumentException If any of the items cannot be added for whatever reason.*/
   public void add(Collection<PropertyCategory> items)
   {
      add(items.toArray(new PropertyCategory[items.size()]));
   }


   /**Removes the given categories from this model.
    * 
    * @param items The categories to remove.
    * 
    * @throws IllegalArgumentException If any of the items cannot be removed for whatever reason.*/
   public void remove(PropertyCategory... items) throws IllegalArgumentException
   {
      removeCategories(items);
   }


   /**Removes the given categories from this model.
    * 
    * @param items The categories to remove.
    * 
    * @throws IllegalArgumentException If any of the items cannot be removed for whatever reason.*/
   public void remove(Collection<PropertyCategory> items)
   {
      remove(items.toArray(new PropertyCategory[items.size()]));
   }


   /**Adds a category to the model.
    * 
    * @param category The category to add.
    * 
    * @throws IllegalArgumentException If the category already exists in the model.*/
   public void addCategory(PropertyCategory category) throws IllegalArgumentException
   {
      if(category != null)
      {
         // Duplicates are detected with equals, not identity.
         if(categories.contains(category))
         {
            throw new IllegalArgumentException("Category (" + category.getDisplayName() + ") already contained in " + getName());
         }   

         categories.add(category);
         category.addPropertyChangeListener(this);
         firePropertyChange(PROPERTY_STRUCTURE, new Object(), this);
      }
   }


   /**Removes all categories with the given name from the model.
    * 
    * @param name The name.*/
   public void removeCategories(String name)
   {
      // Unlike removeCategory, this fires no structure event.
      for(Iterator<PropertyCategory> iter = categories.iterator(); iter.hasNext();)
      {
         PropertyCategory i = iter.next();

         if(i.getName().equals(name))
         {
            i.removePropertyChangeListener(this);
            iter.remove();
         }
      }
   }


   /**Removes a category from the model.
    * 
    * @param category The category to remove.*/
   public void removeCategory(PropertyCategory category)
   {
      // Only the first equal entry is removed. The listener is detached only if something was
      // actually removed.
      if(categories.remove(category))
      {
         category.removePropertyChangeListener(this);
         firePropertyChange(PROPERTY_STRUCTURE, new Object(), this);
      }
   }


   /**Replaces one category with another in the model.
    * 
    * @param oldCategory The old category to replace.
    * @param newCategory The new category.*/
   public void replaceCategory(PropertyCategory oldCategory, PropertyCategory newCategory)
   {
      if(oldCategory != null && newCategory != null && oldCategory != newCategory && categories.contains(oldCategory))
      {
         oldCategory.removePropertyChangeListener(this);
         // The new category takes the old one's index, so category order is preserved.
         categories.set(categories.indexOf(oldCategory), newCategory);
         newCategory.addPropertyChangeListener(this);

         firePropertyChange(PROPERTY_STRUCTURE, new Object(), this);
      }
   }


   /**Sets the updating state of the property model.
    * 
    * @param updating Whether or not the model is currently updating property values.*/
   public void setUpdating(boolean updating)
   {
      // Only transitions are acted on. Categories follow the model's state, and ending an update
      // fires one structure event so listeners catch up on changes made while events were
      // suppressed.
      if(suppress != updating)
      {
         this.suppress = updating;

         PropertyCategory[] categories = getCategories();

         for(int i = 0; i < categories.length; i++)
         {
            categories[i].setUpdating(this.suppress);
         }

         if(!updating)
         {
            firePropertyChange(PROPERTY_STRUCTURE, new Object(), this);
         }
      }
   }


   /**@return Whether or not this property model is currently supressing updates.*/
   public boolean isUpdating()
   {
      return suppress;
   }


   /**Removes all categories from this model.*/
   public void clear()
   {
      PropertyCategory[] categories = getCategories();

      for(int i = 0; i < categories.length; i++)
      {
         categories[i].removePropertyChangeListener(this);
      }

      this.categories.clear();

      // Clearing reports PROPERTY_EMPTY rather than PROPERTY_STRUCTURE.
      firePropertyChange(PROPERTY_EMPTY, new Object(), this);
   }


   /**@return The categories in this property model.*/
   public PropertyCategory[] getCategories()
   {
      // Callers get a copy, so they may add or remove categories while iterating over it.
      return this.categories.toArray(new PropertyCategory[this.categories.size()]);
   }


   /**Retrieves a category instance from this property model.
    * 
    * @param name The name of the category.
    * 
    * @return The category instance.*/
   public PropertyCategory getCategory(String name)
   {
      PropertyCategory[] categories = getCategories();
      PropertyCategory found = null;

      for(int i = 0; i < categories.length && found == null; i++)
      {
         PropertyCategory category = categories[i];

         // A null name throws here. The first match wins, and null is returned when nothing
         // matches.
         if(name.equals(category.getName()))
         {
            found = category;
         }
      }

      return found;
   }


   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      return getName();
   }


   /**@return The count of categories in this property model.*/
   public int size()
   {
      return this.categories.size();
   }


   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object obj)
   {
      if(obj instanceof PropertyModel)
      {
         PropertyModel pm = (PropertyModel) obj;

         // Equality is order-sensitive and compares categories only; the names are not compared.
         if(size() == pm.size())
         {
            PropertyCategory[] categories = getCategories();
            PropertyCategory[] objCategories = pm.getCategories();

            for(int i = 0; i < categories.length; i++)
            {
               if(!categories[i].equals(objCategories[i]))
               {
                  return false;
               }
            }

            return true;
         }
      }

      return false;
   }


   /**
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      return Arrays.hashCode(getCategories());
   }


   /**
    * @see java.lang.Object#clone()
    */
   @Override
   public Object clone()
   {
      List<PropertyCategory> categories = new LinkedList<>();
      PropertyCategory[] myCats = getCategories();

      for(int i = 0; i < myCats.length; i++)
      {
         // Each category is cloned, so the copy shares no category instances with this model.
         categories.add((PropertyCategory) myCats[i].clone());
      }

      return new PropertyModel(categories, getName());
   }


   /**Catches property removal events and removes invalid categories from the model.
    * 
    * @param e The event.*/
   @Override
   public void propertyChange(PropertyChangeEvent e)
   {
      // A category reporting itself empty is dropped from the model. The event's new value must be
      // that category. All other category events are passed on to this model's listeners.
      if(PROPERTY_EMPTY.equals(e.getPropertyName()))
      {
         removeCategory((PropertyCategory) e.getNewValue());
      }
      else
      {
         firePropertyChange(e);
      }
   }


   /**
    * @see com.sybero.config2.ConfigurationUtilities.HintablePropertyChangeSupport#firePropertyChange(java.beans.PropertyChangeEvent)
    */
   @Override
   public void firePropertyChange(final PropertyChangeEvent evt)
   {
      // While updating, events are discarded, not queued.
      if(!isUpdating())
      {
         if(SwingUtilities.isEventDispatchThread())
         {
            super.firePropertyChange(evt);
         }
         else
         {
            // Events raised off the Swing event thread are delivered later on it. The updating
            // check above is made when the event is raised, not when it is delivered.
            SwingUtilities.invokeLater(new Runnable()
            {
               @Override
               public void run()
               {
                  PropertyModel.super.firePropertyChange(evt);
               }
            });
         }
      }
   }


   /**@return The name of this model.*/
   public String getName()
   {
      return name;
   }


   /**Sets the name of the model.
    * 
    * @param name The new name of the model.*/
   public void setName(String name)
   {
      // Renaming fires no PROPERTY_NAME event.
      this.name = name;
   }
}
