/*
 * Wraps a given NA_CommandStatus delegate so that its two status queries run as Commands through
 * the inherited execute call. Each public method packs its holder argument into an inner command.
 * That command's invoke calls the delegate through getDelegate and stores the boolean answer. The
 * method returns that field after execute. The type parameter lets subclasses such as the
 * advanced-status stub call further methods on the same delegate.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHolder;
import com.sybero.CORBA.NA_CONTROL.NA_CommandStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.StringHolder;

public class CommandStatusStub<T extends NA_CommandStatus> extends Stub.DelegateStub<T> implements NA_CommandStatus
{
  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  public CommandStatusStub(CORBARecovery recovery, CommandExecutor executor, T delegate)
  {
    super(recovery, executor, delegate);
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class CommandIsCompleteCommand extends Command
  {
    /**
     * The caller's holder is kept by reference, so the progress message the delegate writes into
     * it is seen by the caller.
     */
    protected StringHolder progress_message;
    /**
     * Carries the delegate's answer out of invoke, which returns nothing.
     */
    protected boolean result;

    protected CommandIsCompleteCommand(StringHolder progress_message)
    {
      this.progress_message = progress_message;
    }
    
    public void invoke() throws Exception
    {
      result = getDelegate().CommandIsComplete(progress_message);
    }
  }
  
  public boolean CommandIsComplete(StringHolder progress_message) throws NA_Exception
  {
    CommandIsCompleteCommand command = new CommandIsCompleteCommand(progress_message);
    execute(this, command);
    return command.result;
  }
  
  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class SupportsAdvancedStatusCommand extends Command
  {
    /**
     * Kept by reference in the same way, so an advanced-status object placed in the holder reaches
     * the caller.
     */
    protected NA_AdvancedCommandStatusHolder advanced;
    protected boolean result;

    protected SupportsAdvancedStatusCommand(NA_AdvancedCommandStatusHolder advanced)
    {
      this.advanced = advanced;
    }
    
    public void invoke() throws Exception
    {
      result = getDelegate().SupportsAdvancedStatus(advanced);
    }
  }
  
  public boolean SupportsAdvancedStatus(NA_AdvancedCommandStatusHolder advanced) throws NA_Exception
  {
    SupportsAdvancedStatusCommand command = new SupportsAdvancedStatusCommand(advanced);
    execute(this, command);
    return command.result;
  }
}
