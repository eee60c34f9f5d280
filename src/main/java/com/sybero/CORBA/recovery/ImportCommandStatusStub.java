package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_ImportCommandStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Transparent fault tolerance wrapper to
 * {@link NA_ImportCommandStatus}.
 */
public class ImportCommandStatusStub extends CommandStatusStub<NA_ImportCommandStatus>
                                     implements NA_ImportCommandStatus
{
    /**
     * Creates an instance of this class.
     * @param recovery CORBA recovery object
     * @param executor command executor
     * @param delegate an object to apply delegation design pattern
     */
    public
    ImportCommandStatusStub(
            CORBARecovery recovery,
            CommandExecutor executor,
            NA_ImportCommandStatus delegate)
    {
        // The base class keeps the delegate; every call below goes through getDelegate().
        super(recovery, executor, delegate);
    }
    /*************************************************************
     * Wrappers to {@link NA_ImportCommandStatus} methods.
     *************************************************************/
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetReportCommand extends Command {
        /** Result of command execution.   */
        protected String result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            // The delegate is fetched inside invoke(), so each attempt uses the current one.
            result = ImportCommandStatusStub.this.getDelegate().GetReport();
        }
    }
    /**
     * Returns the report for this import operation as an XML string.
     * Available immediately after the import operation is created even if
     * the import still proceeds.
     * @return the report for this import operation as an XML string
     * @throws NA_Exception if operation fails
     */
    public String
    GetReport() throws NA_Exception {
        GetReportCommand command = new GetReportCommand();
        execute(this, command);
        // This stays null if invoke() never completed.
        return command.result;
    }
}
