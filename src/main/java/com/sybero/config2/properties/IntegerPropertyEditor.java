package com.sybero.config2.properties;

import com.sybero.config.COEditor;
import com.sybero.config.COEditorContext;
import com.sybero.util.ComponentUtils;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.text.HintingUtilities;

import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class IntegerPropertyEditor extends HintingUtilities.HintingTextField implements PropertyEditor
{
	private static final long serialVersionUID = 1L;

	/**
	 * Grouped whole numbers with the default locale's symbols: 1234567 formats as "1,234,567" and
	 * 0 as "0".
	 */
	public final static Format IntegerFormat = new DecimalFormat( "###,##0" );

	public static Format getDefaultFormat( ) { return IntegerFormat; }

	// Property that is being edited, or null if none is being edited.
	private IntegerPropertyInfo property;
	// The label that goes in front of the editor text box.
	private final PropertyLabel label = new PropertyLabel( );

	// This is the formatter for turning the Integer value into a string.
	private Format formatter = getDefaultFormat( );

	// This class updates the property value when the user edits the field.
	private final AbstractTextFieldMonitor monitor;

	// Whether or not the property is in an error state.
	private boolean errorState = false;

	public IntegerPropertyEditor()
	{
		monitor = new AbstractTextFieldMonitor( )
		{
			@Override
			public void editStarted( )
			{
				// Mark the property as being edited.
				PropertyInfo property = getProperty();
				if ( property != null )
				{
					property.setValue("hintEditActive", Boolean.TRUE);
					firePropertyChange("hintMutateValue", false, true);
				}
			}

			// Validation errors go back to the monitor. Other I/O errors are logged and shown as
			// the error state. The finally block clears hintEditActive on every outcome.
			@Override
			public void editCompleted(String oldValue, String newValue) throws Property.PropertyValidationException
			{
				IntegerPropertyInfo property = (IntegerPropertyInfo) getProperty();
				try
				{
                    property.setIntegerValue(parse(newValue));
                    firePropertyChange("hintMutateValue", false, true);
                    setError( false );
                }
				catch (final Property.PropertyValidationException excp)
				{
					throw excp;
				}
				catch (final Property.PropertyIOException excp)
				{
				    ComponentLoggerSupport.getLogger(IntegerPropertyEditor.this).log( Level.SEVERE, excp.getLocalizedMessage(), excp );
					setError(true);
				}
				finally
				{
					property.setValue("hintEditActive", Boolean.FALSE);
				}
			}
		};
		monitor.setTextComponent( this );
		// Starts non-editable until a property is assigned.
		setEditorActive(false, false);
	}

	@Override
	public void stopEditing( )
	{
	    monitor.commitEdit( );
	}

	@Override
	public PropertyInfo getProperty( )
	{
		return property;
	}

	@Override
	public void setProperty(PropertyInfo propertyInfo)
	{
		try
		{
			// Detach from the old property before attaching to the new one, so the editor never
			// observes two properties.
			if (property != null)
			{
				property.deleteObserver( this );
			}
			property = (IntegerPropertyInfo) propertyInfo;
			label.setProperty( property );
			updateEditor( );
			if (property != null)
			{
				property.addObserver( this );
			}
		}
		catch (ClassCastException cce)
		{
			// Thrown for a property that is not integer-typed. By then the old property has
			// already been detached.
			throw new IllegalArgumentException( getClass() + " cannot edit property type " + propertyInfo.getClass() );
		}
	}

	@Override
	public void update(Observable observable, Object key)
	{
		// Identity comparison with the constant. Changes to the edit flag do not refresh the text,
		// so text being typed is not overwritten.
		if ("hintEditActive" != key) updateEditor();
	}

	@Override
	public JComponent getPropertyEditor( )
	{
		return this;
	}

	@Override
	public final JComponent getPropertyLabel( )
	{
		return label;
	}

	/** overrides HintingTextField implementation to paint error icon */
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		if ( errorState )
		{
			ImageIcon icon = PropertyLabel.ERROR_ICON;
			// Right-aligned 1 pixel from the edge and centred vertically: a 16-pixel icon in a
			// 24-pixel field gives y = 4.
			int x = getWidth() - icon.getIconWidth() - 1;
			int y = (getHeight() - icon.getIconHeight()) / 2;
			g.drawImage(icon.getImage(), x, y, this);
		}
	}

	/** converts a string representation to an integer
	 * @param value string representation of a value
	 * @return integer value
	 * @exception PropertyValidationException if the parameter string cannot be meaningfully represented as an integer */
	protected int parse(String value) throws Property.PropertyValidationException
	{
		try
		{
			return ComponentUtils.NumberUtils.parseInteger(value);
		}
		catch (final Exception excp)
		{
		    PropertyInfo property = getProperty();
		    throw new Property.PropertyValidationException(property, property.getDisplayName()+": value must be a valid integer");
		}
	}

	/**
	 * Sets the editor state based on whether or not the property is active.
	 * 
	 * @param enabled
	 *            enablement state
	 * @param writeable writeable state */
	protected void setEditorActive(boolean enabled, boolean writeable)
	{
		// Editable only when the property is both enabled and writeable.
		setEditable(enabled && writeable);
	}

	/** sets component error state
	 * @param error error state */
	protected void setError(boolean error)
	{
		errorState = error;
		label.setError(error);
		repaint();
	}

	/**
	 * Updates the editor to be in sync with the property it was assigned to.
	 * Makes sure to set all editors to proper state:
	 * <ul>
	 * <li>Sets text</li>
	 * <li>Sets tool tip</li>
	 * <li>Sets editor active status (enable / editable)</li>
	 * <li>etc.</li>
	 * </ul>
	 */
	protected void updateEditor( )
	{
		// Swing components are updated on the event dispatch thread.
		if ( ! SwingUtilities.isEventDispatchThread( ) )
		{
			// Swing updates are re-posted to the event dispatch thread. The body runs later
			// against whichever property is current then.
			SwingUtilities.invokeLater( new Runnable( )
			{
				public void run( )
				{
					updateEditor( );
				}
			} );
			return;
		}

		IntegerPropertyInfo property = (IntegerPropertyInfo) getProperty();
		if ( property == null )
		{
			setToolTipText( null );
			setEditorActive(false, false);
			formatter = getDefaultFormat( );
			setText("");
			setError( false );
		}
		else
		{
		    Logger logger = ComponentLoggerSupport.getLogger(this);
			setEditorActive(property.isEnabled(), property.isWriteable());
			Object toolTip = property.getValue( "hintToolTip" );
			setToolTipText( toolTip == null ? null : toolTip.toString( ) );

			// Get a custom formatter if the property has one.
			Format format = (Format) property .getValue("hintFormat");
			formatter = (format != null) ? format : getDefaultFormat( );

			// Set the value text.
			try
			{
				// An empty property shows blank text instead of a formatted value.
				setText( property.isEmpty()? "":formatter.format(Integer.valueOf(property.getIntegerValue())) );
				// Only Property instances can report themselves invalid; other implementations are
				// never marked as errors.
				setError( property instanceof Property ? (false == ((Property) property).isValid( )) : false);
			}
			catch (RuntimeException | Property.PropertyIOException excp)
			{
			    PropertyEditor.findRejectedExecutions( excp, e -> LoggingSupport.getDefault( ).netdev( ).log(Level.INFO, e.getLocalizedMessage())
			                                                 , e ->
				{
				    setError(true);
				    logger.log(Level.SEVERE, excp.getLocalizedMessage(), e);
				});
			}
        }
    }

	/**
	 * Marks the editor context as modified whenever this editor fires hintMutateValue with a true
	 * new value.
	 */
	public static class Config1IntegerPropertyEditor extends IntegerPropertyEditor
	{
		public Config1IntegerPropertyEditor( final COEditor editor, final COEditorContext editorContext )
		{
			super( );
			addPropertyChangeListener("hintMutateValue", (PropertyChangeEvent change) ->
			{
			    if ((Boolean) change.getNewValue())
			    {
			    	editorContext.setModified(editor);
				}
			});
		}
	}
}
