/*
 * Draws a check box with three states: checked, unchecked, and partial, where the partial state is
 * null and shows as a horizontal dash. The icon paints the look-and-feel's own check box icon and
 * adds the dash over it. setState keeps the Swing selection in step with the stored state, so only
 * TRUE reads as selected.
 */
package com.sybero.util.tree.check;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * Check box with a third, partial state (null) drawn as a dash in an unchecked box.
 */
public class TristateCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    /**
     * Null means partial. Starting at FALSE makes a new box plain unchecked until setState is
     * called.
     */
    private Boolean state = Boolean.FALSE;

    public TristateCheckBox() {
        setIcon(new Icon() {

            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                // Paints the look-and-feel icon first, so the box keeps its normal style and the
                // dash sits on top.
                UIManager.getIcon("CheckBox.icon").paintIcon(c, g, x, y);
                if (state == null) {
                    g.setColor(isEnabled() ? getForeground() : UIManager.getColor("CheckBox.disabledText"));
                    // The dash spans the middle half of the icon and is 2 pixels high. For a 13 by
                    // 13 icon it starts at x+3, is 6 wide, and sits at y+5.
                    g.fillRect(x + getIconWidth() / 4, y + getIconHeight() / 2 - 1, getIconWidth() / 2, 2);
                }
            }

            @Override
            public int getIconWidth() {
                // The size comes from the look-and-feel icon, so the dash scales with whatever
                // icon is current.
                return UIManager.getIcon("CheckBox.icon").getIconWidth();
            }

            @Override
            public int getIconHeight() {
                return UIManager.getIcon("CheckBox.icon").getIconHeight();
            }
        });
    }

    /**
     * TRUE checks the box, FALSE clears it and null shows it partly checked.
     */
    public void setState(Boolean state) {
        this.state = state;
        // Only TRUE selects the box. Both FALSE and null leave it unselected, so isSelected cannot
        // tell partial from unchecked; the partial state lives only in the state field.
        setSelected(Boolean.TRUE.equals(state));
        repaint();
    }
}
