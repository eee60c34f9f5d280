/*
 * Static helpers for applet code: a cached check for a browser plug-in runtime, IPv6-style host
 * name checks, a test for authenticator accessors, and ways to run work on the Swing event thread.
 * The executeSwingWork variants wrap a task in a runnable that records any exception and any
 * result. They run it directly on the event thread or wait for it with invokeAndWait, then rethrow
 * the recorded exception in the caller. scheduleSwingWorkOnVisible defers a task until a component
 * is shown, using a one-shot component listener.
 */
package com.sybero.util;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * Miscellaneous static utilities providing:
 * <br>Detection of browser plug-in execution
 * <br>Considerate execution of {@link javax.swing.SwingUtilities}.
 * <br>
 * <br>
 * Additionally, this class provides one general-purpose method:  
 * {@link AppletUtilities#isAuthenticatorSupportPresent(Object)}
 *
 */
public final class AppletUtilities 
{
    private static boolean pluginDetected = false;
    private static boolean pluginSearchedFor = false;
    
    /**
     * Both flags are guarded by the class lock, so the system properties are read on the first
     * call and later calls return the cached answer.
     */
    public synchronized static boolean isPluginEnvironment()
    {
        if(pluginSearchedFor == false)
        {
            String bootPath = System.getProperty("sun.boot.class.path");
            if(bootPath != null)
            {
                // asPredicate uses find, so the pattern matches wherever "plugin.jar" appears in
                // the boot path, ignoring case, as in "/jre/lib/rt.jar:/jre/lib/plugin.jar"; if
                // the property is unset, the javaplugin.version check below decides.
                Pattern pattern = Pattern.compile(".*plugin.jar", Pattern.CASE_INSENSITIVE);
                pluginDetected = pattern.asPredicate().test(bootPath);
            }
            
            if(pluginDetected == false)
                pluginDetected = (System.getProperty("javaplugin.version") != null);
            
            pluginSearchedFor = true;
        }
        return pluginDetected;
    }

    public static boolean isAuthenticatorSupportPresent(Object aSupport)
    {
        // A null argument yields false: instanceof fails and the reflective check is skipped.
        boolean value = aSupport instanceof Authenticator.AuthenticatorSupport;
        if( value == false && aSupport != null )
        {
            // Otherwise find out if the object's class supports the authenticator accessors.
            Class lClass = aSupport.getClass();
            value = AOPUtils.isSupported(lClass, "getAuthenticator") && 
                AOPUtils.isSupported(lClass, "setAuthenticator");
        }
        return value;
    }
    
    public static boolean isIpV6( String aHostname )
    {
        // Brackets or at least two colons count as IPv6: "[::1]" and "fe80::1" give true,
        // "host:8080" has one colon and gives false. A null hostname throws NullPointerException.
        return aHostname.contains( "[" ) || aHostname.contains( "]" ) || isMultiColon( aHostname );
    }
    
    static boolean isMultiColon( String aHostname )
    {
        int counter = 0;
        // The scan stops once a second colon is counted, since only "more than one" matters.
        for( int i = 0 ; counter < 2 && i < aHostname.length() ; i++ )
            if( aHostname.charAt( i ) == ':' )
                counter++;
        return counter > 1;
    }
    
    /**
     * This method is most-often used when updating swing components asynchronously.
     * If the current thread is the Swing thread, then this method executes the
     * task immediately, otherwise this method schedules the task for execution
     * using {@link SwingUtilities#invokeLater(Runnable)}
     *
     * @param aRunnable the work to run on the Swing thread
     */
    public static void scheduleSwingWork( final Runnable aRunnable )
    {
    	if( SwingUtilities.isEventDispatchThread() )
    		aRunnable.run();
    	else
    		SwingUtilities.invokeLater( aRunnable );
    }
    
    public static void executeSwingWork( SwingTask aTask )
        throws InterruptedException, InvocationTargetException, Exception
    {
        // The runnable traps every Exception from the task, runtime ones included, and the failure
        // is rethrown below on the calling thread.
        SwingTaskRunnable runnable = new SwingTaskRunnable(aTask);
        if( SwingUtilities.isEventDispatchThread() ) {
            runnable.run();
        }
        else {
            // Blocks until the event thread has run the task; the direct call above is needed
            // because invokeAndWait cannot be called from the event thread itself.
            SwingUtilities.invokeAndWait( runnable );
        }
        
        if( runnable.isSuccessful() == false )
            throw runnable.getException();
    }
    
    protected static class SwingTaskRunnable
        implements Runnable
    {
        private final SwingTask task;
        /**
         * Stays null until run catches an exception, so isSuccessful also reports true before the
         * task has run.
         */
        private Exception error = null;
        
        public SwingTaskRunnable( SwingTask aTask ) {
            task = aTask;
        }

        public void run()
        {
            try {
                task.execute(); 
            }
            catch( Exception exp ) {
                error = exp;
            }
        }
        
        public Exception getException()
        {
            return error;
        }
        
        public boolean isSuccessful()
        {
            return getException() == null;
        }
    }
    
    public static Object executeSwingWork( SwingResultTask aTask )
        throws InterruptedException, InvocationTargetException, Exception
    {
        SwingTaskResultRunnable runnable = new SwingTaskResultRunnable(aTask);
        if( SwingUtilities.isEventDispatchThread() ) {
            runnable.run();
        }
        else {
            SwingUtilities.invokeAndWait( runnable );
        }
        
        if( runnable.isSuccessful() == false )
            throw runnable.getException();
        
        // Reached only when nothing was recorded; the value is whatever the task returned, null
        // included.
        return runnable.getResult();
    }
    
    protected static class SwingTaskResultRunnable
        implements Runnable
    {
        private final SwingResultTask task;
        private Exception error = null;
        private Object result = null;
        
        public SwingTaskResultRunnable( SwingResultTask aTask ) {
            task = aTask;
        }

        public void run()
        {
            try {
                result = task.execute(); 
            }
            catch( Exception exp ) {
                error = exp;
            }
        }
        
        public Exception getException()
        {
            return error;
        }
        
        public boolean isSuccessful()
        {
            return getException() == null;
        }
        
        public Object getResult()
        {
            return result;
        }
    }
    
    public static void scheduleSwingWorkOnVisible( SwingTask aTask, ExceptionHandler aHandler, Component aComponent )
    {
        
        final SwingTaskOnVisibleRunnable startRunnable = new SwingTaskOnVisibleRunnable(aComponent, aTask, aHandler);
        
        Runnable task = new Runnable() {
            public void run() {
                // The visibility check and listener registration run on the event thread, and a
                // caller on another thread waits for them; a deferred task runs later, when
                // componentShown fires.
                if(aComponent.isVisible() == false)
                    aComponent.addComponentListener(startRunnable);
                else
                    startRunnable.run();
            }
        };
        
        if( SwingUtilities.isEventDispatchThread() )
            task.run();
        else
            try {
                SwingUtilities.invokeAndWait(task);
            }
            catch( Exception exp ) {
                // Only failures of invokeAndWait itself, such as interruption, are printed here;
                // exceptions from the task go to aHandler.
                exp.printStackTrace(System.err);
            }
    }
    
    protected static class SwingTaskOnVisibleRunnable
        extends ComponentAdapter
        implements Runnable
    {
        private final Component component;
        private final SwingTask task;
        private final ExceptionHandler handler;
        
        public SwingTaskOnVisibleRunnable( Component aComponent, SwingTask aTask, ExceptionHandler aHandler ) {
            component = aComponent;
            task = aTask;
            handler = aHandler;
        }
        
        public void run()
        {
            try {
                task.execute();
            }
            catch( Exception exp ) {
                // Task failures go to the supplied handler instead of propagating, so the handler
                // must be non-null whenever the task can throw.
                handler.exceptionOccurred(exp);
            }
        }
        
        public void componentShown( ComponentEvent e )
        {
            super.componentShown( e );
            
            // The listener is removed before the task runs, so later show events on the same
            // component do not run it again.
            e.getComponent().removeComponentListener( this );
            scheduleSwing();
        }
        
        private void scheduleSwing()
        {
            if( SwingUtilities.isEventDispatchThread() )
                run();
            else
                SwingUtilities.invokeLater( this );
        }
        
    }
    
    private AppletUtilities() {
        // do nothing
    }
    
    public static class RunnableSwingTask
        implements SwingTask
    {
        private final Runnable runnable;
        
        public RunnableSwingTask( Runnable aRunnable ) {
            // Rejecting null here means execute cannot fail on a missing runnable.
            if( aRunnable == null )
                throw new IllegalArgumentException("Runnable cannot be null.");
            runnable = aRunnable;
        }
        
        public void execute()
            throws Exception
        {
            runnable.run();
        }
    }

    public static interface SwingResultTask
    {
        Object execute()
            throws Exception;
    }
    
    public static interface SwingTask
    {
        void execute()
            throws Exception;
    }
    
    public interface ExceptionHandler < T extends Exception >
    {
        void exceptionOccurred( T aExp );
    }
}
