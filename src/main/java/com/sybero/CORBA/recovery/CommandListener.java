/*
 * Callbacks for each stage of a command's life: initiated, in progress, complete and abandoned.
 */
package com.sybero.CORBA.recovery;

public interface CommandListener
{
  void commandInitiated(CommandEvent evt);
  void commandInProgress(CommandEvent evt);
  void commandComplete(CommandEvent evt);
  void commandAbandoned(CommandEvent evt);
}
