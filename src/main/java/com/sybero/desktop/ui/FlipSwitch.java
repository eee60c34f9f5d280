/*
 * Check box whose on and off text and tooltip setters only forward to the FlipSwitchDecorator
 * created with it and exposed by getDecorator.
 */
package com.sybero.desktop.ui;

import javax.swing.JCheckBox;

public class FlipSwitch extends JCheckBox {

    public FlipSwitch() {
    }

    public FlipSwitch(final String text) {
        super(text);
    }

    private final FlipSwitchDecorator decorator = new FlipSwitchDecorator(this);

    public FlipSwitchDecorator getDecorator() {
        return decorator;
    }

    public void setOnText(String s) {
        decorator.setOnText(s);
    }

    public void setOffText(String s) {
        decorator.setOffText(s);
    }

    public void setOnToolTipText(String s) {
        decorator.setOnToolTipText(s);
    }

    public void setOffToolTipText(String s) {
        decorator.setOffToolTipText(s);
    }

}
