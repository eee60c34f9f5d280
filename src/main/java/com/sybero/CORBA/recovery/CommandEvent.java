/*
 * Carries one command's state to listeners: the host, the command, an elapsed count, and whether
 * the command had completed or been abandoned when the event was built.
 */
package com.sybero.CORBA.recovery;

import java.util.EventObject;

public class CommandEvent extends EventObject
{
  protected String hostname;
  protected Command command;
  protected int commandElapsed;
  protected boolean isComplete;
  protected boolean isAbandoned;

  /**
   * A null sender makes EventObject throw IllegalArgumentException.
   */
  protected CommandEvent(Object sender, 
                         String hostname,
                         Command command, 
                         int commandElapsed, 
                         boolean isComplete, 
                         boolean isAbandoned)
  {
    super(sender);
    this.hostname = hostname;
    this.command = command;
    this.commandElapsed = commandElapsed;
    this.isComplete = isComplete;
    this.isAbandoned = isAbandoned;
  }

  public String getHostName()
  {
    return hostname;
  }

  public Command getCommand()
  {
    return command;
  }

  public int getCommandElapsed()
  {
    return commandElapsed;
  }

  public boolean isComplete()
  {
    return isComplete;
  }

  public boolean isAbandoned()
  {
    return isAbandoned;
  }
}
