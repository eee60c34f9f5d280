/*
 * Gives callers a BERT analyzer whose calls are each wrapped in a Command and run through the
 * inherited execute call, with this stub passed as the source. The stub is addressed by the
 * "dispatch/p_bert" path plus an instance number, but the analyzer is not what is found at that
 * path. retrieve narrows the object found there to a BERT manager and asks that manager for the
 * analyzer interface. Each public method builds its inner command and hands it to execute.
 * GetState then reads the status that invoke stored in the command.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzer;
import com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatus;
import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerHelper;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;

public class BERTAnalyzerStub extends GenericEntityStub implements NA_BERTAnalyzer
{
  /**
   * The BERT manager and generator stubs use this same base path, and analyzer access goes through
   * the manager object found there.
   */
  public static final String initRef = "dispatch/p_bert";

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  public BERTAnalyzerStub(CORBARecovery recovery, CommandExecutor executor, int instanceNum)
  {
    // For instance 3 the path becomes "dispatch/p_bert/3".
    super(recovery, executor, initRef + "/" + instanceNum);
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected org.omg.CORBA.Object retrieve() throws RuntimeCredentialException, SystemException, NA_Exception
  {
    org.omg.CORBA.Object obj = super.retrieve();
    // A null from the base lookup is passed on as null and is not narrowed. Otherwise the object
    // is narrowed to the manager, GetInterface is asked for the analyzer's repository id, and that
    // reply is narrowed to the analyzer type.
    return obj == null ? null : NA_BERTAnalyzerHelper.narrow(NA_BERTManagerHelper.narrow(obj).GetInterface(NA_BERTAnalyzerHelper.id()));
  }

  protected NA_BERTAnalyzer getBERTAnalyzer() throws Exception
  {
    // The cast matches the type that retrieve narrows to.
    return (NA_BERTAnalyzer)get();
  }

  /////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////// NA_BERTAnalyzer ///////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class GetStateCommand extends Command
  {
    /**
     * Holds the status between invoke and GetState, because invoke cannot return a value.
     */
    protected NA_BERTAnalyzerStatus result;

    public void invoke() throws Exception
    {
      result = getBERTAnalyzer().GetState();
    }
  }

  public NA_BERTAnalyzerStatus GetState() throws NA_Exception
  {
    GetStateCommand command = new GetStateCommand();
    execute(this, command);
    return command.result;
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class ResetAllCountsCommand extends Command
  {
    public void invoke() throws Exception
    {
      getBERTAnalyzer().ResetAllCounts();
    }
  }

  public void ResetAllCounts() throws NA_Exception
  {
    execute(this, new ResetAllCountsCommand());
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class ResetBitCountsCommand extends Command
  {
    public void invoke() throws Exception
    {
      getBERTAnalyzer().ResetBitCounts();
    }
  }

  public void ResetBitCounts() throws NA_Exception
  {
    execute(this, new ResetBitCountsCommand());
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class ResetSyncLostCountCommand extends Command
  {
    public void invoke() throws Exception
    {
      getBERTAnalyzer().ResetSyncLostCount();
    }
  }

  public void ResetSyncLostCount() throws NA_Exception
  {
    execute(this, new ResetSyncLostCountCommand());
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class ResynchronizeCommand extends Command
  {
    public void invoke() throws Exception
    {
      getBERTAnalyzer().ReSynchronize();
    }
  }

  public void ReSynchronize() throws NA_Exception
  {
    execute(this, new ResynchronizeCommand());
  }
}
