package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Base class with inherent behavior of publishing.
 * <P>
 * Swing subclasses which publish data from GNAT Genesis.
 *
 * @param <T> The component/panel which is used for purposes of the event stream.
 */
public abstract class SubscribingInternalFrame<T extends JComponent> extends ServerContextInternalPane {

    /**
     * Swing panel used when no subscribe is active.
     */
    protected static final String SELECTION_PANEL = "subscriptionSelectionPanel";

    /**
     * Swing panel used when subscriptions have been made and are accessible.
     */
    protected static final String CONTENT_PANEL = "primaryContentPanel";

    /**
     * Card layout switching between the selection and content panels.
     */
    private final CardLayout cards;

    /**
     * Constructor.
     */
    public SubscribingInternalFrame() {
        // This must run first: it creates mainPanel and its CardLayout, which the next line reads.
        initComponents();

        // Initialize content panel to facilitate card stack.
        cards = (CardLayout) mainPanel.getLayout();
        // This is called from the base constructor before subclass fields are initialised, so
        // implementations must not rely on their own instance state.
        primaryContent = createContent();
        primaryContent.setName(CONTENT_PANEL);
        // The content card is added first, so CardLayout shows it initially; the selection card
        // only exists while subscribing is required.
        mainPanel.add(primaryContent, CONTENT_PANEL);

        // Configure the state our publications.
        noPubsPanel.setName(SELECTION_PANEL);
        // setServer() enables this button only while a server is set.
        jumpStartButton.addActionListener(this::doSubscriptions);
    }

    /**
     * Associates the frame with a server and fires update if the new server is
     * not the same the one the frame is already associated with.
     *
     * <b>Override is all logic is based of the host server is required.</b>
     * @param genesisServer The server to associate this frame with.
     */
    @Override
    public void setServer(GenesisServer genesisServer) {
        GenesisServer old = getServer();
        // This compares identity: setting the same instance again fires nothing and leaves
        // decorations untouched.
        if (old != genesisServer) {
            super.setServer(genesisServer);
            jumpStartButton.setEnabled(genesisServer != null);
            updateDecorations();
            // Fired later on the Swing thread, with the old server captured before the change.
            DesktopUtils.scheduleSwing(
                    () -> firePropertyChange("propertyContextualServerInstance", old, genesisServer));
        }
    }

    /**
     * Determines if the panel requires a server or run-time publication.
     *
     * @return If <b>true</b>, require a subscription model.
     */
    public boolean isSubscribingRequired() {
       return required;
    }

    /**
     * Configures the panel to require or omit the publishing model.
     * @param requires If <b>true</b> fall through if a publication model
     *      is not used. In addition, segregate the publication model
     *      if one is in-use.
     */
    public void setSubscribingRequired(boolean requires) {
        // The XOR is true only when the flag actually changes, so repeated calls with the same
        // value do nothing.
        if (isSubscribingRequired() ^ requires) {
            required = requires;
            if (requires) {
                // This guards against adding the selection card a second time.
                if (noPubsPanel.getParent() == null) {
                    mainPanel.add(noPubsPanel, SELECTION_PANEL);
                }
            } else {
                mainPanel.remove(noPubsPanel);
            }
            revalidate();
            repaint();
        }
    }

    /**
     * Form action to trigger a publication model instance.
     * @param a The event (always ignored).
     */
    protected abstract void doSubscriptions(ActionEvent a);

    /**
     * Allows subclasses to create the swing component(s) used to integrate.
     * @return The component(s) in-use for the integration model.
     */
    protected abstract T createContent();

    /**
     * Returns the number of publications applied for this pane.
     * @return The number of active publications.
     */
    protected abstract int getPublicationCount();

    /**
     * The swing component in experience.
     * @return The content panel.
     */
    protected T getContent() {
        return primaryContent;
    }

    /**
     * Updates the panel based on the state of any pending subscriptions.
     */
    protected void update() {
        // The selection card is shown only when subscribing is required and the count is zero or
        // less; otherwise the content card is shown.
        show((isSubscribingRequired() && getPublicationCount() <= 0)
                ? SELECTION_PANEL
                : CONTENT_PANEL);
    }

    /**
     * Displays a card with given name.
     * @param name The named card.
     */
    protected void show(String name) {
        // CardLayout ignores an unknown name, so asking for the selection card while it is not
        // added keeps the current card.
        cards.show(mainPanel, name);
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {
        noPubsPanel = new JPanel();
        noPubsLabel = new JLabel();
        jumpStartButton = new JButton();
        mainPanel = new JPanel();

        noPubsPanel.setName("subscriptionSelectionPanel"); // NOI18N
        noPubsPanel.setLayout(new GridBagLayout());

        noPubsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        noPubsLabel.setText("<html><h2><i>No Subscriptions</i></h2>");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 20, 0);
        noPubsPanel.add(noPubsLabel, gridBagConstraints);

        jumpStartButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/link.png"))); // NOI18N
        jumpStartButton.setText("Configure Subscriptions...");
        jumpStartButton.setMargin(new Insets(2, 2, 2, 2));
        jumpStartButton.setMaximumSize(new Dimension(175, 30));
        jumpStartButton.setMinimumSize(new Dimension(175, 30));
        jumpStartButton.setPreferredSize(new Dimension(175, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        noPubsPanel.add(jumpStartButton, gridBagConstraints);

        mainPanel.setLayout(new CardLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Panel (i.e. component(s)) passed to the calling constructor.
     */
    private final T primaryContent;

    /**
     * {@code true} if subscription/publication is required.
     */
    private boolean required = false;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jumpStartButton;
    private JPanel mainPanel;
    private JLabel noPubsLabel;
    private JPanel noPubsPanel;
    // End of variables declaration//GEN-END:variables
}
