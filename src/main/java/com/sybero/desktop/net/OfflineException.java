/*
 * Checked exception built from a message, or wrapping a non-null exception and reusing its
 * localized message.
 */
package com.sybero.desktop.net;

import java.util.Objects;

public class OfflineException extends Exception {

  public OfflineException(String msg) {
    super(msg);

  }

  public OfflineException(Exception ex) {
    super(Objects.requireNonNull(ex).getLocalizedMessage(), ex);
  }

}
