package com.sybero.config2;

/**
 * Selection model that keeps its instances sorted and selects the instances
 * as they are added.
 */
public class InstanceSelectionModel extends AbstractSwingSelectionModel {

    private static final long serialVersionUID = 1L;

    @Override
    protected void addInstance( ConfigurationModel instance ) throws RegistryException, RemotingException {
        // Each single addition is inserted in sorted position and then selected.
        dualModel.addElementAndSort( instance );
        dualModel.setSelectedItem( instance );
    }

    @Override
    protected void addInstances( ConfigurationModel[] loaded ) throws RegistryException, RemotingException {
        // make sure that we are not responding to anyone
        setSelectionAdjusting( true );
        // Selection events stay suppressed until every model has been added. The selection becomes
        // loaded[0], the first model in the input, which is not necessarily first after sorting.
        // The finally block always clears the adjusting flag and fires one state change, even for
        // an empty array or a failure.
        try {
            for( int i = 0; i < loaded.length; i++ )
                dualModel.addElementAndSort( loaded[i] );
            // wait until everything is kosher to set the selected one.
            if( loaded.length > 0 )
                dualModel.setSelectedItem( loaded[0] );
        } finally {
            // re-enable the UI setter event
            setSelectionAdjusting( false );
            // let the UI's know it's time for action
            dualModel.fireStateChanged();
        }
    }

    @Override
    protected void removeInstance( ConfigurationModel instance ) throws RegistryException, RemotingException {
        // Removing an instance does not choose a new selection here.
        dualModel.removeElement( instance );
    }
}
