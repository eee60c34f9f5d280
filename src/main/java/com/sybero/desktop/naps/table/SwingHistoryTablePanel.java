/*
 * Swing panel that shows a NapsTable backed by a new SwingHistoryTableModel and passes its history
 * size, row order and hole-filling settings through to that table. getJsonValue saves those
 * settings together with the server and publication count, and setAddAtTop also scrolls the view
 * to the end where new rows appear.
 */
package com.sybero.desktop.naps.table;

import com.sybero.desktop.ui.SwingViolationException;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.JsonObject;

import java.awt.Rectangle;

import javax.swing.JPopupMenu;

/**
 * Table panel that shows a history table.
 */
public class SwingHistoryTablePanel extends AbstractNapsTablePanel<NapsTable> {
	
	public SwingHistoryTablePanel(final JPopupMenu menu) {
		super(new NapsTable(new SwingHistoryTableModel()), menu);
	}


	@Override
	public JsonObject getJsonValue() {
		// The keys server, timestamps, addAtTop, history and publications hold the panel's current
		// settings.
		return JsonUtils.createObjectBuilder().add("server", getServer()).add("timestamps", isShowTimestamp())
				.add("addAtTop", isAddAtTop()).add("history", getHistorySize())
				.add("publications", getTable().getPublicationCount()).build();
	}

	/**
	 * Get the maximum number of history entries to save.
	 * 
	 * @return History size
	 */
	public int getHistorySize() {
		return getTable().getHistorySize();
	}
	
	public void setHistorySize(final int historySize) throws SwingViolationException {
		getTable().setHistorySize(historySize);
	}

	public boolean isAddAtTop() {
		return getTable().isAddAtTop();
	}
	
	public void setAddAtTop(boolean flag) throws SwingViolationException {
		NapsTable table = getTable(); 
		// Reverses the rows before scrolling, so the cell chosen below is already in the new
		// order; if this throws off the UI thread, no scrolling happens.
		table.setAddAtTop(flag);
		final Rectangle visible;
		/*
		 * Scroll to top.
		 */
		if (flag) {
			// Newest entries are now in row 0.
			visible = table.getCellRect(0, 0, true);
		}
		/*
		 * Scroll to bottom
		 */
		else {
			visible = table.getCellRect(table.getRowCount() - 1, 0, true);
		}
		table.scrollRectToVisible(visible);
	}

	public boolean isFillingHoles() {
		return getTable().isFillingHoles();
	}
	
	public void setFillingHoles(boolean flag) {
		getTable().setFillingHoles(flag);
	}
	
}
