package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_USER.NA_Factory;
import com.sybero.CORBA.NA_USER.NA_FactoryHelper;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Transparent fault tolerance wrapper to{@link NA_Factory}.
 */
public class FactoryStub
                        extends Stub.DefaultStub<NA_Factory>
                        implements NA_Factory {
    /**
     * Creates an instance of this class.
     * @param recovery CORBA recovery object
     * @param executor command executor
     */
    public
    FactoryStub(CORBARecovery recovery, CommandExecutor executor) {
        super(recovery, executor);
    }
    /**
     * Returns string describing this object.
     * @return string describing this object
     */
    public String
    toString() {
        // This text is fixed and does not include any host or lookup data.
        return "c_user NA_Factory";
    }
    /**
     * Retrieves an object of interest from SybeRo.
     * @return an object of interest from SybeRo
     * @throws RuntimeCredentialException if category of object of interest doesn't
     *         exist on the host
     * @throws SystemException if connection to the host was lost
     * @throws UserException if any other kind of exception was generated
     */
    protected NA_Factory
    retrieve() throws RuntimeCredentialException, SystemException, UserException {
        // The lookup goes through the base stub's find(); a null lookup result is passed on as
        // null.
        org.omg.CORBA.Object object = find("");
        return (object == null) ? null : NA_FactoryHelper.narrow(object);
    }
    /*************************************************************
     * Wrappers to{@link NA_Factory} methods.
     *************************************************************/
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetObjectCommand extends Command {
        /** Argument of command execution.	 */
        protected String name;
        /** Result of command execution.	 */
        protected org.omg.CORBA.Object result;
        /**
         * Creates an instance of command object and initializes it with
         * command arguments.
         * @param name Argument of command execution.
         */
        protected
        GetObjectCommand(String name) {
            this.name = name;
        }
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            // Through the typed base, get() already returns an NA_Factory, so no cast is needed.
            // It is called inside invoke(), so each attempt uses the current reference.
            this.result = FactoryStub.this.get().GetObject(this.name);
        }
    }
    /**
     * Returns a reference of the requested object. The following values of
     * parameter typed CLSID are currently supported:<br>
     * c_name_stack<br>
     * c_object_directory<br>
     * c_stream<br>
     * Note:c_name_stack will create a new instance of the name stack at every
     * call, while all the remaining values of CLSID refer to singletons.<br>
     * For detailed description refer to
     * {@link NA_Factory#GetObject(String)}.
     * @param objectName Requested object ID.
     * This is a GUID in string format(e.g."12345678-1234-1234-1234-abcdef123456").
     * @return an object referenced from SybeRo
     * @throws NA_Exception if operation generates exception
     */
    public org.omg.CORBA.Object
    GetObject(String objectName) throws NA_Exception {
    	GetObjectCommand command = new GetObjectCommand(objectName);
        execute(this, command);
        // The returned CORBA object is raw and not wrapped in a stub, so calls made on it have no
        // recovery.
        return command.result;
    }
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetObjectNamesCommand extends Command {
        /** Result of command execution.	 */
        protected String[] result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            // The factory is fetched inside invoke(), so each attempt uses the current reference.
            this.result = FactoryStub.this.get().GetObjectNames();
        }
    }
    /**
     * Returns the array of human-readable object names that
     * parameter named objectName of GetObject() can take.
     * For detailed description refer to
     * {@link NA_Factory#GetObjectNames()}.
     * @return array of human-readable object names
     * @throws NA_Exception if operation generates exception
     */
    public String[]
    GetObjectNames() throws NA_Exception {
        GetObjectNamesCommand command = new GetObjectNamesCommand();
        execute(this, command);
        return command.result;
    }
}
