/*
 * Swing panel that asks for proxy settings after a failed connection to the download server. It
 * uses a GridBagLayout: a message across the full width, host and port rows, a checkbox that
 * switches the credential fields on and off, and a filler label that takes the spare height. After
 * the user has filled in the fields, callers read the values through the protected getters. Text
 * is trimmed, except the password, and a blank port is returned as -1.
 */
package com.sybero.desktop.licensing;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *
 * UI to allow the user to enter proxy settings.
 */
public class ProxyPanel extends JPanel {

    private static final long serialVersionUID = -6325781591482871877L;
    
    
    /**
     * Every child component is created here, so the getters below can be used as soon as the
     * constructor returns.
     */
    public ProxyPanel() {
        initComponents();
    }

    /**
     * Each component is created before any of them is added. The fields stay null until this
     * method has run.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel5 = new JLabel();
        jLabel1 = new JLabel();
        hostTextField = new JTextField();
        jLabel2 = new JLabel();
        portTextField = new JTextField();
        authCheckBox = new JCheckBox();
        jLabel3 = new JLabel();
        nameTextField = new JTextField();
        jLabel4 = new JLabel();
        pwdTextField = new JPasswordField();
        fillerLabel = new JLabel();

        setLayout(new GridBagLayout());

        jLabel5.setText("<html>Could not connect to the download server.<br> If you have a working Internet connection, you may need to provide proxy server settings.<br>Please enter proxy settings below:</html>");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // REMAINDER makes the message span every column, and weightx 1.0 gives it all the extra
        // width.
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(10, 5, 0, 5);
        add(jLabel5, gridBagConstraints1);

        jLabel1.setText("Proxy Host:");
        // The label column has a fixed preferred width of 70, which keeps the host and port fields
        // lined up in column 1.
        jLabel1.setPreferredSize(new Dimension(70, 14));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(10, 5, 0, 0);
        add(jLabel1, gridBagConstraints2);

        // No fill is set, so the field keeps its preferred width of 200 and sits at the west side
        // of its cell.
        hostTextField.setPreferredSize(new Dimension(200, 20));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.insets = new Insets(10, 0, 0, 5);
        add(hostTextField, gridBagConstraints3);

        jLabel2.setText("Proxy Port:");
        jLabel2.setPreferredSize(new Dimension(70, 14));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.insets = new Insets(5, 5, 0, 0);
        add(jLabel2, gridBagConstraints4);

        portTextField.setPreferredSize(new Dimension(60, 20));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.insets = new Insets(5, 0, 0, 0);
        add(portTextField, gridBagConstraints5);

        authCheckBox.setText("Proxy authentication required");
        // The anonymous listener only hands the event to authCheckBoxActionPerformed, which keeps
        // the credential fields' enabled state in step with the checkbox.
        authCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                authCheckBoxActionPerformed(evt);
            }
        }
        );
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 3;
        // The checkbox spans every column and has no left inset, so it starts further left than
        // the labels above it, which have an inset of 5.
        gridBagConstraints6.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.insets = new Insets(5, 0, 0, 0);
        add(authCheckBox, gridBagConstraints6);

        jLabel3.setText("User Name:");
        jLabel3.setPreferredSize(new Dimension(60, 14));
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        // A left inset of 25 indents the credential labels under the checkbox to show that they
        // belong to it.
        gridBagConstraints7.insets = new Insets(5, 25, 0, 0);
        add(jLabel3, gridBagConstraints7);

        // The field starts disabled to match the unchecked box. Only an action event from the
        // checkbox enables it again.
        nameTextField.setEnabled(false);
        nameTextField.setPreferredSize(new Dimension(120, 20));
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        gridBagConstraints8.insets = new Insets(5, 0, 0, 0);
        add(nameTextField, gridBagConstraints8);

        jLabel4.setText("Password:");
        jLabel4.setPreferredSize(new Dimension(60, 14));
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 5;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        gridBagConstraints9.insets = new Insets(5, 25, 0, 0);
        add(jLabel4, gridBagConstraints9);

        pwdTextField.setEnabled(false);
        pwdTextField.setPreferredSize(new Dimension(120, 20));
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 5;
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        gridBagConstraints10.insets = new Insets(5, 0, 0, 0);
        add(pwdTextField, gridBagConstraints10);

        // The empty filler in row 6 has weighty 1.0, so it absorbs all extra vertical space and
        // keeps the rows above pinned to the top.
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 6;
        gridBagConstraints11.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.ipady = 5;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.weighty = 1.0;
        add(fillerLabel, gridBagConstraints11);

    }//GEN-END:initComponents

    /**
     * Both credential fields follow the checkbox together. Disabling them does not clear their
     * text, so the getters still return anything typed earlier.
     */
    private void authCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_authCheckBoxActionPerformed
        boolean selected = authCheckBox.isSelected();
        
        nameTextField.setEnabled(selected);
        pwdTextField.setEnabled(selected);
    }//GEN-LAST:event_authCheckBoxActionPerformed
    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox authCheckBox;
    private JLabel fillerLabel;
    private JTextField hostTextField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JTextField nameTextField;
    private JTextField portTextField;
    private JPasswordField pwdTextField;
    // End of variables declaration//GEN-END:variables

    protected boolean isProxyAuthRequired() {
        // Callers should check this before using the username and password, because those getters
        // return values whether or not authentication is selected.
        return authCheckBox.isSelected();
    }

    protected String getProxyHost() {
        // Surrounding whitespace is removed. A blank field gives an empty string.
        return hostTextField.getText().trim();
    }
    
    protected int getProxyPort() {
        // For example, " 8080 " gives 8080 and an empty field gives -1. Non-numeric text such as
        // "80a" makes parseInt throw NumberFormatException to the caller, and no range check is
        // applied, so 70000 is returned as is.
        String portText = portTextField.getText().trim();
        return portText.isEmpty() ? -1 : Integer.parseInt( portText );
    }

    protected String getProxyUsername() {
        // The value is trimmed and read even while the field is disabled.
        return nameTextField.getText().trim();
    }

    protected String getProxyPassword() {
        // Unlike the other fields, the password is not trimmed, so leading or trailing spaces are
        // kept in the returned String.
        return new String( pwdTextField.getPassword() );
    }
}
