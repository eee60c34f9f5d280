package com.sybero.desktop.ui;

import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * An adapted customized panel used for purposes of un-parenting internal frame
 * 'close' responsibilities and installs into the tab of a tabbed pane.
 */
public class TabHeader extends JComponent implements PropertyChangeListener {

    /**
     * The maximum width of any tab within the tabbed pane.
     */
    public static final int MAX_TAB_WIDTH = 175;

    /**
     * Constructor.
     * @param f The internal frame in z-order.
     */
    public TabHeader(JInternalFrame f) {
        // Right-aligned with zero gaps so the label and close button sit flush in the tab.
        setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        frame = f;
        // Keyed by class name so findHeader() can recover it; a later header for the same frame
        // replaces this entry.
        frame.putClientProperty(
                TabHeader.class.getName(), this);
        add(titleLabel);

        // Configure the button to close the frame.
        if (!DesktopUtils.isKiosk()) {
            closeButton.setMargin(new Insets(0, 0, 0, 0));
            closeButton.setContentAreaFilled(false);
            closeButton.setFocusable(false);
            closeButton.setFocusPainted(false);
            closeButton.setBorderPainted(false);
            add(closeButton);
            // doDefaultCloseAction honours the frame's own close operation, so hide-on-close
            // frames are hidden, not disposed.
            closeButton.addActionListener(e -> getFrame().doDefaultCloseAction());
        }

        // Configure components based on frame properties.
        setIcon(frame.getFrameIcon());
        setToolTipText(frame.getToolTipText());

        // For the header to propagate events to the tab pane, we need to pipe
        // all mouse events between the pane and the header.
        addMouseListener(new PassThruMouse(this));
        // The label covers most of the header and would swallow events, so its presses, drags and
        // moves are forwarded too.
        PassThruMouse labelMouse = new PassThruMouse(
                titleLabel);
        titleLabel.addMouseListener(labelMouse);
        titleLabel.addMouseMotionListener(labelMouse);

        // For purposes of DnD, we will not accept any dropped data.
        setTransferHandler(null);
        // A fixed preferred width gives every tab the same width whatever the title length.
        titleLabel.setPreferredSize(new Dimension(MAX_TAB_WIDTH, 25));
        titleLabel.setTransferHandler(null);
        closeButton.setTransferHandler(null);

        // Subscribe to internal frame property changes
        frame.addPropertyChangeListener(this);
        setText(TabbedPane.title(frame));
    }

    /**
     * @return The optional tabbed pane (usually litigated from the root object).
     */
    Optional<TabbedPane> tabbedPane() {
        return Optional.ofNullable(
                DesktopUtils.findUpwards(this, TabbedPane.class));
    }

    /**
     * @return The internal frame whose title is used by the tabbed pane.
     */
    public JInternalFrame getFrame() {
        return frame;
    }

    /**
     * Change event handler to distribute the important events associated with
     * a tab selection.
     * @param e The event information.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String property = e.getPropertyName();
        if (property != null) {
            // The property name and event are captured here and handled later on the Swing thread.
            DesktopUtils.scheduleSwing(() -> {
                switch (property) {
                    // Title changes or internal tool-tip changes the same
                    case "title":
                        // The title is re-read through TabbedPane.title rather than taken from the
                        // event's new value.
                        setText(TabbedPane.title(getFrame()));
                        firePropertyChange(e);
                        break;
                    case "frameIcon":
                        setIcon((Icon)e.getNewValue());
                        firePropertyChange(e);
                        break;
                    // This is the JComponent tool tip property; it is copied only when the source
                    // is a JComponent.
                    case "ToolTipText":
                        DesktopUtils.forType(e.getSource(), JComponent.class, c ->
                        setToolTipText(c.getToolTipText()));
                        firePropertyChange(e);
                        break;
                    // These carry no header change; they are re-fired so listeners on the header
                    // see them.
                    case "closed":
                    case "serverState":
                    case "propertyDefaultSize":
                        firePropertyChange(e);
                        break;
                }
            });
        }
    }

    /**
     * Notifies any listeners of the property change.
     */
    protected void firePropertyChange(PropertyChangeEvent event) {
        // Re-fired with the header as source; as with any property change, equal non-null old and
        // new values fire nothing.
        firePropertyChange(
                event.getPropertyName(),
                event.getOldValue(),
                event.getNewValue());
    }

    /**
     * {@inheritDoc}
     * Overridden to update the close button component.
     * <p>
      * <b>CANNOT BE OBVIATED BY PROPERTY CHANGE</b>.
     */
    @Override
    public void setToolTipText(String toolTipText) {
        super.setToolTipText(toolTipText);
        // Field initialisers run after the JComponent constructor, so a call made during
        // superclass construction would see a null label.
        if (titleLabel != null) {
            titleLabel.setToolTipText(toolTipText);
            closeButton.setToolTipText(toolTipText);
        }
    }

    /**
     * Overridden to return the tip text of the internal frame.
     * @return The frame's tool tip.
     */
    @Override
    public String toString() {
        // This may return null when the frame has no tool tip.
        return getFrame().getToolTipText();
    }

    /**
     * Returns the subject title assigned toward the tabbed pane.
     * @return The (literal) title assigned by calling {@link #setText}.
     */
    public String getText() {
        return titleLabel.getText();
    }

    /**
     * Sets the text of the title label.
     * @param text The text attributed to the tabbed pane.
     */
    public void setText(String text) {
        titleLabel.setText(text);
    }

    /**
     * Returns the icon internal to the header.
     * @return The assigned icon.
     */
    public Icon getIcon() {
        return titleLabel.getIcon();
    }

    /**
     * Sets the icon internal to the header.
     * @param icon The icon.
     */
    public void setIcon(Icon icon) {
        titleLabel.setIcon(icon);
    }

    /**
     * A convenience method to retrieve the header component that was attached to
     * the internal frame.
     *
     * @param f The internal frame.
     * @return This component.
     */
    public static Optional<TabHeader> findHeader(JInternalFrame f) {
        return Optional.ofNullable(
                (TabHeader)f.getClientProperty(TabHeader.class.getName()));
    }

    /**
     * Listener class to pass all mouse events to the parent, which will
     * choose whether to try and initiate any drag-n-drop.
     */
    class PassThruMouse implements MouseListener, MouseInputListener {

        /**
         * Constructor.
         * @param s The object to which all calls are interpreted.
         */
        public PassThruMouse(JComponent s) {
            subject = s;
        }

        /**
         * Pops-up a hamburger menu pertaining to the internal frame.
         * @param e The mouse event.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            // The popup trigger flag is set on press or release depending on platform, so the
            // right-button check also catches clicks; only logging panes get a menu, and their tab
            // is selected first.
            if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                tabbedPane().ifPresent(pane ->
                DesktopUtils.forType(getFrame(), InternalLoggingSupportPane.class, t -> {
                    pane.setSelectedFrame(t);
                    t.getHamburgerMenu().show(TabHeader.this, e.getX(), e.getY());
                }));
            }
            // The click is still forwarded to the tabs after any menu is shown.
            passThrough(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            passThrough(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            passThrough(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            passThrough(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            passThrough(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            passThrough(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            passThrough(e);
        }

        private void passThrough(MouseEvent e) {
            tabbedPane().ifPresent(t -> {
                JTabbedPane tabs = t.getTabs();
                // Coordinates are converted from the subject to the tab pane so it hit-tests the
                // right tab; without a TabbedPane ancestor nothing is forwarded.
                tabs.dispatchEvent(SwingUtilities.convertMouseEvent(
                        subject, e, tabs));
            });
        }

        /**
         * Component(s) for passing to paired tab object.
         */
        private final JComponent subject;
    }

    /**
     * The frame to which this panel is associated.
     */
    private final JInternalFrame frame;

    /**
     * Drawn label of the title.
     */
    private final JLabel titleLabel = new JLabel();

    /**
     * The button to close the frame.
     */
    private final JButton closeButton =
            new JButton(ResourceUtils.blackClose);
}
