package com.sybero.config2.properties;

import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.text.HintingUtilities;

import java.awt.Graphics;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Objects;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Text area editor for a StringPropertyInfo. Text is converted through the property's "hintFormat"
 * Format, or through DefaultFormat, which passes text through unchanged.
 */
public class MultilineStringPropertyEditor extends HintingUtilities.HintingTextArea implements PropertyEditor
{
	private static final long serialVersionUID = 1L;
	private StringPropertyInfo property;
	private final AbstractTextComponentMonitor monitor;

	private static Format getDefaultFormat()
	{
		// Returns a new instance on each call, so editors never share a Format.
		return new DefaultFormat();
	}

	private Format formatter = getDefaultFormat();

	private boolean errorState = false;
	private final PropertyLabel label = new PropertyLabel();

	/** Create a property editor */
	public MultilineStringPropertyEditor()
	{
		monitor = new AbstractTextComponentMonitor()
		{
			@Override
			public void editStarted()
			{
				PropertyInfo property = MultilineStringPropertyEditor.this.getProperty();
				if (property != null)
				{
					property.setValue("hintEditActive", Boolean.TRUE);
				}
			}

			@Override
			public void editCompleted(String oldText, String newText) throws Property.PropertyValidationException
			{
				StringPropertyInfo property = (StringPropertyInfo)MultilineStringPropertyEditor.this.getProperty();
				try
				{
					// The parsed string goes through the generic setValue, not a typed setter.
					property.setValue(MultilineStringPropertyEditor.this.parse(newText));
					MultilineStringPropertyEditor.this.setError(false);
				}
				catch (Property.PropertyValidationException exc)
				{
					// Validation failures go back to the monitor and leave the error flag as it
					// was. I/O failures are logged and mark the editor in error.
					throw exc;
				}
				catch (Property.PropertyIOException exc)
				{
					ComponentLoggerSupport.getLogger(MultilineStringPropertyEditor.this).log(Level.SEVERE,
							exc.getLocalizedMessage(), exc);
					MultilineStringPropertyEditor.this.setError(true);
				}
				finally
				{
					// Cleared in every case, so the hint never stays set after an edit ends.
					property.setValue("hintEditActive", Boolean.FALSE);
				}
			}
		};

		monitor.setTextComponent(this);
		// The area is inactive until a property is assigned.
		setEditorActive(false, false);
	}

	@Override
	public void stopEditing()
	{
		monitor.commitEdit();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return property
	 */
	@Override
	public PropertyInfo getProperty()
	{
		return property;
	}

	/**
	 * Set the StringProperty for this editor
	 * 
	 * @param property
	 *            the StringProperty to edit
	 * @see com.sybero.config2.properties.PropertyEditor#setProperty(PropertyInfo)
	 */
	@Override
	public void setProperty(PropertyInfo property)
	{
		try
		{
			if (this.property != null)
			{
				this.property.deleteObserver(this);
			}
			this.property = (StringPropertyInfo)property;
			label.setProperty(this.property);
			updateEditor();
			if (this.property != null)
			{
				this.property.addObserver(this);
			}
		}
		catch (ClassCastException exc)
		{
			throw new IllegalArgumentException(getClass() + " cannot edit property type " + property.getClass());
		}
	}

	@Override
	public void update(Observable observable, Object arg)
	{
		// Identity comparison. String literals with the same text are one interned instance, so
		// the hint's own notification is skipped.
		if ("hintEditActive" == arg)
		{
			return;
		}

		updateEditor();
	}

	@Override
	public JComponent getPropertyEditor()
	{
		return this;
	}

	@Override
	public JComponent getPropertyLabel()
	{
		return label;
	}

	@Override
	public void paint(final Graphics g)
	{
		super.paint(g);
		if (errorState)
		{
			final ImageIcon icon = PropertyLabel.ERROR_ICON;
			final int x = getWidth() - icon.getIconWidth() - 1;
			final int y = (getHeight() - icon.getIconHeight()) / 2;
			g.drawImage(icon.getImage(), x, y, this);
		}
	}

	/**
	 * Set this editor to editable or read only according to the property state.
	 * 
	 * @param propertyEnabled
	 *            {@code true} if the property is enabled
	 * @param propertyEditable
	 *            {@code true} if the property is editable
	 * @see #setEditable(boolean)
	 */
	protected void setEditorActive(boolean propertyEnabled, boolean propertyEditable)
	{
		// Editable and enabled are set independently, so a read-only but enabled property still
		// shows normal, selectable text.
		setEditable(propertyEditable);
		setEnabled(propertyEnabled);
	}

	/**
	 * Set whether this editor is in error state.
	 * 
	 * @param error
	 *            whether in error
	 */
	protected void setError(final boolean error)
	{
		errorState = error;
		label.setError(error);
		repaint();
	}

	/** Update the editor based on the current property state. */
	protected void updateEditor()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			// Swing components must be updated on the event dispatch thread, so calls from other
			// threads are re-queued there.
			SwingUtilities.invokeLater(this::updateEditor);
			return;
		}

		final StringPropertyInfo theProperty = (StringPropertyInfo)getProperty();
		if (theProperty == null)
		{
			setToolTipText(null);
			setEditorActive(false, false);
			formatter = getDefaultFormat();
			// Text is cleared only when it is not already empty, which avoids a needless document
			// change.
			if (!getText().isEmpty())
			{
				setText("");
			}
			setError(false);
		}
		else
		{
			final Logger logger = ComponentLoggerSupport.getLogger(this);
			setEditorActive(theProperty.isEnabled(), theProperty.isWriteable());

			Object value = theProperty.getValue("hintToolTip");
			setToolTipText(value == null ? null : value.toString());

			value = theProperty.getValue("hintFormat");
			formatter = (value == null) ? getDefaultFormat() : (Format)value;

			try
			{
				final String text = formatter.format(theProperty.getValue());
				// Text is replaced only when it differs, so a refresh with an unchanged value
				// keeps the current contents and caret.
				if (!Objects.equals(getText(), text))
				{
					setText(text);
				}
				setError(theProperty instanceof Property ? !((Property)theProperty).isValid() : false);
			}
			catch (RuntimeException | Property.PropertyIOException exc)
			{
				PropertyEditor.findRejectedExecutions(exc,
						(ree) -> LoggingSupport.getDefault().netdev().log(Level.INFO, ree.getLocalizedMessage()),
						(oe) -> {
							setError(true);
							logger.log(Level.SEVERE, exc.getLocalizedMessage(), oe);
						});
			}
		}
	}

	/**
	 * Parse the value entered in this editor.
	 * 
	 * @param value
	 *            the value text
	 * @return the property value string
	 */
	protected String parse(final String value) throws Property.PropertyValidationException
	{
		try
		{
			// Any parse failure, including a null result, becomes a validation error that quotes
			// the entered text.
			return formatter.parseObject(value).toString();
		}
		catch (final Exception exc)
		{
			final PropertyInfo property = getProperty();
			throw new Property.PropertyValidationException(property,
					property.getDisplayName() + ": \"" + value + "\" does not have the correct form");
		}
	}

	/** An implementation of Format that simply returns the text. */
	protected static class DefaultFormat extends Format
	{
		private static final long serialVersionUID = 1L;

		/** Create an instance */
		public DefaultFormat()
		{
		}

		/**
		 * Get the specified object's string representation
		 * 
		 * @param object
		 *            any object
		 * @param toAppendTo
		 *            a buffer for storing the string representation
		 * @param pos
		 *            a FieldPosition indicating the alignment boundary
		 * @return the specified buffer
		 */
		@Override
		public StringBuffer format(final Object object, final StringBuffer toAppendTo, final FieldPosition pos)
		{
			return toAppendTo.append(object.toString());
		}

		/**
		 * Parse the text from the ParsePosition index to the end of the text.
		 * 
		 * @param text
		 *            the text to be parsed
		 * @param pos
		 *            the position to begin parsing
		 * @return the text from the ParsePosition index to the end of the text
		 */
		@Override
		public Object parseObject(final String text, final ParsePosition pos)
		{
			// Consumes everything from the start index to the end: "abc" from index 1 returns "bc"
			// and moves the index to 3.
			final int start = pos.getIndex();
			pos.setIndex(text.length());
			return text.substring(start);
		}

		/**
		 * Parse the text
		 * 
		 * @param text
		 *            a string
		 * @return the text
		 */
		@Override
		public Object parseObject(final String text) throws ParseException
		{
			// Empty text is returned directly. Format.parseObject(String) throws ParseException
			// when no characters are consumed, which is always the case for empty text.
			return text.length() == 0 ? text : super.parseObject(text);
		}
	}
}
