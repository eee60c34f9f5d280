/*
 * Wraps the time-source configuration calls (status, setting and reading time, source id and name)
 * as Commands that run through the inherited execute. retrieve narrows the service object from
 * getService to NA_TimeSourceConfigureCommand, and getTimeSource casts get() back to that type for
 * each command's invoke. Each public method creates a new command, passes it to execute, and then
 * returns the field filled by invoke, or returns nothing for SetTime and GetTime.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_TimeSourceConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_TimeSourceConfigureCommandHelper;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * CORBA Stub for <b><code>NA_TimeSourceConfigureCommand</code></b> type interfaces.
 */
public class TimeSourceConfigureCommandStub extends ConfigureCommandStub {

 /**
  * The name is passed unchanged to ConfigureCommandStub.
  */
 public TimeSourceConfigureCommandStub(CORBARecovery recovery, CommandExecutor executor, String name) {
  super(recovery,executor,name);
 }

 protected NA_ConfigureCommand retrieve()
   throws RuntimeCredentialException, SystemException, NA_Exception {
  // A null service stays null here; only a non-null one is narrowed.
  NA_ConfigureCommand configure = getService();
  // The narrowed object is returned as the supertype NA_ConfigureCommand to match the overridden
  // signature, and getTimeSource casts it back down.
  return configure == null ? null : (NA_ConfigureCommand)
   NA_TimeSourceConfigureCommandHelper.narrow(configure);
 }

    protected NA_TimeSourceConfigureCommand getTimeSource()
 throws RuntimeCredentialException, SystemException, UserException {
  // The cast fails with ClassCastException if get() yields anything other than an
  // NA_TimeSourceConfigureCommand.
  return (NA_TimeSourceConfigureCommand) get();
    }

//---------------------------------------------------------------------------------------
   // GetStatus
//---------------------------------------------------------------------------------------
    protected class GetStatusCommand extends Command {
        /**
         * Ints default to 0, so 0 is returned whenever invoke never assigned a status.
         */
        protected int result;
        public void invoke() throws Exception {
            result = getTimeSource().GetStatus();
        }
    }
 public int GetStatus() throws NA_Exception {
  GetStatusCommand command = new GetStatusCommand();
  execute(this,command);
  return command.result;
 }
//---------------------------------------------------------------------------------------
   // SetTime
//---------------------------------------------------------------------------------------
    protected class SetTimeCommand extends Command {
        /**
         * Both values are stored when the command is built and sent together in a single SetTime
         * call.
         */
        protected int seconds;
  protected int microseconds;
        protected SetTimeCommand(int seconds, int microseconds) {
            this.seconds = seconds;
   this.microseconds = microseconds;
        }
        public void invoke() throws Exception {
            getTimeSource().SetTime(seconds, microseconds);
        }
    }
 /**
  * No result is read back; remote failures can reach the caller only through execute.
  */
 public void SetTime(int seconds, int microseconds)
  throws NA_Exception {
  execute(this,new SetTimeCommand(seconds, microseconds));
 }
//---------------------------------------------------------------------------------------
   // GetTime
//---------------------------------------------------------------------------------------

    protected class GetTimeCommand extends Command {
        /**
         * These fields hold the caller's own holder objects rather than copies, so the remote
         * GetTime fills in the caller's values directly.
         */
        protected IntHolder seconds;
  protected IntHolder microseconds;

        protected GetTimeCommand(IntHolder seconds, IntHolder microseconds) {
            this.seconds = seconds;
   this.microseconds = microseconds;
        }
        public void invoke() throws Exception {
            getTimeSource().GetTime(seconds, microseconds);
        }
    }
 /**
  * No return value: the time comes back through the two IntHolder arguments after execute returns.
  */
 public void GetTime(IntHolder seconds, IntHolder microseconds)
  throws NA_Exception {
  execute(this,new GetTimeCommand(seconds, microseconds));
 }

//---------------------------------------------------------------------------------------
   // GetTimeSourceID
//---------------------------------------------------------------------------------------

    protected class GetTimeSourceIDCommand extends Command {
        /**
         * Same default as GetStatus: the id is 0 unless invoke assigned it.
         */
        protected int result;
        public void invoke() throws Exception {
            result = getTimeSource().GetTimeSourceID();
        }
    }
 public int GetTimeSourceID() throws NA_Exception {
  GetTimeSourceIDCommand command = new GetTimeSourceIDCommand();
  execute(this,command);
  return command.result;
 }

//---------------------------------------------------------------------------------------
   // GetTimeSourceName
//---------------------------------------------------------------------------------------

    protected class GetTimeSourceNameCommand extends Command {
        /**
         * Null unless invoke assigned the remote name.
         */
        protected String result;
        public void invoke() throws Exception {
            result = getTimeSource().GetTimeSourceName();
        }
    }
 /**
  * A fresh command per call keeps concurrent callers from sharing a result field.
  */
 public String GetTimeSourceName() throws NA_Exception {
  GetTimeSourceNameCommand command = new GetTimeSourceNameCommand();
  execute(this,command);
  return command.result;
 }
}
