package com.sybero.config2.status;

import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue;
import com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.StreamConfigureCommandStub;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.RemotingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.omg.CORBA.IntHolder;

/**
 * The NA Configuration Status Provider uses monitoring to implement polling.
 * 
 */
public class NaConfigurationStatusProvider extends AbstractStatusProvider {
	
	// state variables
	private static final NA_StatusDescription[] NO_STATUS		= new NA_StatusDescription[0];
	
	// stub variables
	
	private final StreamConfigureCommandStub	stub;
	private final String service;
	
	// status variables initialized during startup
	private NA_StatusDescription[]	descriptors	= NO_STATUS;
	/**
	 * Descriptors and generation stay empty and MIN_VALUE until updateDescriptions runs; a
	 * NA_WrongGeneration reply is what triggers that load.
	 */
	private int						generation	= Integer.MIN_VALUE;

	/**
	 * @param support provides the CORBA recovery and executor.
	 * @param service is the name of the service to read status from.
	 */
	public NaConfigurationStatusProvider( ConfigurationUtilities.CORBASupport support, String service ) {

		super( support );
		this.service = service;
		this.stub = new StreamConfigureCommandStub( support.getRecovery(), support.getExecutor() , service);
	}

	/**
	 * @see com.sybero.config2.status.AbstractStatusProvider#dispose()
	 */
	public void dispose() {
		// The stub is disposed only on the first call; repeated dispose calls skip it.
		if ( !isDisposed() ) {
			stub.dispose();
		}
		super.dispose();
	}

	/**
	 * @param stream to read status values for.
	 * @return a list of all status values configured for the given stream.
	 * @see com.sybero.config2.status.StatusProvider#getStatus(int)
	 */
	public List<StatusValue> getStatus( int stream ) throws NA_Exception {
		@SuppressWarnings("unchecked")
		List<StatusValue> result = (List<StatusValue>)getValue( "hintDefaultStatus" );
		// When hintDefaultEnabled is true, the hinted default status is returned without polling.
		Boolean updatable = (Boolean)getValue( "hintDefaultEnabled" );
		if ( updatable == null || !updatable.booleanValue() ) {
			// poll only when default status is not enabled
			try {
				// Runtime failures from the stub are dropped, leaving result as the hinted
				// default.
				try {
					// Values pair with descriptors by index, so both have to come from the same
					// generation.
					result = convertStatusValues( descriptors, stub.GetStatusValues( stream, generation ), stream, System.currentTimeMillis() );
				} catch ( NA_WrongGeneration wrongGeneration ) {
					try {
						// A wrong generation means the descriptors are stale: reload them with the
						// new generation, then retry once.
						updateDescriptions( stream );
						result = convertStatusValues( descriptors, stub.GetStatusValues( stream, generation ), stream, System.currentTimeMillis() );
					} catch ( NA_WrongGeneration wrongGeneration2 ) {
						// A second mismatch is only logged, and result stays the hinted default.
						System.err.println( getClass().getSimpleName() + "getStatus(" + service + ", " + stream + "), repeat wrong generation: "
								+ RemotingException.format( wrongGeneration ) );
					}
				}
			} catch ( RuntimeException tryPath ) {
				// nop
			}
		}
		// Never returns null; an empty list stands for no status.
		return result != null ? result : Collections.emptyList();
	}

	
	/**
	 * Synchronized so concurrent reloads do not interleave the two field writes.
	 */
	private synchronized void updateDescriptions( int stream ) throws NA_Exception {
		IntHolder gen = new IntHolder();
		NA_StatusDescription[] newDescriptors = stub.GetStatusDescriptions( stream, gen );
		// A null reply becomes the empty array so the index loops still work.
		descriptors = newDescriptors != null ? newDescriptors : NO_STATUS;  
		generation = gen.value;
	}

	private List<StatusValue> convertStatusValues( NA_StatusDescription[] descs, NA_StatusValue[] values, int stream, long time ) {
		List<StatusValue> list = new ArrayList<StatusValue>( values.length );
		// Stops at the shorter array, so extra values or descriptors are dropped.
		for ( int i = 0; i < descs.length && i < values.length; i++ ) {
			list.add( new NaConfigurationStatus( descs[i], values[i], stream, time ) );
		}
		return list;
	}
	
	private class NaConfigurationStatus extends AbstractStatusValue {

		/**
		 * @param status the status description
		 * @param value the status value
		 * @param stream the stream the status belongs to
		 * @param time the time the status was read
		 */
		NaConfigurationStatus( NA_StatusDescription status, NA_StatusValue value, int stream, long time ) {
			// Unknown direction values map to None.
			super( status.Name, Type.getValue( value ), Type.toType( status.Type ), Direction
					.toDirection( status.Direction ), status.SupportsReset );
			this.stream = stream;
			this.time = time;
		}

	
		/**
		 * {@inheritDoc}
		 * @throws RemotingException 
		 */
		public void reset() throws RemotingException  {
			
			try {
				for ( int i = 0; i < descriptors.length; i++ ) {
					NA_StatusDescription d = descriptors[i];
					// The reset call takes indices, so the description is located by name and
					// direction.
					if ( d.Name.equals( getName() ) && Direction.toDirection( d.Direction ).equals( getDirection() ) ) {
						try {
							stub.ResetStatusValues( stream, generation, new int[] { i } );
						} catch ( NA_WrongGeneration wrongGeneration ) {
							// Stale generation: reload descriptions, then retry the reset once.
							updateDescriptions( stream );
							// finish request
							try {
								stub.ResetStatusValues( stream, generation, new int[] { i } );
							} catch ( NA_WrongGeneration wrongGeneration2 ) {
								System.err.println( getClass().getSimpleName() + "reset(" + service + ", " + stream + "), repeat wrong generation: "
									+ RemotingException.format( wrongGeneration ) );
						
							}
						}
						// Only the first matching description is reset.
						break;
					}
				}
			} catch ( NA_Exception e ) {
				// An NA_Exception from the stub or the reload becomes a RemotingException carrying
				// its code and message.
				String message = "Code (" + e.lErrorCode + ") Message: " + e.sMsg;
				throw (new RemotingException( message, e ));
			}
		}
		
		/**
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

		private final int stream;
		private final long time;
	}

}
