/*
 * Provides a menu item that lets the user pick a GLG drawing file and opens it in a new internal
 * frame on the desktop. On activation, doDrawingImpl shows a file chooser limited to ".g" files,
 * starting in the directory remembered from the last successful pick. For an existing file, it
 * creates and shows a frame through getFrame and attaches a one-shot load listener through
 * configureListeners before handing the path to the frame. When a server is set, the frame
 * receives it once loading finishes; otherwise the frame is asked to complete the load on its own.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.glg.GlgDrawingInternalFrame;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.util.FileManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class OpenDrawingMenuItem extends LicenseConstrainedMenuItem
{
    private JComponent root = null;
    private GenesisServer server = null;
    /**
     * Static, so every instance of the item shares the last directory. It stays null until the
     * first chooser is opened.
     */
    private static String current_directory = null;

    public OpenDrawingMenuItem(JComponent root)
    {
        this();
        this.root = root;
    }

    public OpenDrawingMenuItem()
    {
        super("Drawing...", ResourceUtils.chartPlotterIcon);
        this.addActionListener(this::doDrawing);
    }

    public OpenDrawingMenuItem(GenesisServer server) {
        this();
        setServer(server);
    }
    
    public GenesisServer getServer() {
        return server;
    }

    public void setServer(GenesisServer server) {
        this.server = server;
    }

    /**
     * The cached positioning handler prepares the new frame, which is then made visible and added
     * to the internal-frame host found from this menu item.
     */
    public GlgDrawingInternalFrame getFrame() {
        GlgDrawingInternalFrame frame = CachedPositioningHandler.getDefault()
            .newInstance(new GlgDrawingInternalFrame());
        frame.setVisible(true);
        InternalFrameHost.findHostContext(this).add(frame);
        return frame;
    }
    
    protected void configureListeners(GlgDrawingInternalFrame frame, Path target)
    {
        // The server is captured when the listener is attached, so a later setServer call does not
        // affect a drawing that is already loading.
        GenesisServer svr = this.getServer();
        frame.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                switch(event.getPropertyName())
                {
                    case "drawingFailed":
                    {
                        // The listener removes itself on the first failure or load event, so it
                        // reacts at most once per frame.
                        frame.removePropertyChangeListener(this);
                        break;
                    }
                    case "drawingLoaded":
                    {
                        frame.removePropertyChangeListener(this);
                        if (svr == null)
                        {
                            // Without a server the frame finishes loading by itself. With a
                            // server, setServer is given the server instead and completeLoad is
                            // not called here.
                            frame.completeLoad();
                        }
                        else
                        {
                            frame.setServer(svr);
                        }
                        frame.pack();
                        break;
                    }
                }
            }
        });
    }
    
    protected void doDrawing(ActionEvent evt) {
        doDrawingImpl(evt);
    }
    
    protected void doDrawingImpl(ActionEvent evt)
    {
        FileNameExtensionFilter filter = new FileNameExtensionFilter("GLG Drawings", "g");
        JFileChooser chooser;
        if (current_directory == null)
        {
            Path data = FileManager.getDefault().getUserDataPath();
            // On first use the directory comes from the normalized user data path, for example
            // "/data/./user" becomes "/data/user".
            current_directory = data.normalize().toString();
            chooser = new FileManager.Selector(current_directory);
        }
        else
        {
            chooser = new FileManager.Selector(current_directory);
        }
        chooser.setFileFilter(filter);
        // The chooser is parented to getAnchor(), which is the root component if one was given and
        // otherwise the global desktop.
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(getAnchor()))
        {
            File file = chooser.getSelectedFile();
            if (file != null)
            {
                if (file.exists())
                {
                    GlgDrawingInternalFrame frame = getFrame();
                    File outer = file.getAbsoluteFile();
                    // Only a file that exists updates the remembered directory. For example,
                    // picking "/work/plans/site.g" makes "/work/plans" the start directory next
                    // time.
                    current_directory = outer.getParent();
                    // The listener is attached before setTarget starts the load, so a
                    // drawingLoaded or drawingFailed event raised by setTarget is not missed.
                    configureListeners(frame, file.toPath());
                    frame.setTarget(file.toPath());
                    try
                    {
                        // If selection is vetoed, the frame simply stays unselected but open.
                        frame.setSelected(true);
                        frame.moveToFront();
                    }
                    catch (PropertyVetoException x)
                    {
                        // ignore
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(this.getAnchor(), "Could not find drawing file " + file,
                        "File Not Found", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
    
    public Component getAnchor() {
        if (root == null) {
            return GenesisFrame.getContext().getDesktop();
        }
        return root;
    }
}
