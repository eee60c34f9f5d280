package com.sybero.desktop.util;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Constructor;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Provides a generic editor for JTable cells, that will translate between string
 * and a class that has a constructor that takes a String argument.
 *
 */
public class GenericEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	private Class<?>[] argTypes = new Class<?>[] { String.class };
	private Constructor<?> constructor;
	private Object value;

	private Validator validator;

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	/**
	 * Constructs a new GenericEditor.
	 */
	public GenericEditor() {
		this(new NullValidator());
	}

	public GenericEditor(final Validator v) {
		super(new JTextField());
		
		validator = v;
		((JTextField) getComponent()).setBorder(new LineBorder(Color.black));		
	}

	/**
	 * Removes a listener of a bound property
	 * @param name of a property 
	 * @param l PropertyChangeListener
	 */
	public synchronized void removePropertyChangeListener(String name, PropertyChangeListener l) {
		support.removePropertyChangeListener(name, l);
	}
			
	/**
	 * Removes a listener of a bound property
	 * @param l PropertyChangeListener
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		support.removePropertyChangeListener(l);
	}
	
	/**
	 * Adds a listener of a bound property
	 * @param name of a property 
	 * @param l PropertyChangeListener
	 */
	public synchronized void addPropertyChangeListener(String name, PropertyChangeListener l) {
		support.addPropertyChangeListener(name, l);
	}

	/**
	 * Adds a listener of a bound property
	 * @param l PropertyChangeListener
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		support.addPropertyChangeListener(l);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	@Override
	public boolean stopCellEditing() {
		final String s = ((String) super.getCellEditorValue());
		// An empty string is valid for IntegerEditor and IPAddressEditor and means null value
		if ("".equals(s)) {
			// An empty entry commits null for every column class except String, because value was
			// reset to null when editing began.
			if (constructor.getDeclaringClass() == String.class) {
				value = s;
			}
			return super.stopCellEditing();
		}
		try {
			// A constructor that rejects the text throws here, for example Integer with "abc". The
			// catch then marks the field red and keeps the editor open.
			final Object newVal = constructor.newInstance(new Object[] { s });
			final Validator validator = getValidator();
			// A null validator accepts every value that the constructor builds.
			final String msg = (validator == null ? null : validator.validate(newVal));

			if (msg != null) {
				// Listeners receive the validator message wrapped in an IllegalArgumentException.
				// The old value is null, so the event always fires.
				support.firePropertyChange(PROPERTY_ERROR, null, new IllegalArgumentException(msg));
				throw new Exception(msg);
			}

			value = newVal;
		} catch (final Exception e) {
			((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
			return false;
		}
		return super.stopCellEditing();
	}
	
	/**
	 * Subclasses can override this method to implement their own
	 * getTableCellEditorComponent instead of JTextField. Note: returned
	 * component <pre>must</pre> extend JTextField
	 *
	 * @param table
	 * @param cellValue
	 * @param isSelected
	 * @param row
	 * @param column
	 * @return a Component
	 */
	public Component getTableCellEditorComponent(final JTable table, final Object cellValue, final boolean isSelected, final int row,
		final int column) {
		// This clears the previous edit's result so that it cannot be committed again by an empty
		// entry.
		value = null;
		final JTextField textField = ((JTextField) getComponent());
		textField.setBorder(new LineBorder(Color.black));
		try {
			Class<?> type = table.getColumnClass(column);
			
			// Object has no String constructor, so untyped columns are edited as plain strings.
			if (type == Object.class) {
				type = String.class;
			}
			constructor = type.getConstructor(argTypes);
		} catch (final Exception e) {
			// The table gets no editor when the column class lacks a public String constructor.
			// stopCellEditing relies on constructor having been set here.
			return null;
		}
		final Component result = super.getTableCellEditorComponent(table, cellValue, isSelected, row, column);

		textField.selectAll();

		return result;
	}
	
	/**
	 * @return validator
	 */
	public Validator getValidator() {
		return validator;
	}

	/**
	 * @param v validator to set
	 */
	public void setValidator(final Validator v) {
		validator = v;
	}

	/**
	 * validates String as double and checks that it's zero value
	 * @param s String to check
	 * @return true if it's valid zero value, else false
	 */
	public static boolean testForDoubleZero(final String s) {
		try {
			return 	Double.parseDouble(s) == 0;
		} catch (final NumberFormatException e) {			
			return false; 
		}
	}

	/**
	 * validates String as Long and checks that it's zero value
	 * @param s String to check
	 * @return true if it's valid zero value, else false
	 */
	public static boolean testForLongZero(final String s) {
		try {
			// Long.decode also accepts hex and octal forms, so "0x0" and "-0" both count as zero.
			return 	Long.decode(s) == 0;
		} catch (final NumberFormatException e) {			
			return false; 
		}
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.DefaultCellEditor#getCellEditorValue()
	 */
	@Override
	public Object getCellEditorValue() {
		return value;
	}

	/**
	 * Returns null to accept the value, otherwise the message to report.
	 */
	public interface Validator {
		String validate(Object newVal);
	}
	
// ##############################     CLASS INNER CLASSES    #####################################
	
	public static class DoubleEditor extends NumberEditor {
		private static final long serialVersionUID = 1L;

		public DoubleEditor() {
		}

		public DoubleEditor(final double min, final double max) {
			super(new DoubleValidator(min, max));
		}
	}

	public static class IntegerEditor extends NumberEditor {
		private static final long serialVersionUID = 1L;

		public IntegerEditor() {
			super(null);
		}

		public IntegerEditor(final int min, final int max) {
			super(new IntegerValidator(min, max));
		}
	}


	public static class NumberEditor extends GenericEditor {
		private static final long serialVersionUID = 1L;

		public NumberEditor() {
			this(null);
		}

		public NumberEditor(final Validator v) {
			super(v);
			((JTextField)getComponent()).setHorizontalAlignment(JTextField.RIGHT);
		}
	}

	/**
	 * This editor stands apart from GenericEditor, so it does no string conversion and no
	 * validation.
	 */
	public static class BooleanEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		public BooleanEditor() {
			super(new JCheckBox());
			((JCheckBox) getComponent()).setHorizontalAlignment(JCheckBox.CENTER);
		}
	}

	public static class NullValidator implements Validator {

		@Override
		public String validate(final Object newVal) {
			return null;
		}
	}

	public static class DoubleValidator implements Validator {

		private final double min;
		private final double max;

		public DoubleValidator(final double min, final double max) {
			super();
			this.min = min;
			this.max = max;
		}

		@Override
        public String validate(final Object newVal) {
			if (newVal instanceof Double) {
				final double val = (Double)newVal;

				// NaN fails both comparisons and is therefore reported as out of range.
				if (!((val >= min) && (val <= max))) {
					return "Value '" + newVal + "' is not within the range of " + Double.toString(min) + " to " + Double.toString(max) + ".";
				}
			} else {
				return "Target value is not a valid double floating point value.";
			}
			return null;
        }
	}

	public static class IntegerValidator implements Validator {

		private final int min;
		private final int max;

		public IntegerValidator(final int min, final int max) {
			super();
			this.min = min;
			this.max = max;
		}

		@Override
		public String validate(final Object newVal) {
			if (newVal instanceof Integer) {
				final int val = (Integer) newVal;
				if (val < getMin()) {
					return (newVal + " minimum value: " + getMin());
				}
				// Integer.MAX_VALUE always passes the upper bound check, whatever max is.
				if ((val != Integer.MAX_VALUE) && (val > getMax())) {
					return (newVal + " maximum value: " + getMax());
				}
				return null;
			} 
			return "Target value is not an Integer value.";
		}

		public int getMin() {
			return min;
		}

		public int getMax() {
			return max;
		}
	}

	/**
	 * Property fired by stopCellEditing when the validator rejects a value.
	 */
	public static final String PROPERTY_ERROR = "error";
}
