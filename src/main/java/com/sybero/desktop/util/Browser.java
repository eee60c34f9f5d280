package com.sybero.desktop.util;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.ui.InternalBrowserFrame;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.awt.Desktop;
import java.beans.PropertyVetoException;
import java.net.URI;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * An interface representing a browser that performs and controls browsing and browser caching.
 *
 */
public interface Browser
{
    /**
     * The system property to determine if a browser should be launched externally
     */
    @HintType(type = String.class) String PROPERTY_BROWSER_EXTERNAL = "extBrowser";

    /**
     * With {@link #PROPERTY_BROWSER_EXTERNAL} true, allows the user to provide a path to a specific browser
     */
    @HintType(type = String.class) String HINT_BROWSER_EXTERNAL_PATH = "extBrowserPath";

    /**
     * An interface that controlls if a particular URL will be opened in a browser or elsewhere
     */
    interface BrowserPlugin
    {
        /**
         * Should a particular path be opened in a browser ?
         * @param path the path to check
         * @return if the path matches a plugin criteria
         */
        boolean matches(String path);

        /**
         * Opens the provided path
         * @param path the path to open in a browser
         * @param source the component requesting the open
         */
        void browse(URL path, Component source);
    }

    /**
     * A BrowserPlugin implementation that rejects an address if it is matched.
     */
    class RejectedURLPlugin implements BrowserPlugin
    {
        /**
         * Paths matched by query are dropped, since browse does nothing.
         */
        private final Function<String, Boolean> query;

        public RejectedURLPlugin(Function<String, Boolean> query)
        {
            Objects.requireNonNull(query, "query cannot be null");
            this.query = query;
        }

        @Override
        public boolean matches(String path)
        {
            // A null result from query fails when unboxed.
            return query.apply(path).booleanValue();
        }

        @Override
        public void browse(URL path, Component source) { }
    }

    /**
     * Opens the resource path in the configured browser or created the internal browser if necessary.
     * @param path the address / URI to open
     * @param source the source component launching the open
     */
    void browse(String path, Component source);

    /**
     * Opens the resource path in the configured browser or creates the internal browser if necessary.
     * @param path the address / URI to open
     * @param target the path modifier (e.g. "/details")
     * @param source the source component launching the open
     */
    void browse(String path, String target, Component source);

    void browse(String string, BrowserPlugin browserPlugin, Component source);

    /**
     * Determines if an external browser has been requested by the user.
     * @return if an external browser has been requested
     */
    static boolean isExternalBrowserRequested()
    {
        // Defaults to false when unset; any value other than "true", ignoring case, reads as
        // false.
        return DesktopUtils.getSystemProperty(PROPERTY_BROWSER_EXTERNAL, false, Boolean::parseBoolean);
    }

    /**
     * Open a external browser with the provided address
     * @param uri the address to open
     */
    static void openExternalBrowser(URI uri)
    {
        openExternalBrowser(uri.toString());
    }

    /**
     * Open a external browser with the provided address
     * @param address the address to open
     */
    static void openExternalBrowser(String address)
    {
        // Empty when unset, which selects the Java Desktop path below.
        String path = DesktopUtils.getSystemProperty(HINT_BROWSER_EXTERNAL_PATH, "", s -> s);

        /// parse as a full URL first, falling back to treating the address as a host
        URL u = null;
        try { u = UrlUtils.create().spec(address).url(UrlUtils.Protocol.http); }
        catch(Exception uex)
        {
            try { u = UrlUtils.create().host(address).http().url(); }
            catch(Exception tryagain) { u = null; }
        }
        // Both names hold the same URL; if neither parse succeeded, the address is passed on
        // unchanged.
        final URL nawww = u, url = u;
        final String addy = nawww == null ? address : url.toString();
        if(path.isEmpty())
        {
            if(Desktop.isDesktopSupported())
            {
                try
                {
                    LoggingManager.getDefault().standard().log(LevelInfo.BROWSER, "Open browser (Java Desktop) to {0}", addy);
                    // new URI can reject an unparsed address; that is caught and logged below.
                    Desktop.getDesktop().browse(new URI(addy));
                }
                catch (Exception e)
                {
                    LoggingManager.getDefault().standard().log(LevelInfo.BROWSER.level(Level.SEVERE), "Browser (Java Desktop) load failure: " + e.getLocalizedMessage(), e);
                }
            }
            else
            {
                LoggingManager.getDefault().standard().log(LevelInfo.BROWSER.level(Level.SEVERE), "No Java Desktop detected and no external browser executbale provided. Unable to open address");
            }
        }
        else
        {
            try
            {
                LoggingManager.getDefault().standard().log(LevelInfo.BROWSER, "Open browser ({0}) to {1}", new Object[] { path, addy });
                // Passing an array keeps the address as one argument instead of splitting it on
                // spaces.
                String[] command = { path, addy };
                Runtime.getRuntime().exec(command, null);
            }
            catch (Exception e)
            {
                LoggingManager.getDefault().standard().log(LevelInfo.BROWSER.level(Level.SEVERE), "Browser (" + path + ") load failure: " + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * A menu item that takes a website and port combination and opens that location in a browser (internal if requested).
     */
    class OpenWebAddressMenuItem extends MenuManager.JMenuItemEx
    {
        /**
         * A null address keeps the item disabled until setAddress is called.
         */
        private String address = null;
        private boolean serverAppletCheck = true;

        public OpenWebAddressMenuItem(String title, ImageIcon icon)
        {
            this(title, null, icon);
        }

        public boolean isServerAppletCheck()
        {
            return this.serverAppletCheck;
        }

        /**
         * If true, will perform the server's applet check, if false will not no matter the launch.
         * This is set to true by default.
         * @param appletCheck flag to perform or not perform the applet check
         */
        public void setServerAppletCheck(boolean appletCheck)
        {
            this.serverAppletCheck = appletCheck;
        }

        public OpenWebAddressMenuItem(String title, String address, ImageIcon icon)
        {
            super(title, icon);
            this.addActionListener(e -> openURL());
            this.address = address;
            this.setEnabled(address != null);
        }

        /**
         * Prompts for an address when chosen; blank input is ignored.
         */
        public OpenWebAddressMenuItem()
        {
            super("Web Address...", new ImageIcon(OpenWebAddressMenuItem.class.getResource("/com/sybero/desktop/resources/internet-web-browser.png")));
            this.addActionListener(e ->
            {
                String string = JOptionPane.showInputDialog(GenesisFrame.getContext().getDesktop(), "Provide a Web Address", "Open Web Page", JOptionPane.QUESTION_MESSAGE);
                if(!ComponentUtils.isBlank(string))
                {
                    setAddress(string);
                    openURL();
                }
            });
        }

        public void openURL()
        {
            String address = getAddress();
    
            /// parse as a full URL first, falling back to treating the address as a host
            URL u = null;
            try { u = UrlUtils.create().spec(address).url(UrlUtils.Protocol.http); }
            catch(Exception uex)
            {
                try { u = UrlUtils.create().host(address).http().url(); }
                catch(Exception tryagain) { u = null; }
            }
            final URL nawww = u, url = u;

            // When parsing failed, the lookup goes by name or URL using the raw address.
            final GenesisServerManager.LookupOptions options = nawww == null ? GenesisServerManager.LookupOptions.byNameOrURL(address) : GenesisServerManager.LookupOptions.byURL(url);
            // exceptionally turns a failed lookup into null, so a failure falls through to the
            // internal browser branch.
            GenesisServerManager.getDefault().findAsync(options).exceptionally(this::logLookupFailure).thenAcceptAsync(server ->
            {
                if(server != null)
                {
                    // The hint is a per-thread AtomicBoolean; the finally always sets it back to
                    // true, so disabling the applet check applies to this browse only.
                    ThreadLocal hintAppletCheck = (ThreadLocal)server.getHint("hintAppletCheck");
                    try
                    {
                        if(!isServerAppletCheck())
                            ((AtomicBoolean)hintAppletCheck.get()).set(false);
                        server.getBrowser().browse(url == null ? address : url.toString(), this);
                    }
                    finally { ((AtomicBoolean)hintAppletCheck.get()).set(true); }
                }
                else
                {
                    // With no matching server the address opens in an internal frame, loaded with
                    // the address string as entered rather than the parsed URL.
                    InternalBrowserFrame iframe = CachedPositioningHandler.getDefault().newInstance(new InternalBrowserFrame());
                    iframe.setVisible(true);
                    ((JDesktopPane)GenesisFrame.getContext().getDesktop()).add(iframe);
                    iframe.setTarget(address);
                    iframe.load();
                    // Selection may be vetoed; the frame stays open either way.
                    try { iframe.setSelected(true); iframe.moveToFront(); }
                    catch(PropertyVetoException pvex) { /// selection is not required
                    }
                }
            }, SwingUtilities::invokeLater);
        }

        private GenesisServer logLookupFailure(Throwable throwable)
        {
            // Failures from an async stage usually arrive wrapped in a CompletionException, so the
            // cause is logged when present.
            Throwable thr = Optional.ofNullable(throwable.getCause()).orElse(throwable);
            LoggingManager.getDefault().standard().log(LevelInfo.BROWSER.level(Level.SEVERE), thr.getLocalizedMessage(), thr);
            return null;
        }

        public String getAddress()
        {
            return this.address;
        }

        public void setAddress(String address)
        {
            // The stored value is normalized by NetworkUtils.address, while the enabled state
            // follows the argument as given.
            this.address = NetworkUtils.address(address);
            this.setEnabled(address != null);
        }
    }
}
