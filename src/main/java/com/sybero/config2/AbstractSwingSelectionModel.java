package com.sybero.config2;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Swing based implementation of the {@link ConfigurationListModel} interface which keeps
 * a list selection model and a combined spinner/combo box model in sync.
 */
public abstract class AbstractSwingSelectionModel extends AbstractSelectionModel implements Serializable, ListSelectionListener, ChangeListener {

    private static final long serialVersionUID = 1L;

    /**
     * The selection model implements the toolkit specific interface
     */
    protected final DefaultListSelectionModel selectionModel;
    /**
     * The list model implements the toolkit specific interface
     * <p>
     * This model serves both as list and as spinner model so that both
     * selection mechanisms share the same list of available configurations.
     */
    protected final SpinnerComboBoxModel dualModel;

    /**
     * Default constructor
     */
    public AbstractSwingSelectionModel() {
        // Set it up so this is selectable and handles actions when changed
        selectionModel = new DefaultListSelectionModel();
        // Single selection keeps exactly one list index to mirror the one selected item of
        // dualModel.
        selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // Both models report back to this object. The selectionAdjusting flag in valueChanged and
        // stateChanged stops each sync from re-triggering the other.
        selectionModel.addListSelectionListener( this );
        dualModel = new SpinnerComboBoxModel();
        dualModel.addChangeListener( this );
    }

    @Override
    public Iterator elements() {
        // Snapshot of the current entries; later changes to dualModel do not show up in this
        // iterator.
        return Arrays.asList( dualModel.toArray() ).iterator();
    }

    @Override
    public int size() {
        // Counts the entries of dualModel, not objectMap, so the size matches what the Swing views
        // list.
        return dualModel.getSize();
    }

    public ConfigurationModel getSelectedModel() {
        return ( ConfigurationModel ) getSpinnerModel().getValue();
    }

    /**
     * A model that is not in the list falls back to the first entry, or to no selection when the
     * list is empty.
     */
    public void setSelectedModel( final ConfigurationModel model ) {
        if ( isSelectable( model ) ) {
            dualModel.setSelectedItem( model );
        } else if ( size() < 1 ) {
            dualModel.setSelectedItem( null ); // Null out the value if no entries
        } else {
            dualModel.setSelectedItem( dualModel.getElementAt( 0 ) );
        }
    }

    public int getSelectionMode() {
        return ListSelectionModel.SINGLE_SELECTION;
    }

    public void addListSelectionListener( final ListSelectionListener listener ) {
        getSelectionModel().addListSelectionListener( listener );
    }

    public void removeListSelectionListener( final ListSelectionListener listener ) {
        getSelectionModel().removeListSelectionListener( listener );
    }

    /**
     * A negative index goes through setSelectedModel(null). That call picks the first entry when
     * the list is not empty and null is not selectable.
     */
    public void setSelectedIndex( final int index ) {
        if ( index < 0 ) {
            setSelectedModel( null );
        } else if ( index < dualModel.getSize() ) {
            setSelectedModel( ( ConfigurationModel ) dualModel.getElementAt( index ) );
        } else {
            // Indices at or past the size throw instead of being clamped.
            throw new IndexOutOfBoundsException( index + " is out of bounds for size " + size() );
        }
    }

    public int getSelectedIndex() {
        return dualModel.getSelectedIndex();
    }

    /**
     * Empties the map, the list selection and the entries; no ConfigurationListEvent is fired.
     */
    public void clear() {
        super.clear();
        selectionModel.clearSelection();
        dualModel.clear();
    }

    public ListModel getListModel() {
        return dualModel;
    }

    //<editor-fold defaultstate="collapsed" desc="GetSpinnerModel(), GetSelectionModel()">
    public synchronized SpinnerModel getSpinnerModel() {
        return dualModel;
    }

    public ListSelectionModel getSelectionModel() {
        return selectionModel;
    }
    //</editor-fold>

    @Override
    public void valueChanged( final ListSelectionEvent lse ) {
        // Only sync settled list selections that were not caused by this model itself
        if ( !isSelectionAdjusting() && !lse.getValueIsAdjusting() ) {
            try {
                // Set before touching dualModel so the stateChanged callback it causes returns
                // without writing back into selectionModel.
                setSelectionAdjusting( true );
                // In single-selection mode the maximum index is the one selected index, and it is
                // -1 when the selection is empty.
                final int Index = selectionModel.getMaxSelectionIndex();
                final ConfigurationModel model = ( ConfigurationModel ) dualModel.getElementAt( Index );
                dualModel.setSelectedItem( model );
                fireConfigurationListEvent( new DefaultConfigurationListEvent( model, false ) );
            } finally {
                setSelectionAdjusting( false );
            }
        } else {
            // Events that are still adjusting, or that this model caused itself, still reach
            // listeners, with a null lead and adjusting set to true.
            fireConfigurationListEvent( new DefaultConfigurationListEvent( null, true ) );
        }
    }

    @Override
    public void stateChanged( final ChangeEvent ce ) {
        // Sync spinner/combo box changes that were not caused by this model itself
        if ( !isSelectionAdjusting() ) {
            try {
                // Guarded so the list event from setSelectionInterval reaches the else branch of
                // valueChanged and does not reset dualModel again.
                setSelectionAdjusting( true );
                final int Index = dualModel.getSelectedIndex();
                selectionModel.setSelectionInterval( Index, Index );
                fireConfigurationListEvent( new DefaultConfigurationListEvent( ( ConfigurationModel ) dualModel.getElementAt( Index ), false ) );
            } finally {
                setSelectionAdjusting( false );
            }
        }
    }

    protected void handleSelectionChanged( final ListSelectionEvent lse ) {
        final int Index = lse.getFirstIndex();
        dualModel.setSelectedItem( dualModel.getElementAt( Index ) );
    }

    protected boolean isSelectable( final Object value ) {
        return ( dualModel.indexOf( value ) >= 0 );
    }
}
