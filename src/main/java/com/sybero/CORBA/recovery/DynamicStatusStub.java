package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatusHelper;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CONTROL.NA_StatusDescription;
import com.sybero.CORBA.NA_CONTROL.NA_StatusValue;
import com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Transparent fault tolerance wrapper to 
 * {@link NA_DynamicStatus}.
 */
public class DynamicStatusStub
                        extends GenericEntityStub
                        implements NA_DynamicStatus {
	/**
	 * Creates an instance of this class.
	 * @param recovery CORBA recovery object
	 * @param executor command executor
	 * @param hierarchicalName hierarchical name of the entity, without trailing separator
	 */
	public
	DynamicStatusStub(
					CORBARecovery recovery, 
					CommandExecutor executor, 
					String hierarchicalName)
	{
		// The base class splits the hierarchical string into the name segments used for lookup.
		super(recovery, executor, hierarchicalName);
	}
	/**
	 * Retrieves an {@link NA_GenericEntity} object from SybeRo 
	 * and then narrows it to a 
	 * {@link NA_DynamicStatus} object.
	 * @return a narrowed {@link NA_DynamicStatus} object
	 * @throws RuntimeCredentialException if category of object of interest doesn't 
	 *         exist on the host, hierarchical name of the object is incomplete
	 *         or credentials are wrong
	 * @throws SystemException if connection to the host was lost
	 * @throws NA_Exception if {@link NA_GenericEntity} couldn't be obtained
	 *         from SybeRo
	 */
	protected org.omg.CORBA.Object 
	retrieve() throws RuntimeCredentialException, SystemException, NA_Exception {
		// The NA_DynamicStatus facet of the generic entity is requested by repository id and
		// narrowed. A null entity is passed on as null.
		NA_GenericEntity ent = (NA_GenericEntity)super.retrieve();
		return (ent == null) 
				? null 
				: NA_DynamicStatusHelper.narrow(
					ent.GetInterface(NA_DynamicStatusHelper.id()));
	}
	/**
	 * Returns an {@link NA_DynamicStatus} object of interest.
	 * @return an {@link NA_DynamicStatus} object of interest
	 * @throws Exception if object is not currently available
	 */
	private NA_DynamicStatus 
	getDynamicStatus() throws Exception {
		// The cast holds because retrieve() returns an object already narrowed to
		// NA_DynamicStatus.
		return (NA_DynamicStatus)get();
	}
	/*************************************************************
	 * Wrappers to {@link NA_DynamicStatus} methods.
	 *************************************************************/
	/**
	 * Command that performs the wrapped remote call.
	 */
	protected class GetStatusDescriptionsCommand extends Command {
		/** Arguments of command execution.	 */
		protected int  lClientStreamNumber;
		/** Arguments of command execution.	 */
		protected IntHolder lGenerationNumber;
		/** Result of command execution.	 */
		protected NA_StatusDescription[] result;
		/**
		 * Creates an instance of command object and initializes it with 
		 * command arguments.
		 * @param lClientStreamNumber argument of command execution
		 * @param lGenerationNumber argument of command execution
		 */
		protected
		GetStatusDescriptionsCommand(
				int  lClientStreamNumber,
				IntHolder lGenerationNumber)
		{
			this.lClientStreamNumber = lClientStreamNumber;
			// The holder is the caller's own object; the remote call writes the current generation
			// number into it.
			this.lGenerationNumber = lGenerationNumber;
		}
		/**
		 * Executes this command.
		 * @throws UserException if any CORBA exception happened while executing command
		 */
		public void
		invoke() throws Exception {
			// The status object is fetched inside invoke(), so each attempt uses the current
			// reference.
			result = DynamicStatusStub.this.getDynamicStatus().GetStatusDescriptions(
					lClientStreamNumber,
					lGenerationNumber);
		}
	}
	/** 
	 * Retrieves the static portion of data that describes the kind of statuses 
	 * available in this container. 
	 * For detailed description refer to
	 * {@link NA_DynamicStatus#GetStatusDescriptions(int, IntHolder)}. 
	 * @param lClientStreamNumber argument of method invocation-should be set to 1,
	 * 		  Kept for compatibility
	 * @param lGenerationNumber contains the current value of the generation number 
	 * For each status the container supports, the status comprises one 
	 * NA_StatusDescription element.
	 * @return an array with one entry for each status the container supports
     * @throws NA_Exception if operation generates exception 
	 */
	public NA_StatusDescription[] 
	GetStatusDescriptions(
				int  lClientStreamNumber,
				IntHolder lGenerationNumber) throws NA_Exception {
		GetStatusDescriptionsCommand command = new GetStatusDescriptionsCommand(
			lClientStreamNumber,
			lGenerationNumber);
		execute(this, command);
		return command.result;
	}
	/**
	 * Command that performs the wrapped remote call.
	 */
	protected class GetStatusValuesCommand extends Command {
		/** Arguments of command execution.	 */
		protected int lClientStreamNumber;
		/** Arguments of command execution.	 */
		protected int lGenerationNumber;
		/** Result of command execution.	 */
		protected NA_StatusValue[] result;
		/**
		 * Creates an instance of command object and initializes it with 
		 * command arguments.
		 * @param lClientStreamNumber argument of command execution
		 * @param lGenerationNumber argument of command execution
		 */
		protected
		GetStatusValuesCommand(
				int lClientStreamNumber,
				int lGenerationNumber) 
		{
			this.lClientStreamNumber = lClientStreamNumber;
			this.lGenerationNumber = lGenerationNumber;
		}
		/**
		 * Executes this command.
		 * @throws UserException if any CORBA exception happened while executing command
		 */
		public void 
		invoke() throws Exception {
			result = DynamicStatusStub.this.getDynamicStatus().GetStatusValues(
					lClientStreamNumber,
					lGenerationNumber);
		}
	}
	/** 
	 * Retrieves the current state of all statuses in this container. 
	 * For detailed description refer to
	 * {@link NA_DynamicStatus#GetStatusValues(int, int)}. 
	 * @param lClientStreamNumber argument of method invocation-should be set to 1,
	 * 		  Kept for compatibility
	 * @param lGenerationNumber contains the current value of the generation number
	 * @return an array with one entry for each status the container supports
	 * @throws NA_WrongGeneration if the generation number is not the current one
	 * @throws NA_Exception if operation generates exception 
	 */
	public NA_StatusValue[] 
	GetStatusValues(
				int lClientStreamNumber,
				int lGenerationNumber) throws NA_Exception, NA_WrongGeneration {
		GetStatusValuesCommand command = new GetStatusValuesCommand(
			lClientStreamNumber,
			lGenerationNumber);
		// Unlike execute(), executePromiscuous() lets user exceptions reach this method, so each
		// kind can be handled separately below.
		try {
			executePromiscuous(this, command);
		}
		catch (NA_WrongGeneration ex) {
			// A generation mismatch goes back to the caller, who must fetch fresh descriptions and
			// their generation number. This catch has to come before the UserException catch, or
			// the mismatch would only be logged.
			throw ex;
		}
		catch (UserException ex) {
			// Any other user exception is logged and not rethrown.
			log(command, ex);
		}
		// If invoke() did not complete, this is null, since result was never assigned.
		return command.result;
	}
	/**
	 * Command that performs the wrapped remote call.
	 */
	protected class ResetStatusValuesCommand extends Command {
		/** Arguments of command execution.	 */
		protected int lClientStreamNumber;
		/** Arguments of command execution.	 */
		protected int lGenerationNumber;
		/** Arguments of command execution.	 */
		protected int[] indices;
		/**
		 * Creates an instance of command object and initializes it with 
		 * command arguments.
		 * @param lClientStreamNumber argument of command execution
		 * @param lGenerationNumber argument of command execution
		 * @param indices argument of command execution
		 */
		protected
		ResetStatusValuesCommand(
				int lClientStreamNumber,
				int lGenerationNumber,
				int[] indices) 
		{
			this.lClientStreamNumber = lClientStreamNumber;
			this.lGenerationNumber = lGenerationNumber;
			// The indices array is stored without copying.
			this.indices = indices;
		}
		/**
		 * Executes this command.
		 * @throws UserException if any CORBA exception happened while executing command.
		 */
		public void 
		invoke() throws Exception {
			DynamicStatusStub.this.getDynamicStatus().ResetStatusValues(
					lClientStreamNumber,
					lGenerationNumber,
					indices);
		}
	}
	/** 
	 * Re-initializes the status with the given indexes to allow them to be reused.
	 * For detailed description refer to
	 * {@link NA_DynamicStatus#ResetStatusValues(int, int, int[])}. 
	 * @param lClientStreamNumber argument of method invocation-should be set to 1,
	 * 		  Kept for compatibility
	 * @param lGenerationNumber contains the current value of the generation number. 
	 * @param indices list of status indexes to reset
	 * @throws NA_WrongGeneration if the generation number is not the current one
	 * @throws NA_Exception if operation generates exception 
	 */
	public void 
	ResetStatusValues(
			int lClientStreamNumber,
			int lGenerationNumber,
			int[] indices) throws NA_Exception, NA_WrongGeneration {
		ResetStatusValuesCommand command = new ResetStatusValuesCommand(
				lClientStreamNumber,
				lGenerationNumber,
				indices);
		try {
			// Unlike execute(), executePromiscuous() lets user exceptions reach this method, so
			// each kind can be handled separately below.
			executePromiscuous(this, command);
		}
		catch (NA_WrongGeneration ex) {
			// A generation mismatch is rethrown so the caller can resynchronize. This catch must
			// stay ahead of the UserException catch.
			throw ex;
		}
		catch (UserException ex) {
			// Any other user exception is only logged, so the caller gets a normal return with no
			// sign of failure.
			log(command, ex);
		}
	}
}
