/*
 * Checks that restoring a TabbedPane from JSON closes every internal frame it already holds. The
 * whole test runs on the event dispatch thread through invokeAndWait, where Swing components are
 * meant to be built and changed.
 */
package com.sybero.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.json.Json;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TabbedPaneTest
{
    @Test
    void restoringIntoAPaneWithFramesClosesThemAll() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            TabbedPane pane = new TabbedPane();
            JInternalFrame first = new JInternalFrame("a", true, true);
            JInternalFrame second = new JInternalFrame("b", true, true);
            first.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            second.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            pane.add(first);
            pane.add(second);
            // An empty array restores no frames, so any frame left afterwards could only be one of
            // the old ones.
            pane.setJsonValue(Json.createArrayBuilder().build());
            assertTrue(pane.getInternalFrames().isEmpty());
            assertTrue(first.isClosed() && second.isClosed());
        });
    }
}
