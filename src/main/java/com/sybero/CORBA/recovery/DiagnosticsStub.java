package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdmin;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminHelper;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_Status;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHolder;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.CORBA.util.RuntimeCredentialException;

import java.util.Arrays;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Transparent fault tolerance wrapper to {@link NA_DiagnosticsAdmin}.
 */
public class DiagnosticsStub
                        extends Stub.DefaultStub<NA_DiagnosticsAdmin>
                        implements NA_DiagnosticsAdmin {
    /**
     * Version of serialization.
     */
    private static final long
    serialVersionUID = 7047888952851723797L;
    /**
     * Returns service context.
     * @return service context
     */
    public static String[]
    getServiceContext() {
        // The two names are the lookup path that retrieve() passes to CORBAUtils.find, and
        // toString() prints them too, so changing them changes both the lookup and the log text. A
        // new array is built on every call, so a caller that edits the returned array cannot
        // affect later lookups.
        return new String[]{
            "DIAGNOSTICS",
            "DiagnosticsAdmin",
        };
    }
    /**
     * Creates an instance of this class.
     * @param recovery CORBA recovery object
     * @param executor command executor
     */
    public
    DiagnosticsStub(CORBARecovery recovery, CommandExecutor executor) {
        super(recovery, executor);
    }
    /**
     * Returns string describing this object.
     * @return string describing this object
     */
    public String
    toString() {
        // For example, "DiagnosticsStub[DIAGNOSTICS, DiagnosticsAdmin]"; a subclass would show its
        // own simple name.
        return getClass().getSimpleName() + Arrays.toString(getServiceContext());
    }
    /**
     * Retrieves an object of interest from SybeRo.
     * @return an object of interest from SybeRo
     * @throws RuntimeCredentialException if category of object of interest doesn't
     *         exist on the host or credentials are wrong
     * @throws SystemException if connection to the host was lost
     * @throws UserException if any other kind of exception was generated
     */
    protected NA_DiagnosticsAdmin
    retrieve() throws RuntimeCredentialException, SystemException, UserException {
        // Host name, ORB and credentials are read from the recovery object on every call, so each
        // new retrieval uses whatever values it holds at that moment.
        org.omg.CORBA.Object obj = CORBAUtils.find(
                recovery.getHostName(),
                DiagnosticsStub.getServiceContext(),
                recovery.getORB(),
                recovery.getCredentials());
        // A missing object is passed on as null instead of being narrowed.
        return (obj == null) ? null : NA_DiagnosticsAdminHelper.narrow(obj);
    }
    /**
     * Returns an NA_DiagnosticsAdmin object of interest.
     * @return an NA_DiagnosticsAdmin object of interest
     * @throws Exception if object is not currently available
     */
    protected NA_DiagnosticsAdmin
    getService() throws Exception {
        return get();
    }
    /*************************************************************
     * Wrappers to NA_DiagnosticsAdmin methods.
     *************************************************************/
    /**
     * Get the status of all diagnostics services on this host.
     * For detailed description refer to {@link NA_DiagnosticsAdmin#GetStatus()}.
     * @return status value for the diagnostic service
     * @throws NA_Exception if operation fails
     */
    public NA_Status
    GetStatus() throws NA_Exception {
        CommandAdapter<NA_Status> command = new CommandAdapter<NA_Status>() {
            public NA_Status execute() throws Exception {
                // The service is fetched inside the command, so every attempt made by execute()
                // works on the reference current at that time.
                return DiagnosticsStub.this.getService().GetStatus();
            }
        };
        execute(this, command);
        // Read only after execute() has returned; the command is what holds the remote result.
        return command.getResult();
    }
    /**
     * Starts diagnostic test on this host.
     * For detailed description refer to {@link NA_DiagnosticsAdmin#InitiateTest(NA_TestMode, boolean)}.
     * @param Mode indicates which test (self-test or audible annunciator test)
     *             to run, and whether or not the data should be streamed
     * @param bStream whether the test runs continuously
     * @return if data can't be streamed return true if self-test completed in
     *        time(nominally 30 seconds); false is returned when error occurs or
     *        self-test was not completed in time
     * @throws NA_Exception if operation fails
     */
    public boolean
    InitiateTest(
        final NA_TestMode Mode,
        final boolean bStream) throws NA_Exception
    {
        CommandAdapter<Boolean>
        command = new CommandAdapter<Boolean>() {
            public Boolean execute() throws Exception {
                return DiagnosticsStub.this.getService().InitiateTest(Mode, bStream);
            }
        };
        execute(this, command);
        // The Boolean result is unboxed here, so it must be non-null whenever execute() returns
        // normally.
        return command.getResult();
    }
    /**
     * Retrieve results for previously called InitiateTest() CORBA call.
     * For detailed description refer to {@link NA_DiagnosticsAdmin#GetSelfTestResults(NA_TestMode, NA_StatusHolder)}.
     * @param Mode indicates which test(self-test or audible annunciator test)
     *             to run, and whether or not the data should be streamed.
     * @param StatusHolder status data streamed from self-test
     * @return returns true if results are available
     * @throws NA_Exception if operation fails
     */
    public boolean
    GetSelfTestResults(
        final NA_TestMode Mode,
        final NA_StatusHolder StatusHolder) throws NA_Exception
    {
        CommandAdapter<Boolean>
        command = new CommandAdapter<Boolean>() {
            public Boolean execute() throws Exception {
                // The remote call fills the caller's StatusHolder, so every attempt writes into
                // that same holder.
                return DiagnosticsStub.this.getService().GetSelfTestResults(Mode, StatusHolder);
            }
        };
        execute(this, command);
        return command.getResult();
    }
}
