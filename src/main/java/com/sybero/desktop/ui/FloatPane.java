/*
 * Provides a pane laid over a window that shows itself while OverPanel reports work and hides when
 * none is left. handleWorker is the hook where that state is applied. It makes the change on the
 * event dispatch thread, directly if the call is already on that thread and otherwise by queueing
 * it.
 */
package com.sybero.desktop.ui;

import com.sybero.util.ui.OverPanel;

import javax.swing.SwingUtilities;

/**
 * A translucent pane laid over a window while work is registered with it. Mouse events reach the
 * window beneath only when forwarded.
 */
public class FloatPane extends OverPanel {

    private boolean mouseForwarded = false;

    public FloatPane() {
        super(0f);
    }

    public boolean isMouseForwarded() {
        return mouseForwarded;
    }

    public void setMouseForwarded(boolean forwarded) {
        mouseForwarded = forwarded;
        // The flag only records what was passed to enableMouseEventPassThrough, so that
        // isMouseForwarded can report it.
        enableMouseEventPassThrough(forwarded);
    }

    /**
     * @param opacity the alpha of the wash drawn over the window, 0 to 1
     */
    public void setOpacity(float opacity) {
        setTransparency(opacity);
    }

    /**
     * Shown while work is registered, hidden once none is left.
     */
    protected void setPaneVisible(boolean visible) {
        setVisible(visible);
    }

    @Override
    protected void handleWorker() {
        Runnable r = () -> {
            // Repainted after the visibility change so the pane reflects the current working
            // state.
            setPaneVisible(isWorking());
            repaint();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
