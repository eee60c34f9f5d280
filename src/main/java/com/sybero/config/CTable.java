package com.sybero.config;

import com.sybero.util.table.NATable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class CTable extends NATable{

	public CTable(){
		super();
	}

	public CTable(TableModel model){
		super(model);
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		TableCellEditor ec = getCellEditor();
		// For text editors, every stop event writes the current text into the model, unless a
		// validating editor rejects it. The editor is removed only once the edit has finished.
		if (ec !=null && ec instanceof JTextCellEditor) {
			Object value = ec.getCellEditorValue();
			if (!(ec instanceof JTextValidateCellEditor)
					|| ((JTextValidateCellEditor)ec).validate((String)value)) {
				setValueAt(value, editingRow, editingColumn);
			}
			// Keep the editor open until the edit is finished
			if(((JTextCellEditor)ec).hasEditFinished()){
				removeEditor();
			}
		}else{
	    	super.editingStopped(e);
		}
	}

	public static class JTextCellEditor extends AbstractCellEditor implements TableCellEditor {
		protected JTextField editorComponent;
		/**
		 * True between edits; it is set to false when editing starts and back to true by Escape
		 * or an accepted stopCellEditing.
		 */
		protected boolean allDone = true;

		public JTextCellEditor(JTextField textComponent) {
			this.editorComponent = textComponent;
			this.editorComponent.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					stopCellEditing();
				}
			});
			this.editorComponent.registerKeyboardAction(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Escape restores the text from when editing began and then commits it, which
					// writes the old value back.
					editorComponent.setText(rollbackText);
					allDone = true;
					stopCellEditing();
				}}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
			this.editorComponent.getDocument().addDocumentListener(new DocumentListener(){
				@Override
				public void changedUpdate(DocumentEvent arg0) {
					// Each keystroke fires editingStopped without finishing, so CTable writes
					// accepted text through and keeps the editor open.
					fireEditingStopped();
				}

				@Override
				public void insertUpdate(DocumentEvent arg0) {
					fireEditingStopped();
				}

				@Override
				public void removeUpdate(DocumentEvent arg0) {
					fireEditingStopped();
				}

			});
		}
		public boolean hasEditFinished(){
			return allDone;
		}

		public Component getComponent() {
			return editorComponent;
		}

	// Returns the current text of the editor as the cell value.
	  public Object getCellEditorValue() {
		  return this.editorComponent.getText();
	  }

	// Mouse events start editing on any click.
	  public boolean isCellEditable(EventObject anEvent) {
	    if (anEvent instanceof MouseEvent) {
	      // A single click is enough to start editing.
	      return ((MouseEvent)anEvent).getClickCount() >= 1;
	    }
	    else return true;
	  }

	  public boolean shouldSelectCell(EventObject anEvent) {
	    return true;
	  }

	  public boolean stopCellEditing() {
	    allDone = true;
	    fireEditingStopped();
	    return true;
	  }

	  public void cancelCellEditing() {
		  // Cancel restores the text but does not write it to the model itself.
		  this.editorComponent.setText(rollbackText);
	    fireEditingCanceled();
	  }

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		allDone = false;
		editorComponent.setText((value!=null)?value.toString():"");
		// Captured after setText, so a null cell rolls back to an empty string.
		this.rollbackText = this.editorComponent.getText();
		return editorComponent;
	}String rollbackText = null;

	}

	public static abstract class JTextValidateCellEditor extends JTextCellEditor{

		public JTextValidateCellEditor(JTextField text) {
			super(text);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.table = table;
			this.r = row;
			this.c = column;
			editorComponent.setBorder(BorderFactory.createEmptyBorder());
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		abstract protected boolean validate(String sSample);

	    public boolean stopCellEditing() {
	    	if(!validate(this.editorComponent.getText())){
	    	    // Returning false keeps the editor open. The red border and row reselection are
	    	    // deferred to run after the current event.
	    	    SwingUtilities.invokeLater(new Runnable(){

					public void run(){
						editorComponent.setBorder(
		    					BorderFactory.createLineBorder(Color.red));
						table.getSelectionModel().setSelectionInterval(r, r);
					}
				});
		    	return false;
	    	}else{
	    		editorComponent.setBorder(BorderFactory.createEmptyBorder());
	    	}
	    	return super.stopCellEditing();
	    }

		protected int r = 0;
		protected int c = 0;
		private JTable table = null;
	}
}
