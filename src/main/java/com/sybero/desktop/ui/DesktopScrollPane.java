/*
 * Keeps a desktop pane's preferred size large enough for every visible frame, so the scroll pane
 * can reach all of them. Listeners on each child frame and on the viewport call resizeDesktop
 * whenever a frame moves or resizes, a frame is added or removed, or the viewport changes size.
 * Frames present at construction get the frame listener directly, and frames added later get it
 * through the container listener, which also removes it when a frame leaves.
 */
package com.sybero.desktop.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JDesktopPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Scrolls a desktop whose frames lie beyond the visible area: the desktop grows to hold every
 * frame and never shrinks below the viewport.
 */
public class DesktopScrollPane extends JScrollPane {

    private final JDesktopPane desktop;

    public DesktopScrollPane(JDesktopPane desktop) {
        super(desktop);
        this.desktop = desktop;
        final ComponentListener frameListener = new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                resizeDesktop();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                resizeDesktop();
            }
        };
        desktop.addContainerListener(new ContainerListener() {
            @Override
            public void componentAdded(ContainerEvent e) {
                e.getChild().addComponentListener(frameListener);
                // Resized right after the listener is attached, so the new frame's bounds count at
                // once.
                resizeDesktop();
            }

            @Override
            public void componentRemoved(ContainerEvent e) {
                e.getChild().removeComponentListener(frameListener);
                resizeDesktop();
            }
        });
        for (Component c : desktop.getComponents()) {
            c.addComponentListener(frameListener);
        }
        getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                resizeDesktop();
            }
        });
    }

    private void resizeDesktop() {
        // Deferred to the event queue, so it runs after the current event has finished and reads
        // the bounds as they are at that point.
        SwingUtilities.invokeLater(() -> {
            // Starting from the viewport extent at the origin keeps the desktop at least as large
            // as the visible area.
            Rectangle area = new Rectangle(new Dimension(getViewport().getExtentSize()));
            for (Component c : desktop.getComponents()) {
                if (c.isVisible()) {
                    area = area.union(c.getBounds());
                }
            }
            // For a 600x400 viewport and a frame at (500, -50) sized 300x100, the union runs from
            // (0, -50) to (800, 400), so the preferred size becomes 800 by 450. Negative
            // coordinates thus add to the size.
            Dimension size = new Dimension(area.x + area.width - Math.min(area.x, 0), area.y + area.height - Math.min(area.y, 0));
            // Skipping an unchanged size avoids a revalidate on every move that does not grow or
            // shrink the desktop.
            if (!size.equals(desktop.getPreferredSize())) {
                desktop.setPreferredSize(size);
                desktop.revalidate();
            }
        });
    }
}
