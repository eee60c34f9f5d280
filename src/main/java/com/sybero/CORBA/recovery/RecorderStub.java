/*
 * Exposes a remote recorder behind NA_Recorder under a name formed from initRef and the port
 * number. retrieve narrows the base reference, getRecorder casts get() to NA_Recorder, and
 * GetState runs as a Command through the inherited execute.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_Recorder;
import com.sybero.CORBA.NA_CONTROL.NA_RecorderHelper;
import com.sybero.CORBA.NA_CONTROL.NA_RecorderPackage.NA_RecorderStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class RecorderStub extends CommandingStub implements NA_Recorder{

    public static final String initRef = "dispatch/p_recorder";
    
    public RecorderStub(final CORBARecovery recovery, final CommandExecutor executor, final int portId) {

        // For example, portId 2 gives "dispatch/p_recorder/2".
        super(recovery, executor, initRef + '/' + Integer.toString(portId));
    }
    
    @Override
    protected org.omg.CORBA.Object retrieve() throws RuntimeCredentialException, SystemException, NA_Exception {


    	final org.omg.CORBA.Object ret = super.retrieve();
    	// Null passes through; otherwise the reference is narrowed to NA_Recorder.
    	return ret == null ? null : (org.omg.CORBA.Object)NA_RecorderHelper.narrow(ret);
    }
    
    protected NA_Recorder getRecorder() throws RuntimeCredentialException, SystemException,	UserException {

    	return (NA_Recorder)get();
    }	
    
    protected class GetStateCommand extends Command {
    	
    	protected NA_RecorderStatus result;
    	
    	@Override
    	public void invoke() throws Exception  {
    		
    		this.result = getRecorder().GetState();
    	}
    }

    public NA_RecorderStatus GetState() throws NA_Exception {
    	
    	final GetStateCommand cmd = new GetStateCommand();
    	this.execute(this,  cmd);
	    return cmd.result;
    }
}
