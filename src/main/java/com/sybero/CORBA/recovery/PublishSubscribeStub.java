/*
 * Wraps the publish/subscribe SubscriberAdmin service and caches two references: the base one and
 * an optional extended one. The service is found by name in the PUBLISH context. clearCORBAObjects
 * drops both references, and fetchCORBAObjects looks them up again when the base reference is
 * null. Subscribe, UnSubscribe and the name queries each run as a Command through the inherited
 * execute. GetNames and GetNamesIfChanged share a cached name list and generation number, so the
 * extended service can be asked only for changes. process turns one error code into a
 * service-unavailable exception.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdmin;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminEx;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminExHelper;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminHelper;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionType;
import com.sybero.CORBA.NA_PublishSubscribe.StringSeqHolder;
import com.sybero.SybeRo.SybeRo;
import com.sybero.unc.NaUNC;

import java.util.Arrays;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
* Implements the APIs found in the {@link NA_SubscriberAdmin} IDL interface.
*/
public class PublishSubscribeStub extends Stub implements NA_SubscriberAdmin{

    /**
     * find receives the two entries as separate arguments, and they are also formatted into error
     * messages.
     */
    protected static final String[] PUBLISH_CONTEXT = new String[] {"PUBLISH", "SubscriberAdmin"};
	
	private NA_SubscriberAdmin service;
	private NA_SubscriberAdminEx adminEx;

	/**
	 * Null means no name list has been fetched yet. GetNamesIfChanged then falls back to GetNames.
	 */
	private String[] lastKnownNames = null;
	/**
	 * Stays 0 until the extended service reports a generation.
	 */
	private int lastKnownGeneration = 0;
   
    /**
     * Construct a PublishSubscribeStub
     * @param recovery the CORBARecovery instance
     * @param executor the CommandExecutor instance
     */
    public PublishSubscribeStub(final CORBARecovery recovery, final CommandExecutor executor) {

		super(recovery, executor);
    }
    
    @Override
    protected void clearCORBAObjects() {
    	
    	this.service = null;
    	this.adminEx = null;
    }
    
    @Override
    protected void fetchCORBAObjects() {
    	
    	// Only service is checked. A null adminEx alone does not trigger a new lookup, so a
    	// service without the extended interface is not searched for again on each call.
    	if (this.service == null) {
    		
    		lookup();
    	}
    }
  
    private void lookup() {
    	
		final org.omg.CORBA.Object obj = find(PUBLISH_CONTEXT[0], PUBLISH_CONTEXT[1]);
		
		if (obj != null) {			
			// If narrowing gives a non-null service, the extended narrow is attempted. BAD_PARAM
			// there just leaves adminEx null, which the name queries treat as "no extended
			// service".
			service = NA_SubscriberAdminHelper.narrow(obj);
			if (this.service != null) {				
					// it is ok if this cast does not work
					try {adminEx = NA_SubscriberAdminExHelper.narrow(service);}
					catch (final BAD_PARAM ex) {adminEx = null;}
				return;
			}
		}
		// Reached when find returns null or narrowing yields null. The message is the
		// Arrays.toString form of the context, "[PUBLISH, SubscriberAdmin]".
		throw new OBJECT_NOT_EXIST(Arrays.toString(PUBLISH_CONTEXT));
    }
    
    protected NA_SubscriberAdmin getService() {

    	fetchCORBAObjects();
    	return this.service;
    }
    
    /**
     * A null return means the extended interface is unavailable. A failed lookup instead surfaces
     * as the runtime OBJECT_NOT_EXIST.
     */
    protected NA_SubscriberAdmin getServiceEx() {

    	fetchCORBAObjects();
    	return this.adminEx;
    }
    
    /**
     * {@inheritDoc}
     */
    public SubscriptionType Subscribe(String name)
    	throws NA_Exception { 
    	
        final SubscribeCommand command = new SubscribeCommand(name);
        execute(this, command);
        return command.result;
    }

    protected class SubscribeCommand extends Command {
    	
    	protected String name;
    	protected SubscriptionType result;
    	
    	protected SubscribeCommand(final String name) {
    		
    		this.name = name;
    	}

    	@Override
    	public void invoke() throws Exception  {
    		
    		result = getService().Subscribe(this.name);
    	}
    }
    
    /**
     * {@inheritDoc}
     */
    public void UnSubscribe(String name)
    	throws NA_Exception {
    	
    	final UnSubscribeCommand cmd = new UnSubscribeCommand(name);
    	this.execute(this, cmd);
    }
   
    protected class UnSubscribeCommand extends Command {
    	
    	protected String name;
    	
    	protected UnSubscribeCommand(final String name) {
    		
    		this.name = name;
    	}

    	@Override
    	public void invoke() throws Exception {
    		
    		getService().UnSubscribe(name);
    	}
    }
    
    /**
     * {@inheritDoc}
     */
    public String[] GetNames() throws NA_Exception {
    	
    	boolean hasExService;
    	// Runtime exceptions such as OBJECT_NOT_EXIST are rethrown. Any other exception is treated
    	// as the extended service being absent.
    	try{ hasExService = getServiceEx() != null; }
    	catch(final RuntimeException rex){ throw rex; }
    	catch(final Exception ex){ hasExService = false; }
    	
    	// Without the extended service, the full list is fetched on every call, stored as the
    	// cache and returned.
    	if(!hasExService) {
    		final GetNamesCommand cmd = new GetNamesCommand();
    		this.execute(this, cmd);
    		this.lastKnownNames = cmd.result;
    		return cmd.result;
    	}
    	
    	// First call with the extended service: fetch the full list together with its generation
    	// to seed the cache.
    	if(this.lastKnownNames == null) {
    		final GetNamesAndGenerationCommand cmd = new GetNamesAndGenerationCommand();
    		this.execute(this, cmd);
    		this.lastKnownGeneration = cmd.generation;
    		this.lastKnownNames = cmd.result;
    		// Hands out a copy, so a caller changing the returned array does not alter the cached
    		// list.
    		return copy(this.lastKnownNames);
    	}
    	
    	// Later calls send the known generation. If the generation comes back the same, the cached
    	// names are returned as a copy.
    	final GetNamesIfGenerationChangedCommand cmd = new GetNamesIfGenerationChangedCommand(this.lastKnownGeneration);
		this.execute(this, cmd);
		if(this.lastKnownGeneration == cmd.generation) {
			return copy(this.lastKnownNames);
		}
		
		this.lastKnownGeneration = cmd.generation;
		this.lastKnownNames = cmd.result;
		return copy(this.lastKnownNames);
    }
    
    protected class GetNamesCommand extends Command {
    	
    	protected String[] result;
    	
    	@Override
    	public void invoke() throws Exception {
    		
    		this.result = getService().GetNames();
    	}
    }
    
    protected class GetNamesAndGenerationCommand extends Command {
    	
    	protected String[] result;
    	protected int generation;
    	
    	@Override
    	public void invoke() throws Exception {
    		
    		final StringSeqHolder namesHolder = new StringSeqHolder();
    		final IntHolder generationHolder = new IntHolder();
    		adminEx.GetNamesAndGeneration(namesHolder, generationHolder);
    		this.result = namesHolder.value;
    		this.generation = generationHolder.value;
    	}
    }
    
    protected class GetNamesIfGenerationChangedCommand extends Command {
    	
    	protected String[] result;
    	protected int generation;
    	
    	protected GetNamesIfGenerationChangedCommand(final int generation) {
    		this.generation = generation;
    	}
    	
    	@Override
    	public void invoke() throws Exception {
    		
    		final StringSeqHolder namesHolder = new StringSeqHolder();
    		// The holder starts at the known generation. For example, known 4 and returned 4
    		// leaves result null; returned 5 stores generation 5 and the new names.
    		final IntHolder generationHolder = new IntHolder(this.generation);
    		adminEx.GetNamesIfGenerationChanged(namesHolder, generationHolder);
    		if(this.generation == generationHolder.value){return;}
    		this.generation = generationHolder.value;
    		this.result = namesHolder.value;
    	}
    }
    
    
    /**
     * Returns the subscription names if they changed since the last call, otherwise null.
     */
    public String[] GetNamesIfChanged() throws NA_Exception {
    	
    	// With no cache yet, this returns the full list from GetNames rather than null, and
    	// GetNames fills the cache.
    	if(this.lastKnownNames == null) {
    		return GetNames();
    	}
    	
    	boolean hasExService;
    	try{ hasExService = getServiceEx() != null; }
    	catch(final RuntimeException rex){ throw rex; }
    	catch(final Exception ex){ hasExService = false; }
    	
    	if(!hasExService) {
    		final GetNamesCommand cmd = new GetNamesCommand();
    		this.execute(this, cmd);
    		// Without the extended service, the lists are compared element by element. Equal
    		// contents mean no change, so null is returned.
    		if(Arrays.equals(cmd.result, this.lastKnownNames)){
    			return null;
    		}
    		this.lastKnownNames = cmd.result;
    		return copy(this.lastKnownNames);
    	}
    	
    	final GetNamesIfGenerationChangedCommand cmd = new GetNamesIfGenerationChangedCommand(this.lastKnownGeneration);
		this.execute(this, cmd);
		// An unchanged generation returns null. A changed generation is recorded even when the
		// names compare equal, in which case null is still returned.
		if(this.lastKnownGeneration == cmd.generation){return null;}
		this.lastKnownGeneration = cmd.generation;
		if(Arrays.equals(cmd.result, this.lastKnownNames)){
			return null;
		}
		this.lastKnownNames = cmd.result;
		return copy(this.lastKnownNames);
    }
    
    protected void process(NA_Exception ex)
        throws NA_Exception, SybeRo.NAServiceUnavailableException {
    	
    	// Error code 7209 or -7209 becomes NAServiceUnavailableException, with the failure point
    	// built from the formatted context. Every other code is rethrown unchanged.
    	if (Math.abs(ex.lErrorCode) == 7209) {
	    	String pointOfFailure = NaUNC.format(PUBLISH_CONTEXT) + " Service Unavailable";
	    	throw new SybeRo.NAServiceUnavailableException(
	                 ex.sMsg
	                 , pointOfFailure
	                 , pointOfFailure
	                 , "Perhaps the SybeRo executive is being restarted."
	                 , ex);
    	} else {
    		throw ex;
    	}        
    }
    
    /**
     * Returns null for null input; otherwise it returns a new array holding the same element
     * references.
     */
    private static String[] copy(String[] original) {
    	
    	String[] ret = null;
    	if(original != null) {
    		ret = new String[original.length];
    		System.arraycopy(original, 0, ret, 0, ret.length);
    	}
    	
    	return ret;
    }
}
