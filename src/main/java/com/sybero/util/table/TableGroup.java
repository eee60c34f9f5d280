package com.sybero.util.table;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * Useful for grouping tables so that as the tables are modified with table cell
 * editors they commit their changes to the table model as other tables' cell
 * editors are committing their changes. This is useful for tables where one
 * single-valued column is dependent upon another single-valued column. If only
 * 1 table is used, then the column values may not be in a proper state (that is
 * certain values of the first column are not compatible with others, thus
 * causing conflicts at save time).
 * 
 */
public class TableGroup
{
	/**
	 * The default handler only reports the failure; the caller then cancels the edit.
	 */
	private static final StopEditFailedHandler DefaultHandler = new StopEditFailedHandler()
	{
		public void handleFailure(JTable table, TableCellEditor editor)
		{
			System.err.println("Failed to commit edit!");
		}
	};

	private StopEditFailedHandler handler = DefaultHandler;
	/**
	 * Held in a set so a table is registered once. Adding it again attaches no duplicate
	 * listeners.
	 */
	private final Set tables = new HashSet();
	private final List listeners = new ArrayList();

	private final FocusHandler focus = new FocusHandler();
	private final ListSelectionListener selection = new SelectionHandler();

	/**
	 * Retrieves the handler that is notified if the cell's editor fails to stop
	 * editing.
	 * 
	 * @return The handler.
	 */
	public StopEditFailedHandler getHandler()
	{
		return handler;
	}

	/**
	 * Changes the behavior of how editors are handled if the editor fails to
	 * stop editing when the focus is changed and all editors are stopped.
	 * 
	 * @param nHandler
	 *            The handler to use for the failure, <code>null</code> will
	 *            cause the default handler to be used.
	 */
	public void setHandler(StopEditFailedHandler nHandler)
	{
		handler = (nHandler == null) ? DefaultHandler : nHandler;
	}

	/**
	 * Add a table to the group.
	 * 
	 * @param table
	 *            The table to add.
	 */
	public void add(JTable table)
	{
		if (tables.add(table))
		{
			// Both a change of the "edit" property and a focus gain make this table the active
			// one.
			table.addPropertyChangeListener("edit", focus);
			table.addFocusListener(focus);
			table.getSelectionModel().addListSelectionListener(selection);
		}
	}

	/**
	 * Remove a table from the group.
	 * 
	 * @param table
	 *            The table to remove.
	 */
	public void remove(JTable table)
	{
		// Removing listeners that were never added does nothing, so removing a table outside the
		// group is harmless.
		table.removeFocusListener(focus);
		table.removePropertyChangeListener("edit", focus);
		table.getSelectionModel().removeListSelectionListener(selection);
		tables.remove(table);
	}

	/**
	 * Add a list selection listener to the table group.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void add(ListSelectionListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Remove a list selection listener to the table group.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void remove(ListSelectionListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * The owning table is found by its selection model, and the event is re-sent with that table
	 * as its source so group listeners can tell the tables apart. Events from models that no table
	 * in the group owns are dropped. If two tables share a model, the first one the hash-ordered
	 * scan finds wins.
	 */
	private class SelectionHandler implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent event)
		{
			JTable table = null;
			Iterator iter = tables.iterator();
			while (iter.hasNext() && (table == null))
			{
				JTable candidate = (JTable) iter.next();
				if (candidate.getSelectionModel().equals(event.getSource()))
				{
					table = candidate;
				}
			}

			if (table != null)
			{
				ListSelectionEvent container = new ListSelectionEvent(table, event
						.getFirstIndex(), event.getLastIndex(), event.getValueIsAdjusting());
				// Adding or removing a group listener from within valueChanged breaks this
				// iteration with a ConcurrentModificationException.
				for (ListSelectionListener listener : (List<ListSelectionListener>) listeners)
				{
					listener.valueChanged(container);
				}
			}
		}
	}

	private class FocusHandler extends FocusAdapter implements PropertyChangeListener
	{
		/*
		 * @see java.awt.event.FocusAdapter#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent event)
		{
			moveFocus(event.getSource());
		}

		/*
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent event)
		{
			moveFocus(event.getSource());
		}

		/**
		 * Cause focus to be moved to the new table.
		 * 
		 * @param source
		 *            The source, this will be the table in general.
		 */
		private void moveFocus(Object source)
		{
			// Every other table commits or cancels its edit and clears its selection, so at most
			// one table in the group keeps an edit or a selection. Clearing a selection fires
			// events that are forwarded to the group listeners.
			Iterator iter = tables.iterator();
			while (iter.hasNext())
			{
				JTable table = (JTable) iter.next();
				if (table == source)
				{
					continue;
				}

				TableCellEditor editor = table.getCellEditor();
				if (editor != null)
				{
					boolean stopped = editor.stopCellEditing();
					if (!stopped)
					{
						// The handler runs before the cancel, so it still sees the editor holding
						// the value that failed to commit.
						handler.handleFailure(table, editor);
						editor.cancelCellEditing();
					}
				}
				table.getSelectionModel().clearSelection();
			}
		}
	}

	/**
	 * A handler that is going to be notified of a failure on the stop cell
	 * editing for a particular table's cell editor.
	 * 
	 */
	public interface StopEditFailedHandler
	{
		/**
		 * Called when it is not possible to stop the cell editor on the
		 * particular table.
		 * 
		 * @param table
		 *            The table that had the cell editor that was being
		 *            processed.
		 * @param editor
		 *            The editor that was in use.
		 */
		void handleFailure(JTable table, TableCellEditor editor);
	}
}
