/*
 * Sends every call of the NA_InputStreamConfigureCommand interface through a small Command object
 * handed to the inherited execute method, rather than calling the remote object directly. Each
 * public method builds a command from its arguments and passes it, with this stub, to execute.
 * Getters then read the value the command stored in its result field. A command resolves the
 * remote reference through getInputStream only when invoke runs, not when the command is built.
 * The cast in getInputStream relies on retrieve having narrowed the inherited service to the
 * input-stream interface.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputStreamConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputStreamConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class InputStreamConfigureCommandStub extends StreamConfigureCommandStub implements NA_InputStreamConfigureCommand {

	public InputStreamConfigureCommandStub(CORBARecovery recovery, CommandExecutor executor, String path) {
		super(recovery, executor, path);
	}

	/**
	 * Narrows the NA_ConfigureCommand from getService so the object behind get() is of the
	 * input-stream interface. A null service is returned as null and is never passed to narrow.
	 */
	@Override
	protected NA_ConfigureCommand retrieve() throws RuntimeCredentialException, SystemException, NA_Exception {
		final NA_ConfigureCommand r = getService();
		return r == null ? null : NA_InputStreamConfigureCommandHelper.narrow(r);
	}

	/**
	 * The cast assumes get() yields the object narrowed by retrieve. Any other type would throw
	 * ClassCastException inside a command's invoke, not when the stub is built.
	 */
	protected NA_InputStreamConfigureCommand getInputStream() throws RuntimeCredentialException, SystemException, UserException {
		return (NA_InputStreamConfigureCommand)get();
	}

	/**
	 * The fields capture the call's arguments, so the remote call happens only when execute runs
	 * invoke, not in the constructor.
	 */
	protected class SetInputStartCommand extends Command {

		protected int stream;
		protected boolean start;

		protected SetInputStartCommand(int stream, boolean start) {
			this.stream = stream;
			this.start = start;
		}

		@Override
		public void invoke() throws Exception {
			getInputStream().SetInputStart(stream, start);
		}
	}

	@Override
	public void SetInputStart(int stream, boolean start) throws NA_Exception {
		execute(this, new SetInputStartCommand(stream, start));
	}

	/**
	 * The boolean result stays false until invoke assigns it, and GetInputStarted reads it only
	 * after execute returns.
	 */
	protected class GetInputStartedCommand extends Command {

		protected int stream;
		protected boolean result;

		protected GetInputStartedCommand(int stream) {
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception {
			result = getInputStream().GetInputStarted(stream);
		}
	}

	/**
	 * If execute returns without invoke having stored a value, this returns the default false, the
	 * same as a remote false.
	 */
	@Override
	public boolean GetInputStarted(int stream) throws NA_Exception {
		final GetInputStartedCommand command = new GetInputStartedCommand(stream);
		execute(this, command);
		return command.result;
	}

	protected class SetInputChannelCountCommand extends Command {

		protected int stream;
		protected int count;

		protected SetInputChannelCountCommand(int stream, int count) {
			this.stream = stream;
			this.count = count;
		}

		@Override
		public void invoke() throws Exception {
			getInputStream().SetInputChannelCount(stream, count);
		}
	}

	/**
	 * The channels parameter is stored as the command's count field and forwarded in the same
	 * (stream, count) order to SetInputChannelCount.
	 */
	@Override
	public void SetInputChannelCount(int stream, int channels) throws NA_Exception {
		execute(this, new SetInputChannelCountCommand(stream, channels));
	}

	protected class GetInputChannelCountCommand extends Command {

		protected int stream;
		protected int result;

		protected GetInputChannelCountCommand(int stream) {
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception {
			result = getInputStream().GetInputChannelCount(stream);
		}
	}

	/**
	 * If invoke never assigned result, this returns 0, which callers cannot tell apart from a real
	 * zero count.
	 */
	@Override
	public int GetInputChannelCount(int stream) throws NA_Exception {
		final GetInputChannelCountCommand command = new GetInputChannelCountCommand(stream);
		execute(this, command);
		return command.result;
	}

	protected class SetInputSampleTimeCommand extends Command {

		protected int stream;
		protected double time;

		protected SetInputSampleTimeCommand(int stream, double time) {
			this.stream = stream;
			this.time = time;
		}

		@Override
		public void invoke() throws Exception {
			getInputStream().SetInputSampleTime(stream, time);
		}
	}

	@Override
	public void SetInputSampleTime(int stream, double time) throws NA_Exception {
		execute(this, new SetInputSampleTimeCommand(stream, time));
	}

	protected class GetInputSampleTimeCommand extends Command {

		protected int stream;
		protected double result;

		protected GetInputSampleTimeCommand(int stream) {
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception {
			result = getInputStream().GetInputSampleTime(stream);
		}
	}

	/**
	 * The double result defaults to 0.0 when execute completes without invoke setting it.
	 */
	@Override
	public double GetInputSampleTime(int stream) throws NA_Exception {
		final GetInputSampleTimeCommand command = new GetInputSampleTimeCommand(stream);
		execute(this, command);
		return command.result;
	}

	protected class GetInputCountCommand extends Command {

		protected int stream;
		protected int result;

		protected GetInputCountCommand(int stream) {
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception {
			result = getInputStream().GetInputCount(stream);
		}
	}

	@Override
	public int GetInputCount(int stream) throws NA_Exception {
		final GetInputCountCommand command = new GetInputCountCommand(stream);
		execute(this, command);
		return command.result;
	}

	protected class GetInputErrorCountCommand extends Command {

		protected int stream;
		protected int result;

		protected GetInputErrorCountCommand(int stream) {
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception {
			result = getInputStream().GetInputErrorCount(stream);
		}
	}

	/**
	 * Reads the error count the command stored, or 0 if invoke did not run to completion.
	 */
	@Override
	public int GetInputErrorCount(int stream) throws NA_Exception {
		final GetInputErrorCountCommand command = new GetInputErrorCountCommand(stream);
		execute(this, command);
		return command.result;
	}

	/**
	 * Carries no result field, so ClearInputErrorCount returns nothing and its only effect is the
	 * remote call.
	 */
	protected class ClearInputErrorCountCommand extends Command {

		protected int stream;

		protected ClearInputErrorCountCommand(int stream) {
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception {
			getInputStream().ClearInputErrorCount(stream);
		}
	}

	@Override
	public void ClearInputErrorCount(int stream) throws NA_Exception {
		execute(this, new ClearInputErrorCountCommand(stream));
	}

	protected class GetInputBufferMemoryInUseCommand extends Command {

		protected int stream;
		protected double result;

		protected GetInputBufferMemoryInUseCommand(int stream) {
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception {
			result = getInputStream().GetInputBufferMemoryInUse(stream);
		}
	}

	/**
	 * As with the other getters, the buffer memory figure is 0.0 if execute returns before invoke
	 * assigns it.
	 */
	@Override
	public double GetInputBufferMemoryInUse(int stream) throws NA_Exception {
		final GetInputBufferMemoryInUseCommand command = new GetInputBufferMemoryInUseCommand(stream);
		execute(this, command);
		return command.result;
	}

	/**
	 * The StreamEnum is stored as given, null included, with no check before the remote call.
	 */
	protected class SetInputStreamTypeCommand extends Command {

		protected int stream;
		protected StreamEnum type;

		protected SetInputStreamTypeCommand(int stream, StreamEnum type) {
			this.stream = stream;
			this.type = type;
		}

		@Override
		public void invoke() throws Exception {
			getInputStream().SetInputStreamType(stream, type);
		}
	}

	@Override
	public void SetInputStreamType(int stream, StreamEnum streamType) throws NA_Exception {
		execute(this, new SetInputStreamTypeCommand(stream, streamType));
	}

	protected class GetInputStreamTypeCommand extends Command {

		protected int stream;
		protected StreamEnum result;

		protected GetInputStreamTypeCommand(int stream) {
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception {
			result = getInputStream().GetInputStreamType(stream);
		}
	}

	/**
	 * Because result is an object reference, this returns null rather than any StreamEnum value
	 * when invoke never assigned it.
	 */
	@Override
	public StreamEnum GetInputStreamType(int stream) throws NA_Exception {
		final GetInputStreamTypeCommand command = new GetInputStreamTypeCommand(stream);
		execute(this, command);
		return command.result;
	}
}
