/*
 * A popup menu paired with an icon-only button that opens it. The button stays hidden until the
 * menu holds at least one component. Clicking it opens the menu just below the button, with their
 * right edges aligned. A container listener on the menu recomputes the button's visibility after
 * each add or remove, so callers only manage menu items and place the button in their layout.
 */
package com.sybero.desktop.ui.menus;

import com.sybero.desktop.util.DesktopUtils;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A popup menu opened from a hamburger button, which is only visible while the menu has items.
 */
public class HamburgerMenu extends JPopupMenu {

    /**
     * Created by the constructor and handed out through getHamburgerButton; its visibility tracks
     * the menu's component count.
     */
    protected final JButton hamburgerButton;

    /**
     * Constructor.
     */
    public HamburgerMenu() {
        setName("hamburgerMenu");
        this.putClientProperty("hintSybeRoServer", true);
        this.hamburgerButton = new HamburgerButton(this);
        // Starts hidden because a new menu has no items; the listener below shows it once the
        // first item is added.
        this.hamburgerButton.setVisible(false);
        this.hamburgerButton.addActionListener(e -> showMenu());
        this.addContainerListener(new ContainerAdapter() {
            @Override
            public void componentRemoved(ContainerEvent e) {
                updateVisibility();
            }

            @Override
            public void componentAdded(ContainerEvent e) {
                updateVisibility();
            }

            private void updateVisibility() {
                // True exactly when at least one component remains, so removing the last item
                // hides the button again.
                HamburgerMenu.this.hamburgerButton.setVisible(HamburgerMenu.this.getComponentCount() > 0);
            }
        });
    }

    /**
     * Gets the button to make visible to have a hamburger menu.
     *
     * @return The button
     */
    public JButton getHamburgerButton() {
        return this.hamburgerButton;
    }

    /**
     * Shows the menu.
     */
    public void showMenu() {
        final var pref = getPreferredSize();
        // An x offset of button width minus menu preferred width lines up the right edges; a
        // 24-pixel button and a 150-pixel menu give x = -126. Using the button height as y opens
        // the menu just below the button.
        show(hamburgerButton, hamburgerButton.getWidth() - pref.width, hamburgerButton.getHeight());
    }

    public static class HamburgerButton extends JButton {

        private final HamburgerMenu menu;

        public HamburgerButton(final HamburgerMenu menu) {
            super(new ImageIcon(
                    DesktopUtils.class.getResource("/com/sybero/desktop/resources/Very-Basic-Menu-icon.png")));
            this.menu = menu;
            setName("hamburgerMenuButton");
            setFocusable(false);
            setFocusPainted(false);
            setBorderPainted(false);
            setContentAreaFilled(false);
        }

        public HamburgerMenu getHamburgerMenu() {
            return this.menu;
        }
    }
}
