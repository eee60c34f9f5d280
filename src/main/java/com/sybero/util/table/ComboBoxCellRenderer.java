/*
 * Reuses one combo box for every cell: each call only moves its selection to the cell's value and
 * returns itself, ignoring the selected and focus flags.
 */
package com.sybero.util.table;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a cell's value as the selected item of a combo box holding the given items.
 */
public class ComboBoxCellRenderer extends JComboBox<Object> implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public ComboBoxCellRenderer(Object[] items) {
		super(items);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setSelectedItem(value);
		return this;
	}
}
