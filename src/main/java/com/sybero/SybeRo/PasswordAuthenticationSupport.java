/*
 * Exposes a PasswordAuthentication that an implementing object lets callers read and replace.
 */
package com.sybero.SybeRo;

import java.net.PasswordAuthentication;

public interface PasswordAuthenticationSupport {
  public PasswordAuthentication getAuthentication();

  public void setAuthentication(PasswordAuthentication authentication);
}
