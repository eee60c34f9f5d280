/*
 * Adapts NA_LoadCommandStatus so that AllChangesApplied runs as a Command through the inherited
 * execute, on top of what AdvancedCommandStatusStub supplies.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class LoadCommandStatusStub extends AdvancedCommandStatusStub<NA_LoadCommandStatus> implements NA_LoadCommandStatus {

	public LoadCommandStatusStub(CORBARecovery agent, CommandExecutor executor, NA_LoadCommandStatus remote) {
		super(agent, executor, remote);
	}

	protected class AllChangesAppliedCommand extends Command {

		protected boolean result;

		@Override
		public void invoke() throws Exception {
			result = getDelegate().AllChangesApplied();
		}
	}

	/**
	 * Reads result after execute returns, and it stays false unless invoke assigned it.
	 */
	@Override
	public boolean AllChangesApplied() throws NA_Exception {
		final AllChangesAppliedCommand command = new AllChangesAppliedCommand ();
		execute(this, command);
		return command.result;
	}

}
