/*
 * Gives callers a BERT generator whose operations are each wrapped in a Command and passed to the
 * inherited execute call with this stub as the source. The generator is reached through the BERT
 * manager at "dispatch/p_bert/<instance>": retrieve narrows that object to the manager and asks it
 * for the generator interface. Methods with an argument first copy it into a field of their
 * command, because invoke reads the field and not the method parameter. GetState returns the
 * status that invoke left in its command after execute returns.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_BERTGenerator;
import com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorHelper;
import com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus;
import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerHelper;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class BERTGeneratorStub extends GenericEntityStub implements NA_BERTGenerator
{
  /**
   * The analyzer and manager stubs share this base path, and the generator is obtained from the
   * manager found there.
   */
  public static final String initRef = "dispatch/p_bert";

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  public BERTGeneratorStub(CORBARecovery recovery, CommandExecutor executor, int instanceNum)
  {
    // For instance 0 the path becomes "dispatch/p_bert/0".
    super(recovery, executor, initRef + "/" + instanceNum);
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected org.omg.CORBA.Object retrieve() throws RuntimeCredentialException, SystemException, NA_Exception
  {
    org.omg.CORBA.Object obj = super.retrieve();
    // A null lookup result stays null. Otherwise the manager's GetInterface is called with the
    // generator's repository id, and its reply is narrowed to NA_BERTGenerator.
    return obj == null ? null : NA_BERTGeneratorHelper.narrow(NA_BERTManagerHelper.narrow(obj).GetInterface(NA_BERTGeneratorHelper.id()));
  }

  protected NA_BERTGenerator getBERTGenerator() throws RuntimeCredentialException, SystemException, UserException
  {
    // The cast matches the type retrieve narrows to. This getter declares narrower exceptions than
    // the analyzer stub's Exception.
    return (NA_BERTGenerator)get();
  }

  /////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////// NA_BERTGenerator ///////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class GetStateCommand extends Command
  {
    /**
     * Set by invoke and read by GetState once execute returns.
     */
    protected NA_BERTGeneratorStatus result;

    public void invoke() throws Exception
    {
      result = getBERTGenerator().GetState();
    }
  }

  public NA_BERTGeneratorStatus GetState() throws NA_Exception
  {
    GetStateCommand command = new GetStateCommand();
    execute(this, command);
    return command.result;
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class InsertBitErrorCommand extends Command
  {
    public void invoke() throws Exception
    {
      getBERTGenerator().InsertBitError();
    }
  }

  public void InsertBitError() throws NA_Exception
  {
    execute(this, new InsertBitErrorCommand());
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class SetRandomBitErrorRateCommand extends Command
  {
    /**
     * Filled in by SetRandomBitErrorRate before execute; invoke passes it unchanged to the
     * generator.
     */
    protected double dRate;

    public void invoke() throws Exception
    {
      getBERTGenerator().SetRandomBitErrorRate(dRate);
    }
  }

  public void SetRandomBitErrorRate(double dRate) throws NA_Exception
  {
    SetRandomBitErrorRateCommand command = new SetRandomBitErrorRateCommand();
    // Must be assigned before execute, since invoke sends the field's value and not the parameter.
    command.dRate = dRate;
    execute(this, command);
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class InsertBitSlipCommand extends Command
  {
    /**
     * The slip length, copied in by InsertBitSlip and forwarded as is.
     */
    protected int lLength;

    public void invoke() throws Exception
    {
      getBERTGenerator().InsertBitSlip(lLength);
    }
  }

  public void InsertBitSlip(int lLength) throws NA_Exception
  {
    InsertBitSlipCommand command = new InsertBitSlipCommand();
    // Assigned before execute so that invoke sends the caller's length.
    command.lLength = lLength;
    execute(this, command);
  }

  /////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  protected class SetOutputBitRateCommand extends Command
  {
    /**
     * Output rate copied in by SetOutputBitRate; without that assignment invoke would send 0.0.
     */
    protected double dRate;

    public void invoke() throws Exception
    {
      getBERTGenerator().SetOutputBitRate(dRate);
    }
  }

  public void SetOutputBitRate(double dRate) throws NA_Exception
  {
    SetOutputBitRateCommand command = new SetOutputBitRateCommand();
    // Must come before execute for the same reason as the other setters.
    command.dRate = dRate;
    execute(this, command);
  }
}
