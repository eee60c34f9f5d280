package com.sybero.CORBA.recovery;

import com.sybero.util.LoggingUtilities;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A command starts idle and moves once to completed (possibly carrying an exception) or to
 * abandoned. timedOut tells timeout abandonment apart from plain abandonment. All state uses this
 * object's monitor, which wait and notifyAll share.
 */
public abstract class Command
{
  protected boolean completed = false;
  protected Exception exception = null;
  protected boolean abandoned = false;
  protected CORBARecovery recovery;

  /**
   * Has this command ever been completed?
   */
  public synchronized boolean hasCompleted()
  {
    return completed;
  }

  /**
   * Has this command ever been abandoned? 
   */
  public synchronized boolean wasAbandoned()
  {
    return abandoned;
  }

  /**
   * Waits for completion or abandonment.
   */
  public synchronized void waitForCompletion(int timeout) throws InterruptedException
  {
    // Waits only once. On return, neither flag being set is reported as InterruptedException
    // carrying the command text. A timeout of 0 makes Object.wait wait without limit.
    if (!hasCompleted() && !wasAbandoned())
    {
      wait(timeout);
      if (!hasCompleted() && !wasAbandoned())
        throw new InterruptedException(toString());
    }
  }

  /**
   * Get the exception thrown as a result of this command, if any.
   */
  public synchronized Exception getException()
  {
    //
    // Create a simple stack trace.
    //
    if (exception != null && !(exception instanceof NullPointerException))
      exception.fillInStackTrace();

    // The stored exception's stack trace has just been replaced with the calling thread's. A
    // NullPointerException keeps its own trace.
    return exception;
  }

  /**
   * Returns the recovery for which this command was setup
   * @return The recovery object for this command
   */
  public CORBARecovery getRecovery()
  {
    return recovery;
  }

  /**
   * Get a description of this command.
   */
  public String toString()
  {
    return getJsonValue().toString();
  }

  /**
   * Returns this command as a JsonObject
   * @return This command as a JsonObject
   */
  public JsonObject getJsonValue()
  {
    String[] info = getInfo();

    JsonObjectBuilder json = Json.createObjectBuilder();
    if (recovery != null)
    {
      // The host is only present while a recovery is set, and reset clears it.
      json.add("host", recovery.getHostName());
    }
    json
        .add("description", createDescription(getClass()))
        .add("complete", hasCompleted())
        .add("abandoned", wasAbandoned())
        .add("timeout", isTimedOut())
        .add("uid", System.identityHashCode(this));

    // The info key is left out entirely when nothing was collected.
    if (info != null && info.length > 0)
    {
      json.add("info", Json.createArrayBuilder(Arrays.asList(getInfo())));
    }

    return json.build();
  }

  /**
   * Called to set an exception that occured during the processing of the 
   * command.
   * @param exception The exception to set
   */ 
  protected synchronized void setException(Exception exception)
  {
    // The first outcome wins: once the command is complete, later exceptions are ignored.
    if (hasCompleted())
      return;

    this.exception = exception;
    setCompleted();
  }

  /**
   * Called to set this command as complete.  This should be
   * called within the command's invoke method when it finishes
   * it's work.
   */  
  protected synchronized void setCompleted()
  { 
    if (hasCompleted())
      return;

    completed = true;
    // Wakes any thread blocked in waitForCompletion.
    notifyAll();
  }

  /**
   * Sets this command as being abandoned.
   */
  protected synchronized void setAbandoned()
  {
    // Passes true, which leaves timedOut false. setTimedOut passes false, which sets it true.
    setAbandoned(true);
  }

  /**
   * When executed, the purpose of this method is to actually perform
   * the request. 
   */
  protected abstract void invoke() throws Exception;

  /**
   * Sets the recovery that invoked this command initially.
   * @param recovery the recovery that is being used to invoke this command
   * @throws IllegalArgumentException if the recovery is set to null
   * @throws IllegalStateException if a recovery has already been set for this Command.
   */
  synchronized void setRecovery(CORBARecovery recovery) throws IllegalArgumentException, IllegalStateException
  {
    if (recovery == null)
    {
      throw new IllegalArgumentException("Recovery cannot be null");
    }
    // A command binds to one recovery until reset. A second binding is refused.
    if (this.recovery == null)
    {
      this.recovery = recovery;
    }
    else
    {
      throw new IllegalStateException("Command is being/was invoked by another recovery!");
    }
  }

  /**
   * Resets this command for reuse.
   */
  synchronized void reset()
  {
    // Clears every state flag and the recovery. The collected info survives the reset.
    timedOut = false;
    completed = false;
    abandoned = false;
    exception = null;
    recovery = null;

    // the collected info is kept across resets
  }

  /**
   * Determines if the command is idle
   * @return true if the command is not completed or abandoned, otherwise returns false
   */
  synchronized boolean isIdle()
  {
    return (!hasCompleted() && !wasAbandoned());
  }

  synchronized boolean isTimedOut()
  {
    return timedOut;
  }

  synchronized void setTimedOut()
  {
    // Only an idle command that has not already timed out can be marked as timed out.
    if (!isTimedOut() && !wasAbandoned() && !hasCompleted())
    {
      setAbandoned(false);
    }
  }

  private synchronized void setAbandoned(boolean completed)
  {
    // Abandonment happens at most once. A later call changes neither abandoned nor timedOut.
    if (!wasAbandoned())
    {
      abandoned = true;
      timedOut = !completed;      
      notifyAll();
    }
  }

  private boolean timedOut = false;

  /**
   * Allows collection of any relevant information that may be useful when debugging a timeout. 
   * @param key the name for the information entry
   * @param value the value of the information entry
   */
  protected void addInfo(String key, String value)
  {
    // Info uses the EMPTY array's monitor rather than this object, so these calls never contend
    // with the state lock.
    synchronized (EMPTY)
    {
      if (this.info == null)
        this.info = new LinkedList<>();

      this.info.add(key + "=" + value);
    }    
  }

  private List<String> info = null;

  private final String[] EMPTY = new String[0];
  protected String[] getInfo()
  {
    synchronized (EMPTY)
    {
    // Returns a copy of the list, or the shared empty array when nothing was collected.
    return info == null || info.isEmpty()
        ? EMPTY
        : info.toArray(new String[info.size()]);
    }
  }

  /**
   * Builds a spaced description from the simple class name. For example, ResetAllCountsCommand
   * splits on capitals into "", "eset", "ll", "ounts", "ommand". Each token is rejoined with its
   * capital, and the trailing Command is dropped, giving "Reset All Counts".
   */
  protected String createDescription(Class classType)
  {
    String name = LoggingUtilities.getSimpleClassName(classType);
    List list = Arrays.asList(name.split("[A-Z]"));
    StringBuilder buf = new StringBuilder();

    for (Iterator i = list.iterator(); i.hasNext(); )
    {
      Object item = i.next();
      try
      {
        String token = item == null ? null : item.toString().trim();
        int tokenLen = token == null ? 0 : token.length();
        // Skips empty tokens, such as the leading "" that a name starting with a capital produces.
        if (tokenLen > 0)
        {
          int pos = name.indexOf(token);
          int start = pos - 1;
          if (start < 0)
            start = 0;
          // include the preceding capital letter
          int end = pos + tokenLen;

          String tokenChunk = name.substring(start, end).trim();
          // "command" is dropped only when it is the final token.
          if (!DEFAULT_TOKENS.equalsIgnoreCase(tokenChunk) || i.hasNext())
          {
            buf.append(tokenChunk);
            if (i.hasNext())
              buf.append(" ");
          }
        }
      }
      catch (Exception e)
      {
        // should not reach here but just in case
      }
    }
    return buf.toString().trim();
  }

  private static final String DEFAULT_TOKENS = "command";

}
