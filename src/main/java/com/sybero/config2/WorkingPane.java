package com.sybero.config2;

import com.sybero.util.AppletUtilities;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

/**
 * This panel class is used to provide a working panel with an optional
 * Progress bar.  In a situation where the progress is not accurate
 * (or asynchronous), then the progress bar may be ignored to just provide
 * the work feedback.
 */
public class WorkingPane extends JComponent implements ConfigurationUtilities.WorkStateHandler
{
    private static final long   serialVersionUID = 1L;
    private final Color         bg = new Color(230, 228, 228);
    /**
     * An empty listener. Registering any mouse listener makes this component receive mouse events,
     * so they no longer reach components underneath it.
     */
    private final MouseListener mouse;
    private float               transparency = 0.5f;
    /**
     * Also the lock for all access to the work list.
     */
    private final LinkedList    workOwners;
    /**
     * Starts true so that the constructor's enableMouseEventPassThrough(false) actually registers
     * the listener.
     */
    private boolean             passMouseEvents = true;
    private Component           content;
    
    /**
     * Create a working pane.
     * 
     * The working pane is initially set not to enable mouse event pass-through.
     */
    public WorkingPane()
    {
        workOwners = new LinkedList();
        mouse = new MouseInputAdapter()
        {};
        initComponents();
        elapsedLabel.setVisible(false);
        // getContent reports the progress bar until setContent is called.
        content = progress;
        enableMouseEventPassThrough(false);
    }

    /**
     * When enabled, mouse events are not captured by this component.
     * When disabled, an empty mouse listener is registered so that this
     * component captures the mouse events.
     * @param enabled
     */
    public final void enableMouseEventPassThrough(boolean enabled)
    {
        if (!enabled)
        {
            //
            // Already capturing; do not register the listener twice.
            //

            if (!passMouseEvents)
                return;

            addMouseListener(mouse);
        }
        else
        {
            removeMouseListener(mouse);
        }
        passMouseEvents = enabled;
    }
    
    /**
     * Return the content component that has been set on this working pane.
     * 
     * @return  The content component. 
     */
    public Component getContent()
    {
        return content;
    }
    
    /**
     * Set the content component (e.g. progress bar) on this working pane.
     * 
     * @param content
     */
    public void setContent(final Component content)
    {
        this.content = content;
        contentPanel.removeAll();
        // Passing null puts the progress bar back, but getContent then returns null.
        contentPanel.add(content == null ? progress : content);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    public void paint(final Graphics graphics)
    {
        final Graphics2D g2d = (Graphics2D)graphics;
        // The composite and colour are restored before super.paint, so child components are drawn
        // without the translucent fill settings.
        final Composite saveComposite = g2d.getComposite();
        final Color saveColor = g2d.getColor();
        
        g2d.setColor(bg);
        // AlphaComposite.getInstance throws IllegalArgumentException for alpha outside 0 to 1.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                    getTransparency()));
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(saveColor);
        g2d.setComposite(saveComposite);
        super.paint(graphics);
    }

    /*
     * (non-Javadoc)
     * @see com.sybero.config2.ConfigurationUtilities.WorkStateHandler#registerWork(java.lang.Object, java.lang.String)
     */
    public void registerWork(final Object owner, final String description)
    {
        synchronized (workOwners)
        {
            setDescriptionText(description);
            
            // This pane itself is listed at most once. Any other owner is added on every call,
            // so it must deregister once per registration.
            if (this == owner)
            {
                if (!workOwners.contains(this))
                {
                    workOwners.addLast(owner);
                }    
            }
            else
            {
                workOwners.addLast(owner);
            }

            handleWorker();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.sybero.config2.ConfigurationUtilities.WorkStateHandler#deregisterWork(java.lang.Object)
     */
    public void deregisterWork(final Object owner)
    {
        synchronized (workOwners)
        {
            if (!workOwners.isEmpty())
            {
                // Removes the oldest entry, whichever owner asks. The list therefore works as a
                // count, and the pane stays shown until deregistrations equal registrations.
                workOwners.removeFirst();
            }
            
            handleWorker();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.sybero.config2.ConfigurationUtilities.WorkStateHandler#isWorking()
     */
    public boolean isWorking()
    {
        synchronized (workOwners)
        {
            return !workOwners.isEmpty();
        }
    }
    
    public String getDescriptionText()
    {
        return descriptionLabel.getText();
    }
    
    public void setDescriptionText(final String description)
    {
        descriptionLabel.setText(description);
    }
    
    /**
     * Get the current applied transparency factor.  The range is 0 to 1.0.
     * (inclusive)
     * 
     * @return  The applied transparency factor (default is 0.5).
     */
    public float getTransparency()
    {
        return transparency;
    }
    
    /**
     * Set the current applied transparency factor.  The range should be 0 to 1.0.
     * (inclusive)
     * 
     * @param value
     */
    public void setTransparency(final float value)
    {
        // The value is not range-checked here; paint fails if it is outside 0 to 1.
        transparency = value;
        if(isVisible())
        {
            repaint();
        }
    }
    
    /**
     * Show this pane while work is registered and hide it once no work
     * is left.
     */
    protected void handleWorker()
    {
        try
        {
            final AppletUtilities.SwingTask task;
            
            // The decision is taken under the lock, and the Swing work runs after the lock is
            // released.
            synchronized (workOwners)
            {
                task = workOwners.isEmpty()
                      ? new VisibilityHandler(false)
                      : new VisibilityHandler(true);
            }
            AppletUtilities.executeSwingWork(task);
            repaint();
        }
        catch(final Exception e)
        {
            // Failures are printed, not propagated to registerWork or deregisterWork callers.
            System.err.println(e);
        }
    }
    
    private class VisibilityHandler implements AppletUtilities.SwingTask
    {
        private final boolean visible;
        
        VisibilityHandler(final boolean visible)
        {
            this.visible = visible;
        }
        
        /* (non-Javadoc)
         * @see com.sybero.util.AppletUtilities.SwingTask#execute()
         */
        public void execute() throws Exception
        {
            // isVisible here is this task's own method returning the stored flag, not the
            // component's, so this sets the requested visibility.
            setVisible(isVisible());
        }
        
        public String toString()
        {
            return(getClass().getSimpleName()
                  + ":visibility:"
                  + isVisible());
        }
        
        private boolean isVisible()
        {
            return visible;
        }
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // Non-opaque so Swing also paints whatever lies behind; paint adds only the translucent
        // fill.
        setOpaque(false);
        setLayout(new GridBagLayout());
        
        //======== mainPanel ========
        {
            mainPanel.setBorder(BorderFactory.createTitledBorder(""));
            mainPanel.setMinimumSize(new Dimension(250, 200));
            mainPanel.setPreferredSize(new Dimension(250, 200));
            mainPanel.setLayout(new GridBagLayout());
            
            //---- descriptionLabel ----
            descriptionLabel.setFont(new Font("Arial", Font.BOLD, 24));
            descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
            descriptionLabel.setText("Working...");
            descriptionLabel.setVerticalAlignment(SwingConstants.BOTTOM);
            // RELATIVE gridy stacks the label, elapsed label and content panel vertically, in the
            // order they are added.
            mainPanel.add(descriptionLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 15, 10), 0, 0));
            
            //---- elapsedLabel ----
            elapsedLabel.setFont(new Font("Arial", Font.BOLD, 24));
            elapsedLabel.setHorizontalAlignment(SwingConstants.CENTER);
            elapsedLabel.setText("Elapsed");
            elapsedLabel.setVerticalAlignment(SwingConstants.BOTTOM);
            mainPanel.add(elapsedLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 15, 10), 0, 0));
            
            //======== contentPanel ========
            {
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new BorderLayout());
                
                //---- progress ----
                progress.setPreferredSize(new Dimension(175, 22));
                contentPanel.add(progress, BorderLayout.CENTER);
            }
            mainPanel.add(contentPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
        }
        // Default constraints keep mainPanel at its preferred size, centred in this component.
        add(mainPanel, new GridBagConstraints());
    }
    
    
    /**
     * Field initialisers run before the constructor body, so these are non-null when
     * initComponents is called.
     */
    protected final JPanel contentPanel = new JPanel();
    protected final JLabel descriptionLabel = new JLabel();
    protected final JLabel elapsedLabel = new JLabel();
    protected final JPanel mainPanel = new JPanel();
    protected final JProgressBar progress = new JProgressBar();
    
}
