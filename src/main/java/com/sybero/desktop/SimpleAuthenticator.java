package com.sybero.desktop;

import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.PasswordAuthenticationSupport;
import com.sybero.desktop.login.LoginWorker;
import com.sybero.desktop.login.SybeRoLoginService;
import com.sybero.util.Authenticator;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.PasswordAuthentication;

/**
 * @see PasswordAuthentication
 */
public class SimpleAuthenticator extends SybeRoLoginService implements Authenticator, PasswordAuthenticationSupport {
  
  /**
   * Property name that setAuthentication fires, carrying the old and new PasswordAuthentication.
   */
  public static final String PROPERTY_CREDENTIALS = "propertyAuthentication";
  
  private Component component = null;
  
  /**
   * Threshold that isAuthenticated compares against. The permission stays NONE until
   * authenticate() runs.
   */
  private Permission minimum = Permission.READ_ONLY;
  private Permission permission = Permission.NONE;
  private PasswordAuthentication authentication = NullCredentials.Singleton.getAuthentication();
  
  
  public SimpleAuthenticator(String server) {
    this(server, NullCredentials.Singleton);
  }
  public SimpleAuthenticator(String server, Component component) {
    this(server, NullCredentials.Singleton, component);
  }
  public SimpleAuthenticator(String server, Credentials credentials) {
    this(server, credentials, null);
  }
  public SimpleAuthenticator(String server, Credentials credentials, Component component) {
    super(server);
    // Credentials are stored after conversion to PasswordAuthentication, and getCredentials
    // converts them back on every call.
    this.authentication = NAServer.convert(credentials);
    this.component = component;
  }
  
  public SimpleAuthenticator(String server, PasswordAuthentication authentication) {
    this(server, authentication, null);
  }
  public SimpleAuthenticator(String server, PasswordAuthentication authentication, Component component) {
    super(server);
    this.authentication = authentication;
    this.component = component;
  }
  
  /**
   * Specifies the minimum level of permission required to authenicate successfully.
   * 
   * @return the minimum permission level required in order for the user to be authenticated
   */
  public Permission getMinimum() {
    return minimum;
  }
  
  /**
   * Specifies the minimum level of permission required to authenicate successfully.
   * 
   * @param minimum The minimum permission level required in order for the user to be authenticated
   */
  public void setMinimum(Permission minimum) {
    this.minimum = minimum;
  }
  
  /**
   * {@code Dialog} component (i.e. {@code JFrame}, etc.) to use for displaying authentication dialogs
   * or {@code null} if no reference has been set
   *  
   * @return a {@code Dialog} reference or {@code null} if none has been set
   */
  public Component getComponent() {
    return component;
  }
  
  /**
   * {@code Dialog} {@code Component} to use for displaying authentication dialogs
   * 
   * @param component a reference to the component to use for creating authentication dialogs; can be {@code null}
   */
  public void setComponent(Component component) {
    this.component = component;
  }
  
  /** 
   * Creates and configures a new login worker and runs the authentication, storing the resulting permission level.
   */
  public void authenticate() throws IOException {
    // Runs the worker's login on the calling thread instead of through SwingWorker.execute. The
    // worker's done() callback therefore never runs, and the permission comes from the return
    // value. Any prompt dialog is shown from this thread.
    LoginWorker worker = create();
    configure(worker);
    // Registered before getPermission because the ERROR and COMPLETE events are fired during that
    // call. When called off the Swing event thread, SwingWorker delivers these events on that
    // thread, so the stored authentication may change after authenticate returns.
    worker.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent event) {
        final String property = event.getPropertyName();
        if(null == property)
          return;
        else if(LoginWorker.ERROR.equals(property)) {
          // LoginWorker reports a failed login as a SecurityException and reports exceptions
          // raised in done() as they are.
          Exception error = (Exception)event.getNewValue();
          if(error instanceof SecurityException)
            System.err.println("Unauthorized Login");
          else
            System.err.println(error);
        }
        else if(LoginWorker.COMPLETE.equals(property)) {
          // Assigns the field directly, so this object fires no PROPERTY_CREDENTIALS event.
          // COMPLETE also fires after a cancel or a failure, and the worker's unchanged
          // credentials are then copied back.
          authentication = worker.getAuthentication();
        }
      }
    });
    // An IOException from the worker propagates and leaves the previous permission in place.
    permission = worker.getPermission();
  }
  
  @Override
  public boolean isAuthenticated() {
    // Uses the natural order of Permission, so any level equal to or above the minimum passes.
    return getPermission().compareTo(getMinimum()) >= 0;
  }
  
  @Override
  public PasswordAuthentication getAuthentication() {
    return authentication;
  }
  
  @Override
  public void setAuthentication(PasswordAuthentication authentication) {
    PasswordAuthentication old = getAuthentication();
    this.authentication = authentication;
    // Notifies listeners registered on this service under PROPERTY_CREDENTIALS.
    firePropertyChange(PROPERTY_CREDENTIALS, old, authentication);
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
    return permission;
  }
  
  /**
   * @return a newly allocated {@code LoginWorker} instance for use in authentication operations.
   */
  protected LoginWorker create() {
    // Override to supply a preconfigured worker. configure() then overwrites its hostname, its
    // credentials and, if one is set, its component.
    return new LoginWorker();
  }
  
  /** 
   * Allows customization of the newly created {@code LoginWorker} in order to customize new login operations. Sets 
   * the target host using {@code worker.setHostname(getServer())} and also sets the initial credentials using {@code worker.setCredentials(getCredentials())}.
   * In addition to these settings, the {@link #create() new worker} is configured with the {@code Component} specified using {@link #setComponent(Component)}; 
   * if no component reference is supplied, no component is set.  
   */
  protected void configure(LoginWorker worker) {
    worker.setHostname(getServer());
    worker.setCredentials(getCredentials());
    
    // Without a component the worker keeps its own graphic context. A null context makes the login
    // dialog belong to JOptionPane's shared root frame.
    final Component c = getComponent();
    if(c != null)
      worker.setGraphicContext(c);
  }
  
  /**
   * Wraps a {@code SimpleAuthenticator}, running its authentication on creation and delegating to it afterwards
   *
   */
  public static class SimpleAuthenticationExecutor implements Authenticator, PasswordAuthenticationSupport {
    
    final SimpleAuthenticator delegate;
    
    /**
     * Create a simple login executor for the specified authenticator, invoking its authentication
     * 
     * @param authenticator The authenticator to delegate authentication properties to
     * @throws IOException If an error occurs while logging in
     */
    public SimpleAuthenticationExecutor(SimpleAuthenticator authenticator) throws IOException {
      // Authentication runs before the constructor returns, so an IOException means no executor is
      // created.
      this.delegate = authenticator;
      this.delegate.authenticate();
    }
    
    @Override
    public boolean isAuthenticated() {
      return delegate.isAuthenticated();
    }
    
    @Override
    public Credentials getCredentials() {
      return delegate.getCredentials();
    }
    
    @Override
    public Permission getPermission() {
      return delegate.getPermission();
    }
    
    public void setCredentials(Credentials credentials) {
      delegate.setCredentials(credentials);
    }
    
    @Override
    public PasswordAuthentication getAuthentication() {
      // Converts through Credentials instead of returning the delegate's stored
      // PasswordAuthentication.
      return NAServer.convert(getCredentials());
    }
    
    @Override
    public void setAuthentication(PasswordAuthentication authentication) {
      // Goes through the delegate's setAuthentication, so the delegate fires PROPERTY_CREDENTIALS.
      setCredentials(NAServer.convert(authentication));
    }
  }
  
}
