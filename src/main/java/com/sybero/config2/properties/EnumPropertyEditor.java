/*
 * Shows and edits an EnumPropertyInfo's current value in a Swing combo box, and listens to the
 * property so the box is refreshed when it changes. setProperty detaches from the old property,
 * builds the list from getEnumeration, calls updateEditor and then attaches as observer.
 * updateEditor runs on the event dispatch thread and sets the enabled state, tooltip, error flag
 * and selection, putting an ErrorEnumValue at the top of the list when the property reports one.
 * User selections reach itemStateChanged, which writes them back with setEnumValue and then drops
 * error entries through removeError. The loading flag is raised during those methods so the
 * selection events they cause are ignored.
 */
package com.sybero.config2.properties;

import com.sybero.config.COEditor;
import com.sybero.config.COEditorContext;
import com.sybero.config2.properties.EnumProperty.EnumValue;
import com.sybero.config2.properties.EnumProperty.ErrorEnumValue;
import com.sybero.config2.properties.Property.PropertyIOException;
import com.sybero.util.logging.LoggingSupport;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class EnumPropertyEditor extends JComboBox<EnumValue> implements PropertyEditor, ItemListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Placeholder selected when the enumeration is empty; itemStateChanged tests for it by
     * identity and never writes it to the property.
     */
    private static final EnumValue EMPTY = new EnumValue(0, "");

    private EnumPropertyInfo property;
    /**
     * True while the editor changes its own model or selection, so itemStateChanged ignores the
     * events this raises; setProperty and updateEditor restore the previous value rather than
     * false, so nested calls keep it raised.
     */
    private boolean loading = false;
    private final PropertyLabel label = new PropertyLabel();

    /**
     * Raised by getEnumValue when reading fails and the enumeration is empty; replacement is the
     * entry to select instead.
     */
    public static class EnumEmptyException extends Exception
    {
        private static final long serialVersionUID = 1L;
        public final EnumValue replacement;
        public EnumEmptyException(EnumValue enumeration)
        {
            replacement = enumeration;
        }
    }

    /**
     * Marks its COEditor modified in the context after a user selection; since super restores
     * loading to false, the isLoading test only skips events that arrived while setProperty or
     * updateEditor were running.
     */
    public static class Config1EnumPropertyEditor extends EnumPropertyEditor
    {
        private final COEditor coeditor;
        private final COEditorContext ctx;

        public Config1EnumPropertyEditor(COEditor coeditor, COEditorContext ctx)
        {
            this.coeditor = coeditor;
            this.ctx = ctx;
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            super.itemStateChanged(e);
            if (!isLoading() && e.getStateChange() == ItemEvent.SELECTED)
                ctx.setModified(coeditor);
        }
    }

    /**
     * Places the text before the icon and shows ERROR_ICON for null or ErrorEnumValue cells, but
     * only once a property is set.
     */
    private class Renderer extends DefaultListCellRenderer
    {
        public Renderer()
        {
            setIconTextGap(5);
            this.setHorizontalTextPosition(SwingConstants.LEADING);
        }
        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            EnumPropertyInfo prop = (EnumPropertyInfo) getProperty();
            ImageIcon icon = null;
            // With no property, even a null cell gets no icon, so a detached editor shows no error
            // marker.
            if (prop == null)
                icon = null;
            else if (value instanceof ErrorEnumValue || value == null)
                icon = PropertyLabel.ERROR_ICON;
            setIcon(icon);
            return c;
        }
    }
    private final Renderer CustomEnumRenderer = new Renderer();

    /**
     * Starts disabled with nothing selected, and shows up to 15 rows before scrolling.
     */
    public EnumPropertyEditor()
    {
        addItemListener(this);
        setEditorActive(false, false);
        setRenderer(CustomEnumRenderer);
        setMaximumRowCount(15);
    }

    /**
     * Nothing to flush, because itemStateChanged already writes each selection to the property.
     */
    @Override
    public void stopEditing()
    {
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // A change fires DESELECTED for the old item and SELECTED for the new one, so only
        // SELECTED is handled to write once.
        if (isLoading() || e.getStateChange() != ItemEvent.SELECTED)
            return;
        setLoading(true);
        try
        {
            Object selection = getSelectedItem();
            if (selection == null)
            {
                //noop
            }
            else
            {
                EnumPropertyInfo property = (EnumPropertyInfo) getProperty();
                // EMPTY is not part of the enumeration, so choosing it only clears the error flag.
                if (selection != EMPTY)
                {
                    property.setEnumValue((EnumValue) getSelectedItem());
                    // After a successful write, error entries added by updateEditor are no longer
                    // needed in the list.
                    removeError();
                }
                setError(false);
            }
        }
        catch (PropertyIOException ex)
        {
            // The chosen item stays selected; only the label is flagged and the failure logged.
            setError(true);
            ComponentLoggerSupport.getLogger(this).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        finally
        {
            setLoading(false);
        }
    }

    /**
     * Observer callback from the property; arg is the event name, which decides what updateEditor
     * refreshes.
     */
    @Override
    public void update(Observable obs, Object arg)
    {
        updateEditor(arg);
    }

    //
    // implementation of PropertyEditor
    //

    @Override
    public PropertyInfo getProperty()
    {
        return property;
    }

    @Override
    public void setProperty(PropertyInfo property)
    {
        // Saved so a call made while loading is already raised leaves it raised.
        boolean oldLoading = isLoading();
        setLoading(true);
        try
        {
            // Detach first so the old property no longer notifies this editor.
            if (this.property != null)
                this.property.deleteObserver(this);
            this.property = (EnumPropertyInfo) property;
            this.label.setProperty(this.property);
            // A null property keeps the old model; updateEditor then empties it.
            if (this.property != null)
                this.setModel(new DefaultComboBoxModel<>(this.property.getEnumeration()));
            // Refreshed as for a "propertyValue" notification, so the current value is selected;
            // the observer is added only afterwards, once the model is ready.
            updateEditor("propertyValue");
            if (this.property != null)
                this.property.addObserver(this);
        }
        catch (ClassCastException x)
        {
            // A property of another type is rejected, naming both classes.
            throw new IllegalArgumentException(getClass() + " cannot edit property type " + property.getClass());
        }
        finally
        {
            setLoading(oldLoading);
        }
    }

    /**
     * Editable only with an enabled, writeable property and at least two choices; with one entry
     * there is nothing to change, so size 1 gives false.
     */
    @Override
    public boolean isEnabled()
    {
        // false if super is disabled or the property can't be edited
        EnumPropertyInfo property = (EnumPropertyInfo) getProperty();
        int size = getModel().getSize();
        return super.isEnabled() && property != null && property.isEnabled() && property.isWriteable() && size > 1;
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

    /**
     * Passing false for retainSelection also clears the selection.
     */
    protected void setEditorActive(boolean isEnabled, boolean retainSelection)
    {
        setEnabled(isEnabled);
        if (!retainSelection)
        {
           setSelectedItem(null);
        }
    }

    protected void setError(boolean isError)
    {
        label.setError(isError);
        repaint();
    }

    protected void updateEditor(final Object event)
    {
        // Calls from other threads are reposted to the event dispatch thread with the same event
        // and return at once, since Swing components must be changed there.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(() -> {updateEditor(event);});
            return;
        }
        EnumPropertyInfo property = (EnumPropertyInfo) getProperty();
        boolean oldLoading = isLoading();
        setLoading(true);
        try
        {
            // No property: return to an empty, disabled, error-free state.
            if (property == null)
            {
                setToolTipText(null);
                setEditorActive(false, false);
                setError(false);
                removeAllItems();
                setSelectedItem(null);
                CustomEnumRenderer.setIcon(null);
            }
            else
            {
                Logger logger = ComponentLoggerSupport.getLogger(this);
                // The list is rebuilt only on an enumeration change; other events keep the current
                // entries.
                if (property != null && EnumPropertyInfo.PROPERTY_ENUMERATION.equals(event))
                {
                    setModel(new DefaultComboBoxModel<>(property.getEnumeration()));
                }
                int size = getModel().getSize();
                // Same rule as isEnabled: more than one entry is needed, and the selection is
                // kept.
                setEditorActive(property != null && property.isEnabled() && property.isWriteable() && size > 1, true);
                Object tooltip = property.getValue("hintToolTip");
                setToolTipText(tooltip == null ? null : tooltip.toString());
                if (Property.isPropertyEvent(event))
                {
                    try
                    {
                        EnumValue enumValue = getEnumValue();
                        // A value outside the enumeration is put first in the list so it can be
                        // selected and shown with the error icon; add returns the same model when
                        // the value is already listed, so enablement is recomputed only when an
                        // entry was added, e.g. one valid entry plus the error makes size 2.
                        if (enumValue instanceof ErrorEnumValue)
                        {
                            ComboBoxModel<EnumValue> model = add(enumValue);
                            if (getModel() != model)
                            {
                                setModel(model);
                                int modelSize = getModel().getSize();
                                setEditorActive(property != null && property.isEnabled() && property.isWriteable() && modelSize > 1, true);
                            }
                        }
                        setSelectedItem(enumValue);
                        // Only a Property can report invalidity; other implementations never show
                        // an error here.
                        setError(property instanceof Property ? !((Property) property).isValid() : false);
                    }
                    catch (RuntimeException | PropertyIOException x)
                    {
                        // findRejectedExecutions routes the failure to two handlers: the first
                        // logs at INFO through the netdev logger without flagging, the second
                        // flags the error and logs SEVERE with the original message.
                        PropertyEditor.findRejectedExecutions(x, (y) ->
                        {
                            LoggingSupport.getDefault().netdev().log(Level.INFO, y.getLocalizedMessage());
                        },
                        (y) ->
                        {
                            setError(true);
                            logger.log(Level.SEVERE, x.getLocalizedMessage(), y);
                        });
                    }
                    catch (EnumEmptyException empty)
                    {
                        // An empty enumeration is not an error: EMPTY is selected and the flag
                        // cleared.
                        setSelectedItem(empty.replacement);
                        setError(false);
                    }
                }
            }
        }
        finally
        {
            setLoading(oldLoading);
        }
    }

    /**
     * Returns the current model if an equal entry exists, else a new model with e first and all
     * current entries after it; e.g. [A, B] plus X gives [X, A, B], while B returns the model
     * unchanged.
     */
    protected ComboBoxModel<EnumValue> add(EnumValue e)
    {
        ComboBoxModel<EnumValue> model = getModel();
        LinkedList<EnumValue> items = new LinkedList<>();
        int index = 0;
        boolean found = false;
        for (; index < model.getSize() && !found; ++index)
        {
            EnumValue value = model.getElementAt(index);
            items.add(value);
            found = e.equals(value);
        }
        if (!found)
        {
            items.addFirst(e);
            model = new DefaultComboBoxModel<>(items.toArray(new EnumValue[items.size()]));
        }
        return model;
    }

    /**
     * Builds a list of every entry that is not an ErrorEnumValue and swaps in a new model only if
     * something was dropped, keeping the selected item; e.g. [X, A, B] becomes [A, B].
     */
    protected void removeError()
    {
        ComboBoxModel<EnumValue> model = getModel();
        List<EnumValue> items = new ArrayList<>(model.getSize());
        for (int index = 0, stop = 0; index < model.getSize() && stop == 0; ++index)
        {
            EnumValue value = model.getElementAt(index);
            if (!(value instanceof ErrorEnumValue))
                items.add(value);
        }
        if (items.size() != model.getSize())
        {
            DefaultComboBoxModel<EnumValue> newModel = new DefaultComboBoxModel<>(items.toArray(new EnumValue[items.size()]));
            newModel.setSelectedItem(model.getSelectedItem());
            setModel(newModel);
            EnumPropertyInfo property = (EnumPropertyInfo) getProperty();
            // Uses the component's own enabled flag and property.size() rather than the model
            // size, so an editor already disabled stays disabled.
            setEditorActive(super.isEnabled() && property != null && property.isEnabled() && property.isWriteable() && property.size() > 1, true);
        }
    }

    /**
     * Reads the property's value; when the read fails and the enumeration has no entries, the
     * failure becomes EnumEmptyException carrying EMPTY, otherwise it is rethrown.
     */
    protected final EnumValue getEnumValue()
            throws PropertyIOException, EnumEmptyException
    {
        EnumPropertyInfo property = (EnumPropertyInfo) getProperty();
        try
        {
            return property.getEnumValue();
        }
        catch (PropertyIOException x)
        {
            if (Arrays.asList(property.getEnumeration()).isEmpty())
                throw new EnumEmptyException(EMPTY);
            throw x;
        }
    }

    protected boolean isLoading()
    {
        return loading;
    }

    protected void setLoading(boolean loading)
    {
        this.loading = loading;
    }
}
