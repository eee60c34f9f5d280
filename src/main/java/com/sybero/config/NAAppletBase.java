/*
 * Abstract applet base that connects to a server over CORBA, builds a shared frame (title label,
 * help button and a content panel supplied by the subclass) and runs the applet lifecycle around
 * subclass hooks. init() sets up the ORB, recovery, command executor and registry stub, then
 * builds the UI in Swing work and ends by calling postInit(). start() runs once the applet is
 * visible: it starts recovery and the executor, calls postStart() and enables server monitoring.
 * stop() and destroy() tear these down. The CORBA fields and bInitError are shared across these
 * phases, and the registry is lazily wrapped around registryStub. Helpers cover listing numbered
 * registry nodes, error dialogs, the read-only check and reconfiguration prompts.
 */
package com.sybero.config;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService;
import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.RecoveryEvent;
import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.CORBA.recovery.RegistryStub;
import com.sybero.CORBA.recovery.Stub;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.SybeRo.NaURL;
import com.sybero.config2.Configurable;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.desktop.DesktopApplet;
import com.sybero.util.AppletCompatibilityUtils;
import com.sybero.util.AppletUtilities;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;
import com.sybero.util.NaServerMonitor;
import com.sybero.util.SecurityUtils;
import com.sybero.util.UncUtil;
import com.sybero.util.ui.HelpPanel;
import com.sybero.util.ui.HelpUtils;
import com.sybero.util.ui.ReconfigurationHandler;
import com.sybero.util.ui.ReconfigurationPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.omg.CORBA.ORB;

/**
 * Base class for applets that configure a <b>SybeRo</b> server over CORBA.
 */
@Deprecated
public abstract class NAAppletBase extends NaServerMonitor.MonitoringApplet
        implements 
        ConfigurationUtilities.Browsable, 
        ConfigurationUtilities.Loggable,
        ConfigurationUtilities.CORBASupport,
        AppletCompatibilityUtils.LiveConnectDelegation
{
  public NAAppletBase() {}

  @Override
  public void init() {
    try
    {
      // The superclass is initialised first, so getLogger() and the authenticator it holds are
      // available to the steps below.
      super.init();
      liveConnect = new AppletCompatibilityUtils.LiveConnectMutationDelegate(this, getLogger());
      printVersioning(); // uses overridable getTitle()
      
      setUIDefaults();

      // initialize CORBA components
      try
      {
        // CORBA objects are built only when an authenticator exists; otherwise orb, recovery,
        // executor and registryStub stay null and getRegistry() later throws
        // IllegalStateException.
        authenticator = this.getAuthenticator();
        if ( null != authenticator )
        {
          // Subclass hook: the default returns the orb field, which is still null here, so a new
          // ORB is created unless a subclass overrides this.
          orb = this.getORB();
          if ( orb == null )
            orb = (this.getApplicationMode() == DesktopApplet.ApplicationMode.Desktop) ? com.sybero.CORBA.util.CORBAUtils
                    .initORB(new String[0]) : com.sybero.CORBA.util.CORBAUtils
                    .initORB(this);

          recovery = this.getRecovery(); // sub-class may hook
          if ( recovery == null )
          {
            recovery = new com.sybero.CORBA.recovery.CORBARecovery(
                    this.getHostname(), orb);
            // Credentials are set only on a recovery created here; a recovery supplied by a
            // subclass must already carry its own.
            recovery.setCredentials(authenticator.getCredentials());
          }
          executor = this.getExecutor(); // returns null
          if ( executor == null )
            executor = new com.sybero.CORBA.recovery.SwingSerialExecutor(
                    recovery, this);

          // The registry stub sends its calls through the executor and is registered as a probe of
          // recovery, so recovery can check it.
          registryStub = new com.sybero.CORBA.recovery.RegistryStub(
                    recovery, executor);
          recovery.addRecoveryProbe(registryStub);
        }
        userModeHandler = new SecurityUtils.UserModesHandler( this::getLiveConnectDelegate,
                this::getRegistry, (() -> ((DesktopApplet)this).getLogger()), this.getAuthenticator()::getPermission );

      }
      catch ( Exception e )
      {   
        // Any failure replaces the UI with an error label and sets bInitError; the early return
        // skips building the help frame and postInit().
        initError("Initialization failed: ", e);
        return;
      }
      
      final String helpText = this.getHelpText();
      final URL helpUrl = this.getHelpResource();
      // Only a warning is logged: an applet with no help text and no help URL still starts.
      if ( (helpText == null || helpText.isEmpty()) && (helpUrl == null) )
        getLogger().log(Level.WARNING, "Failed to find any help text for {0}", this.getClass());


      AppletUtilities.executeSwingWork(new AppletUtilities.SwingTask() {

        @Override
        public void execute()
                throws Exception {
          // These steps run in order, so postInit() at the end sees the title label, help frame
          // and reconfiguration handler already built.
          getContentPane().setBackground(Color.white);
          initComponents();
          NAAppletBase.this.titleLabel.setText(NAAppletBase.this.getTitle());
          String strManualName = getOnlineManualName(); // default "" 
          helpFrame = new JHelpFrame(getContentPane(), helpText);
          helpFrame.setTitle(getTitle() + " Help");
          helpFrame.setBrowsable(NAAppletBase.this);

          // The online manual link is added only for a non-empty name. The link text is the name
          // up to its first '.', so "guide.pdf" is shown underlined as "guide".
          if ( strManualName != null && strManualName.length() > 0 )
          {
            helpFrame.setLink(HelpUtils.getManualPath( getHost(), strManualName ));
            helpFrame.setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
            HelpPanel helpPanel = helpFrame.getHelpPanel();
            helpPanel.setLinkText( "<html><u>" + strManualName.substring(0,strManualName.indexOf('.')) + "</u>");
            helpPanel.setLinkLabel("Online Manual:");
            helpPanel.setLinkControlsVisible(true);
          }
          if ( helpUrl != null )
          {
            try
            {
              helpFrame.setPage( helpUrl );
            }
            catch ( final IOException ex )
            {
              // A failure to load the help page is logged later through invokeLater instead of
              // stopping the UI build.
              SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run()
                {
                  getLogger().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                }});
            }
            // The help frame gets a fixed 850 by 700 size only when an HTML help page is set.
            helpFrame.setSize(850, 700);
          }

          reCfgHandler = new ReconfigurationHandler( NAAppletBase.this, NAAppletBase.this.getLogger(), new ReconfigurationPane(NAAppletBase.this) ) {

            @Override
            protected void reconfigurationCompleted( boolean success ){
              // postReconfigure() is scheduled as Swing work only after a successful
              // reconfiguration; a failure calls nothing here.
              if ( success ){
                AppletUtilities.scheduleSwingWork(new Runnable(){
                  @Override public void run(){
                    NAAppletBase.this.postReconfigure();
                  }
                });
              }
            }
          };

          postInit();
        }
      });

    }
    catch ( Exception e )
    {
      // Exceptions from the outer steps are only printed to standard error, so init() never throws
      // to its caller.
      e.printStackTrace( System.err );
    }

  }
  
  
  @Override
  public void setAuthenticator( Authenticator authenticator ){
    /*
     * Keep the cached authenticator in step with the one held by the superclass.
     */
    super.setAuthenticator(authenticator);
    // Reads the value back through the superclass getter rather than using the argument, so the
    // cached field always matches what the superclass returns.
    this.authenticator = this.getAuthenticator();
  }

  protected void printVersioning(){
    AppletCompatibilityUtils.printVersioning(this.getTitle(), getLogger());
  }
  
  
  @Deprecated
  public static void printVersioning( java.io.PrintStream out, String servletTitle ){

  }
  


  /**
   * Grid layout: row 0 holds the title in column 1 (takes all extra width) and the help button in
   * column 2; row 1 holds the content panel spanning every column.
   */
  private void initComponents() {
    titleLabel = new javax.swing.JLabel();
    helpButton = new javax.swing.JButton();
    // The content panel comes from the abstract createContentPanel(), so it is built inside the
    // Swing work of init().
    contentPanel = createContentPanel();
    java.awt.GridBagConstraints gridBagConstraints;

    getContentPane().setLayout(new java.awt.GridBagLayout());

    titleLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
    titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    titleLabel.setText("NA Applet Base Title");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    getContentPane().add(titleLabel, gridBagConstraints);

    helpButton.setText("Help");
    helpButton
            .addActionListener(new java.awt.event.ActionListener() {

              @Override
              public void actionPerformed(
                      java.awt.event.ActionEvent evt) {
                helpButtonActionPerformed(evt);
              }
            });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 3);
    getContentPane().add(helpButton, gridBagConstraints);

    // Made non-opaque so the white content-pane background set in init() shows through.
    contentPanel.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    // With weighty 0.25 and no other row weighted, the content panel row receives all extra
    // height.
    gridBagConstraints.weighty = 0.25;
    gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
    getContentPane().add(contentPanel, gridBagConstraints);

  }

  private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // helpFrame is built in init(); the button exists only after that, so the frame is never null
    // here.
    helpFrame.setVisible(true);
  }

  protected ORB orb = null;
  protected com.sybero.util.Authenticator authenticator;
  protected CORBARecovery recovery = null;
  protected CommandExecutor executor = null;

  protected RegistryStub registryStub;
  /**
   * Created lazily by getRegistry() under the instance lock.
   */
  private Registry registry = null; // access needs to be synchronized
  /**
   * Set by initError(); start() checks it and skips all start work when true.
   */
  protected boolean bInitError = false;

  private javax.swing.JLabel titleLabel;
  private javax.swing.JButton helpButton;
  protected javax.swing.JPanel contentPanel;
  private JHelpFrame helpFrame;
  private AppletCompatibilityUtils.LiveConnectMutationDelegate liveConnect;
  /**
   * Starts as None; only setReconfigurationAction() changes it.
   */
  private Configurable.ReconfigurationAction reconfigureAction = Configurable.ReconfigurationAction.None;
  private ReconfigurationHandler reCfgHandler; 

  protected String getTitle() {
    return AppletCompatibilityUtils.getTitle( this );
  }

  protected JLabel getTitleLabel(){
    return titleLabel;
  }
    
  /**
   * Icon shown on the title label when the user's access is restricted.
   */
  private final static ImageIcon shield = new ImageIcon( NAAppletBase.class.getResource( "/com/sybero/config2/resource/shield_s.png" ) );
    
  /**
   * Marks the title label with an icon and a tool tip naming the permission
   * when the user's access is restricted.
   * @see com.sybero.util.SecurityUtils.UserModesHandler
   */
  protected void updateTitle(){
    // Depends on userModeHandler and the authenticator built in init(); start() calls this last,
    // after monitoring is enabled.
    boolean isRestricted = getUserModeHandler().isMarkedRestricted();
    getTitleLabel().setIcon( isRestricted ? shield : null ); 
    Authenticator.Permission permissionMode = getAuthenticator().getPermission();
    // The tooltip shows the permission only for restricted users, e.g. "Limited Access: " followed
    // by the permission's text, and is cleared otherwise.
    getTitleLabel().setToolTipText( isRestricted ? "Limited Access: " + permissionMode.toString() : null );
  }
  
  protected String getHelpText() {
    return "";
  }

 /**
  * Override to provide a help page resource.
  * @return java.net.URL the HTML page URL, by default 
  * a null pointer
  */
  protected URL getHelpResource(){
    return null;
  }


  protected String getOnlineManualName() {
    return "";
  }

  protected abstract void postInit();

  protected abstract javax.swing.JPanel createContentPanel();

  protected abstract void postStart();

  protected Level getDefaultLogLevel() {
    return Level.WARNING;
  }
  
  protected ORB getORB() {
    return orb;
  }

  @Override
  public CORBARecovery getRecovery() {
    return recovery;
  }

  @Override
  public CommandExecutor getExecutor() {
    return executor;
  }
  
  public void registerStub( Object obj, Stub stub ){
  }
  
  @Override
  public AppletCompatibilityUtils.LiveConnectMutationDelegate getLiveConnectDelegate(){
    return liveConnect;
  }

  public 
  synchronized 
  Registry getRegistry()
  {
    // The wrapper is created once and reused; synchronized keeps concurrent callers from each
    // creating their own.
    if ( registry == null )
    {
      // registryStub is null when init() found no authenticator or failed before creating it.
      if ( registryStub == null )
        throw new IllegalStateException( NA_RegistryService.class.getSimpleName() + " instance is null" );

      registry = new CorbaRegistry.StubWrapperRegistry(registryStub);
    }
    return registry;
  }

  protected ReconfigurationHandler getReconfigurationHandler() {
    return reCfgHandler;
  }


  protected JHelpFrame getHelpFrame() {
    return helpFrame;
  }
  
  protected void setUIDefaults(){    
    ComponentUtils.configureUIDefaults();
  }
  
  @Override
  public void start() {
    super.start();
    // Runs once the applet is visible; an exception from any step is shown as an "Initialization
    // failed" dialog.
    AppletUtilities.scheduleSwingWorkOnVisible(new AppletUtilities.SwingTask() {
      @Override
      public void execute()
              throws Exception {
        if ( !bInitError )
        {
          // Whenever the "deprecated" property changes, the current isModified() value is pushed
          // to the LiveConnect delegate; a LiveConnect failure is logged as a warning.
          addPropertyChangeListener("deprecated", new PropertyChangeListener() {
            @Override public void propertyChange(PropertyChangeEvent evt) {
              AppletCompatibilityUtils.LiveConnectMutationDelegate liveConnect = getLiveConnectDelegate();
              try {
                if ( liveConnect != null ){
                  liveConnect.setModified( isModified() );
                }
              }
              catch (AppletCompatibilityUtils.LiveConnectException ex) {
                getLogger().log(Level.WARNING, ex.getLocalizedMessage(), ex);
              }
            }
          });
          // Order matters: recovery and the executor start before postStart(), and monitoring gets
          // credentials before refresh() and being enabled.
          startInternal();
          postStart();
          getMonitor().setCredentials(getAuthenticator().getCredentials());
          refresh();
          setMonitoringEnabled(true);
          updateTitle();
        }
      }
    }, new AppletUtilities.ExceptionHandler(){ 
      public void exceptionOccurred(Exception ex){
          displayException("Initialization failed: ", ex);
      }
    }, this); 
  }

  @Override
  public void stop() {
    super.stop(); 
    // Uses the getters so that objects returned by overriding subclasses are stopped too.
    CORBARecovery recovery = this.getRecovery();
    CommandExecutor executor = this.getExecutor();
    if ( recovery != null ) recovery.stop();
    if ( executor != null ) executor.stop();

  }

  @Override
  public void destroy() {
    super.destroy();
    if ( reCfgHandler != null )
      reCfgHandler.dispose();
    if ( orb != null )
      try
      {
        // shutdown(true) waits for pending requests before destroy(); any exception is swallowed,
        // and orb is cleared only when both calls succeed.
        orb.shutdown(true);
        orb.destroy();
        orb = null;
      }
      catch ( Exception e )
      {
        
      }
  }

  private void startInternal() {
    // Without a hostname only an error dialog is shown, and neither recovery nor the executor is
    // started.
    if ( this.getHostname() == null )
    {
      JOptionPane.showMessageDialog( this, 
              "The SybeRo address is required.", 
              "Missing Parameter", 
              JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      if ( recovery != null && executor != null )
      {
        recovery.start();
        executor.start();
        // disable the controls while a recovery runs and restore them afterwards
        recovery.addRecoveryListener( new RecoveryListener() {

          private JComponentUtils.ControlState prevControlState;

          @Override
          public void recoveryInitiated( RecoveryEvent e ) {
            SwingUtilities.invokeLater( new Runnable(){
                @Override
                  public void run(){
                    // The previous state is kept in the listener so recoveryComplete can restore
                    // exactly the controls that were enabled before.
                    prevControlState = JComponentUtils.captureControlState( NAAppletBase.this );
                    JComponentUtils.disableAll( NAAppletBase.this );
                  }
            });
          }

          @Override 
          public void recoveryInProgress( RecoveryEvent e ) {
          }

          @Override
          public void recoveryComplete( RecoveryEvent e ) {
            SwingUtilities.invokeLater( new Runnable(){
                @Override
                  public void run(){
                    JComponentUtils.resetControlState(prevControlState);
                  }
            });
          }

        });
      }
      
    }

  }
  
  
  /**
   * Given a Corba tree path, return an array of ascending integers representing the 
   * nodes found beneath the CORBA tree location.
   * @param registry CORBA stub for the registry
   * @param basePath
   * @param byAny includes nodes marked inactive as well
   * @return an array of CORBA leaf nodes
   */
  protected int[] sweepInstances(RegistryStub registry, String basePath, boolean byAny){
    try{
      // Each child name is parsed as an integer and sorted ascending by insertion. For names "3",
      // "1", "x", "2", the "x" is skipped and the result is [1, 2, 3].
      String[] sOrderedList = UncUtil.makeRelative(registry.GetList(basePath));
      ArrayList<Integer> unmarkedSelections = new ArrayList<>();
      for ( int i = 0; i < sOrderedList.length; i++ )
      {
        try
        {
          Integer nodePath = Integer.valueOf(sOrderedList[i]);
          // When byAny is false, only nodes whose inactive attribute reads 0 or can't be read are
          // kept.
          if ( byAny || isActive( registry, basePath, nodePath ) )
          {
            for ( int k = 0; k < unmarkedSelections.size(); k++ )
            {
              // The new value goes before the first larger element, so an equal value lands after
              // the existing one and duplicates are kept.
              if ( unmarkedSelections.get(k) > nodePath )
              {
                unmarkedSelections.add(k, nodePath);
                nodePath = null;
                break;
              }
            }
            if ( nodePath != null )
              unmarkedSelections.add(nodePath);
          }
        }
        catch ( NumberFormatException nfe )
        {

        }
      }
      if ( unmarkedSelections.size() > 0 )
      {
        int returnValue[] = new int[unmarkedSelections.size()];
        for ( int i = 0; i < returnValue.length; i++ )
          returnValue[i] = unmarkedSelections.get(i);
        return returnValue;
      }
    } catch (NA_Exception na )
    {
     // On a registry failure the error is shown and logged, and the method falls through to return
     // an empty array.
     displayException("List initialization failed: ", na);
    }
    return new int[0];
  }
  
  /**
   * Reads the 'inactive' attribute of a CORBA node. A node whose attribute
   * can't be read counts as active.
   * @param registry CORBA stub for the registry
   */
  protected boolean isActive(RegistryStub registry, String basePath, int active )
  {
    // For basePath "nodes" and node 4 the path read is "nodes/4/inactive".
    String markedNode = basePath + '/' + String.valueOf(active) + "/inactive";
    try
    {
      String value = registry.GetString(markedNode).trim();
      // The value is trimmed first, so " 0 " counts as active; any non-zero number means inactive,
      // and a non-numeric value throws NumberFormatException.
      return Integer.parseInt(value) == 0;
    }
    catch ( NA_Exception na )
    {
      return true; // by default
    }
  }
  
  private final Object roLock = new Object();
  private boolean determined = false;
  private boolean readonly = false;
  private SecurityUtils.UserModesHandler userModeHandler = null;

  public SecurityUtils.UserModesHandler getUserModeHandler() {
    return userModeHandler;
  }
  
  /**
   * Whether the registry is read-only, i.e. not persistent. Determined once.
   * @see com.sybero.util.SecurityUtils.UserModesHandler
   */
  protected
  boolean inReadOnlyMode()
  {
    determine();
    return readonly;
  }
  
  private void determine()
  {
    synchronized (roLock)
    {
      if ( ! determined )
      {
        // Uses its own wrapper around registryStub instead of getRegistry().
        CorbaRegistry reg = new CorbaRegistry.StubWrapperRegistry(registryStub);
        try{
          // If isPersistent() fails, the error is logged and readonly stays false; determined is
          // still set, so the check is never retried.
          readonly = !reg.isPersistent();
        } catch (RegistryException e){
          getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }      
        determined = true;
      }
    }
  }
  
 /**
  * Shows an error dialog, executed on the EDT.
  * @see JOptionPane 
  * @param heading
  * @param messages 
  */
  protected
  void errorDialog( final String heading, final String...messages )
  {
    // prepare for EDT
    final String title = heading == null ? "" : heading; 
    // A null or empty message list is shown as the single line "unknown error"; a null heading
    // becomes an empty title.
    final String[] lines = (messages == null || messages.length < 1 ? new String[] { "unknown error" } : messages);
    Runnable dlg = new Runnable(){
      @Override
      public void run(){
        JOptionPane.showMessageDialog( NAAppletBase.this, lines, title, JOptionPane.ERROR_MESSAGE );
      }
    };
    // On the event thread the dialog is shown at once and blocks; from any other thread it is
    // queued.
    if ( SwingUtilities.isEventDispatchThread()){
      dlg.run();
    } else {
      SwingUtilities.invokeLater( dlg );
    }
  }  
  
  protected
  void errorDialog( String heading, List<String> message ){
    // Converts the list and uses the varargs overload, so the same defaults and thread handling
    // apply.
    errorDialog(heading, message.toArray( new String[message.size()] ));
  }

  /**
   * Function enforces consistent behavior by displaying exceptions in modal dialog
   * and logging the exception.  
   * @param title contextual title to display with the error string
   * @param ex the exception to report, ignored if null
   */
  protected 
  void displayException(String title, Exception ex){
    Optional.ofNullable(ex).ifPresent( x -> {
        // The exception is first converted by ExceptionFactory, and the converted exception's
        // message is both logged and shown.
        Exception e = ExceptionFactory.getSingleton().generateException(x);
        getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
        errorDialog(title, e.getLocalizedMessage());      
    } );
  }

  /**
   * Replaces the applet content with a label describing an initialization
   * failure and marks the applet as failed.
   * @param description text describing the nature of the problem, may be null
   * @param throwable the exception that was thrown, may be null
   */
  protected
  void initError( final String description, final Throwable throwable )
  {
          // The description and stack trace always go to standard error, before the UI is changed.
          if ( description != null )
            System.err.println(description);
          if ( throwable != null )
            throwable.printStackTrace(System.err);
          try
          {
            AppletUtilities.executeSwingWork(new AppletUtilities.SwingTask(){ @Override public void execute() throws Exception{
              NAAppletBase.this.getContentPane().removeAll();
              NAAppletBase.this.getContentPane().setLayout(new BorderLayout());
              // With description "Initialization failed: " and a throwable whose message is
              // "timeout", the label reads "Initialization failed:  timeout"; with no description
              // it shows just the throwable's message, or "Unknown initialization failure".
              if ( description == null )
                NAAppletBase.this.getContentPane().add(new JLabel( throwable == null ?
                                      "Unknown initialization failure" :
                                      throwable.getMessage()));
              else
                NAAppletBase.this.getContentPane().add(new JLabel( throwable == null ? 
                                      description : 
                                      description + " "+throwable.getMessage() ));

            }});
          }
          catch ( Exception e )
          {
            e.printStackTrace(System.err);
          }
          // Set even when the Swing work fails, so start() still skips its work.
          bInitError = true;
  }

  /**
   * Resolves the SybeRo restart page with the current credentials.
   * @return restart URL
   */
  protected
  URL getRestartURL()
  {
          try
          {
            // Builds an http URL on the hostname with port -1 (the protocol default) and path
            // /nareboot.html, then resolves it with the current credentials.
            return NaURL.resolve(new URL("http", this.getHostname(), -1, "/nareboot.html"), authenticator.getCredentials());
          }
          catch ( IOException io )
          {
            // An IOException from resolving is wrapped in an unchecked exception.
            throw new RuntimeException("Malformed logo image URL", io);
          }
  }

  @Override
  public Logger getLogger( String name ){
    // The name is ignored; every caller gets the applet's single logger.
    return getLogger();
  }
  
  public boolean isModified(){
    return false; // subclasses override
  }

  /**
   * Performs one of the {@link Configurable.ReconfigurationAction}s
   */
  protected void reconfigure( Configurable.ReconfigurationAction type ){
    // reCfgHandler is created in the Swing work of init(), so it must have run before this is
    // called.
    this.reCfgHandler.execute(type);
  }

  /**
   * Asks the user to confirm the reconfiguration and performs it if accepted.
   * @param action some kind of value from ReconfigurationAction
   */
  protected void promptForReconfiguration ( Configurable.ReconfigurationAction action ) {
    // Actions that isActionable() rejects are ignored without a prompt.
    if ( Configurable.ReconfigurationAction.isActionable(action) ) {
      // Closing the dialog returns -1 and is treated as No.
      if ( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog( this, 
                                               ReconfigurationHandler.getReconfigurationMessage(action).toArray(), 
                                               getTitle(), 
                                               JOptionPane.YES_NO_OPTION, 
                                               JOptionPane.WARNING_MESSAGE) ) {
          reconfigure( action );
      }
    }
  }

  public Configurable.ReconfigurationAction getReconfigurationAction() { 
    return reconfigureAction;
  }

  /**
   * Sets the pending reconfiguration action and fires a property change when
   * it differs from the current one.
   * @param action
   */
  public void setReconfigurationAction( Configurable.ReconfigurationAction action ) {
    Configurable.ReconfigurationAction old = reconfigureAction;
    // The check is by identity; setting the same action again fires no event, while None followed
    // by another action fires with old None and the new action.
    if ( reconfigureAction != action ) {
      reconfigureAction = action;
      firePropertyChange( "reconfigurationRequested", old, reconfigureAction );
    }
  }

  protected void postReconfigure()  { }
  
/**
 * Constructors only pass the layout, or nothing, on to the superclass panel.
 */
public static class NetbeansStupidityPanel extends ComponentUtils.NetbeansStupidityPanel{
    public NetbeansStupidityPanel(LayoutManager layout) {
        super(layout);
    }

    public NetbeansStupidityPanel() {
    }
}


  
}
