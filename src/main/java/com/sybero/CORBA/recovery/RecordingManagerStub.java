/*
 * Exposes the recording manager found under "system/recording_manager" through the versioned
 * interface. retrieve narrows the reference to the base manager and also tries the versioned
 * interface, caching the result in versionedManager. Base calls go through getManager. Versioned
 * calls go through getVersionedManager, which throws BAD_PARAM when the manager lacks that
 * interface. Each public call wraps its arguments in a Command, runs it via the inherited execute
 * and then returns the command's result field.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_Recording;
import com.sybero.CORBA.NA_CONTROL.NA_RecordingInfo;
import com.sybero.CORBA.NA_CONTROL.NA_RecordingManager;
import com.sybero.CORBA.NA_CONTROL.NA_RecordingManagerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_RecordingNameAndVersions;
import com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManager;
import com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManagerHelper;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class RecordingManagerStub extends GenericEntityStub implements NA_VersionedRecordingManager{

   	public static final String initRef = "system/recording_manager";
   	
   	/**
   	 * Set only inside retrieve; null when the manager lacks the versioned interface or nothing has
   	 * been retrieved.
   	 */
   	private NA_VersionedRecordingManager versionedManager = null;

    public RecordingManagerStub(final CORBARecovery recovery, final CommandExecutor executor) {

        super(recovery, executor, initRef);
    }
    
    @Override
    protected org.omg.CORBA.Object retrieve() throws RuntimeCredentialException, SystemException, NA_Exception {


    	final org.omg.CORBA.Object ret = super.retrieve();
    	if(ret == null){
    		return null;
    	}
    	final NA_RecordingManager manager = NA_RecordingManagerHelper.narrow(ret);
    	// Refreshed on every retrieve, so it follows the latest reference. BAD_PARAM from
    	// narrowing means the manager is not versioned, and the field becomes null.
    	try{ this.versionedManager = NA_VersionedRecordingManagerHelper.narrow(manager); }
    	catch(final BAD_PARAM ex){ this.versionedManager = null; }
    	
    	// The base-typed manager is returned, so getManager works whether or not the versioned
    	// narrow succeeded.
    	return manager;
    }
    
    protected NA_RecordingManager getManager() throws RuntimeCredentialException, SystemException, UserException {

    	return (NA_RecordingManager)get();
    }
    
    protected NA_VersionedRecordingManager getVersionedManager() throws RuntimeCredentialException, SystemException, UserException {
    	get();
    	if(this.versionedManager == null){
    		// The message reads "system/recording_manager is not a NA_VersionedRecordingManager".
    		// BAD_PARAM is unchecked, so it leaves invoke as a runtime exception.
    		throw new BAD_PARAM(initRef + " is not a NA_VersionedRecordingManager");
    	}
    	return this.versionedManager;
    }
    
    protected class GetRecordingCommand  extends Command  {

    	protected String name;
    	protected NA_Recording result;
    	
    	@Override
    	public void invoke() throws Exception {
    		
			this.result = getManager().GetRecording(this.name);
		}
    
    }
    
    /**
     * {@inheritDoc}
     */
    public NA_Recording GetRecording(String name) throws NA_Exception {
    	
        final GetRecordingCommand command = new GetRecordingCommand();
        command.name = name;
        this.execute(this, command);
        // Returns the recording that invoke stored in the command.
        return command.result;
    }
   
    protected class GetRecordingTimesCommand extends Command {
    	
    	protected String name;
    	protected LongHolder start;
    	protected LongHolder end;
    	
    	@Override
    	public void invoke() throws Exception {
    		
    		// start and end are the caller's own holders, so the remote call fills the holders
    		// passed to GetRecordingTimes.
    		getManager().GetRecordingTimes(this.name, this.start, this.end);
    	}
    }
    
    /**
     * {@inheritDoc}
     */
    public void GetRecordingTimes(String name, LongHolder start, LongHolder end) 
		throws NA_Exception { 
    	
    	final GetRecordingTimesCommand command = new GetRecordingTimesCommand();
        command.name = name;
        command.start = start;
        command.end = end;
        this.execute(this,  command);
    }
    
    protected class GetRecordingsCommand extends Command {
    	
    	protected String[] result;

    	@Override
    	public void invoke() throws Exception {
    		
    		this.result = getManager().GetRecordings();		
    	}  
    }
    
    /**
     * {@inheritDoc}
     */
    public String[] GetRecordings() throws NA_Exception {
    	
    	final GetRecordingsCommand command = new GetRecordingsCommand();
    	this.execute(this, command);
    	return command.result;
    }
   
    protected class ExistsCommand extends Command {
    	
    	protected String name;
    	protected boolean result;
    	
    	@Override
    	public void invoke() throws Exception {
    		
    		// The boolean comes straight from the remote Exists call.
    		result = getManager().Exists(this.name);
    	}   	
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean Exists(String name) throws NA_Exception { 
    	
        final ExistsCommand command = new ExistsCommand();
        command.name = name;
        this.execute(this, command);
        return command.result;
    }
        
    protected class DeleteRecordingCommand extends Command {
    	
    	protected String name;
    	protected boolean result;
    	
    	@Override
    	public void invoke() throws Exception {
    		
			// The remote call's boolean is returned to the caller unchanged.
			this.result = getManager().DeleteRecording(this.name);	
		}
    }
    
    public boolean DeleteRecording(String name) throws NA_Exception { 
    	
 		final DeleteRecordingCommand command = new DeleteRecordingCommand();
        command.name = name;
        this.execute(this, command);
        return command.result;
    }
    
    protected class IsRecordingCommand extends Command {
    	
    	protected String name;
    	protected boolean result;
    	
    	@Override
    	public void invoke() throws Exception {
    		
			this.result = getManager().IsRecording(this.name);	
		}
    }
    
    public boolean IsRecording(String name) throws NA_Exception { 
    	
 		final IsRecordingCommand command = new IsRecordingCommand();
        command.name = name;
        this.execute(this, command);
        return command.result;
    }
    
    
    protected class GetRecordingVersionsCommand extends Command {
    	
    	protected String name;
    	protected String[] result;
    	
    	@Override
    	public void invoke() throws Exception {
    		
			// Versioned commands go through getVersionedManager. On a manager without the
			// versioned interface, they fail with BAD_PARAM inside invoke.
			this.result = getVersionedManager().GetRecordingVersions(this.name);	
		}
    }

	public String[] GetRecordingVersions(String name) throws NA_Exception {
		
		final GetRecordingVersionsCommand command = new GetRecordingVersionsCommand();
        command.name = name;
        this.execute(this, command);
        return command.result;
	}
    
	protected class GetRecordingsAndVersionsCommand extends Command {
    	
    	protected NA_RecordingNameAndVersions[] result;
    	
    	@Override
    	public void invoke() throws Exception {
    		
			// Takes no arguments and returns the array the versioned manager gives back.
			this.result = getVersionedManager().GetRecordingsAndVersions();	
		}
    }
	
	public NA_RecordingNameAndVersions[] GetRecordingsAndVersions() throws NA_Exception {
		
		final GetRecordingsAndVersionsCommand command = new GetRecordingsAndVersionsCommand();
        this.execute(this, command);
        return command.result;
	}
    
	protected class GetRecordingInfoCommand extends Command {
    	
    	protected String name;
    	protected String version;
    	protected NA_RecordingInfo result;
    	
    	@Override
    	public void invoke() throws Exception {
    		
			// The name and version are both forwarded as given.
			this.result = getVersionedManager().GetRecordingInfo(this.name, this.version);	
		}
    }
    
	public NA_RecordingInfo GetRecordingInfo(String name, String version) throws NA_Exception {
		
		final GetRecordingInfoCommand command = new GetRecordingInfoCommand();
        command.name = name;
        command.version = version;
        this.execute(this, command);
        return command.result;
	}
	
	protected class VersionExistsCommand extends Command {
    	
    	protected String name;
    	protected String version;
    	protected boolean result;
    	
    	@Override
    	public void invoke() throws Exception {
    		
			this.result = getVersionedManager().VersionExists(this.name, this.version);
		}
    }
    
	public boolean VersionExists(String name, String version) throws NA_Exception {
		
		final VersionExistsCommand command = new VersionExistsCommand();
        command.name = name;
        command.version = version;
        this.execute(this, command);
        return command.result;
	}
	
	protected class DeleteRecordingVersionCommand extends Command {
    	
    	protected String name;
    	protected String version;
    	
    	@Override
    	public void invoke() throws Exception {
    		
			// Has no result, so the public method returns nothing after execute.
			getVersionedManager().DeleteRecordingVersion(this.name, this.version);
		}
    }
	
	public void DeleteRecordingVersion(String name, String version) throws NA_Exception {
		
		final DeleteRecordingVersionCommand command = new DeleteRecordingVersionCommand();
        command.name = name;
        command.version = version;
        this.execute(this, command);
	}
	

    
	protected class DeleteRecordingAndAllVersionsCommand extends Command {
    	
    	protected String name;
    	
    	@Override
    	public void invoke() throws Exception {
    		
			// Uses the versioned interface even though it takes only a name, so a non-versioned
			// manager throws BAD_PARAM here too.
			getVersionedManager().DeleteRecordingAndAllVersions(this.name);
		}
    }
    
	public void DeleteRecordingAndAllVersions(String name) throws NA_Exception {
		
		final DeleteRecordingAndAllVersionsCommand command = new DeleteRecordingAndAllVersionsCommand();
        command.name = name;
        this.execute(this, command);
	}
}
