/*
 * Installs its own header UI and keeps the column groups. The UI asks the header for a column's
 * group, and the group for the caption bounds. Painting and preferred size both walk the columns
 * in view order and add the caption height above grouped columns. The header is therefore as tall
 * as the tallest column header plus its caption, and ungrouped columns fill that whole height.
 */
package com.sybero.util.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header that paints the caption of each {@link ColumnGroup} in a row above its columns.
 * Columns outside any group take the full header height.
 */
public class GroupableTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept in order of adding; getColumnGroup returns the first group holding a column, so a
	 * column in two groups shows only the first one's caption.
	 */
	private final List<ColumnGroup> groups = new ArrayList<ColumnGroup>();

	public GroupableTableHeader(TableColumnModel model) {
		super(model);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// super.updateUI installs the look-and-feel UI; replacing it afterwards keeps grouped
		// painting after a look-and-feel change.
		setUI(new GroupableTableHeaderUI());
	}

	public void addColumnGroup(ColumnGroup group) {
		groups.add(group);
	}

	private ColumnGroup getColumnGroup(TableColumn column) {
		for (ColumnGroup group : groups) {
			if (group.contains(column)) {
				return group;
			}
		}
		return null;
	}

	private static class GroupableTableHeaderUI extends BasicTableHeaderUI {

		@Override
		public void paint(Graphics g, JComponent c) {
			JTable table = header.getTable();
			TableColumnModel model = header.getColumnModel();
			// Renderers need the table, and with no columns there is nothing to draw.
			if (table == null || model.getColumnCount() == 0) {
				return;
			}
			GroupableTableHeader groupable = (GroupableTableHeader) header;
			int x = 0;
			for (int i = 0; i < model.getColumnCount(); i++) {
				TableColumn column = model.getColumn(i);
				// Starts at the full header height; a grouped column's cell is moved below its
				// caption.
				Rectangle cell = new Rectangle(x, 0, column.getWidth(), header.getHeight());
				ColumnGroup group = groupable.getColumnGroup(column);
				if (group != null) {
					Rectangle caption = group.getBounds(table, column);
					// A caption spans its run of columns, so only the run's leftmost column paints
					// it. For a group {B, C} at x 50, B paints the caption and C only its own
					// cell.
					if (caption.x == x) {
						paintCell(g, group.getRendererComponent(table), caption);
					}
					// Example: a header 40 high with an 18-high caption gives the column cell y 18
					// and height 22.
					cell.y = caption.height;
					cell.height -= caption.height;
				}
				paintCell(g, getColumnComponent(table, column, i), cell);
				x += column.getWidth();
			}
			// Releases the renderer components that painting added to the renderer pane.
			rendererPane.removeAll();
		}

		private void paintCell(Graphics g, Component component, Rectangle r) {
			// The final true validates the component so its layout fits the rectangle before it is
			// drawn.
			rendererPane.paintComponent(g, component, header, r.x, r.y, r.width, r.height, true);
		}

		private Component getColumnComponent(JTable table, TableColumn column, int index) {
			TableCellRenderer renderer = column.getHeaderRenderer();
			if (renderer == null) {
				renderer = header.getDefaultRenderer();
			}
			// The renderer is called with row -1 and the view index as column, and never selected
			// or focused.
			return renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, index);
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			JTable table = header.getTable();
			TableColumnModel model = header.getColumnModel();
			int height = 0;
			// Without a table the loop never runs and the height stays 0.
			for (int i = 0; table != null && i < model.getColumnCount(); i++) {
				TableColumn column = model.getColumn(i);
				ColumnGroup group = ((GroupableTableHeader) header).getColumnGroup(column);
				int h = getColumnComponent(table, column, i).getPreferredSize().height;
				if (group != null) {
					// Example: a column header 20 high under an 18-high caption needs 38; paint
					// then stretches ungrouped columns to those 38.
					h += group.getBounds(table, column).height;
				}
				height = Math.max(height, h);
			}
			// The width is the sum of all column widths, so the header always spans the whole
			// table.
			return new Dimension(model.getTotalColumnWidth(), height);
		}
	}
}
