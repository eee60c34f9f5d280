/*
 * Makes the BERT manager at "dispatch/p_bert/<instance>" callable through commands. GetState is
 * wrapped in a Command and handed, with this stub, to the inherited execute. The status is then
 * read from the command once execute returns. retrieve narrows the looked-up object to
 * NA_BERTManager, and the extended manager stub narrows it further.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_BERTManager;
import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class BERTManagerStub extends CommandingStub implements NA_BERTManager
{
  public static final String initRef = "dispatch/p_bert";

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  public BERTManagerStub(CORBARecovery recovery, CommandExecutor executor, int instanceNum)
  {
    // For instance 1 the path becomes "dispatch/p_bert/1".
    super(recovery, executor, initRef + "/" + instanceNum);
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected org.omg.CORBA.Object retrieve() throws RuntimeCredentialException, SystemException, NA_Exception
  {
    org.omg.CORBA.Object obj = super.retrieve();
    // The null check keeps narrow from being called on a missing object.
    return obj == null ? null : NA_BERTManagerHelper.narrow(obj);
  }

  protected NA_BERTManager getBERTManager() throws RuntimeCredentialException, SystemException, UserException
  {
    return (NA_BERTManager)get();
  }

  /////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////// NA_BERTManager ///////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class GetStateCommand extends Command
  {
    /**
     * Written by invoke and read back by GetState once execute returns.
     */
    protected NA_BERTStatus result;

    public void invoke() throws Exception
    {
      result = getBERTManager().GetState();
    }
  }

  public NA_BERTStatus GetState() throws NA_Exception
  {
    GetStateCommand command = new GetStateCommand();
    execute(this, command);
    return command.result;
  }
}
