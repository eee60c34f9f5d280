/*
 * Uses jsoup to read the first applet definition in a server page into an AppletTagStruct: archive
 * refs, main class, size or full-window flag, parameters and title. From version 8 on, the applet
 * is the element with id configApplet, which may first be rebuilt from a nawriteapplet script
 * inside configAppletWindow; older servers use the first applet element. A page without a usable
 * applet throws AppletLoader.AppletArgumentException.
 */
package com.sybero.desktop.util.applet;

import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.util.Param;
import com.sybero.util.ComponentUtils;

import java.awt.Dimension;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class AppletParser
{
    /**
     * Mutable result filled here and later by AppletLoader, which adds the page, host and resolved
     * urls; size starts at 720 by 480.
     */
    public static class AppletTagStruct
    {
        Dimension size = new Dimension(720, 480);
        String relativePage = null, title = null, archive = null, main = null, host = null;
        boolean maxSize = false;
        int majorVersion = -1;
        final List<String> refs = new ArrayList<>();
        final List<Param> params = new ArrayList<Param>();
        final List<URL> urls = new java.util.ArrayList<URL>();
    }

    static AppletTagStruct parse(final ServerVersion version, String rawHtml)
    {
        // majorVersion becomes 8 for any version from 8 on and -1 otherwise; AppletLoader checks
        // it to decide whether refs need the pre-8 root prefix.
        final boolean newVersion = (version.compareTo(ServerVersion.of(8)) >= 0);
        final Document html = Jsoup.parse(rawHtml);
        final AppletTagStruct struct = new AppletTagStruct();
        struct.majorVersion = newVersion ? 8 : -1;

        if (!newVersion)
        {
            parseNa7(html, struct);
        }
        else
        {
            parseNa8(html, struct);
        }

        return struct;
    }

    static void parseNa8(final Document html, AppletTagStruct struct)
    {
        Elements applets = html.select("#configApplet");
        if (applets.isEmpty())
        {
            // When configApplet is absent, the tag is recovered from the first script in
            // configAppletWindow, whose trimmed text must start with nawriteapplet, in any case.
            Elements wrappers = html.select("#configAppletWindow");
            if (wrappers.isEmpty())
                throw new AppletLoader.AppletArgumentException(html.baseUri());
            else
            {
                Elements scripts = wrappers.select("script");
                if (scripts.isEmpty())
                    throw new AppletLoader.AppletArgumentException(html.baseUri());
                else
                {
                    String text = scripts.get(0).html().trim();
                    if (text.toLowerCase().startsWith("nawriteapplet"))
                    {
                        int start = text.indexOf("<ap");
                        int end = text.indexOf("</ap", start);
                        if (start < 0 || end < 0)
                            throw new AppletLoader.AppletArgumentException(html.baseUri());
                        else
                        {
                            // Slices from the first <ap to the next </ap plus the length of
                            // </applet>, then unescapes quotes before the markup replaces the
                            // wrapper content and is selected again.
                            String appletHtml = text.substring(start, end + "</applet>".length()).replace("\\\"", "\"").replace("\\'", "'");
                            scripts.remove();
                            wrappers.html(appletHtml);
                            applets = wrappers.select("#configApplet");
                            if (applets.isEmpty())
                                throw new AppletLoader.AppletArgumentException(html.baseUri());
                        }
                    }
                    else
                    {
                        throw new AppletLoader.AppletArgumentException(html.baseUri());
                    }
                }
            }
        }

        struct.archive = applets.attr("archive");
        if (struct.archive != null)
        {
            // Each comma-separated archive entry, trimmed, becomes one ref for AppletLoader to
            // resolve.
            String[] archives = struct.archive.split(",");
            for (int i = 0; i < archives.length; i++)
            {
                struct.refs.add(archives[i].trim());
            }
        }

        struct.main = applets.attr("code");
        if (struct.main != null)
        {
            // A code value such as com/x/Main.class becomes com.x.Main.
            struct.main = struct.main.replace(".class", "").replace('/', '.');
        }

        // A fullwindow class on the wrapper wins; otherwise a missing or percentage width or
        // height in the inline style also means full size.
        struct.maxSize = html.select("#configAppletWindow").hasClass("fullwindow");
        if (!struct.maxSize)
        {
            Map<String, String> styles = parseStyles(applets.attr("style"));
            struct.size.width = parseCssIntegerDimension(styles.get("width"));
            struct.size.height = parseCssIntegerDimension(styles.get("height"));

            if (isMax(struct.size))
            {
                struct.maxSize = true;
            }
        }

        boolean foundTitle = false;
        // Every param is kept. Any param whose name contains title, in any case, sets the title,
        // with the last one winning; failing that, the first title element or Unknown is used.
        for (Element parameter : applets.select("param"))
        {
            String key = parameter.attr("name");
            String value = parameter.attr("value");
            if (key.toLowerCase().trim().contains("title"))
            {
                struct.title = value;
                foundTitle = true;
            }
            Param param = new Param(key, value);
            struct.params.add(param);
        }

        if (!foundTitle)
        {
            Elements titleEls = html.select("title");
            if (!titleEls.isEmpty())
            {
                struct.title = titleEls.get(0).text();
            }
            else
            {
                struct.title = "Unknown";
            }
        }
    }

    static void parseNa7(final Document html, AppletTagStruct struct)
    {
        final Elements applet = html.select("applet");
        if (applet.isEmpty()) throw new AppletLoader.AppletArgumentException(html.baseUri());
        // Only the first applet element and its params are read.
        final Element el = applet.get(0);

        struct.archive = el.attr("archive");
        if (struct.archive != null)
        {
            String[] archives = struct.archive.split(",");
            for (int i = 0; i < archives.length; i++)
            {
                struct.refs.add(archives[i].trim());
            }
        }

        struct.main = el.attr("code");
        if (struct.main != null)
        {
            struct.main = struct.main.replace(".class", "").replace('/', '.');
            // A main class containing platformverif, in any case, is rejected like a missing
            // applet.
            if (struct.main.toLowerCase().matches(".*platformverif.*"))
            {
                throw new AppletLoader.AppletArgumentException(html.baseUri());
            }
        }

        int width = parseCssIntegerDimension(el.attr("width"));
        int height = parseCssIntegerDimension(el.attr("height"));
        struct.size.width = width;
        struct.size.height = height;
        // A missing or percentage width or height gives full size, while the other dimension keeps
        // its parsed value.
        struct.maxSize = width == Integer.MAX_VALUE || height == Integer.MAX_VALUE;

        boolean foundTitle = false;
        for (Element parameter : el.select("param"))
        {
            String key = parameter.attr("name");
            String value = parameter.attr("value");
            if (key.toLowerCase().trim().contains("title"))
            {
                struct.title = value;
                foundTitle = true;
            }

            Param param = new Param(key, value);
            struct.params.add(param);
        }

        if (!foundTitle)
        {
            Elements titleEls = html.select("title");
            if (!titleEls.isEmpty())
            {
                struct.title = titleEls.get(0).text();
            }
            else
            {
                struct.title = "Unknown";
            }
        }
    }

    static boolean isMax(Dimension size)
    {
        return size.width == Integer.MAX_VALUE || size.height == Integer.MAX_VALUE;
    }

    static int parseCssIntegerDimension(final String s)
    {
        // Blank or percentage values return Integer.MAX_VALUE, meaning full size. Otherwise px is
        // removed and Integer.decode parses the rest: 600px gives 600, a 0x prefix is read as hex,
        // a leading 0 as octal, and other text throws NumberFormatException.
        return ComponentUtils.isBlank(s) || s.contains("%") ? Integer.MAX_VALUE :
            Integer.decode(s.replace("px", "").trim());
    }

    public static Map<String, String> parseStyles(final String style)
    {
        Map<String, String> styles = new HashMap<>();
        // Splits declarations on ; and each on :, trimming and lowercasing the key. The value is
        // only the text between the first and second colon, declarations without a colon are
        // skipped, and a later duplicate replaces an earlier one.
        for (String s : style.split(";"))
        {
            String[] parts = s.split(":");
            if (parts.length > 1) styles.put(parts[0].trim().toLowerCase(), parts[1].trim());
        }
        return styles;
    }

    private AppletParser()
    {
    }
}
