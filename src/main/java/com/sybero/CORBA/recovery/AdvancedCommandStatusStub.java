/*
 * Wraps a delegate advanced-status object so that its completion query runs as a Command through
 * the stub's execute call. The answer comes back through the command object rather than as a
 * return value. It adds this one query to the plain completion and advanced-support checks
 * inherited from CommandStatusStub.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.DoubleHolder;
import org.omg.CORBA.StringHolder;

public class AdvancedCommandStatusStub<T extends NA_AdvancedCommandStatus> extends CommandStatusStub<T> implements NA_AdvancedCommandStatus
{
  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  public AdvancedCommandStatusStub(CORBARecovery recovery, CommandExecutor executor, T delegate)
  {
    super(recovery, executor, delegate);
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class AdvancedCommandIsCompleteCommand extends Command
  {
    /**
     * The command keeps the caller's own holder objects, so whatever the delegate writes into the
     * message and percentage holders is visible to the caller once the call returns.
     */
    protected StringHolder progress_message;
    protected DoubleHolder percent_complete;
    /**
     * Carries the delegate's boolean from invoke back to AdvancedCommandIsComplete, since invoke
     * itself returns nothing.
     */
    protected boolean result;

    protected AdvancedCommandIsCompleteCommand(StringHolder progress_message, DoubleHolder percent_complete)
    {
      this.progress_message = progress_message;
      this.percent_complete = percent_complete;
    }
    
    public void invoke() throws Exception
    {
      result = getDelegate().AdvancedCommandIsComplete(progress_message, percent_complete);
    }
  }
  
  public boolean AdvancedCommandIsComplete(StringHolder progress_message, DoubleHolder percent_complete) throws NA_Exception
  {
    AdvancedCommandIsCompleteCommand command = new AdvancedCommandIsCompleteCommand(progress_message, percent_complete);
    execute(this, command);

    return command.result;
  }
}
