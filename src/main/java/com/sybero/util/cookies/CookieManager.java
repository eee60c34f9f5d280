package com.sybero.util.cookies;

import com.sybero.util.LoggingUtilities;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * The CookieManager is a generic class that handles the case of reading
 * and writing cookie data. An abstraction is put in place for reading and
 * writing.  This gives us the ability to handle the case where the data
 * is stored within a cookie in a browser context OR when the data is
 * stored in a file in a non-browser context.
 */
public class CookieManager {

	/**
	 * a cookie log level
	 */
	public static final Level CookieLevel = new LoggingUtilities.CustomLevel("COOKIE", Level.FINE);

	private static final String COOKIE = "cookie";
	private static final String DOCUMENT = "document";

	/**
	 * Monitor held by write, by read while it loads the store, and by flush while it takes its
	 * snapshot.
	 */
	private final Object CookieLock = new Object();

	private final CookieStore store;
	/**
	 * Set once the store has been loaded into the map; only clear resets it, so later misses in
	 * read return null without reading the store again.
	 */
	private boolean cached = false;
	/**
	 * Every known cookie by name in insertion order, including ones flagged for deletion; dirty
	 * holds only the cookies written since the last flush or clear.
	 */
	private final Map<String, Cookie> cookies = new LinkedHashMap<>();
	private final Map<String, Cookie> dirty = new HashMap<>();

	public CookieManager(final CookieStore store) {
		this.store = store;
	}

	public CookieStore getStore() {
		return store;
	}

	/**
	 * Place a cookie into the manager.
	 *
	 * @param cookie The Cookie to store.
	 * @throws CookieException if there was a problem with the storage of the cookie.
	 */
	public void write(final Cookie cookie) throws CookieException {
		synchronized ( CookieLock ) {
			// A repeated name replaces the earlier entry in both maps, so one flush sends only the
			// last write per name.
			cookies.put(cookie.getName(), cookie);
			dirty.put(cookie.getName(), cookie);
		}
	}

	/**
	 * Lookup a cookie by name.
	 *
	 * @param name The cookie's name to lookup.
	 * @return The retrieved Cookie or <code>null</code> if the requested cookie is not found.
	 * @throws CookieException if there was a problem with the retrieval of the cookie.
	 */
	public Cookie read(final String name) throws CookieException {
		Cookie cookie;
		final boolean load;
		synchronized ( CookieLock ) {
			cookie = cookies.get(name);
			load = cookie == null && !cached;
		}
		if ( load ) {
			// The store is read outside the lock, so a slow store does not block writers.
			Cookie[] provided = getStore().read();
			synchronized ( CookieLock ) {
				for (int i = 0; i < provided.length; i++) {
					cookies.putIfAbsent(provided[i].getName(), provided[i]);
				}
				cached = true;
				cookie = cookies.get(name);
			}
		}

		// Cookies flagged for deletion stay in the map but read as absent.
		return cookie != null && !cookie.isDelete() ? cookie : null;
	}

	/**
	 * Get the Logger used for cookies.
	 *
	 * @return the Cookie log.
	 */
	@Deprecated
	public Logger getLogger() {
		return LoggingUtilities.getLogger("com.sybero.cookies", new LoggingUtilities.LoggerBuilder("com.sybero.cookies",
																					  "com.sybero.cookies.Level",
																					  Level.WARNING));
	}

	/**
	 * Has no effect.
	 *
	 * @param log ignored.
	 */
	@Deprecated
	public void setLogger(final Logger log) {
	}

	/**
	 * Method to clear the cookies.
	 */
	public void clear() {
		synchronized ( CookieLock ) {
			cookies.clear();
			dirty.clear();
			cached = false;
		}
	}

	/**
	 * Method to flush the cookies, persiting the current state to the store for future retrievals.
	 *
	 * @throws CookieException if there was a problem with the storage of the cookie.
	 */
	public synchronized void flush() throws CookieException {
		final Cookie[] store;
		// The dirty set is copied and emptied under the lock, and the store is written outside it,
		// so writes made during store I/O wait in a fresh dirty map for the next flush.
		synchronized ( CookieLock ) {
			final Collection<Cookie> cookies = dirty.values();
			store = cookies.toArray(new Cookie[cookies.size()]);
			dirty.clear();
		} // END SYNCHRONIZED BLOCK

		// An empty snapshot is not sent to the store, since FileCookieStore deletes its file when
		// given no cookies.
		if ( store.length > 0 ) {
			write(store);
		}
	}

	/**
	 * Write the valid cookies to the storage medium
	 *
	 * @param cookies The (non-null) <code>Collection</code> of cookies.
	 * @throws CookieException
	 */
	protected final void write(final Collection<Cookie> cookies) throws CookieException {
		write(cookies.toArray(new Cookie[cookies.size()]));
	}

	/**
	 * Write the valid cookies to the storage medium
	 *
	 * @param cookies The (non-null) array of cookies.
	 * @throws CookieException
	 */
	protected void write(final Cookie[] cookies) throws CookieException {
		try {
			final CookieStore store = getStore();
			final Cookie[] provided = store.read();
			// Stored cookies are added only under names not already held, so locally written
			// values win; only the given array is passed to store.write.
			synchronized ( CookieLock ) {
				for (Cookie cookie : provided) {
					final String name = cookie.getName();
					if ( !this.cookies.containsKey(name)) {
						this.cookies.put(name, cookie);
					}
				}
			}
			store.write(cookies);
		}
		catch (CookieException e) {
			// A CookieException passes through as is; any other exception is wrapped once.
			throw e;
		}
		catch (Exception e) {
			throw new CookieException(e);
		}
	}

	/**
	 * Unwraps the exception carried by the JSException when it is an Exception; otherwise keeps
	 * the JSException as the cause, with its message.
	 */
	protected static CookieException process(final JSException jse) {
		final Object ex = jse.getWrappedException();
		return ex instanceof Exception ?
				new CookieException((Exception) ex) :
				new CookieException(jse.getLocalizedMessage(), jse);
	}

	/**
	 * Abstraction of permanent cookie storage for persistence.
	 */
	public interface CookieStore {

		/**
		 * Write the provided Cookies into the store.
		 */
		void write(Cookie[] cookies) throws CookieException;

		/**
		 * @return The current Cookies stored in the store.
		 */
		Cookie[] read() throws CookieException;
	}

	/**
	 * This File implementation of the CookieStore reads / writes the valid cookies
	 * to a File on disk.  It assumes a specific format to the File under the
	 * assumption that the cookies were stored by this class.
	 *
	 * @see com.sybero.util.cookies.CookieFormat
	 */
	public static class FileCookieStore implements CookieStore {

		public static final String DEFAULT_FILE = ".nacookie";

		/**
		 * Resolved against user.home when the store is created, not when it is used.
		 */
		private File file = new File(System.getProperty("user.home") + File.separatorChar + DEFAULT_FILE);

		public FileCookieStore() {
		}

		public FileCookieStore(final File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		/**
		 * Implement the write cookies by tracking (or creating) a File, writing the
		 * cookies (until the cookies.length is zero), then closing the File handle.
		 *
		 * @param cookies The non-null set of cookies to write.
		 * @throws CookieException
		 */
		public void write(Cookie[] cookies) throws CookieException {
			BufferedWriter out = null;
			try {
				final File f = getFile();
				// An empty array removes the file instead of writing an empty one.
				if ( cookies.length > 0 ) {
					if ( !f.exists() && !f.createNewFile() ) {
						throw new IOException("Could not create " + f.getAbsolutePath());
					}

					// Stored cookies go in first and the given ones replace them by name; e.g. a
					// file holding a,b written with b',c becomes a,b',c in that order.
					Map<String, Cookie> store = new LinkedHashMap<>();
					final Cookie[] provided = read(); // previously stored "cached" cookies...
					for (final Cookie cookie : provided) {
						store.put(cookie.getName(), cookie);
					}

					for (final Cookie cookie : cookies) { // new ones override previous ones.
						store.put(cookie.getName(), cookie);
					}

					final Collection<Cookie> values = store.values();
					// FileWriter truncates the file, so the whole merged set is rewritten, one
					// formatted cookie per line.
					out = new BufferedWriter(new FileWriter(f));
					final CookieFormat format = getFormat();
					final String eol = System.getProperty("line.separator");
					for (final Cookie cookie : values) {
						out.write(format.format(cookie));
						out.write(eol);
					}
					out.flush();
					// Closed here so a close failure becomes a CookieException; closing again in
					// finally has no effect on an already closed writer.
					out.close();
				}
				else if ( f.exists() ) {
					f.delete();
				}
			}
			catch (IOException e) {
				throw new CookieException(e);
			}
			finally {
				// try to close a non-closed file.
				if ( out != null ) {
					try {
						out.close();
					}
					catch (IOException e) {
						// Ooops !!!
					}
				}
			}
		}

		/**
		 * Implement the read cookies by opening the File if it exists, parsing the provided lines into
		 * Cookies, then closing the File handle.
		 *
		 * @throws CookieException
		 */
		public Cookie[] read() throws CookieException {
			BufferedReader reader = null;
			try {

				final File f = getFile();
				if ( f.exists() ) {
					reader = new BufferedReader(new FileReader(f));
					final CookieFormat format = getFormat();
					final List<Cookie> list = new ArrayList<>();

					for (String line; (line = reader.readLine()) != null; ) {
						final Cookie cookie = format.parse(line);
						// Lines for which parse returns null are skipped.
						if ( cookie != null ) {
							list.add(cookie);
						}
					}
					return list.toArray(new Cookie[list.size()]);
				}
			}
			catch (IOException ioe) {
				throw new CookieException(ioe);
			}
			finally {
				if ( reader != null ) {
					try {
						reader.close();
					}
					catch (IOException e) {
						// ignored
					}
				}
			}
			// A missing file yields an empty array, never null.
			return new Cookie[0];
		}

		public CookieFormat getFormat() {
			return new CookieFormat();
		}
	}

	/**
	 * This Applet CookieStore implementation relies upon the JavaScript cookies
	 * to provide the deltas (read/write).  For overall management, these are
	 * likely better handled by the browser, thus we use the browser's API
	 * as the driver for these cookies.
	 *
	 * @see com.sybero.util.cookies.CookieFormat
	 */
	public static class AppletCookieStore implements CookieStore {

		private Logger log = null;

		private final Applet applet;

		public AppletCookieStore(final Applet applet) {
			this.applet = applet;
		}

		public AppletCookieStore(final Logger logger, final Applet applet) {
			this(applet);
			log = logger;
		}

		public Logger getLogger() {
			return Optional.ofNullable(log).orElseGet(() -> (LoggingUtilities.getLogger("com.sybero.jct.Logger",
																						new LoggingUtilities.LoggerBuilder(
																								"com.sybero.jct" + ".Logger",
																								"com.sybero.jct" + ".Level",
																								Level.WARNING))));
		}

		public void setLogger(final Logger logger) {
			log = logger;
		}

		/**
		 * Using the currently set Applet, instruct the JavaScript API to write
		 * the indicated cookies to the Applet's document.
		 *
		 * @param cookies The non-null set of cookies to write.
		 * @throws CookieException
		 */
		public void write(Cookie[] cookies) throws CookieException {
			try {
				final JSObject window = JSObject.getWindow(applet);
				if ( window != null ) {
					final JSObject doc = (JSObject) window.getMember(DOCUMENT);
					if ( doc != null ) {
						for (int i = 0; i < cookies.length; i++) {
							final String cookie = cookies[i].getCookie();
							getLogger().log(CookieLevel, "AppletCookieStore.write({0})", cookie);
							// Each assignment to document.cookie sets one cookie and the browser
							// keeps the others, so only the given cookies are sent.
							doc.setMember(COOKIE, cookie);
						}
					}
					else {
						// A missing document or window is logged and nothing is written; no
						// exception is thrown.
						getLogger().info("AppletCookieStore.write, could not retrieve document");
					}
				}
				else {
					getLogger().info("AppletCookieStore.write, could not retrieve JavaScript object.");
				}
			}
			catch (JSException jse) {
				final Object ex = jse.getWrappedException();
				if ( ex instanceof Exception )
					throw new CookieException((Exception) ex);
				throw new CookieException(jse.getLocalizedMessage(), jse);

			}
			catch (Exception e) {
				throw new CookieException(e);
			}
		}

		/**
		 * Implement the read cookies by calling the JavaScript read API, providing
		 * the cookies found in the current applet's document.
		 *
		 * @throws CookieException
		 */
		public Cookie[] read() throws CookieException {
			// Starts empty so a missing window or document, or a null cookie string, yields an
			// empty array.
			String str = "";
			try {
				final JSObject window = JSObject.getWindow(applet);
				if ( window != null ) {
					final JSObject doc = (JSObject) window.getMember(DOCUMENT);
					if ( doc != null ) {
						str = (String) doc.getMember(COOKIE);
					}
					else {
						getLogger().info("AppletCookieStore.read, could not retrieve document");
					}
				}
				else {
					getLogger().info("AppletCookieStore.write, could not retrieve JavaScript object.");
				}
			}
			catch (JSException jse) {
				throw process(jse);

			}
			catch (Exception e) {
				throw new CookieException(e);
			}
			return read(str == null ? "" : str);
		}

		protected static Cookie[] read(final String str) {
			// Parses "name=value; name2=value2"; only the first '=' splits, so "b=x=y" gives b ->
			// "x=y", and parts with no '=' are dropped. An empty string yields no cookies.
			final String[] parts = str.split(";");
			final List<Cookie> list = new ArrayList<>(parts.length);
			for (int i = 0; i < parts.length; i++) {
				final String part = parts[i];

				int idx = part.indexOf('=');
				if ( idx >= 0 ) {
					final String name = part.substring(0, idx).trim();
					String value = part.substring(idx + 1, part.length()).trim();

					list.add(new Cookie(name, value));
				}
			}
			return list.toArray(new Cookie[list.size()]);
		}
	}

	/**
	 * This is the basis exception indicating a Cookie based issue.
	 */
	public static class CookieException extends Exception {

		public CookieException(final String msg, final Throwable ex) {
			super(msg, ex);
		}

		public CookieException(final Throwable ex) {
			super(ex);
		}

		public CookieException(final String msg) {
			super(msg);
		}
	}

	public interface Persistence {
		CookieManager getCookieManager();
	}
}
