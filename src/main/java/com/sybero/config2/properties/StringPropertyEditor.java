package com.sybero.config2.properties;

import com.sybero.config.COEditor;
import com.sybero.config.COEditorContext;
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
 * Editor for string properties.
 * Use setProperty to attach a property to be edited.
 */
public class StringPropertyEditor
extends HintingUtilities.HintingTextField
implements PropertyEditor
{
    private static final long serialVersionUID = 1L;
    private StringPropertyInfo property = null;
    private final AbstractTextFieldMonitor monitor;
    /**
     * Starts with DefaultFormat; updateEditor replaces it with the property's "hintFormat" hint,
     * or a new DefaultFormat when there is none.
     */
    private Format formatter = getDefaultFormat();
    private final PropertyLabel label = new PropertyLabel();
    private boolean errorState = false;

    private static Format getDefaultFormat()
    {
        return new DefaultFormat();
    }

    /**
     * Create a StringPropertyEditor.
     */
    public StringPropertyEditor()
    {
        // On a completed edit, the text is parsed and stored. A validation failure goes back to
        // the monitor's caller. A store failure is logged and shown as the error indicator
        // instead.
        monitor = new AbstractTextFieldMonitor()
            {
                /**
                 * Sets the property value to the new value.
                 */
                @Override
                public void editCompleted(String opValue, String newValue)
                    throws Property.PropertyValidationException
                {
                    final StringPropertyInfo prop = (StringPropertyInfo)(getProperty());
                    try
                    {
                        prop.setValue( parse(newValue) );
                        // The old and new values differ, so PropertyChangeSupport delivers this on
                        // every call. Config1StringPropertyEditor relies on it to mark its editor
                        // modified.
                        firePropertyChange("hintMutateValue", false, true);
                        setError(false);
                    }
                    catch (Property.PropertyValidationException e)
                    {
                        // Rethrown unchanged so the caller sees the rejection; the finally block
                        // still clears the edit-active hint.
                        throw e;
                    }
                    catch (Property.PropertyIOException e)
                    {
                        ComponentLoggerSupport.getLogger(StringPropertyEditor.this).log(Level.SEVERE, e.getLocalizedMessage(), e);
                        setError(true);
                    }
                    finally
                    {
                        // Runs on every path, so a rejected or failed edit never leaves the
                        // property marked as being edited.
                        prop.setValue("hintEditActive", Boolean.FALSE);
                    }
                }

                /**
                 * Marks the edit as active and signals a value mutation.
                 */
                @Override
                public void editStarted()
                {
                    final PropertyInfo prop = getProperty();
                    if ( prop != null )
                    {
                        // The edit-active hint is set before the mutation notice, so listeners
                        // already see the edit as active.
                        prop.setValue("hintEditActive", Boolean.TRUE);
                        firePropertyChange("hintMutateValue", false, true);
                    }
                }
            };

        monitor.setTextComponent(this);
        // Read-only until a property is attached.
        setEditorActive(false, false);

        return;
    }


    @Override
    public void stopEditing()
    {
        monitor.commitEdit();
    }

    @Override
    public PropertyInfo getProperty()
    {
        return property;
    }

    @Override
    public void setProperty(final PropertyInfo newProperty)
    {
        try
        {
            // Remove this editor as an observer of the old property, if any.
            if ( property != null )
            {
                // Detach first so notifications from the old property stop reaching this editor.
                property.deleteObserver(this);
            }

            // Assign the new property value.
            property = (StringPropertyInfo)newProperty;
            label.setProperty(property);

            // Initialize the widget value.
            updateEditor();

            // Add this editor as an observer of the new property, if any.
            if ( property != null )
            {
                // Observing starts only after updateEditor has loaded the widget.
                property.addObserver(this);
            }
        }
        catch (ClassCastException cce)
        {
            // Only the cast can throw here; a null newProperty casts without error, so getClass()
            // is never called on null.
            throw new IllegalArgumentException(getClass() + " cannot edit property type " + newProperty.getClass());
        }

        return;
    }

    /**
     * Update the editor's components when the property value is changed.
     * Notifications about the edit-active hint are ignored.
     */
    @Override
    public void update(Observable obs, Object arg)
    {
        // Reference comparison: the update is skipped only when the argument is the same interned
        // "hintEditActive" string instance, as string literals are.
        if ( "hintEditActive" != arg )
        {
            updateEditor();
        }

        return;
    }


    @Override
    public JComponent getPropertyEditor()
    {
        return this;
    }

    @Override
    public final JComponent getPropertyLabel()
    {
        return label;
    }


 // Overrides javax.swing.JComponent
    /**
     * Paint the whole of this component. If error set the right edge contains
     * an error indicator.
     *
     * @param g the graphics context to paint into.
     */
    @Override
    public void paint(Graphics g)
    {
        super.paint(g);

        if ( errorState )
        {
            final ImageIcon ei = PropertyLabel.ERROR_ICON;
            // Icon sits 1 pixel in from the right edge and is centred vertically. With a width of
            // 200, a height of 24 and a 16x16 icon, x = 183 and y = 4.
            final int x = getWidth() - ei.getIconWidth() - 1;
            final int y = (getHeight() - ei.getIconHeight()) / 2;
            g.drawImage(ei.getImage(), x, y, this);
        }

        return;
    }


 // Helpers

    /**
     *
     * @param text String to parse.
     * @return text if valid, otherwise throw exception.
     * @throws Property.PropertyValidationException if text is not of the right format.
     */
    protected String parse(final String text)
    throws Property.PropertyValidationException
    {
        try
        {
            // Any failure, including a ParseException or a null result, becomes a validation
            // exception carrying the property's display name.
            return formatter.parseObject(text).toString();
        }
        catch (Exception e)
        {
            final PropertyInfo prop = getProperty();
            throw new Property.PropertyValidationException(prop, prop.getDisplayName() + ": \""+text+"\" does not have the correct form");
        }
    }

    /**
     * Sets enabled and writable state of the editor.
     */
    protected void setEditorActive(boolean enabled, boolean writable)
    {
        // Editable only when the property is both enabled and writeable.
        setEditable(enabled && writable);
        return;
    }

    /**
     * Sets error indicator on editor.
     */
    protected void setError(boolean newState)
    {
        errorState = newState;
        label.setError(newState);
        // Repaint so paint adds or removes the error icon.
        repaint();
        return;
    }

    /**
     * Update the editor's components when the property value is changed.
     * Check that call is executed on the event dispatch thread.
     */
    protected void updateEditor()
    {
        // Off the event dispatch thread the whole update is re-queued and runs later against
        // whatever property is attached at that time.
        if ( SwingUtilities.isEventDispatchThread() == false )
        {
            SwingUtilities.invokeLater(this::updateEditor);
            return;
        }

        final StringPropertyInfo prop = (StringPropertyInfo) getProperty();
        if ( prop == null )
        {
            setToolTipText(null);
            setEditorActive(false, false);
            formatter = getDefaultFormat();
            // Skips setText on an already-empty field, so no document events fire.
            if ( getText().isEmpty() == false )
            {
                setText("");
            }
            setError(false);
        }
        else
        {
            final Logger logger = ComponentLoggerSupport.getLogger(this);
            setEditorActive( prop.isEnabled(), prop.isWriteable() );

            Object tt = prop.getValue("hintToolTip");
            if ( tt != null )
            {
                tt = tt.toString();
            }
            setToolTipText(tt == null ? null : tt.toString());

            final Format f = (Format) prop.getValue("hintFormat");
            // The per-property format is used both to render the value here and to parse edits in
            // parse().
            formatter = f == null ? getDefaultFormat() : f;

            try
            {
                final String nt = formatter.format( prop.getValue() );
                // Text is replaced only when the rendering changed, avoiding document events for
                // an unchanged value.
                if ( Objects.equals(getText(), nt) == false )
                {
                    setText( nt );
                }

                // The error state follows isValid only for Property instances; other PropertyInfo
                // types never show an error here.
                setError( (prop instanceof Property) ? (((Property) prop).isValid() == false) : false );
            }
            catch (RuntimeException | Property.PropertyIOException e)
            {
                // The first callback only logs at INFO. The second sets the error indicator and
                // logs at SEVERE with the cause.
                PropertyEditor.findRejectedExecutions(e, e2->LoggingSupport.getDefault().netdev().log(Level.INFO, e2.getLocalizedMessage()), cause->
                {
                    setError(true);
                    logger.log(Level.SEVERE, e.getLocalizedMessage(), cause);
                });
            }
        }

        return;
    }


 // Static

    /**
     * The default format to use for rendering the value.
     */
    protected static class DefaultFormat
    extends Format
    {
        private static final long serialVersionUID = 1L;

        /**
         * Appends the object's string form.
         * @param obj The object to render
         * @param toAppendTo The buffer to append to
         * @param pos A temporary record (not used)
         * @return The buffer appended to
         */
        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
        {
            return toAppendTo.append(obj == null ? "" : obj.toString());
        }

        /**
         * Returns everything from the parse position to the end.
         * @param source String to parse
         * @param pos Parse position, moved to the end of source
         * @return String from location to end
         */
        @Override
        public Object parseObject(String source, ParsePosition pos)
        {
            // Takes the rest of the text from the current index. For "abc" at index 1 it returns
            // "bc" and moves the index to 3.
            int loc = pos.getIndex();
            pos.setIndex(source.length());
            return source.substring(loc);
        }

        /**
         * If length is zero then source, else default parsing.
         * @param source String to parse
         * @return The parsed string
         * @throws ParseException if default parsing fails
         */
        @Override
        public Object parseObject(String source)
            throws ParseException
        {
            // Format.parseObject(String) throws when the index has not advanced from 0. An empty
            // string would never advance, so it is returned directly.
            if ( source.length() == 0 )
            {
                return source;
            }
            return super.parseObject(source);
        }
    }


// Using StringPropertyEditor with Config 1.0 editor API.
    /**
     * An adaptation of StringPropertyEditor so it can be used in the Config-1.0
     * editor API.
     */
    public static class Config1StringPropertyEditor
    extends StringPropertyEditor
    {
        // Intercept property mutation hints and upcall into editor.
        public Config1StringPropertyEditor(final COEditor coEditor, final COEditorContext ctx)
        {
            super();

            // Every mutation notice from editStarted or editCompleted marks the Config-1.0 editor
            // modified.
            addPropertyChangeListener("hintMutateValue", e->
                {
                    if ( ((Boolean)(e.getNewValue())) == true )
                    {
                        ctx.setModified(coEditor);
                    }
                });

            return;
        }
    }
}
