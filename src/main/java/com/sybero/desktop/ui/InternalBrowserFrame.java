/*
 * Hosts an embedded JxBrowser page inside a server-bound internal frame, with back, forward and
 * reload buttons, a read-only address bar, an inline find panel and a save-as action. The
 * constructor builds the Swing chrome and then starts createViewFuture. Its future, viewBuilder,
 * gates every load(). BrowserListener installs browser callbacks and event subscriptions that
 * route navigations, certificate prompts, popups, file choosers and load results back into the
 * frame. Navigation facts (last main-frame URL, title, back/forward/reload ability, crash flag)
 * live in the synchronized InterchangeStore, so browser-service threads can write them while the
 * EDT reads them in updateNavButtons. Server state reaches the frame through accept and a
 * serverState property listener, and BrowserWindowInfo carries the target and menu visibility
 * through window persistence.
 */
package com.sybero.desktop.ui;

import com.sybero.config2.Registry.KeyValue;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.LocalServer;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.net.jxbrowser.EngineManager;
import com.sybero.desktop.quasonix.QServer;
import com.sybero.desktop.security.AuthenticationType.AuthenticationFailureException;
import com.sybero.desktop.security.CertificateCredentials;
import com.sybero.desktop.security.DesktopTrustStoreInfo;
import com.sybero.desktop.security.MVCertificatePanel;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.serialization.PersistInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory.ComponentBuilder;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.KeyMappingHandler.KeyMapper;
import com.sybero.desktop.ui.WindowHelper.InternalFrameHelper;
import com.sybero.desktop.ui.search.FindPanel;
import com.sybero.desktop.util.DefaultBrowser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DesktopUtils.ServerState;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.JsonUtils.SafeJsonObjectBuilder;
import com.sybero.desktop.util.applet.AppletDescriptor;
import com.sybero.desktop.util.cookies.DesktopCookieManager;
import com.sybero.net.ssl.SSLManager;
import com.sybero.security.CertificateAcceptor.Acceptance;
import com.sybero.security.CertificateUtils;
import com.sybero.security.KeyStoreManager;
import com.sybero.security.RequestAuthenticationDialog;
import com.sybero.util.ComponentUtils;
import com.sybero.util.DialogUtils;
import com.sybero.util.Disposable;
import com.sybero.util.cookies.Cookie;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.SavePageType;
import com.teamdev.jxbrowser.browser.callback.CertificateErrorCallback;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;
import com.teamdev.jxbrowser.browser.callback.SaveCreditCardCallback;
import com.teamdev.jxbrowser.browser.callback.SavePasswordCallback;
import com.teamdev.jxbrowser.browser.callback.SelectClientCertificateCallback;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.browser.callback.UpdatePasswordCallback;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.media.MediaType;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.tls.Certificate;
import com.teamdev.jxbrowser.search.FindOptions;
import com.teamdev.jxbrowser.search.FindResult;
import com.teamdev.jxbrowser.search.TextFinder;
import com.teamdev.jxbrowser.ui.Point;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import static com.sybero.desktop.GenesisServerManager.LookupOptions.byNameOrURL;
import static com.sybero.desktop.GenesisServerManager.LookupOptions.byURL;
import static com.sybero.desktop.logging.LevelInfo.BROWSER;
import static com.sybero.desktop.util.DesktopUtils.ServerState.Online;
import static com.sybero.desktop.util.DesktopUtils.error32;
import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;
import static java.util.regex.Pattern.CASE_INSENSITIVE;

/**
 * Also a Consumer of ServerState: accept is the hook through which server state decides when the
 * first load happens. getSerializationData and setSerializationData round-trip this window through
 * BrowserWindowInfo.
 */
@WindowSerialization(isSupported = true)
public class InternalBrowserFrame extends ServerContextInternalPane implements Consumer<ServerState> {

    /** Create a view when possible.  Must be harnessed to get or wait results. */
    private CompletableFuture<BrowserView> createViewFuture() {
        // The disposed check repeats in each stage below, because the frame can be disposed while
        // the engine is still creating the browser.
        if (isDisposed()) {
            throw new Disposable.ObjectDisposedException(getClass().getName() + " disposed");
        }

        var manager = EngineManager.getDefault();
        // compareAndSet registers the crash listener at most once per frame even if view creation
        // were started again; dispose removes the same listener instance.
        if (engineListenerInited.compareAndSet(false, true)) {
            //listen for possible engine crash
            manager.addPropertyChangeListener(engineListener);
        }

        // The first stage below runs on whichever thread completes this future, so it does no
        // Swing work; only the second stage, which uses SwingUtilities::invokeLater as its
        // executor, touches components.
        var engineFuture = manager.newBrowser();

        //wrap callback model so can be harnessed in CompletableFuture model
        var browserFuture = engineFuture.thenApply((browser) -> {
            // Wrapping the disposed exception in CompletionException skips the EDT stage and lands
            // in the exceptionally handler below, which logs it and calls fail.
            if (isDisposed()) {
                throw new CompletionException(new Disposable.ObjectDisposedException(getClass().getName() + " disposed"));
            }

            var settings = browser.settings();
            {
                var currentUserAgent = browser.userAgent();
                var ourUserAgent = DesktopUtils.getUserAgent();
                var combinedUserAgent = currentUserAgent + " " + ourUserAgent;
            }

            //set callbacks
            var callbackListener = new BrowserListener(browser);
            // The listener, not just the browser, is handed to the next stage so it can be
            // attached to the view and found again later through the view's client property.
            return callbackListener;
        }).thenApplyAsync((callbackListener) -> {
            //if the browser view has already been create - - remove it before creating a new one on EDT
            if (view != null) {
                // This stage runs on the EDT. Any earlier view is detached from its parent first,
                // so the frame never holds two BrowserView components in its layout.
                var parent = view.getParent();
                if(parent != null) {
                    parent.remove(view);
                }
            }
            // Checked again on the EDT because disposal may have happened between the engine stage
            // and this one.
            if (isDisposed()) {
                throw new Disposable.ObjectDisposedException(getClass().getName() + " disposed");
            }

            //create the actual view that will be used in this component and attach the client property to it
            view = BrowserView.newInstance(callbackListener.browser);
            // The key is BrowserListener's simple class name. engineChange, dispose and fail read
            // the listener back through this same key to dispose it, so the key must stay in step
            // with those readers.
            view.putClientProperty(BrowserListener.class.getSimpleName(), callbackListener);
            
            // The view is added after the frame was packed in initComponents, so revalidate and
            // repaint are needed to lay it out and show it.
            add(view, BorderLayout.CENTER);
            revalidate();
            repaint();

            return view;
        }, SwingUtilities::invokeLater);

        //consume/honor exceptions
        browserFuture.exceptionally((e) -> {
            // exceptionally yields a new future that is not kept. browserFuture itself still
            // completes exceptionally, so load's thenRunAsync stage is skipped and load logs the
            // failure itself.
            getLogger().log(BROWSER.level(SEVERE), e.getLocalizedMessage(), e);
            fail(getView(), "Browser Creation Failed");
            return null;
        });

        // Stored as viewBuilder by the constructor. The view field is also assigned inside the EDT
        // stage, so getView can be empty until that stage has run.
        return browserFuture;
    }

    /**
     * Builds the window chrome, binds actions to keys and buttons, and starts view creation last.
     * createViewFuture registers engineListener and may call fail, which uses helper, so both must
     * be assigned before it runs.
     */
    public InternalBrowserFrame() {
        // HINT_LOADED starts false, so accept treats the first server state as a request to load
        // rather than only a button refresh.
        setValue(HINT_LOADED, false);

        // The method references are kept in final fields so that dispose and disconnect can remove
        // exactly the same listener instances that were added.
        this.engineListener = this::engineChange;
        this.serverStateListener = this::serverStateChange;

        // Creates the buttons, menu items, address bar and menu bar used by the wiring below;
        // these are all null until this call.
        initComponents();

        addressBar.setBackground(ComponentUtils.LighterGray);
        add(topPanel, BorderLayout.NORTH);
        topPanel.setVisible(false);

        var mapper = getMappingHandler();

        // One soft Reload instance serves F5, Ctrl+R and the reload button. Reload.actionPerformed
        // still turns a Ctrl-held button click into a hard reload through the event's modifiers.
        Reload reloadAction = new Reload(false);
        mapper.addMappings(new KeyMapper(reloadAction, "f5reload", KeyEvent.VK_F5));
        mapper.addMappings(new KeyMapper(reloadAction, "ctrltreload", KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        reloadButton.addActionListener(reloadAction);

        // A separate instance whose hardReload flag is fixed to true, so Ctrl+F5 always reloads
        // while ignoring the cache.
        Reload hardReloadAction = new Reload(true);
        mapper.addMappings(new KeyMapper(hardReloadAction, "ctrltF5reload", KeyEvent.VK_F5, ActionEvent.CTRL_MASK));

        // Back and Forward are bound only to their buttons; no keyboard mapping is added for them
        // here.
        Back backAction = new Back();
        backButton.addActionListener(backAction);

        Forward forwardAction = new Forward();
        forwardButton.addActionListener(forwardAction);

        // Ctrl+S and the hamburger menu's Save item share one SaveAction.
        SaveAction saveAction = new SaveAction();
        mapper.addMappings(new KeyMapper(saveAction, "ctrlssaveas", KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveItem.addActionListener(saveAction);
        
        //find
        
        findPanel.setHintText("Find what?");
        // As a document listener, findAction reruns a forward search on every insert or removal in
        // the find field. As an action listener it handles the panel's up, down and close
        // commands.
        findPanel.addDocumentListener(findAction);
        findPanel.addActionListener(findAction);
        findItem.addActionListener(findAction);

        // Ctrl+F goes to FindAction.actionPerformed, which opens and focuses the panel. A key
        // event's command string is not one of the panel commands, so no search starts.
        mapper.addMappings(new KeyMapper(findAction, "ctrlfind", KeyEvent.VK_F, ActionEvent.CTRL_MASK));

        // F3 steps to the next match with the current find text; Shift+F3 below steps backward.
        var findActionForward =  new AbstractAction("Find Forward") {
           @Override
           public void actionPerformed(ActionEvent e) {
               findAction.down();
           }
        };
        mapper.addMappings(new KeyMapper(findActionForward, "f3find", KeyEvent.VK_F3));
        
        var actionBack = new AbstractAction("Find Backward") {
           @Override
           public void actionPerformed(ActionEvent e) {
               findAction.up();
           }
        };
        mapper.addMappings(new KeyMapper(actionBack, "f3findback", KeyEvent.VK_F3, ActionEvent.SHIFT_MASK));

        // Escape closes the find panel. Clearing the highlight in the page happens only when the
        // panel sends its own close command to findAction.
        var escapeClearsAction =  new AbstractAction("Escape Clears Find") {
           @Override
           public void actionPerformed(ActionEvent e) {
               findPanel.close();
           }
        };
        mapper.addMappings(new KeyMapper(escapeClearsAction, "escapeClears", KeyEvent.VK_ESCAPE));

        // Order along the menu bar: back, forward, reload with 2-pixel gaps, then the address bar
        // between 7-pixel struts. The glue added later pushes the find panel and hamburger button
        // to the right edge.
        menuBar.add(Box.createRigidArea(new Dimension(2, 0)));
        menuBar.add(backButton);
        menuBar.add(Box.createRigidArea(new Dimension(2, 0)));
        menuBar.add(forwardButton);
        menuBar.add(Box.createRigidArea(new Dimension(2, 0)));
        menuBar.add(reloadButton);
        menuBar.add(Box.createHorizontalStrut(7));
        menuBar.add(addressBar);
        menuBar.add(Box.createHorizontalStrut(7));

        // The find field is fixed at 350 by 22. Case controls are hidden and off because
        // FindAction always builds options with matchCase(false).
        ComponentUtils.fixSize(new Dimension(350, 22), findPanel);
        findPanel.setCloseable(true);
        findPanel.setCaseVisible(false);
        findPanel.setCaseSensitive(false);
        // The panel starts closed; it opens only through FindAction.actionPerformed.
        findPanel.close();
        menuBar.add(Box.createHorizontalGlue());
        menuBar.add(findPanel);
        
        var menu = getHamburgerMenu();
        menu.add(findItem);
        menu.addSeparator();
        menu.add(saveItem);
        menu.addSeparator();
        
        menuBar.add(findPanel);
        menuBar.add(Box.createRigidArea(new Dimension(2, 0)));
        
        // The hamburger button, holding the Find and Save items, is the last component, at the far
        // right after the find panel.
        menuBar.add(menu.getHamburgerButton());

        // The helper shows "Loading..." for the Connecting state and the error32 icon on errors.
        // setServer keeps it in step with the frame's server, and dispose clears that server.
        helper = new InternalFrameHelper(this, this);
        helper.setMessage(ServerState.Connecting, "Loading...");
        helper.setErrorIcon(error32);

        // Starts browser creation right away. load() waits on this future, so calls made before
        // the view exists queue behind it instead of failing.
        viewBuilder = createViewFuture();
    }

    /**
     * Handles engine-wide events delivered by EngineManager. Only events whose source is the
     * EngineManager class object and whose property is engineCrashed have an effect; every other
     * name falls into the empty default.
     */
    void engineChange(PropertyChangeEvent propertyChangeEvent) {
        Object source = propertyChangeEvent.getSource();
        if (EngineManager.class == source) {
            var propertyName = propertyChangeEvent.getPropertyName();
            if(propertyName != null) {
                switch (propertyName) {
                    case "engineCrashed" -> {
                        var crashedLabel = "Browser Engine Crashed";
                        // Setting the crash flag first makes isCrashed true. From then on load
                        // does nothing, updateNavButtons disables everything, and navigation
                        // actions only refresh buttons.
                        store.add(ENGINE_CRASHED, true);
                        // fail shows the label, detaches the view and disposes its listener. The
                        // steps below dispose the listener and detach the view again.
                        fail(getView(), crashedLabel);
                        BrowserView browserView = view;
                        if(browserView != null) {
                            var listener = (BrowserListener) browserView.getClientProperty(BrowserListener.class.getSimpleName());
                            if(listener != null) {
                                // Listener disposal calls into the browser, so it runs on the
                                // browser service rather than on the thread that delivered the
                                // crash event.
                                CompletableFuture.runAsync(() -> listener.dispose(), getBrowserService());
                            }
                        }
                        updateNavButtons();
                        // A later EDT pass removes whatever view is current at that moment and
                        // shows the crash message through the helper, after fail has already run.
                        SwingUtilities.invokeLater(() -> {
                            BrowserView browserView2 = view;
                            if(browserView2 != null) {
                                var parent = browserView2.getParent();
                                if(parent != null) {
                                    parent.remove(browserView2);
                                }
                            }
                            helper.error(crashedLabel);
                        });
                    }
                    default ->  {}
                }
            }
        }
    }
    
    /**
     * Acts only after a page has loaded, when HINT_LOADED is true. A cast failure or a null old
     * state throws, and the outer catch swallows it, so such events are ignored.
     */
    void serverStateChange(PropertyChangeEvent propertyChangeEvent) {
        if(getValue(HINT_LOADED, Boolean.FALSE)) {
            try {
                var oldState = (ServerState) propertyChangeEvent.getOldValue();
                var newState = (ServerState) propertyChangeEvent.getNewValue();
                // Fires only on a transition into Online. For example, Offline to Online reloads,
                // while Online to Online does nothing.
                if(!oldState.is(Online) && newState.is(Online)) {
                    String surl = getURL();
                    try {
                        var actual = UrlUtils.create().spec(surl).url();
                        // The current URL is mapped back to a known server asynchronously, and the
                        // reload happens only when that server is this frame's own server (same
                        // reference).
                        GenesisServerManager.getDefault().findAsync(byURL(actual))
                        .thenAccept((server) -> {
                            if(server != null && server == getServer()) {
                                // A null event skips Reload's Ctrl check, so this instance's
                                // hardReload=true alone makes it bypass the cache.
                                Reload action = new Reload(true);
                                action.actionPerformed(null);
                            }
                        });
                    } catch(Exception ignore){}
                    
                }
            } catch (Exception skip) {}
        }
    }
    
    /**
     * Backed by the store flag that engineChange sets; absent means not crashed. Nothing in this
     * class clears it once set.
     */
    public boolean isCrashed() {
        return store.getOrDefault(ENGINE_CRASHED, Boolean.FALSE);
    }

    @Override
    public Supplier<String> titleFormatter() {
        // Priority order: custom title, then the cleaned native title, then the cleaned target if
        // that is blank. Server info is appended by appendServerInfo with an empty suffix
        // argument. Example: with no custom title and native title "Status", the result is
        // appendServerInfo("Status", "").
        return () -> {
            String custom = getCustomTitle();
            if(custom == null) {
                custom = cleanTitle(getNativeTitle());
            }
            if(ComponentUtils.isBlank(custom)) {
                custom = cleanTitle(getTarget());
            }
            custom = appendServerInfo(custom, "");

            return custom;
        };
    }
        
    @Override
    public void setNativeTitle(String title) {
        // Every native title passes through cleanTitle, both from TitleChanged and complete and
        // from restored window data.
        super.setNativeTitle(cleanTitle(title));
    }
    
    /**
     * Removes a leading "SybeRo® " ((char) 174 is ®) and everything from "(" plus the server's
     * short name onward. A match at index 0 is left alone. Example: if toStringShort() gives "s1",
     * "Status (s1) x" becomes "Status ".
     */
    private String cleanTitle(String title) {
        String custom = title;

        if(custom != null) {
            // replaceFirst treats its first argument as a regular expression, which here holds no
            // special characters. It removes the first occurrence wherever it appears in the
            // title.
            custom = custom.replaceFirst("SybeRo" + (char) 174 + " ", "");
            //remove anything after the end paren (if server is apparent)
            GenesisServer server = getServer();
            if(server != null) {
                // The fragment is "(" followed by the server's short form. A result of -1, meaning
                // the fragment is absent, also leaves the title unchanged.
                String sfrag = "(" + server.toStringShort();
                int endParen = custom.indexOf(sfrag);
                if(endParen > 0) {
                    custom = custom.substring(0, endParen);
                }
            }
        }

        return custom;
    }
  
    @Override
    protected void connect(GenesisServer server) {
        // After the base connect, the frame starts listening to this server's serverState property
        // so serverStateChange sees its transitions; a null server is skipped.
        super.connect(server);
        Optional.ofNullable(server).ifPresent(s -> {
            s.addPropertyChangeListener("serverState", serverStateListener);
        });
    }
  
    @Override
    protected void disconnect(GenesisServer server) {
        // Removes the same listener instance that connect added, so a frame switched between
        // servers hears only its current one.
        super.disconnect(server);
        Optional.ofNullable(server).ifPresent(s -> {
            s.removePropertyChangeListener("serverState", serverStateListener);
        });
    }
    
    @Override
    public void dispose() {
        // Unregisters the crash listener first. It then disposes the browser listener and closes
        // the browser on the browser service, waiting at most one second. A timeout or an error is
        // only logged.
        EngineManager.getDefault().removePropertyChangeListener(engineListener);
        BrowserView browserView = view;
        if(browserView != null) {
            try {
                var listener = (BrowserListener) browserView.getClientProperty(BrowserListener.class.getSimpleName());
                // get(1, SECONDS) blocks the calling thread. A timeout throws TimeoutException
                // into the outer catch, while the submitted task may still finish later.
                CompletableFuture.runAsync(() -> {
                    try {
                        listener.dispose();
                        var browser = browserView.getBrowser();
                        // The browser is closed only while its engine is open; after an engine
                        // crash the engine may already be closed.
                        if (!browser.engine().isClosed()) {
                            browser.close();
                        }
                    } catch (Exception ex) {
                        LogMessageBuilder.create(SEVERE).debug().error(ex).log();
                    }
                }, getBrowserService()).get(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                LogMessageBuilder.create(SEVERE).debug().error(e).log();
            }
        }
        // Clearing the helper's server detaches it from server updates before the Swing-side
        // dispose, which scheduleSwing queues for later.
        helper.setServer(null);
        DesktopUtils.scheduleSwing(() -> super.dispose());
    }
    
    public void setMenuEnabled(boolean enabled) {
        menuBar.setVisible(enabled);
    }
    
    public boolean isMenuEnabled() {
        return menuBar.isVisible();
    }

    public void setContextMenuEnabled(boolean enabled) {
        contextMenuEnabled = enabled;
    }
    
    public boolean isContextMenuEnabled() {
        return contextMenuEnabled;
    }
    
    /**
     * The last main-frame URL recorded by complete, or the target if nothing has loaded yet.
     * Serialization, Reload and serverStateChange read this value.
     */
    public String getURL() {
        return store.getOrDefault(URL, getTarget());
    }

    public String getTarget() {
        return target;
    }

    private final Predicate<String> pbaPages = Pattern.compile(".*/pba.*").asPredicate().or(Pattern.compile("pba.*").asPredicate());
    
    public void setTarget(String target) {
        // Both sides are lowercased before a whole-string match, making the check
        // case-insensitive. The context menu is only ever switched on here, never off.
        if((target != null) && target.toLowerCase().matches(".*MissionView/Display/doc/help.*".toLowerCase())) {
            setContextMenuEnabled(true);
        }
        // The pba result decides the helper's glasspane: pba pages turn auto-updating off, and all
        // other targets turn it on.
        boolean pba = pbaPages.test(target);
        helper.setAutoUpdatingGlasspane(!pba);
        this.target = target;
    }

    public void setTarget(URL target) {
        setTarget(target.toString());
    }
    
    @Override
    public void setServer(GenesisServer server) {
        // Acts only on a real change of reference. The property change is fired later on the EDT
        // with the old and new servers, including when either one is null.
        GenesisServer oserv = getServer();
        if (oserv != server) {
            super.setServer(server);
            helper.setServer(server);
            DesktopUtils.scheduleSwing(() -> {
                //just to insure change with potential nulls is signaled
                firePropertyChange("propertyContextualServerInstance", oserv, server);
            });
        }
    }

    @Override
    public WindowInfo getSerializationData() throws IllegalStateException {
        // Snapshot of menu visibility and the current URL; for a non-local server the query string
        // is dropped.
        return new BrowserWindowInfo(this);
    }

    @Override
    public void setSerializationData(WindowInfo value) {
        // Restores menu visibility, target and title. A blank stored title falls back to the
        // target.
        super.setSerializationData(value);
        if (value instanceof BrowserWindowInfo) {
            BrowserWindowInfo binfo = (BrowserWindowInfo) value;
            setMenuEnabled(binfo.isMenuEnabled());
            setTarget(binfo.getTarget());
            String ntitle = value.getNativeTitle();
            setNativeTitle(ComponentUtils.isBlank(ntitle) ? binfo.getTarget() : ntitle);
            String hostname = binfo.getHostname();
            // Without a hostname the page loads immediately. With one, loading is deferred until
            // the asynchronous lookup resolves the server.
            if (ComponentUtils.isBlank(hostname)) {
                load();
            } else {
                // Resetting HINT_LOADED makes the next accept call take the load path instead of
                // only refreshing buttons.
                setValue(HINT_LOADED, false);
                GenesisServerManager mgr = GenesisServerManager.getDefault();
                mgr.findAsync(byNameOrURL(hostname)).thenAccept(bserv -> setServer(bserv));
            }
        }
    }
    
    private String getTargetURL() {
        return getTargetURL(getTarget());
    }
    
    /**
     * Resolves a spec to a full URL string. It first tries resolving against the current server,
     * which handles relative specs. On IOException it retries as an absolute URL with http as the
     * protocol. If both fail, the spec comes back unchanged.
     */
    private String getTargetURL(String sspec) {
        URL url = null;
        try {
            try { //first in case relative
                url = UrlUtils.create().spec(sspec).url(getServer());
            } catch (IOException ex) { //absolute will also work without a server
                url = UrlUtils.create().spec(sspec).url(UrlUtils.Protocol.http);
            }
        } catch (IOException ex) {
            //nothing can be done for failure, don't care
        }

        // Returning the raw spec on failure still gives load a string to compare with the stored
        // URL and to pass to loadUrl.
        return url == null ? sspec : url.toString();
    }
    
    private final Predicate<String> httpPredicate = Pattern.compile("http.*", CASE_INSENSITIVE).asPredicate();
    private final Predicate<String> httpsPredicate = Pattern.compile("https.*", CASE_INSENSITIVE).asPredicate();
    
    /**
     * Does nothing once the engine has crashed. Otherwise it waits for view creation, then on the
     * EDT computes the target URL and issues loadUrl only if it differs from the last recorded
     * one.
     */
    public void load() {
        if(!isCrashed()) {
            getViewBuilder().thenRunAsync(() -> {
                try {
                    String targetStr = getTargetURL();
                    String mtargetStr = targetStr;
                    // When encryption is requested, a plain-http target is rewritten to https
                    // before navigating. StartNavigation would ignore an http request anyway under
                    // the same setting.
                    if (MVSecurityManager.getDefault().isEncryptRequested() && httpPredicate.test(targetStr) && !httpsPredicate.test(targetStr)) {
                        //transform web intent to https
                        try {
                            // Only the host and file (path plus query) are carried into the new
                            // URL, so a fragment and any explicit port are not copied.
                            var base = UrlUtils.create().spec(targetStr).url(UrlUtils.Protocol.http);
                            //discard fragment, https + host
                            URL httpsURL = UrlUtils.create().host(base.getHost())
                                    .file(base.getFile())
                                    .https()
                                    .url();
                            mtargetStr = httpsURL.toString();
                        } catch (Exception ignore) {}
                    }
                    // The "<unknown>" fallback guarantees the first load always differs from the
                    // stored URL.
                    String oldURL = store.getOrDefault(URL, "<unknown>");
                    String sspec = mtargetStr;
                    // The comparison ignores case. Reloading the URL already shown goes through
                    // Reload instead of through here.
                    if (!mtargetStr.equalsIgnoreCase(oldURL)) {
                        // A missing view throws IllegalStateException, which the outer catch logs
                        // as a warning.
                        var bview = getView().orElseThrow(() -> new IllegalStateException("BrowserView not present"));
                        try {
                            var browser = bview.getBrowser();
                            // A loadUrl failure is shown in the helper's error display as well as
                            // logged.
                            browser.navigation().loadUrl(sspec);
                        } catch (Exception e) {
                            helper.error(e.toString());
                            getLogger().log(BROWSER.level(SEVERE), e.toString(), e);
                        }
                    }
                } catch (IllegalStateException e) {
                    LogMessageBuilder.create(WARNING).debug().error(e).log();
                }
            }, SwingUtilities::invokeLater).exceptionally(e -> {
                LogMessageBuilder.create(WARNING).debug().error(e).log();
                return null;
            });
        }
    }

    public void reload() {
        new Reload(false).actionPerformed(null);
    }

    @Override
    public void accept(ServerState state) {
        if (getValue(HINT_LOADED, Boolean.FALSE)) {
            updateNavButtons();
        } else if(!isCrashed()) {
            switch (state) {
                case Online ->  {
                    load();
                }
                default ->  {
                    GenesisServer server = getServer();
                    if(server == null) {
                        load();
                    } else {
                        String target = getTarget();
                        // The hint is cast unchecked. A hint of another type would surface as a
                        // ClassCastException when test is called.
                        Predicate<String> allowList = (Predicate<String>) server.getHint("hintAllowBrowse");
                        if(allowList == null || allowList.test(target)) {
                            load();
                        } else {
                            updateNavButtons();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Enables navigation controls from two inputs: a frame-wide intent (not crashed, and no server
     * or an Online server) and the per-button flags from the store.
     */
    private void updateNavButtons() {
        GenesisServer server = getServer();
        // Computed on the calling thread. Example: with the server Offline, every control is
        // disabled even if the browser could go back.
        boolean enabledIntent = !isCrashed() && ((server == null) || server.getState().is(Online));
        SwingUtilities.invokeLater(() -> {
            // Read on the EDT from the synchronized store. Keys never written are missing from the
            // map, so the defaults below apply.
            Map<String, Object> values = store.get(URL, BACKWARD, FORWARD, RELOAD);
            // Before updateNavigationStores has run once, all three flags default to true, so the
            // buttons follow only the intent.
            Boolean canReload = (Boolean) values.getOrDefault(RELOAD, true); //by default, care not...
            Boolean canBackward = (Boolean) values.getOrDefault(BACKWARD, true); //by default, care not...
            Boolean canForward = (Boolean) values.getOrDefault(FORWARD, true); //by default, care not...
            try {
                forwardButton.setEnabled(enabledIntent && canForward);
                backButton.setEnabled(enabledIntent && canBackward);
                reloadButton.setEnabled(enabledIntent && canReload);
                findItem.setEnabled(enabledIntent);
                saveItem.setEnabled(enabledIntent);
            } catch (RuntimeException ignore) {}
        });
    }

    public Optional<BrowserView> getView() {
        return Optional.ofNullable(view);
    }

    private CompletableFuture<BrowserView> getViewBuilder() {
        return viewBuilder;
    }
    
    /**
     * Shows the failure phase through the helper and tears down the current view. Unlike dispose,
     * it does not close the browser.
     */
    private void fail(Optional<BrowserView> obrview, String phase) {
        helper.error(phase);

        // Acts on the frame's current view field.
        getView().ifPresent((brview) -> {
            //remove from the hierarchy as is done in create view
            var parent = brview.getParent();
            if(parent != null) {
                parent.remove(brview);
            }
            
            //remove any listeners as is done in dispose
            var listener = (BrowserListener) brview.getClientProperty(BrowserListener.class.getSimpleName());
            if(listener != null) {
                // Listener disposal runs on the browser service because it calls into the browser.
                CompletableFuture.runAsync(() -> {
                    listener.dispose();
                }, InternalBrowserFrame.getBrowserService());
            }
        });
    }

    /**
     * Builds the Swing widgets and installs the menu bar. The navigation buttons start disabled
     * and borderless, and stay that way until updateNavButtons enables them.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        reloadButton = new JButton();
        backButton = new JButton();
        forwardButton = new JButton();
        searchPanel = new JPanel();
        jLabel1 = new JLabel();
        searchTextField = new JTextField();
        matchCaseCheckBox = new JCheckBox();
        forwardCheckBox = new JCheckBox();
        fillerLabel = new JLabel();
        saveItem = new JMenuItem();
        findItem = new JMenuItem();
        addressBar = new JTextField();
        menuBar = installMenuBar();

        reloadButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/arrow-circle-double.png")));
        reloadButton.setToolTipText("Reload this page");
        reloadButton.setBorderPainted(false);
        reloadButton.setContentAreaFilled(false);
        reloadButton.setEnabled(false);
        reloadButton.setFocusPainted(false);
        reloadButton.setFocusable(false);
        reloadButton.setMargin(new Insets(0, 0, 0, 0));
        reloadButton.setName("reloadButton");

        backButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/arrow-180.png")));
        backButton.setToolTipText("Click to go back");
        backButton.setBorderPainted(false);
        backButton.setContentAreaFilled(false);
        backButton.setEnabled(false);
        backButton.setFocusPainted(false);
        backButton.setFocusable(false);
        backButton.setMargin(new Insets(0, 0, 0, 0));
        backButton.setName("backButton");

        forwardButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/arrow.png")));
        forwardButton.setToolTipText("Click to go forward");
        forwardButton.setBorderPainted(false);
        forwardButton.setContentAreaFilled(false);
        forwardButton.setEnabled(false);
        forwardButton.setFocusPainted(false);
        forwardButton.setFocusable(false);
        forwardButton.setMargin(new Insets(0, 0, 0, 0));
        forwardButton.setName("forwardButton");

        searchPanel.setName("searchPanel");
        searchPanel.setLayout(new GridBagLayout());

        jLabel1.setText("Find what:");
        jLabel1.setName("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        searchPanel.add(jLabel1, gridBagConstraints);

        searchTextField.setName("searchTextField");
        searchTextField.setPreferredSize(new Dimension(180, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 10);
        searchPanel.add(searchTextField, gridBagConstraints);

        matchCaseCheckBox.setText("Match Case");
        matchCaseCheckBox.setName("matchCaseCheckBox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 7, 0, 0);
        searchPanel.add(matchCaseCheckBox, gridBagConstraints);

        forwardCheckBox.setSelected(true);
        forwardCheckBox.setText("Search Forward");
        forwardCheckBox.setName("forwardCheckBox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        searchPanel.add(forwardCheckBox, gridBagConstraints);

        fillerLabel.setName("fillerLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        searchPanel.add(fillerLabel, gridBagConstraints);

        saveItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/disk.png")));
        saveItem.setText("Save");
        saveItem.setToolTipText("Save this page");
        saveItem.setName("saveItem");

        findItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/page_find.png")));
        findItem.setText("Find...");
        findItem.setToolTipText("Find text");
        findItem.setName("findItem");

        // The address bar is read-only and only reflects navigation: the start-navigation handler,
        // NavigationFinished and complete write it.
        addressBar.setEditable(false);
        addressBar.setName("addressBar");

        menuBar.setName("menuBar");
        setJMenuBar(menuBar);

        // pack sizes the frame before the browser view exists; createViewFuture later adds the
        // view and revalidates.
        pack();
    }

    /**
     * Key for the base class's setValue/getValue. It is true once any frame load completes, and it
     * switches accept and serverStateChange between their load and refresh behaviour.
     */
    private static final String HINT_LOADED = "hintLoaded";
    /**
     * Static and shared by every frame: hosts that a probe found not to be servers. The
     * start-navigation handler answers them with the external setting. Nothing in this class
     * removes entries.
     */
    private static final Set<String> nonServerDomains = new HashSet<>();    
    
    //script run on upgrade pages, loaded from resources
    private static final Optional<String> ACTIVE_FILE_INPUT_JS;
    static {
        // Read once at class load. If the read fails the Optional is empty, and complete then
        // skips injecting the script on upgrade pages.
        String fiajs = null;
        try {
            fiajs = DesktopUtils.readResource("/com/sybero/desktop/resources/web/activeFileInput.js");
        } catch (IOException e) {
            //let consistency govern
        }
        ACTIVE_FILE_INPUT_JS = Optional.ofNullable(fiajs);
    }

    /**
     * queryExclusions and domainExclusions are assigned in the static blocks near the end of the
     * class and drive Reload's choice between doing nothing, reloading with the query stripped,
     * and a plain reload.
     */
    private static final Predicate<String> queryExclusions;
    private static final Predicate<String> domainExclusions;
    /**
     * Static, so the last save location is shared by every browser frame; SaveAction reads it and
     * updates it.
     */
    private static Path currentPath;
    /**
     * Store keys. engineChange writes ENGINE_CRASHED, complete writes URL, complete and
     * TitleChanged write TITLE, and updateNavigationStores writes FORWARD, BACKWARD and RELOAD.
     */
    private static final String ENGINE_CRASHED = "crashed";
    /**
     * Where a value is expected, as in store.getOrDefault(URL, ...), URL means this key; where a
     * type is expected, as in URL url = ..., it means the imported java.net.URL class.
     */
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String FORWARD = "forward";
    private static final String BACKWARD = "backward";
    private static final String RELOAD = "reload";

    /**
     * The executor this class uses for listener disposal, navigation actions, find, save and
     * navigation-store refresh.
     */
    public static ExecutorService getBrowserService() {
        return ExecutorServices.getDefault().getBrowserService();
    }

    /**
     * Owns one Browser's callbacks and event subscriptions, all installed in the constructor when
     * createViewFuture builds it. dispose removes the popup, context menu, client certificate,
     * certificate error, open file and start-navigation callbacks and cancels every subscription
     * in the list.
     */
    private class BrowserListener extends Disposable.DisposableAdapter {
        /**
         * Default server manager, used to map URLs to servers and to create or probe servers for
         * new hosts.
         */
        private final GenesisServerManager mgr = GenesisServerManager.getDefault();
        private final LinkedList<Subscription> subscriptions = new LinkedList<>();
        private final Browser browser;
        private final Navigation navigation;
        private final TextFinder finder;
        private final MVSecurityManager secMgr = MVSecurityManager.getDefault();
        private final Predicate<String> httpsViolation = Pattern.compile("http.*", CASE_INSENSITIVE).asPredicate()
                .and(Pattern.compile("https.*", CASE_INSENSITIVE).asPredicate().negate());
        /**
         * Property mv.browse.external defaults to true. Boolean.valueOf is true only for "true" in
         * any case. The value becomes the navigation answer for known non-server hosts and
         * whenever navigation handling throws.
         */
        private final boolean external = Boolean.valueOf(System.getProperty("mv.browse.external", Boolean.TRUE.toString()));  
        /**
         * The open-file callback present before this listener replaced it, used as the fallback
         * when the frame has no server.
         */
        private Optional<OpenFileCallback> delegate = Optional.empty();

        public BrowserListener(Browser browser) {
            this.browser = browser;
            this.browser.set(CreatePopupCallback.class, this::tell);
            this.browser.set(ShowContextMenuCallback.class, this::tell);
            this.browser.set(SelectClientCertificateCallback.class, this::tell);
            this.browser.set(CertificateErrorCallback.class, this::tell);
            // Read before the set below; once set, the previous callback could no longer be
            // captured.
            delegate = this.browser.get(OpenFileCallback.class);
            this.browser.set(OpenFileCallback.class, this::tell);
            this.browser.set(SavePasswordCallback.class, this::on);
            this.browser.set(SaveCreditCardCallback.class, this::on);
            this.browser.set(UpdatePasswordCallback.class, this::on);
            // Subscriptions are collected so dispose can cancel them all. TitleChanged,
            // NavigationFinished, FrameLoadFinished, FrameLoadFailed and LoadFinished go into the
            // list.
            subscriptions.add(this.browser.on(TitleChanged.class, this::on));
            this.navigation = this.browser.navigation();
            // Every navigation the page starts passes through the start-navigation handler, which
            // decides whether it proceeds in this view.
            this.navigation.set(StartNavigationCallback.class, this::tell);
            this.finder = browser.textFinder();
            
            //plug back into event model
            subscriptions.add(navigation.on(NavigationFinished.class, this::on));
            subscriptions.add(navigation.on(FrameLoadFinished.class, this::on));
            subscriptions.add(navigation.on(FrameLoadFailed.class, this::on));
            subscriptions.add(navigation.on(LoadFinished.class, this::on));
        }

        @Override
        public void dispose() {
            // The guard keeps a repeated dispose, for example from both engineChange and fail,
            // from removing callbacks twice.
            if (!isDisposed()) {
                browser.remove(CreatePopupCallback.class);
                browser.remove(ShowContextMenuCallback.class);
                browser.remove(SelectClientCertificateCallback.class);
                browser.remove(CertificateErrorCallback.class);
                browser.remove(OpenFileCallback.class);
                navigation.remove(StartNavigationCallback.class);
                for (Subscription subscription : subscriptions) {
                    subscription.unsubscribe();
                }
                subscriptions.clear();
            }
            super.dispose();
        }
        
        /**
         * Pairs the certificate shown to the user with their decision. It is stored on the server
         * under hintCertificateErrorCallbackAcceptance so later errors for that server are
         * answered without prompting.
         */
        class AcceptanceInfo {
            public final X509Certificate certificate;
            public final Acceptance acceptance;
            public AcceptanceInfo(X509Certificate certificate, Acceptance acceptance) {
                this.certificate = certificate;
                this.acceptance = acceptance;
            }
        }
        /**
         * Allows at most one certificate panel per listener at a time. Errors arriving while a
         * panel is open are denied.
         */
        private final AtomicBoolean consideringCertificate = new AtomicBoolean(false);
        
        /**
         * Handles TLS certificate errors. Nothing is done when the certificate cannot be converted
         * to X509. Otherwise the URL is looked up asynchronously: no matching server means deny, a
         * recorded decision means allow or deny, and the first error for the server opens a
         * prompt.
         */
        private void tell(CertificateErrorCallback.Params p, CertificateErrorCallback.Action action) {
            com.teamdev.jxbrowser.net.tls.Certificate teamCert = p.certificate();
            Optional<X509Certificate> ocert = teamCert.toX509Certificate();
            if(ocert.isPresent()) {
                mgr.findAsync(byNameOrURL(p.url())).thenAcceptAsync(teamServer -> {
                    try {
                        if (teamServer != null) {
                            // The decision hint is read from the frame's own server when it has
                            // one, otherwise from the server matching the error URL.
                            var server = Optional.ofNullable(getServer()).orElse(teamServer);
                            var info = (AcceptanceInfo) server.getHint("hintCertificateErrorCallbackAcceptance");
                            if(info == null) {
                                //initial error
                                if(consideringCertificate.compareAndSet(false, true)) {
                                    
                                    // The stored temporary chain is shown only if its last element
                                    // equals the failing certificate; otherwise the panel shows
                                    // just the failing certificate. Example: a chain [A, B, C]
                                    // where C equals the failure shows all three, and a chain
                                    // whose last element differs shows only the failure.
                                    var fail = teamServer.getHint("hintServerCertChainTemp", DesktopTrustStoreInfo.EMPTY_CHAIN);
                                    X509Certificate failure = ocert.get();
                                    if(fail.length > 0) {
                                        if(!Objects.equals(fail[fail.length - 1], failure)) {
                                            fail = new X509Certificate[]{failure};
                                        }
                                    } else {
                                        fail = new X509Certificate[]{failure};
                                    }
                                    
                                    X509Certificate[] toAccept = fail;
                                    
                                    // The panel compares the chain against the desktop trust store
                                    // and completes with the user's Acceptance.
                                    MVCertificatePanel panel = new MVCertificatePanel();
                                    DesktopTrustStoreInfo stinfo = DesktopTrustStoreInfo.getDefault();
                                    KeyStore store = stinfo.getTrustStore();
                                    CompletableFuture<Acceptance> future = panel.getCompletableFuture(server.toString(), fail, store);
                                    
                                    future.thenAcceptAsync((a) -> {
                                        // The decision is recorded whether accepted or rejected,
                                        // so a rejection also prevents further prompts for this
                                        // server.
                                        server.setHint("hintCertificateErrorCallbackAcceptance", new AcceptanceInfo(failure, a));

                                        if(a.Accepted) {
                                            // When the user chose to store the certificate, the
                                            // trust store is persisted. A persist failure is
                                            // logged and the acceptance still proceeds.
                                            if(a.Store) {
                                                try {
                                                    stinfo.store();
                                                } catch (Exception ex) {
                                                    LoggingManager mgr = LoggingManager.getDefault();
                                                    mgr.standard().log(BROWSER.level(SEVERE), ex.getLocalizedMessage(), ex);
                                                }
                                            }

                                            // The accepted chain is recorded on the server, and
                                            // load retries the navigation.
                                            server.setHint("hintServerCertChain", toAccept);
                                            load();
                                        }
                                    }, ExecutorServices.getDefault().getService()).exceptionally((ex) -> {
                                        LoggingManager mgr = LoggingManager.getDefault();
                                        mgr.standard().log(BROWSER.level(SEVERE), ex.getLocalizedMessage(), ex);
                                        return null;
                                    }).thenRun(() -> {
                                        // Runs after success and after a logged failure alike,
                                        // since exceptionally turns errors into null, so a new
                                        // prompt is possible afterwards.
                                        consideringCertificate.set(false);
                                    }); 
                                } else {
                                    // Browser actions are submitted to the browser service rather
                                    // than called on the lookup's completion thread.
                                    getBrowserService().submit((action::deny));
                                }
                            } else if(info.acceptance.Accepted){
                                getBrowserService().submit((action::allow));
                            } else {
                                getBrowserService().submit((action::deny));
                            }
                        } else {
                            getBrowserService().submit((action::deny));
                        }
                    } catch (IllegalStateException ignore) {
                    } catch (Exception e) {
                        LoggingManager mgr = LoggingManager.getDefault();
                        mgr.standard().log(BROWSER.level(SEVERE), e.getLocalizedMessage(), e);
                    }
                });
            }
        }
        
        /**
         * Decides whether a navigation proceeds inside this view (start) or is ignored. Links to
         * other servers or non-server hosts are answered from external, and may retarget this
         * frame asynchronously.
         */
        private StartNavigationCallback.Response tell(StartNavigationCallback.Params params) {
            String surl = params.url();
            boolean browse;
            // BlankURL matches "about:blank" anywhere in the URL; such navigations are ignored.
            if (BlankURL.test(surl)) {
                //derived from nav already initiated
                browse = false;
            } else if (MailURL.test(surl)) {
                //send directly to user agent
                try {
                    // mailto links are handed to the desktop mail client after cleanUp, and the
                    // page itself does not navigate.
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().mail(cleanUp(surl));
                    }
                } catch (URISyntaxException | IOException e) {
                    getLogger().log(BROWSER.level(WARNING), e.getLocalizedMessage(), e);
                }
                browse = false;
            } else if (TelephoneURL.test(surl)) {
                //send directly to user agent to initiate call
                try {
                    // tel links go to Desktop.browse so the operating system handler can start the
                    // call; the page does not navigate.
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().browse(cleanUp(surl));
                    }
                } catch (URISyntaxException | IOException e) {
                    getLogger().log(BROWSER.level(WARNING), e.getLocalizedMessage(), e);
                }
                browse = false;
            } else {
                //all http and https
                GenesisServer server = getServer();
                try {
                    // Under requested encryption, any URL containing http but not https is ignored
                    // outright.
                    if(secMgr.isEncryptRequested() && (httpsViolation.test(surl))) {
                        // don't allow any http traffic if we need encryption and this isn't it
                        return StartNavigationCallback.Response.ignore();
                    }
                    // Parsing failures here fall to the final catch, which answers with external.
                    URL url = UrlUtils.create().spec(surl).url();
                    String host = url.getHost();
                    if (nonServerDomains.contains(host) || (nonServerDomains.contains("www." + host))) {
                        //if a previously determined non-server host - just browse
                        browse = external;
                    } else {
                        GenesisServer tserver = null;

                        // Only a hostname equal, ignoring case, to the current server's counts as
                        // this server. If that server is not Online, the link browses in this
                        // view; if it is Online, the decision moves to isBrowserPage below.
                        if (server != null && server.getHostname().equalsIgnoreCase(host)) {
                            tserver = server;
                            if (server.getState().not(Online)) {
                                //if the current server is offline, start browsing
                                //for screen/browser that presented link
                                browse = true;
                            } else {
                                browse = false;
                            }
                        } else {
                            browse = false;
                        }

                        //not our server or our server is offline
                        if (!browse) {
                            // A host that is not the frame's own server needs a server lookup.
                            if (tserver == null) { //not already tagged as our server or offline
                                //will need to check for an already existent server
                                if (params.isMainFrame()) { //we honor only this frame
                                    // The address bar shows the requested URL immediately on the
                                    // EDT, before the synchronous DNS-enabled lookup below.
                                    DesktopUtils.scheduleSwing(() -> addressBar.setText(surl)); //feedback immediately
                                    // This lookup runs only for main-frame navigations; subframes
                                    // take the cheaper lookup without DNS further down.
                                    tserver = mgr.find(byURL(url).dns(true));
                                    if (tserver == null) {
                                        //could be IPv6
                                        String ipv6 = NetworkUtils.extractIPv6(url.getHost());
                                        host = ipv6 == null ? host : ipv6;
                                        final String fhost = host;
                                        final String furl = surl;
                                        final boolean fexternal = external;
                                        //doesn't exist
                                        var creation = new GenesisServerManager.CreationRequest(fhost, GenesisServer.class, false, "discoveredByWebBrowser");
                                        // The probe runs asynchronously. A host that answers as a
                                        // server gets a new server, and the frame is retargeted to
                                        // it on the EDT; a host that does not is remembered in
                                        // nonServerDomains.
                                        mgr.isServerAsync(byURL(url).probe(true)).thenAccept((probe) -> {
                                            if(probe) {
                                                // An alias supplied by the manager becomes
                                                // certificate credentials with hintCertLogin set on
                                                // the new server.
                                                String alias = mgr.consumeAlias();
                                                try {
                                                    GenesisServer nserver = mgr.createServer(creation);
                                                    if (alias != null) {
                                                        nserver.setCredentials(new CertificateCredentials(alias));
                                                        nserver.setHint("hintCertLogin", true);
                                                    }
                                                    DesktopUtils.scheduleSwing(() -> {
                                                        if (nserver != null) {
                                                            setTarget(furl);
                                                            setValue(HINT_LOADED, false);
                                                            setServer(nserver);
                                                        }
                                                    });
                                                } catch (InterruptedException | ExecutionException ex) {
                                                    getLogger().log(BROWSER, ex.getLocalizedMessage(), ex);
                                                    LogMessageBuilder.create(SEVERE).debug().error(ex).log();
                                                }
                                            } else {
                                                nonServerDomains.add(creation.hostname);
                                            }
                                        });
                                    } else if(server == null) {
                                        // A frame with no server adopts the existing server found
                                        // for this URL, retargeting and resetting HINT_LOADED so
                                        // accept loads it.
                                        final GenesisServer fserver = tserver;
                                        //currently no server specified - add this one
                                        DesktopUtils.scheduleSwing(() -> {
                                            setTarget(surl);
                                            setValue(HINT_LOADED, false);
                                            setServer(fserver);
                                        });
                                    }
                                } else {
                                    // Subframe lookups use no DNS and never create or adopt
                                    // servers.
                                    tserver = mgr.find(byURL(url).dns(false));
                                }
                            }
                            
                            // Only the frame's own server continues to the isBrowserPage check.
                            // Any other result, including null while a probe is still running,
                            // throws NewServerRequestException, which the catch below turns into
                            // the external answer.
                            if (server != null && server.equals(tserver)) {
                                //correct server - make sure it isn't a browser page
                                browse = isBrowserPage(url, server); //not a browser page - proceed
                            } else {
                                //different server
                                throw new NewServerRequestException(surl, host);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Every exception lands here, including NewServerRequestException and
                    // malformed URLs, so such navigations proceed in this view exactly when
                    // external is true.
                    browse = external;
                }
            }
            return browse ? StartNavigationCallback.Response.start() : StartNavigationCallback.Response.ignore();
        }

        /**
         * Popups are always suppressed as separate browser windows. With the menu visible the
         * popup's URL loads in this frame; otherwise DefaultBrowser opens a new frame on the EDT
         * and loads it there.
         */
        private CreatePopupCallback.Response tell(CreatePopupCallback.Params params) {
            if (isMenuEnabled()) {
                //just take contents and redirect into this window
                setTarget(params.targetUrl());
                load();
            } else {
                DesktopUtils.scheduleSwing(() -> {
                    InternalBrowserFrame mbrowser = DefaultBrowser.openNewWindow(params.targetUrl(), InternalBrowserFrame.this);
                    if (mbrowser != null) {
                        mbrowser.load();
                    }
                });
            }

            return CreatePopupCallback.Response.suppress();
        }

        /**
         * Picks a client certificate automatically when the host's server uses certificate
         * credentials whose alias exists in the identity store, and one offered certificate
         * resolves to that alias. Otherwise the user is prompted on the EDT.
         */
        private void tell(SelectClientCertificateCallback.Params params, SelectClientCertificateCallback.Action action) {
            List<Certificate> certlist = params.certificates();
            Certificate cert = null;

            GenesisServerManager mgr = GenesisServerManager.getDefault();
            String hostname = params.hostPort().host().value();
            try { 
                // Any failure during automatic matching is swallowed and leads to the prompt.
                GenesisServer server = mgr.find(byNameOrURL(hostname));
                if (server != null) {
                    PasswordAuthentication pa = server.getAuthentication();
                    if (CertificateCredentials.isCertificateCredentials(pa)) {
                        String alias = pa.getUserName();
                        SSLManager sslmgr = SSLManager.getSingletonInstance();
                        KeyStoreManager ksmgr = sslmgr.getKeyStoreManager();
                        KeyStore ir = ksmgr.getIdentityStore();
                        // The alias must exist in the identity store before the offered
                        // certificates are compared with it.
                        if (ir.getCertificate(alias) != null) {
                            // The loop stops at the first certificate whose alias matches, so with
                            // duplicates the earliest one offered wins.
                            for (Iterator<Certificate> iterator = certlist.iterator(); (cert == null) && iterator.hasNext();) {
                                Certificate chosen = iterator.next();

                                Optional<X509Certificate> oxcert = chosen.toX509Certificate();
                                if (oxcert.isPresent()) {
                                    X509Certificate xcert = oxcert.get();
                                    // An offered certificate's alias comes from the identity
                                    // store, falling back to its common name. Example: a
                                    // certificate not in the store with CN "op1" matches
                                    // credentials whose user name is "op1".
                                    String xalias = CertificateUtils.getAlias(xcert, ir);
                                    if (xalias == null) {
                                        xalias = KeyStoreManager.getCommonName(xcert);
                                    }

                                    if (Objects.equals(xalias, alias)) {
                                        cert = chosen;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }

            //not already chosen, so prompt
            int selected = -1;
            // The index refers to the browser's own certificate list, which is what action.select
            // expects.
            if (cert != null) {
                selected = certlist.indexOf(cert);
            }

            if (selected >= 0) {
                action.select(selected);
            } else {
                //the dialog is shown on the EDT
                ArrayList<X509Certificate> acceptable = new ArrayList<>(certlist.size());
                // Only certificates convertible to X509 are offered in the dialog.
                for (Certificate scert : certlist) {
                    Optional<X509Certificate> oacert = scert.toX509Certificate();
                    if (oacert.isPresent()) {
                        acceptable.add(oacert.get());
                    }
                }

                X509Certificate[] xcertlist = acceptable.toArray(new X509Certificate[acceptable.size()]);
                SwingUtilities.invokeLater(() -> {
                    int result;
                    RequestAuthenticationDialog dialog = new RequestAuthenticationDialog(DialogUtils.getWindowForComponent(InternalBrowserFrame.this),
                            Dialog.DEFAULT_MODALITY_TYPE, hostname, xcertlist);
                    dialog.setLocationRelativeTo(InternalBrowserFrame.this);
                    result = -1;
                    // The dialog is modal. The chosen certificate is located in the acceptable
                    // list, and dismissing the dialog or making no selection cancels the request.
                    if (dialog.showDialog() == JOptionPane.OK_OPTION) {
                        X509Certificate xcert = dialog.getSelection();
                        result = acceptable.indexOf(xcert);
                    }

                    if (result >= 0) {
                        action.select(result);
                    } else {
                        action.cancel();
                    }
                });
            }
        }

        /**
         * Only image context menus do anything, and only when the context menu is enabled. They
         * show a one-item Swing popup that opens the image in a new frame with its menu hidden.
         */
        private void tell(ShowContextMenuCallback.Params params, ShowContextMenuCallback.Action action) {
            try {
                MediaType type = params.mediaType();
                switch (type) {
                    case IMAGE -> {
                        if (isContextMenuEnabled()) {
                            String imageUrl = params.srcUrl();
                            if (!ComponentUtils.isBlank(imageUrl)) {
                                // The action runs later on the EDT when clicked and captures
                                // imageUrl, so it does not depend on the callback params staying
                                // valid.
                                JMenuItem item = new JMenuItem(new AbstractAction("View image...") {
                                    @Override
                                    public void actionPerformed(ActionEvent evt) {
                                        //open the image in a new window without a menu
                                        InternalBrowserFrame pane = DefaultBrowser.openNewWindow(imageUrl,
                                                InternalBrowserFrame.this);
                                        if (pane != null) {
                                            pane.setMenuEnabled(false);
                                        }
                                    }
                                });

                                JPopupMenu menu = new JPopupMenu();
                                menu.add(item);
                                Point jpoint = params.location();
                                // Shown on the EDT at the browser-reported location, relative to
                                // the view.
                                SwingUtilities.invokeLater(() -> menu.show(view, jpoint.x(), jpoint.y()));
                            }
                        }
                    }
                    default ->  {}
                }
            } finally {
                // The finally block answers the callback in every case, including when a Swing
                // menu is shown instead.
                action.close();
            }
        }

        private void tell(OpenFileCallback.Params params, OpenFileCallback.Action action) {
            // Without a server the previous open-file callback handles the request, if one
            // existed.
            if (getServer() == null) {
                delegate.ifPresent((cb) -> cb.on(params, action));
            } else {                
                // The last chosen file is remembered per page input. The cookie key is
                // "openfilecb." plus the page's localStorage activeFileInput value, stored under
                // the "global" grouping.
                String grouping = "global";
                String cookiekey = "openfilecb";
                cookiekey += ".";
                
                // The script returns an empty string if localStorage is unavailable or the item is
                // missing. Example: a page storing "firmware" yields key "openfilecb.firmware".
                String afi = browser.mainFrame().map((Frame frame) -> (String) frame.executeJavaScript(
                        "try{localStorage.getItem('activeFileInput')||''}catch(e){''}")).orElse("");
                // An empty value maps to "openfilecb._default_", so pages without the item share
                // one remembered path.
                if(afi.isEmpty()) {
                    afi = "_default_";
                }
                cookiekey += afi;
                Cookie cookie = DesktopCookieManager.getDefault().read(grouping, cookiekey);
                // The cookie content is an absolute path string written after a previous approval.
                Path previous = cookie == null ? null : Paths.get(cookie.getContent());

                JFileChooser chooser = new JFileChooser();
                // A remembered directory becomes the chooser's start location. A remembered file
                // starts in its parent and is preselected if it still exists as a file.
                if (previous != null) {
                    var file = previous.toFile();
                    chooser.setCurrentDirectory(file.isDirectory() ? file : file.getParentFile());
                    if(file.isFile()) {
                        chooser.setSelectedFile(file);
                    }
                }
                
                List<String> extensions = params.acceptableExtensions();
                // A filter is applied only when the page names extensions. The page's acceptAll
                // flag then decides whether the all-files filter stays.
                if(!extensions.isEmpty()) {
                    chooser.resetChoosableFileFilters();
                    chooser.setAcceptAllFileFilterUsed(params.acceptAll());
                    chooser.setFileFilter(new FileNameExtensionFilter(
                            params.filterDescription().isEmpty() ? "Accepted files" : params.filterDescription(),
                            extensions.toArray(new String[0])
                    ));
                }
                // The dialog has no parent component and blocks the calling thread until the user
                // answers.
                int result = chooser.showOpenDialog(null);
                if (result == JFileChooser.APPROVE_OPTION) {
                    var selected = chooser.getSelectedFile();
                    // Only an approved selection is remembered; cancelling keeps the old cookie.
                    DesktopCookieManager.getDefault().write(grouping,
                            new Cookie(cookiekey, selected.toPath().toAbsolutePath().toString()));
                    action.open(selected.toPath());
                } else {
                    action.cancel();
                }
            }
        }

        //the browser never stores credentials
        private void on(SavePasswordCallback.Params params, SavePasswordCallback.Action action) {
            action.neverSave();
        }

        /**
         * Offers to save card data are declined, as are password offers above.
         */
        private void on(SaveCreditCardCallback.Params params, SaveCreditCardCallback.Action action) {
            action.decline();
        }

        /**
         * Offers to update a stored password are ignored.
         */
        private void on(UpdatePasswordCallback.Params params, UpdatePasswordCallback.Action action) {
            action.ignore();
        }
        
        /**
         * Reacts only when the finished navigation belongs to the main frame and carries an error
         * value. ABORTED may close the frame or click reload, and OK updates the address bar.
         */
        private void on(NavigationFinished event) {
            AtomicBoolean handled = new AtomicBoolean(false);
            try {
                NetError error = event.error();
                if (error != null && event.frame().isMain()) {
                    String eurl = event.url();
                    switch (error) {
                        // Here the aborted URL belongs to an Online known server.
                        case ABORTED -> {
                            //occurs when asynch transitions in progress
                            
                            //if trying to browse to an already active site, but no longer active (switched/about to be disposed)
                            Optional.ofNullable(mgr.find(byNameOrURL(eurl).dns(false))).ifPresent(s -> {
                                if (s.getState().is(Online)) {
                                    //likely stopped loading intentionally (only server connection is allowed), so abort
                                    Navigation nav = event.navigation();
                                    // No load in progress and no earlier history entry means there
                                    // is nothing to return to, so the whole frame is disposed.
                                    if ((!nav.isLoading()) && (nav.currentEntryIndex() <= 0)) {
                                        //terminate outright to exit browser window
                                        handled.set(true);
                                        // handled is an AtomicBoolean because it is set inside a
                                        // lambda; once set, the retry and the store refresh below
                                        // are skipped.
                                        CompletableFuture.runAsync(InternalBrowserFrame.this::dispose, getBrowserService());
                                    }
                                }
                            });

                            if(!handled.get()) {
                                GenesisServer server = getServer();
                                // For a QServer the aborted load is retried by clicking the reload
                                // button on the EDT.
                                if(server != null && server.getClass() == QServer.class) {
                                    resolveQ();
                                }
                            }

                        }
                        // The address bar follows successful main-frame navigations.
                        case OK ->  {
                            DesktopUtils.scheduleSwing(() -> addressBar.setText(eurl));
                        }
                        default ->  {}
                    }

                    // Back/forward/reload flags are refreshed unless the frame was disposed above
                    // or earlier.
                    if (!handled.get()) {
                        if(!isDisposed()) {
                            updateNavigationStores();
                        }
                    }
                }
            } catch (IllegalStateException ignore) {
                //cannot retrieve -- no main frame
            }
        }

        /**
         * After a full load, the old find highlight is cleared and the find panel closed, since
         * its matches belong to the previous page.
         */
        private void on(LoadFinished event) {
            if(!isDisposed()) {
                updateNavigationStores();  //we suffer multiple calls over time - well worth it
                finder.stopFindingAndClearSelection();
                SwingUtilities.invokeLater(InternalBrowserFrame.this.findPanel::close);
            }
        }

        /**
         * The frame lookup is wrapped in OptionalSupplier, so a frame that no longer exists reads
         * as empty instead of throwing.
         */
        private void on(FrameLoadFinished event) {
            complete(event.url(), NetError.OK, new OptionalSupplier<>(() -> Optional.ofNullable(event.frame())));
        }

        /**
         * Failures share the same completion path; complete only acts on the error value OK.
         */
        private void on(FrameLoadFailed event) {
            complete(event.url(), event.error(), new OptionalSupplier<>(() -> Optional.ofNullable(event.frame())));
        }

        /**
         * Blank titles are ignored, so a page without a title keeps the previous one.
         */
        private void on(TitleChanged event) {
            String title = event.title();
            if(!ComponentUtils.isBlank(title)) {
                store.add(new KeyValue(TITLE, title));
                setNativeTitle(title);
            }
        }
        
        /**
         * Common completion for frame loads. Any result, even a failure, sets HINT_LOADED, so
         * later state changes only refresh buttons instead of reloading.
         */
        private void complete(String loadedURL, NetError error, Supplier<Optional<Frame>> opframe) {
            if(!isDisposed()) {
                updateNavigationStores(); //we suffer multiple calls over time - well worth it
                setValue(HINT_LOADED, true);
                switch (error) {
                    case OK ->  {
                        // about:blank loads are skipped entirely.
                        if (BlankURL.test(loadedURL)) {
                            //ignore for now - revisit although this is a transition from associated server
                        } else { //all http(s), file, mailto, and telephone
                            // Strings java.net.URL cannot parse, such as a scheme without a
                            // handler, end in the MalformedURLException catch and skip everything
                            // below.
                            try {
                                //verify that it is a good url
                                URL url = new URL(loadedURL);
                                
                                //if any main frame - reset displayed address
                                ifPresent(opframe, f -> {
                                    if (f.isMain()) {
                                        // Only the main frame's URL is stored. getURL, Reload and
                                        // serialization read it, and load compares against it.
                                        store.add(new KeyValue(URL, loadedURL));
                                        //set on EDT
                                        DesktopUtils.scheduleSwing(() -> {
                                            addressBar.setText(loadedURL);
                                            // A nested invokeLater runs the tooltip update after
                                            // the address text has been set.
                                            SwingUtilities.invokeLater(() -> updateToolTip());
                                        });
                                    }
                                });

                                //if naupg in url of a known server, scroll progress and run the file input script
                                if (loadedURL.toLowerCase().matches(".*naupg.*")) {
                                    // The upgrade handling applies only when the URL contains
                                    // "naupg" in any case and belongs to a known server.
                                    Optional<GenesisServer> optServer = Optional.ofNullable(mgr.find(byNameOrURL(loadedURL)));
                                    optServer.ifPresent((s) -> {
                                        try {   //ensure scrolled to bottom (upg)
                                            // Scrolls the page's "progress" element to its bottom.
                                            // A frame that disappears throws
                                            // IllegalStateException, which is ignored.
                                            opframe.get().ifPresent(frame -> {
                                                frame.executeJavaScript("var div = document.getElementById(\"progress\"); div.scrollTop = div.scrollHeight;");
                                            });
                                        } catch (IllegalStateException ignore) {
                                        }

                                        try {
                                            opframe.get().ifPresent(frame -> {
                                                // The file-input script is injected only if it was
                                                // read at class load.
                                                ACTIVE_FILE_INPUT_JS.ifPresent(js -> {
                                                    frame.executeJavaScript(js);
                                                });
                                            });
                                        } catch (IllegalStateException ignore) {
                                        }
                                    });
                                }

                                //if our main frame - take web page title
                                ifPresent(opframe, f -> {
                                    if (f.isMain()) {
                                        // The browser's current title is stored and applied for
                                        // main-frame loads.
                                        String title = browser.title();
                                        store.add(new KeyValue(TITLE, title));
                                        setNativeTitle(title);
                                    }
                                });
                            } catch (MalformedURLException ignore) {  //not a standard url
                            }
                        }
                    }
                    default ->  {}
                }
            }
            // The buttons are refreshed even when the frame is disposed, which keeps them disabled
            // consistently.
            updateNavButtons();
        }

        /**
         * Returns true to let this view navigate. Returns false when DefaultBrowser handles the
         * URL elsewhere, as a plugin or an explicit applet, and then starts that handling in the
         * background. Browser implementations other than DefaultBrowser always get true.
         */
        private boolean isBrowserPage(URL url, GenesisServer server) {
            com.sybero.desktop.util.Browser browser = server.getBrowser();
            if (browser instanceof DefaultBrowser) {
                DefaultBrowser dbrowser = (DefaultBrowser) browser;
                final boolean isQ = server.getClass() == QServer.class;
                // Plugin URLs go to DefaultBrowser.browse off the calling thread. For a QServer
                // the reload button is also clicked.
                if (dbrowser.isPluginActivated(url)) {
                    final URL furl = url;
                    CompletableFuture.runAsync(() -> {
                        dbrowser.browse(furl.toString(), InternalBrowserFrame.this);
                    }, ExecutorServices.getDefault().getService());

                    if (isQ) {
                        resolveQ();
                    }
                    return false;
                } else if (dbrowser.isAppletExplicit(url)) {
                    // Explicit applets fetch their descriptor in the background and then open a
                    // new window on the EDT. Checked failures are logged, and anything else
                    // reaches the exceptionally handler.
                    final URL furl = url;
                    CompletableFuture.runAsync(() -> {
                        try {
                            AppletDescriptor desc = dbrowser.getDescriptor(furl);
                            DesktopUtils.scheduleSwing(() -> {
                                dbrowser.openNewWindow(furl, desc, InternalBrowserFrame.this);
                            });
                        } catch (AuthenticationFailureException | IOException | TimeoutException | InterruptedException | SecurityRequirementException ex) {
                            getLogger().log(BROWSER.level(SEVERE), ex.getLocalizedMessage(), ex);
                        }
                    }, ExecutorServices.getDefault().getService()).exceptionally(cause -> {
                        getLogger().log(BROWSER.level(SEVERE), cause.toString(), cause);
                        return null;
                    });

                    if (isQ) {
                        resolveQ();
                    }
                    return false;
                } else {
                    // Ordinary pages of the frame's own server stay in this view.
                    return true;
                }
            } else {
                //non-default browser implementation
                //revisit how to handle
                return true;
            }
        }
        
        /**
         * Skipped after a crash. Runs on the browser service because it queries the Navigation
         * object, then refreshes the buttons.
         */
        private void updateNavigationStores() {
            if(!isCrashed()) {
                CompletableFuture.runAsync(() -> {
                    try {
                        // Example: history [about:blank, page1] at index 1 has about:blank as its
                        // previous entry, so backward is false even though canGoBack is true.
                        int currentEntryIndex = navigation.currentEntryIndex();
                        
                        // The URL of the entry before the current one (index - 1), not the next
                        // entry.
                        String previousURL = currentEntryIndex > 0 ?
                                navigation.entryAtIndex(navigation.currentEntryIndex() - 1).url() :
                                null;

                        //backward if -->
                        //(1) there is a previous entry
                        //(2) previous entry is not about:blank
                        //(3) navigation allows going back
                        boolean backward = (currentEntryIndex > 0) &&
                            (previousURL != null) &&
                            (!BlankURL.test(previousURL)) &&
                            (navigation.canGoBack());

                        boolean forward = navigation.canGoForward();

                        // Reload is possible whenever any history entry exists.
                        boolean reload = navigation.entryCount() > 0;

                        KeyValue backNav = new KeyValue(BACKWARD, backward);
                        KeyValue forwardNav = new KeyValue(FORWARD, forward);
                        KeyValue reloadNav = new KeyValue(RELOAD, reload);
                        // All three flags are written in one synchronized add, so updateNavButtons
                        // never reads a mix of old and new values.
                        store.add(backNav, forwardNav, reloadNav);
                    
                    } catch (RuntimeException e) {
                        LogMessageBuilder.create(WARNING).debug().error(e).log();
                    }

                    // Runs even when reading navigation failed, so the buttons fall back to
                    // whatever flags are stored.
                    updateNavButtons();
                }, InternalBrowserFrame.getBrowserService());
            }
        }

        /**
         * doClick runs the reload button's listeners on the EDT as a real click would.
         */
        private void resolveQ() {
            SwingUtilities.invokeLater(() -> reloadButton.doClick());
        }
    }

    /**
     * Signals a navigation toward a server other than the frame's. The start-navigation handler
     * throws it and catches it itself, and answers with external.
     */
    private static class NewServerRequestException extends Exception {
        final String url;
        final String host;
        public NewServerRequestException(String url, String host) {
            this.url = url;
            this.host = host;
        }
    }

    /**
     * Template for the navigation buttons. If isNavigable allows it, the action disables itself;
     * after a crash it only refreshes buttons. Otherwise, on the browser service, it ensures a
     * one-shot NavigationFinished subscription exists and then calls navigate.
     */
    private abstract class NavigationAction extends AbstractAction {
        /**
         * Reused while still subscribed, so rapid repeated clicks do not stack listeners; the
         * listener unsubscribes itself on the first NavigationFinished.
         */
        private Subscription finished = null;
        
        public NavigationAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (isNavigable()) {
                setEnabled(false); //prevent double clicking and other button abuse issues
                if(isCrashed()) {
                    updateNavButtons();
                } else {
                    // Nothing happens while the view has not been created yet.
                    getView().ifPresent((brview) -> {
                        CompletableFuture.runAsync(() -> {
                            var browser = brview.getBrowser();
                            var nav = browser.navigation();

                            //subscribe for the finish of this navigation if not already subscribed
                            if ((finished == null) || finished.isUnsubscribed()) {
                                finished = nav.on(NavigationFinished.class, (event) -> {
                                    updateNavButtons();
                                    finished.unsubscribe();
                                });
                            }

                            navigate(nav);
                        }, getBrowserService());
                    });
                }
            }
        }

        protected abstract boolean isNavigable();

        /** Require execution in the browser service thread context. */
        protected abstract void navigate(Navigation navigation);
    }

    /**
     * hardReload is fixed per instance. tempHardReload holds the Ctrl state of the current event
     * and is reset after each navigate.
     */
    private class Reload extends NavigationAction {
        private final boolean hardReload;
        private boolean tempHardReload = false;
        public Reload(boolean hardReload) {
            super("Reload");
            this.hardReload = hardReload;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (evt != null) {
                // Example: clicking the reload button with Ctrl held sets the flag, so navigate
                // uses reloadIgnoringCache.
                tempHardReload = checkMod(evt.getModifiers(), InputEvent.CTRL_MASK);
            }
            super.actionPerformed(evt);
        }

        @Override
        protected boolean isNavigable() {
            return true;
        }

        @Override
        protected void navigate(Navigation navigation) {
            // The route depends on the URL: a URL containing "/pba/" does nothing, a URL in the
            // query-exclusion list is reloaded without its query, and every other URL gets a
            // normal or cache-ignoring reload.
            String surl = store.getOrDefault(URL, getTarget());
            boolean hard = hardReload || tempHardReload;
            try {
                if (domainExclusions.test(surl)) {
                    //nothing
                } else if (queryExclusions.test(surl)) {
                    navigateQuery(navigation, hard);
                } else {
                    reloadImpl(navigation, hard);
                }
            } finally {
                // Reset in finally, so one Ctrl-click never leaks into the next plain reload.
                tempHardReload = false;
            }
        }
        
        protected void reloadImpl(Navigation navigation, boolean hard) {
            if (hard) {
                navigation.reloadIgnoringCache();
            } else {
                navigation.reload();
            }
        }

        /**
         * Reloads a query-excluded page without its query by setting the target and calling load.
         * With no stored URL, or on any failure, it falls back to a plain reload.
         */
        protected void navigateQuery(Navigation navigation, boolean hard) {
            String surl = store.getOrDefault(URL, "");
            if (surl.isEmpty()) {
                reloadImpl(navigation, hard);
            } else {
                try {
                    URL surrogate = UrlUtils.create().spec(surl).url();
                    String query = surrogate.getQuery();
                    if ((query != null) && !query.isEmpty()) {
                        URI uri = surrogate.toURI();
                        surrogate = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toURL();
                    }
                    // Because the stored URL still has its query, load sees a different URL and
                    // issues loadUrl.
                    setTarget(surrogate);
                    load();
                } catch (Exception ignore) {
                    reloadImpl(navigation, hard);
                }
            }
        }

        private boolean checkMod(int modifiers, int mask) {
            return (modifiers & mask) == mask;
        }
    }

    private class Back extends NavigationAction {
        public Back() {
            super("Back");
        }

        @Override
        protected void navigate(Navigation navigation) {
            navigation.goBack();
        }

        @Override
        protected boolean isNavigable() {
            // A missing flag counts as navigable, so the first click before any store update still
            // tries goBack.
            return store.getOrDefault(BACKWARD, true); //prefer disabled/error
        }
    }

    private class Forward extends NavigationAction {
        public Forward() {
            super("Forward");
        }
        
        @Override
        protected void navigate(Navigation navigation) {
            navigation.goForward();
        }
        
        @Override
        protected boolean isNavigable() {
            return store.getOrDefault(FORWARD, true); //prefer disabled/error
        }
    }

    /**
     * Drives in-page search through the browser's TextFinder. Searches are always case-insensitive
     * and run on the browser service, and match counts return to the find panel on the EDT.
     */
    private class FindAction extends AbstractAction implements DocumentListener {
        public FindAction() {
            super("Find");
        }
        
        /**
         * Empty text clears the selection and the count; otherwise the search runs with the given
         * options and found receives the result.
         */
        public void search(FindOptions options) {
            getView().ifPresent(bview -> {
                String searchFor = findPanel.getText();
                if (searchFor.isEmpty()) {
                    CompletableFuture.runAsync(() -> {
                        var browser = bview.getBrowser();
                        var textFinder = browser.textFinder();
                        textFinder.stopFindingAndClearSelection();
                    }, getBrowserService()).thenRunAsync(InternalBrowserFrame.this.findPanel::clearCount,  SwingUtilities::invokeLater);
                } else {
                    CompletableFuture.runAsync(() -> {
                        var browser = bview.getBrowser();
                        var textFinder = browser.textFinder();
                        textFinder.find(searchFor, options, this::found);
                    }, getBrowserService());
                }
            });
        }
        
        /**
         * Zero or fewer matches clear the count. Otherwise the panel shows the selected index and
         * the total, for example selected 2 of count 5.
         */
        private void found(FindResult result) {
            if(result.numberOfMatches() <= 0) {
                SwingUtilities.invokeLater(findPanel::clearCount);
            } else {
                int count = result.numberOfMatches();
                int selected = result.selectedMatch();

                SwingUtilities.invokeLater(() -> findPanel.setCount(selected, count));
            }
        }

        /**
         * Every invocation first opens and focuses the panel. Only the commands actionUp,
         * actionDown and actionClose do more, so Ctrl+F and the menu item just open it.
         */
        @Override
        public final void actionPerformed(ActionEvent evt) {
            findPanel.open();
            findPanel.focusTextField();

            String command = evt.getActionCommand();
            if(command != null) {
                switch (command) {
                    case "actionUp" -> up();
                    case "actionDown" -> down();
                    case "actionClose" -> {
                        getView().ifPresent(bview -> {
                            CompletableFuture.runAsync(() -> {
                                var browser = bview.getBrowser();
                                var textFinder = browser.textFinder();
                                textFinder.stopFindingAndClearSelection();
                            }, getBrowserService()).thenRunAsync(findPanel::clearCount,  SwingUtilities::invokeLater);
                        });
                    }
                }
            }
        }
        
        /**
         * Searching again with the same text steps to the previous match; down steps to the next
         * one.
         */
        public void up() { //case cannot be manually invoked as it remains insensitive
            search(FindOptions.newBuilder().matchCase(false).searchBackward(true).build());
        }

        public void down() { //case cannot be manually invoked as it remains insensitive
            search(FindOptions.newBuilder().matchCase(false).searchBackward(false).build());
        }
        
        /**
         * Each edit restarts a forward search with the new text, so results follow typing.
         */
        @Override
        public void insertUpdate(DocumentEvent e) {
            search(FindOptions.newBuilder().matchCase(false).searchBackward(false).build());
        }
        
        @Override
        public void removeUpdate(DocumentEvent e) {
            search(FindOptions.newBuilder().matchCase(false).searchBackward(false).build());
        }
        
        @Override
        public void changedUpdate(DocumentEvent e) {
            //plain text - no style changes
        }
    }

    /**
     * Saves the page as complete HTML with an asset folder. It proposes a name from the title, or
     * from the target if the title is not a valid path, confirms before overwriting, and logs the
     * outcome.
     */
    private class SaveAction extends AbstractAction {
        public SaveAction() {
            super("Save As...");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // The first save in the process starts in the user data directory; later saves start
            // from the last saved path.
            Path rootDir = getCurrentPath();
            if(rootDir == null) {
                FileManager fmgr = FileManager.getDefault();
                rootDir = fmgr.getUserDataPath().normalize();
                setCurrentPath(rootDir);
            }
            
            try {
                rootDir = rootDir.resolve(getTitle());
            } catch (InvalidPathException ipe) {
                try {
                    rootDir = rootDir.resolve(getTarget());
                } catch (InvalidPathException ignore) {}
            }
            
            // ".html" is appended when missing. Example: title "Status" gives "Status.html" in the
            // start directory.
            if(!rootDir.getFileName().toString().toLowerCase().endsWith(".html")) {
                rootDir = Paths.get(rootDir.toString() + ".html");
            }
            File currentDir = rootDir.toFile();
            JFileChooser chooser = new FileManager.Selector(currentDir);
            chooser.setSelectedFile(currentDir);
            chooser.setDialogTitle("Save As");

            int result = chooser.showSaveDialog(getContentPane());
            if (JFileChooser.APPROVE_OPTION == result) {
                File potentialFile = chooser.getSelectedFile();
                //let the handler ensure existence and premissions
                if (potentialFile != null) {
                    // 0 equals JOptionPane.YES_OPTION, so a file that does not exist yet counts as
                    // a yes.
                    int response = 0; //currently defaults to file doesn't exist
                    
                    // The chosen file is normalized to ".html" again, so a typed name such as
                    // "report" saves as "report.html".
                    Path target = Paths.get(potentialFile.getAbsolutePath());
                    if(!target.getFileName().toString().toLowerCase().endsWith(".html")) {
                        target = Paths.get(target.toString() + ".html");
                    }
                    if(Files.exists(target)) {
                        String[] messages = {potentialFile.getName() + " already exists.", "Do you want to replace it?"};
                        response = JOptionPane.showConfirmDialog(getContentPane(), messages,
                                "Confirm Save As", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    }

                    if (response == 0) {
                        File tmpFile = target.toFile();
                        setCurrentPath(tmpFile.toPath());
                        String baseName = tmpFile.getName(); //name including extension, but do not count trailing extensions as extension
                        // The asset folder name stops at the first dot. Example: "report.v2.html"
                        // stores its assets in a sibling folder named "report".
                        int index = baseName.indexOf('.');
                        if(index >= 0) {
                            baseName = baseName.substring(0,index);
                        }
                        Path assetDir = target.getParent().resolve(baseName);

                        final Path fresult = target;
                        getView().ifPresent((brview) -> {
                            // saveWebPage runs on the browser service. The result is logged, and
                            // on failure shown as a visual error, on the EDT.
                            CompletableFuture.supplyAsync(() -> {
                                var browser = brview.getBrowser();
                                return browser.saveWebPage(fresult, assetDir, SavePageType.COMPLETE_HTML);
                            }, InternalBrowserFrame.getBrowserService()).thenAcceptAsync(completed -> {
                                LogMessageBuilder lmb = LogMessageBuilder.create(LevelInfo.FILE).operation("write");
                                lmb.add("save", "webpage").add(fresult);
                                if(completed) {
                                    lmb.success();
                                } else {
                                    lmb.failure();
                                }
                                lmb.log();
                                
                                if(!completed) {
                                    VisualLogBuilder vlb = VisualLogBuilder.create().message("Failed to save webpage.");
                                    LoggingManager loggingMGR = LoggingManager.getDefault();
                                    loggingMGR.log(Level.SEVERE, vlb);
                                }

                            }, SwingUtilities::invokeLater);
                        });
                    }
                }
            }
        }
    }

    /**
     * Persisted form of a browser window: the target URL and menu visibility, on top of the base
     * window data.
     */
    @PersistInfo(type = "browser")
    public static class BrowserWindowInfo extends WindowInfo implements ComponentBuilder {
        private static final long serialVersionUID = -855234549677462L;
        private final String target;
        /**
         * Boxed so an older form without the value reads as enabled; null counts as true wherever
         * it is read.
         */
        private Boolean menuEnabled = true;//compat

        public BrowserWindowInfo(InternalBrowserFrame frame) throws IllegalStateException {
            super(frame);

            setMenuEnabled(frame.isMenuEnabled());
            
            GenesisServer s = frame.getServer();
            String x = frame.getURL();
            if (s != null && (!(s instanceof LocalServer))) {
                try {
                    URL u = UrlUtils.create().spec(x).url(s);
                    //if a query, drop it
                    String q = u.getQuery();
                    if (!ComponentUtils.isBlank(q)) {
                        // Removes "?" plus the query text from the URL string, leaving the path
                        // and any fragment.
                        x = u.toString().replace("?" + q, "");
                    }
                } catch (Exception e) {
                    LogMessageBuilder.create().debug().error(e).log();
                }
            }
            target = x;
        }

        /**
         * The hash and equality use the target plus the base data; menu visibility is not part of
         * identity.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 67 * hash + Objects.hashCode(this.target);
            hash = hash + super.hashCode();
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final BrowserWindowInfo other = (BrowserWindowInfo) obj;
            if (!Objects.equals(this.target, other.getTarget())) {
                return false;
            }
            return super.equals(obj);
        }

        /**
         * Reads from JSON: a target string is required, and menuEnabled defaults to true when
         * absent.
         */
        public BrowserWindowInfo(JsonValue value) throws JsonSerializationException {
            super(value);
            JsonObject object = JsonUtils.requireObject(value);
            target = JsonUtils.requireString(object, key_target).getString();
            menuEnabled = object.getBoolean(key_menuEnabled, true);//compat
        }

        @Override
        public JsonObject getJsonValue() {
            SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder(super.getJsonValue());
            builder.add(key_target, target);
            // A null value is written as true, matching isMenuEnabled.
            builder.add(key_menuEnabled, menuEnabled == null ? true : menuEnabled);//compat
            return builder.build();
        }

        /**
         * The content form carries the target but not the menu flag.
         */
        @Override
        public JsonObject getContent() {
            SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder(super.getContent());
            builder.add(key_target, target);
            return builder.build();
        }

        public String getTarget() {
            return target;
        }
        
        public boolean isMenuEnabled() {
            //may need to modify if shared value allows for multiples
            return menuEnabled == null || menuEnabled;
        }
        
        public void setMenuEnabled(boolean enabled) {
            //may need to modify if shared value allows for multiples
            menuEnabled = enabled;
        }
        
        /**
         * Restoring creates a fresh, empty frame, and the stored data is then applied through
         * setSerializationData.
         */
        @Override
        public Supplier<Component> builder() {
            return () -> {
                return new InternalBrowserFrame();
            };
        }

        private static final String key_target = "target";
        private static final String key_menuEnabled = "menuEnabled";
    }

    private static Path getCurrentPath() {
        return currentPath;
    }

    /**
     * Static setter, so every frame shares one last-save location.
     */
    private static void setCurrentPath(Path currentPath) {
        InternalBrowserFrame.currentPath = currentPath;
    }
    
    /**
     * Wraps a frame lookup so an IllegalStateException, which JxBrowser raises when the frame is
     * gone, reads as an empty Optional.
     */
    static class OptionalSupplier<T> implements Supplier<Optional<T>> {
        private final Supplier<Optional<T>> delegate;
        public OptionalSupplier(Supplier<Optional<T>> delegate){
            this.delegate = delegate;
        }

        @Override
        public Optional<T> get() {
            try {
                return delegate.get();
            } catch (IllegalStateException e) {
                return Optional.ofNullable(null);
            }
        }
    }

    /**
     * Small thread-safe key/value map shared by the EDT and browser-service threads. Every method
     * synchronizes on the store instance.
     */
    static class InterchangeStore {
        private final Map<String, Object> database;

        public InterchangeStore() {
            this.database = new HashMap<>();
        }

        /**
         * Returns a fresh map holding only keys with non-null values, so callers apply their own
         * defaults with getOrDefault.
         */
        public synchronized Map<String, Object> get(String... paths) {
            Map<String, Object> returnMap = new HashMap<>();
            Object value;
            for(String path:paths) {
                value = database.get(path);
                if(value != null) {
                    returnMap.put(path, value);
                }
            }
            return returnMap;
        }

        /**
         * Absent and null values both yield the fallback. The cast is unchecked, so a stored value
         * of another type fails where the caller uses it.
         */
        public synchronized <T> T getOrDefault(String path, T fallback) {
            @SuppressWarnings("unchecked")
            T result = (T) database.get(path);
            return result == null ? fallback : result;
        }

        /**
         * Writes several pairs under one lock, letting a reader see them together.
         */
        public synchronized void add(KeyValue... pairs) {
            for(KeyValue entry:pairs) {
                database.put(entry.getPath(), entry.getValue());
            }
        }

        public synchronized void add(String path, Object value) {
            database.put(path, value);
        }

        public synchronized void clear() {
            database.clear();
        }

        public synchronized void remove(String path) {
            database.remove(path);
        }
    }

    /**
     * asPredicate uses find, so each pattern tests whether its text appears anywhere in the URL,
     * ignoring case.
     */
    private final Predicate<String> BlankURL = Pattern.compile(".*about:blank.*", CASE_INSENSITIVE).asPredicate();
    private final Predicate<String> MailURL = Pattern.compile("mailto:.*", CASE_INSENSITIVE).asPredicate();
    private final Predicate<String> TelephoneURL = Pattern.compile("tel:.*", CASE_INSENSITIVE).asPredicate();

    /**
     * Raw target as set by setTarget; getTargetURL resolves it against the server when loading.
     */
    String target = null;
    private final AtomicBoolean engineListenerInited = new AtomicBoolean(false);
    private final PropertyChangeListener engineListener;
    private final PropertyChangeListener serverStateListener;
    private boolean contextMenuEnabled = false;
    private final FindAction findAction = new FindAction();
    //find field customization - placeholder/hint text
    //may need wrapping
    private final FindPanel findPanel = new FindPanel();
    
    /**
     * Shows loading and error states for this frame and follows its server.
     */
    private final WindowHelper helper;
    private final InterchangeStore store = new InterchangeStore();
    /**
     * Completes on the EDT with the created view; load chains onto it.
     */
    private final CompletableFuture<BrowserView> viewBuilder;
    /**
     * Assigned on the EDT when the view is created and read from other threads through getView,
     * engineChange and dispose.
     */
    private BrowserView view = null;
    private final JPanel topPanel = new JPanel();
    
    private JTextField addressBar;
    private JButton backButton;
    private JLabel fillerLabel;
    private JMenuItem findItem;
    private JButton forwardButton;
    private JCheckBox forwardCheckBox;
    private JLabel jLabel1;
    private JCheckBox matchCaseCheckBox;
    private JMenuBar menuBar;
    private JButton reloadButton;
    private JMenuItem saveItem;
    private JPanel searchPanel;
    private JTextField searchTextField;
    
    static {
        Predicate<String> tDomainExclusions;
        tDomainExclusions = Pattern.compile("/pba/.*", CASE_INSENSITIVE).asPredicate();
        domainExclusions = tDomainExclusions;
    }

    static {
        Predicate<String> tQueryExclusions;
        {
            Function<String, Predicate<String>> convertor =
                    (String page) -> Pattern.compile(".*/" + page + ".*\\?.*", CASE_INSENSITIVE).asPredicate();
            Collection<Predicate<String>> exclusions = new LinkedList<>();
            exclusions.add(convertor.apply("naupg"));
            exclusions.add(convertor.apply("nasystemid"));
            exclusions.add(convertor.apply("nasavcfg"));
            exclusions.add(convertor.apply("debug"));
            exclusions.add(convertor.apply("nareboot"));
            exclusions.add(convertor.apply("licensing"));
            exclusions.add(convertor.apply("naregedt"));

            tQueryExclusions = (s) -> {
                boolean excluded = false;
                // The combined predicate stops at the first entry that matches.
                for (var i = exclusions.iterator(); !excluded && i.hasNext();) {
                    excluded = i.next().test(s);
                }
                return excluded;
            };
        }
        queryExclusions = tQueryExclusions;
    }

    static {
        currentPath = null;
    }

    //if the spec is not a valid URI and has whitespace after a colon, retry with all whitespace removed
    private static URI cleanUp(String sspec) throws URISyntaxException {
        URI uri;
        // Leading and trailing whitespace is trimmed before the first parse attempt.
        sspec = sspec.trim();
        try {
            uri = new URI(sspec);
        } catch (URISyntaxException e) {
            if (sspec.indexOf(": ") > 0) {
                sspec = sspec.replaceAll("\\s+", "");
                uri = new URI(sspec);
            } else {
                throw e;
            }
        }
        return uri;
    }
    
    /**
     * Swallows IllegalStateException from both the supplier and the consumer, so a frame that
     * disappears mid-use simply skips the action.
     */
    static void ifPresent(Supplier<Optional<Frame>> oopt, Consumer<Frame> cons) {
        try {
            oopt.get().ifPresent((frame) -> {
                cons.accept(frame);
            });
        } catch (IllegalStateException ignore) {
        }
    }
}
