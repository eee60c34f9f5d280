package com.sybero.config2.properties;

import com.sybero.config2.LoggingSupportPanel;
import com.sybero.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * Modal dialog around a CustomPropertyEditor component with OK and Cancel; listeners receive
 * ACTION_COMMIT_PERFORMED or ACTION_CANCEL_PERFORMED.
 */
public class CustomPropertyEditorDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * the action id for commit actions
     */
    public static final int ACTION_COMMIT_PERFORMED = 1002;

    /**
     * the action id for cancel actions
     */
    public static final int ACTION_CANCEL_PERFORMED = 1003;

    /**
     * the commit action command
     */
    public static final String ACTION_COMMAND_COMMIT = "commit";

    /**
     * the cancel action command
     */
    public static final String ACTION_COMMAND_CANCEL = "cancel";

    /**
     * the property handler for this dialog
     */
    private final CustomPropertyEditor handler;

    /**
     * application listeners to notify of action events
     */
    private final List listeners = new ArrayList(); // <ActionListener>

    /**
     * the owner of this dialog
     */
    private final LoggingSupportPanel parent;

    /**
     * creates a new custom property editor dialog
     * 
     * @param owner - the owner
     * 
     * @param pHandler - the property handling
     * 
     * @return a new custom property editor dialog.
     */
    public static CustomPropertyEditorDialog create(LoggingSupportPanel owner, CustomPropertyEditor pHandler) {
        // The owner panel must sit in a Dialog or a Frame; any other window type fails the Frame
        // cast.
        Window w = ComponentUtils.getWindowForComponent(owner);
        return (w instanceof Dialog) ? new CustomPropertyEditorDialog((Dialog) w, owner, pHandler) : new CustomPropertyEditorDialog((Frame) w, owner, pHandler);
    }

    /**
     * Creates a new custom property editor dialog
     * 
     * @param owner - the frame that owns this dialog
     * 
     * @param pParent - the panel that created this editor
     * 
     * @param pHandler - the custom property handler for the active property instance.
     */
    protected CustomPropertyEditorDialog(Frame owner, LoggingSupportPanel pParent, CustomPropertyEditor pHandler) {
        // The dialog is modal, so setVisible(true) blocks the caller until the dialog is hidden.
        super(owner, true);
        parent = pParent;
        handler = pHandler;
        // initComponents must run first because it creates contentPanel, which the next line uses.
        initComponents();
        contentPanel.add(pHandler.getCustomEditor());
        // Packed again after the editor component is added, so the dialog size fits that
        // component.
        pack();
    }

    /**
     * Creates a new custom property editor dialog
     * 
     * @param owner - the dialog that owns this dialog
     * 
     * @param pParent - the panel that created this editor
     * 
     * @param pHandler - the custom property handler for the active property instance.
     */
    protected CustomPropertyEditorDialog(Dialog owner, LoggingSupportPanel pParent, CustomPropertyEditor pHandler) {
        super(owner, true);
        parent = pParent;
        handler = pHandler;
        initComponents();
        contentPanel.add(pHandler.getCustomEditor());
        pack();
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    private void initComponents() {// <editor-fold defaultstate="collapsed" desc="Generated Code">
                                   // //GEN-BEGIN:initComponents
        contentPanel = new JPanel();
        cancelButton = new JButton();
        okButton = new JButton();

        // Closing through the window frame disposes the dialog without notifying listeners; only
        // the OK and Cancel buttons fire events.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N

        contentPanel.setName("contentPanel"); // NOI18N
        contentPanel.setLayout(new BorderLayout());

        cancelButton.setText("Cancel");
        cancelButton.setMargin(new Insets(2, 2, 2, 2));
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.setMargin(new Insets(2, 2, 2, 2));
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(108, Short.MAX_VALUE)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
                .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(ActionEvent evt) { // GEN-FIRST:event_okButtonActionPerformed
        try {
            // The handler validates and promotes the values. If it throws, the dialog stays open,
            // the error is logged through the owner panel's logger, and no commit event is sent.
            handler.setPropertyValue();
            // The dialog is hidden before the listeners run, so they see it closed.
            setVisible(false);
            ActionEvent e = new ActionEvent(this, ACTION_COMMIT_PERFORMED, ACTION_COMMAND_COMMIT);
            // A listener must not add or remove listeners during this loop, or the ArrayList
            // iterator throws ConcurrentModificationException.
            for (Iterator l = listeners.iterator(); l.hasNext();) {
                ((ActionListener) l.next()).actionPerformed(e);
            }
        } catch (Property.PropertyIOException e) {
            parent.getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }// GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) { // GEN-FIRST:event_cancelButtonActionPerformed
        // Cancel never calls the handler, so edited form values are not promoted to the property.
        setVisible(false);
        ActionEvent e = new ActionEvent(this, ACTION_CANCEL_PERFORMED, ACTION_COMMAND_CANCEL);
        for (Iterator l = listeners.iterator(); l.hasNext();) {
            ((ActionListener) l.next()).actionPerformed(e);
        }
    }// GEN-LAST:event_cancelButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected JButton cancelButton;

    protected JPanel contentPanel;

    protected JButton okButton;
    // End of variables declaration//GEN-END:variables

}
