/*
 * Extends the BERT manager stub with a state query that also reports elapsed time. retrieve builds
 * on the parent's version, which already narrows to NA_BERTManager, and narrows once more to the
 * extended type. The object retrieve yields therefore serves both the inherited GetState and the
 * new query. Like the other calls, the new query runs as a Command through execute, and its result
 * is read back from the command.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx;
import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExHelper;
import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class BERTManagerExStub extends BERTManagerStub implements NA_BERTManagerEx
{
  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  public BERTManagerExStub(CORBARecovery recovery, CommandExecutor executor, int instanceNum)
  {
    // Uses the parent's "dispatch/p_bert/<instanceNum>" path unchanged.
    super(recovery, executor, instanceNum);
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected org.omg.CORBA.Object retrieve() throws RuntimeCredentialException, SystemException, NA_Exception
  {
    org.omg.CORBA.Object obj = super.retrieve();
    // A null from the parent is returned as is; a non-null manager is narrowed to
    // NA_BERTManagerEx.
    return obj == null ? null : NA_BERTManagerExHelper.narrow(obj);
  }

  protected NA_BERTManagerEx getBERTManagerEx() throws RuntimeCredentialException, SystemException, UserException
  {
    return (NA_BERTManagerEx)get();
  }

  /////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////// NA_BERTManagerEx ///////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class GetStateWithElapsedTimeCommand extends Command
  {
    /**
     * Written by invoke and returned by GetStateWithElapsedTime after execute.
     */
    protected NA_BERTStatusEx result;

    public void invoke() throws Exception
    {
      result = getBERTManagerEx().GetStateWithElapsedTime();
    }
  }

  public NA_BERTStatusEx GetStateWithElapsedTime() throws NA_Exception
  {
    GetStateWithElapsedTimeCommand command = new GetStateWithElapsedTimeCommand();
    execute(this, command);
    return command.result;
  }
}
