package com.sybero.desktop.util;

import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.SybeRo.NAServiceUnavailableException;
import com.sybero.RemotingException;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.config2.Registry.KeyValue;
import com.sybero.config2.RegistryException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.net.UrlUtils.Protocol;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.ProxyAuthException;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.util.PageLink.PageInfo;
import com.sybero.util.ComponentUtils;
import com.sybero.util.UncUtil;
import com.sybero.util.concurrent.DaemonThreadFactory;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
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
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;
import javax.swing.JComponent;
import javax.swing.JMenu;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Helper to assemble and maintain set of navigation links as retrieved from a server
 * <p>
 * Links are retrieved from multiple locations in the registry to form (1) main navigation menu spread over various groups and
 * (2) quick links menu. Main menu groups are organized in vertical columns.
 */
public class RegistrylLinkParser
{
    public static class MenuBuilder
        implements
            JsonSupplier
    {
        private final Supplier<JComponent> menuBuilder;

        private List<MenuBuilder> sub = null;

        private final Hyperlink link;

        public MenuBuilder(final Hyperlink link,
                           final Supplier<JComponent> menuBuilder)
        {
            this.menuBuilder = menuBuilder;
            this.link = link;
        }

        public void reconfigureLink(final GenesisServer server)
        {
            getLink().ifPresent((l) ->
            {
                l.reconfigureLink(server);
            });
        }

        public Optional<Hyperlink> getLink()
        {
            return Optional.ofNullable(link);
        }

        /**
         * Each call creates new components. Children are appended in the order they were added.
         */
        public JComponent build()
        {
            final JComponent root = menuBuilder.get();

            if (sub != null)
            {
                for (MenuBuilder builder : sub)
                {
                    root.add(builder.build());
                }
            }

            return root;
        }

        /**
         * Only children count, so a builder with a link but no children is empty.
         */
        public boolean isEmpty()
        {
            return sub == null || sub.isEmpty();
        }

        /**
         * The child list is created on the first add.
         */
        synchronized void add(final MenuBuilder menuBuilder)
        {
            if (sub == null)
            {
                sub = new LinkedList<>();
            }

            sub.add(menuBuilder);
        }

        List<MenuBuilder> getBuilders()
        {
            // A read-only view of the live list, not a copy.
            return sub == null ? Collections.emptyList() : Collections.unmodifiableList(sub);
        }

        @Override
        public JsonValue getJsonValue()
        {
            return link == null ? JsonObject.NULL : link.getJsonValue();
        }

        @Override
        public String toString()
        {
            return getJsonValue().toString();
        }

        public static class JsonArrayExtractor
            implements
                Consumer<MenuBuilder>,
                JsonSupplier
        {
            // Array of the links in the menu

            private final JsonArrayBuilder jab = Json.createArrayBuilder();

            public JsonArrayExtractor()
            {
            }

            @Override
            public void accept(final MenuBuilder menuBuilder)
            {
                // this link
                final JsonValue value = menuBuilder.getJsonValue();
                // Group headers yield JSON null and are left out. Children are visited after their
                // parent, depth first, which flattens the tree into one array.
                if (value.getValueType() != JsonValue.ValueType.NULL)
                {
                    jab.add(value);
                }

                // children's links
                menuBuilder.getBuilders().forEach(this::accept);
            }

            @Override
            public JsonValue getJsonValue()
            {
                return jab.build();
            }
        }
    }

    /**
     * Command which refreshes the navigation links when executed.
     */
    @FunctionalInterface
    public static interface Refresher
    {
        /**
         * Refreshes navigation link menus
         *
         * @throws com.sybero.config2.RegistryException Registry does not exist in the specified form
         * @throws com.sybero.RemotingException CORBA related anomalies reported
         * @throws NAServiceUnavailableException service is unavailable
         * @throws javax.security.auth.login.LoginException Unable to authenticate user
         * @throws IOException I/O error
         */
        public void execute()
            throws
                RegistryException,
                RemotingException,
                NAServiceUnavailableException,
                LoginException,
                IOException,
                TimeoutException,
                InterruptedException;

        /**
         * Runs this command, then after. after runs only if this command completed without
         * throwing.
         */
        public default Refresher andThen(final Refresher after)
            throws
                RegistryException,
                RemotingException,
                NAServiceUnavailableException,
                IOException,
                TimeoutException,
                InterruptedException
        {
            Objects.requireNonNull(after);

            return () ->
            {
                execute();
                after.execute();
            };
        }
    }

    private static final String HomePageLinks = "/netacq/server/dispatch/www/homepage/links";
    private static final String HomePageGroups = "/netacq/server/dispatch/www/homepage/groups";
    private static final String navbar_plugins = "/netacq/server/dispatch/www/navbar_plugins";
    private static final String customRoot = "/netacq/server/dispatch/www/customroot";
    private static final String LINK_RESTRICTION_HINT = "hintRestricted";

    /**
     * Guards the links parsed out during the last refresh command.
     */
    private final Object LinkLock = new Object();
    private final Map<String, PageLink.PageInfo> byLinkKey = new HashMap<>();
    private final List<MenuBuilder> links = new LinkedList<>();
    private final List<MenuBuilder> quicklinks = new LinkedList<>();
    private final GenesisServer server;
    private boolean parsed = false;

    public RegistrylLinkParser(final GenesisServer server)
    {
        this.server = server;
    }

    public boolean isParsed()
    {
        return parsed;
    }

    /**
     * Setup link handler for all current links.
     */
    public void reconfigureLinks()
    {
        synchronized (LinkLock)
        {
            // Top-level menu entries are group headers without a link, so reconfiguring them does
            // nothing. The page links under them are reached through byLinkKey.
            links.forEach((l) -> l.reconfigureLink(server));
            quicklinks.forEach((l) -> l.reconfigureLink(server));
            byLinkKey.values().forEach((li) -> li.reconfigureLink(server));
        }
    }

    /**
     * Returns a command which queries the Registry and populates the links when executed.
     *
     * @throws RegistryException Registry does not exist in the specified form
     * @throws RemotingException CORBA related anomalies reported
     * @throws NAServiceUnavailableException service is unavailable
     * @throws LoginException Unable to authenticate user
     * @throws IOException I/O error
     */
    public Refresher refresh()
        throws
            RegistryException,
            RemotingException,
            NAServiceUnavailableException,
            LoginException,
            IOException,
            TimeoutException,
            InterruptedException
    {
        // The registry wrapper is taken from the server when refresh() is called, not when the
        // returned command runs. A command kept for later keeps using that registry.
        final CorbaRegistry.StubWrapperRegistry registry = new CorbaRegistry.StubWrapperRegistry(server.getRegistry());

        return () ->
        {
            try
            {
                // Query Navigation Links
                final LinkResult result = readLinks(registry);
                // This local list shadows the field; the field is only touched under LinkLock
                // below.
                final List<MenuBuilder> links = result.menus;

                // Query Quick Links
                final List<MenuBuilder> quicks = readQuickLinks(registry, result);

                // All three collections are replaced under one lock, so readers never mix menus
                // from one refresh with quick links or lookups from another. The registry and
                // network queries above run outside the lock.
                synchronized (LinkLock)
                {
                    this.links.clear();
                    this.links.addAll(links);

                    this.quicklinks.clear();
                    this.quicklinks.addAll(quicks);

                    this.byLinkKey.clear();
                    this.byLinkKey.putAll(result.allLinks);

                    // LinkLock is already held here. Java monitors are reentrant, so the nested
                    // synchronized block in reconfigureLinks does not block.
                    reconfigureLinks();
                }

                // Set only after a complete swap. Any exception above leaves the previous links
                // and this flag unchanged.
                parsed = true;
            }
            catch (RegistryException
                | RemotingException
                | LoginException
                | IOException
                | TimeoutException
                | InterruptedException e)
            {
                throw e;
            }
        };
    }

    /**
     * Map of links for a fast lookup by link hash key
     */
    public Map<String, PageLink.PageInfo> getLinkLookup()
    {
        synchronized (LinkLock)
        {
            // Callers get a copy so they can iterate without holding LinkLock. The MenuBuilder and
            // PageInfo objects inside it are shared, not copied.
            return new HashMap<>(byLinkKey);
        }
    }

    public Collection<MenuBuilder> getLinks()
    {
        synchronized (LinkLock)
        {
            return new ArrayList<>(links);
        }
    }

    public Collection<MenuBuilder> getQuickLinks()
    {
        synchronized (LinkLock)
        {
            return new ArrayList<>(quicklinks);
        }
    }

    /**
     * Checked exceptions cannot leave the Runnable given to runAsync, so they travel inside a
     * CompletionException. They are unwrapped again after allOf(...).get().
     */
    static CompletionException wrap(final Exception e)
    {
        return new CompletionException(e);
    }

    /**
     * Obtain applet status for each link
     *
     * @param links links to check
     * @throws javax.security.auth.login.LoginException Unable to authenticate user
     * @throws NAServiceUnavailableException service is unavailable
     */
    private void discoverApplets(final Collection<String> links)
        throws
            LoginException,
            SybeRo.NAServiceUnavailableException
    {
        // Only the default browser discovers applets
        final Browser browser = server.getBrowser();
        final DefaultBrowser defaultBrowser = browser instanceof DefaultBrowser ? (DefaultBrowser)browser : null;

        // With any other browser, discovery is skipped entirely and nothing is queried.
        if (defaultBrowser != null)
        {
            // make sure we query latest status of the applet page
            defaultBrowser.flushAppletDescriptors();

            final LinkedList<String> l = new LinkedList<>(links);
            // The empty link is checked together with the others. getURI turns an empty path into
            // the server's home page, as RootInfo does.
            l.addFirst("");

            // Futures of the applet checks
            final List<CompletableFuture<Void>> futures = new LinkedList<>();

            // Pool to execute the applet checks concurrently
            final String threadPoolName = server.getHostname() + "-applet-discover-pool";
            final ExecutorService pool =
                new ConfigurationUtilities.ThreadPoolExecutorEx(
                    0,
                    3,
                    3,
                    TimeUnit.SECONDS,
                    new LinkedBlockingDeque<>(),
                    new DaemonThreadFactory(threadPoolName));

            try
            {
                // prepare a list of asynchronous validations of applet existence
                for (String link : l)
                {
                    futures.add(
                        CompletableFuture.runAsync(() ->
                        {
                            try
                            {
                                // query the applet status of the link
                                defaultBrowser.isApplet(link, true);
                            }
                            catch (PageReader.HttpException ex)
                            {
                                // Status codes not listed here end the check for this link without
                                // error, as do the timeouts and I/O errors caught below.
                                switch (ex.getCode())
                                {
                                    // forwarding authentication errors
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        throw wrap(
                                            new AuthenticationType.AuthenticationFailureException(AuthenticationType.Password, server.getCredentials()));
                                    case HttpURLConnection.HTTP_FORBIDDEN:
                                        throw wrap(
                                            new AuthenticationType.AuthenticationFailureException(AuthenticationType.Certificate, server.getCredentials()));
                                    case HttpURLConnection.HTTP_PROXY_AUTH:
                                        throw wrap(new ProxyAuthException(ex.getLocalizedMessage()));
                                    case HttpURLConnection.HTTP_UNAVAILABLE:
                                        throw wrap(new NAServiceUnavailableException("Service Unaailable", "Offline", "Offline", "Offline"));
                                }
                            }
                            catch (AuthenticationType.AuthenticationFailureException | SecurityRequirementException ex)
                            {
                                throw wrap(ex);
                            }
                            catch (TimeoutException | IOException ex)
                            {
                            }
                            catch (InterruptedException ex)
                            {
                                // Restores the interrupt flag on the pool thread; the check for
                                // this link then ends quietly.
                                Thread.currentThread().interrupt();
                            }
                        }, pool));
                }

                // wait for all asynchronous applet validations to finish
                try
                {
                    // allOf(...).get() waits for every check. A check that threw completes
                    // exceptionally, and get() reports one failure as an ExecutionException whose
                    // cause is the exception passed to wrap(). If several checks fail, only one of
                    // those causes is seen here.
                    CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).get();
                }
                catch (CompletionException | ExecutionException e)
                {
                    // mandatory particular exception that should be rethrown to the caller
                    Throwable ex = e.getCause();

                    // Only a LoginException or NAServiceUnavailableException cause reaches the
                    // caller. Any other failed check is dropped, and link reading carries on with
                    // the menus already built.
                    if (ex instanceof LoginException)
                    {
                        throw (LoginException)ex;
                    }

                    if (ex instanceof NAServiceUnavailableException)
                    {
                        throw (NAServiceUnavailableException)ex;
                    }
                }
                catch (InterruptedException ex)
                {
                    // The interrupt flag is restored and the method returns without rethrowing, so
                    // the caller still builds menus from the links already read.
                    Thread.currentThread().interrupt();
                }
            }
            finally
            {
                // A new pool is created on every call and shut down here. This also happens when a
                // failure is rethrown, so its threads do not outlive the discovery.
                pool.shutdown();
            }
        }
    }

    /**
     * Obtain a set of link entries from registry and assemble menu hierarchical structure from it
     *
     * @param registry Registry connection to use to execute queries
     * @throws com.sybero.config2.RegistryException Registry does not exist in the specified form
     * @throws com.sybero.RemotingException CORBA related anomalies reported
     * @return menus together with a lookup of links and their associated {@link PageInfo}
     */
    private LinkResult readLinks(final Registry registry)
        throws
            RegistryException,
            RemotingException,
            NAServiceUnavailableException,
            IOException,
            TimeoutException,
            InterruptedException,
            LoginException
    {
        // Query home page link definitions
        final List<LinkStruct> linkStructs = populate(registry, LinkStruct::new, HomePageLinks);

        // Select per-group links
        final Map<String, List<LinkStruct>> groupLinks = new HashMap<>();

        for (final LinkStruct s : linkStructs)
        {
            if (s.isEnabled())
            {
                List<LinkStruct> links = groupLinks.get(s.group);
                if (links == null)
                {
                    links = new LinkedList<>();
                    groupLinks.put(s.group, links);
                }

                links.add(s);
            }
        }

        // sort inside group by vertical order
        for (final List<LinkStruct> links : groupLinks.values())
        {
            // Collections.sort is stable, so links with equal vertical values keep the order of
            // their registry keys, which populate sorted by name.
            Collections.sort(links, (LinkStruct t, LinkStruct t1) -> t.vertical.compareTo(t1.vertical));
        }

        // Query groups definitions
        final List<GroupStruct> groupStructs = populate(registry, GroupStruct::new, HomePageGroups);

        // sort groups column-by-column and by vertical order
        Collections.sort(groupStructs, (o1, o2) ->
        {
            // Groups are ordered by column, then vertical, then display name ignoring case. For
            // example, column 1 with vertical 5 comes before column 2 with vertical 0.
            final int columns = o1.column.compareTo(o2.column);
            final int vertical = o1.vertical.compareTo(o2.vertical);

            return columns == 0 ?
                (vertical == 0 ? o1.displayname.compareToIgnoreCase(o2.displayname) : vertical)
                : columns;
        });

        List<String> links = new LinkedList<>();
        links.add("");

        // Lookup of link information by link URL and path
        final Map<String, PageLink.PageInfo> allLinks = new HashMap<>();

        // get current restriction hint
        final int restrictionHint = server.getHint(LINK_RESTRICTION_HINT, -1);

        final List<MenuBuilder> menus = new ArrayList<>();

        for (final GroupStruct group : groupStructs)
        {
            // Groups without enabled links are skipped. Links whose group matches no group
            // definition never reach the menu.
            final List<LinkStruct> children = groupLinks.get(group.name);

            if (children != null)
            {
                // A group header carries no link, so its JSON value is null and JsonArrayExtractor
                // leaves it out.
                final MenuBuilder root = new MenuBuilder(null, () -> new JMenu(group.displayname));
                menus.add(root);

                for (final LinkStruct link : children)
                {
                    // skip blank links and the rebooter
                    if (!isStripped(link.link, false))
                    {
                        final PageInfo pageInfo = new PageLink.PageInfo();
                        pageInfo.setGroup(group.displayname);
                        pageInfo.setName(link.name);
                        pageInfo.setLink(getURI(server, link.link));

                        // Restricted links are marked only when the hint is 0 or more. The default
                        // of -1 leaves them unmarked.
                        if (link.isRestricted() && restrictionHint >= 0)
                        {
                            // set the restriction indicator in the link
                            pageInfo.setValue(LINK_RESTRICTION_HINT, true);
                            pageInfo.setIcon(ResourceUtils.secure20Icon);
                        }

                        // The raw registry value is kept for applet discovery, not the full URI.
                        links.add(link.link);

                        if (link.link.toLowerCase().contains("sio_redirect"))
                        {
                            // check sio.html as well for SIO redirections
                            links.add("/sio.html");
                        }

                        // lower-case link used as lookup key
                        final String link_lower = pageInfo.getLink().toLowerCase().trim();

                        // add both path with and without http protocol for faster exact match
                        try
                        {
                            // Keys are lower-case. Both the http URL string and its bare path are
                            // stored, so readQuickLinks can match an href given only as a path. A
                            // later link with the same key replaces the earlier one.
                            final URL url = UrlUtils.create().spec(link_lower).url(Protocol.http);

                            // link with information as a hash
                            allLinks.put(url.toString(), pageInfo);
                            allLinks.put(url.getPath(), pageInfo);
                        }
                        catch (MalformedURLException ex)
                        {
                            // fall back to the plain link
                            allLinks.put(link_lower, pageInfo);
                        }

                        // add the link info built above to the menu
                        root.add(new MenuBuilder(pageInfo, () -> new PageLink(server.getBrowser(), pageInfo)));
                    }
                }

                // A group whose links were all stripped would show as an empty menu, so it is
                // dropped.
                if (root.isEmpty())
                {
                    // remove empty builders
                    menus.remove(root);
                }
            }
        }

        // Sorted in plain string order. Duplicates, such as repeated "/sio.html" entries, stay in
        // the list.
        Collections.sort(links);

        // Check applet status for the calculated hyperlinks
        discoverApplets(links);

        // return the menus together with the link lookup
        return new LinkResult(menus, allLinks);
    }

    /**
     * Read quick link set from registry keys
     *
     * @param registry registry to read information from
     * @throws RegistryException Registry does not exist in the specified form
     * @throws RemotingException CORBA related anomalies reported
     */
    private List<MenuBuilder> readQuickLinks(final Registry registry, final LinkResult result)
        throws
            RegistryException,
            RemotingException
    {
        final String customRootLink;

        // Read two parameters at once
        final String[] names = {navbar_plugins, customRoot};
        // Both keys are read in a single registry call.
        final Map<String, KeyValue> keys = map(registry, names);

        // A missing key reads as an empty string.
        final String hint = keys.getOrDefault(names[0], ConstantKey.empty()).getValue().toString();
        customRootLink = keys.getOrDefault(names[1], ConstantKey.empty()).getValue().toString();

        if (!hint.isEmpty())
        {
            // Compose quick links html to let JSoup parse it
            final StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title></title></head><body>");

            // The wrapper element is chosen to suit the fragment. HTML tree building drops table
            // cells found outside a table, so a fragment containing <td> is wrapped in a table.
            final String marker = hint.contains("<li") ? "ul" : (hint.contains("<td") ? "table" : "div");

            html.append('<')
                .append(marker)
                .append(" id=\"links\">");
            html.append(hint);
            html.append("</").append(marker).append("></body></html>");

            // Parse html string into JSoup and select the anchors
            final Elements holder = Jsoup.parse(html.toString())
                .select("#links")
                .select("a");

            // Compose list of quicklinks found in the hint
            final List<MenuBuilder> builders = new ArrayList<>();

            // Each anchor inside the wrapper becomes one quick link, in document order.
            holder.forEach((element) ->
            {
                // extract link attributes
                final PageInfo pageInfo = new PageLink.PageInfo();

                String link = element.attr("href");

                // strip path prefixes for server version 8 and later
                if (server.getVersion().compareTo(ServerVersion.of(8)) >= 0)
                {
                    // For example, "/Config/Setup.htm" becomes "/setup.html". Each prefix is
                    // removed wherever it occurs in the link, not only at the start. Below version
                    // 8 the href keeps its case and spacing.
                    link = link
                        .toLowerCase()
                        .trim()
                        .replace("/config", "")
                        .replace("/tools", "")
                        .replace("/status", "")
                        .replace("/debug", "")
                        .replaceAll("\\.htm$", ".html");
                }

                // Blank links, the reboot page and any redirection are skipped, because isStripped
                // is called with quickLink set.
                if (!isStripped(link, true))
                {
                    // remove all redirections and reboot option
                    String name = element.text();

                    if (ComponentUtils.isBlank(name))
                    {
                        // set the link instead of the name if text value is empty
                        name = link;
                    }

                    // Any name containing "documentation", in any case, is replaced by one fixed
                    // label.
                    if (name.toLowerCase().contains("documentation"))
                    {
                        name = "Server Documentation";
                    }

                    pageInfo.setName(name);

                    final String uri = getURI(server, link);
                    pageInfo.setLink(uri);

                    // see if a similar link was obtained during 'readLinks' stage
                    PageInfo matchedPageInfo = result.allLinks.get(link);

                    if (matchedPageInfo == null)
                    {
                        // repeat try using URI
                        matchedPageInfo = result.allLinks.get(uri);
                    }

                    if (matchedPageInfo != null)
                    {
                        // Only the restriction mark is taken from the main menu entry; the name
                        // and link stay those of the anchor.
                        final boolean hintRestricted = matchedPageInfo.getValue(LINK_RESTRICTION_HINT, false);

                        // the quick link is restricted: take icon and hint from the full list
                        if (hintRestricted)
                        {
                            pageInfo.setValue(LINK_RESTRICTION_HINT, hintRestricted);
                            pageInfo.setIcon(ResourceUtils.secure20Icon);
                        }
                    }

                    // make builder for the link
                    builders.add(new MenuBuilder(pageInfo, () -> new PageLink(server.getBrowser(), pageInfo)));
                }
            });

            // Sort links using the priority list
            for (final Comparator<MenuBuilder> comparator : sortOrder)
            {
                // Each Inverter flips its comparator, so links matching its patterns move to the
                // front; manuals are the exception and move to the back. List.sort is stable, so
                // each pass keeps the previous order among links it treats as equal.
                builders.sort(comparator);
            }

            if (!customRootLink.isEmpty())
            {
                // Sort for custom root link and see if such link was found first (highest priority)
                final CustomLink customLink = new CustomLink(customRootLink);
                // Links matching the custom root value move to the front. The comparator records a
                // match as a side effect, which isFound() reads below.
                builders.sort(new Inverter(customLink));

                // entry for results of potentially found link
                MenuBuilder customMenu = null;

                // try finding it from the existing site map links
                if (!customLink.isFound())
                {
                    // if builders do not match, look into the site map links
                    final Iterator<MenuBuilder> menus = result.menus.iterator();

                    while (customMenu == null && menus.hasNext())
                    {
                        final MenuBuilder menu = menus.next();

                        // Groups are searched in menu order and the first depth-first match wins.
                        // The value is placed inside a regular expression, so any metacharacters
                        // in it take effect.
                        customMenu = find(".*" + customRootLink + ".*", menu);
                    }

                    if (customMenu == null)
                    {
                        // construct custom root link
                        final PageInfo pageInfo = new PageLink.PageInfo();

                        pageInfo.setName(customRootLink);
                        pageInfo.setLink(getURI(server, customRootLink));

                        // No link matched, so one is built from the raw custom root value and
                        // resolved like any other relative link.
                        customMenu = new MenuBuilder(pageInfo, () -> new PageLink(server.getBrowser(), pageInfo));
                    }

                    // add to the top of the list
                    builders.add(0, customMenu);
                }
            }

            return builders;
        }

        // Without a navbar plugins value there are no quick links at all, and the custom root
        // value is ignored.
        return Collections.<MenuBuilder>emptyList();
    }

    /**
     * Traverse down from the root of menu builder to find menu builder with a link pointing to URI which matches a regex
     *
     * @param regex regular expression the builder URI must match
     * @param root the builder which should be searched and where search begins
     * @return link which matches the regular expression
     */
    private static MenuBuilder find(final String regex, final MenuBuilder root)
    {
        MenuBuilder found = null;

        final Optional<Hyperlink> link = root.getLink();

        // The node itself is tested before its children, so a parent wins over its descendants.
        // Group headers have no link and are only searched through.
        if (link.isPresent() && matches(link.get().getLink(), regex))
        {
            found = root;
        }

        final Iterator<MenuBuilder> children = root.getBuilders().iterator();

        while (found == null && children.hasNext())
        {
            final MenuBuilder menuBuilder = children.next();

            found = find(regex, menuBuilder);
        }

        return found;
    }

    /**
     * Construct full URI for the page links
     */
    public static String getURI(final GenesisServer server, final String link)
    {
        final String lowerLink = link.trim().toLowerCase();

        // in case of absolute link just return it
        if (!lowerLink.startsWith("http"))
        {
            // construct full URI to the link assuming current protocol and host values
            try
            {
                // Relative links take their host from the server and the remaining URL parts from
                // url(server). If the result is malformed, a warning is logged and the raw link is
                // returned.
                return UrlUtils.create().host(server.getHostname()).file(link).url(server).toString();
            }
            catch (MalformedURLException e)
            {
                LogMessageBuilder.create(Level.WARNING)
                    .operation("getURI")
                    .add("path", link)
                    .error(e)
                    .log();

                return link;
            }
        }

        return link;
    }

    /**
     * Answer a flag indicating that the link should or should not be visible in the navigation menu.
     * Blank links and "nareboot.htm" are always hidden; redirections are hidden for quick links.
     */
    public static boolean isStripped(final String link, final boolean quickLink)
    {
        // Both patterns may match anywhere in the link, and the dot in the reboot pattern matches
        // any character. For example, "/sio_redirect.html" is stripped only for quick links.
        final String lowerCase = link.toLowerCase();

        if (quickLink)
        {
            return ComponentUtils.isBlank(lowerCase)
                || matches(lowerCase, ".*nareboot.htm.*")
                || matches(lowerCase, ".*redirect.*");
        }
        else
        {
            return ComponentUtils.isBlank(lowerCase)
                || matches(lowerCase, ".*nareboot.htm.*");
        }
    }

    /**
     * Special value holder for keys which are not present in the registry
     */
    public static class ConstantKey
        extends
            KeyValue
    {
        /**
         * Key value holders associated with a path
         */
        private static final Map<String, ConstantKey> cached = new HashMap<>();

        /**
         * Creates a new holder for a key
         *
         * @param path key path
         * @param value key value
         * @return key holder
         */
        public synchronized static ConstantKey of(final String path, final String value)
        {
            // Holders are cached by path only. A later call with the same path but another value
            // returns the holder created first, with its first value.
            return cached.computeIfAbsent(path, (name) -> new ConstantKey(name, value));
        }

        public synchronized static ConstantKey empty()
        {
            return of("", "");
        }

        private ConstantKey(final String path, final String value)
        {
            super(path, value);
        }
    }

    /**
     * Read keys and collect subtree information from registry mapped on supplied structures
     */
    private static <T extends Struct> List<T> populate(
        final Registry registry,
        final Function<String, T> creator,
        final String root)
        throws RegistryException
    {
        final String[] childRoots = registry.list(root);
        // Sorting the child names fixes the order of the structs, which later stable sorts keep
        // for ties.
        Arrays.sort(childRoots);

        final List<T> structs = new LinkedList<>();
        final Set<String> names = new LinkedHashSet<>();

        for (String childRoot : childRoots)
        {
            final T struct = creator.apply(childRoot);
            structs.add(struct);

            // Keys of all entries are gathered without duplicates, so the whole subtree is read in
            // one registry call.
            names.addAll(struct.getKeys());
        }

        final Map<String, KeyValue> params = map(registry, names.toArray(new String[0]));

        for (T struct : structs)
        {
            struct.populate(params);
        }

        return structs;
    }

    private static Map<String, KeyValue> map(final Registry registry, final String... names)
        throws RegistryException
    {
        final KeyValue[] params = registry.read(names, true, false);
        final Map<String, KeyValue> parameters = new HashMap<>();

        for (KeyValue p : params)
        {
            // Results are keyed by normalized path. Callers treat a path missing from the map as
            // an absent key and fall back to defaults.
            parameters.put(NaPathUtils.normalize(p.getPath()), p);
        }

        return parameters;
    }

    private static class RootInfo
        extends
            PageLink.PageInfo
    {
        public RootInfo(final GenesisServer server)
        {
            // The Home entry resolves the empty path against the server.
            setName("Home");
            setLink(RegistrylLinkParser.getURI(server, ""));
        }
    }

    /**
     * A map of link keys (pairs of link path and link information)
     * and a list of menu link components
     */
    private static class LinkResult
    {
        final List<MenuBuilder> menus;

        final Map<String, PageLink.PageInfo> allLinks;

        public LinkResult(final List<MenuBuilder> menus, final Map<String, PageInfo> allLinks)
        {
            this.menus = menus;
            this.allLinks = allLinks;
        }
    }

    /**
     * Preconfigured sort order of quick links
     */
    private static final List<Comparator<MenuBuilder>> sortOrder = Arrays.asList(
        new Inverter(new StandardLinks()),  // Priority 1: DFD, SIO and manuals
        new Inverter(new TMoIPLinks()),     // Priority 2: TMoIP MUX/DEMUX
        new Inverter(new CSSLinks())        // Priority 3: CSS
    );

    /**
     * Inverts comparison results
     */
    private static class Inverter
        implements
            Comparator<MenuBuilder>
    {
        private final Comparator<MenuBuilder> comparator;

        public Inverter(final Comparator<MenuBuilder> comparator)
        {
            this.comparator = comparator;
        }

        @Override
        public int compare(final MenuBuilder left, final MenuBuilder right)
        {
            return -comparator.compare(left, right);
        }
    }

    /**
     * Answers if a given string matches any of the patterns
     *
     * @param value string to study
     * @param patterns strings with regular expressions
     * @return true if one of patterns matches the value
     */
    protected static boolean matches(final String value, final String... patterns)
    {
        boolean matches = false;

        for (int i = 0; i < patterns.length && !matches; ++i)
        {
            final String pattern = patterns[i];

            try
            {
                // String.matches must match the whole value, hence the ".*" around each pattern.
                // PatternSyntaxException is an IllegalArgumentException, so a pattern that does
                // not compile counts as no match and the next one is tried.
                matches = value.matches(pattern);
            }
            catch (IllegalArgumentException ex)
            {
                // ignore bad expressions
            }
        }

        return matches;
    }

    private static class StandardLinks
        implements
            Comparator<MenuBuilder>
    {
        @Override
        public int compare(final MenuBuilder left, final MenuBuilder right)
        {
            final Hyperlink leftInfo = left.getLink().get();
            final Hyperlink rightInfo = right.getLink().get();

            if (leftInfo == null)
            {
                return rightInfo == null ? 0 : 1;
            }

            if (rightInfo == null)
            {
                return -1;
            }

            final String l = leftInfo.getLink();
            final String r = rightInfo.getLink();

            // special sort for the DFD
            if (RegistrylLinkParser.matches(l, ".*dfd.*")) return 1;
            if (RegistrylLinkParser.matches(r, ".*dfd.*")) return -1;

            // special sort for the SIO
            if (RegistrylLinkParser.matches(l, ".*sio.*")) return 1;
            if (RegistrylLinkParser.matches(r, ".*sio.*")) return -1;

            // special sort for manuals
            if (RegistrylLinkParser.matches(l, ".*manuals.*")) return -1;
            // The sign is the reverse of the DFD and SIO checks, so once inverted, manuals sort
            // behind the other links.
            if (RegistrylLinkParser.matches(r, ".*manuals.*")) return 1;

            return 0;
        }
    }

    private static class TMoIPLinks
        implements
            Comparator<MenuBuilder>
    {
        @Override
        public int compare(final MenuBuilder left, final MenuBuilder right)
        {
            final Hyperlink leftInfo = left.getLink().get();
            final Hyperlink rightInfo = right.getLink().get();

            if (leftInfo == null)
            {
                return rightInfo == null ? 0 : 1;
            }

            if (rightInfo == null)
            {
                return -1;
            }

            final String l = leftInfo.getLink();
            final String r = rightInfo.getLink();

            if (RegistrylLinkParser.matches(l, ".*tmoip.*")) return 1;
            if (RegistrylLinkParser.matches(r, ".*tmoip.*")) return -1;

            // \W requires a non-word character before "mux", so "/mux.html" matches here while
            // "/demux.html" is left to the next check.
            if (RegistrylLinkParser.matches(l, ".*\\Wmux.*")) return 1;
            if (RegistrylLinkParser.matches(r, ".*\\Wmux.*")) return -1;

            if (RegistrylLinkParser.matches(l, ".*demux.*")) return 1;
            if (RegistrylLinkParser.matches(r, ".*demux.*")) return -1;

            return 0;
        }
    }

    private static class CSSLinks
        implements
            Comparator<MenuBuilder>
    {
        @Override
        public int compare(final MenuBuilder left, final MenuBuilder right)
        {
            final Hyperlink leftInfo = left.getLink().get();
            final Hyperlink rightInfo = right.getLink().get();

            if (leftInfo == null)
            {
                return rightInfo == null ? 0 : 1;
            }

            if (rightInfo == null)
            {
                return -1;
            }

            final String l = leftInfo.getLink();
            final String r = rightInfo.getLink();

            if (RegistrylLinkParser.matches(l, ".*css.*")) return 1;
            if (RegistrylLinkParser.matches(r, ".*css.*")) return -1;

            return 0;
        }
    }

    /**
     * Orders links matching the custom root link and remembers whether one was found
     */
    private static class CustomLink
        implements
            Comparator<MenuBuilder>
    {
        private boolean found = false;

        // regular expression built from the custom root link
        private final String href;

        public CustomLink(final String root_key_value)
        {
            // The value is used as a regex fragment; whole-link matching needs the ".*" on both
            // sides.
            this.href = ".*" + root_key_value + ".*";
        }

        @Override
        public int compare(final MenuBuilder left, final MenuBuilder right)
        {
            final Hyperlink leftInfo = left.getLink().get();
            final Hyperlink rightInfo = right.getLink().get();

            if (leftInfo == null)
            {
                return rightInfo == null ? 0 : 1;
            }

            if (rightInfo == null)
            {
                return -1;
            }

            final String l = leftInfo.getLink();
            final String r = rightInfo.getLink();

            if (RegistrylLinkParser.matches(l, href))
            {
                found = true;
                return 1;
            }

            if (RegistrylLinkParser.matches(r, href))
            {
                found = true;
                return -1;
            }

            return 0;
        }

        public boolean isFound()
        {
            return found;
        }
    }

    /**
     * Link group descriptor with optional tooltip
     */
    public static class GroupInfo
        implements
            Comparable<GroupInfo>
    {
        private String name;
        private String tooltip;

        private int column;
        private double vertical;

        public String getName()
        {
            return name;
        }

        public void setName(final String name)
        {
            this.name = name;
        }

        public String getTooltip()
        {
            return tooltip;
        }

        public void setTooltip(final String tooltip)
        {
            this.tooltip = tooltip;
        }

        public int getColumn()
        {
            return column;
        }

        public void setColumn(final int column)
        {
            this.column = column;
        }

        public double getVertical()
        {
            return vertical;
        }

        public void setVertical(final double vertical)
        {
            this.vertical = vertical;
        }

        @Override
        public int compareTo(final GroupInfo o)
        {
            // Orders by column first, then by name, case-sensitive.
            int compareTo = Integer.valueOf(getColumn()).compareTo(o.getColumn());

            if (compareTo == 0)
            {
                compareTo = getName().compareTo(o.getName());
            }

            return compareTo;
        }
    }

    private abstract static class Struct
    {
        final String root;

        public Struct(final String root)
        {
            this.root = root;
        }

        protected abstract boolean isEnabled();

        protected abstract Collection<String> getKeys();

        protected abstract void populate(final Map<String, KeyValue> parameters);
    }

    private static class GroupStruct
        extends
            Struct
    {
        /**
         * Construct struct descriptor and assign struct name derived from the key path
         *
         * @param root key path
         */
        public GroupStruct(final String root)
        {
            super(root);
            // This name is what each link's group value must equal in readLinks.
            this.name = UncUtil.getDir(root);
        }

        final String name;
        String displayname = "";
        Integer column = 1;
        Double vertical = 0d;

        @Override
        protected boolean isEnabled()
        {
            return true;
        }

        @Override
        protected Collection<String> getKeys()
        {
            return Arrays.asList(
                NaPathUtils.build(root, "column"),
                NaPathUtils.build(root, "name"),
                NaPathUtils.build(root, "vertical"));
        }

        @Override
        protected void populate(final Map<String, KeyValue> parameters)
        {
            this.displayname = parameters.getOrDefault(NaPathUtils.build(root, "name"), ConstantKey.empty()).getValue().toString();

            try { this.vertical = Double.parseDouble(parameters.getOrDefault(NaPathUtils.build(root, "vertical"), ConstantKey.of("", "0")).getValue().toString()); }
            catch (RuntimeException e) { } // keep the default on unparsable value

            try
            {
                // Integer.decode also accepts hex and octal forms: "0x2" gives 2 and "010" gives
                // 8. Values below 1 become 1, and an unparsable value keeps the default of 1.
                this.column = Integer.decode(parameters.getOrDefault(NaPathUtils.build(root, "column"), ConstantKey.of("", "1")).getValue().toString());
                this.column = this.column < 1 ? 1 : this.column;
            }
            catch (Exception e)
            {
            }
        }

        @Override
        public String toString()
        {
            return "GroupStruct{" + "name=" + name + ", displayname=" + displayname + ", column=" + column + ", vertical=" + vertical + '}';
        }
    }

    private static class LinkStruct
        extends
            Struct
    {
        public LinkStruct(final String root)
        {
            super(root);
        }

        String name = "";
        String group = "";
        String link = "";

        String tooltip = null;
        Double vertical = 0d;

        boolean enabled = true;
        boolean restricted = false;

        @Override
        protected boolean isEnabled()
        {
            return enabled;
        }

        public boolean isRestricted()
        {
            return restricted;
        }

        @Override
        protected Collection<String> getKeys()
        {
            return Arrays.asList(
                NaPathUtils.build(root, "group"),
                NaPathUtils.build(root, "inactive"),
                NaPathUtils.build(root, "link"),
                NaPathUtils.build(root, "name"),
                NaPathUtils.build(root, "tooltip"),
                NaPathUtils.build(root, "vertical"),
                NaPathUtils.build(root, "restricted")
            );
        }

        @Override
        protected void populate(final Map<String, KeyValue> parameters)
        {
            final KeyValue groupKv = parameters.get(NaPathUtils.build(root, "group"));
            // A missing group key yields "Other", but the link is still disabled at the end of
            // this method.
            this.group = groupKv == null ? "Other" : groupKv.getValue().toString();

            KeyValue kv = parameters.get(NaPathUtils.build(root, "inactive"));
            this.enabled = kv == null ? true : !parse(kv.getValue().toString());

            kv = parameters.get(NaPathUtils.build(root, "restricted"));
            this.restricted = kv == null ? false : parse(kv.getValue().toString());

            final KeyValue linkKv = parameters.get(NaPathUtils.build(root, "link"));
            this.link = linkKv == null ? "" : linkKv.getValue().toString();

            final KeyValue nameKv = parameters.get(NaPathUtils.build(root, "name"));
            this.name = nameKv == null ? "" : nameKv.getValue().toString();

            kv = parameters.get(NaPathUtils.build(root, "tooltip"));
            // A missing tooltip becomes an empty string, not null.
            this.tooltip = kv == null ? "" : kv.getValue().toString();

            kv = parameters.get(NaPathUtils.build(root, "vertical"));
            try
            {
                // An unparsable value keeps the current vertical, 0 by default.
                this.vertical = kv == null ? 0d : Double.parseDouble(kv.getValue().toString());
            }
            catch (RuntimeException e)
            {
            }

            // a link is usable only if its link, name and group keys exist
            this.enabled = this.enabled && (linkKv != null) && (nameKv != null) && (groupKv != null);
        }

        @Override
        public String toString()
        {
            return "LinkStruct{" + "name=" + name + ", group=" + group + ", vertical=" + vertical + ", restricted=" + restricted + ", enabled=" + enabled + '}';
        }

        /**
         * Parses a flag given as an integer or a boolean representation.
         *
         * @param value value to parse
         * @return boolean flag
         */
        static boolean parse(final String value)
        {
            try
            {
                // Integer.decode is tried first: "1" and "0x10" are true, "0" is false. Anything
                // else falls back to Boolean.valueOf, so "TRUE" is true and "yes" is false.
                return Integer.decode(value) != 0;
            }
            catch (NumberFormatException e)
            {
                return Boolean.valueOf(value);
            }
        }
    }
}
