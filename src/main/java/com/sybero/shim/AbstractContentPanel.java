/*
 * Hosts a single root component created by the subclass, placed in the center of a BorderLayout,
 * and sends later add, remove and setLayout calls to that root instead of the panel. Redirection
 * starts off, so construction can lay out the panel and install the root directly, and only then
 * is it switched on. setRoot turns it off briefly so the root itself lands on the panel.
 * RootPanePanel uses a JRootPane as the root, sends children to its content pane and exposes the
 * RootPaneContainer panes.
 */
package com.sybero.shim;

import com.sybero.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

public abstract class AbstractContentPanel<T extends JComponent> extends JPanel {

    /**
     * Starts false, so layout calls made before any root exists, including those from JPanel's
     * constructor, apply to the panel itself.
     */
    private boolean rootPaneCheckingEnabled = false;
    private T rootPane = null;

    public AbstractContentPanel() {
        super();
        setLayout(new BorderLayout());
        // The root must be installed before checking is enabled; otherwise this add would be
        // redirected to a root that is still null.
        setRoot(createContent());
        setRootPaneCheckingEnabled(true);
    }

    @Override
    public void update(final Graphics g) {
        paint(g);
    }

    // While checking is enabled, children go to the root component instead of this panel
    @Override
    protected void addImpl(final Component comp, final Object constraints, final int index) {
        if (isRootPaneCheckingEnabled()) {
            // Children go to the root, not the panel, so code that adds to this panel is in fact
            // filling the root.
            getRoot().add(comp, constraints, index);
        } else {
            super.addImpl(comp, constraints, index);
        }
    }

    @Override
    public void remove(Component comp) {
        // Only the root itself is removed from the panel; every other component is removed from
        // the root, whatever the checking flag.
        if (comp == rootPane) {
            super.remove(comp);
        } else {
            getRoot().remove(comp);
        }
    }

    @Override
    public void setLayout(final LayoutManager manager) {
        // With checking on, layout changes go to the root, so the panel keeps the BorderLayout
        // that centers the root.
        if (isRootPaneCheckingEnabled()) {
            getRoot().setLayout(manager);
        } else {
            super.setLayout(manager);
        }
    }

    protected void setRoot(final T newRoot) {
        if (rootPane != null) {
            // Goes through remove(), which matches the current root and detaches it from the
            // panel.
            remove(rootPane);
        }
        rootPane = newRoot;
        if (rootPane != null) {
            // Saves the flag and disables it so the add below reaches super.addImpl; the finally
            // block restores it even if the add throws.
            boolean checkingEnabled = isRootPaneCheckingEnabled();

            try {
                setRootPaneCheckingEnabled(false);
                add(rootPane, BorderLayout.CENTER);
            } finally {
                setRootPaneCheckingEnabled(checkingEnabled);
            }
        }
    }

    protected T getRoot() {
        return rootPane;
    }

    protected boolean isRootPaneCheckingEnabled() {
        return rootPaneCheckingEnabled;
    }

    protected void setRootPaneCheckingEnabled(final boolean enabled) {
        rootPaneCheckingEnabled = enabled;
    }

    public static <T> T find(final Component comp, final Class<T> cls) {
        return ComponentUtils.find(comp, cls);
    }

    @Override
    protected String paramString() {
        final JComponent pane = getRoot();
        final boolean enabled = isRootPaneCheckingEnabled();
        final String paneStr = (pane != null ? pane.toString() : "");
        final String enabledStr = (enabled ? "true" : "false");
        return super.paramString() + ",rootPane=" + paneStr + ",rootPaneCheckingEnabled=" + enabledStr;
    }

    /**
     * Called once from the base constructor, before subclass field initializers run, so
     * implementations must not rely on subclass fields.
     */
    protected abstract T createContent();

    public static abstract class RootPanePanel extends AbstractContentPanel<JRootPane> implements RootPaneContainer {

        public RootPanePanel() {
            super();
        }

        @Override
        public JRootPane getRootPane() {
            return getRoot();
        }

        @Override
        public Container getContentPane() {
            return getRootPane().getContentPane();
        }

        @Override
        public void setContentPane(final Container container) {
            getRootPane().setContentPane(container);
        }

        @Override
        public JLayeredPane getLayeredPane() {
            return getRootPane().getLayeredPane();
        }

        @Override
        public void setLayeredPane(final JLayeredPane pane) {
            getRootPane().setLayeredPane(pane);
        }

        @Override
        public Component getGlassPane() {
            return getRootPane().getGlassPane();
        }

        @Override
        public void setGlassPane(final Component glass) {
            getRootPane().setGlassPane(glass);
        }

        @Override
        protected JRootPane createContent() {
            final JRootPane pane = new JRootPane();
            pane.setOpaque(true);
            return pane;
        }

        // While checking is enabled, children go to the content pane of the root pane
        @Override
        protected void addImpl(final Component comp, final Object constraints, final int index) {
            if (isRootPaneCheckingEnabled()) {
                // Children go into the root pane's content pane, not into the root pane itself.
                getContentPane().add(comp, constraints, index);
            } else {
                super.addImpl(comp, constraints, index);
            }
        }

        @Override
        public void remove(final Component comp) {
            if (comp == getRoot()) {
                super.remove(comp);
            } else {
                // A component placed directly in the layered or glass pane is not a content pane
                // child, so this call leaves it in place.
                getContentPane().remove(comp);
            }
        }
    }
}
