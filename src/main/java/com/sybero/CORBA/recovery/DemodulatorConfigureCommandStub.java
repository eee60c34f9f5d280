/*
 * Narrows the configure-command service of the base stub to the demodulator interface and adds
 * read-only status queries on top of it. retrieve() reuses the base lookup and narrows its result,
 * and getDemodulator() casts what get() supplies to the demodulator type. Each query follows the
 * base pattern: a command stores the reply during invoke() and the public method returns it after
 * execute.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_DemodulatorConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_DemodulatorConfigureCommandHelper;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class DemodulatorConfigureCommandStub extends ConfigureCommandStub {
	public DemodulatorConfigureCommandStub(CORBARecovery recovery, CommandExecutor executor, String name) {
		super(recovery, executor, name);
	}

	@Override
	protected NA_ConfigureCommand retrieve() throws RuntimeCredentialException, SystemException, com.sybero.CORBA.NA_CORBA.NA_Exception {
		final NA_ConfigureCommand service = getService();
		// Uses the base lookup by the CONFIGURATION context path; a null service is returned as
		// null, and narrow throws org.omg.CORBA.BAD_PARAM if the service does not support the
		// demodulator interface.
		return service == null ? null : NA_DemodulatorConfigureCommandHelper.narrow(service);
	}

	/* Retriever */
	protected NA_DemodulatorConfigureCommand getDemodulator() throws RuntimeCredentialException, SystemException, UserException {
		// Every query below depends on this cast, which throws ClassCastException if get()
		// supplies anything other than a demodulator reference.
		return (NA_DemodulatorConfigureCommand) get();
	}

	/* Command factory */

	/* GetInLock() */
	/** Command: GetInLock */
	protected class GetInLockCommand extends Command {
		protected boolean result;

		protected GetInLockCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getDemodulator().GetInLock();
		}
	}

	public boolean GetInLock() throws NA_Exception {
		final GetInLockCommand command = new GetInLockCommand();
		execute(this, command);
		// Returns false if invoke never assigned result before execute returned.
		return command.result;
	}

	/* GetSignalPresent() */
	/** Command: GetSignalPresent */
	protected class GetSignalPresentCommand extends Command {
		protected boolean result;

		protected GetSignalPresentCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getDemodulator().GetSignalPresent();
		}
	}

	public boolean GetSignalPresent() throws NA_Exception {
		final GetSignalPresentCommand command = new GetSignalPresentCommand();
		execute(this, command);
		// Same default as GetInLock: false when invoke did not assign result.
		return command.result;
	}

	/* GetSignalStrength() */
	/** Command: GetSignalStrength */
	protected class GetSignalStrengthCommand extends Command {
		protected double result;

		protected GetSignalStrengthCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getDemodulator().GetSignalStrength();
		}
	}

	public double GetSignalStrength() throws NA_Exception {
		final GetSignalStrengthCommand command = new GetSignalStrengthCommand();
		execute(this, command);
		// Returns 0.0 when invoke never assigned result, which is the same value a reading of zero
		// would give.
		return command.result;
	}

	/* GetLoopStress() */
	/** Command: GetLoopStress */
	protected class GetLoopStressCommand extends Command {
		protected double result;

		protected GetLoopStressCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getDemodulator().GetLoopStress();
		}
	}

	public double GetLoopStress() throws NA_Exception {
		final GetLoopStressCommand command = new GetLoopStressCommand();
		execute(this, command);
		// Same handling as GetSignalStrength: the double defaults to 0.0 when no reply was stored.
		return command.result;
	}

}
