/*
 * Keeps a double as text in the parent PropertyStore under this property's registry leaf. Writes
 * pass through an optional Validator and may notify observers with VALUE, while reads trim and
 * parse the stored text. The default lives in memory and reaches the store only when
 * setDefaultValue() runs. Label and value arrays for enum choices can be attached.
 */
package com.sybero.config;

import com.sybero.util.ComponentUtils;

public class DoubleProperty
    extends COProperty
{

      public static interface Validator
      {
	    String validate(double v);
      }

      protected Validator validator;
      protected double defaultValue;
      protected String[] enumStrings;
      protected double[] enumValues;

      public DoubleProperty(
	 PropertyStore parent,
	 String szName,
	 String szRegBase,
	 DoubleProperty.Validator validator,
	 double defaultValue
      )
      {
	    super(parent, szName, szRegBase);

	    this.validator = validator;
	    this.defaultValue = defaultValue;

	    enumStrings = null;
	    enumValues = null;
      }

      public DoubleProperty(
	 PropertyStore parent,
	 String szName,
	 String szRegBase,
	 DoubleProperty.Validator validator,
	 double defaultValue,
	 String[] enumStrings,
	 double[] enumValues
      )
      {
	    this(parent, szName, szRegBase, validator, defaultValue);

	    this.enumStrings = enumStrings;
	    this.enumValues = enumValues;
      }

      public void setValue(double value)
	 throws IllegalArgumentException
      {
	    // Observers are notified by default.
	    setValue(value, true);
      }

      public void setValue(double value, boolean notify)
	 throws IllegalArgumentException
      {
	    String szMsg = null;
	    // Validation is skipped when no validator is set or the property is not applicable, so any
	    // value is then stored.
	    if (validator != null && isApplicable()) {
		szMsg = validator.validate(value);
	    }
	    if (szMsg == null) {
		parent.setProperty(registryLeaf, String.valueOf(value));

		if (notify) {
		    sendNotification(VALUE);
		}
	    } else {
		// A non-null validator message rejects the value and nothing is written.
		throw new IllegalArgumentException(propertyName + ": " + szMsg);
	    }
      }

      public double getValue()
      {
	    return ComponentUtils.NumberUtils.parseDouble(ComponentUtils.verifyNonEmpty(getName(), parent.getProperty(getRegistryLeaf()).trim()));
      }

      public void setDefaultValue(double defaultValue)
      {
	    // Changes only the in-memory default; the stored value stays as it is.
	    this.defaultValue = defaultValue;
      }

      public double getDefaultValue()
      {
	    return defaultValue;
      }

      @Override
      protected void setDefaultValue()
      {
	    parent.setProperty(registryLeaf, String.valueOf(defaultValue));
      }

      public void setEnumProperties(
	 String[] enumStrings,
	 double[] enumValues
      )
	 throws IllegalArgumentException
      {
	    // Each label pairs with the value at the same index, so 2 labels with 3 values are
	    // rejected.
	    if (enumStrings.length != enumValues.length) {
		throw new IllegalArgumentException(propertyName + ": enum properties aren't consistent");
	    }

	    this.enumStrings = enumStrings;
	    this.enumValues = enumValues;
      }

      public String[] getEnumStrings()
      {
	    return enumStrings;
      }

      public double[] getEnumValues()
      {
	    return enumValues;
      }

      @Override
      public String toString()
      {
	    // A RuntimeException from getValue, such as a parse failure, is returned as its message
	    // instead of being thrown.
	    try {
		return String.valueOf(getValue());
	    } catch (RuntimeException e) {
		return e.getLocalizedMessage();
	    }
      }
}
