/*
 * Runs a JApplet as a desktop application by placing it in a DesktopAppletFrame that also acts as
 * its AppletStub and AppletContext. All constructors funnel into the seven-argument one. That
 * constructor turns the argument list into key/value applet parameters, installs the applet and
 * registers an SSL alias selector built from it. It then sets title, icon and size, and calls
 * start. display creates the applet reflectively on the Swing event thread and shows the frame.
 */
package com.sybero.util;

import com.sybero.desktop.DesktopApplet;
import com.sybero.desktop.DesktopAppletFrame;
import com.sybero.net.ssl.AliasSelector;
import com.sybero.net.ssl.SSLManager;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Image;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/*
  Hosts an applet in a desktop frame that acts as its applet stub and context.
*/
public class JFrameAsApplet extends DesktopAppletFrame implements AppletStub, AppletContext
{
    public JFrameAsApplet(JApplet applet, String title, String[] args, int width, int height)
    {
        this(applet, title, args, width, height, true);
    }

    public JFrameAsApplet(JApplet applet, String title, String[] args, int width, int height, boolean displayAppWindowTitle)
    {
       this(applet, title, args, width, height, displayAppWindowTitle, null);
    }

    /**
     * A varargs variant that only reorders its arguments so that the image comes before the
     * parameter list.
     */
    public JFrameAsApplet(JApplet applet, String title, int width, int height, boolean displayAppWindowTitle, Image image, String ... args)
    {
        this(applet, title, args, width, height, displayAppWindowTitle, image); 
    }
    
    public JFrameAsApplet(JApplet applet, String title, String[] args, int width, int height, boolean displayAppWindowTitle, Image image)
    {
        // When the flag is set, the frame marks the applet as application-hosted, and closing the
        // frame exits the JVM.
        if(displayAppWindowTitle)
        {
             setParam(DesktopApplet.Param.AppletApplicationParam);
             setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }   
             
       // parse arguments as key / value pairs
       
       for(Iterator i = Arrays.asList(args) .iterator(); i.hasNext(); )
       {
            // Arguments are consumed in pairs, and a trailing key with no value is dropped. For
            // example, {"host","a","port"} yields the single parameter host=a.
            String key = (String) i.next();
            
            if(i.hasNext())
            {
                String value = (String) i.next();
                
                setParam(new DesktopApplet.Param(key, value));

            }
       }
       
       setApplet(applet);
     
        // Installs a selector built around this applet as SSLManager's default through a static
        // setter, so the setting is not tied to this frame.
        SSLManager.setDefaultAliasSelector(new AliasSelector.DefaultAliasSelector(applet));
     
       setTitle(title);
       
       if(image != null)
       {
           setIconImage(image);
       }
       
       setSize(width, height);
       
       // start runs while the frame is still hidden; display makes it visible afterwards.
       start();
    }
    
    /*
        Display applet in a JFrame.
    */
    
    public static void display(final Class appletClass, final String[] args, final String title, final int width, final int height)
    {
        // The frame and applet are built on the event dispatch thread, as Swing components must
        // be.
        SwingUtilities.invokeLater(new Runnable()
           {
               public void run() 
               {
                    try
                    {
                        // newInstance needs an accessible no-argument constructor. Failures to
                        // instantiate are printed to System.err and not rethrown.
                        Object application = appletClass.newInstance();
                        
                        if(application instanceof JApplet)
                        {
                            JFrameAsApplet applet = new JFrameAsApplet((JApplet)application, title, args, width, height);
                            
                            applet.setParam(DesktopApplet.Param.AppletApplicationParam);
                            
                            applet.setVisible(true);
                        }
                        else
                        {
                            // Thrown inside the Runnable, so it surfaces on the event thread
                            // rather than to the caller of display.
                            throw new IllegalArgumentException("appletClass must be of type " + JApplet.class.getName());
                        }
                   }
                   catch(InstantiationException e)
                   {
                       e.printStackTrace(System.err);
                   }
                   
                   catch(IllegalAccessException e)
                   {
                       e.printStackTrace(System.err);
                   }
               }
           }
       );
    }
        

};
