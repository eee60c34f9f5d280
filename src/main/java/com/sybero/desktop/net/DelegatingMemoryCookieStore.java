/*
 * Cookie store that passes every call to the JDK's in-memory store and adds debug logging to add,
 * get and remove. Before storing, a cookie named "sessionid" in any letter case is forced to
 * version 0. get returns an empty list for a null URI instead of calling the delegate.
 */
package com.sybero.desktop.net;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.net.jxbrowser.CookieConverter;
import com.sybero.desktop.util.DesktopUtils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class DelegatingMemoryCookieStore implements CookieStore {

	/**
	 * This is the default store of a new CookieManager, so cookies are held in memory only.
	 */
	private final CookieStore delegate = new CookieManager().getCookieStore();

	@Override
	public void add(URI uri, HttpCookie cookie) {
		delegate.add(uri, ensure(cookie));

		if(DesktopUtils.isDebug()) {
			LogMessageBuilder.create(LevelInfo.COOKIESTORE)
					.debug()
					.operation("add")
					.add("uri", uri)
					.add("cookie", CookieConverter.toJson(cookie))
					.log();
		}
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		// CookieStore.get throws NullPointerException for a null URI; an empty immutable list is
		// returned instead.
		final List<HttpCookie> list = uri == null ? Collections.emptyList() : delegate.get(uri);

		if(DesktopUtils.isDebug()) {
			LogMessageBuilder.create(LevelInfo.COOKIESTORE)
					.debug()
					.operation("get")
					.add("uri", uri)
					.add("size", list.size())
					.log();
		}

		return list;
	}

	@Override
	public List<HttpCookie> getCookies() {
		return delegate.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return delegate.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		final boolean remove = delegate.remove(uri, cookie);

		if(DesktopUtils.isDebug()) {
			LogMessageBuilder.create(LevelInfo.COOKIESTORE)
					.debug()
					.operation("remove")
					.add("uri", uri)
					.add("cookie", CookieConverter.toJson(cookie))
					.log();
		}
		return remove;
	}

	@Override
	public boolean removeAll() {
		return delegate.removeAll();
	}

	/**
	 * Changes the given cookie in place and returns it. Null passes through unchanged.
	 */
	static HttpCookie ensure(HttpCookie cookie) {
		if (cookie != null && cookie.getName().equalsIgnoreCase("sessionid")) {
			cookie.setVersion(0);
		}
		return cookie;
	}
}
