/*
 * Manages the menu of one server, adding Log In, Log Out, Remove and Pre-Boot Authentication items
 * to it. The base menu manager calls the state adjustment overrides to decide which of these items
 * appear when the server is offline, online, locked or logged in. login delegates credential entry
 * to a pluggable LoginHandler and connects once the handler reports success. dispose closes every
 * open window tied to the server and clears this connector's entry on the server.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.ui.menus.ServerMenuItemDecorator;
import com.sybero.desktop.ui.menus.ServerMenuManager;
import com.sybero.desktop.util.Browser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.Authenticator;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;

/**
 * Server menu manager for connecting to, logging into and out of a SybeRo server.
 */
public class ServerConnector extends ServerMenuManager
{
    /**
     * The key is the simple class name, "ServerConnector", and dispose sets the server's value
     * under this key to null.
     */
    public static final String CONNECTOR = ServerConnector.class.getSimpleName();
    
    private final JMenuItem svrRemoveMenu;

    private final JMenuItem svrUnlockMenu;
    private final JMenuItem svrLockMenu;
    private final JMenuItem pbaMenu;
    
    private LoginHandler handler = null;
    
    public ServerConnector(GenesisServer svr)
    {
        // The menu passed here is a ServerMenu, which is what the cast in server() depends on.
        super(svr, new ServerMenuItemDecorator.ServerMenu(svr));
        
        this.svrUnlockMenu = new JMenuItem(new AbstractAction("Log In", ResourceUtils.unlockIcon)
        {
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                login();
            }
        });
        this.svrLockMenu = new JMenuItem(new AbstractAction("Log Out", ResourceUtils.lockIcon)
        {
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                logout();
            }
        });
        this.svrRemoveMenu = new JMenuItem(new AbstractAction("Remove", ResourceUtils.removeIcon)
        {
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                GenesisServerManager.getDefault().removeServer(svr);
            }
        });
        // Only Remove is placed in the menu at construction. The other items appear through the
        // state adjustments.
        server().add(svrRemoveMenu);
        
        pbaMenu = new Browser.OpenWebAddressMenuItem("Pre-Boot Authentication",
                "http://" + svr.getHostname() + "/pba", DesktopUtils.config);
    }
    
    public void login()
    {
        if (this.handler != null)
        {
            // Without a login handler, login does nothing. On success, the unlock item is removed
            // and the connection is started on the Swing thread. On failure, the menus stay as
            // they are.
            handler.login(getServer(), (Boolean b) ->
            {
                if (b)
                {
                    DesktopUtils.scheduleSwing(() ->
                    {
                        MenuManager.remove(svrUnlockMenu);
                        connect();
                    });
                }
            });
        }
    }
    
    public void logout()
    {
        GenesisServer svr = getServer();
        // Logout runs on the server's own thread pool, first clearing the stored login for this
        // user and host and then logging the server out.
        svr.getThreadPoolExecutor().submit(() ->
        {
            CredentialsStore creds = CredentialsStore.getDefault();
            creds.logoutUser(svr.getAuthentication().getUserName(), svr.getHostname(), false);
            svr.doLogout();
        });
    }

    @Override
    public void dispose()
    {
        // The disposed check makes repeated dispose calls do nothing after the first.
        if (!isDisposed())
        {
            super.dispose();

            MenuManager fmgr = MenuManager.getDefault();
            MenuManager.MenuSearchOptions opt = MenuManager.MenuSearchOptions.create().server(this.getServer());
            // The list of open windows is gathered before the Swing task runs, so the task closes
            // the windows that were open at disposal time.
            Collection<JMenuItem> menus = fmgr.getOpenWindows(opt);
            DesktopUtils.scheduleSwing(() ->
            {
                for (JMenuItem item : menus)
                {
                    fmgr.getFrame(item)
                            .ifPresent(frm ->
                                    {
                                        try
                                        {
                                            // If the default close action throws, the frame is
                                            // disposed directly instead. In both cases it is then
                                            // taken off its desktop pane.
                                            frm.doDefaultCloseAction();
                                        }
                                        catch (Exception ex)
                                        {
                                            frm.dispose();
                                        }
                                        JDesktopPane pane = frm.getDesktopPane();
                                        if (pane != null)
                                        {
                                            pane.remove(frm);
                                        }
                                    });
                }
            });

            getServer().setValue(CONNECTOR, null);
        }
    }
    
    public LoginHandler getLoginHandler()
    {
        return this.handler;
    }
    
    public void setLoginHandler(LoginHandler handler)
    {
        // A handler set after disposal is ignored, so a disposed connector keeps its last handler.
        if (!isDisposed())
        {
            this.handler = handler;
        }
    }
    
    public void connect()
    {
        if (!isDisposed())
        {
            getServer().begingConnecting(() ->
            {
            });
            // The server menu is inserted only when it has no parent yet, so repeated connect
            // calls do not add it twice.
            if (server().getParent() == null)
            {
                MenuManager.getDefault().insertServerMenu(getServer(), server());
            }
        }
    }
    
    @Override
    protected final ServerMenuItemDecorator.ServerMenu server()
    {
        return (ServerMenuItemDecorator.ServerMenu)super.server();
    }

    @Override
    protected ServerMenuManager.MenuAdjustments offlineStateAdjustments()
    {
        ServerMenuManager.MenuAdjustments adjust = super.offlineMenuAdjustments();
        if (getServer().getHint("hintPBAOnline", Boolean.FALSE))
        {
            adjust.add(pbaMenu);
        }
        return adjust;
    }

    @Override
    protected ServerMenuManager.MenuAdjustments onlineStateAdjustments()
    {
        return super.onlineStateAdjustments()
                .add(svrRemoveMenu)
                .remove(pbaMenu, svrRemoveMenu, svrUnlockMenu, svrLockMenu);
    }
    
    @Override
    protected ServerMenuManager.MenuAdjustments lockedStateAdjustments()
    {
        // Both login items are cleared before Log In is inserted, so the locked state shows Log In
        // and not Log Out.
        return super.lockedStateAdjustments()
                .remove(svrUnlockMenu, svrLockMenu)
                .insert(svrUnlockMenu);
    }
    
    @Override
    protected ServerMenuManager.MenuAdjustments onlineLoggedInStateAdjustments()
    {
        // Both login items are cleared before Log Out is inserted, so a logged-in server shows
        // only Log Out.
        return super.onlineLoggedInStateAdjustments()
                .remove(svrUnlockMenu, svrLockMenu)
                .insert(svrLockMenu);
    }

    @Override
    protected ServerMenuManager.MenuAdjustments offlineMenuAdjustments()
    {
        return super.offlineMenuAdjustments()
                .remove(pbaMenu, svrUnlockMenu);
    }
    
    public interface LoginHandler
    {
        public void login(GenesisServer server, Consumer<Boolean> ready);
        public CompletableFuture<Authenticator.Permission> login(GenesisServer server);
    }
}
