/*
 * Swing text field that edits a long-valued property. Assigning a property registers the editor as
 * its observer, and any notification other than the edit-active hint re-reads the value, enabled
 * and writeable state, tooltip and format hints, then redisplays them. A text monitor raises the
 * edit-active hint when typing starts; on completion it parses the text, writes it through
 * setLongValue and clears the hint. Error state comes from property validity or failed reads and
 * writes; it draws an icon inside the field and is mirrored on the label.
 */
package com.sybero.config2.properties;

import com.sybero.util.ComponentUtils;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.text.HintingUtilities;

import java.awt.Graphics;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class LongPropertyEditor extends HintingUtilities.HintingTextField implements PropertyEditor
{
	private static final long serialVersionUID = 1L;
    
    /** The format used to display an integer value */
    public static final Format IntegerFormat = new DecimalFormat("###,##0");
    
    /** Get the default format for displaying an integer */
    public static Format getDefaultFormat()
    {
        return IntegerFormat;
    }

    private LongPropertyInfo property;
    private final AbstractTextFieldMonitor monitor;
    /**
     * Replaced on every updateEditor by the property's "hintFormat" hint, falling back to
     * IntegerFormat when the hint is null.
     */
    private Format formatter = getDefaultFormat();

    private final PropertyLabel label = new PropertyLabel();

    /**
     * Read by paint to decide whether to draw the error icon.
     */
    private boolean errorState = false;

    /** Create a property editor */
    public LongPropertyEditor()
    {
        monitor = new AbstractTextFieldMonitor()
        {
            @Override
            public void editStarted()
            {
                PropertyInfo property = LongPropertyEditor.this.getProperty();
                if (property != null)
                {
                    property.setValue("hintEditActive", Boolean.TRUE);
                }
            }
            
            @Override
            public void editCompleted(String oldText, String newText) throws Property.PropertyValidationException
            {
                LongPropertyInfo property = (LongPropertyInfo)LongPropertyEditor.this.getProperty();
                try
                {
                    property.setLongValue(LongPropertyEditor.this.parse(newText));
                    LongPropertyEditor.this.setError(false);
                }
                catch (Property.PropertyValidationException exc)
                {
                    // Validation failures go back to the monitor rather than being logged here or
                    // setting the error flag.
                    throw exc;
                }
                catch (Property.PropertyIOException exc)
                {
                    ComponentLoggerSupport.getLogger(LongPropertyEditor.this).log(Level.SEVERE, exc.getLocalizedMessage(), exc);
                    LongPropertyEditor.this.setError(true);
                }
                finally
                {
                    // Runs even when parsing or storing fails, so observers always see the edit
                    // end.
                    property.setValue("hintEditActive", Boolean.FALSE);
                }
            }
        };
        monitor.setTextComponent(this);
        // Stays read-only until a property is assigned.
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
     * Set the LongProperty for this editor
     * 
     * @param property
     *            the LongPropertyInfo to edit
     * @see com.sybero.config2.properties.PropertyEditor#setProperty(com.sybero.config2.properties.PropertyInfo)
     */
    @Override
    public void setProperty(PropertyInfo property) throws IllegalArgumentException
    {
        try
        {
            // Detach from the old property first so its notifications stop reaching this editor.
            if (this.property != null)
            {
                this.property.deleteObserver(this);
            }
            // A null argument passes this cast; a non-long property throws before the field
            // changes, so the old property stays assigned but is no longer observed.
            this.property = (LongPropertyInfo)property;
            label.setProperty(this.property);
            // Refresh before observing, so the display matches the new property before any
            // notification arrives.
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
        // Skips the hint this editor sets itself, so a refresh does not overwrite text being
        // typed; the == check only matches the identical string instance.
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

    /**
     * {@inheritDoc}
     * 
     * @return a {@link PropertyLabel}
     */
    @Override
    public final JComponent getPropertyLabel()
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
            // With width 200, height 24 and a 16×16 icon, x = 200 - 16 - 1 = 183 and y = (24 - 16)
            // / 2 = 4, right-aligned and vertically centred.
            final int x = getWidth() - icon.getIconWidth() - 1;
            final int y = (getHeight() - icon.getIconHeight()) / 2;
            g.drawImage(icon.getImage(), x, y, this);
        }
    }

    /**
     * Parse the value entered in this editor.
     * 
     * @param value
     *            the value
     * @return the property value
     */
    protected long parse(final String value) throws Property.PropertyValidationException
    {
        try
        {
            return ComponentUtils.NumberUtils.parseLong(value);
        }
        catch (final Exception exc)
        {
            final PropertyInfo property = getProperty();
            // Any parse failure becomes a validation error naming the property.
            throw new Property.PropertyValidationException(property, property.getDisplayName() + ": value must be a valid long");
        }
    }

    /**
     * Set this editor to editable or read only according to the property state.
     * 
     * @param propertyEnabled
     *            true if property is enabled
     * @param propertyEditable
     *            true if property is editable
     */
    protected void setEditorActive(boolean propertyEnabled, boolean propertyEditable)
    {
        // Editable only when both flags are true; the field is never disabled, only made
        // read-only.
        setEditable(propertyEnabled && propertyEditable);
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
        // Calls from other threads re-post themselves to the event thread, so all Swing changes
        // below run there.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(this::updateEditor);
            return;
        }

        final LongPropertyInfo theProperty = (LongPropertyInfo)getProperty();
        if (theProperty == null)
        {
            setToolTipText(null);
            setEditorActive(false, false);
            formatter = getDefaultFormat();
            setText("");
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
                // An empty property shows blank text instead of a formatted default.
                setText(theProperty.isEmpty() ? "" : formatter.format(theProperty.getLongValue()));
                // Implementations that are not Property are never flagged from validity.
                setError(theProperty instanceof Property ? !((Property)theProperty).isValid() : false);
            }
			catch (RuntimeException | Property.PropertyIOException exc)
			{
				// The first handler only logs at INFO without touching the error state; the second
				// sets the error state and logs at SEVERE.
				PropertyEditor.findRejectedExecutions(exc,
						(ree) -> LoggingSupport.getDefault().netdev().log(Level.INFO, ree.getLocalizedMessage()),
						(oe) -> {
							setError(true);
							logger.log(Level.SEVERE, exc.getLocalizedMessage(), oe);
						});
			}
        }
    }
}
