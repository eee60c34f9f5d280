package com.sybero.util;

import com.sybero.NAServer;
import com.sybero.desktop.DesktopApplet;

import java.net.PasswordAuthentication;

/**
 * An abstract implementation of a JApplet that provides monitoring 
 * of SybeRo using the com.sybero.util.NaServerMonitor class.  
 * This class simplifies setting up monitoring and, through method
 * overriding, allows sub-classes to easily add behavior when detecting 
 * state changes in SybeRo.
 *
 */
abstract public class AbstractMonitoringApplet
    extends DesktopApplet
{
    /**
     * Set only once the handler exists, so a repeated init() does not attach a second handler.
     */
    private boolean init = false;
    private NaServerMonitor monitor = null;
	private NaServerMonitor.AppletServerMonitorHandler monitorHandler = null;
	
    /**
     * getMonitor() creates a monitor if none exists yet, so one may be built here only to be
     * disposed.
     */
    public void destroy()
    {
    	super.destroy();
    	
    	NaServerMonitor mon = getMonitor();
    	if( mon != null )
    		mon.dispose();
    }
	
	public void init()
	{
		super.init();
		
		// The handler is built only on this path, and setMonitoringEnabled (also reached from
		// stop()) skips it while it is null.
		if( getHostname() != null && ! init)
		{
	    	monitor = getMonitor();
			monitorHandler = new NaServerMonitor.AppletServerMonitorHandler(monitor, this)
	    	{
				protected void versionChanged( String aOldVersion, String aNewVersion )
	    		{
	    		    // By default monitoring is turned off as soon as the server version changes.
	    		    // This happens before the subclass hook and the base handling run.
	    		    if( isMonitorEnabledPostVersionChange() == false)
	    		        AbstractMonitoringApplet.this.monitor.setEnabled( false );
	    		    // Each hook calls the subclass callback first, then the base handler.
	    		    monitorVersionChanged( aOldVersion, aNewVersion );
	    		    super.versionChanged( aOldVersion, aNewVersion );
	    		}
	    		
	    		protected void errorOccurred( java.lang.Exception oldError, java.lang.Exception newError )
	    		{
	    			monitorErrorOccurred( oldError, newError );
	    			super.errorOccurred( oldError, newError );
	    		}

	    		protected void authenticationChanged( Boolean aOldValue, Boolean aNewValue )
	    		{
	    			monitorAuthenticationChanged( aOldValue, aNewValue );
	    			super.authenticationChanged( aOldValue, aNewValue );
	    		}
	    		
	    		protected void enabledChanged( Boolean aOldValue, Boolean aNewValue )
	    		{
	    			monitorEnabledChanged( aOldValue, aNewValue );
	    			super.enabledChanged( aOldValue, aNewValue );
	    		}
	    		
	            protected void onlineStatusChanged( Boolean aOldValue, Boolean aNewValue )
	            {
	                monitorOnlineStatusChanged( aOldValue, aNewValue );
	                super.onlineStatusChanged( aOldValue, aNewValue );
	            }
	    	};
	    	
	    	init=true;
		}
	}
	
    public void stop()
    {
    	super.stop();
    	setMonitoringEnabled(false);
    }
    
    /**
     * Created lazily from getHost() through the overridable createMonitor. Synchronized so
     * concurrent callers share one instance.
     */
    public synchronized NaServerMonitor getMonitor()
    {
    	if( monitor == null ) {
    		monitor = createMonitor(getHost());
    	}
    	
    	return monitor;
    }
    
    protected NaServerMonitor createMonitor(String aHost)
    {
        return new NaServerMonitor(aHost, getMonitoringInterval());
    }
    
    protected void refresh()
    	throws Exception
    {
    	NaServerMonitor mon = getMonitor();
    	if( mon != null )
    		try {
				mon.refresh();
    		}
    		catch( Exception exp ) {
    			throw exp;
    		}
    }
    
    protected void setMonitoringEnabled( boolean aEnabled )
    {
        NaServerMonitor mon = getMonitor();
    	if( mon != null )
    	{
    		// The handler is switched before the monitor itself.
    		if( monitorHandler != null )
    			monitorHandler.setEnabled(aEnabled);
    		mon.setEnabled(aEnabled);
    	}
    }
    
    protected boolean isMonitoringEnabled()
    {
        NaServerMonitor mon = getMonitor();
        return mon != null && mon.isEnabled();
    }
    
    protected long getMonitoringInterval()
    {
        // Interval handed to NaServerMonitor. Override to change it.
        return 5000;
    }
    
    protected boolean isMonitorEnabledPostVersionChange() {
        return false;
    }
    
    protected void monitorVersionChanged(String aOldVersion, String aNewVersion)
    {
        System.err.println("Server Version Changed from " + aOldVersion + " to " + aNewVersion);
    }
    
    protected void monitorErrorOccurred(Exception aOldError, Exception aNewError) {
    	// do nothing
    }
    
    /**
     * Invoked when an NaServerMonitor instance bound to this applet detects a 
     * change in this applet's authentication status.
     *
     * @param aOldValue the previous value of the authentication status
     * @param aNewValue the current value of the authentication status
     */
    protected void monitorAuthenticationChanged(Boolean aOldValue, Boolean aNewValue) {
        // do nothing
    }
    
    /**
     * Invoked when an NaServerMonitor instance bound to this applet detects a 
     * change in this applet's enabled status.
     *
     * @param aOldValue the previous value of the enabled status
     * @param aNewValue the current value of the enabled status
     */
    protected void monitorEnabledChanged(Boolean aOldValue, Boolean aNewValue)  {
        // do nothing
    }
    
    /**
     * Invoked when an NaServerMonitor instance bound to this applet detects a 
     * change in this applet's online-status.
     *
     * @param aOldValue the previous value of the online status
     * @param aNewValue the current value of the online status
     */
    protected void monitorOnlineStatusChanged(Boolean aOldValue, Boolean aNewValue)  {
        // do nothing
    }
    
	protected void handleAuthenticationUpdate(PasswordAuthentication aOldAuth, PasswordAuthentication aNewAuth)
	{
		super.handleAuthenticationUpdate(aOldAuth, aNewAuth);
		// Runs after the superclass update and may create the monitor if none exists yet.
		getMonitor().setCredentials(NAServer.convert(aNewAuth));
	}
}
