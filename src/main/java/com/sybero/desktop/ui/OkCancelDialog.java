/*
 * Builds a modal dialog that wraps a caller-supplied component above a trailing row of OK and
 * Cancel buttons, and reports which one closed it. showDialog resets the result to Cancel and then
 * blocks in setVisible(true) until ok() or cancel() records a result and hides the dialog. The two
 * buttons route to those same methods. OkDialog reuses the same layout with the Cancel button
 * hidden.
 */
package com.sybero.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OkCancelDialog<T extends Component> extends JDialog
{
    private final T content;
    
    public OkCancelDialog(Component anchor, T content) {
        // The owner is the frame that contains the anchor, as found by JOptionPane. The default
        // modality type makes setVisible(true) block the caller until the dialog is hidden.
        super(JOptionPane.getFrameForComponent(anchor), DEFAULT_MODALITY_TYPE);
        this.content = content;
        // Field initializers run before this constructor body, including those for the button
        // panel and buttons declared further down, so initComponents can configure those fields
        // here.
        initComponents();
        getContentPane().add(content, BorderLayout.CENTER);
        setLocationRelativeTo(anchor);
    }

    public T getContent() {
        return content;
    }
    
    public int showDialog() {
        // The result is reset so that a dialog shown again, or closed with the window's close
        // button, reports Cancel rather than an earlier OK.
        result = JOptionPane.CANCEL_OPTION;
        setVisible(true);
        return result;
    }
    
    public void ok() {
        result = JOptionPane.OK_OPTION;
        setVisible(false);
    }
    
    public void cancel() {
        result = JOptionPane.CANCEL_OPTION;
        setVisible(false);
    }
    
    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        buttonPanel.setName("buttonPanel");
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

        okButton.setText("OK");
        okButton.setActionCommand("Config OK");
        okButton.setMargin(new Insets(2, 2, 2, 2));
        okButton.setName("okButton");
        okButton.setPreferredSize(new Dimension(80, 30));
        okButton.addActionListener((ActionEvent evt) -> {
            doOk(evt);
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setMargin(new Insets(2, 2, 2, 2));
        cancelButton.setName("cancelButton");
        cancelButton.setPreferredSize(new Dimension(80, 30));
        cancelButton.addActionListener((ActionEvent evt) -> {
            doCancel(evt);
        });
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);

        pack();
    }

    private void doOk(ActionEvent evt)
    {
        ok();
    }

    private void doCancel(ActionEvent evt)
    {
        cancel();
    }

    private int result = JOptionPane.CANCEL_OPTION;

    protected final JPanel buttonPanel = new JPanel();
    protected final JButton cancelButton = new JButton();
    protected final JButton okButton = new JButton();
    
    public static class OkDialog extends OkCancelDialog
    {
        public OkDialog(Component anchor, Component content) {
            super(anchor, content);
            // Hiding only the button leaves cancel() reachable, so closing the window still yields
            // CANCEL_OPTION.
            cancelButton.setVisible(false);
        }
    }
}
