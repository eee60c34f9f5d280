/*
 * Exposes an entity's NA_Commanding operations through the recovering stub machinery inherited
 * from GenericEntityStub. retrieve() gets the generic entity from the superclass and asks it for
 * its commanding interface, and getCommanding() casts whatever get() then supplies. Each public
 * operation builds a small command object that holds its arguments and passes it to execute(this,
 * command). Afterwards it reads the result that the command stored during invoke(). Because the
 * reply travels through a field of the command, a wrapper must read it only after execute has
 * returned.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_Commanding;
import com.sybero.CORBA.NA_CONTROL.NA_CommandingHelper;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import java.util.Arrays;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class CommandingStub extends GenericEntityStub implements NA_Commanding {
	public CommandingStub(CORBARecovery recovery, CommandExecutor executor, String name) {
		super(recovery, executor, name);
	}

	/* Retriever */
	
	@Override
	protected org.omg.CORBA.Object retrieve() throws RuntimeCredentialException, SystemException, com.sybero.CORBA.NA_CORBA.NA_Exception {
		// The superclass supplies the generic entity; a null entity is passed on as null rather
		// than queried, so callers of retrieve() must be ready for null.
		final NA_GenericEntity entity = (NA_GenericEntity) super.retrieve();
		// GetInterface is asked with the repository id from NA_CommandingHelper, and narrow turns
		// the returned CORBA object into a typed NA_Commanding reference.
		return entity == null ? null : NA_CommandingHelper.narrow(entity.GetInterface(NA_CommandingHelper.id()));
	}

	/**
	 * Every invoke() below goes through this cast, so each of them fails with ClassCastException
	 * if get() supplies an object that is not an NA_Commanding.
	 */
	private NA_Commanding getCommanding() throws RuntimeCredentialException, SystemException, UserException {
		return (NA_Commanding) get();
	}

	/* Command factory */

	abstract class PathCommand extends Command {
		/**
		 * Adds a space and the bracketed form of the stub's name array to the base description;
		 * for a name holding A and B the suffix is " [A, B]".
		 */
		@Override
		protected String createDescription(Class c) {
			final String s = super.createDescription(c);
			return s + ' ' + Arrays.toString(name);
		}
	}

	/* QueryEntity() */
	private class QueryEntityCommand extends PathCommand {
		private final String query;
		/**
		 * Starts as the empty string, so QueryEntity returns "" rather than null if invoke never
		 * assigns it.
		 */
		private String result = "";

		public QueryEntityCommand(String query) {
			this.query = query;
		}

		@Override
		public void invoke() throws Exception {
			// The reply is kept in the command so that QueryEntity can read it once execute
			// returns, since invoke itself returns nothing.
			result = getCommanding().QueryEntity(query);
		}

		public String getQuery() {
			return query;
		}

		public String getResult() {
			return result;
		}
	}

	@Override
	public String QueryEntity(String query) throws NA_Exception {
		final QueryEntityCommand command = new QueryEntityCommand(query);
		// The command is run against this stub, and its result is read only afterwards because
		// invoke stores it in a field rather than returning it.
		execute(this, command);
		return command.getResult();
	}

	/* GetSupportedCommands() */
	/** Command: GetSupportedCommands */
	protected class GetSupportedCommandsCommand extends PathCommand {
		protected String[] result;

		protected GetSupportedCommandsCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getCommanding().GetSupportedCommands();
		}
	}

	@Override
	public String[] GetSupportedCommands() throws NA_Exception {
		final GetSupportedCommandsCommand command = new GetSupportedCommandsCommand();
		execute(this, command);
		// Stays null if invoke did not assign it before execute returned.
		return command.result;
	}

	/* GetSupportedQueries() */
	/** Command: GetSupportedQueries */
	protected class GetSupportedQueriesCommand extends PathCommand {
		protected String[] result;

		protected GetSupportedQueriesCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getCommanding().GetSupportedQueries();
		}
	}

	@Override
	public String[] GetSupportedQueries() throws NA_Exception {
		final GetSupportedQueriesCommand command = new GetSupportedQueriesCommand();
		execute(this, command);
		return command.result;
	}


	/* GetEntityState() */
	/** Command: GetEntityState */
	protected class GetEntityStateCommand extends PathCommand {
		protected String result;

		protected GetEntityStateCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getCommanding().GetEntityState();
		}
	}

	@Override
	public String GetEntityState() throws NA_Exception {
		final GetEntityStateCommand command = new GetEntityStateCommand();
		execute(this, command);
		return command.result;
	}

	/* GetContainedEntityState() */
	/** Command: GetContainedEntityState */
	protected class GetContainedEntityStateCommand extends PathCommand {
		/**
		 * Set by GetContainedEntityState before execution and forwarded unchanged to the remote
		 * call.
		 */
		protected int[] values;
		protected String[] result;

		protected GetContainedEntityStateCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getCommanding().GetContainedEntityState(values);
		}
	}

	@Override
	public String[] GetContainedEntityState(int[] values) throws NA_Exception {
		final GetContainedEntityStateCommand command = new GetContainedEntityStateCommand();
		// Arguments reach invoke through fields because invoke takes no parameters; the caller's
		// array reference is stored, not copied.
		command.values = values;
		execute(this, command);
		return command.result;
	}

	/* CommandEntity(String command_string) */
	/** Command: CommandEntity */
	protected class CommandEntityCommand extends PathCommand {
		protected String command_string;

		protected CommandEntityCommand() {
		}

		@Override
		public void invoke() throws Exception {
			getCommanding().CommandEntity(command_string);
		}
	}

	@Override
	public void CommandEntity(String command_string) throws NA_Exception {
		final CommandEntityCommand command = new CommandEntityCommand();
		command.command_string = command_string;
		// No command state is read afterwards, since the remote CommandEntity returns nothing.
		execute(this, command);
	}

	/* CommandContainedEntities(String cmd, int[] values) */
	/** Command: CommandContainedEntities */
	protected class CommandContainedEntitiesCommand extends PathCommand {
		protected String command_string;
		protected int[] values;

		protected CommandContainedEntitiesCommand() {
		}

		@Override
		public void invoke() throws Exception {
			getCommanding().CommandContainedEntities(command_string, values);
		}
	}

	@Override
	public void CommandContainedEntities(String command_string, int[] values) throws NA_Exception {
		final CommandContainedEntitiesCommand command = new CommandContainedEntitiesCommand();
		command.command_string = command_string;
		command.values = values;
		execute(this, command);
	}

	/* QueryContainedEntities(String query, int[] values) */
	/** Command: QueryContainedEntities */
	protected class QueryContainedEntitiesCommand extends PathCommand {
		protected String command_string;
		protected int[] values;
		protected String[] result;

		protected QueryContainedEntitiesCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getCommanding().QueryContainedEntities(command_string, values);
		}
	}

	@Override
	public String[] QueryContainedEntities(String command_string, int[] values) throws NA_Exception {
		final QueryContainedEntitiesCommand command = new QueryContainedEntitiesCommand();
		command.command_string = command_string;
		command.values = values;
		execute(this, command);
		// Null if invoke never assigned it; otherwise the array exactly as the remote call
		// returned it.
		return command.result;
	}

	/* GetEntityReport() */
	/** Command: GetEntityReport */
	protected class GetEntityReportCommand extends PathCommand {
		protected String result;

		protected GetEntityReportCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getCommanding().GetEntityReport();
		}
	}

	@Override
	public String GetEntityReport() throws NA_Exception {
		final GetEntityReportCommand command = new GetEntityReportCommand();
		execute(this, command);
		return command.result;
	}
}
