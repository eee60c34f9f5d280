/*
 * Keeps a menu item that stands for a GenesisServer in step with that server. The decorator
 * listens to five server properties. A friendly-name change or the server coming online rewrites
 * the text to the friendly name, falling back to the hostname, and asks MenuManager to keep server
 * texts unique. Every handled event refreshes the icon from the server's icon hint, and a dispose
 * event detaches the decorator. ServerMenu and ServerMenuItem wrap a decorator so that a menu or
 * an item can itself act as a disposable, ServerRelated entry that compares equal by server.
 */
package com.sybero.desktop.ui.menus;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerRelated;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.Disposable;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Decorates a {@link JMenuItem} that refers to a {@link GenesisServer} instance, keeping its text, tooltip and
 * icon in sync with the server.
 */
public class ServerMenuItemDecorator implements PropertyChangeListener, Disposable, ServerRelated {

    private final JMenuItem menu;
    private final GenesisServer server;
    /**
     * Set once by dispose; after that propertyChange ignores every event.
     */
    private boolean disposed = false;

    /**
     * Constructor.
     *
     * @param menu   The menu item
     * @param server The instance
     */
    public ServerMenuItemDecorator(final JMenuItem menu, final GenesisServer server) {
        this.menu = menu;
        this.server = server;

        // The tooltip is set only here, from the hostname, and no later event updates it.
        menu.setToolTipText(server.getHostname());
        server.addPropertyChangeListener("serverState", this);
        server.addPropertyChangeListener("hintPBAOnline", this);
        server.addPropertyChangeListener("hintIcon", this);
        server.addPropertyChangeListener("serverDispose", this);
        server.addPropertyChangeListener("serverFriendlyName", this);

        // Feeds synthetic events through the listener so the text and icon are right before the
        // first real change arrives.
        sync();
    }

    /**
     * Gets the server instance.
     *
     * @return The server
     */
    @Override
    public GenesisServer getServer() {
        return server;
    }


    @Override
    public void dispose() {
        disposed = true;
        final var server = getServer();
        server.removePropertyChangeListener("serverState", this);
        server.removePropertyChangeListener("hintPBAOnline", this);
        server.removePropertyChangeListener("hintIcon", this);
        server.removePropertyChangeListener("serverDispose", this);
        server.removePropertyChangeListener("serverFriendlyName", this);

        // Nothing is removed when the item has no parent or correctParent returns null.
        final var parent = menu.getParent();
        if (parent != null) {
            final Component corrected = MenuManager.correctParent(parent);
            if (corrected != null) {
                if (corrected instanceof JMenu) {
                    ((JMenu) corrected).remove(menu);
                } else if (corrected instanceof Container) {
                    ((Container) corrected).remove(menu);
                }
            }
        }
    }

    /**
     * Determines whether the instance is disposed.
     *
     * @return True if disposed
     */
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        final var key = evt.getPropertyName();
        final var server = getServer();

        // A disposed decorator, a null server or a null property name skips both the switch and
        // the icon refresh.
        if (!isDisposed() && (server != null) && (key != null)) {
            switch (key) {
                case "serverState":
                    final var state = (DesktopUtils.ServerState) evt.getNewValue();
                    if (!isDisposed()) {
                        // Only the Online state acts; every other state leaves the text as it is.
                        switch (state) {
                            case Online:
                                DesktopUtils.scheduleSwing(this::online);
                                break;
                            default:
                                // Do nothing
                        }
                    }
                    break;
                case "serverDispose":
                    dispose();
                    break;
                case "serverFriendlyName":
                    // With a null friendly name and hostname "alpha", nextName is "alpha"; if the
                    // text already matches, no Swing work is scheduled.
                    final var nextName = server.getFriendlyName() == null ?
                            server.getHostname() : server.getFriendlyName();
                    if (!Objects.equals(menu.getText(), nextName)) {
                        DesktopUtils.scheduleSwing(() -> {
                            menu.setText(nextName);
                            // After renaming, text uniqueness is re-checked across server menus,
                            // then a Sortable parent menu re-sorts so the new text lands in order.
                            MenuManager.getDefault().ensureUniqueServerMenuText(server);
                            final var corrected = MenuManager.correctParent(menu.getParent());
                            if (corrected instanceof MenuManager.Sortable) ((MenuManager.Sortable) corrected).sort();
                        });
                    }
                    break;
                default:
            }
            // Every handled change also refreshes the icon from the server's icon hint
            Optional.ofNullable((Icon) server.getValue("hintIcon")).ifPresent(menu::setIcon);
        }
    }

    private void online() {
        final var server = getServer();
        // Renaming is skipped once the server itself is disposed.
        if (!server.isDisposed()) {
            final var uiName = server.getFriendlyName() == null ?
                    server.getHostname() : server.getFriendlyName();
            if (!Objects.equals(menu.getText(), uiName)) {
                menu.setText(uiName);
                MenuManager.getDefault().ensureUniqueServerMenuText(server);
            }
        }
    }

    private void sync() {
        final var server = getServer();
        // Passes the current state, so a server that is already online is named at once; the
        // hintPBAOnline event matches no case and only refreshes the icon.
        propertyChange(new PropertyChangeEvent(server, "serverState", null,
                server.getState()));
        propertyChange(new PropertyChangeEvent(server, "hintPBAOnline", null, false));
        propertyChange(new PropertyChangeEvent(server, "serverFriendlyName", null,
                server.getFriendlyName()));
    }

    public static class ServerMenu extends JMenuEx implements Disposable, ServerRelated {
        private final ServerMenuItemDecorator decorator;

        /**
         * Constructor.
         *
         * @param server The server
         */
        public ServerMenu(final GenesisServer server) {
            // The initial text comes from toStringShort; the decorator's sync may schedule a
            // replacement with the friendly name or hostname.
            super(server.toStringShort());
            decorator = new ServerMenuItemDecorator(this, server);
        }

        /**
         * Gets the server instance.
         *
         * @return The server
         */
        @Override
        public GenesisServer getServer() {
            return decorator.getServer();
        }

        @Override
        public void dispose() {
            decorator.dispose();
        }

        public boolean isDisposed() {
            return decorator.isDisposed();
        }

        @Override
        public boolean equals(Object o) {
            // Equal only to another ServerMenu for an equal server; a ServerMenuItem is never
            // equal to a ServerMenu.
            if (o instanceof ServerMenu) return Objects.equals(this.getServer(), ((ServerMenu) o).getServer());
            return false;
        }
    }


    public static class ServerMenuItem extends MenuManager.JMenuItemEx implements Disposable, ServerRelated {
        private final ServerMenuItemDecorator decorator;

        /**
         * Constructor.
         *
         * @param server The server
         */
        public ServerMenuItem(final GenesisServer server) {
            super(server.toStringShort());
            decorator = new ServerMenuItemDecorator(this, server);
        }

        /**
         * Gets the server instance.
         *
         * @return The server
         */
        @Override
        public GenesisServer getServer() {
            return decorator.getServer();
        }

        @Override
        public void dispose() {
            decorator.dispose();
        }

        public boolean isDisposed() {
            return decorator.isDisposed();
        }

        @Override
        public boolean equals(Object o) {
            // Same rule for items: equal only to another ServerMenuItem whose server is equal.
            if (o instanceof ServerMenuItem) return Objects.equals(this.getServer(), ((ServerMenuItem) o).getServer());
            return false;
        }
    }

}
