/*
 * Runs each command by handing it to the recovery and then blocking the calling thread until the
 * command completes, is abandoned, or the wait runs out. It then rethrows any exception the
 * command recorded or reports a timeout.
 */
package com.sybero.CORBA.recovery;

public class BlockingExecutor implements CommandExecutor
{
  ////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////
  private CORBARecovery recovery;
  private int timeout;

  ////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////
  public BlockingExecutor(CORBARecovery recovery, int timeout)
  {
    this.recovery = recovery;
    this.timeout = timeout;
  }

  public BlockingExecutor(CORBARecovery recovery)
  {
    // 60000 milliseconds, that is one minute.
    this(recovery, 60000);
  }

  ////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////
  public void start()
  {
  }

  public void stop()
  {
  }

  public void executeCommand(Command command) throws Exception, RuntimeException
  {
    recovery.invoke(command);

    try
    {
      command.waitForCompletion(timeout);
    }
    catch (InterruptedException e)
    {
      // The wait ended with the command neither complete nor abandoned, so the recovery's abandon
      // is called.
      recovery.abandon();
    }

    if (command.hasCompleted())
    {
      if (command.getException() != null)
        throw command.getException();
    }
    else
    {
      // Also reached when the command was abandoned without completing, not only when the wait ran
      // out.
      throw new RuntimeException("The " + command + " operation has timed out.");
    }
  }
}
