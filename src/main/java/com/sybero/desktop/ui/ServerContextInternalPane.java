/*
 * Provides an internal pane that can be bound to one server at a time. setServer moves the pane's
 * listeners from the old server to the new one and announces the change as
 * "propertyContextualServerInstance". While bound, the server's "serverState" and "hintIcon"
 * changes are re-fired as this pane's own property changes. An Online state also refreshes the
 * pane's server menu manager, which is created and disposed on the Swing thread. The title shows
 * server information, with "(<no server>)" as the fallback text.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.ui.menus.ServerMenuManager;
import com.sybero.desktop.util.DesktopUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JMenuItem;

/**
 * An internal pane bound to a {@link GenesisServer} instance.
 */
public class ServerContextInternalPane extends InternalLoggingSupportPane implements ServerContext
{
    private final PropertyChangeListener stateListener;
    private final PropertyChangeListener repeater;
    
    private ServerMenuManager serverMenuMgr = null;
    private GenesisServer server = null;
    
    public ServerContextInternalPane()
    {
        super();
        // Re-fires each server event unchanged from this pane, so pane listeners see the server's
        // property name and values.
        this.repeater = (PropertyChangeEvent ev) ->
        {
            firePropertyChange(ev.getPropertyName(), ev.getOldValue(), ev.getNewValue());
        };
        this.stateListener = (PropertyChangeEvent ev) -> 
        {
            DesktopUtils.ServerState state = (DesktopUtils.ServerState)ev.getNewValue();
            // Only transitions to Online update the menu. Other states are passed on only through
            // the repeater.
            if (DesktopUtils.ServerState.Online.equals(state))
            {
                serverMenu().ifPresent((ServerMenuManager mgr) ->
                {
                    mgr.update(ev);
                });
            }
        };
    }
    
    private JMenuItem openServerWindowMenuItem = null;
    
    @Override
    public synchronized Optional<JMenuItem> openServerWindowMenu()
    {
        if (this.openServerWindowMenuItem == null)
        {
            // The menu is created on the first call and cached, and synchronization keeps
            // concurrent callers from creating two.
            this.openServerWindowMenuItem = this.createMenu();
        }
        return Optional.of(this.openServerWindowMenuItem);
    }

    @Override
    public synchronized List<JMenuItem> menus()
    {
        // The inherited list is copied before the window item is appended, so that list is not
        // modified.
        List<JMenuItem> items = new LinkedList<>(super.menus());
        openServerWindowMenu().ifPresent(items::add);
        return items;
    }
    
    @Override
    public void setServer(GenesisServer server)
    {
        // Setting the same instance again, including null over null, does nothing and fires no
        // event.
        if (this.server!=server)
        {
            GenesisServer old = this.server;

            // disconnect runs before connect, so the old menu manager's dispose task is scheduled
            // before the new manager's creation task.
            disconnect(old);
            this.server = server;
            connect(this.server);
            this.firePropertyChange("propertyContextualServerInstance", old, server);
        }
    }
    
    protected void connect(GenesisServer server)
    {
        Optional.ofNullable(server).ifPresent((GenesisServer svr) ->
        {
            DesktopUtils.scheduleSwing(() ->
            {
                // The manager is created later on the Swing thread, so serverMenu() can be empty
                // right after connect returns.
                serverMenuMgr = new ServerMenuManager(svr, getHamburgerMenu(), false);
            });
            svr.addPropertyChangeListener("serverState", stateListener);
            svr.addPropertyChangeListener("serverState", this.repeater);
            svr.addPropertyChangeListener("hintIcon", this.repeater);
        });
        // The title is refreshed even when the new server is null, so it can fall back to the
        // no-server text.
        updateTitle();
    }
    
    protected void disconnect(GenesisServer server)
    {
        Optional.ofNullable(server).ifPresent((GenesisServer svr) ->
        {
            DesktopUtils.scheduleSwing(() ->
            {
                serverMenu().ifPresent(ServerMenuManager::dispose);
            });
            svr.removePropertyChangeListener("serverState", stateListener);
            svr.removePropertyChangeListener("serverState", this.repeater);
            svr.removePropertyChangeListener("hintIcon", this.repeater);
        });
    }
    
    @Override
    public GenesisServer getServer()
    {
        return this.server;
    }
    
    @Override
    public void dispose()
    {
        disconnect(getServer());
        super.dispose();
    }

    @Override
    public Supplier<String> titleFormatter()
    {
        return () -> appendServerInfo(super.titleFormatter().get(), "(<no server>)"); 
    }
    
    protected Optional<ServerMenuManager> serverMenu()
    {
        return Optional.ofNullable(serverMenuMgr);
    }
    
    /**
     * Returns the input hostname up to the first open parenthesis. For example, if the
     * input hostname is "host.example (Server Name)" then this method returns
     * "host.example".
     * 
     * @param hostname a hostname
     * 
     * @return the cropped hostname
     */
    public static String cropHostname(String hostname)
    {
        String ret = hostname;
        int ofs = hostname.indexOf('(');
        // The check needs an offset greater than zero. Without a '(', or when '(' is the first
        // character, the input is returned unchanged, so "(x)" stays "(x)".
        if (ofs>0)
        {
            ret = hostname.substring(0, ofs).trim();
        }
        return ret;
    }
}
