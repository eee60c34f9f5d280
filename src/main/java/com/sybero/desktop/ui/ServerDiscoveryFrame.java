/*
 * Hosts a ServerDiscoveryPanel and ties its discovery lifecycle to the frame: showing the frame
 * starts discovery, closing it stops discovery, and F5 restarts it. Discovery settings reach the
 * panel two ways: CONFIGURATION events from the DiscoveryManager default instance, applied on the
 * Swing event thread, and the Configure > Settings menu item, which the panel handles. Start, stop
 * and restart go through operate, which skips the call while getPanel() returns null.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.licensing.LicensedFrame;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DiscoveryManager;
import com.sybero.desktop.util.DiscoverySettings;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Specific internal frame to handle server discovery.
 */
@SingletonFrame
@WindowSerialization
public class ServerDiscoveryFrame extends LicensedFrame<ServerDiscoveryPanel> {

    /**
     * Type Serial id.
     */
    private static final long serialVersionUID = 2080614802021469971L;

    /**
     * Constructor.
     */
    public ServerDiscoveryFrame() {
        super("Servers Discovery");
        // Closing only hides the frame, so the same instance and panel are kept and can be shown
        // again later.
        setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        initComponents();
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                // Closing hides rather than disposes, so reopening the frame fires componentShown
                // again and discovery starts anew.
                ServerDiscoveryFrame.this.operate(ServerDiscoveryPanel::stop);
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Runs on every transition to visible, not only the first, so each reopen calls
                // start again.
                operate(ServerDiscoveryPanel::start);
            }
        });

        AbstractAction reloadAction = new AbstractAction("Reload") {
            @Override
            public void actionPerformed(ActionEvent event) {
                operate(ServerDiscoveryPanel::restart);
            }
        };
        // F5 is registered with the mapping handler, whose install and uninstall this class ties
        // to its own install and uninstall hooks.
        getMappingHandler().addMappings(
                new KeyMappingHandler.KeyMapper(reloadAction, "f5reload", KeyEvent.VK_F5));

        // Add Property change listener
        DiscoveryManager.getDefault().addPropertyChangeListener(pce ->
                SwingUtilities.invokeLater(() -> {
                    // The listener may be called off the event thread, so invokeLater moves the
                    // update onto it; a null property name, which a PropertyChangeEvent uses for
                    // an unspecified change, is ignored.
                    String property = pce.getPropertyName();
                    if (null != property) {
                        switch (property) {
                            // Only CONFIGURATION is acted on; its new value must be a
                            // DiscoverySettings, since it is cast without a check.
                            case "CONFIGURATION":
                                setConfiguration(
                                        (DiscoverySettings) pce.getNewValue());
                                break;
                        }
                    }
                }));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTitle(String s) {
        super.setTitle(s);
        // JComponent reports the tool tip as a "ToolTipText" property change, so a TabHeader
        // attached to this frame copies the title into its own tool tip.
        setToolTipText(s);

        // Set tool tip on title pane.
        InternalFrameUI ui = getUI();
        // The title pane is only reachable through the basic UI, and its north pane can be null,
        // for example before the UI is installed.
        if (ui instanceof BasicInternalFrameUI) {
            Optional.ofNullable(((BasicInternalFrameUI) ui).getNorthPane()).
            ifPresent(component -> component.setToolTipText(s));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ServerDiscoveryPanel createContent() {
        // The helper's consumer does nothing, and the mouse is marked disabled for the Connecting
        // server state.
        WindowHelper h = new WindowHelper.InternalFrameHelper(this, b -> {});
        h.setMouseEnabled(DesktopUtils.ServerState.Connecting, false);
        return new ServerDiscoveryPanel(this, h);
    }

    @Override
    protected void install() {
        getMappingHandler().install();
    }

    @Override
    protected void uninstall() {
        getMappingHandler().uninstall();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void preShutdown() {}

    @Override
    public boolean handleChangedState() {
        // Always returns true, so a pending state change is never held back by this frame.
        return true;
    }

    /**
     * Sets the current value of the Discovery Settings.
     * @param discoverySettings Discovery Settings object to configure the
     *          Servers Discovery.
     */
    public void setConfiguration(DiscoverySettings discoverySettings) {
        // Unlike operate, this assumes the panel already exists.
        getPanel().setConfiguration(discoverySettings);
    }

    /**
     * Retrieves the current value of the Discovery Settings.
     * @return The Discovery Settings.
     */
    public DiscoverySettings getConfiguration() {
            return getPanel().getConfiguration();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jMenuBar1 = installMenuBar();
        jMenu1 = new javax.swing.JMenu();
        settingsMenuItem = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/server_edit.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(300, 200));
        setPreferredSize(new java.awt.Dimension(700, 400));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jMenuBar1.setName("jMenuBar1"); // NOI18N

        jMenu1.setText("Configure");
        jMenu1.setName("jMenu1"); // NOI18N

        settingsMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/gear--pencil.png"))); // NOI18N
        settingsMenuItem.setText("Settings...");
        settingsMenuItem.setName("settingsMenuItem"); // NOI18N
        settingsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSettings(evt);
            }
        });
        jMenu1.add(settingsMenuItem);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        // Sizes the frame from its preferred size of 700 by 400, with a minimum of 300 by 200.
        pack();
    }//GEN-END:initComponents

    private void doSettings(ActionEvent evt) {//GEN-FIRST:event_doSettings
        getPanel().doSettings();
    }//GEN-LAST:event_doSettings

    /**
     * Keeps listener callbacks that fire before the panel exists from calling into a null panel.
     */
    private void operate(Consumer<ServerDiscoveryPanel> consumer) {
        Optional.ofNullable(getPanel()).ifPresent(consumer);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem settingsMenuItem;
    // End of variables declaration//GEN-END:variables
}
