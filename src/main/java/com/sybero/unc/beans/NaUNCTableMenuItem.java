/*
 * Wraps a device-specific table from the selector in a non-focusable scroll pane and republishes
 * the table's "uncSelection" changes to its own listeners as "uncValue" events. The constructor
 * builds the table, the selection handler and the table listener. setUncs fills the table and
 * sizes the pane, and refreshSelection asks the handler to select again. Nothing is forwarded
 * while the handler reports it is updating, and each forwarded change also hides the selector's
 * top component when one exists.
 */
package com.sybero.unc.beans;

import com.sybero.unc.NaUNC;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.SwingPropertyChangeSupport;

class NaUNCTableMenuItem
	implements PropertyChangeListener
{
	private final JScrollPane tablePane;
	private final NaUNCSelector explorer;
	private final NaUNCTable table;
	
	private final NaUNCSelector.UNCTableSelectionHandler handler;
	private final SwingPropertyChangeSupport support = new SwingPropertyChangeSupport(this);
	
	public NaUNCTableMenuItem(NaUNCSelector aExplorer, NaUNC.Device aDevice)
    {
        explorer = aExplorer;
        table = explorer.createTable(aDevice);
        tablePane = new JScrollPane(table);
        tablePane.setFocusable(false);
        
        handler = new NaUNCSelector.UNCTableSelectionHandler(explorer, table);
        // The handler is assigned on the line above, before this listener is registered, so it is
        // already set when the first selection event arrives.
        table.addPropertyChangeListener("uncSelection", this);
    }
	
	public void refreshSelection() {
		handler.select();
	}
	
	public JComponent getComponent()
	{
		return tablePane;
	}

	public void propertyChange(PropertyChangeEvent aEvent)
	{
		if( handler != null &&  ! handler.isUpdating() )
		{
			// Old and new values pass through unchanged, so, as with any property-change support,
			// nothing is fired when both are equal and non-null.
			support.firePropertyChange( "uncValue", aEvent.getOldValue(), aEvent.getNewValue() );
			
			//	Insures that, if we have a TopComponent associated with this editor, it hides itself.
			Component top = explorer.getTopComponent();
			if( top != null )
				top.setVisible( false );
		}
	}
	
	public synchronized void addPropertyChangeListener(PropertyChangeListener aListener) 
	{
		support.addPropertyChangeListener(aListener);
	}
	
	public synchronized void removePropertyChangeListener(PropertyChangeListener aListener) 
	{
		support.removePropertyChangeListener(aListener);
	}
	
	public synchronized void addPropertyChangeListener(String aPropertyName, PropertyChangeListener aListener) 
	{
		support.addPropertyChangeListener(aPropertyName, aListener);
	}
	
	public synchronized void removePropertyChangeListener(String aPropertyName, PropertyChangeListener aListener) 
	{
		support.removePropertyChangeListener(aPropertyName, aListener);
	}
	
	public void setUncs( NaUNC [] aUncs )
    {
        table.setUncs(aUncs);

    	Dimension dim = table.resize();
        fudge( dim );
    	tablePane.setPreferredSize(dim);
    }
    
    public NaUNC [] getUncs()
    {
        return table.getUncs();
    }
    
    protected void fudge( Dimension aDim )
    {
        // The height gains three pixels less one per row: 1 row adds 2, 3 rows add nothing, 5 rows
        // take 2 away; the dimension from table.resize() is changed in place before it becomes the
        // pane's preferred size.
        int diff = 3 - table.getRowCount();
        aDim.height += diff;
    }
}
