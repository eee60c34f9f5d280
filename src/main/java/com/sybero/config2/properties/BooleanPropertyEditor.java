package com.sybero.config2.properties;

import com.sybero.config.COEditor;
import com.sybero.config.COEditorContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Editor for a boolean property that displays a JCheckbox labeled using the property name.
 * 
 */
public class BooleanPropertyEditor extends JCheckBox implements ItemListener, PropertyEditor {

    /** default serial version unique identifier. */
    private static final long serialVersionUID = 1L;

    /**
     * Property value name the enables the property sheets to work in the style
     * of a LAF rather than an editable component.
     */
    public static final String HINT_PROPERTY_SHEET_LAF = "hintPropertySheetLAF";

    /** Default border to place around the editor. */
    public static final Border DEFAULT_BORDER = DEFAULT_PROPERTY_SHEET_BORDER;

    /** used for translating and updating the property value. */
    private BooleanPropertyInfo property;

    /** flag used to determine that the loading process is occurring. */
    private boolean loading = false;

    /** in charge of handling label depiction of this editor. */
    private final PropertyLabel label = new PropertyLabel();

    /** Flag used to determine if we are in an error state. */
    private boolean errorState = false;

    /**
     * Creates a boolean editor.
     */
    public BooleanPropertyEditor() {
        super();

        // The editor listens to its own check box. The loading flag separates user clicks from
        // programmatic setSelected calls.
        this.addItemListener(this);

        // -- initially, all properties are disabled.
        this.setEditorActive(false, false);

        this.setBorder(DEFAULT_BORDER);
        this.setBorderPainted(true);
        this.setBackground(Color.white);
        // isPropertySheetLAF also treats a missing client property as true.
        this.putClientProperty(HINT_PROPERTY_SHEET_LAF, true);
    }

    /**
     * Determines if this editor is painted as a standard component or in the style of a property sheet or the style of the sheet itself.
     * 
     * @return true if painted as a property sheet, false if painted as a normal component.
     */
    public boolean isPropertySheetLAF() {
        final Boolean value = (Boolean) getClientProperty(HINT_PROPERTY_SHEET_LAF);
        return value == null || value.booleanValue();
    }

    /**
     * Determines if this editor is painted as a standard component or in the style of a property sheet (and the border around the editor changes).
     * 
     * @param lafEnabled true for property sheet LAF, false for the standard GUI LAF.
     */
    public void setPropertySheetLAF(final boolean lafEnabled) {
        // Border, opacity and focus painting are switched together with the flag.
        this.putClientProperty(HINT_PROPERTY_SHEET_LAF, lafEnabled);

        this.setBorderPainted(lafEnabled);
        this.setOpaque(lafEnabled);
        this.setFocusPainted(lafEnabled);
    }

    /** stop editing (should cause the attribute to be saved in memory */
    public void stopEditing() {}

    /**
     * Listens to the checkbox for change in state (which causes the underlying property to change)
     * 
     * @param ie item event
     */
    public void itemStateChanged(final ItemEvent ie) {
        final int stateChange = ie.getStateChange();

        // Only user-driven selection changes are written. While loading, the events come from
        // setSelected in updateEditor or setEditorActive, and writing them would echo the value
        // just read.
        if (!isLoading() && ((stateChange == ItemEvent.SELECTED) || (stateChange == ItemEvent.DESELECTED))) {

            // Loading stays true during the write. If the property notifies synchronously and
            // updateEditor runs here, its setSelected call does not trigger a second write.
            try {
                // set flag that we are updating
                setLoading(true);

                final BooleanPropertyInfo property = (BooleanPropertyInfo) getProperty();

                // if we have a property
                if (property != null) {

                    // write its value
                    property.setBooleanValue(isSelected());

                }

                // no longer in error state
                setError(false);

            } catch (Property.PropertyIOException ex) {

                // error occurred writing value out
                setError(true);

                // The check box keeps the user's state; the failure shows only as the error icon
                // and the log entry.
                ComponentLoggerSupport.getLogger(this).log(Level.SEVERE, ex.getLocalizedMessage(), ex);

            } finally {
                // set flag that we are done updating
                setLoading(false);
            }
        }
    }

    /**
     * Observer callback from the property. It may arrive on any thread; updateEditor moves the
     * work to the event dispatch thread.
     */
    public void update(final Observable obs, final Object obj) {
        updateEditor();
    }

    /** Set the property managed by this editor. */
    public void setProperty(final PropertyInfo property) {

        // The caller's loading state is restored afterwards, so calls nested inside another
        // loading section do not clear the flag early.
        final boolean isLoading = isLoading();
        setLoading(true);

        try {

            if (this.property != null) {
                // Detaching from the previous property stops its notifications from updating this
                // editor.
                this.property.deleteObserver(this);
            }

            this.property = (BooleanPropertyInfo) property;
            this.label.setProperty(this.property);

            // updates the editor
            updateEditor();

            // if property not null
            if (this.property != null) {
                this.property.addObserver(this);
            }

            // catch casting errors
        } catch (ClassCastException ex) {

            // Non-boolean properties fail the cast above and are reported here. A null property is
            // accepted and clears the editor.
            throw new IllegalArgumentException(getClass() + " cannot edit property type " + property.getClass());

        } finally {
            setLoading(isLoading);
        }
    }

    /** Return the property this editor manages. */
    public PropertyInfo getProperty() {
        return this.property;
    }

    /** Enable or disable the editor. */
    public void setEnabled(final boolean enabled) {

        // With a property set, the check box is enabled only when enabling is requested and the
        // property is writeable.
        final PropertyInfo property = getProperty();

        // override of this component __must__ enforce property state.
        super.setEnabled(property == null || (enabled && property.isWriteable()));

    }

    /** Get the editor component. */
    public JComponent getPropertyEditor() {
        return this;
    }

    /** Get the label for this editor. */
    public final JComponent getPropertyLabel() {
        return this.label;
    }

    /**
     * Calls the parent paint method, then paints the error icon if an error was encountered.
     */
    public void paint(final Graphics g) {

        // let the parent do it first
        super.paint(g);

        // if we are in an error state
        if (errorState) {

            // the image icon used to display the error
            final ImageIcon errorIcon = PropertyLabel.ERROR_ICON;

            // place the icon at the right edge, vertically centered
            final int left = this.getWidth() - errorIcon.getIconWidth() - 1;
            // The icon sits 1 pixel from the right edge and is vertically centred. For example, a
            // height of 20 and an icon height of 16 give top = 2.
            final int top = (this.getHeight() - errorIcon.getIconHeight()) / 2;

            // paint it to the graphics
            g.drawImage(errorIcon.getImage(), left, top, this);
        }
    }

    /**
     * Sets whether or not the editor is active (ability to modify the property) or not.
     * 
     * @param active true if the editor is active, false if not.
     * @param selected initial selected state of the check box (does not matter if active is true)
     */
    protected void setEditorActive(final boolean active, final boolean selected) {
        this.setEnabled(active);

        // Only an inactive editor is forced to the given selection. For active editors,
        // updateEditor sets the selection itself afterwards.
        if (!active) {

            final boolean isLoading = isLoading();
            try {
                setLoading(true);
                this.setSelected(selected);
            } finally {
                setLoading(isLoading);
            }
        }
    }

    /**
     * Sets the error state of the property editor (if true, the error image icon
     * will be displayed)
     * 
     * @param error value to store as if the editor is in error state
     */
    protected void setError(final boolean error) {

        // set the error state
        this.errorState = error;

        // call the property labels implementation
        this.label.setError(error);

        // repaint the component
        this.repaint();

    }

    /**
     * Updates the checkbox from the property, rescheduling itself on the event dispatch thread if called from another thread.
     */
    protected void updateEditor() {

        if (!SwingUtilities.isEventDispatchThread()) {
            // Swing components must be changed on the event dispatch thread. Calls from other
            // threads are queued and return at once, so the update happens later.
            SwingUtilities.invokeLater(this::updateEditor);
            return;
        }

        // the property currently edited
        final BooleanPropertyInfo currentProperty = (BooleanPropertyInfo) getProperty();

        // get the loading state, and set to true
        final boolean cLoading = isLoading();
        // Loading stays true for the whole update, so the setSelected calls below do not write
        // back to the property.
        setLoading(true);

        try {

            // we do not currently have a property
            if (currentProperty == null) {

                setToolTipText(null);

                // we can disable the editor
                setEditorActive(false, false);

                this.setText("");

                // no longer in error state
                setError(false);

            } else {

                // get the logger
                final Logger logger = ComponentLoggerSupport.getLogger(this);

                // default property value
                boolean propertyValue = false;

                // wrap entire operation in a try-catch for runtime exceptions
                try {

                    // property value of the property
                    try {

                        // get the property value of the property
                        propertyValue = currentProperty.getBooleanValue();

                        // enable the editor if property is writeable
                        setEditorActive(currentProperty.isEnabled() && currentProperty.isWriteable(), propertyValue);

                        // set the text of the editor
                        final Object name = currentProperty.getValue(BooleanProperty.HINT_LABEL);
                        this.setText((name == null) ? "" : name.toString());

                        final Object tip = currentProperty.getValue("hintToolTip");
                        this.setToolTipText((tip == null) ? null : tip.toString());

                        // there was a problem getting the property
                    } catch (Property.PropertyIOException ex) {

                        // set error
                        setError(true);

                        // log this error
                        logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    }

                    // This block runs even after a failed read, so the check box then shows false.
                    try {
                        // finally set the property value to whatever it was
                        setSelected(propertyValue);

                        // -- error if the property is not valid.
                        final boolean error = (currentProperty instanceof Property) ? !(((Property) currentProperty).isValid()) : false;
                        // Only Property instances are checked for validity; other
                        // BooleanPropertyInfo implementations are never flagged here.
                        setError(error);

                    } catch (Property.PropertyIOException ex) {

                        // set error
                        setError(true);

                        // log this warning
                        logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    }

                } catch (RuntimeException ex) {
                    // Runtime failures are logged and shown as the error state instead of
                    // propagating out of the caller, which may be the event dispatch thread.
                    setError(true);

                    // log this warning
                    logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                }
            }

        } finally {
            // always set loading back to whatever it was initially
            setLoading(cLoading);
        }
    }

    /**
     * Property implementation used when loading only.
     * 
     * @return whether or not we are loading from the settings
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Property implementation used when loading only
     * 
     * @param isLoading
     *            value to set whether or not we are loading
     */
    protected void setLoading(final boolean isLoading) {
        this.loading = isLoading;

    }

    /**
     * Boolean Property editor implementation for the common configuration components.
     */
    public static class Config1BooleanPropertyEditor extends BooleanPropertyEditor {

        /**
         * Editor variant that reports user changes to the COEditorContext for the given COEditor.
         */
        public Config1BooleanPropertyEditor(final COEditor editor, final COEditorContext ctx) {
            super();

            // create an action listener that will notify context on change
            ActionListener actionListener = new ActionListener() {

                // tell the context manager that this node was modified
                public void actionPerformed(final ActionEvent ae) {
                    // Action events come from clicks, not from setSelected. The loading check
                    // still keeps programmatic changes from marking the node modified.
                    if (!isLoading()) ctx.setModified(editor);
                }
            };

            // add the action listener to the button
            addActionListener(actionListener);
        }
    }
}
