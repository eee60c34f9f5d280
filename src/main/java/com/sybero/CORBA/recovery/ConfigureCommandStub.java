/*
 * Recovering stub for an NA_ConfigureCommand service that is found by a two-element context path
 * rather than through a generic entity. getService() looks the path up with find() and narrows the
 * result, and retrieve() returns that, so subclasses can narrow it further. Each operation wraps
 * its call in a command that calls get() when invoked. _is_a instead goes through executeCommand
 * and turns checked failures into the command's current answer.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import java.util.Arrays;

import org.omg.CORBA.SystemException;

public class ConfigureCommandStub extends Stub.DefaultStub<NA_ConfigureCommand> implements NA_ConfigureCommand {
	/**
	 * Computed during construction from the runtime class, so a subclass gets its own name;
	 * toString falls back to the simple class name when this is null.
	 */
	private final String descr = getSimpleInterfaceName(getClass());
	
	protected final String CONFIGURATION_CONTEXT[];
	
	public ConfigureCommandStub(CORBARecovery recovery, CommandExecutor executor, String name) {
		super(recovery, executor);
		// The path is fixed for the instance; for a name of X the lookup path is [CONFIGURATION,
		// X], which toString also prints.
		CONFIGURATION_CONTEXT = new String[] {"CONFIGURATION", name};
	}

	@Override
	protected NA_ConfigureCommand retrieve() throws RuntimeCredentialException, SystemException, com.sybero.CORBA.NA_CORBA.NA_Exception {
		return getService();
	}

	@Override
	public String toString() {
		return (descr == null ? getClass().getSimpleName() : descr) + Arrays.toString(CONFIGURATION_CONTEXT);
	}

	/* Retriever */
	protected NA_ConfigureCommand getService() throws RuntimeCredentialException, SystemException {
		final org.omg.CORBA.Object object = find(CONFIGURATION_CONTEXT);
		// A failed lookup returns null instead of narrowing a null object.
		return object == null ? null : NA_ConfigureCommandHelper.narrow(object);
	}

	/* Command factory */

	/* _is_a(String type) */
	/** Command: _is_a */
	protected class _is_aCommand extends Command {
		protected String type;
		protected boolean result;

		protected _is_aCommand(String type) {
			this.type = type;
		}

		@Override
		public void invoke() throws Exception {
			result = get()._is_a(type);
		}
	}

	@Override
	public boolean _is_a(String type) {
		final _is_aCommand command = new _is_aCommand(type);
		// _is_a cannot declare checked exceptions, so runtime exceptions are rethrown unchanged,
		// while a checked one is dropped and the method returns result as it stands, which is
		// false unless invoke assigned it.
		try {
			executeCommand(command);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
		}
		return command.result;
	}

	/* SetAutoRun(AutoRunEnum eStart) */
	/** Command: SetAutoRun */
	protected class SetAutoRunCommand extends Command {
		protected AutoRunEnum eStart;

		protected SetAutoRunCommand(AutoRunEnum eStart) {
			this.eStart = eStart;
		}

		@Override
		public void invoke() throws Exception {
			get().SetAutoRun(eStart);
		}
	}

	@Override
	public void SetAutoRun(AutoRunEnum auto_run) throws NA_Exception {
		execute(this, new SetAutoRunCommand(auto_run));
	}

	/* GetAutoRun() */
	/** Command: GetAutoRun */
	protected class GetAutoRunCommand extends Command {
		protected AutoRunEnum result;

		@Override
		public void invoke() throws Exception {
			result = get().GetAutoRun();
		}
	}

	@Override
	public AutoRunEnum GetAutoRun() throws NA_Exception {
		final GetAutoRunCommand command = new GetAutoRunCommand();
		execute(this, command);
		return command.result;
	}

	/* Reload() */
	/** Command: Reload */
	protected class ReloadCommand extends Command {

		@Override
		public void invoke() throws Exception {
			get().Reload();
		}
	}

	@Override
	public void Reload() throws NA_Exception {
		execute(this, new ReloadCommand());
	}
}
