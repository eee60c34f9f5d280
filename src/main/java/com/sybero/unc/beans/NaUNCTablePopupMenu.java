/*
 * Presents a device's UNCs in a menu: each incomplete UNC gets its own editor item, and the
 * complete ones share one table in a scroll pane added after those items. Table "uncSelection"
 * events and the editor items' "uncValue" events reach one listener. Unless the selection handler
 * reports it is updating, that listener hides the menu and fires "uncValue" with the chosen UNC.
 * Just before the menu shows, it recomputes its preferred size from the table and asks the handler
 * to select again.
 */
package com.sybero.unc.beans;

import com.sybero.unc.NaUNC;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class NaUNCTablePopupMenu
	extends NaUNCSelector.DisposableMenu
{
    private final NaUNCTable table;
	private final JScrollPane tablePane;
	private final NaUNCSelector explorer;
	
	private final NaUNCSelector.UNCTableSelectionHandler handler;
    
    private final PropertyChangeListener delegate = new Listener();
    private final List<NaUNC> uncs = new ArrayList<NaUNC>();
	
	public NaUNCTablePopupMenu(NaUNCSelector aExplorer, NaUNC.Device aDevice)
    {
        explorer = aExplorer;
        table = explorer.createTable(aDevice);
        tablePane = new JScrollPane(table);
        tablePane.setFocusable(false);
        
        handler = new NaUNCSelector.UNCTableSelectionHandler(explorer, table);
        table.addPropertyChangeListener("uncSelection", delegate);
        
        addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuCanceled(PopupMenuEvent e)
            {
                // do nothing
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                // do nothing
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                // Here the whole menu's preferred size is set, while setUncs sizes only the scroll
                // pane, so both follow the table's current row count.
                Dimension dim = table.resize();
                NaUNCTablePopupMenu.this.fudge( dim );
                NaUNCTablePopupMenu.this.setPreferredSize(dim);

                NaUNCTablePopupMenu.this.refreshSelection();
            }});
    }
	
	public void refreshSelection() {
		handler.select();
	}

	private class Listener
		implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent aEvent)
		{
			if( handler != null &&  ! handler.isUpdating() )
			{
                // Events from the table and from the editor items both arrive here, so the new
                // value is cast to NaUNC in either case.
                NaUNC unc = (NaUNC)aEvent.getNewValue();
                setVisible(false);
			    firePropertyChange("uncValue", aEvent, unc);
			}
		}
	}

	public void setUncs( NaUNC[] aUncs )
    {
        // The scroll pane and editor items are added again below, with the table after every
        // editor item. A null array throws NullPointerException at Arrays.asList after this call
        // has already run.
        removeAll();
        uncs.clear();
        // getUncs returns this full list, incomplete entries included, not just what the table
        // holds.
        uncs.addAll(Arrays.asList(aUncs));
        
        if(table != null)
        {
            // Input order is kept within each group: for [a, b, c] with b incomplete, b gets an
            // editor item and the table holds a then c.
            List<NaUNC> completeUncs = new LinkedList<NaUNC>();
            List<NaUNC> incompleteUncs = new LinkedList<NaUNC>();
            for(int i=0; i<aUncs.length; i++)
            {
                NaUNC unc = aUncs[i];
                if( unc.isIncomplete() ) {
                    incompleteUncs.add(unc);
                }
                else {
                    completeUncs.add(unc);
                }
            }
            
            for( NaUNC unc : incompleteUncs )
            {
                NaUNCEditorMenuItem item = new NaUNCEditorMenuItem(unc, new NaUNCSelector.MenuOwner()
                {
                    public Component getTopComponent()
                    {
                        return NaUNCTablePopupMenu.this.explorer.getTopComponent();
                    }
                });
                item.addPropertyChangeListener("uncValue", delegate);
                add(item);
            }
            
            table.setUncs(completeUncs.toArray( new NaUNC[completeUncs.size()] ));
            
            add(tablePane);
            
        	Dimension dim = table.resize();
            fudge( dim );
        	tablePane.setPreferredSize(dim);
        }
    }
    
    public NaUNC [] getUncs()
    {
        return uncs.toArray( new NaUNC[uncs.size()] );
    }
    
    protected void fudge( Dimension aDim )
    {
        // The height gains eight pixels less one per row: 2 rows add 6, 10 rows take 2 away.
        int diff = 8 - table.getRowCount();
        aDim.height += diff;
    }
}
