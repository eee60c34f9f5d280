// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.view.swing.BrowserView): the Swing component
// showing a browser's page, scrollable.
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class BrowserView extends JPanel {

    private static final long serialVersionUID = 1L;

    private final transient Browser browser;

    private BrowserView(Browser browser) {
        super(new BorderLayout());
        this.browser = browser;
        add(new JScrollPane(browser.component()), BorderLayout.CENTER);
    }

    /** Call on the Swing thread. */
    public static BrowserView newInstance(Browser browser) {
        final BrowserView view = new BrowserView(browser);
        browser.attach(view);
        return view;
    }

    public Browser getBrowser() {
        return browser;
    }
}
