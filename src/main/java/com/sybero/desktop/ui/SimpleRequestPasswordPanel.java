/*
 * Provides a labeled password field to show in an option pane. getPassword returns the entered
 * characters, and gainedFocus selects any earlier entry and asks for the focus, so typing replaces
 * the old entry.
 */
package com.sybero.desktop.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * A password prompt to show in an option pane. The pane may be shown again for a next prompt;
 * {@link #gainedFocus()} then puts the caret in the field with the old entry selected.
 */
public class SimpleRequestPasswordPanel extends JPanel {

    private final JPasswordField passwordField = new JPasswordField(20);

    public SimpleRequestPasswordPanel() {
        super(new BorderLayout(0, 4));
        add(new JLabel("Enter the password:"), BorderLayout.NORTH);
        add(passwordField, BorderLayout.CENTER);
    }

    public char[] getPassword() {
        // JPasswordField returns a new array on every call, so the caller can clear it after use.
        return passwordField.getPassword();
    }

    /**
     * To be called when the window showing the panel gains the focus.
     */
    public void gainedFocus() {
        passwordField.selectAll();
        passwordField.requestFocusInWindow();
    }
}
