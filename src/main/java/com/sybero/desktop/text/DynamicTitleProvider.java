/*
 * Declares objects whose title has a native part and an optional custom override, plus a shared
 * Swing dialog for editing that override. The dialog shows the given title in a text field.
 * Depending on the button chosen, it stores a trimmed new custom title, clears the custom title
 * with null, or leaves it unchanged. The dialog never calls updateTitle itself.
 */
package com.sybero.desktop.text;

import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Defines a dynamic title provider, enabling the dynamic retrieval of a native title and setting a custom title.
 *
 */
public interface DynamicTitleProvider {

    //------------------------------------------------------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------------------------------------------------------

    void setNativeTitle(String nativeTitle);
    void setCustomTitle(String customTitle);

    String getNativeTitle();
    String getCustomTitle();

    //------------------------------------------------------------------------------------------------------------------
    // Methods
    //------------------------------------------------------------------------------------------------------------------

    void updateTitle();

    //------------------------------------------------------------------------------------------------------------------
    // Static Methods
    //------------------------------------------------------------------------------------------------------------------

    static void showEditTitleDialog(Component parent, DynamicTitleProvider source, String title) {
        // A null source makes the whole call a no-op, so no dialog is shown.
        Optional.ofNullable(source).ifPresent(dtp -> {
            Object[] options = { "OK", "Use Default", "Cancel" };
            JPanel panel = new JPanel();
            JTextField tf = new JTextField(30);
            ComponentUtils.configureEnterRemovesFocus(tf);
            panel.add(new JLabel("Title: "));
            // A null title shows an empty field, and the same value is kept so an unchanged entry
            // can be detected.
            String initial = title != null ? title : "";
            tf.setText(initial);
            panel.add(tf);
            int result = JOptionPane.showOptionDialog(parent, panel, "Edit Title",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null);
            // The result is the index into options: 0 (OK) matches OK_OPTION, 1 (Use Default)
            // matches NO_OPTION, and Cancel or closing the dialog (-1) falls to default.
            switch (result) {
                case JOptionPane.OK_OPTION :
                    String newTitle = tf.getText().trim();
                    // Blank or unchanged text keeps the current custom title; emptying the field
                    // does not reset it, only Use Default does.
                    if (!newTitle.isEmpty() && !Objects.equals(initial, newTitle)) {
                        dtp.setCustomTitle(newTitle);
                    }
                break;
                case JOptionPane.NO_OPTION :
                    dtp.setCustomTitle(null);
                    break;
                default :
                    break;
            }
        });
    }

}
