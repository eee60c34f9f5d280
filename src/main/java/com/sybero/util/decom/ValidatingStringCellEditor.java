package com.sybero.util.decom;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A cell editor that can restrict the characters accepted.
 */
public class ValidatingStringCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;
    private final CharacterValidator validator;
    private final JFormattedTextField ftf;

    /**
     * Constructs a {@code ValidatingStringCellEditor}
     * @param validator decides which text is accepted
     */
    public ValidatingStringCellEditor( CharacterValidator validator ) {
        super( new JFormattedTextField() );
        this.validator = validator;
        ftf = (JFormattedTextField) getComponent();
        ( (AbstractDocument) ftf.getDocument() )
            .setDocumentFilter( new CustomDocumentFilter() );
        // On focus loss, a valid edit is committed, otherwise the field reverts.
        ftf.setFocusLostBehavior( JFormattedTextField.COMMIT_OR_REVERT );
        ftf.selectAll();
        // With zero, any mouse event on the cell starts editing.
        setClickCountToStart( 0 ); // we selectAll() anyways
        ftf.setHorizontalAlignment( JTextField.LEFT );
    }

    public Component getTableCellEditorComponent(
        JTable table, Object value, boolean isSelected, int row, int column ) {
        Component c = super.getTableCellEditorComponent(
        table, value, isSelected, row, column );
        ( (JTextField) getComponent() ).selectAll();
        return c;
    }

    /**
     * Non-static so it can reach the enclosing editor's validator.
     */
    class CustomDocumentFilter extends DocumentFilter {

        @Override
        public void replace( FilterBypass filterBypass, 
            int offset, int length, String text, AttributeSet attrs ) {
            // Only the inserted text is checked, not the resulting cell contents, and deletions
            // are never filtered. A rejected edit beeps and leaves the document unchanged.
            if ( !validator.isValid( text ) ) { Toolkit.getDefaultToolkit().beep(); return; }
            // A bad offset drops the edit silently.
            try { filterBypass.replace( offset, length, text, attrs ); }
            catch ( BadLocationException e ) { }
        }

        @Override
        public void insertString( FilterBypass filterBypass, 
            int offset, String text, AttributeSet attrs ) {
            if ( !validator.isValid( text ) ) { Toolkit.getDefaultToolkit().beep(); return; }
            try { filterBypass.insertString( offset, text, attrs ); }
            catch ( BadLocationException e ) { }
        }
    }

    /** An interface to validate portions of strings as really small words/sentences. */
    public static interface CharacterValidator {
    
        /**
         * Validates the word/sentence.
         * @param wordOrSentence to be determined as valid or not
         * @return is {@code true} if the word/sentence is valid
         */
        public boolean isValid( String wordOrSentence );
    }
}
