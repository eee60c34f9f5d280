/*
 * Exposes the per-stream serial output settings of a remote NA_OutputSerialConfigureCommand, such
 * as rate, framing, clocking, polarity and encoding, on top of the stream-level operations it
 * inherits. Every public method packs its arguments into a small inner Command object and hands
 * it, together with this stub, to the inherited execute. The command's invoke then fetches the
 * remote object through getOutputSerial and makes exactly one remote call. Getters return whatever
 * invoke stored in the command's result field by the time execute returns. retrieve supplies the
 * remote reference by narrowing the inherited service object to the serial interface.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Adds no fields of its own, so all connection state lives in the superclass chain reached through
 * the constructor arguments.
 */
public class OutputSerialConfigureCommandStub extends OutputStreamConfigureCommandStub
   implements NA_OutputSerialConfigureCommand
{
   /**
    * Passes the recovery, executor and reference string through unchanged; this subclass
    * contributes only the narrower remote type and the serial commands.
    */
   public OutputSerialConfigureCommandStub(CORBARecovery recovery, CommandExecutor executor, String ref)
   {
      super(recovery, executor, ref);
   }

   /**
    * Overrides the stream-level retrieve so that the object from getService is narrowed to the
    * serial interface rather than the plain output-stream one. A null service is returned as null
    * without narrowing. A standard CORBA Helper narrow raises BAD_PARAM when the remote object
    * does not support the target interface.
    */
   @Override protected NA_ConfigureCommand retrieve()
      throws RuntimeCredentialException, SystemException, NA_Exception
   {
      NA_ConfigureCommand result=
         getService();
      return (result == null) ? null :
         NA_OutputSerialConfigureCommandHelper.narrow(result);
   }

   /**
    * The cast succeeds only when get() yields an object implementing
    * NA_OutputSerialConfigureCommand. A null value passes the cast unchanged, and any other type
    * raises ClassCastException.
    */
   protected NA_OutputSerialConfigureCommand getOutputSerial()
      throws RuntimeCredentialException, SystemException, UserException
   {
      return (NA_OutputSerialConfigureCommand) get();
   }

   /**
    * This is a non-static inner class, so each instance is bound to the enclosing stub, and invoke
    * can reach that stub's getOutputSerial. The fields capture the caller's arguments when the
    * command is built, so the remote call uses those values even if invoke runs later.
    */
   protected class SetOutputBaudrateCommand extends Command
   {
      protected int stream;
      protected double baud;

      protected SetOutputBaudrateCommand(int stream, double baud)
      {
         this.stream = stream;
         this.baud = baud;
      }

      public void invoke() throws Exception
      {
         // The remote object is looked up on each run of invoke rather than stored in the command.
         // If execute runs invoke more than once, each run uses whatever get() returns at that
         // moment.
         getOutputSerial().SetOutputBaudrate(stream, baud);
      }
   }

   /**
    * execute declares no checked exception beyond NA_Exception, because this method declares only
    * that. Callers therefore see NA_Exception or unchecked exceptions, even though invoke may
    * throw any Exception.
    */
   public void SetOutputBaudrate(int stream, double baud) throws NA_Exception
      { execute(this, new SetOutputBaudrateCommand(stream, baud)); }

   protected class GetOutputBaudrateCommand extends Command
   {
      protected int stream;
      /**
       * This field starts at 0.0 and changes only when invoke completes the remote call.
       */
      protected double result;

      protected GetOutputBaudrateCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputBaudrate(stream);
      }
   }

   /**
    * Example: GetOutputBaudrate(2) builds a command with stream 2 and result 0.0. execute runs
    * invoke, which stores the remote value in result, and that value is returned. If execute
    * returns without invoke assigning result, the caller gets 0.0.
    */
   public double GetOutputBaudrate(int stream) throws NA_Exception
   {
      GetOutputBaudrateCommand cmd = new GetOutputBaudrateCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * Follows the same capture-then-invoke pattern as the baud-rate setter, carrying an int word
    * size instead of a double.
    */
   protected class SetOutputBitsPerWordCommand extends Command
   {
      protected int stream;
      protected int bitsperword;

      protected SetOutputBitsPerWordCommand(int stream, int bitsperword)
      {
         this.stream = stream;
         this.bitsperword = bitsperword;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputBitsPerWord(stream, bitsperword);
      }
   }

   /**
    * The word size is forwarded as given; no range check is made at this layer.
    */
   public void SetOutputBitsPerWord(int stream, int bitsperword) throws NA_Exception
      { execute(this, new SetOutputBitsPerWordCommand(stream, bitsperword)); }

   protected class GetOutputBitsPerWordCommand extends Command
   {
      protected int stream;
      /**
       * This field defaults to 0 until invoke stores the remote value.
       */
      protected int result;

      protected GetOutputBitsPerWordCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputBitsPerWord(stream);
      }
   }

   public int GetOutputBitsPerWord(int stream) throws NA_Exception
   {
      GetOutputBitsPerWordCommand cmd = new GetOutputBitsPerWordCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * The enum argument is held by reference. A null value is not checked here and reaches the
    * remote call unchanged.
    */
   protected class SetOutputSyncAsyncModeCommand extends Command
   {
      protected int stream;
      protected SyncAsyncModeEnum SyncAsyncMode;

      protected SetOutputSyncAsyncModeCommand(int stream, SyncAsyncModeEnum SyncAsyncMode)
      {
         this.stream = stream;
         this.SyncAsyncMode = SyncAsyncMode;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputSyncAsyncMode(stream, SyncAsyncMode);
      }
   }

   public void SetOutputSyncAsyncMode(int stream, SyncAsyncModeEnum SyncAsyncMode) throws NA_Exception
      { execute(this, new SetOutputSyncAsyncModeCommand(stream, SyncAsyncMode)); }

   protected class GetOutputSyncAsyncModeCommand extends Command
   {
      protected int stream;
      /**
       * Enum-typed result fields like this one stay null unless invoke assigns them, so every enum
       * getter below can return null when invoke has not stored a value.
       */
      protected SyncAsyncModeEnum result;

      protected GetOutputSyncAsyncModeCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputSyncAsyncMode(stream);
      }
   }

   /**
    * The getter builds its command first so that it can read result after execute returns; a
    * command created inline could not be read back.
    */
   public SyncAsyncModeEnum GetOutputSyncAsyncMode(int stream) throws NA_Exception
   {
      GetOutputSyncAsyncModeCommand cmd = new GetOutputSyncAsyncModeCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * Setter and getter pairs from here on differ only in the remote method and the enum type they
    * carry.
    */
   protected class SetOutputBitEncodingCommand extends Command
   {
      protected int stream;
      protected BitEncodingEnum BitEncoding;

      protected SetOutputBitEncodingCommand(int stream, BitEncodingEnum BitEncoding)
      {
         this.stream = stream;
         this.BitEncoding = BitEncoding;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputBitEncoding(stream, BitEncoding);
      }
   }

   public void SetOutputBitEncoding(int stream, BitEncodingEnum BitEncoding) throws NA_Exception
      { execute(this, new SetOutputBitEncodingCommand(stream, BitEncoding)); }

   protected class GetOutputBitEncodingCommand extends Command
   {
      protected int stream;
      protected BitEncodingEnum result;

      protected GetOutputBitEncodingCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputBitEncoding(stream);
      }
   }

   /**
    * The returned encoding is the one the remote side reported during invoke; this stub does not
    * cache it.
    */
   public BitEncodingEnum GetOutputBitEncoding(int stream) throws NA_Exception
   {
      GetOutputBitEncodingCommand cmd = new GetOutputBitEncodingCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * The clock mode is captured at construction and sent to the remote object by invoke.
    */
   protected class SetOutputClockModeCommand extends Command
   {
      protected int stream;
      protected ClockModeEnum ClockMode;

      protected SetOutputClockModeCommand(int stream, ClockModeEnum ClockMode)
      {
         this.stream = stream;
         this.ClockMode = ClockMode;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputClockMode(stream, ClockMode);
      }
   }

   public void SetOutputClockMode(int stream, ClockModeEnum ClockMode) throws NA_Exception
      { execute(this, new SetOutputClockModeCommand(stream, ClockMode)); }

   protected class GetOutputClockModeCommand extends Command
   {
      protected int stream;
      protected ClockModeEnum result;

      protected GetOutputClockModeCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputClockMode(stream);
      }
   }

   /**
    * Each call issues a fresh remote request through execute; nothing is remembered between calls.
    */
   public ClockModeEnum GetOutputClockMode(int stream) throws NA_Exception
   {
      GetOutputClockModeCommand cmd = new GetOutputClockModeCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * Clock polarity is carried as its own enum, separate from data polarity; the two are set
    * through distinct remote calls.
    */
   protected class SetOutputClockPolarityCommand extends Command
   {
      protected int stream;
      protected ClockPolarityEnum ClockPolarity;

      protected SetOutputClockPolarityCommand(int stream, ClockPolarityEnum ClockPolarity)
      {
         this.stream = stream;
         this.ClockPolarity = ClockPolarity;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputClockPolarity(stream, ClockPolarity);
      }
   }

   public void SetOutputClockPolarity(int stream, ClockPolarityEnum ClockPolarity) throws NA_Exception
      { execute(this, new SetOutputClockPolarityCommand(stream, ClockPolarity)); }

   protected class GetOutputClockPolarityCommand extends Command
   {
      protected int stream;
      protected ClockPolarityEnum result;

      protected GetOutputClockPolarityCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputClockPolarity(stream);
      }
   }

   /**
    * The result is null if execute returns before invoke assigns it.
    */
   public ClockPolarityEnum GetOutputClockPolarity(int stream) throws NA_Exception
   {
      GetOutputClockPolarityCommand cmd = new GetOutputClockPolarityCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * The data polarity enum is forwarded unchanged to SetOutputDataPolarity on the remote object.
    */
   protected class SetOutputDataPolarityCommand extends Command
   {
      protected int stream;
      protected DataPolarityEnum DataPolarity;

      protected SetOutputDataPolarityCommand(int stream, DataPolarityEnum DataPolarity)
      {
         this.stream = stream;
         this.DataPolarity = DataPolarity;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputDataPolarity(stream, DataPolarity);
      }
   }

   public void SetOutputDataPolarity(int stream, DataPolarityEnum DataPolarity) throws NA_Exception
      { execute(this, new SetOutputDataPolarityCommand(stream, DataPolarity)); }

   protected class GetOutputDataPolarityCommand extends Command
   {
      protected int stream;
      protected DataPolarityEnum result;

      protected GetOutputDataPolarityCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputDataPolarity(stream);
      }
   }

   /**
    * Reads back the data polarity for one stream number; the number is passed through without
    * range checking.
    */
   public DataPolarityEnum GetOutputDataPolarity(int stream) throws NA_Exception
   {
      GetOutputDataPolarityCommand cmd = new GetOutputDataPolarityCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * Bit order is stored by reference and applied only when execute runs invoke.
    */
   protected class SetOutputBitOrderCommand extends Command
   {
      protected int stream;
      protected BitOrderEnum BitOrder;

      protected SetOutputBitOrderCommand(int stream, BitOrderEnum BitOrder)
      {
         this.stream = stream;
         this.BitOrder = BitOrder;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputBitOrder(stream, BitOrder);
      }
   }

   public void SetOutputBitOrder(int stream, BitOrderEnum BitOrder) throws NA_Exception
      { execute(this, new SetOutputBitOrderCommand(stream, BitOrder)); }

   protected class GetOutputBitOrderCommand extends Command
   {
      protected int stream;
      protected BitOrderEnum result;

      protected GetOutputBitOrderCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputBitOrder(stream);
      }
   }

   /**
    * Same read-back path as the other enum getters: construct, execute, then return result.
    */
   public BitOrderEnum GetOutputBitOrder(int stream) throws NA_Exception
   {
      GetOutputBitOrderCommand cmd = new GetOutputBitOrderCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * The idle pattern enum is passed through unchanged to the remote setter.
    */
   protected class SetOutputIdlePatternCommand extends Command
   {
      protected int stream;
      protected IdlePatternEnum IdlePattern;

      protected SetOutputIdlePatternCommand(int stream, IdlePatternEnum IdlePattern)
      {
         this.stream = stream;
         this.IdlePattern = IdlePattern;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputIdlePattern(stream, IdlePattern);
      }
   }

   public void SetOutputIdlePattern(int stream, IdlePatternEnum IdlePattern) throws NA_Exception
      { execute(this, new SetOutputIdlePatternCommand(stream, IdlePattern)); }

   protected class GetOutputIdlePatternCommand extends Command
   {
      protected int stream;
      protected IdlePatternEnum result;

      protected GetOutputIdlePatternCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputIdlePattern(stream);
      }
   }

   /**
    * Returns null if invoke never stores a value before execute returns.
    */
   public IdlePatternEnum GetOutputIdlePattern(int stream) throws NA_Exception
   {
      GetOutputIdlePatternCommand cmd = new GetOutputIdlePatternCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * Parity is stored under the lowercase field name parity, unlike the capitalised enum fields
    * above, but it is used the same way.
    */
   protected class SetOutputParityCommand extends Command
   {
      protected int stream;
      protected ParityEnum parity;

      protected SetOutputParityCommand(int stream, ParityEnum parity)
      {
         this.stream = stream;
         this.parity = parity;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputParity(stream, parity);
      }
   }

   public void SetOutputParity(int stream, ParityEnum parity) throws NA_Exception
      { execute(this, new SetOutputParityCommand(stream, parity)); }

   protected class GetOutputParityCommand extends Command
   {
      protected int stream;
      protected ParityEnum result;

      protected GetOutputParityCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputParity(stream);
      }
   }

   /**
    * Reads parity for one stream through the same command-and-execute path.
    */
   public ParityEnum GetOutputParity(int stream) throws NA_Exception
   {
      GetOutputParityCommand cmd = new GetOutputParityCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * Stop bits are carried as an enum, not a count, so only the values defined by StopBitsEnum can
    * be sent.
    */
   protected class SetOutputStopBitsCommand extends Command
   {
      protected int stream;
      protected StopBitsEnum stopbits;

      protected SetOutputStopBitsCommand(int stream, StopBitsEnum stopbits)
      {
         this.stream = stream;
         this.stopbits = stopbits;
      }

      public void invoke() throws Exception
      {
         getOutputSerial().SetOutputStopBits(stream, stopbits);
      }
   }

   /**
    * This is the last serial setter; like the others, it returns once execute returns, with no
    * value to report.
    */
   public void SetOutputStopBits(int stream, StopBitsEnum stopbits) throws NA_Exception
      { execute(this, new SetOutputStopBitsCommand(stream, stopbits)); }

   protected class GetOutputStopBitsCommand extends Command
   {
      protected int stream;
      protected StopBitsEnum result;

      protected GetOutputStopBitsCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputSerial().GetOutputStopBits(stream);
      }
   }

   /**
    * Returns the stop-bits enum stored by invoke, or null if invoke did not assign it.
    */
   public StopBitsEnum GetOutputStopBits(int stream) throws NA_Exception
   {
      GetOutputStopBitsCommand cmd = new GetOutputStopBitsCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }
}
