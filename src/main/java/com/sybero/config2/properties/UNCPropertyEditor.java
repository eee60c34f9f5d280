package com.sybero.config2.properties;

import com.sybero.config.COEditor;
import com.sybero.config.COEditorContext;
import com.sybero.unc.NaUNC;
import com.sybero.unc.beans.NaUNCSelector;
import com.sybero.util.UncUtil;
import com.sybero.util.logging.LoggingSupport;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;
import java.text.ParseException;
import java.util.Observable;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

/**
 * Editor for properties holding NaUNC values.
 */
public class UNCPropertyEditor
extends UncUtil.UNCEditor
implements PropertyEditor
{
    private static final long serialVersionUID = 1L;
    private UNCPropertyInfo property;
    private final PropertyLabel label = new PropertyLabel();
    /**
     * Captured by the setter overrides. updateEditor falls back to them when the property has no
     * format or filter hint.
     */
    private JFormattedTextField.AbstractFormatterFactory lastFactory;
    private NaUNC.Filter lastFilter;
    private NaUNC previousValue;
    protected final PropertyChangeListener editorListener;
    /**
     * Guards against re-entry: widget updates and setUNC raise events that would otherwise write
     * back to the property.
     */
    private boolean loading = false;


 // PropertyEditor
    /**
     * Constructor.
     */
    public UNCPropertyEditor()
    {
        lastFactory = getFormatterFactory();
        lastFilter = getFilter();
        previousValue = getNoneEntry();

        setWarningEnabled(true);

        editorListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                // Events raised while this editor is already loading or storing are dropped.
                if ( loading )
                {
                    return;
                }
                else
                {
                    loading = true;
                }
                
                try
                {
                    NaUNC newValue = getSelectedUNC();
                    if (newValue == null)
                    {
                        // An empty selection is stored as the none entry, never as null.
                        newValue = getNoneEntry();
                    }

                    if ( "uncValue".equals( e.getPropertyName() ) )
                    {
                        final UNCPropertyInfo prop = (UNCPropertyInfo) getProperty();
                        // Compared against the freshly stored value, not the one remembered from
                        // the last event.
                        previousValue = prop.getUNC();

                        if ( equal(newValue, previousValue) == false )
                        {
                            prop.setUNC(newValue);
                            // Fired only when the value actually changed, as judged by equal().
                            firePropertyChange("propertyValue", previousValue, newValue);
                        }
                    }
                    else if ( "uncEdit".equals( e.getPropertyName() ) )
                    {
                        // The null old value makes PropertyChangeSupport deliver every in-progress
                        // edit, even a repeated one.
                        firePropertyChange("propertyValue", null, newValue);
                    }
                }
                catch (Property.PropertyIOException ex)
                {
                    // Store failures are logged, not rethrown. The finally block still clears
                    // loading.
                    ComponentLoggerSupport.getLogger(UNCPropertyEditor.this).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                }
                finally
                {
                    loading = false;
                }
            }
        };

        addPropertyChangeListener( editorListener );
        // Disabled until a property is attached.
        setEditorActive(false);

        return;
    }

    /**
     * Remembers the current filter as the last one before applying the new filter.
     * @param flt The new filter to apply
     */
    @Override
    public void setFilter(NaUNC.Filter flt)
    {
        lastFilter = getFilter();
        super.setFilter(flt);
    }

    /**
     * Remembers the current formatter factory as the last one before applying the new factory.
     * @param factory The new formatter factory
     */
    @Override
    public void setFormatterFactory(JFormattedTextField.AbstractFormatterFactory factory)
    {
        lastFactory = getFormatterFactory();
        super.setFormatterFactory(factory);
    }


    /**
     * Force any ongoing edit to be accepted.
     */
    @Override
    public void stopEditing()
    {
        Component comp = getTopComponent();
        // The popup is hidden before committing. Text that does not parse is left uncommitted
        // without an error.
        if (comp != null) comp.setVisible(false);

        try
        {
            editor.commitEdit();
        }
        catch (ParseException pe)
        {
        }
    }

    /**
     * The UNCProperty whose value is edited by this component.
     */
    @Override
    public PropertyInfo getProperty()
    {
        return property;
    }
    /**
     * Attach the property to be edited.
     */
    @Override
    public void setProperty(final PropertyInfo newProperty)
    {
        Optional<NaUNC.Provider> provider = Optional.empty();

        // The provider is read only when a different, non-null property is attached, so
        // re-attaching the same one keeps the current provider.
        if ( newProperty != property  &&  newProperty != null )
        {
            provider = Optional.ofNullable((NaUNC.Provider) newProperty.getValue(UNCPropertyInfo.HINT_PROVIDER));
        }

        // The caller's loading state is restored rather than cleared, so a nested call does not
        // end an outer load.
        final boolean loadState = loading;
        loading = true;
        try
        {
            // Remove this editor as an observer of the old property, if any.
            if ( property != null )
            {
                property.deleteObserver(this);
            }

            // Assign the new property value.
            property = (UNCPropertyInfo)newProperty;
            label.setProperty(property);

            // Initialize the widget value.
            updateEditor(provider);

            // Add this editor as an observer of the new property, if any.
            if ( property != null )
            {
                property.addObserver(this);
            }
        }
        catch (ClassCastException cce)
        {
            // Only the cast can throw here; null casts fine, so newProperty is non-null.
            throw new IllegalArgumentException(getClass() + " cannot edit property type " + newProperty.getClass());
        }
        finally
        {
            loading = loadState;
        }

        return;
    }

    /**
     * Update the editor's components with the property value,
     * unless the editor is itself loading or storing a value.
     */
    @Override
    public void update(Observable obs, Object arg)
    {
        // Skips notifications caused by this editor's own store.
        if ( loading )
        {
            return;
        }
        updateEditor( Optional.empty() );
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


 // Helpers
    /**
     * Sets enabled state of the editor.
     */
    protected void setEditorActive(boolean enabled)
    {
        setEnabled(enabled);
        return;
    }

    /**
     * Sets error indicator on editor.
     */
    protected void setError(boolean newState)
    {
        if ( newState )
        {
            // Can't edit it so shouldn't look enabled.
            super.setEnabled(false);
        }

        label.setError(newState);
        return;
    }

    /**
     * Update the editor's components when the property value is changed.
     * Check that call is executed on the event dispatch thread.
     */
    protected void updateEditor(Optional<NaUNC.Provider> provider)
    {
        // Move method execution to the AWT-event dispatch thread.
        if ( SwingUtilities.isEventDispatchThread() == false )
        {
            SwingUtilities.invokeLater(()->updateEditor(provider));
            return;
        }

        final UNCPropertyInfo prop = (UNCPropertyInfo) getProperty();
        if ( prop == null )
        {
            setToolTipText(null);
            setEditorActive(false);
            setError(false);
            setSelectedUNC(getNoneEntry());
        }
        else
        {
            final Logger logger = ComponentLoggerSupport.getLogger(this);

            // Provider needs be set correctly first
            provider.ifPresent(p->
            {
                // The provider is applied and refreshed before the filter and none entry, which
                // are set against it.
                if ( p != getProvider() )
                {
                    setProvider(p);
                    refresh();
                }
            });

            boolean needRefresh = false;

            setEditorActive( prop.isEnabled() && prop.isWriteable() );

            final Format f = (Format) prop.getValue("hintFormat");
            // A format hint is wrapped for the selector; otherwise the previous factory is
            // restored.
            super.setFormatterFactory( f == null ? lastFactory : new NaUNCSelector.FormatterFactoryAdapter(f) );

            NaUNC.Filter filter = (NaUNC.Filter) prop.getValue(UNCPropertyInfo.HINT_FILTER);
            if ( filter == null )
            {
                filter = lastFilter;
            }
            // Compared by identity so the list is refreshed only when the filter object changes.
            if ( filter != getFilter() )
            {
                super.setFilter(filter);
                needRefresh = true;
            }

            Boolean emptyAllowed = (Boolean) prop.getValue(UNCPropertyInfo.HINT_NONE_ENTRY_ENABLED);
            if ( emptyAllowed == null )
            {
                // The none entry is enabled when the hint is unset.
                // UNCPropertyInfo.isEmptySupported defaults to false instead.
                emptyAllowed = true;
            }
            if ( emptyAllowed != isNoneEntryEnabled() )
            {
                setNoneEntryEnabled(emptyAllowed);
                needRefresh = true;
            }

            Boolean warningEnabled = (Boolean) prop.getValue(UNCPropertyInfo.HINT_WARNING_ENABLED);
            if ( warningEnabled == null )
            {
                // Overrides the constructor's setting on every update: warnings are off unless the
                // hint enables them.
                warningEnabled = false;
            }
            setWarningEnabled(warningEnabled);

            NaUNC none = (NaUNC) prop.getValue(UNCPropertyInfo.HINT_NONE_ENTRY);
            if ( none == null )
            {
                none = getNoneEntry();
            }
            // Compared by text, ignoring case, so none entries that differ only in case are kept
            // as they are.
            if ( none.toString().equalsIgnoreCase(getNoneEntry().toString()) == false )
            {
                setNoneEntry(none);
                needRefresh = true;
            }

            Object tt = prop.getValue("hintToolTip");
            if ( tt != null )
            {
                tt = tt.toString();
            }
            setToolTipText(tt == null ? null : tt.toString());

            // A single refresh covers the filter, none-entry flag and none-entry changes.
            if ( needRefresh )
            {
                refresh();
            }
            try
            {
                setSelectedUNC( prop.getUNC() );

                setError( (prop instanceof Property) ? (((Property) prop).isValid() == false) : false );
            }
            catch (RuntimeException | Property.PropertyIOException e)
            {
                PropertyEditor.findRejectedExecutions(e, e2->LoggingSupport.getDefault().netdev().log(Level.INFO, e2.getLocalizedMessage()), cause->
                {
                    setError(true);
                    logger.log(Level.SEVERE, e.getLocalizedMessage(), cause);
                });
            }
        }

        return;
    }

    /**
     * Is two given NaUNCs the same UNC? This comparison is overly thorough so that
     * any slight superficial differences between the values won't pass this test.
     */
    protected boolean equal(NaUNC unc1, NaUNC unc2)
    {
        // Needs both equals and an identical string form. A null on either side is never equal,
        // not even two nulls.
        boolean yes = false;
        if ( unc1 != null  &&  unc2 != null )
        {
            yes = unc1.equals(unc2)  &&  unc1.toString().equals( unc2.toString() );
        }
        return yes;
    }


// Using UNCPropertyEditor with Config 1.0 editor API.
    /**
     * An adaptation of UNCPropertyEditor so it can be used in the Config-1.0
     * editor API.
     */
    public static class Config1UNCPropertyEditor
    extends UNCPropertyEditor
    {
        private final COEditor coEditor;
        private final COEditorContext coContext;

        public Config1UNCPropertyEditor(final COEditor coEditor, final COEditorContext coContext)
        {
            super();
            this.coEditor = coEditor;
            this.coContext = coContext;

            // Every "propertyValue" event marks the context modified, including in-progress edits
            // reported as "uncEdit".
            addPropertyChangeListener("propertyValue", new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    coContext.setModified(coEditor);
                }
            });

            return;
        }
    }
}
