package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_ConflictResolution;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicContainer;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_EntityRecord;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;

/**
 * Transparent fault tolerance wrapper to 
 * {@link NA_DynamicContainer}.
 */
public class DynamicContainerStub
                        extends GenericEntityStub
                        implements NA_DynamicContainer {
	/**
	 * Specifies what to do if explicitly requested index is already in use.
	 * For detailed description refer to 
	 * {@link NA_DynamicContainer#CreateContainedEntity(int, NA_ConflictResolution)}.
	 */
	public static final NA_ConflictResolution
	choose_next_unused_index = NA_ConflictResolution.choose_next_unused_index;
	/**
	 * Specifies what to do if explicitly requested index is already in use.
	 * For detailed description refer to 
	 * {@link NA_DynamicContainer#CreateContainedEntity(int, NA_ConflictResolution)}.
	 */
	public static final NA_ConflictResolution
	return_existing_entity = NA_ConflictResolution.return_existing_entity;
	/**
	 * Specifies what to do if explicitly requested index is already in use.
	 * For detailed description refer to 
	 * {@link NA_DynamicContainer#CreateContainedEntity(int, NA_ConflictResolution)}.
	 */
	public static final NA_ConflictResolution
	raise_an_exception = NA_ConflictResolution.raise_an_exception;
	/**
	 * Creates an instance of this class.
	 * @param recovery CORBA recovery object
	 * @param executor command executor
	 * @param hierarchicalName hierarchical name of the entity, without trailing separator
	 */
	public
	DynamicContainerStub(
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
	 * {@link NA_DynamicContainer} object.
	 * @return a narrowed {@link NA_DynamicContainer} object
	 * @throws RuntimeCredentialException if category of object of interest doesn't 
	 *         exist on the host, hierarchical name of the object is incomplete
	 *         or credentials are wrong
	 * @throws SystemException if connection to the host was lost
	 * @throws NA_Exception if {@link NA_GenericEntity} couldn't be obtained
	 *         from SybeRo
	 */
	protected org.omg.CORBA.Object 
	retrieve() throws RuntimeCredentialException, SystemException, NA_Exception {
		// The base class returns the generic entity; its NA_DynamicContainer facet is then
		// requested by repository id and narrowed. A null entity is passed on as null.
		NA_GenericEntity ent = (NA_GenericEntity)super.retrieve();
		return (ent == null) 
				? null 
				: NA_DynamicContainerHelper.narrow(
					ent.GetInterface(NA_DynamicContainerHelper.id()));
	}
	/**
	 * Returns an {@link NA_DynamicContainer} object of interest.
	 * @return an {@link NA_DynamicContainer} object of interest
	 * @throws Exception if object is not currently available
	 */
	private NA_DynamicContainer 
	getDynamicContainer() throws Exception {
		// The cast holds because retrieve() returns an object already narrowed to
		// NA_DynamicContainer.
		return (NA_DynamicContainer)get();
	}
	/*************************************************************
	 * Wrappers to {@link NA_DynamicContainer} methods.
	 *************************************************************/
	/**
	 * Command that performs the wrapped remote call.
	 */
	protected class GetMaxSupportedIndexCommand 
												extends Command {
		/** Result of command execution.	 */
		protected int result;
		/**
		 * Executes this command.
		 * @throws UserException if any CORBA exception happened while executing command
		 */
		public void 
		invoke() throws Exception {
			// The container is fetched inside invoke(), so each attempt uses the current
			// reference.
			result = DynamicContainerStub.this.getDynamicContainer().GetMaxSupportedIndex();
		}
	}
	/** 
	 * Retrieves the maximum number of entities of this type the container 
	 * supports. 
	 * For detailed description refer to
	 * {@link NA_DynamicContainer#GetMaxSupportedIndex()}. 
	 * @return maximum number of entities of this type the container supports
     * @throws NA_Exception if operation generates exception 
	 */
	public int 
	GetMaxSupportedIndex() throws NA_Exception {
		GetMaxSupportedIndexCommand command = new GetMaxSupportedIndexCommand();
		execute(this, command);
		return command.result;
	}
	/**
	 * Command that performs the wrapped remote call.
	 */
	protected class CreateContainedEntityCommand extends Command {
		/** Argument of command execution.	 */
		protected int requested_index;
		/** Argument of command execution.	 */
		protected NA_ConflictResolution mode;
		/** Result of command execution.	 */
		protected NA_EntityRecord result;
		/**
		 * Creates an instance of command object and initializes it with 
		 * command arguments.
		 * @param requested_index argument of command execution
	 	 * @param mode argument of command execution
		 */
		protected
		CreateContainedEntityCommand(int requested_index, NA_ConflictResolution mode) {
			this.requested_index = requested_index;
			this.mode = mode;
		}
		/**
		 * Executes this command.
		 * @throws UserException if any CORBA exception happened while executing command
		 */
		public void 
		invoke() throws Exception {
			// The remote call runs first; the entity reference it returns is replaced below.
			this.result = DynamicContainerStub.this.getDynamicContainer().CreateContainedEntity(requested_index, mode);
			// The child path is this stub's name plus the returned name. For example, name
			// {"a","b"} and result.name "c" give {"a","b","c"}.
			String[] path = new String[DynamicContainerStub.this.name.length + 1];
			for (int i = 0; i < DynamicContainerStub.this.name.length; ++i) {
				path[i] = DynamicContainerStub.this.name[i];
			}
			path[DynamicContainerStub.this.name.length] = result.name;
			// The caller receives a GenericEntityStub for the new entity rather than the raw
			// remote reference, so later calls on it also go through the executor.
			result.entity = new GenericEntityStub(recovery, DynamicContainerStub.this.executor, path);
		}
	}
	/** 
	 * Creates a new entity as a contained object of this container. 
	 * For detailed description refer to
	 * {@link NA_DynamicContainer#CreateContainedEntity(int, NA_ConflictResolution)}. 
	 * @param requestedIndex Requested index of an entity previously requested.
	 * @param mode describes what should happen if entity at requestedIndex is 
	 * 	      already in use
	 * @return result like newly created entity plus the index of the newly created 
	 * 	      entity in the container under which the entity may be accessed(it 
	 * 		  is required since mode may be choose_next_unused_index)
	 * @throws NA_Exception if operation generates exception 
	 */
	public NA_EntityRecord 
	CreateContainedEntity(
				int requestedIndex, 
				NA_ConflictResolution mode) throws NA_Exception {
		// Mode is usually one of the constants declared at the top of this class.
		CreateContainedEntityCommand command = new CreateContainedEntityCommand(
				requestedIndex, 
				mode);
		execute(this, command);
		return command.result;
	}
	/**
	 * Command that performs the wrapped remote call.
	 */
	protected class DeleteContainedEntitiesCommand extends Command {
		/** Arguments of command execution.	 */
		int[] indices;
		/**
		 * Creates an instance of command object and initializes it with 
		 * command arguments.
		 * @param indices indices of entities to remove from the controller
		 */
		protected
		DeleteContainedEntitiesCommand(int[] indices) {
			// The array is stored without copying, so changes the caller makes before the call
			// runs are what get sent.
			this.indices = indices;
		}
		/**
		 * Executes this command.
		 * @throws UserException if any CORBA exception happened while executing command
		 */
		public void 
		invoke() throws Exception {
			DynamicContainerStub.this.getDynamicContainer().DeleteContainedEntities(indices);
		}
	}
	/** 
	 * Deletes one or more entities from the container and puts them to 
	 * a reuse list.
	 * For detailed description refer to
	 * {@link NA_DynamicContainer#DeleteContainedEntities(int[])}. 
	 * @param indices indices of entities to remove from the controller 
	 * @throws NA_Exception if operation fails
	 */
	public void 
	DeleteContainedEntities(int[] indices) throws NA_Exception {
		execute(this, new DeleteContainedEntitiesCommand(indices));
	}
}
