package com.sybero.desktop.ui.menus;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * A JMenu whose toString delegates to MenuManager.stringify instead of the default component
 * description.
 */
public class JMenuEx extends JMenu {

    /**
     * Default constructor.
     */
    public JMenuEx() {
        super();
    }

    /**
     * Constructor.
     *
     * @param text The text
     */
    public JMenuEx(final String text) {
        super(text);
    }

    /**
     * Constructor.
     *
     * @param action The action
     */
    public JMenuEx(final Action action) {
        super(action);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MenuManager.stringify(this);
    }
}
