package com.sybero.config2.properties;

import com.sybero.config2.LoggingSupportPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * <p>
 * A basic custom property editor. Launches an {@link CustomPropertyEditorDialog} for the property.
 * </p>
 * <p>
 * To provide a custom editor for a property, the property must set the <code>hintCustomEditor</code> property with an instance of the {@link CustomPropertyEditor}
 * interface.
 * </p>
 */
public class CustomPropertyEditorLauncher extends LoggingSupportPanel implements PropertyEditor, ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * a flag indicating, if the class is still setting up and accepts layout changes.<br>
     * When the constructor has completed, this flag is set and further layout changes are ignored.
     */
    private boolean layoutComplete = false;

    /**
     * remembers, if the property enablement was active during last change
     */
    private boolean wasApplicable;

    /**
     * the current property
     */
    private PropertyInfo property;

    /**
     * the property label instance. Used to display the icons.
     */
    protected final PropertyLabel label = new PropertyLabel();

    protected JButton editButton;

    protected JTextField valueField;

    /**
     * Creates a new form
     */
    public CustomPropertyEditorLauncher() {
        // The flag is set only after initComponents, so the GroupLayout installed there is
        // accepted and later setLayout calls are ignored.
        initComponents();
        layoutComplete = true;
    }

    /**
     * Nothing to stop: values are committed by the dialog, not by this component.
     */
    public void stopEditing() {}

    /**
     * {@inheritDoc}
     */
    public void setProperty(PropertyInfo prop) {
        synchronized (this) {
            // Observer registration moves only when the property instance changes. Re-setting the
            // same property still reapplies the handler, the enablement and the text.
            if (prop != property) {
                label.setProperty(prop);
                if (property != null) {
                    property.deleteObserver(this);
                }
                property = prop;
                if (property != null) {
                    property.addObserver(this);
                    // The tooltip is replaced only when the hint exists, so a property without
                    // hintToolTip keeps the previous tooltip.
                    Object hintToolTip = property.getValue("hintToolTip");
                    if (hintToolTip != null) {
                        setToolTipText(hintToolTip.toString());
                    }
                }
            }

            if (property != null) {
                // The hint must hold a CustomPropertyEditor. If it is missing, an
                // IllegalArgumentException is thrown after the property was already switched and
                // observed.
                CustomPropertyEditor handler = (CustomPropertyEditor) property.getValue("hintCustomEditor");
                if (handler == null) {
                    throw new IllegalArgumentException("Property " + property.getDisplayName() + " does not support custom editing!");
                }
                handler.setProperty(property);
                // The enablement is remembered so updateEditor can react only when it actually
                // changes.
                wasApplicable = property.isEnabled();
                boolean canEdit = property.isWriteable() && wasApplicable;
                setEditorActive(canEdit);
            } else { // == null
                setEditorActive(false);
                setToolTipText(null);
            }
            updateText();
        }
    }

    /**
     * {@inheritDoc}
     */
    public PropertyInfo getProperty() {
        return property;
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getPropertyEditor() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getPropertyLabel() {
        return label;
    }

    public void update(Observable o, final Object arg1) {
        updateEditor(arg1);
    }

    /**
     * performs an update of the editor for a specific update action.
     * 
     * @param arg - the update action as received from the {@link java.util.Observer} notification.
     * 
     * @see #update(Observable, Object)
     */
    protected void updateEditor(final Object arg) {
        // Observer notifications may arrive off the event dispatch thread, so they are reposted
        // there before touching Swing components.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> updateEditor(arg));
            return;
        }

        if (property != null) {
            // XOR is true only when the enablement differs from the last recorded state.
            if (wasApplicable ^ property.isEnabled()) {
                wasApplicable = property.isEnabled();
                setEditorActive(wasApplicable && property.isWriteable());
            }
            // The text is refreshed only for notifications that Property.isPropertyEvent accepts.
            if (Property.isPropertyEvent(arg)) {
                updateText();
            }
        }
    }

    /**
     * listener action invoked, when the custom editor dialog is committed or cancelled.<p>
     * On cancel a property reload is requested, otherwise a property value change is fired with the current value of the property.
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent pE) {
        // The old and new values differ (false to true), so the reload change event always fires.
        if (CustomPropertyEditorDialog.ACTION_CANCEL_PERFORMED == pE.getID()) {
            firePropertyChange("propertyReload", false, true);
        } else {
            // A fresh Object as the old value never equals newValue, so the change event fires
            // even when the value is unchanged.
            Object newValue = property.getValue("hintValue");
            firePropertyChange("propertyValue", new Object(), newValue);
        }
    }

    /**
     * enables or disables the edit button depending on the active status. @param pActive - indicates, if the editor is enable or not
     */
    protected void setEditorActive(boolean pActive) {
        // Refreshing the text here keeps the field in step with every enable or disable.
        this.editButton.setEnabled(pActive);
        updateText();
    }

    /**
     * Accepts layout changes only while the form is being set up.
     * 
     * @see java.awt.Container#setLayout(java.awt.LayoutManager)
     */
    @Override
    public void setLayout(LayoutManager manager) {
        if (!layoutComplete) {
            super.setLayout(manager);
        }
    }

    /**
     * updates the state of the text component.
     */
    protected void updateText() {
        if (property == null) {
            this.valueField.setText("");
        } else {
            // hintCustomEditorValue takes precedence over hintValue for display.
            Object hintValue = property.getValue("hintCustomEditorValue");
            if (hintValue == null) {
                hintValue = property.getValue("hintValue");
            }

            if (hintValue != null) {
                String value = hintValue.toString();
                // Multi-line values are flattened for the single-line field, for example "a\nb"
                // becomes "a,b" with the default separator. The separator goes through replaceAll,
                // so '$' and '\' in it are treated specially.
                if (value.toLowerCase().contains("\n")) {
                    String separator = (String) property.getValue("hintCustomEditorValueSeparator");
                    value = value.replaceAll("\n", (separator == null ? "," : separator));
                }
                hintValue = value;
            }
            valueField.setText(hintValue == null ? "" : hintValue.toString());
        }
    }

    /**
     * indicates, if a editor value is in an error state
     * 
     * @param error - true, if this editor is in an error state.
     */
    protected void setError(boolean error) {
        // Setting an error disables the panel, but clearing the error does not re-enable it.
        if (error) { // error state is set
            super.setEnabled(false);
        }
        this.label.setError(error);
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated
     * by the Form Editor.
     */
    private void initComponents() {// <editor-fold defaultstate="collapsed" desc="Generated Code">
                                   // //GEN-BEGIN:initComponents
        editButton = new JButton();
        valueField = new JTextField();

        setName("Form"); // NOI18N

        editButton.setFont(new Font("Arial", Font.BOLD, 14)); // NOI18N
        editButton.setText("...");
        editButton.setEnabled(false);
        editButton.setMargin(new Insets(0, 14, 0, 14));
        editButton.setMaximumSize(new Dimension(1000, 1000));
        editButton.setMinimumSize(new Dimension(0, 0));
        editButton.setName("editButton"); // NOI18N
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        valueField.setEditable(false);
        valueField.setName("valueField"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(valueField, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                    .addGap(0, 0, 0)
                    .addComponent(editButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(editButton, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                .addComponent(valueField, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    private void editButtonActionPerformed(ActionEvent evt) { // GEN-FIRST:event_editButtonActionPerformed
        // The property must be non-null here; the button is disabled while no property is set. The
        // modal dialog blocks until it is closed.
        CustomPropertyEditorDialog dlg = CustomPropertyEditorDialog.create(this, (com.sybero.config2.properties.CustomPropertyEditor) property.getValue("hintCustomEditor"));
        dlg.addActionListener(this);
        dlg.setTitle(property.getDisplayName());
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // The listener is removed after the dialog closes, and the text is refreshed so it shows
        // the committed value.
        dlg.removeActionListener(this);
        updateText();
    }// GEN-LAST:event_editButtonActionPerformed

}
