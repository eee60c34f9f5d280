/*
 * Wraps a lower-level exception as a communication failure, keeping it both as the cause and in
 * its own field.
 */
package com.sybero.naps;

import com.sybero.util.RTIException;

/**
  * Exception thrown to indicate communications failure.
  */
public class CommunicationException extends RTIException {
  private Exception lowLevel;

  public CommunicationException(Exception e, String msg) {
    super(msg, e);
    lowLevel = e;
  }

  public CommunicationException(Exception e) {
    this(e, "Communication failure: " + getDefaultMessage(e));
  }

  public Exception getLowLevelException() {
    return lowLevel;
  }

  private static String getDefaultMessage(Exception e) {
    String clsName = e.getClass().getName();
    String msg = e.getMessage();
    // Strips the package, so java.net.SocketException with message reset gives "SocketException:
    // reset"; a null or empty message leaves just the class name.
    clsName = clsName.substring(clsName.lastIndexOf('.') + 1);
    if (msg != null && msg.length() > 0) {
      clsName = clsName + ": " + msg;
    }
    return clsName;
  }
}
