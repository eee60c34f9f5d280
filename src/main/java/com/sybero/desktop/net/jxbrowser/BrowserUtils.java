package com.sybero.desktop.net.jxbrowser;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ui.InternalBrowserFrame;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.util.DesktopUtils;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.cookie.SameSite;

import java.net.HttpCookie;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BrowserUtils {
	
	private BrowserUtils() {
		// do nothing
	}
	
	/**
	 * Helper function for pushing the specified cookies to the Chromium default cookie-store.
	 * 
	 * @param cookies
	 * @return a CompletableFuture that completes on async
	 */
	public static CompletableFuture<Void> pushCookiesToChromiumDefaultProfile (GenesisServer server, Collection<HttpCookie> cookies) {
		return EngineManager.getDefault().ensureEngine().thenAccept(e -> {
			final CookieStore store = e.profiles()
				.defaultProfile()
				.cookieStore();
			// Each cookie becomes a session cookie with strict same-site; persist runs after all
			// are set so the whole batch is written.
			cookies.forEach(jc -> store.set(CookieConverter.session(server, jc, SameSite.STRICT_MODE)));	
			/*
			 * must persist
			 */
			store.persist();
		});
	}
	
	/**
	 * Attempts to delete matching cookies.
	 * 
	 * @param predicate for cookies to be selected
	 * @return a {@link CompletableFuture} of the open internal frames (if any)
	 */
	public static CompletableFuture<List<InternalBrowserFrame>> deleteCookies (GenesisServer server, Predicate<Cookie> predicate) {
		if (DesktopUtils.isChromiumBrowser()) {
			// Frames are collected on the calling thread before the engine is ready and returned
			// only after deletion finishes.
			final List<InternalBrowserFrame> iframes = findBrowsers(server);
			return EngineManager.getDefault().ensureEngine().thenAccept(e -> {
				final CookieStore store = e.profiles()
						.defaultProfile()
						.cookieStore();
					// Matches are collected first, so no cookie is deleted while the store's
					// cookie list is still being filtered.
					store.cookies().stream()
						.filter(predicate)
						.collect(Collectors.toList())
						.forEach(store::delete);
			}).thenCompose(ignore -> {
				return CompletableFuture.completedFuture(iframes);
			});
		} else {
			// On a non-Chromium browser no cookies are touched and no frames are reported.
			return CompletableFuture.completedFuture(Collections.emptyList());
		}
	}
	
	private static List<InternalBrowserFrame> findBrowsers (GenesisServer server) {
		InternalFrameHost.SearchParams params = InternalFrameHost.SearchParams.create().windows(true).desktop(true).contained(true);
		// Identity comparison: only frames bound to this exact server instance are returned.
		return InternalFrameHost.search(InternalBrowserFrame.class, params).stream()
			.filter(ibf -> ibf.getServer() == server)
			.collect(Collectors.toList());
	}
}
