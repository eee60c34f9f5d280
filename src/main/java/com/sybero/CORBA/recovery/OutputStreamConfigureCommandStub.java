/*
 * Wraps the output-stream operations of a remote NA_OutputStreamConfigureCommand: starting a
 * stream, channel count, sample time, transfer and error counts, buffer memory and stream type,
 * each selected by a stream number. Every public method builds an inner Command holding its
 * arguments and passes it with this stub to the inherited execute. The command's invoke fetches
 * the remote object through getOutputStream and makes one remote call, and getters return the
 * command's result field afterwards. retrieve narrows the inherited service object to this
 * interface, and the serial subclass narrows it further.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class OutputStreamConfigureCommandStub extends StreamConfigureCommandStub
   implements NA_OutputStreamConfigureCommand
{
   /**
    * Forwards its arguments unchanged to StreamConfigureCommandStub; this class keeps no state of
    * its own.
    */
   public OutputStreamConfigureCommandStub(CORBARecovery recovery, CommandExecutor executor, String ref)
   {
      super(recovery, executor, ref);
   }

   /**
    * Narrows the object from getService to the output-stream interface and passes null through as
    * null. The serial subclass overrides this again, so which interface is requested depends on
    * the runtime class of the stub.
    */
   @Override protected NA_ConfigureCommand retrieve()
      throws RuntimeCredentialException, SystemException, NA_Exception
   {
      NA_ConfigureCommand result=
         getService();
      return (result == null) ? null :
         NA_OutputStreamConfigureCommandHelper.narrow(result);
   }

   /**
    * The cast succeeds only when get() yields an NA_OutputStreamConfigureCommand. Both this
    * class's retrieve and the serial subclass's retrieve narrow to types that satisfy it.
    */
   protected NA_OutputStreamConfigureCommand getOutputStream()
      throws RuntimeCredentialException, SystemException, UserException
   {
      return (NA_OutputStreamConfigureCommand) get();
   }

   /**
    * This is a non-static inner class, so invoke reaches the enclosing stub's getOutputStream. The
    * stream number and flag are captured when the command is built.
    */
   protected class SetOutputStartCommand extends Command
   {
      protected int stream;
      protected boolean start;

      protected SetOutputStartCommand(int stream, boolean start)
      {
         this.stream = stream;
         this.start = start;
      }

      public void invoke() throws Exception
      {
         getOutputStream().SetOutputStart(stream, start);
      }
   }

   /**
    * Only NA_Exception is declared, so execute cannot raise any other checked exception to this
    * caller.
    */
   public void SetOutputStart(int stream, boolean start) throws NA_Exception
      { execute(this, new SetOutputStartCommand(stream, start)); }

   protected class GetOutputStartedCommand extends Command
   {
      protected int stream;
      /**
       * This field stays false unless invoke completes and assigns the remote answer.
       */
      protected boolean result;

      protected GetOutputStartedCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputStream().GetOutputStarted(stream);
      }
   }

   /**
    * Example: GetOutputStarted(0) builds a command with stream 0 and result false. execute runs
    * invoke, and the stored answer is returned; if invoke never assigns it, the caller gets false.
    */
   public boolean GetOutputStarted(int stream) throws NA_Exception
   {
      GetOutputStartedCommand cmd = new GetOutputStartedCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * The channel count value is forwarded as given; no bounds are checked here.
    */
   protected class SetOutputChannelCountCommand extends Command
   {
      protected int stream;
      protected int value;

      protected SetOutputChannelCountCommand(int stream, int value)
      {
         this.stream = stream;
         this.value = value;
      }

      public void invoke() throws Exception
      {
         getOutputStream().SetOutputChannelCount(stream, value);
      }
   }

   public void SetOutputChannelCount(int stream, int value) throws NA_Exception
      { execute(this, new SetOutputChannelCountCommand(stream, value)); }

   protected class GetOutputChannelCountCommand extends Command
   {
      protected int stream;
      protected int result;

      protected GetOutputChannelCountCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputStream().GetOutputChannelCount(stream);
      }
   }

   public int GetOutputChannelCount(int stream) throws NA_Exception
   {
      GetOutputChannelCountCommand cmd = new GetOutputChannelCountCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * The sample time is captured as a double and sent unchanged by invoke.
    */
   protected class SetOutputSampleTimeCommand extends Command
   {
      protected int stream;
      protected double value;

      protected SetOutputSampleTimeCommand(int stream, double value)
      {
         this.stream = stream;
         this.value = value;
      }

      public void invoke() throws Exception
      {
         getOutputStream().SetOutputSampleTime(stream, value);
      }
   }

   public void SetOutputSampleTime(int stream, double value) throws NA_Exception
      { execute(this, new SetOutputSampleTimeCommand(stream, value)); }

   /**
    * The result defaults to 0.0 until invoke stores the remote value.
    */
   protected class GetOutputSampleTimeCommand extends Command
   {
      protected int stream;
      protected double result;

      protected GetOutputSampleTimeCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputStream().GetOutputSampleTime(stream);
      }
   }

   public double GetOutputSampleTime(int stream) throws NA_Exception
   {
      GetOutputSampleTimeCommand cmd = new GetOutputSampleTimeCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * This read-only query has no matching setter; it returns the remote count for one stream, or 0
    * if invoke did not assign it.
    */
   protected class GetOutputCountCommand extends Command
   {
      protected int stream;
      protected int result;

      protected GetOutputCountCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputStream().GetOutputCount(stream);
      }
   }

   public int GetOutputCount(int stream) throws NA_Exception
   {
      GetOutputCountCommand cmd = new GetOutputCountCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * Reads the remote error count; ClearOutputErrorCount is the only operation here that alters
    * it.
    */
   protected class GetOutputErrorCountCommand extends Command
   {
      protected int stream;
      protected int result;

      protected GetOutputErrorCountCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputStream().GetOutputErrorCount(stream);
      }
   }

   public int GetOutputErrorCount(int stream) throws NA_Exception
   {
      GetOutputErrorCountCommand cmd = new GetOutputErrorCountCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * This command carries only the stream number and has no result field.
    */
   protected class ClearOutputErrorCountCommand extends Command
   {
      protected int stream;

      protected ClearOutputErrorCountCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         getOutputStream().ClearOutputErrorCount(stream);
      }
   }

   public void ClearOutputErrorCount(int stream) throws NA_Exception
      { execute(this, new ClearOutputErrorCountCommand(stream)); }

   /**
    * The memory figure is returned as a double, defaulting to 0.0 if invoke does not store one.
    */
   protected class GetOutputBufferMemoryInUseCommand extends Command
   {
      protected int stream;
      protected double result;

      protected GetOutputBufferMemoryInUseCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputStream().GetOutputBufferMemoryInUse(stream);
      }
   }

   public double GetOutputBufferMemoryInUse(int stream) throws NA_Exception
   {
      GetOutputBufferMemoryInUseCommand cmd = new GetOutputBufferMemoryInUseCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }

   /**
    * The stream type enum is held by reference; a null value is not checked at this layer.
    */
   protected class SetOutputStreamTypeCommand extends Command
   {
      protected int stream;
      protected StreamEnum streamType;

      protected SetOutputStreamTypeCommand(int stream, StreamEnum streamType)
      {
         this.stream = stream;
         this.streamType = streamType;
      }

      public void invoke() throws Exception
      {
         getOutputStream().SetOutputStreamType(stream, streamType);
      }
   }

   public void SetOutputStreamType(int stream, StreamEnum streamType) throws NA_Exception
      { execute(this, new SetOutputStreamTypeCommand(stream, streamType)); }

   protected class GetOutputStreamTypeCommand extends Command
   {
      protected int stream;
      protected StreamEnum result;

      protected GetOutputStreamTypeCommand(int stream)
      {
         this.stream = stream;
      }

      public void invoke() throws Exception
      {
         result = getOutputStream().GetOutputStreamType(stream);
      }
   }

   /**
    * Returns the remote stream type, or null when invoke did not assign result before execute
    * returned.
    */
   public StreamEnum GetOutputStreamType(int stream) throws NA_Exception
   {
      GetOutputStreamTypeCommand cmd = new GetOutputStreamTypeCommand(stream);
      execute(this, cmd);
      return cmd.result;
   }
}
