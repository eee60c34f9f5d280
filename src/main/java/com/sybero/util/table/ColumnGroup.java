/*
 * Collects table columns under one caption and answers, for any member column, where that caption
 * sits. Membership is a plain list, so columns may be added in any order. The header asks contains
 * to find a column's group, getBounds for the caption rectangle and getRendererComponent to paint
 * it. The caption's width is the sum of the widths of the adjacent member columns in the current
 * view order.
 */
package com.sybero.util.table;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A caption that a {@link GroupableTableHeader} paints above the columns added to it.
 */
public class ColumnGroup {

	/**
	 * Null means the table header's default renderer, looked up each time a caption is rendered.
	 */
	private final TableCellRenderer renderer;
	private final String text;
	private final List<TableColumn> columns = new ArrayList<TableColumn>();

	public ColumnGroup(TableCellRenderer renderer, String text) {
		this.renderer = renderer;
		this.text = text;
	}

	public void add(TableColumn column) {
		columns.add(column);
	}

	boolean contains(TableColumn column) {
		return columns.contains(column);
	}

	/**
	 * The caption component for this group in the given table's header.
	 */
	Component getRendererComponent(JTable table) {
		TableCellRenderer r = renderer != null ? renderer : table.getTableHeader().getDefaultRenderer();
		// The group's text is the value; the caption is never selected or focused, and row and
		// column are -1 because it belongs to no single cell.
		return r.getTableCellRendererComponent(table, text, false, false, -1, -1);
	}

	/**
	 * The caption's cell above the given member column: it spans the shown member columns next to
	 * that one and is as high as the caption wants.
	 */
	Rectangle getBounds(JTable table, TableColumn column) {
		// Example: columns A, B, C, D of widths 50, 60, 70, 80, and group {B, C}. B gives (50, 0,
		// 60, 0), C widens it to width 130, and D stops the walk, giving x 50 and width 130.
		TableColumnModel model = table.getColumnModel();
		Rectangle bounds = null;
		boolean found = false;
		int x = 0;
		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn member = model.getColumn(i);
			if (columns.contains(member)) {
				Rectangle cell = new Rectangle(x, 0, member.getWidth(), 0);
				bounds = bounds == null ? cell : bounds.union(cell);
				found |= member == column;
			} else if (found) {
				break;
			} else {
				// A column outside the group, met before the given one, discards the run so far,
				// so members split apart by other columns get separate captions.
				bounds = null;
			}
			x += member.getWidth();
		}
		// The height is the caption's preferred height; the header puts the column's own cell
		// below it.
		bounds.height = getRendererComponent(table).getPreferredSize().height;
		return bounds;
	}
}
