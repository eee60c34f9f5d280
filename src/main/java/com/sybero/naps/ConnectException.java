/*
 * Exception carrying only a message, with no wrapped cause.
 */
package com.sybero.naps;

import com.sybero.util.RTIException;

public class ConnectException extends RTIException {
  public ConnectException(String msg) {
    super(msg);
  }
}
