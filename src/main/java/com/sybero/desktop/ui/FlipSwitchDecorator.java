/*
 * Switches a toggle button's text and tooltip between an on pair and an off pair. An item listener
 * added in the constructor applies the pair for the new state whenever the selection changes, and
 * each setter applies the current state's pair again at once.
 */
package com.sybero.desktop.ui;

import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;

/**
 * Gives a two-state button one text and tooltip when selected (on) and another when not (off).
 */
public class FlipSwitchDecorator {

    private final AbstractButton button;
    private String onText;
    private String offText;
    private String onToolTipText;
    private String offToolTipText;

    public FlipSwitchDecorator(AbstractButton button) {
        this.button = button;
        // Reads the new state from the event rather than from the button.
        button.addItemListener(e -> update(e.getStateChange() == ItemEvent.SELECTED));
    }

    public void setText(String onText, String offText, String onToolTipText, String offToolTipText) {
        this.onText = onText;
        this.offText = offText;
        this.onToolTipText = onToolTipText;
        this.offToolTipText = offToolTipText;
        update(button.isSelected());
    }

    public void setOnText(String s) {
        onText = s;
        update(button.isSelected());
    }

    public void setOffText(String s) {
        offText = s;
        update(button.isSelected());
    }

    public void setOnToolTipText(String s) {
        onToolTipText = s;
        update(button.isSelected());
    }

    public void setOffToolTipText(String s) {
        offToolTipText = s;
        update(button.isSelected());
    }

    /** Sets what was set for the state; the button keeps its own text and tooltip for what was not. */
    private void update(boolean on) {
        String text = on ? onText : offText;
        String toolTipText = on ? onToolTipText : offToolTipText;
        // A null value leaves what the button already shows. For example, with onText "Stop" and
        // offText null, the button still reads "Stop" after it is deselected.
        if (text != null) {
            button.setText(text);
        }
        if (toolTipText != null) {
            button.setToolTipText(toolTipText);
        }
    }
}
