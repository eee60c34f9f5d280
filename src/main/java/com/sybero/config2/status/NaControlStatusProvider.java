/*
 * Polls dynamic status for one configuration path through a remote stub and pairs each returned
 * value with its description. Descriptions and their generation number are cached in the provider.
 * Each poll sends the cached generation; when the remote side reports it is wrong, the
 * descriptions are re-read and the request is retried once. When the default-enabled hint is set,
 * the default-status hint's value is returned without polling. Each created status resets itself
 * by finding its index in the current descriptions and sending a reset for that index.
 */
package com.sybero.config2.status;

import com.sybero.CORBA.NA_CONTROL.NA_StatusDescription;
import com.sybero.CORBA.NA_CONTROL.NA_StatusValue;
import com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.DynamicStatusStub;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.RemotingException;

import java.util.LinkedList;
import java.util.List;

import org.omg.CORBA.IntHolder;

/**
 * The Monitoring Status Provider uses monitoring to implement polling.
 * 
 */
public class NaControlStatusProvider extends AbstractStatusProvider {

    // stub variables
    private final DynamicStatusStub stub;
    private final String path;

    // state variables
    private static final NA_StatusDescription[] NO_STATUS = new NA_StatusDescription[0];

    // status variables initialized during startup
    private NA_StatusDescription[] descriptions = NO_STATUS;
    /**
     * Starts at Integer.MIN_VALUE, and descriptions are loaded only through the wrong-generation
     * handling, so the first successful poll depends on that path.
     */
    private int generation = Integer.MIN_VALUE;

    /**
     * Creates a provider for the dynamic status at the given path.
     * 
     * @param support provides the CORBA recovery and executor.
     * @param path the configuration path of the object to handle.
     */
    public NaControlStatusProvider( final ConfigurationUtilities.CORBASupport support, final String path ) {
        super( support );
        this.path = path;
        this.stub = new DynamicStatusStub( support.getRecovery(), support.getExecutor(), path );
    }

    /**
     * This method cleans up resources used by this model.
     * 
     * @see com.sybero.config2.status.AbstractStatusProvider#dispose()
     */
    @Override
    public void dispose() {
        // Keeps the stub from being disposed again once the provider is disposed; the base dispose
        // still runs on every call.
        if ( !isDisposed() ) {
            stub.dispose();
        }
        super.dispose();
    }

    /**
     * Get the latest status values provided by the monitoring agent.
     * 
     * @param stream the stream to read status values for.
     * @return a list of status values for the monitoring device.
     * @see com.sybero.config2.status.StatusProvider#getStatus(int)
     */
    public List<StatusValue> getStatus( final int stream ) throws NA_Exception {
        @SuppressWarnings("unchecked")
        List<StatusValue> result = (List<StatusValue>) getValue( "hintDefaultStatus" );
        final Boolean updatable = (Boolean) getValue( "hintDefaultEnabled" );
        // Polling happens only when the hint is absent or false; otherwise the hinted default list
        // is returned unchanged, possibly null.
        if ( updatable == null || !updatable ) {
            // poll only when default status is not enabled
            long time = System.currentTimeMillis();
            // A RuntimeException thrown while polling is swallowed, and result keeps the hinted
            // default value.
            try {
                // Starts empty, so if the retry also reports a wrong generation the loop below
                // builds an empty list.
                NA_StatusValue[] values = new NA_StatusValue[0];
                try {
                    values = stub.GetStatusValues( stream, generation );
                    // The timestamp is taken after the call returns, so it reflects when the
                    // values arrived.
                    time = System.currentTimeMillis();
                } catch ( final NA_WrongGeneration wrongGeneration ) {
                    try {
                        // Reloads descriptions and generation, then retries once with the new
                        // generation; a second mismatch is only logged.
                        descriptions = updateDescriptions( stream );
                        values = stub.GetStatusValues( stream, generation );
                        time = System.currentTimeMillis();
                    } catch ( final NA_WrongGeneration wrongGeneration2 ) {
                        System.err.println( getClass().getSimpleName() + "getStatus(" + path + ", " + stream + "), repeat wrong generation: "
                                + RemotingException.format( wrongGeneration ) );
                    }
                }
                
                result = new LinkedList<StatusValue>();

                // Descriptions and values are paired by index, and the shorter array bounds the
                // list: 5 descriptions and 3 values give 3 statuses.
                for ( int i = 0; i < descriptions.length && i < values.length; i++ ) {
                    result.add( new NaControlStatus( descriptions[i], values[i], stream, time ) );
                }
            } catch ( final RuntimeException tryPath ) {
                // nop
            }
        }
        return result;
    }

    /**
     * Stores the fetched descriptions, with null replaced by the shared empty array, and stores
     * the generation the stub wrote into the holder. The array is also returned, and callers
     * assign it to descriptions again.
     */
    private NA_StatusDescription[] updateDescriptions( final int stream ) throws NA_Exception {
        final IntHolder g = new IntHolder();
        NA_StatusDescription[] newDescriptions = stub.GetStatusDescriptions( stream, g );
        descriptions = newDescriptions != null ? newDescriptions : NO_STATUS;
        generation = g.value;
        return descriptions;
    }

    private class NaControlStatus extends AbstractStatusValue {
        // status variables
        private final int stream;
        private final long time;

        NaControlStatus( final NA_StatusDescription status, final NA_StatusValue value, final int stream, final long time ) {
            super( status.Name, NaControlStatusProvider.getValue( value ), Type.toType( status.Type ), Direction
                    .toDirection( status.Direction ), status.SupportsReset );
            this.stream = stream;
            this.time = time;
        }

        /**
         * @throws RemotingException
         */
        public void reset() throws RemotingException {

            try {
                // Reset needs this status's position in the current descriptions. The first entry
                // matching both name and direction is used, and if none matches nothing is sent.
                for ( int i = 0; i < descriptions.length; i++ ) {
                    final NA_StatusDescription d = descriptions[i];
                    if ( d.Name.equals( getName() ) && Direction.toDirection( d.Direction ).equals( getDirection() ) ) {
                        try {
                            stub.ResetStatusValues( stream, generation, new int[] { i } );
                        } catch ( final NA_WrongGeneration wrongGeneration ) {
                            // On a stale generation the descriptions are reloaded and the same
                            // index is retried once; the index is not re-derived from the reloaded
                            // list.
                            descriptions = updateDescriptions( stream );
                            // finish request
                            try {
                                stub.ResetStatusValues( stream, generation, new int[] { i } );
                            } catch ( final NA_WrongGeneration wrongGeneration2 ) {
                                System.err.println( getClass().getSimpleName() + "reset(" + path + ", " + stream
                                        + "), repeat wrong generation: " + RemotingException.format( wrongGeneration ) );
                            }
                        }
                        break;
                    }
                }
            } catch ( final NA_Exception e ) {
                // Remote failures, including one from reloading descriptions, are rethrown as
                // RemotingException carrying the error code and message.
                String message = "Code (" + e.lErrorCode + ") Message: " + e.sMsg;
                throw new RemotingException( message, e );
            }

        }

        /**
         * @return the time the status update occurred.
         * @see com.sybero.config2.status.StatusValue#getTime()
         */
        public long getTime() {
            return time;
        }

        /**
         * @see com.sybero.config2.status.AbstractStatusValue#getId()
         */
        public String getId() {
            return ConfigurationUtilities.getDynamicStatusId( this );
        }
    }
}
