/*
 * Exposes per-stream serial input and output settings by sending each call through the inherited
 * execute(this, ...) helper instead of calling the remote object directly. Each setter wraps its
 * arguments in a Command whose invoke() looks up the remote reference with getInputOutputSerial()
 * and forwards them. Each getter does the same but stores the reply in a result field, or in a
 * CommandAdapter, and reads it back once execute returns. retrieve() narrows getService() to the
 * serial interface, and getInputOutputSerial() casts what the inherited get() hands back to that
 * type. Input settings use the enum types imported from the input package; output settings use the
 * same-named types from the output package, written out in full.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputOutputSerialConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputOutputSerialConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitEncodingEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitOrderEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockModeEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockPolarityEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.DataPolarityEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.FrameLockStatusEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.IdlePatternEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ParityEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SourceEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.StopBitsEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncAsyncModeEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Adds serial-line settings on top of the inherited stream stub. Every public method takes a
 * stream index as its first argument and passes it unchanged to the matching remote call.
 */
public class InputOutputSerialConfigureCommandStub extends InputOutputStreamConfigureCommandStub implements NA_InputOutputSerialConfigureCommand
{
	/**
	 * Passes all three arguments straight to the superclass; this class declares no fields of its
	 * own, so all shared state lives in the base stub.
	 */
	public InputOutputSerialConfigureCommandStub(CORBARecovery recovery, CommandExecutor executor, String name)
	{
		super(recovery, executor, name);
	}

	/**
	 * Returns null when getService() yields null instead of narrowing it, so a missing service
	 * reaches the caller as a null result rather than as an exception from the helper.
	 */
	@Override
	protected NA_ConfigureCommand retrieve() throws RuntimeCredentialException, SystemException, NA_Exception 
	{
		org.omg.CORBA.Object object = getService();
		// In the standard generated CORBA helper, narrowing an object that is not of this IDL type
		// raises BAD_PARAM, a SystemException, which the throws clause lets propagate.
		return object == null ? null : NA_InputOutputSerialConfigureCommandHelper.narrow(object);
	}

	/**
	 * The cast succeeds only when get() returns an NA_InputOutputSerialConfigureCommand, such as
	 * the narrowed reference retrieve() produces. Every invoke() in this class calls this method,
	 * so the reference is fetched when the command runs, not when it is built.
	 */
	protected NA_InputOutputSerialConfigureCommand getInputOutputSerial() throws RuntimeCredentialException, SystemException, UserException
	{
		return (NA_InputOutputSerialConfigureCommand) get();
	}

	/**
	 * The anonymous Command captures stream and position, which is why both parameters are final.
	 * Nothing is returned, so the only visible outcome is whether execute throws.
	 */
	public void SetInputSyncPosition(final int stream, final SyncPositionEnum position) throws NA_Exception
	{
		execute(this, new Command()
		{
			@Override
			protected void invoke() throws Exception 
			{
				// Looks up the remote reference inside invoke(), so each run of this command uses
				// whatever get() returns at that moment.
				getInputOutputSerial().SetInputSyncPosition(stream, position);
			}
		});
	}
	/**
	 * Uses a CommandAdapter rather than a named Command subclass; the adapter's execute() returns
	 * the value and the adapter keeps it for getResult().
	 */
	public SyncPositionEnum GetInputSyncPosition(final int stream) throws NA_Exception 
	{
		CommandAdapter<SyncPositionEnum> adapter = new CommandAdapter<SyncPositionEnum>()
		{
			@Override
			public SyncPositionEnum execute() throws Exception
			{
				// The enum from the remote reply is handed back as the adapter's result without
				// conversion.
				return getInputOutputSerial().GetInputSyncPosition(stream);
			}
		};
		// The order matters: getResult() is read only after execute(this, adapter) returns,
		// because before that the adapter holds no reply.
		execute(this, adapter);
		return adapter.getResult();
	}
	/**
	 * Forwards the flywheel count as a plain int; this class applies no range check before the
	 * remote call.
	 */
	public void SetInputSyncFlywheel(final int stream, final int flywheel) throws NA_Exception
	{
		execute(this, new Command()
		{
			@Override
			protected void invoke() throws Exception 
			{
				getInputOutputSerial().SetInputSyncFlywheel(stream, flywheel);
			}
		});
	}
	/**
	 * getResult() is unboxed from Integer to int on return, so it must hold a value once execute
	 * finishes. A null there would raise NullPointerException during unboxing.
	 */
	public int GetInputSyncFlywheel(final int stream) throws NA_Exception 
	{
		CommandAdapter<Integer> adapter = new CommandAdapter<Integer>()
		{
			@Override
			public Integer execute() throws Exception
			{
				// The remote int is autoboxed to Integer to fit the CommandAdapter<Integer> type.
				return getInputOutputSerial().GetInputSyncFlywheel(stream);
			}
		};
		execute(this, adapter);
		return adapter.getResult();
	}
	/**
	 * Follows the same anonymous-Command pattern as the flywheel setter; check is forwarded
	 * untouched.
	 */
	public void SetInputSyncFramecheck(final int stream, final int check) throws NA_Exception
	{
		execute(this, new Command()
		{
			@Override
			protected void invoke() throws Exception 
			{
				getInputOutputSerial().SetInputSyncFramecheck(stream, check);
			}
		});
	}
	/**
	 * Like the flywheel getter, this unboxes the adapter's Integer result, so the same rule holds:
	 * a null result would raise NullPointerException.
	 */
	public int GetInputSyncFramecheck(final int stream) throws NA_Exception 
	{
		CommandAdapter<Integer> adapter = new CommandAdapter<Integer>()
		{
			@Override
			public Integer execute() throws Exception
			{
				return getInputOutputSerial().GetInputSyncFramecheck(stream);
			}
		};
		execute(this, adapter);
		return adapter.getResult();
	}

	/**
	 * A named, non-static inner Command. Being an inner class lets invoke() call the enclosing
	 * stub's getInputOutputSerial(). Its fields are set once in the constructor and only read in
	 * invoke().
	 */
	protected class SetInputBaudrateCommand extends Command
	{
		protected int stream;
		/**
		 * The baud rate is a double, so fractional rates pass through to the remote call without
		 * rounding.
		 */
		protected double rate;

		protected SetInputBaudrateCommand(int stream, double rate)
		{
			this.stream = stream;
			this.rate = rate;
		}

		@Override
		public void invoke() throws Exception 
		{
			// Reads stream and rate from fields rather than captured locals, so the values sent
			// are the ones stored at construction.
			getInputOutputSerial().SetInputBaudrate(stream, rate);
		}
	}
	
	/**
	 * Builds a fresh command object for each call, so concurrent calls never share argument
	 * fields.
	 */
	public void SetInputBaudrate(int stream, double rate) throws NA_Exception
	{
		execute(this, new SetInputBaudrateCommand(stream, rate));
	}
	/**
	 * Unlike the adapter-based getters, this command holds its own result field, which the outer
	 * method reads directly after execute.
	 */
	protected class GetInputBaudrateCommand extends Command
	{
		protected int stream;
		/**
		 * Starts at Java's default of 0.0; if execute returns without invoke having completed, the
		 * caller receives 0.0.
		 */
		protected double result;

		protected GetInputBaudrateCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			// Stores the remote reply in the field; the enclosing method reads it after execute
			// returns.
			result = getInputOutputSerial().GetInputBaudrate(stream);
		}
	}
	/**
	 * Reads command.result only after execute(this, command), so the caller sees the value from
	 * the last completed invoke.
	 */
	public double GetInputBaudrate(int stream) throws NA_Exception
	{
		GetInputBaudrateCommand command = new GetInputBaudrateCommand(stream);
		execute(this, command);
		return command.result;
	}
	/**
	 * Carries the bits-per-word value as an int, sent unchanged to the input side of the stream.
	 */
	protected class SetInputBitsPerWordCommand extends Command
	{
		protected int stream;
		protected int bits;

		protected SetInputBitsPerWordCommand(int stream, int bits)
		{
			this.stream = stream;
			this.bits = bits;
		}

		@Override
		public void invoke() throws Exception
		{
			getInputOutputSerial().SetInputBitsPerWord(stream, bits);
		}
	}
	public void SetInputBitsPerWord(int stream, int bits) throws NA_Exception
	{
		// A new command is built per call and discarded after execute returns.
		execute(this, new SetInputBitsPerWordCommand(stream, bits));
	}
	/**
	 * result is a primitive int defaulting to 0, so no unboxing step can fail here, unlike the
	 * CommandAdapter<Integer> getters.
	 */
	protected class GetInputBitsPerWordCommand extends Command
	{
		protected int stream;
		protected int result;

		protected GetInputBitsPerWordCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputBitsPerWord(stream);
		}
	}
	public int GetInputBitsPerWord(int stream) throws NA_Exception
	{
		GetInputBitsPerWordCommand command = new GetInputBitsPerWordCommand(stream);
		execute(this, command);
		// Returns 0 if execute comes back without invoke having stored a reply.
		return command.result;
	}
	/**
	 * Uses the input-package SyncAsyncModeEnum imported at the top; the output variant further
	 * down must be fully qualified because its simple name is the same.
	 */
	protected class SetInputSyncAsyncModeCommand extends Command
	{
		protected int stream;
		protected SyncAsyncModeEnum mode;

		protected SetInputSyncAsyncModeCommand(int stream, SyncAsyncModeEnum mode)
		{
			this.stream = stream;
			this.mode = mode;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputSyncAsyncMode(stream, mode);
		}
	}
	public void SetInputSyncAsyncMode(int stream, SyncAsyncModeEnum mode) throws NA_Exception
	{
		// The enum reference is stored as given, including null; this class passes it through
		// without checking.
		execute(this, new SetInputSyncAsyncModeCommand(stream, mode));
	}
	protected class GetInputSyncAsyncModeCommand extends Command
	{
		protected int stream;
		/**
		 * An object-typed result starts as null, so a caller can see null if invoke never assigned
		 * it.
		 */
		protected SyncAsyncModeEnum result;

		protected GetInputSyncAsyncModeCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputSyncAsyncMode(stream);
		}
	}
	public SyncAsyncModeEnum GetInputSyncAsyncMode(int stream) throws NA_Exception
	{
		GetInputSyncAsyncModeCommand command = new GetInputSyncAsyncModeCommand(stream);
		execute(this, command);
		// Returns whatever enum constant the remote side reported for this stream's input.
		return command.result;
	}
	/**
	 * Carries the input bit-encoding choice for one stream until invoke forwards it.
	 */
	protected class SetInputBitEncodingCommand extends Command
	{
		protected int stream;
		protected BitEncodingEnum encoding;

		protected SetInputBitEncodingCommand(int stream, BitEncodingEnum encoding)
		{
			this.stream = stream;
			this.encoding = encoding;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputBitEncoding(stream, encoding);
		}
	}
	public void SetInputBitEncoding(int stream, BitEncodingEnum encoding) throws NA_Exception
	{
		// Wraps the argument pair in a command so execute controls when and how the remote call
		// happens.
		execute(this, new SetInputBitEncodingCommand(stream, encoding));
	}
	protected class GetInputBitEncodingCommand extends Command
	{
		protected int stream;
		/**
		 * Defaults to null until invoke assigns the remote reply.
		 */
		protected BitEncodingEnum result;

		protected GetInputBitEncodingCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputBitEncoding(stream);
		}
	}
	public BitEncodingEnum GetInputBitEncoding(int stream) throws NA_Exception
	{
		GetInputBitEncodingCommand command = new GetInputBitEncodingCommand(stream);
		execute(this, command);
		// Returns the encoding stored by invoke, or null if invoke never stored one.
		return command.result;
	}
	/**
	 * Holds the input clock mode together with the target stream for a single remote set.
	 */
	protected class SetInputClockModeCommand extends Command
	{
		protected int stream;
		protected ClockModeEnum mode;

		protected SetInputClockModeCommand(int stream, ClockModeEnum mode)
		{
			this.stream = stream;
			this.mode = mode;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputClockMode(stream, mode);
		}
	}
	public void SetInputClockMode(int stream, ClockModeEnum mode) throws NA_Exception
	{
		// Same construct-then-execute pattern as the other setters; the command is not reused.
		execute(this, new SetInputClockModeCommand(stream, mode));
	}
	protected class GetInputClockModeCommand extends Command
	{
		protected int stream;
		protected ClockModeEnum result;

		protected GetInputClockModeCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			// The remote reply is assigned directly; no translation between enum types happens in
			// this class.
			result = getInputOutputSerial().GetInputClockMode(stream);
		}
	}
	public ClockModeEnum GetInputClockMode(int stream) throws NA_Exception
	{
		GetInputClockModeCommand command = new GetInputClockModeCommand(stream);
		execute(this, command);
		// Reads the field set by invoke after execute returns.
		return command.result;
	}
	/**
	 * Holds the input clock polarity; the separate data-polarity command below uses a different
	 * enum type.
	 */
	protected class SetInputClockPolarityCommand extends Command
	{
		protected int stream;
		protected ClockPolarityEnum polarity;

		protected SetInputClockPolarityCommand(int stream, ClockPolarityEnum polarity)
		{
			this.stream = stream;
			this.polarity = polarity;
		}

		@Override
		public void invoke() throws Exception 
		{
			// The polarity goes to the input-side remote setter; the output-side one takes the
			// output package's type.
			getInputOutputSerial().SetInputClockPolarity(stream, polarity);
		}
	}
	public void SetInputClockPolarity(int stream, ClockPolarityEnum polarity) throws NA_Exception
	{
		execute(this, new SetInputClockPolarityCommand(stream, polarity));
	}
	protected class GetInputClockPolarityCommand extends Command
	{
		protected int stream;
		protected ClockPolarityEnum result;

		protected GetInputClockPolarityCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputClockPolarity(stream);
		}
	}
	public ClockPolarityEnum GetInputClockPolarity(int stream) throws NA_Exception
	{
		GetInputClockPolarityCommand command = new GetInputClockPolarityCommand(stream);
		execute(this, command);
		// Returns null if execute completes without invoke assigning the field.
		return command.result;
	}
	/**
	 * Carries the input data polarity, a different setting from the clock polarity above, though
	 * the shape is identical.
	 */
	protected class SetInputDataPolarityCommand extends Command
	{
		protected int stream;
		protected DataPolarityEnum polarity;

		protected SetInputDataPolarityCommand(int stream, DataPolarityEnum polarity)
		{
			this.stream = stream;
			this.polarity = polarity;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputDataPolarity(stream, polarity);
		}
	}
	public void SetInputDataPolarity(int stream, DataPolarityEnum polarity) throws NA_Exception
	{
		execute(this, new SetInputDataPolarityCommand(stream, polarity));
	}
	protected class GetInputDataPolarityCommand extends Command
	{
		protected int stream;
		protected DataPolarityEnum result;

		protected GetInputDataPolarityCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputDataPolarity(stream);
		}
	}
	public DataPolarityEnum GetInputDataPolarity(int stream) throws NA_Exception
	{
		GetInputDataPolarityCommand command = new GetInputDataPolarityCommand(stream);
		execute(this, command);
		// Returns the data polarity reported for this stream's input.
		return command.result;
	}
	/**
	 * Holds the input bit order for one stream.
	 */
	protected class SetInputBitOrderCommand extends Command
	{
		protected int stream;
		protected BitOrderEnum order;

		protected SetInputBitOrderCommand(int stream, BitOrderEnum order)
		{
			this.stream = stream;
			this.order = order;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputBitOrder(stream, order);
		}
	}
	public void SetInputBitOrder(int stream, BitOrderEnum order) throws NA_Exception
	{
		execute(this, new SetInputBitOrderCommand(stream, order));
	}
	protected class GetInputBitOrderCommand extends Command
	{
		protected int stream;
		protected BitOrderEnum result;

		protected GetInputBitOrderCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputBitOrder(stream);
		}
	}
	public BitOrderEnum GetInputBitOrder(int stream) throws NA_Exception
	{
		GetInputBitOrderCommand command = new GetInputBitOrderCommand(stream);
		execute(this, command);
		// Returns the enum read back by invoke, or null if none was stored.
		return command.result;
	}
	/**
	 * Holds the input idle pattern as an enum choice, unlike the sync pattern below, which is raw
	 * bytes.
	 */
	protected class SetInputIdlePatternCommand extends Command
	{
		protected int stream;
		protected IdlePatternEnum pattern;

		protected SetInputIdlePatternCommand(int stream, IdlePatternEnum pattern)
		{
			this.stream = stream;
			this.pattern = pattern;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputIdlePattern(stream, pattern);
		}
	}
	public void SetInputIdlePattern(int stream, IdlePatternEnum pattern) throws NA_Exception
	{
		execute(this, new SetInputIdlePatternCommand(stream, pattern));
	}
	protected class GetInputIdlePatternCommand extends Command
	{
		protected int stream;
		protected IdlePatternEnum result;

		protected GetInputIdlePatternCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputIdlePattern(stream);
		}
	}
	public IdlePatternEnum GetInputIdlePattern(int stream) throws NA_Exception
	{
		GetInputIdlePatternCommand command = new GetInputIdlePatternCommand(stream);
		execute(this, command);
		// Returns the idle pattern reported by the remote side.
		return command.result;
	}
	/**
	 * The only input setter that carries both an array and a separate length; both reach the
	 * remote call unchanged.
	 */
	protected class SetInputSyncPatternCommand extends Command
	{
		protected int stream;
		protected byte[] pattern;
		protected int length;

		protected SetInputSyncPatternCommand(int stream, byte[] pattern, int length)
		{
			this.stream = stream;
			// Keeps a reference to the caller's array, not a copy, so changes made to it before
			// invoke runs are what gets sent.
			this.pattern = pattern;
			this.length = length;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputSyncPattern(stream, pattern, length);
		}
	}
	/**
	 * pattern and length are forwarded as separate arguments exactly as the caller gave them.
	 */
	public void SetInputSyncPattern(int stream, byte[] pattern, int length) throws NA_Exception
	{
		execute(this, new SetInputSyncPatternCommand(stream, pattern, length));
	}
	/**
	 * Carries the caller's IntHolder through to the remote call so the returned length can reach
	 * the caller.
	 */
	protected class GetInputSyncPatternCommand extends Command
	{
		protected int stream;
		/**
		 * IntHolder is the standard CORBA out-parameter wrapper; the remote call sets its value
		 * field.
		 */
		protected IntHolder length;
		protected byte[] result;

		protected GetInputSyncPatternCommand(int stream, IntHolder length)
		{
			this.stream = stream;
			this.length = length;
		}

		@Override
		public void invoke() throws Exception 
		{
			// The byte array comes back as the return value, while the length arrives through the
			// shared holder's value field.
			result = getInputOutputSerial().GetInputSyncPattern(stream, length);
		}
	}
	/**
	 * Because the caller's own holder object is passed down, length.value holds the remote length
	 * after this method returns, alongside the returned array.
	 */
	public byte[] GetInputSyncPattern(int stream, IntHolder length) throws NA_Exception
	{
		GetInputSyncPatternCommand command = new GetInputSyncPatternCommand(stream, length);
		execute(this, command);
		return command.result;
	}
	/**
	 * Holds the input parity choice for one stream.
	 */
	protected class SetInputParityCommand extends Command
	{
		protected int stream;
		protected ParityEnum parity;

		protected SetInputParityCommand(int stream, ParityEnum parity)
		{
			this.stream = stream;
			this.parity = parity;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputParity(stream, parity);
		}
	}
	public void SetInputParity(int stream, ParityEnum parity) throws NA_Exception
	{
		execute(this, new SetInputParityCommand(stream, parity));
	}
	protected class GetInputParityCommand extends Command
	{
		protected int stream;
		protected ParityEnum result;

		protected GetInputParityCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputParity(stream);
		}
	}
	public ParityEnum GetInputParity(int stream) throws NA_Exception
	{
		GetInputParityCommand command = new GetInputParityCommand(stream);
		execute(this, command);
		// Returns the parity reported for the stream's input, or null if invoke did not assign it.
		return command.result;
	}
	/**
	 * Holds the input stop-bits choice as an enum rather than a number.
	 */
	protected class SetInputStopBitsCommand extends Command
	{
		protected int stream;
		protected StopBitsEnum stopbits;

		protected SetInputStopBitsCommand(int stream, StopBitsEnum stopbits)
		{
			this.stream = stream;
			this.stopbits = stopbits;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputStopBits(stream, stopbits);
		}
	}
	public void SetInputStopBits(int stream, StopBitsEnum stopbits) throws NA_Exception
	{
		execute(this, new SetInputStopBitsCommand(stream, stopbits));
	}
	protected class GetInputStopBitsCommand extends Command
	{
		protected int stream;
		protected StopBitsEnum result;

		protected GetInputStopBitsCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputStopBits(stream);
		}
	}
	public StopBitsEnum GetInputStopBits(int stream) throws NA_Exception
	{
		GetInputStopBitsCommand command = new GetInputStopBitsCommand(stream);
		execute(this, command);
		// Returns the stop-bits enum read back from the remote side.
		return command.result;
	}
	/**
	 * Holds the input source selection for one stream.
	 */
	protected class SetInputSourceCommand extends Command
	{
		protected int stream;
		protected SourceEnum source;

		protected SetInputSourceCommand(int stream, SourceEnum source)
		{
			this.stream = stream;
			this.source = source;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetInputSource(stream, source);
		}
	}
	public void SetInputSource(int stream, SourceEnum source) throws NA_Exception
	{
		execute(this, new SetInputSourceCommand(stream, source));
	}
	protected class GetInputSourceCommand extends Command
	{
		protected int stream;
		protected SourceEnum result;

		protected GetInputSourceCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputSource(stream);
		}
	}
	public SourceEnum GetInputSource(int stream) throws NA_Exception
	{
		GetInputSourceCommand command = new GetInputSourceCommand(stream);
		execute(this, command);
		// Returns the source reported for this stream's input.
		return command.result;
	}
	/**
	 * A read-only status query: there is no matching setter, and the result is a primitive
	 * boolean.
	 */
	protected class GetInputInBitLockCommand extends Command
	{
		protected int stream;
		/**
		 * Defaults to false, so a call where invoke never completes reads as "not in bit lock".
		 */
		protected boolean result;

		protected GetInputInBitLockCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputInBitLock(stream);
		}
	}
	public boolean GetInputInBitLock(int stream) throws NA_Exception
	{
		GetInputInBitLockCommand command = new GetInputInBitLockCommand(stream);
		execute(this, command);
		// Returns the bit-lock flag that invoke stored.
		return command.result;
	}
	/**
	 * Another read-only status query, reporting frame lock as an enum rather than a boolean.
	 */
	protected class GetInputFrameLockStatusCommand extends Command
	{
		protected int stream;
		protected FrameLockStatusEnum result;

		protected GetInputFrameLockStatusCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputFrameLockStatus(stream);
		}
	}
	public FrameLockStatusEnum GetInputFrameLockStatus(int stream) throws NA_Exception
	{
		GetInputFrameLockStatusCommand command = new GetInputFrameLockStatusCommand(stream);
		execute(this, command);
		return command.result;
	}
	/**
	 * Read-only query with no setter in this class; the result is a primitive int defaulting to 0.
	 */
	protected class GetInputMaxFrameLengthCommand extends Command
	{
		protected int stream;
		protected int result;

		protected GetInputMaxFrameLengthCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetInputMaxFrameLength(stream);
		}
	}
	public int GetInputMaxFrameLength(int stream) throws NA_Exception
	{
		GetInputMaxFrameLengthCommand command = new GetInputMaxFrameLengthCommand(stream);
		execute(this, command);
		// Returns the maximum frame length reported for the stream's input, or 0 if no reply was
		// stored.
		return command.result;
	}
	/**
	 * Start of the output-side commands; they mirror the input ones but call the Output remote
	 * methods.
	 */
	protected class SetOutputBaudrateCommand extends Command
	{
		protected int stream;
		protected double rate;

		protected SetOutputBaudrateCommand(int stream, double rate)
		{
			this.stream = stream;
			this.rate = rate;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputBaudrate(stream, rate);
		}
	}
	public void SetOutputBaudrate(int stream, double rate) throws NA_Exception
	{
		// Sets the output baud rate independently of the input rate set through SetInputBaudrate.
		execute(this, new SetOutputBaudrateCommand(stream, rate));
	}
	protected class GetOutputBaudrateCommand extends Command
	{
		protected int stream;
		/**
		 * Defaults to 0.0 until invoke stores the remote reply.
		 */
		protected double result;

		protected GetOutputBaudrateCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputBaudrate(stream);
		}
	}
	public double GetOutputBaudrate(int stream) throws NA_Exception
	{
		GetOutputBaudrateCommand command = new GetOutputBaudrateCommand(stream);
		execute(this, command);
		// Returns the output rate read back from the remote side.
		return command.result;
	}
	/**
	 * Holds the output bits-per-word value for one stream.
	 */
	protected class SetOutputBitsPerWordCommand extends Command
	{
		protected int stream;
		protected int bits;

		protected SetOutputBitsPerWordCommand(int stream, int bits)
		{
			this.stream = stream;
			this.bits = bits;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputBitsPerWord(stream, bits);
		}
	}
	public void SetOutputBitsPerWord(int stream, int bits) throws NA_Exception
	{
		execute(this, new SetOutputBitsPerWordCommand(stream, bits));
	}
	protected class GetOutputBitsPerWordCommand extends Command
	{
		protected int stream;
		protected int result;

		protected GetOutputBitsPerWordCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputBitsPerWord(stream);
		}
	}
	public int GetOutputBitsPerWord(int stream) throws NA_Exception
	{
		GetOutputBitsPerWordCommand command = new GetOutputBitsPerWordCommand(stream);
		execute(this, command);
		// Returns the output word size reported by the remote side.
		return command.result;
	}
	protected class SetOutputSyncAsyncModeCommand extends Command
	{
		protected int stream;
		/**
		 * Fully qualified because SyncAsyncModeEnum is already imported from the input package;
		 * the two types cannot be swapped.
		 */
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum mode;

		protected SetOutputSyncAsyncModeCommand(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum mode)
		{
			this.stream = stream;
			this.mode = mode;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputSyncAsyncMode(stream, mode);
		}
	}
	/**
	 * Callers must pass the output-package enum; passing the input one fails to compile.
	 */
	public void SetOutputSyncAsyncMode(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum mode) throws NA_Exception
	{
		execute(this, new SetOutputSyncAsyncModeCommand(stream, mode));
	}
	protected class GetOutputSyncAsyncModeCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum result;

		protected GetOutputSyncAsyncModeCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputSyncAsyncMode(stream);
		}
	}
	public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum GetOutputSyncAsyncMode(int stream) throws NA_Exception
	{
		GetOutputSyncAsyncModeCommand command = new GetOutputSyncAsyncModeCommand(stream);
		execute(this, command);
		// Returns the output sync/async mode, typed with the output package's enum.
		return command.result;
	}
	/**
	 * Output bit encoding uses its own enum type, separate from the input encoding's.
	 */
	protected class SetOutputBitEncodingCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum encoding;

		protected SetOutputBitEncodingCommand(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum encoding)
		{
			this.stream = stream;
			this.encoding = encoding;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputBitEncoding(stream, encoding);
		}
	}
	public void SetOutputBitEncoding(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum encoding) throws NA_Exception
	{
		execute(this, new SetOutputBitEncodingCommand(stream, encoding));
	}
	protected class GetOutputBitEncodingCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum result;

		protected GetOutputBitEncodingCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputBitEncoding(stream);
		}
	}
	public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum GetOutputBitEncoding(int stream) throws NA_Exception
	{
		GetOutputBitEncodingCommand command = new GetOutputBitEncodingCommand(stream);
		execute(this, command);
		// Returns the encoding reported for this stream's output.
		return command.result;
	}
	/**
	 * Holds the output clock mode for one stream.
	 */
	protected class SetOutputClockModeCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum mode;

		protected SetOutputClockModeCommand(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum mode)
		{
			this.stream = stream;
			this.mode = mode;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputClockMode(stream, mode);
		}
	}
	public void SetOutputClockMode(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum mode) throws NA_Exception
	{
		execute(this, new SetOutputClockModeCommand(stream, mode));
	}
	protected class GetOutputClockModeCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum result;

		protected GetOutputClockModeCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputClockMode(stream);
		}
	}
	public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum GetOutputClockMode(int stream) throws NA_Exception
	{
		GetOutputClockModeCommand command = new GetOutputClockModeCommand(stream);
		execute(this, command);
		// Returns the output clock mode, or null if invoke never assigned it.
		return command.result;
	}
	/**
	 * Holds the output clock polarity, typed from the output package.
	 */
	protected class SetOutputClockPolarityCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum polarity;

		protected SetOutputClockPolarityCommand(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum polarity)
		{
			this.stream = stream;
			this.polarity = polarity;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputClockPolarity(stream, polarity);
		}
	}
	public void SetOutputClockPolarity(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum polarity) throws NA_Exception
	{
		execute(this, new SetOutputClockPolarityCommand(stream, polarity));
	}
	protected class GetOutputClockPolarityCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum result;

		protected GetOutputClockPolarityCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputClockPolarity(stream);
		}
	}
	public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum GetOutputClockPolarity(int stream) throws NA_Exception
	{
		GetOutputClockPolarityCommand command = new GetOutputClockPolarityCommand(stream);
		execute(this, command);
		// Returns the clock polarity reported for the output side.
		return command.result;
	}
	/**
	 * Holds the output data polarity for one stream.
	 */
	protected class SetOutputDataPolarityCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum polarity;

		protected SetOutputDataPolarityCommand(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum polarity)
		{
			this.stream = stream;
			this.polarity = polarity;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputDataPolarity(stream, polarity);
		}
	}
	public void SetOutputDataPolarity(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum polarity) throws NA_Exception
	{
		execute(this, new SetOutputDataPolarityCommand(stream, polarity));
	}
	protected class GetOutputDataPolarityCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum result;

		protected GetOutputDataPolarityCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputDataPolarity(stream);
		}
	}
	public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum GetOutputDataPolarity(int stream) throws NA_Exception
	{
		GetOutputDataPolarityCommand command = new GetOutputDataPolarityCommand(stream);
		execute(this, command);
		// Returns the output data polarity read back by invoke.
		return command.result;
	}
	/**
	 * Holds the output bit order, typed from the output package.
	 */
	protected class SetOutputBitOrderCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum order;

		protected SetOutputBitOrderCommand(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum order)
		{
			this.stream = stream;
			this.order = order;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputBitOrder(stream, order);
		}
	}
	public void SetOutputBitOrder(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum order) throws NA_Exception
	{
		execute(this, new SetOutputBitOrderCommand(stream, order));
	}
	protected class GetOutputBitOrderCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum result;

		protected GetOutputBitOrderCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputBitOrder(stream);
		}
	}
	public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum GetOutputBitOrder(int stream) throws NA_Exception
	{
		GetOutputBitOrderCommand command = new GetOutputBitOrderCommand(stream);
		execute(this, command);
		// Returns the output bit order reported by the remote side.
		return command.result;
	}
	/**
	 * Holds the output idle pattern as an enum; the output side here has no byte-array sync
	 * pattern counterpart.
	 */
	protected class SetOutputIdlePatternCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum pattern;

		protected SetOutputIdlePatternCommand(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum pattern)
		{
			this.stream = stream;
			this.pattern = pattern;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputIdlePattern(stream, pattern);
		}
	}
	public void SetOutputIdlePattern(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum pattern) throws NA_Exception
	{
		execute(this, new SetOutputIdlePatternCommand(stream, pattern));
	}
	protected class GetOutputIdlePatternCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum result;

		protected GetOutputIdlePatternCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputIdlePattern(stream);
		}
	}
	public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum GetOutputIdlePattern(int stream) throws NA_Exception
	{
		GetOutputIdlePatternCommand command = new GetOutputIdlePatternCommand(stream);
		execute(this, command);
		// Returns the output idle pattern, or null if none was stored.
		return command.result;
	}
	/**
	 * Holds the output parity choice for one stream.
	 */
	protected class SetOutputParityCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum parity;

		protected SetOutputParityCommand(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum parity)
		{
			this.stream = stream;
			this.parity = parity;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputParity(stream, parity);
		}
	}
	public void SetOutputParity(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum parity) throws NA_Exception
	{
		execute(this, new SetOutputParityCommand(stream, parity));
	}
	protected class GetOutputParityCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum result;

		protected GetOutputParityCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputParity(stream);
		}
	}
	public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum GetOutputParity(int stream) throws NA_Exception
	{
		GetOutputParityCommand command = new GetOutputParityCommand(stream);
		execute(this, command);
		// Returns the parity reported for the output side.
		return command.result;
	}
	/**
	 * Holds the output stop-bits enum for one stream, the last output setting in this class.
	 */
	protected class SetOutputStopBitsCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum stopbits;

		protected SetOutputStopBitsCommand(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum stopbits)
		{
			this.stream = stream;
			this.stopbits = stopbits;
		}

		@Override
		public void invoke() throws Exception 
		{
			getInputOutputSerial().SetOutputStopBits(stream, stopbits);
		}
	}
	public void SetOutputStopBits(int stream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum stopbits) throws NA_Exception
	{
		// Forwards the stop-bits choice to the output side through execute, like every other
		// setter here.
		execute(this, new SetOutputStopBitsCommand(stream, stopbits));
	}
	protected class GetOutputStopBitsCommand extends Command
	{
		protected int stream;
		protected com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum result;

		protected GetOutputStopBitsCommand(int stream)
		{
			this.stream = stream;
		}

		@Override
		public void invoke() throws Exception 
		{
			result = getInputOutputSerial().GetOutputStopBits(stream);
		}
	}
	public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum GetOutputStopBits(int stream) throws NA_Exception
	{
		GetOutputStopBitsCommand command = new GetOutputStopBitsCommand(stream);
		execute(this, command);
		// Returns the output stop-bits value stored by invoke, or null if invoke did not complete.
		return command.result;
	}
}
