/*
 * Turns a window's or favorite's saved JSON into HTML tooltip text through the java.text.Format
 * API, and refuses parsing. format picks one of two private builders by argument type. Each
 * builder chooses a title, collects extra lines into a per-thread reusable buffer, and hands both
 * to buildDocument. Tabs become an HTML table with a row per tab object; without tabs, the body
 * holds the host's friendly name, a differing native title and the host string. Host resolves a
 * hostname or target value against GenesisServerManager to get a friendly name and address, and
 * both builders append nothing when their input or its JSON is null.
 */
package com.sybero.desktop.text;

import com.sybero.desktop.FavoriteItem;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowSerializationSupport;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.awt.Font;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Objects;
import java.util.Optional;

import javax.swing.UIManager;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Formats JSON data into a consumable tooltip.
 *
 */
public class TooltipFormat extends Format {

    /**
     * Built once in the static block from the look-and-feel's List.font, so that font must be set
     * when this class loads.
     */
    private static final String BODY;
    private static final String BODY_SPAN     = "body span { margin-top: 3px; margin-bottom: 3px; } ";
    private static final String TABLE         = "table { border-collapse: collapse; margin: 3px; } ";
    private static final String TABLE_CONTENTS = "table, td, th { border: 1px solid black; } td { padding: 2px; } ";
    /**
     * Shown in a tab's title cell when the tab has neither customName nor nativeTitle.
     */
    private static final JsonString NA = Json.createValue("n/a");

    static {
        // Match the tooltip font to the list font; the size is given in points (pt).
        Font font = UIManager.getFont("List.font");
        // With a 12-point Dialog list font this yields "body {font-family: Dialog; font-size:
        // 12pt;} ".
        BODY = "body {" + "font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt;} ";
    }

    //------------------------------------------------------------------------------------------------------------------
    // Overridden Methods
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public StringBuffer format(Object object, StringBuffer toAppendTo, FieldPosition pos) {

        // Objects of any other type append nothing, but the field position is still set.
        if (object instanceof WindowSerializationSupport)
            format(((WindowSerializationSupport) object).getSerializationData(), toAppendTo);
        else if (object instanceof FavoriteItem)
            format((FavoriteItem) object, toAppendTo);

        // The reported span covers the whole buffer, including any text that was in toAppendTo
        // before this call.
        pos.setBeginIndex(0);
        pos.setEndIndex(toAppendTo.length());

        return toAppendTo;
    }

    @Override
    public Object parseObject(String string, ParsePosition pos) {
        // Tooltips are output only, so any parse attempt fails.
        throw new UnsupportedOperationException("parseObject(String, ParsePosition) not supported.");
    }

    //------------------------------------------------------------------------------------------------------------------
    // Others
    //------------------------------------------------------------------------------------------------------------------

    private void format(WindowInfo wi, StringBuffer output) {
        StringBuilder body;

        if (wi != null) {
            JsonObject root = wi.getJsonValue();

            if (root != null) {
                // A nested "window" object is used when present; otherwise the root itself holds
                // the title fields.
                JsonObject sso = JsonUtils.asObject(root, "window").orElse(root);
                String title = title(sso);
                JsonArray tabs = wi.getTabs();

                // The builder is shared per thread, so it is cleared first; buildDocument copies
                // the finished body into output before the method returns.
                body = buffers.get();
                body.setLength(0);
                // With tabs, the body is only a line break and the tab table, and the title line
                // gets no host suffix.
                if (tabs.size() > 0) {
                    body.append("<br>").append(tabsToTable(tabs));
                } else {
                    Optional<JsonObject> saved;
                    // Without tabs, use the window object itself; otherwise the first tab.
                    if (tabs.isEmpty())
                        saved = Optional.of(sso);
                    else
                        saved = tabs.stream().findFirst()
                                             .flatMap(JsonUtils::asObject);

                    saved.ifPresent(window -> {
                        // Host lookup uses the window JSON's hostname, or its target when hostname
                        // is absent.
                        Optional<Host> host = Host.hostname(window);

                        appendHostnameToTitle(host, title, body);

                        JsonUtils.asString(window, "nativeTitle").ifPresent(t -> {
                            String nt = t.getString();

                            // The native title gets its own escaped line only when non-empty and
                            // different from the shown title; for example, title "Logs" with
                            // native "tail -f app.log" gives a second line.
                            if (!(Objects.equals(title, nt) || nt.isEmpty()))
                                body.append("<br>" + StringEscapeUtils.escapeHtml4(nt));
                        });

                        host.ifPresent(h -> {
                            // host() is the raw string for unknown hosts, or hostname/IP for known
                            // servers.
                            body.append("<br>").append(h.host());
                        });
                    });
                }

                buildDocument(output, body, title);
            }
        }
    }

    private void format(FavoriteItem item, StringBuffer output) {
        StringBuilder body;

        if (item != null) {
            JsonObject root = item.getJsonValue();

            if (root != null) {
                String title = title(root);
                JsonArray tabs = item.getTabs();
                Optional<WindowInfo> wi = item.window();
                // The host comes from the attached WindowInfo when there is one, else from the
                // favorite's own hostname or target fields.
                Optional<Host> host = wi.isPresent() ? Host.hostname(wi.get()) : Host.hostname(root);

                body = buffers.get();
                body.setLength(0);
                if (tabs.size() > 0) {
                    body.append("<br>").append(tabsToTable(tabs));
                } else {
                    appendHostnameToTitle(host, title, body);

                    wi.ifPresent(i -> {
                        // Unlike the window path, the native title here is read from the
                        // WindowInfo object rather than from the JSON.
                        String nt = i.getNativeTitle();

                        if (!(Objects.equals(title, nt) || nt.isEmpty()))
                            body.append("<br>").append(StringEscapeUtils.escapeHtml4(nt));
                    });

                    host.ifPresent(h -> {
                        body.append("<br>").append(h.host());
                    });
                }

                buildDocument(output, body, title);
            }
        }
    }

    private void buildDocument(StringBuffer output, StringBuilder body, String title) {
        // An empty body means no host, native title or tabs were found, so the tooltip is the bare
        // title with no HTML.
        if (body.length() > 0) {
            String headTag;
            String bodyTag;

            headTag = tag("head", tag("style", BODY +
                                                BODY_SPAN +
                                                TABLE +
                                                TABLE_CONTENTS));
            // The title sits in a span styled by BODY_SPAN and is followed directly by the body,
            // which starts with the friendly-name suffix or a line break.
            bodyTag = tag("body", tag("span", title) + body);

            output.append(tag("html", headTag + bodyTag));
        }
        else
            output.append(title);
    }

    /**
     * Pairs a display host string with an optional friendly name, taken from a registered
     * GenesisServer when the lookup finds one.
     */
    private static class Host {

        /**
         * Placeholder for tabs with no resolvable host, so the table still gets a Host cell.
         */
        static final Host None = new Host("");

        private final String  host;
        private final String  friendly;
        private final GenesisServer server;

        static Host create(GenesisServer server) {
            return new Host(server);
        }

        static Optional<Host> hostname(JsonObject jv) {
            JsonString hostname = JsonUtils.asString(jv, "hostname").orElse(null),
                       target;
            String   host = null;

            if (hostname == null) {
                target = JsonUtils.asString(jv, "target").orElse(null);
                if (target != null)
                    host = target.getString();
            }
            else
                host = hostname.getString();

            if (host != null && !host.isEmpty()) {
                GenesisServerManager.LookupOptions opts;
                GenesisServer server;

                // Lookup is by name or URL, with dns(false) and probe(false) passed; an unmatched
                // host still yields a Host built from the raw string.
                opts = GenesisServerManager.LookupOptions.byNameOrURL(host)
                                                         .dns(false)
                                                         .probe(false);
                server = GenesisServerManager.getDefault().find(opts);
                if (server == null)
                    return Optional.of(new Host(host));
                else
                    return Optional.of(create(server));
            }
            else
                return Optional.empty();
        }

        static Optional<Host> hostname(WindowInfo wi) {
            String host = Objects.requireNonNull(wi, "info cannot be null").getHostname();
            GenesisServerManager.LookupOptions opts;
            GenesisServer server;

            // When the info has no hostname, a class whose name ends in BrowserWindowInfo is asked
            // for getTarget by reflection; any reflective failure leaves the host blank, so the
            // result is empty.
            if (ComponentUtils.isBlank(host)) {
                Class<?> clazz = wi.getClass();
                String cn = clazz.getName();

                try {
                    if (cn.endsWith("BrowserWindowInfo")) {
                        Method m = clazz.getMethod("getTarget");
                        m.setAccessible(true);
                        host = (String)m.invoke(wi);
                    }
                } catch (ReflectiveOperationException e) {
                    // Ignore
                }
            }

            if (ComponentUtils.isBlank(host))
                return Optional.empty();
            else {
                opts = GenesisServerManager.LookupOptions.byNameOrURL(host)
                                                         .dns(false)
                                                         .probe(false);
                server = GenesisServerManager.getDefault().find(opts);
                if (server == null)
                    return Optional.of(new Host(host));
                else
                    return Optional.of(create(server));
            }
        }

        Host(GenesisServer server) {
            this.host     = server.getHostname();
            this.friendly = server.getFriendlyName();
            this.server   = server;
        }

        Host(String host) {
            // A Host built from a string gets friendly equal to host, so friendly() is always
            // empty for it and no name in parentheses is shown.
            this.host     = extract(host);
            this.friendly = this.host;
            this.server   = null;
        }

        String host() {
            // Known servers show the hostname plus the address; see hostnameWithIp.
            return server == null ? host : hostnameWithIp(server);
        }

        Optional<String> friendly() {
            if (friendly == null || friendly.isEmpty() || Objects.equals(friendly, host))
                return Optional.empty();
            else
                return Optional.of(friendly);
        }

        static String extract(String host) {
            try {
                URL url = UrlUtils.create().spec(host).url();
                return url.toString().replace(url.getProtocol(), "")
                                     .replace("://", "");
            }
            catch (MalformedURLException e) {
                return host;
            }
        }

    }

    /**
     * Adds " (friendly)" after the title unless the title already contains that text; title "Logs
     * (Prod)" with friendly Prod adds nothing.
     */
    private static void appendHostnameToTitle(Optional<Host> host, String title, StringBuilder output) {
        host.ifPresent(h -> {
            h.friendly().ifPresent(f -> {
                String p = parens(f);

                if (!title.contains(p))
                    output.append(" " + p);
            });
        });

    }

    private static String tabsToTable(JsonArray tabs) {
        StringBuilder out = new StringBuilder();

        out.append("<table border=\"1\">");

        out.append("<tr style=\"background-color: #DCDCDC;\">");
        out.append(tag("td", "Tab title"));
        out.append(tag("td", "Host"));
        out.append("</tr>");

        // Array elements that are not JSON objects are skipped and add no row.
        tabs.forEach(things -> {
            JsonUtils.asObject(things).ifPresent(tab -> {
                out.append("<tr>");
                Optional<JsonString> customName = JsonUtils.asString(tab, "customName");
                Optional<JsonString> nativeTitle = JsonUtils.asString(tab, "nativeTitle");

                out.append("<td>");
                // customName wins, then nativeTitle, then n/a, and unlike title() an empty
                // customName is still used; customName "Build" with nativeTitle "bash" shows Build
                // with bash on a second line.
                String title = customName.orElse(nativeTitle.orElse(NA)).getString();
                out.append(StringEscapeUtils.escapeHtml4(title));

                nativeTitle.ifPresent(nt -> {
                    String value = nt.getString();

                    if (!(Objects.equals(title, value) || value.isEmpty()))
                        out.append("<br>").append(StringEscapeUtils.escapeHtml4(value));
                });
                out.append("</td>");

                out.append("<td>");
                Host host = Host.hostname(tab).orElse(Host.None);
                // The friendly name, if any, appears above the host in the same cell.
                host.friendly().ifPresent(f -> out.append(StringEscapeUtils.escapeHtml4(f)).append("<br>"));
                out.append(StringEscapeUtils.escapeHtml4(host.host()));
                out.append("</td>");

                out.append("</tr>");
            });
        });
        out.append("</table>");

        return out.toString();
    }

    private static String title(JsonObject window) {
        // Prefer the custom name when set, otherwise the native title
        JsonString customName  = JsonUtils.asString(window, "customName").orElse(null);
        // A missing nativeTitle falls back to No Title, and a blank customName counts as unset, so
        // a blank customName with no nativeTitle gives No Title.
        JsonString nativeTitle = JsonUtils.asString(window, "nativeTitle").orElse(Json.createValue("No Title")),
                   t;

        if (customName == null || ComponentUtils.isBlank(customName.getString()))
            t = nativeTitle;
        else
            t = customName;

        return t.getString();
    }

    private static String hostnameWithIp(GenesisServer server) {
        String hostname = server.getHostname(),
               address  = server.getInetAddress().getHostAddress();

        if (Objects.equals(hostname, address))
            return hostname;
        else
            return hostname + '/' + address;
    }

    /**
     * Encloses the specified {@link String target} in parentheses and returns the result.
     */
    private static String parens(String target) {
        return "(" + target + ")";
    }

    /**
     * Encloses the contents of specified {@link CharSequence content} with the specified {@link String tag}.
     */
    private static String tag(String tag, CharSequence content) {
        // Content is inserted as given, with no escaping.
        return "<" + tag + ">" + content + "</" + tag + ">";
    }

    /**
     * One builder per thread backs the body text of both format paths, so no new builder is made
     * per tooltip; each use starts with setLength(0).
     */
    private static final ThreadLocal<StringBuilder> buffers = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

}
