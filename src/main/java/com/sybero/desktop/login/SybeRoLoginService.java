package com.sybero.desktop.login;

import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.util.Authenticator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeoutException;

import javax.security.auth.login.LoginException;

import org.jdesktop.swingx.auth.LoginService;
import org.jdesktop.swingx.auth.PasswordStore;

/**
 * Basic {@code LoginService} that connect to the specified host in order to authenticate the user using a {@code NAServer} and provide user permissions
 * info.
 * <p>
 * This service does not implement {@link #getPermissionLevel(String, Credentials)}. Subclasses can override the method {@code authenticate}
 * to verify that the permission level meets their requirements.
 *
 */
public class SybeRoLoginService extends LoginService {
  
  /** Simple {@code PasswordStore} implementation */
  public static class SimplePasswordStore extends PasswordStore {
    
    /**
     * Keyed by user name, then by host name. Passwords are held as Strings.
     */
    private final Map<String, Map<String, String>> store = new HashMap<>();
    
    @Override
    public synchronized boolean set(String hostname, String userName, char[] password) {
      // A null password throws NullPointerException here, before anything is stored.
      String newPassword = new String(password);
      
      Map<String, String> credentialSet = store.get(userName);
      if(credentialSet == null) {
        credentialSet = new HashMap<String, String>();
        store.put(userName, credentialSet);
      }
      // A later password for the same user and host replaces the earlier one, and success is
      // always reported.
      credentialSet.put(hostname, newPassword);
      return true;
    }
    
    /**
     * Simple implementation using a stored hashmap
     * Does not support/implement removal
     */
    public synchronized char[] get(String hostname, String userName) {
      // Returns null when the user or host has no entry, and a new array on every hit.
      char[] pass = null;
      
      Map<String, String> credentials = store.get(userName);
      if(credentials != null) {
        String password = credentials.get(hostname);
        if(password != null)
          pass = password.toCharArray();
      }
      
      return pass;
    }
    
    public synchronized void removeUserPassword(String user) {
      //Not Implemented
    }
  }
  
  private Authenticator.Permission permission = Authenticator.Permission.NONE;  
  
  public SybeRoLoginService(String server) {
    super(server);
  }
  
  /**
   * Logs in to the given host (or the configured server when no host is given) with the given credentials and records the resulting permission level.
   */
  public boolean authenticate(String userName, char[] password, String host) throws LoginException, IOException {
    // Reset first, so any thrown failure leaves NONE behind.
    this.setPermission(Authenticator.Permission.NONE);
    
    // A server already registered is reused. Otherwise one is obtained through NAServer.getServer.
    String target = (host != null) ? host : getServer();
    Optional<NAServer> opt = NAServer.find(target);
    PasswordAuthentication input = new PasswordAuthentication(userName, password);
    
    boolean registered = false;
    boolean failed     = false;
    
    NAServer server;
    if(opt.isPresent()) {
      server = opt.get();
      registered = true;
    }
    else {
      server = NAServer.getServer(target);
    }
    
    // The previous credentials are kept so a registered server can be restored if login throws.
    PasswordAuthentication old = server.getAuthentication();
    server.setAuthentication(input);
    try {
      server.login();
    }
    catch(IOException | LoginException e) {
      failed = true;
      throw e;
    }
    finally {
      if(registered && failed) //prevent non-verified credentials from polluting known auth_tokens 
        server.setAuthentication(old);
    }
    
    try {
      // A timeout is rethrown as IOException, so callers handle only IOException and
      // LoginException.
      this.setPermission(server.getPermissions(5000L));
    } catch(TimeoutException e) {
      throw new IOException(e.getLocalizedMessage(), e);
    }
    
    // A login that succeeds but grants NONE still returns false.
    return !Authenticator.Permission.NONE.equals(this.permission);
  }
  
  /**
   * Provides the permission level determined by the last authentication.
   * 
   * @return
   *    The permission level determined from server login, or {@code NONE} if no login has succeeded
   */
  protected Authenticator.Permission getPermission() { return this.permission; }
  
  protected void setPermission(Authenticator.Permission permission) {
    this.permission = permission;
  }
  
  public boolean authenticate(PasswordAuthentication authentication) throws LoginException, IOException{
    // Always logs in to the configured server.
    return authenticate(authentication.getUserName(), authentication.getPassword(), this.getServer());
  }
  
  public boolean authenticate(UsernamePasswordCredentials authentication) throws LoginException, IOException {
    return authenticate(authentication.getUsername(), authentication.getPassword().toCharArray(), this.getServer());
  }
  
  public boolean authenticate(UsernamePasswordCredentials authentication, String host) throws LoginException, IOException  {
    return authenticate(authentication.getUsername(), authentication.getPassword().toCharArray(), host);
  }
  
  public boolean authenticate(UsernamePasswordCredentials authentication, InetAddress host) throws LoginException, IOException {
    return authenticate(authentication.getUsername(), authentication.getPassword().toCharArray(), host.getHostAddress());
  }
  
  // Authenticates with built-in default credentials
  public boolean authenticate(InetAddress host) throws LoginException, IOException {
    final String user = "admin";
    final char[] pass = "DEFAULT_PASSWORD_PLACEHOLDER".toCharArray();
    return authenticate(user, pass, host.getHostAddress());
  }
  
  /**
   * Both getPermissionLevel overloads always throw UnsupportedOperationException.
   */
  @Deprecated
  public static int getPermissionLevel(String server, PasswordAuthentication authentication) throws UnsupportedOperationException, IOException {
    throw new UnsupportedOperationException();
  }
  
  public static int getPermissionLevel(String server, Credentials credentials) throws UnsupportedOperationException, IOException {
    throw new UnsupportedOperationException();
  }
  
}
