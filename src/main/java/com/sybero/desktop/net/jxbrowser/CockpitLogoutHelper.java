/*
 * Logs a browser out of a page served on port 9090 by removing its "cockpit" session cookie.
 * create checks the browser's current URL and cookies and returns a helper only when both match.
 * It returns an empty Optional when the port differs, no such cookie exists or the URL cannot be
 * parsed. logout then deletes the cookie, persists the store and reloads the page.
 */
package com.sybero.desktop.net.jxbrowser;

import com.sybero.desktop.net.UrlUtils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.CookieStore;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;

public class CockpitLogoutHelper {
	
	public final static int COCKPIT_PORT = 9090;
	
	private final CookieStore store;
	private final Browser browser;
	private final Cookie cookie;
	private CockpitLogoutHelper (CookieStore store, Browser browser, Cookie cookie) {
		this.store = store;
		this.browser = browser;
		this.cookie = cookie;
	}
	
	public void logout () {
		store.delete(cookie);
		store.persist();
		// Reloading without the cache makes the page be requested again, this time without the
		// deleted cookie.
		browser.navigation().reloadIgnoringCache();
	}
	
	/**
	 * Attempts to create a cockpit logout helper from the current set of cookies.
	 * 
	 * @param browser
	 * @return an instance of the cockpit logout helper if configured
	 */
	public static Optional<CockpitLogoutHelper> create (Browser browser) {
		try {
			final URL u = UrlUtils.create().spec(browser.url()).url();
			if (u.getPort() == COCKPIT_PORT) {
				final CookieStore store = browser.profile().cookieStore();
				// Only cookies that apply to the current URL are checked, and the first whose name
				// matches "cockpit" in any letter case is used.
				for (Cookie c: store.cookies(u.toString())) {
					if (c.name().toLowerCase().equals("cockpit")) {
						return Optional.of(new CockpitLogoutHelper(store, browser, c));
					}
				}
			}
		} catch (MalformedURLException e) {
			// ignore
		}
		return Optional.empty();
	}
}
