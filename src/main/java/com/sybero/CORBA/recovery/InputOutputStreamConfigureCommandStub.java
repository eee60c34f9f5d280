package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputOutputStreamConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputOutputStreamConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 A stub for a interface to aquire I/O information for all I/O streams
*/
public class InputOutputStreamConfigureCommandStub extends StreamConfigureCommandStub implements NA_InputOutputStreamConfigureCommand
{
    /**
     Constructor
     
     The stub is assigned a name for identification purposes and is assigned
     the CORBARecovery and CommandExecutor objects to which it is associated.
    */
    public InputOutputStreamConfigureCommandStub(CORBARecovery _recovery, CommandExecutor _executor, String _name)
    {
      super(_recovery, _executor, _name);
    }
    
    /**
    Create the real interface represented by this stub
    */
    protected NA_ConfigureCommand retrieve() throws RuntimeCredentialException, SystemException, NA_Exception
    {
      // The service may not be available yet. It is fetched on every call to retrieve() rather
      // than cached in this class.
      NA_ConfigureCommand cmd = getService();

      // With no service there is nothing to narrow, so null is passed back to the caller rather
      // than an exception. Callers of retrieve() must treat null as "not available yet".
      if (cmd == null) return null;
      
      // A plain Java cast is not enough for a CORBA object reference, so the helper's narrow()
      // checks that the remote object supports the I/O stream interface. narrow() raises a CORBA
      // system exception if the object does not support it. The return type stays
      // NA_ConfigureCommand, so this override still matches the base stub.
      return NA_InputOutputStreamConfigureCommandHelper.narrow(cmd);
    }
    
    /**
     Get the real interface represented by this stub
    */
    protected NA_InputOutputStreamConfigureCommand getInputOutputStream() throws RuntimeCredentialException, SystemException, UserException
    {
      // The cast is valid only while retrieve() above is what supplies the object that get()
      // returns. If retrieve() is changed to return another NA_ConfigureCommand subtype, every
      // command in this class fails here with a ClassCastException.
      return (NA_InputOutputStreamConfigureCommand) get();
    }
  
    /**
     Command wrapper for SetInputStart
    */
    protected class SetInputStartCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected SetInputStartCommand(int _stream, boolean _start)
        {
            // The arguments are copied into fields at construction so that invoke() can run later,
            // away from the public method's stack frame, with exactly these values.
            stream = _stream;
            start = _start;
        }

        // Parameters
        protected int stream;
        protected boolean start;

        /**
         * This runs under execute() and may throw any Exception. The public wrapper, however,
         * declares only NA_Exception, so anything else reaches the caller only in whatever form
         * execute() lets through.
         */
        public void invoke() throws Exception
        {
          // The interface is looked up again on every invoke() instead of being stored in the
          // command. This way each invocation goes through get() and uses whatever reference the
          // stub currently holds.
          getInputOutputStream().SetInputStart(stream, start);
        }
    }
    /**
     Method for SetInputStart
    */
    public void SetInputStart(int stream, boolean start) throws NA_Exception
    {
	
      // The stub itself is passed alongside the command, so execute() knows which stub the command
      // belongs to. Nothing is returned, so setters need no reference to the command afterwards.
      execute(this, new SetInputStartCommand(stream, start));
    }

    /**
     Command wrapper for GetInputStarted
    */
    protected class GetInputStartedCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetInputStartedCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected boolean result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            // The result is written to a field instead of returned, because invoke() is void. The
            // public method reads it back once execute() returns.
            result = getInputOutputStream().GetInputStarted(stream);
        }
    }
    /**
     Method for GetInputStarted
    */
    public boolean GetInputStarted(int stream) throws NA_Exception
    {
	
      // The command is kept in a local variable, unlike the setters, because its result field is
      // read after execution.
      GetInputStartedCommand command = new GetInputStartedCommand(stream);
      
      // The result field is only meaningful if this call returns normally after invoke() has
      // assigned it.
      execute(this, command);

      // The field holds Java's default value until invoke() runs: false for boolean, 0 for int,
      // 0.0 for double, and null for StreamEnum. If execute() returns without invoking, the caller
      // receives that default instead of a value from the server.
      return command.result;
    }

    /**
     Command wrapper for SetInputChannelCount
    */
    protected class SetInputChannelCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected SetInputChannelCountCommand(int _stream, int _count)
        {
            stream = _stream;
            count = _count;
        }

        // Parameters
        protected int stream;
        protected int count;

        public void invoke() throws Exception
        {
          // The count is passed through unchecked. Any range rule for stream or count is up to the
          // remote side.
          getInputOutputStream().SetInputChannelCount(stream, count);
        }
    }
    /**
     Method for SetInputChannelCount
    */
    public void SetInputChannelCount(int stream, int count) throws NA_Exception
    {
	
      // The same pattern as SetInputStart: capture the arguments, then hand the command to
      // execute().
      execute(this, new SetInputChannelCountCommand(stream, count));
    }

    /**
     Command wrapper for GetInputChannelCount
    */
    protected class GetInputChannelCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetInputChannelCountCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected int result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            // As with the other getters, the value from the server is stored in result, and
            // GetInputChannelCount reads it after execute().
            result = getInputOutputStream().GetInputChannelCount(stream);
        }
    }
    /**
     Method for GetInputChannelCount
    */
    public int GetInputChannelCount(int stream) throws NA_Exception
    {
	
      GetInputChannelCountCommand command = new GetInputChannelCountCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for SetInputSampleTime
    */
    protected class SetInputSampleTimeCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected SetInputSampleTimeCommand(int _stream, double _time)
        {
            stream = _stream;
            time = _time;
        }

        // Parameters
        protected int stream;
        protected double time;

        public void invoke() throws Exception
        {
          // The time is forwarded as a double, exactly as the caller gave it, with no conversion
          // or rounding in the stub.
          getInputOutputStream().SetInputSampleTime(stream, time);
        }
    }
    /**
     Method for SetInputSampleTime
    */
    public void SetInputSampleTime(int stream, double time) throws NA_Exception
    {
	
      execute(this, new SetInputSampleTimeCommand(stream, time));
    }

    /**
     Command wrapper for GetInputSampleTime
    */
    protected class GetInputSampleTimeCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetInputSampleTimeCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected double result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetInputSampleTime(stream);
        }
    }
    /**
     Method for GetInputSampleTime
    */
    public double GetInputSampleTime(int stream) throws NA_Exception
    {
	
      GetInputSampleTimeCommand command = new GetInputSampleTimeCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for GetInputCount
    */
    protected class GetInputCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetInputCountCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected int result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetInputCount(stream);
        }
    }
    /**
     Method for GetInputCount
    */
    public int GetInputCount(int stream) throws NA_Exception
    {
	
      GetInputCountCommand command = new GetInputCountCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for GetInputErrorCount
    */
    protected class GetInputErrorCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetInputErrorCountCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected int result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetInputErrorCount(stream);
        }
    }
    /**
     Method for GetInputErrorCount
    */
    public int GetInputErrorCount(int stream) throws NA_Exception
    {
	
      GetInputErrorCountCommand command = new GetInputErrorCountCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for ClearInputErrorCount
    */
    protected class ClearInputErrorCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected ClearInputErrorCountCommand(int _stream)
        {
            stream = _stream;
        }

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
          // This resets the input error count on the remote side only. The stub keeps no count of
          // its own that would also need clearing.
          getInputOutputStream().ClearInputErrorCount(stream);
        }
    }
    /**
     Method for ClearInputErrorCount
    */
    public void ClearInputErrorCount(int stream) throws NA_Exception
    {
	
      execute(this, new ClearInputErrorCountCommand(stream));
    }

    /**
     Command wrapper for GetInputBufferMemoryInUse
    */
    protected class GetInputBufferMemoryInUseCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetInputBufferMemoryInUseCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected double result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetInputBufferMemoryInUse(stream);
        }
    }
    /**
     Method for GetInputBufferMemoryInUse
    */
    public double GetInputBufferMemoryInUse(int stream) throws NA_Exception
    {
	
      GetInputBufferMemoryInUseCommand command = new GetInputBufferMemoryInUseCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for SetInputStreamType
    */
    protected class SetInputStreamTypeCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected SetInputStreamTypeCommand(int _stream, StreamEnum _type)
        {
            stream = _stream;
            // Only the StreamEnum reference is stored, and null is not rejected here. Whatever is
            // passed goes straight to SetInputStreamType on invoke().
            type = _type;
        }

        // Parameters
        protected int stream;
        protected StreamEnum type;

        public void invoke() throws Exception
        {
          getInputOutputStream().SetInputStreamType(stream, type);
        }
    }
    /**
     Method for SetInputStreamType
    */
    public void SetInputStreamType(int stream, StreamEnum type) throws NA_Exception
    {
	
      execute(this, new SetInputStreamTypeCommand(stream, type));
    }

    /**
     Command wrapper for GetInputStreamType
    */
    protected class GetInputStreamTypeCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetInputStreamTypeCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected StreamEnum result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            // The result may be null, in two cases: the remote call returns none, or execute()
            // completes without invoking.
            result = getInputOutputStream().GetInputStreamType(stream);
        }
    }
    /**
     Method for GetInputStreamType
    */
    public StreamEnum GetInputStreamType(int stream) throws NA_Exception
    {
	
      GetInputStreamTypeCommand command = new GetInputStreamTypeCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for SetOutputStart
    */
    protected class SetOutputStartCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected SetOutputStartCommand(int _stream, boolean _start)
        {
            stream = _stream;
            start = _start;
        }

        // Parameters
        protected int stream;
        protected boolean start;

        public void invoke() throws Exception
        {
          // The output methods from here on mirror the input ones one for one. They differ only in
          // the remote operation each invoke() calls. A change to the input pattern should be made
          // to its output twin as well.
          getInputOutputStream().SetOutputStart(stream, start);
        }
    }
    /**
     Method for SetOutputStart
    */
    public void SetOutputStart(int stream, boolean start) throws NA_Exception
    {
	
      execute(this, new SetOutputStartCommand(stream, start));
    }

    /**
     Command wrapper for GetOutputStarted
    */
    protected class GetOutputStartedCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetOutputStartedCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected boolean result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetOutputStarted(stream);
        }
    }
    /**
     Method for GetOutputStarted
    */
    public boolean GetOutputStarted(int stream) throws NA_Exception
    {
	
      GetOutputStartedCommand command = new GetOutputStartedCommand(stream);
      
      execute(this, command);

      // As with GetInputStarted, false is also what is returned if invoke() never assigned the
      // result.
      return command.result;
    }

    /**
     Command wrapper for SetOutputChannelCount
    */
    protected class SetOutputChannelCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected SetOutputChannelCountCommand(int _stream, int _count)
        {
            stream = _stream;
            count = _count;
        }

        // Parameters
        protected int stream;
        protected int count;

        public void invoke() throws Exception
        {
          getInputOutputStream().SetOutputChannelCount(stream, count);
        }
    }
    /**
     Method for SetOutputChannelCount
    */
    public void SetOutputChannelCount(int stream, int count) throws NA_Exception
    {
	
      execute(this, new SetOutputChannelCountCommand(stream, count));
    }

    /**
     Command wrapper for GetOutputChannelCount
    */
    protected class GetOutputChannelCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetOutputChannelCountCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected int result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetOutputChannelCount(stream);
        }
    }
    /**
     Method for GetOutputChannelCount
    */
    public int GetOutputChannelCount(int stream) throws NA_Exception
    {
	
      GetOutputChannelCountCommand command = new GetOutputChannelCountCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for SetOutputSampleTime
    */
    protected class SetOutputSampleTimeCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected SetOutputSampleTimeCommand(int _stream, double _time)
        {
            stream = _stream;
            time = _time;
        }

        // Parameters
        protected int stream;
        protected double time;

        public void invoke() throws Exception
        {
          getInputOutputStream().SetOutputSampleTime(stream, time);
        }
    }
    /**
     Method for SetOutputSampleTime
    */
    public void SetOutputSampleTime(int stream, double time) throws NA_Exception
    {
	
      execute(this, new SetOutputSampleTimeCommand(stream, time));
    }

    /**
     Command wrapper for GetOutputSampleTime
    */
    protected class GetOutputSampleTimeCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetOutputSampleTimeCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected double result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetOutputSampleTime(stream);
        }
    }
    /**
     Method for GetOutputSampleTime
    */
    public double GetOutputSampleTime(int stream) throws NA_Exception
    {
	
      GetOutputSampleTimeCommand command = new GetOutputSampleTimeCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for GetOutputCount
    */
    protected class GetOutputCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetOutputCountCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected int result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetOutputCount(stream);
        }
    }
    /**
     Method for GetOutputCount
    */
    public int GetOutputCount(int stream) throws NA_Exception
    {
	
      GetOutputCountCommand command = new GetOutputCountCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for GetOutputErrorCount
    */
    protected class GetOutputErrorCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetOutputErrorCountCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected int result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetOutputErrorCount(stream);
        }
    }
    /**
     Method for GetOutputErrorCount
    */
    public int GetOutputErrorCount(int stream) throws NA_Exception
    {
	
      GetOutputErrorCountCommand command = new GetOutputErrorCountCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for ClearOutputErrorCount
    */
    protected class ClearOutputErrorCountCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected ClearOutputErrorCountCommand(int _stream)
        {
            stream = _stream;
        }

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
          // This resets the output error count on the remote side only. The input error count is
          // left untouched.
          getInputOutputStream().ClearOutputErrorCount(stream);
        }
    }
    /**
     Method for ClearOutputErrorCount
    */
    public void ClearOutputErrorCount(int stream) throws NA_Exception
    {
	
      execute(this, new ClearOutputErrorCountCommand(stream));
    }

    /**
     Command wrapper for GetOutputBufferMemoryInUse
    */
    protected class GetOutputBufferMemoryInUseCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetOutputBufferMemoryInUseCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected double result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetOutputBufferMemoryInUse(stream);
        }
    }
    /**
     Method for GetOutputBufferMemoryInUse
    */
    public double GetOutputBufferMemoryInUse(int stream) throws NA_Exception
    {
	
      GetOutputBufferMemoryInUseCommand command = new GetOutputBufferMemoryInUseCommand(stream);
      
      execute(this, command);

      return command.result;
    }

    /**
     Command wrapper for SetOutputStreamType
    */
    protected class SetOutputStreamTypeCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected SetOutputStreamTypeCommand(int _stream, StreamEnum _type)
        {
            stream = _stream;
            // As with the input type, the StreamEnum reference is stored as given and forwarded
            // unchanged.
            type = _type;
        }

        // Parameters
        protected int stream;
        protected StreamEnum type;

        public void invoke() throws Exception
        {
          getInputOutputStream().SetOutputStreamType(stream, type);
        }
    }
    /**
     Method for SetOutputStreamType
    */
    public void SetOutputStreamType(int stream, StreamEnum type) throws NA_Exception
    {
	
      execute(this, new SetOutputStreamTypeCommand(stream, type));
    }

    /**
     Command wrapper for GetOutputStreamType
    */
    protected class GetOutputStreamTypeCommand extends Command
    {
        /**
         Construct the command given invocation parameters.
        */
        protected GetOutputStreamTypeCommand(int _stream)
        {
            stream = _stream;
        }

        // Return value
        protected StreamEnum result;

        // Parameters
        protected int stream;

        public void invoke() throws Exception
        {
            result = getInputOutputStream().GetOutputStreamType(stream);
        }
    }
    /**
     Method for GetOutputStreamType
    */
    public StreamEnum GetOutputStreamType(int stream) throws NA_Exception
    {
	
      GetOutputStreamTypeCommand command = new GetOutputStreamTypeCommand(stream);
      
      execute(this, command);

      // This is null until invoke() assigns a value returned by the server.
      return command.result;
    }

}
