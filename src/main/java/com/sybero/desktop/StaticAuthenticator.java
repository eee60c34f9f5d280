/*
 * Holds a fixed PasswordAuthentication and Permission and reports them back unchanged, while
 * isAuthenticated answers true no matter what either holds. Credentials given to constructors or
 * setCredentials are converted with NAServer.convert into the stored PasswordAuthentication, and
 * getCredentials converts back on each call, so only the PasswordAuthentication form is kept.
 * Permission stays NONE unless a constructor or setPermission supplies another level.
 */
package com.sybero.desktop;

import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.PasswordAuthenticationSupport;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.util.Authenticator;

import java.net.PasswordAuthentication;

/**
 * Simple {@code Authenticator} implementation for {@code PasswordAuthentication} values; this implementation always returns {@code true}
 * for {@link #isAuthenticated()}
 *
 */
public class StaticAuthenticator implements Authenticator, PasswordAuthenticationSupport {
  
  private PasswordAuthentication authentication = NullCredentials.Singleton.getAuthentication();
  private Permission permission = Permission.NONE;
  
  public StaticAuthenticator() {
    this(NullCredentials.Singleton);
  }
  
  public StaticAuthenticator(Credentials authentication) {
    // Credentials-only constructors, including the no-argument one through this chain, end with
    // permission NONE.
    this(NAServer.convert(authentication), Permission.NONE);
  }
  
  public StaticAuthenticator(String username, String password) {
    this(new UsernamePasswordCredentials(username, password));
  }
  
  public StaticAuthenticator(Credentials authentication, Permission permission) {
    this(NAServer.convert(authentication), permission);
  }
  
  public StaticAuthenticator(PasswordAuthentication authentication, Permission permission) {
    this.authentication = authentication;
    this.permission = permission;
  }
  
  /**
   * The chained two-argument constructor leaves permission at NONE, so it is overwritten here
   * afterwards.
   */
  public StaticAuthenticator(String username, String password, Permission permission) {
    this(username, password);
    this.permission = permission;
  }

  @Override
  public boolean isAuthenticated() {
    // Returns true even for NONE permission and the null-singleton credentials.
    return true;
  }

  @Override
  public PasswordAuthentication getAuthentication() {
    return authentication;
  }
  
  @Override
  public void setAuthentication(PasswordAuthentication authentication) {
    this.authentication = authentication;
  }
  
  @Override
  public Credentials getCredentials() {
    return NAServer.convert(getAuthentication());
  }
  
  public void setCredentials(Credentials credentials) {
    setAuthentication(NAServer.convert(credentials));
  }
  
  @Override
  public Permission getPermission() {
    return this.permission;
  }
  
  public void setPermission(Permission permission) {
    this.permission = permission;
  }

}
