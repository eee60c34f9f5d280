/*
 * Makes the NA_System operations available as blocking calls by wrapping each remote call in a
 * Command and passing it to the inherited execute together with this stub. retrieve resolves the
 * remote object: it takes the generic entity from the superclass, asks it for the NA_System
 * interface and narrows it. getSystem hands that reference to each command's invoke. Each public
 * operation builds a fresh command, passes it to execute, and then returns the field that invoke
 * stored.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CONTROL.NA_ImportCommandStatus;
import com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatus;
import com.sybero.CORBA.NA_CONTROL.NA_System;
import com.sybero.CORBA.NA_CONTROL.NA_SystemHelper;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * CORBA Stub for <b><code>NA_System</code></b> type interfaces.
 */
public class SystemStub extends CommandingStub implements NA_System {

    /**
	 * Constructs a stub that executes <b><code>NA_System</code></b> CORBA
	 * operations on the "<code>/system</code>" entity.
	 * 
	 * @param recovery a <code>CORBARecovery</code>
	 * @param executor a <code>CommandExecutor</code>
	 */
	public SystemStub(CORBARecovery recovery, CommandExecutor executor) {
		// The entity path "/system" goes to the superclass, which retrieve relies on when it calls
		// super.retrieve().
		super(recovery, executor, "/system");
	}

	/**
	 * Retrieve a system for a stub.
     */
    protected org.omg.CORBA.Object retrieve()
	throws RuntimeCredentialException, SystemException, NA_Exception
	{
        // A null entity stays null here; it is never narrowed.
        NA_GenericEntity e = (NA_GenericEntity) super.retrieve();
        // GetInterface is asked for the interface matching NA_SystemHelper.id(), and the result is
        // narrowed so it can be cast to NA_System later.
        return e == null ? null : (org.omg.CORBA.Object)
			NA_SystemHelper.narrow(e.GetInterface(NA_SystemHelper.id()));
    }

    private NA_System getSystem()
	throws RuntimeCredentialException, SystemException, UserException
	{
        // The cast needs get() to return an NA_System; any other object throws ClassCastException
        // inside the command's invoke.
        return (NA_System) get();
    }


//	------------------------------------------------------------------------------
//	GetUNCList
//	------------------------------------------------------------------------------

    protected class GetUNCListCommand extends Command {

        /**
         * Filled only by invoke; it stays null if invoke never ran or threw before the assignment.
         */
        protected NA_UNC[] result;

        public void invoke() throws Exception { result = getSystem().GetUNCList(); }

    }

	/* (non-Javadoc) @see com.sybero.CORBA.NA_CONTROL.NA_SystemOperations#GetUNCList() */
	@Override
    public NA_UNC[] GetUNCList() throws NA_Exception {
		// A new command per call keeps each caller's result separate from other callers'.
		GetUNCListCommand command = new GetUNCListCommand();
		execute(this, command);
		// Read after execute returns, so it holds whatever invoke assigned, or null.
		return command.result;
	}

//	------------------------------------------------------------------------------
//	ImportTMATS
//	------------------------------------------------------------------------------

    protected class ImportTMATSCommand extends Command {

        protected NA_ImportCommandStatus result;

        private final String filename;
        private final String mappings;
        protected ImportTMATSCommand(String filename, String mappings) {
            this.filename = filename;
            this.mappings = mappings;
        }

        /**
         * The remote reference is fetched inside invoke, so each attempt resolves it at the moment
         * the command runs.
         */
        public void invoke() throws Exception {
            result = getSystem().ImportTMATS(filename, mappings);
        }
    }

	/* (non-Javadoc) @see com.sybero.CORBA.NA_CONTROL.NA_SystemOperations#ImportTMATS(java.lang.String, java.lang.String) */
	public NA_ImportCommandStatus ImportTMATS(String filename, String mappings)
		throws NA_Exception
	{
		// Both arguments are captured in final fields and passed unchanged to the remote
		// ImportTMATS.
		ImportTMATSCommand command = new ImportTMATSCommand(filename,mappings);
        execute(this,command);
        return command.result;
    }

//	------------------------------------------------------------------------------
//	ApplyMode
//	------------------------------------------------------------------------------

    protected class ApplyModeCommand extends Command {

        protected NA_ScriptCommandStatus result;

        private final String new_mode;
        protected ApplyModeCommand(String new_mode) {
            this.new_mode = new_mode;
        }

        /**
         * new_mode is passed through unchanged; the returned status becomes this command's result.
         */
        public void invoke() throws Exception {
            result = getSystem().ApplyMode(new_mode);
        }
    }

	/* (non-Javadoc) @see com.sybero.CORBA.NA_CONTROL.NA_SystemOperations#ApplyMode(java.lang.String) */
	public NA_ScriptCommandStatus ApplyMode(String new_mode)
		throws NA_Exception
	{
        ApplyModeCommand command = new ApplyModeCommand(new_mode);
        execute(this,command);
        // Null when invoke never assigned a status.
        return command.result;
    }
}
