/*
 * Remembers the last cell rendered as selected or focused and keeps a border on it, so the marker
 * stays after that cell loses selection. PersistedBorderRenderer routes each cell it paints
 * through one tracker, which records the position and sets the border. Row and column start at -1,
 * meaning nothing is recorded yet.
 */
package com.sybero.util.table;

import com.sybero.util.ui.ExcelBorder;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class TableSelectionTracker
{
	private Border border = new ExcelBorder();
	private int row = -1;
	private int column = -1;

	public TableSelectionTracker()
	{
	}

	public Border getBorder()
	{
		return border;
	}

	public void setBorder(Border border)
	{
		this.border = border;
	}

	public void updateTableCellRendererComponent(JComponent component, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		if (isSelected || hasFocus)
		{
			set(row, column);
		}

		if (shouldBorder(isSelected, hasFocus, row, column))
		{
			component.setBorder(border);
		}
	}

	public boolean equals(int row, int column)
	{
		return (this.row == row) && (this.column == column);
	}

	public void set(int row, int column)
	{
		this.row = row;
		this.column = column;
	}

	protected boolean shouldBorder(boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Selected, focused or remembered cells get the border; at -1,-1 no real cell matches.
		return isSelected || hasFocus || equals(row, column);
	}

	public static class PersistedBorderRenderer extends DefaultTableCellRenderer
	{
		private final TableSelectionTracker tracker;

		public PersistedBorderRenderer(TableSelectionTracker tracker)
		{
			this.tracker = tracker;
		}

		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column)
		{
			final Component retVal = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Runs after the superclass has set its own border, so the tracker's border replaces
			// it.
			tracker.updateTableCellRendererComponent(this, isSelected, hasFocus, row, column);
			return retVal;
		}
	}
}
