/*
 * Persists cookies to one local text file shared by every store in the process. Each store
 * delegates to a single lazily created LocalCookieManager, which loads the file when it is created
 * into an in-memory map keyed by cookie name. Writes merge cookies into that map and then rewrite
 * the whole file, while reads return a snapshot of the map. The file path comes from the
 * na.cookie.path system property, or defaults to .nacookie under the user's home directory.
 */
package com.sybero.shim;

import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieFormat;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.logging.LoggingSupport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

class LocalCookieStore implements CookieManager.CookieStore {
    private static LocalCookieManager manager = null;

    /**
     * Synchronized so that concurrent first calls create only one manager, so the file is loaded
     * once per class.
     */
    static synchronized LocalCookieManager getManager() {
        if (manager == null)
            manager = new LocalCookieManager();

        return manager;
    }

    public void write(final Cookie[] cookies) throws CookieManager.CookieException {
        try {
            final LocalCookieManager manager = getManager();
            manager.add(cookies);
            // commit writes every cached cookie, not just these ones, so the file mirrors the full
            // map.
            manager.commit();
        } catch (final IOException e) {
            throw new CookieManager.CookieException(e);
        }
    }

    public Cookie[] read() throws CookieManager.CookieException {
        return getManager().get();
    }

    private static final class LocalCookieManager {
        private final CookieFormat format = new CookieFormat();
        private final Map<String, Cookie> cache = new HashMap<>();
        private final Path cookieFilePath;

        /**
         * If loading fails, the error is logged and the cache stays empty, so the next commit
         * overwrites the file with only the cookies added since.
         */
        LocalCookieManager() {
            final String value = System.getProperty("na.cookie.path");
            this.cookieFilePath = (value == null) ? Paths.get(System.getProperty("user.home"), ".nacookie") : Paths.get(value);
            try {
                load();
            } catch (final IOException e) {
                LoggingSupport.getDefault().debug().log(Level.WARNING, e.getLocalizedMessage(), e);
            }
        }

        public CookieFormat getFormat() {
            return format;
        }

        /**
         * A cookie whose name is already cached replaces the earlier one, so the last write wins.
         */
        public void add(final Cookie... cookies) {
            synchronized (cache) {
                for (final Cookie cookie : cookies)
                    cache.put(cookie.getName(), cookie);
            }
        }

        public Cookie[] get() {
            synchronized (cache) {
                return cache.values().toArray(new Cookie[0]);
            }
        }

        public Cookie get(final String name) {
            synchronized (cache) {
                return cache.get(name);
            }
        }

        public void commit() throws IOException {
            final CookieFormat format = getFormat();
            final List<String> list = new LinkedList<>();
            for (final Cookie cookie : get())
                list.add(format.format(cookie));

            // Sorting gives a stable file order regardless of HashMap iteration, and
            // TRUNCATE_EXISTING drops stale lines.
            Collections.sort(list);
            Files.write(cookieFilePath, list, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
        }

        private void load() throws IOException {
            final HashMap<String, Cookie> map = new HashMap<>();
            // A missing file yields no lines, and blank or unparseable lines are skipped.
            final List<String> lines = Files.exists(cookieFilePath) ? Files.readAllLines(cookieFilePath) : Collections.emptyList();
            lines.stream().filter(line -> !line.trim().isEmpty()).forEach(line -> {
                final Cookie cookie = getFormat().parse(line);
                if (cookie != null)
                    map.put(cookie.getName(), cookie);
            });

            // The map is built outside the lock and swapped in under it, so readers never see a
            // partly loaded cache.
            synchronized (cache) {
                cache.clear();
                cache.putAll(map);
            }
        }
    }

}
