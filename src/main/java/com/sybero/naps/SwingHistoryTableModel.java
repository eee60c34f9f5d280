package com.sybero.naps;

/***
 * Swing TableModel over a BaseHistoryTableModel. The first column holds
 * the timestamps, each further column one publication.
 *
 */

public final class SwingHistoryTableModel extends BaseHistoryTableModel implements javax.swing.table.TableModel
{
	/**
	 * Null until initTransients() runs; adding listeners and firing events both need it set.
	 */
	private transient java.util.Vector vListeners;

	public SwingHistoryTableModel()
	{
	}

	public SwingHistoryTableModel( int maxPoints, String sDateFormat, ColumnProperties cpColumnProperties )
	{
		super(maxPoints, sDateFormat, cpColumnProperties);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Swing/Java specific methods
	//
	
	/**
	 * Registers a TableModelListener
	 */
	public void addTableModelListener( javax.swing.event.TableModelListener l )
	{
		// Register a listener
		synchronized(vListeners)
			{
			// Duplicates are ignored, so each listener gets each event once.
			if (!vListeners.contains(l)) vListeners.addElement(l);
			}		
	}

	/**
	 * UnRegisters a TableModelListener
	 */
	public void removeTableModelListener( javax.swing.event.TableModelListener l )
	{
		// Unregister a listener
		vListeners.removeElement(l);
	}

	/**
	 * Cells are never editable
	 */
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		return false;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		return;		// No op
	}

	/**
	 * Returns the class of each column (assumes all are String)
	 */
	public Class getColumnClass( int columnIndex )
	{
		return String.class;
	}

	/**
	 * Returns the name of the publication on the column index, or "" for the first column
	 */
	public String getColumnName( int columnIndex )
	{
		// Column 0 holds timestamps, so publication columns are shifted by one.
		if (columnIndex == 0) return "";
		else return getColumnProperties().getPublicationName( columnIndex - 1 );
	}

	/**
	 * Returns the column count (the number of publications + 1)
	 */
	public int getColumnCount()
	{
		// The extra column is the timestamp column.
		return super.getColumnCount() + 1;
	}

	/**
	 * Returns the row count
	 */
	public int getRowCount()
	{
		return super.getRowCount();
	}

	/**
	 * Returns the cell value according to row and column ids
	 */
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		if (columnIndex == 0) return super.getTimestamp(rowIndex);
		else return super.getCellValue(rowIndex,columnIndex-1);
	}

	/**
	 * Tells the table model portion that there is a new set of data
	 */
	protected void notifyDataUpdated( final int rowsAdded, final int rowsRemoved )
	{
		// Tell all our listeners
		javax.swing.SwingUtilities.invokeLater(new Runnable()
			{
			public void run()
				{
				fireTableEvent(new javax.swing.event.TableModelEvent(SwingHistoryTableModel.this));
				}
			});
	}

	/**
	 * Tells the table model portion that the entire data set has been reset.
	 */
	protected void notifyReset()
	{
		// Tell all our listeners
		javax.swing.SwingUtilities.invokeLater(new Runnable()
			{
			public void run()
				{
				// A HEADER_ROW event reports a structure change, so listeners rebuild their
				// columns.
				fireTableEvent(new javax.swing.event.TableModelEvent(SwingHistoryTableModel.this,javax.swing.event.TableModelEvent.HEADER_ROW));
				}
			});
	}

	void fireTableEvent( javax.swing.event.TableModelEvent e )
	{
		synchronized(vListeners)
			{
				for (int ix=0; ix<vListeners.size(); ix++)
				{
					javax.swing.event.TableModelListener l = (javax.swing.event.TableModelListener) vListeners.elementAt(ix);
					// Each listener's exception is caught, so one failing listener does not stop
					// the others.
					try
					{
						l.tableChanged(e);
					}
					catch (Exception ex)
					{
						System.out.println("Error distributing TableEvent: "+ex);
					}
				}
			}
	}

	protected void initTransients()
	{
		vListeners = new java.util.Vector();
		super.initTransients();
	}
}
