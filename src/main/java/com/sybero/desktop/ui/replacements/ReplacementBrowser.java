/*
 * A Browser plugin that claims URLs matching a builder's pattern and hands them, with the server,
 * to that builder.
 */
package com.sybero.desktop.ui.replacements;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ui.GenesisAppContext;
import com.sybero.desktop.util.Browser;

import java.awt.Component;
import java.net.URL;

public class ReplacementBrowser implements Browser.BrowserPlugin {

    private final PageReplacementBuilder builder;
    private final GenesisAppContext context;
    private final GenesisServer server;

    public ReplacementBrowser(PageReplacementBuilder builder,
                              GenesisAppContext context,
                              GenesisServer server) {
        super();
        this.builder = builder;
        this.context = context;
        this.server = server;
    }

    @Override
    public boolean matches(String url) {
        // String.matches requires the whole URL to fit the pattern, not just a part of it.
        return url.matches(builder.getRegex());
    }

    @Override
    public void browse(URL url, Component parent) {
        try {
            // Any exception from the builder is printed to standard error and swallowed, so browse
            // never throws.
            builder.build(url.toString(), server);
        } catch (Exception exception) {
            exception.printStackTrace(System.err);
        }
    }

    public static interface PageReplacementBuilder {

        public String getRegex();

        public void build(String url, GenesisServer server);
    }
}
