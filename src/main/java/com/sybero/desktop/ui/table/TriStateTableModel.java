/*
 * Base table model that derives a TriState for each column from that column's cell values.
 * Subclasses must implement isCellEditable, which TriStateTable checks before writing a header
 * click into each row.
 */
package com.sybero.desktop.ui.table;

import com.sybero.desktop.ui.UIUtils;

import java.util.Optional;

public abstract class TriStateTableModel extends UIUtils.AbstractTableModelEx {
	/**
	 * Scans rows until one differs from the value before it. For example, [true, true, false]
	 * gives Partial at the third row, and [true, true] gives True. A column with zero rows, or a
	 * non-Boolean column, gives False.
	 */
	public TriState getState(int column) {
		TriState state = null;
		Class cls = getColumnClass(column);
		if (Boolean.class == cls) {
			Boolean previous = null;
			for (int i = 0; ((i < getRowCount()) && (state == null)); i++) {
				Boolean current = (Boolean) getValueAt(i, column);
				if (previous == null) {
					previous = current;
				} else {
					if (previous ^ current) {
						state = TriState.Partial;
					} else {
						previous = current;
					}
				}
			}
			if (state == null) {
				if (previous == null) {
					previous = Boolean.FALSE;
				}
				state = previous ? TriState.True : TriState.False;
			}
		}
		return Optional.ofNullable(state).orElse(TriState.False);
	}

	@Override
	abstract public boolean isCellEditable(int row, int col);
}
