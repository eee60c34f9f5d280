/*
 * A table whose header cells show a tri-state checkbox summarizing each Boolean column. After
 * every model event, each header value is synced from the model's getState, which reports True,
 * False or Partial. Clicking a header flips that column's state and writes the new Boolean into
 * every editable row. The mutating flag is set during this bulk write, so the per-cell change
 * events it causes only repaint the header instead of recomputing every column's state row by row.
 */
package com.sybero.desktop.ui.table;

import com.sybero.desktop.ui.UIUtils;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TriStateTable<T extends TriStateTableModel> extends UIUtils.DefaultTable<T> {

	private final MouseListener hdrListener;
	private final TristatePanelHeaderCellRenderer hdrRenderer = new TristatePanelHeaderCellRenderer();
	private boolean mutating = false;

	public TriStateTable(T model) {
		super(model);
		// The JTable constructor has already built the columns through the override below.
		// Disabling auto-creation afterwards stops structure-change events from rebuilding them.
		this.setAutoCreateColumnsFromModel(false);

		hdrListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				Point hdrPoint = evt.getPoint();
				int column = columnAtPoint(hdrPoint);
				headerClick(column);
			}
		};
		getTableHeader().addMouseListener(hdrListener);
		// Replaces the False placeholders set in createDefaultColumnsFromModel with states
		// computed from the data.
		updateTriStateHeaderValues(TableModelEvent.ALL_COLUMNS);

	}

	protected void headerClick(int viewColumn) {
		TableColumn tc = getColumnModel().getColumn(convertColumnIndexToModel(viewColumn));

		TriState state = (TriState) tc.getHeaderValue();
		// flip() turns False into True, and turns both True and Partial into False.
		state = state.flip();
		tc.setHeaderValue(state);

		/** prevent unwinding of table changed event */
		setMutating(true);
		// While mutating is set, each row's change event only repaints the header. The finally
		// block clears the flag even if a write throws.
		try {
			for (int i = 0; i < getRowCount(); i++) {
				setValueAt(state, i, viewColumn);
			}
		} finally {
			setMutating(false);
		}

		// This single event runs a full header recompute with mutating off. If some rows were not
		// editable, the column can end up Partial rather than the flipped value.
		tableChanged(new TableModelEvent(getModel(), TableModelEvent.HEADER_ROW, TableModelEvent.HEADER_ROW, viewColumn, TableModelEvent.UPDATE));

		getTableHeader().repaint();
	}

	protected boolean isMutating() {
		return mutating;
	}

	protected void setMutating(boolean mutating) {
		this.mutating = mutating;
	}

	public TriState getState(int column) {
		return ((TriStateTableModel)getModel()).getState(convertColumnIndexToModel(column));
	}

	/**
	 * Partial carries null and writes nothing. Other states are written only to editable Boolean
	 * cells. The inner call passes a Boolean, so it resolves to JTable's setValueAt(Object, int,
	 * int) rather than recursing here.
	 */
	public void setValueAt(TriState value, int row, int col) {
		if (isCellEditable(row, col)) {
			Boolean updateState = value.get();
			if (updateState == null) {
				return;
			}
			Class cls = this.getColumnClass(col);
			if ((Boolean.class == cls) && (updateState != null)) {
				this.setValueAt(updateState, row, col);
			}
		}
	}

	@Override
	public void createDefaultColumnsFromModel() {
		TriStateTableModel m = (TriStateTableModel) getModel();
		if (m != null) {
			// Remove any current columns
			TableColumnModel cm = getColumnModel();
			while (cm.getColumnCount() > 0) {
				cm.removeColumn(cm.getColumn(0));
			}

			// Create new columns from the data model info
			for (int i = 0; i < m.getColumnCount(); i++) {
				TableColumn newColumn = new TableColumn(i);
				// False is a placeholder until updateTriStateHeaderValues computes the real state.
				newColumn.setHeaderValue(TriState.False);
				addColumn(newColumn);
			}
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);

		// Row-wide events carry ALL_COLUMNS (-1), which also recalculates every header state.
		updateTriStateHeaderValues(e.getColumn());
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		JTableHeader th = new JTableHeader(columnModel) {

			@Override
			public TableCellRenderer getDefaultRenderer() {
				// Every column's header is drawn by the one shared tri-state renderer.
				return hdrRenderer;
			}
		};
		// Reordering is disabled, so dragging a header cannot change the column order.
		th.setReorderingAllowed(false);
		th.setBackground(Color.blue);
		th.setForeground(Color.white);
		return th;
	}

	protected void updateTriStateHeaderValues(int modelColumnEdited) {
		// Only values below ALL_COLUMNS (-1) are ignored. Any column index, or -1 itself, triggers
		// a recompute of every header.
		if (modelColumnEdited < TableModelEvent.ALL_COLUMNS) {
			return;
		}

		final JTableHeader th = getTableHeader();
		// Without a header there is nothing to update or repaint.
		if (th == null) {
			return;
		}

		/** avoids unwinding */
		if (isMutating()) {
			th.repaint();
		} else {
			int columns = getColumnCount();
			for (int i = 0; i < columns; i++) {

				TriState updateValue = getState(i);
				TableColumn tc = getColumnModel().getColumn(convertColumnIndexToView(i));

				if ( !Objects.equals(tc.getHeaderValue(), updateValue)) {
					tc.setHeaderValue(updateValue);
				}
			}
			th.repaint();
		}
	}

}
