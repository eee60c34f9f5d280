/*
 * Base for client-side proxies that stand in for remote CORBA objects and send every call through
 * a CommandExecutor under a CORBARecovery. A stub registers with the recovery when constructed and
 * drops its references when recovery starts. It fetches them again on probe or when a command hits
 * OBJECT_NOT_EXIST. execute and executePromiscuous differ only in which exceptions reach the
 * caller; the rest are logged at FINER. DefaultStub caches one lazily retrieved reference guarded
 * by stubLock, while DelegateStub holds a reference supplied from outside, and every standard
 * org.omg.CORBA.Object operation except _release throws UnsupportedOperationException.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.CORBA.util.RuntimeCredentialException;
import com.sybero.CORBA.util.SSHTunnelException;
import com.sybero.util.Disposable;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Type;
import java.util.logging.Level;

import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.DomainManager;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.Policy;
import org.omg.CORBA.Request;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSACTION_UNAVAILABLE;
import org.omg.CORBA.UserException;

public abstract class Stub extends Disposable.DisposableAdapter implements RecoveryListener, RecoveryProbe, Disposable, org.omg.CORBA.Object  {
    
    protected CORBARecovery recovery;
    
    protected CommandExecutor executor;
    
    /**
     * Guards DefaultStub's cached reference and the listener removal in disposeImpl.
     */
    protected final Object stubLock = new Object();

    /**
     * Optional listeners that disposeImpl removes from the recovery; nothing in this class assigns
     * them, so they stay null unless set elsewhere in the package.
     */
    PropertyChangeListener recoveryMonitor = null;
    RecoveryListener recoveryListener = null;
    
    /**
     * Registers through addStubListener right away; disposeImpl later removes this stub as both
     * recovery listener and probe. A null recovery fails here with NullPointerException.
     */
    public Stub(CORBARecovery recovery, CommandExecutor executor) {
        this.recovery = recovery;
        this.executor = executor;
        recovery.addStubListener(this);
    }
    
    /**
     * The isDisposed check lets only one call do the work: detach from the recovery, then clear
     * references through release.
     */
    @Override
    public void dispose() {
        if (!isDisposed()) {
            super.dispose();
            disposeImpl();
            release();
        }
    }
    
    /******* NA CORBA stubs ***/

    @Override
    public boolean _is_equivalent(org.omg.CORBA.Object arg0) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public boolean _is_a(String arg0) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public boolean _non_existent() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public int _hash(int arg0) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public org.omg.CORBA.Object _duplicate() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    /**
     * The one Object operation that is honoured, mapped to release, which drops cached references
     * without disposing the stub.
     */
    @Override
    public void _release() {
        release();
    }

    @Override
    public org.omg.CORBA.Object _get_interface_def() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public Request _request(String arg0) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public Request _create_request(Context arg0, String arg1, NVList arg2, NamedValue arg3) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public Request _create_request(Context arg0, String arg1, NVList arg2, NamedValue arg3, ExceptionList arg4, ContextList arg5) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public Policy _get_policy(int arg0) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public DomainManager[] _get_domain_managers() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }

    @Override
    public org.omg.CORBA.Object _set_policy_override(Policy[] arg0, SetOverrideType arg1) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method not supported");
    }
    
    
    /**
     * Final so that dispose, _release, recoveryInitiated, probe and the retry in executeCommand
     * all clear references the same way through clearCORBAObjects.
     */
    public final void release() {
        clearCORBAObjects();
    }
    
   /**
    * executes command via the executor
    * <ul>
    * <li>throws TRANSACTION_UNAVAILABLE if the stub is disposed</li>
    * <li>if invocation throws OBJECT_NOT_EXIST, releases and re-fetches CORBA objects, resets the command and retries once</li>
    * </ul>
    * @param command command to invoke
    * @throws java.lang.Exception
    * @see CommandExecutor#executeCommand(com.sybero.CORBA.recovery.Command) 
    */
   protected void executeCommand(Command command) throws Exception {
        
        // Refusing here with a CORBA SystemException, which is a RuntimeException, means execute
        // and executePromiscuous both pass it straight to the caller.
        if (isDisposed()) {
            throw new TRANSACTION_UNAVAILABLE("object disposed");
        }
        
        try {
            getExecutor().executeCommand(command);
        }
        catch (OBJECT_NOT_EXIST e) {
            release();
            fetchCORBAObjects();
            command.reset();
            getExecutor().executeCommand(command);
        }
    }
   
    protected abstract void fetchCORBAObjects() throws Exception;
    
    protected abstract void clearCORBAObjects();
    
   /**
    * same as {@link #execute(Stub, Command)}
    * but rethrows any UserException instead of only NA_Exception
    */
    protected static void executePromiscuous(Stub stub, Command command) throws UserException {
        
        try {
            command.addInfo("origin", stub.toString());
            stub.executeCommand(command);
        } 
        catch (UserException e) {
            throw e;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            stub.log(command, e);
        }
    }
    
   /**
    * convenience method that executes command on behalf of stub and logs failures at finer level
    * @param stub command target
    * @param command command to execute
    * @throws com.sybero.CORBA.NA_CORBA.NA_Exception rethrown NA_Exception
    */
    protected static void execute(Stub stub, Command command) throws NA_Exception {

        // Rethrows runtime failures and NA_Exception; any other checked exception is logged and
        // the method returns normally, leaving the command's result unset.
        try {
            command.addInfo("origin", stub.toString());
            stub.executeCommand(command);
        }
        catch (RuntimeException e) {
            throw e;
        } 
        catch (NA_Exception e) {
            throw e;
        }
        catch (Exception e) {
            stub.log(command, e);
        }
    }
    
   /**
    * utility method that logs details of failed command invocations
    */
    protected void log(Command command, Exception e) {
        
        // Copies the command's JSON value and adds the exception text under failure. The entry
        // goes out at FINER, so swallowed failures show only when that level is enabled on
        // CORBARecovery.logger.
        JsonObject json = Json.createObjectBuilder(command.getJsonValue())
                .add("failure", e.toString()).build();
        
        CORBARecovery.logger.log(Level.FINER, "{0}", json);
    }

    @Override
    public void recoveryInitiated(RecoveryEvent evt) {
        // Clears references as recovery starts; DefaultStub retrieves again lazily on the next
        // get, or eagerly on probe.
        release();
    }

    @Override
    public void recoveryInProgress(RecoveryEvent evt) {
        // nothing to do
    }

    @Override
    public void recoveryComplete(RecoveryEvent evt) {
        // nothing to do
    }
    
    @Override
    public void probe(CORBARecovery recovery) throws Exception {
        
        // A stub disposed in the meantime detaches from the recovery again instead of fetching.
        // Otherwise its references are replaced, and a fetch failure propagates to the recovery.
        if (isDisposed()) {
            disposeImpl();
        }
        else {
            release();
            fetchCORBAObjects();
        }
    }
    
    public CORBARecovery getRecovery() {
        return recovery;
    }
    
    public CommandExecutor getExecutor() {
        return executor;
    }

    /**
     * Looks the path up on the recovery's host with its ORB and credentials; like executeCommand,
     * it refuses once disposed.
     */
    protected org.omg.CORBA.Object find(String... path) throws RuntimeCredentialException, SSHTunnelException {
        
        if (isDisposed()) {
            throw new TRANSACTION_UNAVAILABLE("object disposed");
        }
        
        CORBARecovery recovery = getRecovery();
        return CORBAUtils.find(recovery.getHostName(), path, 
                recovery.getORB(), recovery.getCredentials());
    }
    
   /**
    * always throws OBJECT_NOT_EXIST signalling that no reference was provided
    */
    OBJECT_NOT_EXIST getMissingRef() {
        // Declared to return OBJECT_NOT_EXIST even though it never returns, so a caller can write
        // throw getMissingRef() where the compiler needs a throw.
        throw new OBJECT_NOT_EXIST("dev - no reference provided: "+getClass());
    }
    
    /**
     * Can run twice, from dispose and from probe on a disposed stub. The null checks skip optional
     * listeners that were never set, and the remaining removals are simply repeated.
     */
    private void disposeImpl() {
        synchronized(stubLock) {
            if (recoveryMonitor != null) {
                recovery.removePropertyChangeListener(recoveryMonitor);
            }
            if (recoveryListener != null) {
                recovery.removeRecoveryListener(recoveryListener);
            }
            recovery.removeRecoveryListener(this);
            recovery.removeRecoveryProbe(this);
        }
        recoveryMonitor = null;
        recoveryListener = null;
    }

   /**
    * stub that caches a single CORBA reference:<ol>
    * <li> {@link #get()} returns the cached reference or calls {@link #retrieve()} under the stub lock</li>
    * <li> {@link #clearCORBAObjects()} drops the cached reference</li>
    * <li> {@link #fetchCORBAObjects()} obtains the reference via {@link #get()}</li>
    * </ol>
    */
    public static abstract class DefaultStub<T extends org.omg.CORBA.Object> extends Stub {
    
        /**
         * Null means not yet retrieved or cleared by release; it is read and written only under
         * stubLock.
         */
        private T corbaRef =  null;

        public DefaultStub(CORBARecovery recovery, CommandExecutor executor) {            
            super(recovery, executor);
        }
        

       /**
        * returns cached reference, retrieving it if needed; throws OBJECT_NOT_EXIST if it cannot be found
        */
        public T get() throws RuntimeCredentialException, SystemException, UserException, SSHTunnelException {
            // Holding stubLock through retrieve makes concurrent callers wait for a single lookup.
            // A null from retrieve is not cached, so the next call looks again.
            synchronized(stubLock) {
                if (corbaRef == null) {
                    corbaRef = retrieve();
                }
                if (corbaRef == null) {
                    throw new OBJECT_NOT_EXIST("Unable to find "+toString());
                }
                return corbaRef;
            }
        }
        
        /**
         * Turns the lazy get into an eager lookup after release; a missing object surfaces as
         * OBJECT_NOT_EXIST.
         */
        @Override
        protected final void fetchCORBAObjects() throws RuntimeCredentialException, SystemException, UserException {
            get(); 
        }

       /**
        * must narrow object location looked via runtime system
        * @return null if object is not present
        */
        protected abstract T retrieve() throws RuntimeCredentialException, SystemException, UserException, SSHTunnelException;

        @Override
        protected void clearCORBAObjects() {
            synchronized(stubLock) {
                corbaRef = null;
            }
        }

       /**
        * extracts simple name of the first com.sybero.CORBA interface implemented by given class;
        * falls back to the class name without the com.sybero.CORBA. prefix
        * @return {@code null} if the extracted interface name is empty
        */
        static String getSimpleInterfaceName(Class clazz) {

            // Type.toString for a plain interface reads, for example, "interface
            // com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand". The text after the
            // first space is split on dots, and the last piece, NA_StreamConfigureCommand, is
            // returned.
            for (Type t: clazz.getGenericInterfaces()) {
                
                String name = t.toString();
                
                if (name.contains("com.sybero.CORBA")) {
                    
                    int ind = name.indexOf(' ');
                    if (ind > 0) {
                        name = name.substring(ind+1);
                    }
                    
                    String[] a = name.split("\\.");
                    ind = a.length-1;
                    String simpleName = a[ind].trim();

                    return simpleName.isEmpty() ? null : simpleName;
                }
            }
            
            // With no matching interface, a class com.sybero.CORBA.recovery.X yields
            // "recovery.X".
            return clazz.getName().replace("com.sybero.CORBA.", "");
        }
    }
    
    /**
     * Holds a reference supplied by the caller instead of looking one up. fetchCORBAObjects does
     * nothing and clearing sets the delegate to null, so after release or recoveryInitiated the
     * delegate stays null until setDelegate is called.
     */
    public static abstract class DelegateStub<T extends org.omg.CORBA.Object> extends Stub {
        
        private T delegate;
        
        public DelegateStub(CORBARecovery recovery, CommandExecutor executor, T delegate) {
            super(recovery, executor);
            this.delegate = delegate;
        }
        
        public T getDelegate() {
            return delegate;
        }
        
        public void setDelegate(T delegate) {
            this.delegate = delegate;
        }

        @Override protected final void fetchCORBAObjects() {}
        
        @Override protected final void clearCORBAObjects() {
            setDelegate(null);
        }
    }
    
}
