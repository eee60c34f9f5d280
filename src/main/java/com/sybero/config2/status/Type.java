package com.sybero.config2.status;

import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue;

/**
 * Defines item types and provides NAPS type conversion utilities.
 */
public enum Type {

   /** 32bit and 64bit integers */
   Whole,

   /** 64Bit float */
   Float,

   /** Any character string */
   Text,

   /** Messaging and health indicator */
   Indicator;

   /**
    * Return true if this {@link Type} equals the specified type.
    * 
    * @param type
    *           the {@link Type} to compare.
    * @return true if this {@link Type} equals the specified type.
    */
   public boolean equals(Type type)
   {
      // Identity comparison is enough because enum constants are singletons. This overloads
      // equals(Object) rather than overriding it, so it is only chosen when the argument's static
      // type is Type. A null argument returns false.
      return type == this;
   }

   /**
    * Return the index within the specified {@link NA_StatusDescription
    * descriptions} for the specified name and direction.
    * 
    * @param descriptions
    *           array within which to search.
    * @param name
    *           the name of the status item to match.
    * @param direction
    *           the direction of the status item to match.
    * @return index within the specified descriptions; -1 if not found.
    */
   public static int indexOf(
         NA_StatusDescription[] descriptions,
         String name,
         NA_StatusDirection direction)
   {
      // Returns the first match and skips null entries. Names match ignoring case, and the
      // direction must be the same NA_StatusDirection object. A null name throws
      // NullPointerException once a non-null entry is reached.
      for (int i = 0; i < descriptions.length; i++) {
         NA_StatusDescription description = descriptions[i];
         if (description != null) {
            if (//
                  name.equalsIgnoreCase(description.Name) && //
                        direction == description.Direction) {
               return i;
            }
         }
      }
      return -1;
   }

   /**
    * Return the index within the specified {@link NA_StatusDescription
    * descriptions} for the specified name.
    * 
    * @param descriptions
    *           array within which to search.
    * @param name
    *           the name of the status item to match.
    * @return index within the specified descriptions; -1 if not found.
    */
   public static int indexOf(NA_StatusDescription[] descriptions, String name)
   {
      // Direction is ignored here. If a name appears in both directions, the lower index wins.
      for (int i = 0; i < descriptions.length; i++) {
         NA_StatusDescription description = descriptions[i];
         if (description != null) {
            if (name.equalsIgnoreCase(description.Name)) {
               return i;
            }
         }
      }
      return -1;
   }

   /**
    * Return the index within the specified {@link NA_StatusDescription
    * descriptions} for the specified description.
    * 
    * @param descriptions
    *           array within which to search.
    * @param description
    *           the description to match.
    * @return index within the specified descriptions; -1 if not found.
    */
   public static int indexOf(
         NA_StatusDescription[] descriptions,
         NA_StatusDescription description)
   {
      int index = -1;
      // A null description ends the loop at once and yields -1, and index < 0 stops it at the
      // first match. Unlike the name-and-direction overload, directions are compared by their
      // integer value, not by reference.
      for (int i = 0; description != null && i < descriptions.length && index < 0; i++) {
         NA_StatusDescription itemDescription = descriptions[i];
         if (itemDescription != null) {
            if (//
                  description.Name.equalsIgnoreCase(itemDescription.Name) && //
                        description.Direction.value() == itemDescription.Direction
                              .value()) {
               index = i;
            }
         }
      }
      return index;
   }

   /**
    * Return the index within the specified {@link NA_StatusDescription
    * descriptions} for the specified name and direction.
    * 
    * @param descriptions
    *           array within which to search.
    * @param name
    *           the name of the status item to match.
    * @param direction
    *           the direction of the status item to match.
    * @return index within the specified descriptions; -1 if not found.
    */
   public static int indexOf(
         com.sybero.CORBA.NA_CONTROL.NA_StatusDescription[] descriptions,
         String name,
         com.sybero.CORBA.NA_CONTROL.NA_StatusDirection direction)
   {
      // Same matching rule as the NA_CONFIGURATION overload: first match, null entries skipped,
      // direction compared by reference.
      for (int i = 0; i < descriptions.length; i++) {
         com.sybero.CORBA.NA_CONTROL.NA_StatusDescription description = descriptions[i];
         if (description != null) {
            if (//
                  name.equalsIgnoreCase(description.Name) && //
                        direction == description.Direction) {
               return i;
            }
         }
      }
      return -1;
   }

   /**
    * Return the index within the specified {@link NA_StatusDescription
    * descriptions} for the specified name.
    * 
    * @param descriptions
    *           array within which to search.
    * @param name
    *           the name of the status item to match.
    * @return index within the specified descriptions; -1 if not found.
    */
   public static int indexOf(
         com.sybero.CORBA.NA_CONTROL.NA_StatusDescription[] descriptions,
         String name)
   {
      // Same rule as the NA_CONFIGURATION name-only overload. Direction is ignored and the lowest
      // index wins.
      for (int i = 0; i < descriptions.length; i++) {
         com.sybero.CORBA.NA_CONTROL.NA_StatusDescription description = descriptions[i];
         if (description != null) {
            if (name.equalsIgnoreCase(description.Name)) {
               return i;
            }
         }
      }
      return -1;
   }

   /**
    * Return the index within the specified {@link NA_StatusDescription
    * descriptions} for the specified description.
    * 
    * @param descriptions
    *           array within which to search.
    * @param description
    *           the description to match.
    * @return index within the specified descriptions; -1 if not found.
    */
   public static int indexOf(
         com.sybero.CORBA.NA_CONTROL.NA_StatusDescription[] descriptions,
         com.sybero.CORBA.NA_CONTROL.NA_StatusDescription description)
   {
      int index = -1;
      // Same rule as the NA_CONFIGURATION overload: a null description gives -1, and directions
      // are compared by integer value.
      for (int i = 0; description != null && i < descriptions.length && index < 0; i++) {
         com.sybero.CORBA.NA_CONTROL.NA_StatusDescription itemDescription = descriptions[i];
         if (itemDescription != null) {
            if (//
                  description.Name.equalsIgnoreCase(itemDescription.Name) && //
                        description.Direction.value() == itemDescription.Direction
                              .value()) {
               index = i;
            }
         }
      }
      return index;
   }

   /**
    * Map the specified {@link NA_StatusType} to a {@link Type}
    * 
    * @param statusType
    *           the {@link NA_StatusType} to map
    * @return the {@link Type} representing the specified
    *         {@link NA_StatusType}.
    */
   public static Type toType(NA_StatusType statusType)
   {
      // Codes 0 to 2 are the integer kinds listed in getValue (unsigned 32, signed 32, signed 64),
      // 3 is the 64-bit real and 5 the indicator. Every other code, including 4, maps to Text, so
      // this never returns null. A null statusType throws NullPointerException.
      switch (statusType.value()) {

         case 0:
         case 1:
         case 2:
         {
            return Type.Whole;
         }
         case 3:
         {
            return Type.Float;
         }
         case 5:
         {
            return Type.Indicator;
         }
         default:
         {
            return Type.Text;
         }
      }
   }

   /**
    * Map the specified {@link NA_StatusType} to a {@link Type}
    * 
    * @param statusType
    *           the {@link NA_StatusType} to map
    * @return the {@link Type} representing the specified
    *         {@link NA_StatusType}.
    */
   public static Type toType(
         com.sybero.CORBA.NA_CONTROL.NA_StatusType statusType)
   {
      // Keep this mapping identical to the NA_CONFIGURATION overload above.
      switch (statusType.value()) {

         case 0:
         case 1:
         case 2:
         {
            return Type.Whole;
         }
         case 3:
         {
            return Type.Float;
         }
         case 5:
         {
            return Type.Indicator;
         }
         default:
         {
            return Type.Text;
         }
      }
   }

   /**
    * Determine the {@link Class} representation of the
    * {@link NA_StatusDescription}.
    * 
    * @param description
    *           the description to map to a class. May be
    *           <code>null</code>, in which case Object is returned.
    * @return the {@link Class} representation of the specified
    *         {@link NA_StatusDescription}
    */
   public static Class<?> getClass(
         com.sybero.CORBA.NA_CONTROL.NA_StatusDescription description)
   {
      if (description == null) {
         return Object.class;
      }

      // Must agree with the object getValue returns for the same code. Code 0 is Long because
      // getValue widens the unsigned 32-bit value to long, while code 1 stays Integer. Unknown
      // codes give Object.
      switch (description.Type.value()) {

         case 0:
         case 2:
         {
            return Long.class;
         }

         case 1:
         {
            return Integer.class;
         }

         case 3:
         {
            return Double.class;
         }

         case 4:
         {
            return String.class;
         }

         case 5:
         {
            return Indicator.class;
         }

         default:
         {
            return Object.class;
         }

      }
   }

   /**
    * Determine the {@link Class} representation of the
    * {@link NA_StatusDescription}.
    * 
    * @param description
    *           the description to map to a class. May be
    *           <code>null</code>, in which case Object is returned.
    * @return the {@link Class} representation of the specified
    *         {@link NA_StatusDescription}
    */
   public static Class<?> getClass(
         com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription description)
   {
      if (description == null) {
         return Object.class;
      }

      // Keep in step with the NA_CONTROL overload and with getValue.
      switch (description.Type.value()) {

         case 0:
         case 2:
         {
            return Long.class;
         }

         case 1:
         {
            return Integer.class;
         }

         case 3:
         {
            return Double.class;
         }

         case 4:
         {
            return String.class;
         }

         case 5:
         {
            return Indicator.class;
         }

         default:
         {
            return Object.class;
         }

      }
   }

   /**
    * Return the appropriate Java object representing the
    * {@link NA_StatusValue}.
    * 
    * @param value
    *           value of the number. May be <code>null</code>.
    * @return a Java object representing the {@link NA_StatusValue};
    *         <code>null</code> if value is <code>null</code>.
    */
   public static Object getValue(NA_StatusValue value)
   {
      if (value == null) {
         return null;
      }

      // Boxed results are Long for codes 0 and 2, Integer for 1, Double for 3 and Indicator for 5,
      // matching getClass.
      switch (value.discriminator().value()) {

      // Unsigned 32-bit Integer
         case 0:
         {
            // The unsigned 32-bit value arrives in a Java int. Masking into a long keeps it
            // non-negative, e.g. an int of -1 becomes 4294967295.
            return value.Unsigned32Value() & 0xFFFFFFFFL;
         }

         // Signed 32-bit Integer
         case 1:
         {
            return value.Integer32Value();
         }

         // Signed 64-bit Integer
         case 2:
         {
            return value.Integer64Value();
         }

         // 64-bit Real
         case 3:
         {
            return value.DoubleValue();
         }

         // Indicator
         case 5:
         {
            return new Indicator(value.IndicatorValue());
         }

         default:
         {
            // Every other discriminator, including 4, is read as text.
            return value.StringValue();
         }
      }
   }

   /**
    * Return the appropriate Java object representing the
    * {@link NA_StatusValue}.
    * 
    * @param value
    *           value of the number. May be <code>null</code>.
    * @return a Java object representing the {@link NA_StatusValue};
    *         <code>null</code> if value is <code>null</code>.
    */
   public static Object getValue(
         com.sybero.CORBA.NA_CONTROL.NA_StatusValue value)
   {
      if (value == null) {
         return null;
      }

      // Same mapping as the NA_CONFIGURATION overload, and it must stay consistent with getClass.
      switch (value.discriminator().value()) {

         // Unsigned 32-bit Integer
         case 0:
         {
            // Masking into a long makes an int of -1 read as 4294967295.
            return value.Unsigned32Value() & 0xFFFFFFFFL;
         }

         // Signed 32-bit Integer
         case 1:
         {
            return value.Integer32Value();
         }

         // Signed 64-bit Integer
         case 2:
         {
            return value.Integer64Value();
         }

         // 64-bit Real
         case 3:
         {
            return value.DoubleValue();
         }

         // Indicator
         case 5:
         {
            return new Indicator(value.IndicatorValue());
         }

         default:
         {
            return value.StringValue();
         }
      }
   }

}
