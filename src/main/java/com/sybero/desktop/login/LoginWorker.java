/*
 * Runs a login for one host as a SwingWorker, first trying the stored credentials silently and
 * falling back to a JXLoginPane dialog when that attempt does not succeed. getPermission does the
 * work and reports its outcome through progress and property change events (CANCELLED,
 * PROPERTY_CREDENTIALS, ERROR, COMPLETE); doInBackground calls it, and done passes the result to
 * the optional permission callback. A hostname must be set before getPermission runs, as both its
 * own check and the default service supplier require one.
 */
package com.sybero.desktop.login;

import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.PasswordAuthenticationSupport;
import com.sybero.util.Authenticator;

import java.awt.Component;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.auth.DefaultUserNameStore;
import org.jdesktop.swingx.auth.LoginAdapter;
import org.jdesktop.swingx.auth.LoginEvent;
import org.jdesktop.swingx.auth.LoginService;
import org.jdesktop.swingx.auth.PasswordStore;
import org.jdesktop.swingx.auth.UserNameStore;

public class LoginWorker extends SwingWorker<Authenticator.Permission, Object> implements PasswordAuthenticationSupport {
  
  public static final String ERROR = "error";
  public static final String CANCELLED = "cancelled";
  public static final String COMPLETE = "complete";
  public static final String PROPERTY_CREDENTIALS = "propertyAuthentication";
  
  
  private PasswordStore pswdStore;
  private UserNameStore userStore;
  
  private String hostname;
  
  private Consumer<Authenticator.Permission> permissionCallback;
  private Component graphicContext;
  
  private PasswordAuthentication current = NullCredentials.Singleton.getAuthentication();  
  /**
   * Evaluated on each get(), so the hostname is read at login time and a setHostname after
   * construction still applies.
   */
  private Supplier<SybeRoLoginService> supplier = () -> new SybeRoLoginService(
                                                                  Objects.requireNonNull(getHostname(), "hostname not provided")
                                                                );
  
  public LoginWorker() {
    this.pswdStore = createPasswordStore();
    this.userStore = createUserNameStore();
  }
  
  public LoginWorker(LoginService login) {
    this.pswdStore = createPasswordStore();
    this.userStore = createUserNameStore();
    setHostname(login.getServer());
  }
  
  /**
   * Uses the given stores as they are and leaves the hostname null until setHostname is called.
   */
  public LoginWorker(PasswordStore pswdStore, UserNameStore userStore) {
    this.pswdStore = pswdStore;
    this.userStore = userStore;
  }
  
  public Component getGraphicContext() {
    return graphicContext;
  }
  
  public void setGraphicContext(Component graphicContext) {
    this.graphicContext = graphicContext;
  }
  
  public void setPasswordStore(PasswordStore pswdStore) {
    this.pswdStore = pswdStore;
  }
  
  public PasswordStore getPasswordStore() {
    return pswdStore;
  }
  
  public void setUserNameStore(UserNameStore userStore) {
    this.userStore = userStore;
  }
  
  public UserNameStore getUserNameStore() {
    return userStore;
  }
  
  public String getHostname() {
    return hostname;
  }
  
  public void setHostname(String hostname) {
    this.hostname = hostname;
  }
  
  @Override
  public PasswordAuthentication getAuthentication() {
    return current;
  }
  
  @Override
  public void setAuthentication(PasswordAuthentication authentication) {
    this.current = authentication;
  }
  
  public Credentials getCredentials() {
    return NAServer.convert(getAuthentication());
  }
  
  public void setCredentials(Credentials credentials) {
    setAuthentication(NAServer.convert(credentials));
  }
  
  public Consumer<Authenticator.Permission> getPermissionCallback() {
    return permissionCallback;
  }
  
  public void setPermissionCallback(Consumer<Authenticator.Permission> callback) {
    this.permissionCallback = callback;
  }
  
  /**
   * Lets subclasses replace how the login service used by getPermission is obtained.
   */
  protected void service(Supplier<SybeRoLoginService> serviceProvider) {
    this.supplier = serviceProvider;
  }
  
  protected Supplier<SybeRoLoginService> service(){
    return this.supplier;
  }
  
  protected PasswordStore createPasswordStore() {
    return new SybeRoLoginService.SimplePasswordStore();
  }
  
  protected UserNameStore createUserNameStore() {
    return new DefaultUserNameStore();
  }
  
  public Authenticator.Permission getPermission() throws IOException {

    // Checked before any service is built so a missing host fails here instead of inside the
    // supplier.
    if(getHostname() == null)
      throw new IllegalArgumentException("no hostname provided");
    
    setProgress(1);
    
    Authenticator.Permission permission = Authenticator.Permission.NONE;
    SybeRoLoginService service = service().get();
    // Kept as the old value for the PROPERTY_CREDENTIALS event fired after a successful login.
    PasswordAuthentication old = getAuthentication();
    PasswordAuthentication initial = old;
    char[] password = initial.getPassword();
    String userName = initial.getUserName();
    boolean authenticated = false;
    
    // A LoginException only leads to the dialog below; an IOException leaves getPermission without
    // firing COMPLETE.
    try {
      authenticated = service.authenticate(initial);
    } catch (LoginException e) {
      //It's ok if this fails, we will prompt user for attempts
    }
    
    final JXLoginPane.Status status;
    if(authenticated) {
      status = JXLoginPane.Status.SUCCEEDED;
      // Only a silent success stores the password here, keyed by hostname and user name.
      getPasswordStore().set(getHostname(), userName, password);
    }
    else {
      // The dialog is prefilled with the credentials that just failed so the user can correct
      // them.
      JXLoginPane loginPane = new JXLoginPane(service, getPasswordStore(), getUserNameStore());
      loginPane.setUserName(userName);
      loginPane.setPassword(password);
      
      //provide login failed updates to the user
      service.addLoginListener(new LoginAdapter(){
        public void loginFailed(LoginEvent event) {
          // Failures whose event has no cause leave the pane's error message as it was.
          Optional.ofNullable(event.getCause()).ifPresent(e -> loginPane.setErrorMessage(e.getLocalizedMessage()));
        }
      });
      
      // With a null graphic context, getFrameForComponent falls back to JOptionPane's shared root
      // frame.
      JXLoginPane.JXLoginDialog dialog = new JXLoginPane.JXLoginDialog(JOptionPane.getFrameForComponent(getGraphicContext()), loginPane);
      dialog.setVisible(true);
      
      // Status and the entered user name and password are read only after setVisible returns.
      status = dialog.getStatus();
      
      userName = loginPane.getUserName();
      password = loginPane.getPassword();
    }
    
    switch(status) {
      case CANCELLED:
        // Marks the worker cancelled so done() skips the callback; the returned permission stays
        // NONE.
        cancel(false);
        firePropertyChange(CANCELLED, false, true);
        break;
      case SUCCEEDED:
        PasswordAuthentication newAuthentication;
        setAuthentication(newAuthentication = new PasswordAuthentication(userName, password));
        // The service recorded this level during its last authenticate call, whether silent or
        // from the dialog.
        permission = service.getPermission();
        firePropertyChange(PROPERTY_CREDENTIALS, old, newAuthentication);
        break;
      case FAILED:
        // A failed login is reported as an ERROR event but still reaches COMPLETE and returns
        // NONE.
        firePropertyChange(ERROR, null, new SecurityException("Unauthorized access"));
        break;
      default:
    }
    
    setProgress(100);
    // COMPLETE is fired for every status, so listeners cannot tell success from failure by it
    // alone.
    firePropertyChange(COMPLETE, false, true);
    
    return permission;
  }
  
  @Override
  protected Authenticator.Permission doInBackground() throws Exception {
    return getPermission();
  }
  
  @Override
  protected void done() {
    // get() is only called when not cancelled; an exception thrown by getPermission arrives here
    // wrapped by get() and is re-fired as an ERROR event.
    try {
      if(!isCancelled() && permissionCallback != null)
        permissionCallback.accept(get());
    }
    catch(Exception e) {
      firePropertyChange(ERROR, null, e);
    }
  }
  
}
