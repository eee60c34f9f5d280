/*
 * Checks that AddServerConfigPanel keeps the chosen server type when its list loses the selection,
 * finding the list by walking the panel's component tree.
 */
package com.sybero.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybero.desktop.demo.DemoServer;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

class AddServerConfigPanelTest
{
    /**
     * Depth-first search that returns the first JList among the children in order, descending into
     * nested containers, or null when the tree holds none.
     */
    private static JList<?> list(Container parent)
    {
        for (Component c : parent.getComponents()) {
            JList<?> found = c instanceof JList ? (JList<?>) c : c instanceof Container ? list((Container) c) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void deselectingTheServerTypeKeepsIt()
    {
        AddServerConfigPanel panel = new AddServerConfigPanel();
        JList<?> types = list(panel);
        types.setSelectedIndex(2);

        // a control-click on the selected type
        types.removeSelectionInterval(2, 2);

        // The assertion expects index 2 to be DemoServer's entry, still reported after its
        // selection was removed.
        assertEquals(DemoServer.class, panel.getCreationRequest().getType());
    }
}
