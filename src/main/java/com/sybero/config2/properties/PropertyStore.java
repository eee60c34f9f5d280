package com.sybero.config2.properties;

import com.sybero.config2.AdapterUtils;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.Property.PropertyIOException;

/**A property store provides access to values identified by a name. Similar
 * to a hash table in general concept. Unlike Properties this provides type
 * supported values and its own 'hints'.*/
public interface PropertyStore extends ConfigurationUtilities.Hintable
{
   /**The property store modifier.*/
   public static final String HINT_MODIFIER = "hintModifier"; 

   /**Retrieves the string value for a property.
    * 
    * @param property The property name. Special characters in the name signify
    * property store delimiters and should be escaped.
    * 
    * @return The property value.
    * @throws PropertyIOException If this property is not available.*/
   public String getPropertyValue(String property) throws PropertyIOException;


   /**Sets the property value.
    * 
    * @param property The property key.
    * @param value The property value.*/
   public void setPropertyValue(String property, String value);


   /**Deletes the given property from this store. This property's value
    * will be the 'default' value.
    * 
    * @param property the property to delete.*/
   public void deleteProperty(String property);


   /**Sets the value.
    * 
    * @param property The property to set.
    * @param value The object value to set.*/
   public void setValue(String property, Object value);


   /**Gets the value from the property store.
    * 
    * @param property The property.
    * 
    * @return The value in the property store or null if none can be found.*/
   public Object getValue(String property);


   /**Provides modifier functionality to prepend or append values
    * into the property store.*/
   public interface Modifier
   {
      /**Determines if the option has been modified in the backing store.
       * 
       * @param option The option.
       * 
       * @return Modification rule result.*/
      public boolean isModified(String option);
   }


   /**Provides a simple delegated property store.*/
   public abstract static class AbstractDelegatePropertyStore extends AdapterUtils.OptionalDelegator<PropertyStore> implements PropertyStore
   {
      /**Parent.*/
      private final PropertyStore parent;


      /**Creates a new delegate property store.
       * 
       * @param parent The parent store.*/
      public AbstractDelegatePropertyStore(PropertyStore parent)
      {
         // Every store operation below forwards to this parent, so a null parent fails on the
         // first call.
         this.parent = parent;
      }


      /**@return Always true. There is no 'default' in this store. Default is only populated
       * by the parent.*/
      @Override
      public boolean exists(String option)
      {
         // Every option reports as existing, whatever its name, because only the parent supplies
         // defaults.
         return true;
      }


      /**
       * @see com.sybero.config2.AdapterUtils.OptionalDelegator#getDelegate()
       */
      @Override
      public PropertyStore getDelegate()
      {
         // The delegate is always the constructor's parent; it is never replaced.
         return this.parent;
      }


      /**
       * @see com.sybero.config2.AdapterUtils.OptionalDelegator#getValue(java.lang.String)
       */
      @Override
      public Object getValue(String property)
      {
         // Reads return whatever the parent returns, including null; this class keeps no values of
         // its own.
         return this.getDelegate().getValue(property);
      }


      /**
       * @see com.sybero.config2.AdapterUtils.OptionalDelegator#setValue(java.lang.String, java.lang.Object)
       */
      @Override
      public void setValue(String property, Object value)
      {
         // Writes land in the parent, so other users of that parent see them.
         this.getDelegate().setValue(property, value);
      }


      /**
       * @see com.sybero.config2.AdapterUtils.OptionalDelegator#deleteProperty(java.lang.String)
       */
      @Override
      public void deleteProperty(String property)
      {
         // Deleting in the parent falls back to the parent's default value.
         this.getDelegate().deleteProperty(property);
      }


      /**
       * @see com.sybero.config2.AdapterUtils.OptionalDelegator#setPropertyValue(java.lang.String, java.lang.String)
       */
      @Override
      public void setPropertyValue(String property, String value)
      {
         this.getDelegate().setPropertyValue(property, value);
      }


      /**
       * @see com.sybero.config2.AdapterUtils.OptionalDelegator#getPropertyValue(java.lang.String)
       */
      @Override
      public String getPropertyValue(String property) throws PropertyIOException
      {
         // A PropertyIOException from the parent reaches the caller unchanged.
         return this.getDelegate().getPropertyValue(property);
      }
   }
}
