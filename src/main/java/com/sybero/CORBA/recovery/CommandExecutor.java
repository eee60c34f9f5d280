/*
 * Runs commands; start and stop bracket an executor's working life.
 */
package com.sybero.CORBA.recovery;

public interface CommandExecutor
{
  void start();

  void stop();

  void executeCommand(Command command) throws Exception;
}
