/*
 * Exposes the serial input configuration interface as a client-side stub that never calls the
 * remote object directly. Each operation wraps its remote call in a command object and hands it to
 * the inherited execute(this, command). Inside the command, the remote reference is fetched
 * through getInputSerial(), which casts whatever the inherited get() returns, while retrieve()
 * supplies a reference narrowed from getService(). Query commands store the remote answer on the
 * command object, and the public method reads it back only after execute returns. Two equivalent
 * forms are used: anonymous Command or CommandAdapter instances at the top, and named protected
 * inner classes for the rest.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandHelper;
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

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Adds the serial-specific operations on top of the stream-level stub it extends. It declares no
 * fields of its own, so all reference and execution handling lives in the superclass.
 */
public class InputSerialConfigureCommandStub extends InputStreamConfigureCommandStub implements NA_InputSerialConfigureCommand {
  /**
   * All three collaborators go unchanged to the superclass constructor, and nothing here checks
   * them for null.
   */
  public InputSerialConfigureCommandStub(CORBARecovery recovery, CommandExecutor executor, String name) {
    super(recovery, executor, name);
  }

  /**
   * Turns the generic reference from getService() into the serial interface type. A null service
   * is returned as null without narrowing, so callers of retrieve must handle a missing reference.
   * A non-null reference that does not support the serial interface makes the generated helper's
   * narrow throw CORBA BAD_PARAM rather than return null.
   */
  protected com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand retrieve() throws com.sybero.CORBA.util.RuntimeCredentialException, SystemException, NA_Exception {
    NA_ConfigureCommand ref = getService();
    if (ref == null) return null;
    return NA_InputSerialConfigureCommandHelper.narrow(ref);
  }

  /**
   * Every command body below goes through this method, so it is the one place that assumes the
   * inherited get() result is the serial interface. If get() yields another type, the cast throws
   * ClassCastException. A null passes through the cast unchanged and only fails when a method is
   * called on it.
   */
  protected NA_InputSerialConfigureCommand getInputSerial() throws com.sybero.CORBA.util.RuntimeCredentialException, SystemException, UserException {
    return (NA_InputSerialConfigureCommand)get();
  }

  /**
   * The parameters are final so the anonymous Command can capture them, and invoke makes the
   * remote call with exactly those values. There is no result to read back after execute, so the
   * method simply returns once execute does.
   */
  public void SetInputSyncPosition(final int stream,final SyncPositionEnum position) throws NA_Exception {
    Command command = new Command() {
      protected void invoke() throws Exception {
        getInputSerial().SetInputSyncPosition(stream,position);
      }
    };
    execute(this,command);
  }

  /**
   * CommandAdapter's typed execute() returns the remote value, and getResult() is read only after
   * execute(this, command) has returned. Reading it earlier, or swapping the two statements, would
   * not see the value produced by this run.
   */
  public SyncPositionEnum GetInputSyncPosition(final int stream) throws NA_Exception {
    CommandAdapter<SyncPositionEnum> command = new CommandAdapter<SyncPositionEnum>() {
      public SyncPositionEnum execute() throws Exception {
        return getInputSerial().GetInputSyncPosition(stream);
      }
    };
    execute(this,command);
    return command.getResult();
  }

  /**
   * Same anonymous setter form as the sync position setter. The flywheel count is forwarded as a
   * plain int with no local range check.
   */
  public void SetInputSyncFlywheel(final int stream,final int input_flywheel) throws NA_Exception {
    Command command = new Command() {
      protected void invoke() throws Exception {
        getInputSerial().SetInputSyncFlywheel(stream,input_flywheel);
      }
    };
    execute(this,command);
  }

  /**
   * The adapter is typed Integer, so the remote int is boxed inside execute() and auto-unboxed on
   * return. If getResult() yields null, that unboxing throws NullPointerException instead of
   * returning 0.
   */
  public int GetInputSyncFlywheel(final int stream) throws NA_Exception {
    CommandAdapter<Integer> command = new CommandAdapter<Integer>() {
      public Integer execute() throws Exception {
        return getInputSerial().GetInputSyncFlywheel(stream);
      }
    };
    execute(this,command);
    return command.getResult();
  }

  /**
   * Anonymous setter form again. Stream and framecheck values reach the remote call exactly as
   * passed.
   */
  public void SetInputSyncFramecheck(final int stream,final int input_framecheck) throws NA_Exception {
    Command command = new Command() {
      protected void invoke() throws Exception {
        getInputSerial().SetInputSyncFramecheck(stream,input_framecheck);
      }
    };
    execute(this,command);
  }

  /**
   * Same boxing round trip as the flywheel getter, including the NullPointerException if the
   * adapter's result is null when it is unboxed.
   */
  public int GetInputSyncFramecheck(final int stream) throws NA_Exception {
    CommandAdapter<Integer> command = new CommandAdapter<Integer>() {
      public Integer execute() throws Exception {
        return getInputSerial().GetInputSyncFramecheck(stream);
      }
    };
    execute(this,command);
    return command.getResult();
  }


  /**
   * Named command form used from here on: constructor arguments are copied into fields so invoke
   * can make the remote call later with the same values. Stream and rate are forwarded unchanged,
   * with no range check on either.
   */
  protected class SetInputBaudrateCommand extends Command {
    protected int stream;
    protected double rate;
    protected SetInputBaudrateCommand(int stream,double rate) {
      this.stream = stream;
      this.rate = rate;
    }
    /**
     * The reference is looked up through getInputSerial() on every invocation rather than held by
     * the command, so each run uses whatever get() returns at that moment.
     */
    public void invoke() throws Exception {
      getInputSerial().SetInputBaudrate(stream,rate);
    }
  }

  /**
   * A new command object is built on every call, so separate calls never share argument fields.
   */
  public void SetInputBaudrate(int stream,double rate) throws NA_Exception {
    SetInputBaudrateCommand command = new SetInputBaudrateCommand(stream,rate);
    execute(this,command);
  }

  /**
   * Getter form: invoke writes the remote answer into result, and the public method reads that
   * field after execute returns. Until invoke assigns it, result keeps Java's default of 0.0.
   */
  protected class  GetInputBaudrateCommand extends Command {
    protected int stream;
    protected double result;
    protected GetInputBaudrateCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      result = getInputSerial().GetInputBaudrate(stream);
    }
  }

  /**
   * Reads command.result directly rather than through an accessor. Because each call creates its
   * own command, concurrent calls cannot overwrite each other's result.
   */
  public double GetInputBaudrate(int stream) throws NA_Exception {
    GetInputBaudrateCommand command = new GetInputBaudrateCommand(stream);
    execute(this,command);
    return command.result;
  }

  protected class SetInputBitsPerWordCommand extends Command {
    protected int stream;
    protected int bits;
    protected SetInputBitsPerWordCommand(int stream,int bits) {
      this.stream = stream;
      this.bits = bits;
    }
    public void invoke() throws Exception {
      getInputSerial().SetInputBitsPerWord(stream,bits);
    }
  }

  public void SetInputBitsPerWord(int stream,int bits) throws NA_Exception {
    SetInputBitsPerWordCommand command = new SetInputBitsPerWordCommand(stream,bits);
    execute(this,command);
  }

  /**
   * Same getter form as the baud rate query, with an int result that stays 0 until invoke assigns
   * it.
   */
  protected class  GetInputBitsPerWordCommand extends Command {
    protected int stream;
    protected int result;
    protected GetInputBitsPerWordCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      result = getInputSerial().GetInputBitsPerWord(stream);
    }
  }

  /**
   * Example: for stream 2 this builds GetInputBitsPerWordCommand(2), execute runs invoke, invoke
   * stores the remote value (say 8) in result, and 8 is returned.
   */
  public int GetInputBitsPerWord(int stream) throws NA_Exception {
    GetInputBitsPerWordCommand command = new GetInputBitsPerWordCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get Mode for Serial Input Stream
   ********************************************************************************/
  protected class SetInputSyncAsyncModeCommand extends Command {
    /**
     * The enum reference is stored as given, so a null mode is not rejected here and reaches the
     * remote call as is.
     */
    protected int stream;
    protected SyncAsyncModeEnum mode;
    protected SetInputSyncAsyncModeCommand(int stream,SyncAsyncModeEnum mode) {
      this.stream = stream;
      this.mode = mode;
    }
    public void invoke() throws Exception {
      getInputSerial().SetInputSyncAsyncMode(stream,mode);
    }
  }

  public void SetInputSyncAsyncMode(int stream,SyncAsyncModeEnum mode) throws NA_Exception {
    SetInputSyncAsyncModeCommand command = new SetInputSyncAsyncModeCommand(stream,mode);
    execute(this,command);
  }

  /**
   * The result is an object type, so it stays null rather than holding any enum constant until
   * invoke stores the remote answer.
   */
  protected class  GetInputSyncAsyncModeCommand extends Command {
    protected int stream;
    protected SyncAsyncModeEnum result;
    protected GetInputSyncAsyncModeCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      result = getInputSerial().GetInputSyncAsyncMode(stream);
    }
  }

  /**
   * Returns null if execute returns without invoke having assigned result.
   */
  public SyncAsyncModeEnum GetInputSyncAsyncMode(int stream) throws NA_Exception {
    GetInputSyncAsyncModeCommand command = new GetInputSyncAsyncModeCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get BitEncoding for Serial Input Stream
   ********************************************************************************/
  protected class SetInputBitEncodingCommand extends Command {
    protected int stream;
    protected BitEncodingEnum encoding;
    protected SetInputBitEncodingCommand(int stream,BitEncodingEnum encoding) {
      this.stream = stream;
      this.encoding = encoding;
    }
    /**
     * Same setter shape as the mode command; the encoding enum goes to the remote call with no
     * local validation.
     */
    public void invoke() throws Exception {
      getInputSerial().SetInputBitEncoding(stream,encoding);
    }
  }

  public void SetInputBitEncoding(int stream,BitEncodingEnum encoding) throws NA_Exception {
    SetInputBitEncodingCommand command = new SetInputBitEncodingCommand(stream,encoding);
    execute(this,command);
  }

  protected class  GetInputBitEncodingCommand extends Command {
    protected int stream;
    protected BitEncodingEnum result;
    protected GetInputBitEncodingCommand(int stream) {
      this.stream = stream;
    }
    /**
     * Overwrites result with the remote answer; before that it is null.
     */
    public void invoke() throws Exception {
      result = getInputSerial().GetInputBitEncoding(stream);
    }
  }

  public BitEncodingEnum GetInputBitEncoding(int stream) throws NA_Exception {
    GetInputBitEncodingCommand command = new GetInputBitEncodingCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get ClockMode for Serial Input Stream
   ********************************************************************************/
  protected class SetInputClockModeCommand extends Command {
    protected int stream;
    protected ClockModeEnum mode;
    protected SetInputClockModeCommand(int stream,ClockModeEnum mode) {
      this.stream = stream;
      this.mode = mode;
    }
    /**
     * Forwards the clock mode exactly as captured in the constructor.
     */
    public void invoke() throws Exception {
      getInputSerial().SetInputClockMode(stream,mode);
    }
  }

  public void SetInputClockMode(int stream,ClockModeEnum mode) throws NA_Exception {
    SetInputClockModeCommand command = new SetInputClockModeCommand(stream,mode);
    execute(this,command);
  }

  protected class  GetInputClockModeCommand extends Command {
    protected int stream;
    protected ClockModeEnum result;
    protected GetInputClockModeCommand(int stream) {
      this.stream = stream;
    }
    /**
     * Object result, so it is null until this assignment runs.
     */
    public void invoke() throws Exception {
      result = getInputSerial().GetInputClockMode(stream);
    }
  }

  public ClockModeEnum GetInputClockMode(int stream) throws NA_Exception {
    GetInputClockModeCommand command = new GetInputClockModeCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get ClockPolarity for Serial Input Stream
   ********************************************************************************/
  protected class SetInputClockPolarityCommand extends Command {
    protected int stream;
    protected ClockPolarityEnum polarity;
    protected SetInputClockPolarityCommand(int stream,ClockPolarityEnum polarity) {
      this.stream = stream;
      this.polarity = polarity;
    }
    /**
     * The polarity argument is forwarded unchanged, and a null value is not caught locally.
     */
    public void invoke() throws Exception {
      getInputSerial().SetInputClockPolarity(stream,polarity);
    }
  }

  public void SetInputClockPolarity(int stream,ClockPolarityEnum polarity) throws NA_Exception {
    SetInputClockPolarityCommand command = new SetInputClockPolarityCommand(stream,polarity);
    execute(this,command);
  }

  protected class  GetInputClockPolarityCommand extends Command {
    protected int stream;
    protected ClockPolarityEnum result;
    protected GetInputClockPolarityCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      // Result starts as null and is set only by this remote call.
      result = getInputSerial().GetInputClockPolarity(stream);
    }
  }

  public ClockPolarityEnum GetInputClockPolarity(int stream) throws NA_Exception {
    GetInputClockPolarityCommand command = new GetInputClockPolarityCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get DataPolarity for Serial Input Stream
   ********************************************************************************/
  protected class SetInputDataPolarityCommand extends Command {
    protected int stream;
    protected DataPolarityEnum polarity;
    protected SetInputDataPolarityCommand(int stream,DataPolarityEnum polarity) {
      this.stream = stream;
      this.polarity = polarity;
    }
    /**
     * Same setter pattern: this is the only place the captured polarity is used.
     */
    public void invoke() throws Exception {
      getInputSerial().SetInputDataPolarity(stream,polarity);
    }
  }

  public void SetInputDataPolarity(int stream,DataPolarityEnum polarity) throws NA_Exception {
    SetInputDataPolarityCommand command = new SetInputDataPolarityCommand(stream,polarity);
    execute(this,command);
  }

  protected class  GetInputDataPolarityCommand extends Command {
    protected int stream;
    protected DataPolarityEnum result;
    protected GetInputDataPolarityCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      // Stores the remote answer for the public getter to read after execute returns.
      result = getInputSerial().GetInputDataPolarity(stream);
    }
  }

  public DataPolarityEnum GetInputDataPolarity(int stream) throws NA_Exception {
    GetInputDataPolarityCommand command = new GetInputDataPolarityCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get BitOrder for Serial Input Stream
   ********************************************************************************/
  protected class SetInputBitOrderCommand extends Command {
    protected int stream;
    protected BitOrderEnum order;
    protected SetInputBitOrderCommand(int stream,BitOrderEnum order) {
      this.stream = stream;
      this.order = order;
    }
    /**
     * The bit order enum is passed through without any check against the stream's other settings.
     */
    public void invoke() throws Exception {
      getInputSerial().SetInputBitOrder(stream,order);
    }
  }

  public void SetInputBitOrder(int stream,BitOrderEnum order) throws NA_Exception {
    SetInputBitOrderCommand command = new SetInputBitOrderCommand(stream,order);
    execute(this,command);
  }

  protected class  GetInputBitOrderCommand extends Command {
    protected int stream;
    protected BitOrderEnum result;
    protected GetInputBitOrderCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      // Result is null until this line runs.
      result = getInputSerial().GetInputBitOrder(stream);
    }
  }

  public BitOrderEnum GetInputBitOrder(int stream) throws NA_Exception {
    GetInputBitOrderCommand command = new GetInputBitOrderCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get Idle Pattern for Serial Input Stream
   ********************************************************************************/
  protected class SetInputIdlePatternCommand extends Command {
    protected int stream;
    protected IdlePatternEnum pattern;
    protected SetInputIdlePatternCommand(int stream,IdlePatternEnum pattern) {
      this.stream = stream;
      this.pattern = pattern;
    }
    public void invoke() throws Exception {
      // Forwards the captured idle pattern enum unchanged.
      getInputSerial().SetInputIdlePattern(stream,pattern);
    }
  }

  public void SetInputIdlePattern(int stream,IdlePatternEnum pattern) throws NA_Exception {
    SetInputIdlePatternCommand command = new SetInputIdlePatternCommand(stream,pattern);
    execute(this,command);
  }

  protected class  GetInputIdlePatternCommand extends Command {
    protected int stream;
    protected IdlePatternEnum result;
    protected GetInputIdlePatternCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      // Result starts as null and is assigned only by this call.
      result = getInputSerial().GetInputIdlePattern(stream);
    }
  }

  public IdlePatternEnum GetInputIdlePattern(int stream) throws NA_Exception {
    GetInputIdlePatternCommand command = new GetInputIdlePatternCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get SyncPattern for Serial Input Stream
   ********************************************************************************/
  protected class SetInputSyncPatternCommand extends Command {
    /**
     * Both the byte array and an explicit length are captured. The array is kept by reference, not
     * copied, so its contents at invoke time are what get sent. The length is forwarded as given,
     * without being compared to pattern.length.
     */
    protected int stream;
    protected byte[] pattern;
    protected int length;
    protected SetInputSyncPatternCommand(int stream,byte[] pattern,int length) {
      this.stream = stream;
      this.pattern = pattern;
      this.length = length;
    }
    public void invoke() throws Exception {
      getInputSerial().SetInputSyncPattern(stream,pattern,length);
    }
  }

  public void SetInputSyncPattern(int stream,byte[] pattern,int length) throws NA_Exception {
    SetInputSyncPatternCommand command = new SetInputSyncPatternCommand(stream,pattern,length);
    execute(this,command);
  }

  /**
   * The caller's IntHolder is stored, not copied. Under the CORBA holder convention, the length
   * the remote call reports is written into length.value, so it is visible to the caller through
   * that same holder. The pattern bytes come back separately as result.
   */
  protected class  GetInputSyncPatternCommand extends Command {
    protected int stream;
    protected IntHolder length;
    protected byte[] result;
    protected GetInputSyncPatternCommand(int stream,IntHolder length) {
      this.stream = stream;
      this.length = length;
    }
    public void invoke() throws Exception {
      result = getInputSerial().GetInputSyncPattern(stream,length);
    }
  }

  /**
   * Example: a caller passes new IntHolder(). After return, holder.value carries the length
   * reported by the remote side, and the returned array carries the pattern bytes, so the two
   * should be read together.
   */
  public byte[] GetInputSyncPattern(int stream,IntHolder length) throws NA_Exception {
    GetInputSyncPatternCommand command = new GetInputSyncPatternCommand(stream,length);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get Parity for Serial Input Stream
   ********************************************************************************/
  protected class SetInputParityCommand extends Command {
    protected int stream;
    protected ParityEnum parity;
    protected SetInputParityCommand(int stream,ParityEnum parity) {
      this.stream = stream;
      this.parity = parity;
    }
    /**
     * Forwards the parity enum as captured; nothing here checks it against the stop bits or
     * bits-per-word settings.
     */
    public void invoke() throws Exception {
      getInputSerial().SetInputParity(stream,parity);
    }
  }

  public void SetInputParity(int stream,ParityEnum parity) throws NA_Exception {
    SetInputParityCommand command = new SetInputParityCommand(stream,parity);
    execute(this,command);
  }

  protected class  GetInputParityCommand extends Command {
    protected int stream;
    protected ParityEnum result;
    protected GetInputParityCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      // Result is null until this remote answer is stored.
      result = getInputSerial().GetInputParity(stream);
    }
  }

  public ParityEnum GetInputParity(int stream) throws NA_Exception {
    GetInputParityCommand command = new GetInputParityCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get StopBits for Serial Input Stream
   ********************************************************************************/
  protected class SetInputStopBitsCommand extends Command {
    protected int stream;
    protected StopBitsEnum stopbits;
    protected SetInputStopBitsCommand(int stream,StopBitsEnum stopbits) {
      this.stream = stream;
      this.stopbits = stopbits;
    }
    /**
     * The stop bits enum reaches the remote call unchanged.
     */
    public void invoke() throws Exception {
      getInputSerial().SetInputStopBits(stream,stopbits);
    }
  }

  public void SetInputStopBits(int stream,StopBitsEnum stopbits) throws NA_Exception {
    SetInputStopBitsCommand command = new SetInputStopBitsCommand(stream,stopbits);
    execute(this,command);
  }

  protected class  GetInputStopBitsCommand extends Command {
    protected int stream;
    protected StopBitsEnum result;
    protected GetInputStopBitsCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      // Assigns the answer that GetInputStopBits returns after execute.
      result = getInputSerial().GetInputStopBits(stream);
    }
  }

  public StopBitsEnum GetInputStopBits(int stream) throws NA_Exception {
    GetInputStopBitsCommand command = new GetInputStopBitsCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Set/Get Source for Serial Input Stream
   ********************************************************************************/
  protected class SetInputSourceCommand extends Command {
    protected int stream;
    protected SourceEnum source;
    protected SetInputSourceCommand(int stream,SourceEnum source) {
      this.stream = stream;
      this.source = source;
    }
    /**
     * Forwards the captured source enum with no local validation.
     */
    public void invoke() throws Exception {
      getInputSerial().SetInputSource(stream,source);
    }
  }

  public void SetInputSource(int stream,SourceEnum source) throws NA_Exception {
    SetInputSourceCommand command = new SetInputSourceCommand(stream,source);
    execute(this,command);
  }

  protected class  GetInputSourceCommand extends Command {
    protected int stream;
    protected SourceEnum result;
    protected GetInputSourceCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      // Result stays null until this assignment runs.
      result = getInputSerial().GetInputSource(stream);
    }
  }

  public SourceEnum GetInputSource(int stream) throws NA_Exception {
    GetInputSourceCommand command = new GetInputSourceCommand(stream);
    execute(this,command);
    return command.result;
  }

  /********************************************************************************
   * Get Serial Input Lock Status
   ********************************************************************************/
  protected class GetInputInBitLockCommand extends Command {
    protected int stream;
    /**
     * A primitive boolean, so it reads false until invoke assigns the remote answer.
     */
    protected boolean result;
    protected GetInputInBitLockCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      result = getInputSerial().GetInputInBitLock(stream);
    }
  }

  /**
   * Read-only query: unlike the configuration pairs above, bit lock, frame lock status and maximum
   * frame length have no setters here.
   */
  public boolean GetInputInBitLock(int stream) throws NA_Exception {
    GetInputInBitLockCommand command = new GetInputInBitLockCommand(stream);
    execute(this,command);
    return command.result;
  }

  protected class GetInputFrameLockStatusCommand extends Command {
    protected int stream;
    /**
     * Object result, null until invoke stores the remote status.
     */
    protected FrameLockStatusEnum result;
    protected GetInputFrameLockStatusCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      result = getInputSerial().GetInputFrameLockStatus(stream);
    }
  }

  /**
   * Returns null if execute returns without invoke having assigned result.
   */
  public FrameLockStatusEnum GetInputFrameLockStatus(int stream) throws NA_Exception {
    GetInputFrameLockStatusCommand command = new GetInputFrameLockStatusCommand(stream);
    execute(this,command);
    return command.result;
  }

  protected class GetInputMaxFrameLengthCommand extends Command {
    protected int stream;
    /**
     * An int result that stays 0 until invoke assigns it.
     */
    protected int result;
    protected GetInputMaxFrameLengthCommand(int stream) {
      this.stream = stream;
    }
    public void invoke() throws Exception {
      result = getInputSerial().GetInputMaxFrameLength(stream);
    }
  }

  /**
   * The stream index is forwarded unchecked, and the remote maximum frame length is returned as
   * is.
   */
  public int GetInputMaxFrameLength(int stream) throws NA_Exception {
    GetInputMaxFrameLengthCommand command = new GetInputMaxFrameLengthCommand(stream);
    execute(this,command);
    return command.result;
  }



}
