/*
 * Wraps a given NA_ScriptCommandStatus so that GetScriptOutput runs through the inherited
 * execute(this, command) path, like the registry wrapper. Unlike that wrapper, it does no lookup;
 * the target is supplied at construction and reached through getDelegate().
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Corba activity wrapper for NA_ScriptCommandStatus
 */
public class ScriptCommandStatusStub extends CommandStatusStub<NA_ScriptCommandStatus> implements NA_ScriptCommandStatus {

    public ScriptCommandStatusStub(CORBARecovery corbaRecovery, CommandExecutor commandExecutor, NA_ScriptCommandStatus scriptCommandStatus) {
        super(corbaRecovery, commandExecutor, scriptCommandStatus);
    }

    // wrapper classes

    protected class GetScriptOutputCommand extends Command {
        /**
         * Set by invoke and read by GetScriptOutput after execute returns.
         */
        protected String result;

        public void invoke() throws Exception {
            // Reaches the wrapped status object through getDelegate() at run time.
            result = getDelegate().GetScriptOutput();
        }
    }

    public String GetScriptOutput() throws NA_Exception {
        GetScriptOutputCommand command = new GetScriptOutputCommand();
        execute(this, command);
        return command.result;
    }
}
