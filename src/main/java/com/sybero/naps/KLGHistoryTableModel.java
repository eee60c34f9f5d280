package com.sybero.naps;

import java.util.Vector;

import jclass.table3.TableData;
import jclass.table3.TableDataEvent;
import jclass.table3.TableDataListener;

/**
 *  History table model providing data to JClass tables.
 */
public class KLGHistoryTableModel extends BaseHistoryTableModel
	implements TableData
{
	/**
	 * Public no-argument constructor so the class can be created as a bean.
	 */
	public KLGHistoryTableModel()
	{
	}

	/**
	 *  Creates a new KLGHistoryTableModel.
	 *  @param iSize the maximum number of rows to cache
	 *  @param sDateFormat the format of the timestamps
	 *  @param colprops the columns to cache
	 */
	public KLGHistoryTableModel(int iSize, String sDateFormat, ColumnProperties colprops) {
		super(iSize, sDateFormat, colprops);
	}


	//---------------------------------------------------------------------
	// TableData interface
	//---------------------------------------------------------------------

	/**
	 * Adds a TableListener to receive update events from this model.
	 */
	public void addTableDataListener(TableDataListener listener)
	{	
		// Check and add are done under one lock so a listener is never registered twice.
		synchronized (vListeners) {
			if (!vListeners.contains(listener)) {
				vListeners.addElement(listener);
			}
		}
	}

	/**
	 * Removes a TableListener from the list that's notified each time
	 * a change to the data model occurs.  
	 */
	public void removeTableDataListener(TableDataListener listener)
	{
		vListeners.removeElement(listener);
	}

	/**
	 * Returns the number of columns in this TableModel.
	 */
	public int getNumColumns() {
		return getColumnCount();
	}

	/**
	 * Returns the number of rows of data contained in this TableModel.  
	 */
	public int getNumRows() {
		return getRowCount();
	}

	/**
	 * Returns the label to be used for a column of data.
	 */
	public Object getTableColumnLabel(int column) {
		return getColumnProperties().getPublicationName(column);
	}

	/**
	 * Returns an item of data from the table.
	 */
	public Object getTableDataItem(int row, int column) {
		return super.getCellValue(row, column);
	}

	/**
	 * Returns the label to be used for a row of data.
	 */
	public Object getTableRowLabel(int row) {
		// Rows are labelled by their timestamp.
		return getTimestamp(row);
	}

	// OVERRIDES BaseHistoryTableModel
	protected void notifyDataUpdated(int rowsAdded, int rowsRemoved) {
		// Every change, whatever the rows added or removed, is sent as the same whole-table event.
		fireTableEvent(new TableDataEvent(this, 0, 0, 0, 0, 14));
	}

	protected void notifyReset() {
		fireTableEvent(new TableDataEvent(this, 0, 0, 0, 0, 14));
	}

	protected void initTransients() {
		// The listener list is transient, so it is rebuilt here rather than serialized.
		vListeners = new Vector();
		super.initTransients();
	}

	/**
	 * Distributes the event to all registered listeners.
	 */
	private void fireTableEvent(TableDataEvent e) {
		// distribute event
		synchronized (vListeners) {
			for (int i = 0; i < vListeners.size(); i++) {
				TableDataListener listener = (TableDataListener)vListeners.elementAt(i);
				// A failing listener is logged and does not stop delivery to the rest.
				try {
					listener.dataChanged(e);
				} catch (Exception ex) {
					System.out.println("Error distributing TableEvent: " + ex);
				}
			}
		}
	}
	

	transient private Vector vListeners;
} // end of class KLGHistoryTableModel
