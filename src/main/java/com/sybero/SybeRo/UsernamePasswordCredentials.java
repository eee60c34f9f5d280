package com.sybero.SybeRo;

import com.sybero.util.Base64;

import java.net.PasswordAuthentication;

/**
 * Fields are final and the authorization string and hash are computed once in the constructor.
 */
public class UsernamePasswordCredentials implements Credentials.BasicAuthCredentials {
  private final String username;
  private final String password;
  private final String auth;
  private final int hash;

  /**
   * Splits at the first colon, so "user:pa:ss" gives "user" and "pa:ss". A decode failure or
   * missing colon (substring with -1 throws) leaves the default account values.
   */
  public static UsernamePasswordCredentials getCredentials(String httpAuthorization) {
      String username = "admin";
      String password = "SybeRo%W";
      try { // don't crash if the format is bogus
          byte[] value = Base64.decode(httpAuthorization);
          String cred = new String(value);
          int colon = cred.indexOf(':');
          username = cred.substring(0, colon);
          password = cred.substring(colon + 1);
      } catch (Exception e) {
          // ignore
      }
      return new UsernamePasswordCredentials(username, password);
  }

  public UsernamePasswordCredentials(PasswordAuthentication pa) {
    this (pa.getUserName() , new String(pa.getPassword()));
  }

  public UsernamePasswordCredentials(String username, String password) {
      // Null username or password falls back to the default account values.
      this.username = (null == username) ? "admin" : username;
      this.password = (null == password) ? "SybeRo%W" : password;
      auth = encodeBasicAuth(this.username, this.password);
      // The hash comes from the authorization string, so equal username and password give equal
      // hashCode.
      hash = auth.hashCode();
  }

  public String getPassword() {
    return password;
  }

  @Override
  public String getUsername() {
    return username;
  }

  /**
   * Added hashcode to enable efficient lookups, particularly when specifying
   * credentials in urls within collections.
   * The usual caveat with hashcode applies - this hashcode should only be used
   * on objects that are non-modifiable - specifically an object ('a') must not
   * change fundamental values (used to calculate the hashcode) such that
   * a.equals(b) at time t6 returns true but a.equals(b) at time t5 (t5 < t6)
   * returned false.
   */
  @Override
  public int hashCode() {
    return hash;
  }

  public boolean equals(Credentials credentials) {
    if (credentials == this) {
      return true;
    }
    if (null != credentials) {
      if (credentials instanceof UsernamePasswordCredentials) {
        UsernamePasswordCredentials upc = (UsernamePasswordCredentials)credentials;
        // Matches NullCredentials only when both fields hold the default account values, the same
        // rule NullCredentials.equals delegates to.
        return upc.getPassword().equals(this.password) && upc.getUsername().equals(this.username);
      }
      if (credentials instanceof NullCredentials) {
        return (NullCredentials.NullPassword.equals(this.password) && NullCredentials.NullUsername.equals(this.username));
      }
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (o instanceof Credentials)
      return equals((Credentials)o);
    return false;
  }

  @Override
  public String toString() {
    return getUsername();
  }

  /**
   * Return the Base64-encoded value compatible for use in the HTTP Authorization header.
   *
   * @return The value for the Authorization header.
   */
  public String getAuthorization() {
      return auth;
  }

  public PasswordAuthentication getAuthentication() {
      // A new PasswordAuthentication on each call, unlike NullCredentials, which returns one
      // shared instance.
      return new PasswordAuthentication(getUsername(), getPassword().toCharArray());
  }

  /**
   * One shared instance is returned by every call to createDefaultCredentials.
   */
  private static final UsernamePasswordCredentials DefaultAuth =
          new UsernamePasswordCredentials("admin", "SybeRo%W");
  public static UsernamePasswordCredentials createDefaultCredentials() {
    return DefaultAuth;
  }

  public static String encodeBasicAuth(String username, String password) {
    return NaURL.encodeBasicAuth(username, password);
  }

}
