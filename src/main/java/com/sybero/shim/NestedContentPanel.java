/*
 * A JPanel that, once given a content component, redirects add, remove and setLayout to it, so
 * callers treat it like a root pane's content pane. Until a content component is set, and again
 * after that component is removed, the calls act on the panel itself. Order matters: a subclass
 * must add the content component while redirection is still off and only then call
 * setContentComponent. Adding it afterwards would redirect the add into the component itself.
 */
package com.sybero.shim;

import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class NestedContentPanel<T extends JComponent> extends JPanel {

    private boolean contentPaneCheckingEnabled = false;
    private T contentPane = null;

    /**
     * Yields the content component while redirection is on, otherwise the panel itself.
     */
    public Container getContentPane() {
        if (isContentPaneCheckingEnabled()) {
            return getContentComponent();
        }
        return this;
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (isContentPaneCheckingEnabled()) {
            getContentComponent().add(comp, constraints, index);

        } else {
            super.addImpl(comp, constraints, index);
        }
    }

    @Override
    public void remove(Component comp) {
        // Removing the content component itself detaches it here and ends redirection. Every other
        // component is removed from the content component while redirection is active, otherwise
        // from this panel.
        if (comp == contentPane) {
            super.remove(comp);
            setContentPaneCheckingEnabled(false);

        } else if (isContentPaneCheckingEnabled()) {
            getContentComponent().remove(comp);

        } else {
            super.remove(comp);
        }
    }

    @Override
    public void setLayout(LayoutManager mgr) {
        if (isContentPaneCheckingEnabled()) {
            getContentComponent().setLayout(mgr);

        } else {
            super.setLayout(mgr);
        }
    }

    /**
     * Rejects null and turns redirection on. It does not add the component to this panel.
     */
    protected void setContentComponent(T comp) {
        contentPane = Objects.requireNonNull(comp);
        setContentPaneCheckingEnabled(true);
    }

    protected T getContentComponent() {
        return contentPane;
    }

    protected boolean isContentPaneCheckingEnabled() {
        return contentPaneCheckingEnabled;
    }

    protected void setContentPaneCheckingEnabled(boolean enabled) {
        contentPaneCheckingEnabled = enabled;
    }

    /**
     * Searches from the given component using ComponentUtils.find.
     */
    public static <T> T find(Component component, Class<T> type) {
        return ComponentUtils.find(component, type);
    }

}
