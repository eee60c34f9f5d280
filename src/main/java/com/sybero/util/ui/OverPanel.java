package com.sybero.util.ui;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.AppletUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

/**
 * JComponent that implements a framework for covering the master swing panel with a "greyed-out" panel. The resulting look
 * and feel is a fuzzed panel with the busy indicator focused at the center.
 * 
 * To add the a progress indicator simply add a new component to this panel and center it or simply sets it's location
 * accordingly.
 */
@SuppressWarnings("serial")
public class OverPanel extends JComponent implements ConfigurationUtilities.WorkStateHandler {
    
    private static final long serialVersionUID = 1L;

    private final Color bg = new Color(230, 228, 228);

    /**
     * An empty listener. Having any mouse listener makes this component receive mouse events, so
     * they stop here instead of reaching what lies below.
     */
    private final MouseListener disable;
    
    private float transparency = 0.50f;

    private final LinkedList<Object> workOwners = new LinkedList<Object>();
    
    /**
     * Starts true, so the constructor's call with false actually installs the blocking listener.
     */
    private boolean passMouseEvents = true;
    
    /**
     * Creates new form OverPanel.
     * 
     * @param transparency The transparency level of the panel
     */
    public OverPanel(float transparency) {
        this.transparency = transparency;
        this.disable = new MouseInputAdapter() {};
        this.initComponents();
        this.enableMouseEventPassThrough(false);
    }

    /**
     * Creates new form OverPanel.
     */
    public OverPanel() {
        this(0.50f);
    }

    public final void enableMouseEventPassThrough(boolean passMouseEvents) {
        if (!passMouseEvents) {
            // Already blocking, so the listener is not added a second time.
            if (!this.passMouseEvents) {
                return;
            }
            addMouseListener(disable);
        } else {
            removeMouseListener(disable);
        }
        this.passMouseEvents = passMouseEvents;
    }
    
    /*
     (non-Javadoc)
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics gr) {
        Graphics2D g = (Graphics2D) gr;
        //clear the background
        Composite save = g.getComposite();
        Color color = g.getColor();
        g.setColor(bg);
        // Transparency is used as the alpha, so 0.20 gives a 20% opaque wash. AlphaComposite
        // rejects values outside 0 to 1.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getTransparency()));

        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(color);
        g.setComposite(save);

        //paint the font and icon
        super.paint(gr);
    }

    @Override
    public void registerWork(Object owner, String description) {
        synchronized (workOwners) {
            // The panel itself is registered at most once. Any other owner gets one entry per
            // call.
            if (this == owner) {
                if (!workOwners.contains(this)) {
                   workOwners.addLast(owner);
                }
            } else {
               workOwners.addLast(owner);
            }
            // handleWorker locks workOwners again, which is allowed because the lock is reentrant.
            handleWorker();
        }
    }

    @Override
    public void deregisterWork(Object owner) {
        synchronized (workOwners) {
            // Removes the oldest entry whatever the owner is. Calling this on an empty list
            // changes nothing.
            if (!workOwners.isEmpty()) {
               workOwners.removeFirst();
            }
            handleWorker();
        }
    }

    @Override
    public boolean isWorking() {
        boolean isWorking;
        synchronized (workOwners) {
            isWorking = !workOwners.isEmpty();
        }
        return isWorking;
    }

    /**
     * @return the transparency
     */
    public float getTransparency() {
        return transparency;
    }

    /**
     * @param transparency the transparency to set
     */
    public void setTransparency(float transparency) {
        this.transparency = transparency;
        
        if (isVisible()) {
           repaint();
        }
    }
    
    /**
     * Shows the panel while work is registered and hides it once no work remains,
     * then repaints.
     */
    protected void handleWorker() {
        // Visibility is decided under the lock but applied through
        // AppletUtilities.executeSwingWork. Failures are only printed.
        try {
           VisibilityHandler handler;
           
           synchronized(workOwners) {
               if (workOwners.isEmpty()) {
                  handler = new VisibilityHandler(false);
               } else {
                  handler = new VisibilityHandler(true);
               }
           }
           
           AppletUtilities.executeSwingWork(handler);
           
           this.repaint();
        } catch (final Exception e) {
           System.err.println(e);
        }
    }
    
    private class VisibilityHandler implements AppletUtilities.SwingTask {
        
        private final boolean visible;
        
        VisibilityHandler(boolean visible) {
            this.visible = visible;
        }
        
        public void execute() throws Exception {
            
           // This isVisible is the handler's own method and returns the flag captured at
           // construction, not the component's state.
           setVisible(isVisible());
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return getClass().getSimpleName() + ":visibility:" + isVisible();
        }
        
        /**
         * @return the visible
         */
        private boolean isVisible() {
            return visible;
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Not opaque, so whatever lies beneath shows through the translucent fill drawn in paint.
        this.setOpaque(false);
    }

}
