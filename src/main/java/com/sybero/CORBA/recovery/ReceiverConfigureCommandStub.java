/*
 * Adds receiver-specific calls on top of DemodulatorConfigureCommandStub. retrieve narrows the
 * reference from getService to NA_ReceiverConfigureCommand, and getReceiver casts get() to that
 * type. Each public call builds a Command that holds its arguments and result. The command runs
 * through the inherited execute, and the call then returns the stored field.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommandHelper;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class ReceiverConfigureCommandStub extends DemodulatorConfigureCommandStub{
	
	public ReceiverConfigureCommandStub(final CORBARecovery recovery, final CommandExecutor executor, final String name) {
		
		super(recovery, executor, name);
	}
  
	/**
	 * Retrieves the object reference narrowed to the NA_ReceiverConfigureCommand interface.
	 */
	@Override
	protected NA_ConfigureCommand retrieve() throws RuntimeCredentialException, SystemException, NA_Exception {
		
		final NA_ConfigureCommand obj = getService();
		// A null service passes through as null; otherwise the reference is narrowed to the
		// receiver interface.
		return obj == null ? null : (NA_ConfigureCommand)NA_ReceiverConfigureCommandHelper.narrow(obj);
	}
	
	protected NA_ReceiverConfigureCommand getReceiver() throws RuntimeCredentialException, SystemException, UserException {
		
		return (NA_ReceiverConfigureCommand)get();
	}

	
	protected class GetSynthesizerLockCommand extends Command {
	
		protected boolean result;
		
		@Override
		public void invoke() throws Exception {
			
			// Reads the lock flag from the remote receiver. Like every command here, it fetches
			// the receiver when invoke runs.
			this.result = getReceiver().GetSynthesizerLock();
		}
	}
	
    public boolean GetSynthesizerLock() throws NA_Exception {
    	
    	final GetSynthesizerLockCommand cmd = new GetSynthesizerLockCommand();
    	execute(this, cmd);
    	return cmd.result;
  	}
       
    protected class GetAFCOffsetCommand extends Command {
    	
		protected double result;
		
		@Override
		public void invoke() throws Exception {
			
			this.result = getReceiver().GetAFCOffset();
		}
    }
	
    public double GetAFCOffset() throws NA_Exception {
    	
    	final GetAFCOffsetCommand cmd = new GetAFCOffsetCommand();
    	execute(this, cmd);
    	return cmd.result;
  	}
	
    protected class GetRecvParamCommand extends Command {
    	
		protected int param;
		protected double result;
		
		protected GetRecvParamCommand(final int param) {
			
			this.param = param;
		}
		
		@Override
		public void invoke() throws Exception {
			
			// The parameter code is passed through unchanged; the remote interface defines what
			// each code selects.
			this.result = getReceiver().GetRecvParam(this.param);
		}   	
    }
    
    public double GetRecvParam(final int par) throws NA_Exception {
    	
    	final GetRecvParamCommand cmd = new GetRecvParamCommand(par);
		execute(this, cmd);
		return cmd.result;
  	}

    protected class SetRecvParamCommand extends Command {
    	
		protected int param;
		protected double value;
		
		protected SetRecvParamCommand(final int param, final double value) {
			
			this.param = param;
			this.value = value;
		}
		
		@Override
		public void invoke() throws Exception {
			
			getReceiver().SetRecvParam(this.param, this.value);
		}

    }
    public void SetRecvParam(final int par, final double val) throws NA_Exception {
    	
    	// Has no result to read, so the command is built inline and not kept.
    	this.execute(this, new SetRecvParamCommand(par, val));
    }
}
