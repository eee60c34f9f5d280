/*
 * Represents the default account as one shared instance. Its Basic authorization string and
 * PasswordAuthentication are built once from the fixed username and password. Equality treats
 * every NullCredentials as equal, and hands comparison against explicit username and password
 * credentials to that class. The static isNullCredentials checks recognise the default account
 * either by its authorization string or by its username and password characters.
 */
package com.sybero.SybeRo;

import com.sybero.util.Base64;

import java.net.PasswordAuthentication;
import java.util.Arrays;

/***
 * Credentials of the default account, used when no explicit credentials are given.
 */
public class NullCredentials implements Credentials.BasicAuthCredentials {
  private NullCredentials() { };
  public static final NullCredentials Singleton = new NullCredentials();
  public static final String NullUsername = "admin";
  public static final String NullPassword = "SybeRo%W";
  /**
   * Encodes "username:password" with the platform default charset, once, at class load.
   */
  private static final String auth = Base64.encode((NullUsername + ":" + NullPassword).getBytes());
  private static final PasswordAuthentication authentication =
      new PasswordAuthentication(NullUsername, NullPassword.toCharArray());

  @Override
  public String getUsername() {
    return NullUsername;
  }

  @Override
  public String toString() {
    return "(no authentication)";
  }

  @Override
  public String getAuthorization() {
    return auth;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to the same value, taken from the shared authorization string.
    return getAuthorization().hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (o instanceof NullCredentials)
      return true;
    if (o instanceof UsernamePasswordCredentials)
      return ((UsernamePasswordCredentials)o).equals(this);
    return false;
  }

  public PasswordAuthentication getAuthentication() {
    return authentication;
  }

  public static boolean isNullCredentials(Credentials credentials) {
    boolean bIsNullCredentials = false;
    if (credentials == NullCredentials.Singleton) {
      bIsNullCredentials = true;
    }
    else if (credentials instanceof Credentials.BasicAuthCredentials){
      // Any other basic-auth credentials match when their encoded authorization string is the
      // same.
      bIsNullCredentials = ((Credentials.BasicAuthCredentials)credentials).getAuthorization().equals(Singleton.getAuthorization());
    }
    return bIsNullCredentials;
  }

public static boolean isNullCredentials(PasswordAuthentication authentication) {
    boolean bIsNullCredentials = false;
    // A null authentication is never the default account.
    if (null != authentication) {
      bIsNullCredentials = (authentication.getUserName().equals(NullCredentials.NullUsername) &&
                                    (Arrays.equals(authentication.getPassword(), NullCredentials.NullPassword.toCharArray())));
    }
    return bIsNullCredentials;
  }

}
