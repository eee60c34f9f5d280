/*
 * Builds a FontSelectorPanel on a bold italic 12-point font, steps its size spinner once, and
 * checks that both styles survive while the size moves by one step.
 */
package com.sybero.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.util.Arrays;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

class FontSelectorPanelTest
{
    @Test
    void boldItalicFontIsShownAndItsSizeSteps()
    {
        FontSelectorPanel panel = new FontSelectorPanel(new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, 12));
        // Only the panel's direct children are searched; get() fails the test if none is a
        // JSpinner.
        JSpinner size = (JSpinner) Arrays.stream(panel.getComponents()).filter(JSpinner.class::isInstance).findFirst().get();

        size.setValue(size.getNextValue());

        assertEquals(Font.BOLD | Font.ITALIC, panel.getSelectedFont().getStyle());
        assertEquals(12.5f, panel.getSelectedFont().getSize2D());
    }
}
