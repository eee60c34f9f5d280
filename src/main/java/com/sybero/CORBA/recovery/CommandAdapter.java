/*
 * Lets a subclass return a value from execute. The final invoke stores that value for getResult,
 * which stays null until then.
 */
package com.sybero.CORBA.recovery;

public abstract class CommandAdapter<ResultType> extends Command
{
  private ResultType result = null;

  public abstract ResultType execute() throws Exception;

  public final ResultType getResult()
  {
    return result;
  }

  protected final void invoke() throws Exception
  {
    result = execute();
  }
}
