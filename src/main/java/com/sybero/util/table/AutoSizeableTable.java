package com.sybero.util.table;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This extension to the JTable class is used for "auto-sizing" columns based
 * upon the column and it's data.
 */
public class AutoSizeableTable extends JTable {

	public AutoSizeableTable() {
		super();
	}

	public AutoSizeableTable(TableModel dm) {
		super(dm);
	}

	public AutoSizeableTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

	public AutoSizeableTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}

	public AutoSizeableTable(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
	}

	public AutoSizeableTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

	public AutoSizeableTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
	}

	/**
	 * Resolve issues with the column jump when Cell Editing
	 *
	 * @param e
	 */
	@Override
	public final void columnMarginChanged(ChangeEvent e) {
		/* While a cell is being edited, editing is moved to cell (0,0) before the margin change is applied. */
		if ( (getEditingColumn() != -1) || (getEditingRow() != -1) ) {
			// JTable.editCellAt returns false for a cell outside the table, so an empty table is
			// left as is.
			editCellAt(0, 0);
		}
		columnMarginChangedImpl(e);
	}

	/**
	 * Applies the margin change as JTable does.
	 *
	 * @param e
	 */
	public void columnMarginChangedImpl(ChangeEvent e) {
		super.columnMarginChanged(e);
	}

	/**
	 * Resize this JTable based upon the TableColumns, DataModel and the preferred size
	 * of the cell rendered header and data cells.
	 *
	 * @return the preferred size of this table based upon the resize operation.
	 */
	public Dimension resize() {
		TableModel model = getModel();
		// One width per view column, grown to the widest rendered cell or header.
		int[] widths = new int[getColumnCount()];
		for (int i = 0; i < widths.length; i++) {
			widths[i] = 0;
		}

		// Every row is rendered, so the cost grows with rows times columns.
		for (int row = 0; row < model.getRowCount(); row++) {
			for (int col = 0; col < getColumnCount(); col++) {
				Object valued = model.getValueAt(row, convertColumnIndexToModel(col));
				TableCellRenderer r = getCellRenderer(row, col);
				// Each cell is rendered as selected and focused, and its preferred width is the
				// one measured.
				Component cell = r.getTableCellRendererComponent(this, valued, true, true, row, col);
				Dimension pref = cell.getPreferredSize();
				if ( widths[col] < pref.width ) {
					widths[col] = pref.width;
				}
			}
		}

		JTableHeader header = getTableHeader();
		TableColumnModel cm = header.getColumnModel();
		Enumeration enume = cm.getColumns();
		int colno = 0;
		while (enume.hasMoreElements()) {
			TableColumn tcol = (TableColumn) enume.nextElement();
			// The column's own header renderer is tried first, then the header's default; a
			// column with neither keeps its data width.
			TableCellRenderer hr = tcol.getHeaderRenderer();
			if ( hr == null ) {
				hr = header.getDefaultRenderer();
			}
			if ( hr != null ) {
				Component cell = hr.getTableCellRendererComponent(this, tcol.getHeaderValue(), true, true, 0, colno);
				Dimension pref = cell.getPreferredSize();
				if ( widths[colno] < pref.width ) {
					widths[colno] = pref.width;
				}
			}
			colno++;
		}

		TableColumnModel tcm = getColumnModel();
		enume = tcm.getColumns();
		colno = 0;
		while (enume.hasMoreElements()) {
			TableColumn tcol = (TableColumn) enume.nextElement();
			int prefWidth = widths[colno];
			tcol.setPreferredWidth(prefWidth);
			colno++;
		}
		Dimension section = getPreferredSize();
		// Header height plus rows times (row height + margin); e.g. header 20, 10 rows of 16 with
		// margin 1 gives 20 + 170 = 190.
		section.height = header.getPreferredSize().height + (model.getRowCount() * (getRowHeight() + getRowMargin()));
		// A fixed 25 pixels is added to the width.
		section.width += 25;
		return section;
	}
}
