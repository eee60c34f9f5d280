/*
 * Turns an applet page path on a GenesisServer into an AppletDescriptor. Each parsed page is
 * cached by path, and paths that proved to have no applet are remembered. On a cache miss the page
 * is read from the server only while it is online or connecting, then parsed by AppletParser, and
 * its archive refs are resolved against the server's base URL into class-path URLs. The descriptor
 * then loads the main class through a LIFOClassLoader. Property-change events from the server
 * rewrite cached URL protocols or detach this listener, and AppletProbe wraps the lookup so that
 * pages without an applet give an empty result.
 */
package com.sybero.desktop.util.applet;

import com.sybero.SybeRo.SybeRo;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.ReaderBase;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.util.DefaultBrowser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.LIFOClassLoader;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ComponentUtils;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.logging.Level;

public class AppletLoader implements java.beans.PropertyChangeListener
{

    private final GenesisServer server;
    /**
     * Parsed applet tags keyed by the path returned from DefaultBrowser.getFile; filled by
     * getAppletDescriptor and emptied only by flush.
     */
    private final Map<String, AppletParser.AppletTagStruct> appletInfos = new java.util.HashMap<String, AppletParser.AppletTagStruct>();
    /**
     * Paths that returned 404 or failed to parse; flush leaves this set alone, so such a page
     * stays excluded for the life of the loader.
     */
    private final Set<String> noApplet = new HashSet<String>();
    private final Predicate<String> appletExclusion;

    public AppletLoader(GenesisServer server)
    {
        this.server = server;
        // A path is refused before any request if it is already in noApplet, is not
        // applet-capable, or, lowercased, starts with /pba or /receiver/. String.matches must
        // match the whole path, hence the trailing .* in each pattern.
        this.appletExclusion = ((Predicate<String>) noApplet::contains).or(s -> !isAppletCapable(s)).or(s -> s.toLowerCase().matches("/pba.*"))
                .or(s -> s.toLowerCase().matches("/receiver/.*"));

        // These registrations are removed only when the server fires serverDispose.
        server.addPropertyChangeListener("serverDispose", this);
        server.addPropertyChangeListener("hintProtocol", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        switch (evt.getPropertyName())
        {
        case "serverDispose":
        {
            server.removePropertyChangeListener("serverDispose", this);
            server.removePropertyChangeListener("hintProtocol", this);
            break;
        }
        case "hintProtocol":
        {
            // Moves each cached archive URL to the hinted protocol so that later class loading
            // uses it.
            final String newProtocol = (String) evt.getNewValue();
            for (AppletParser.AppletTagStruct applet : new ArrayList<>(appletInfos.values()))
            {
                // LinkedHashSet keeps the original order and drops URLs that become equal after
                // conversion.
                final Set<URL> newUrls = new LinkedHashSet<>();
                for (URL appletUrl : applet.urls)
                {
                    final String protocol = appletUrl.getProtocol().toLowerCase();
                    if (!newProtocol.equals(protocol))
                    {
                        try
                        {
                            // Uses UrlUtils.toHttps when UrlUtils.isHttp accepts the old protocol
                            // and UrlUtils.toHttp otherwise. A URL whose conversion throws
                            // MalformedURLException is left out.
                            newUrls.add(UrlUtils.isHttp(protocol) ? UrlUtils.toHttps(appletUrl) : UrlUtils.toHttp(appletUrl));
                        }
                        catch (MalformedURLException e)
                        {
                            // the URL is dropped
                        }
                    }
                    else
                    {
                        newUrls.add(appletUrl);
                    }
                }
                // Clearing and refilling keeps the list object the struct already owns.
                applet.urls.clear();
                applet.urls.addAll(newUrls);
            }
            break;
        }
        }
    }

    public AppletDescriptor getAppletDescriptor(String relativeAppletPage) throws AppletArgumentException,
            AuthenticationType.AuthenticationFailureException, ReaderBase.WebException, IOException, SybeRo.NAServiceUnavailableException,
            TimeoutException, InterruptedException, SecurityRequirementException
    {
        // The cache key and every exclusion check use this path, so links that differ only in what
        // getFile strips share one entry.
        final String pageWithoutAnchor = DefaultBrowser.getFile(relativeAppletPage);
        AppletParser.AppletTagStruct info = appletInfos.get(pageWithoutAnchor);
        if (info == null)
        {
            // Excluded paths fail at once and are never requested from the server.
            if (appletExclusion.test(pageWithoutAnchor))
            {
                throw new AppletArgumentException(pageWithoutAnchor);
            }
            else
            {
                try
                {
                    // An offline server gives ServiceUnavailableException, and nothing is cached
                    // or added to noApplet, so a later call tries again.
                    if (server.getState().matches(DesktopUtils.ServerState.Online, DesktopUtils.ServerState.Connecting))
                    {
                        String page = server.readAsynchronously(new PageReader(server, pageWithoutAnchor).connector(ReaderBase.Connector.Generic()),
                                server.getPingTimeout());
                        info = parse(pageWithoutAnchor, page);
                    }
                    else
                        throw new ServiceUnavailableException(server);
                    // Only a page that parsed successfully reaches the cache.
                    appletInfos.put(pageWithoutAnchor, info);
                }
                catch (ReaderBase.WebException ex)
                {
                    // A 404 marks the path as having no applet so it is not requested again; every
                    // other HTTP error is rethrown without marking.
                    switch (ex.getCode())
                    {
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        noApplet.add(pageWithoutAnchor);
                        throw new AppletArgumentException(pageWithoutAnchor);
                    default:
                        throw ex;
                    }
                }
                catch (AppletArgumentException nsae) // caught because perhaps archive or
                                                     // some other object is invalid
                {
                    // A page whose applet tag could not be parsed is also remembered as having no
                    // applet.
                    noApplet.add(pageWithoutAnchor);
                    throw nsae;
                }
            }
        }
        return new AppletDescriptor(info)
        {
            // The loaded class is kept per descriptor, so repeated loadClass calls resolve it only
            // once.
            private Class<?> applet = null;

            @Override
            public Class<?> loadClass() throws ClassNotFoundException
            {
                // The descriptor's own loader is preferred; without one, the server's
                // LIFOClassLoader is used and then stored on the descriptor.
                LIFOClassLoader appletCL = getClassLoader();
                if (appletCL == null)
                {
                    appletCL = AppletLoader.this.server.getLIFOClassLoader();
                }

                // The archive URLs are added on every call and before the class is resolved, so
                // the main class can be found in them.
                appletCL.addURLs(getURLs());

                {
                    final LIFOClassLoader finalAppletCL = appletCL;
                    setClassLoader(() -> finalAppletCL);
                }
                ExecutorServices.getDefault().appContextInstall();

                if (applet == null)
                {
                    applet = appletCL.loadClass(getClassName());
                }
                return applet;
            }
        };
    }

    private AppletParser.AppletTagStruct parse(final String currentPage, String page) throws AppletArgumentException
    {
        // AppletParser throws AppletArgumentException for a page without a usable applet tag. The
        // exception passes up to getAppletDescriptor, which records the path in noApplet.
        final AppletParser.AppletTagStruct struct = AppletParser.parse(server.getVersion(), page);
        final URL base = server.getBaseURL();

        String relativePage = currentPage;
        struct.relativePage = relativePage;
        struct.host = base.getHost();
        // For pre-8 servers, relative refs are resolved within the page's top-level directory, if it has one
        String embeddedRoot = "";
        boolean calculatedRoot = false;
        for (String ref : struct.refs)
        {
            // AppletParser sets majorVersion to 8 or to -1, so this branch runs exactly for pre-8
            // servers.
            if (struct.majorVersion < 8)
            {
                // relativePage shouldn't start with a starting '/' character
                if (relativePage.startsWith("/"))
                {
                    relativePage = relativePage.replaceFirst("/", "");
                }
                
                // The root is computed once, from the first element of NaPathUtils.split, and only
                // when that split has more than one element; otherwise it stays empty. For
                // example, if it yields tools, a ref lib/a.jar starts with neither / nor tools and
                // is built under tools.
                if (!calculatedRoot)
                {
                    calculatedRoot = true;
                    final String[] split = NaPathUtils.split(relativePage);
                    if (split.length > 1)
                    {
                        embeddedRoot = split[0].trim();
                    }
                }

                // An empty root matches every ref through startsWith, so such refs come here. Refs
                // here are prefixed only when they contain dfd-ext, or contain jconfig but not
                // config/jconfig.
                if ((ref.startsWith("/") || ref.startsWith(embeddedRoot)))
                {
                    if (ref.contains("dfd-ext") || (ref.contains("jconfig") && !ref.contains("config/jconfig")))
                    {
                        ref = NaPathUtils.build(embeddedRoot, ref);
                    }
                }
                else
                {
                    ref = (embeddedRoot.isEmpty() ? ref : NaPathUtils.build(embeddedRoot, ref));
                }
            }

            try
            {
                // A ref that cannot form a URL is logged at WARNING and skipped, so urls may hold
                // fewer entries than refs.
                final URL url = new URL(base, ref);
                struct.urls.add(url);
            }
            catch (MalformedURLException e)
            {
                LogMessageBuilder.create(Level.WARNING).operation(AppletLoader.class.getName() + ".parse(URL, ServerVersion, String, String)").error(e)
                        .add("base", base).add("ref", ref).log();
            }
        }
        return struct;
    }

    public void flush()
    {
        // The next getAppletDescriptor call for each path rereads and reparses its page.
        appletInfos.clear();
    }

    /**
     * Unchecked, so AppletParser can throw it without declaring it; the message is the page path
     * followed by a fixed suffix.
     */
    @SuppressWarnings("serial")
    public static class AppletArgumentException extends UnsupportedOperationException
    {

        public AppletArgumentException(String page)
        {
            super(page + ": No valid applet defined");
        }
    }

    public static class AppletProbe
    {
        private GenesisServer server = null;

        public AppletProbe()
        {
        }

        public AppletProbe(GenesisServer server)
        {
            this.server = server;
        }

        public GenesisServer getServer()
        {
            return server;
        }

        public void setServer(GenesisServer server)
        {
            this.server = server;
        }

        public Optional<AppletDescriptor> probe(URL spec) throws AuthenticationType.AuthenticationFailureException, PageReader.HttpException, IOException,
                SybeRo.NAServiceUnavailableException, TimeoutException, InterruptedException, SecurityRequirementException
        {
            return probe(spec.toString());
        }

        /**
         * Returns empty when no server is set, when spec is not a potential applet page, or when
         * the loader rejects the page with AppletArgumentException. An offline server and read
         * failures are thrown instead.
         */
        public Optional<AppletDescriptor> probe(String spec) throws AuthenticationType.AuthenticationFailureException, PageReader.HttpException,
                IOException, SybeRo.NAServiceUnavailableException, TimeoutException, InterruptedException, SecurityRequirementException
        {
            GenesisServer srv = getServer();
            AppletDescriptor desc = null;

            if (srv != null)
            {
                try
                {
                    if (isPotentialAppletTarget(spec))
                    {
                        if (srv.getState().matches(DesktopUtils.ServerState.Online, DesktopUtils.ServerState.Connecting))
                        {
                            desc = srv.getAppletLoader().getAppletDescriptor(spec);
                        }
                        else
                            throw new ServiceUnavailableException(server);
                    }
                }
                catch (AppletArgumentException e)
                {
                }
            }

            return Optional.ofNullable(desc);
        }

        static boolean isPotentialAppletTarget(String spec)
        {
            // A blank spec counts as a target; otherwise the lowercased spec must end in .htm or
            // .html, so a trailing query or anchor prevents probing.
            return ComponentUtils.isBlank(spec) ? true : spec.toLowerCase().endsWith(".htm") || spec.toLowerCase().endsWith(".html");
        }
    }

    /**
     * A URL with an explicit port, for which getPort is not -1, or whose file part contains
     * cockpit in any case, cannot host an applet.
     */
    public static boolean isAppletCapable(URL url)
    {
        return (url.getPort() < 0) && !url.getFile().toLowerCase().contains("cockpit");
    }

    /**
     * The spec is turned into an http URL through UrlUtils; a spec that cannot become a URL is
     * treated as not capable.
     */
    public static boolean isAppletCapable(String spec)
    {
        try
        {
            return isAppletCapable(UrlUtils.create().spec(spec).url(UrlUtils.Protocol.http));
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }

    /**
     * Reports an offline or unavailable server with a fixed 503 text and the server's string form.
     */
    @SuppressWarnings("serial")
    private static class ServiceUnavailableException extends SybeRo.NAServiceUnavailableException
    {

        public ServiceUnavailableException(GenesisServer server)
        {
            super("503 Service Unavailable", server.toString(), "Unavailable or Offline", "");
        }

        public ServiceUnavailableException(GenesisServer server, Throwable cause)
        {
            super("503 Service Unavailable", server.toString(), "Unavailable or Offline", "", cause);
        }
    }
}
