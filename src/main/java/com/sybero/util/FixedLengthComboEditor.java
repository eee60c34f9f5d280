/*
 * Swing combo box editor whose text field refuses text beyond a fixed number of characters. The
 * field installs its own document, which checks each insertion against the field's maxLength and
 * beeps when the text would overflow, then truncates or drops the inserted string.
 */
package com.sybero.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class FixedLengthComboEditor extends BasicComboBoxEditor {

    // adjust editor textfield to handle text of a specified length
    public FixedLengthComboEditor(int length) {
        // The same value serves as the visible column count and as the character limit.
        editor = new FixedLengthTextField(length, length);
    }

    /**
     * Specific to FixedLengthComboEditor, allows specification of character
     * limit.
     */
    public class FixedLengthTextField extends JTextField {

        protected int maxLength;

        public FixedLengthTextField(int columns, int maxLength) {
            super(columns);
            this.maxLength = maxLength;
        }

        /**
         * JTextField's constructor calls this before maxLength is assigned; the document reads
         * maxLength only when text is inserted, and by then it is set.
         */
        protected Document createDefaultModel() {
            return new FixedLengthDocument();
        }

        class FixedLengthDocument extends PlainDocument {

            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str == null) {
                    return;
                }
                if (getLength() == maxLength) {
                    Toolkit.getDefaultToolkit().beep();
                } else if (getLength() + str.length() > maxLength) {
                    Toolkit.getDefaultToolkit().beep();
                    super.insertString(offs, str.substring(0, maxLength - getLength()), a);
                } else {
                    super.insertString(offs, str, a);
                }
            }
        }
    }
}
