/*
 * Provides two registry helpers: a key handler that re-reads a set of registered, enabled paths in
 * one batch and passes each returned value to a per-path callback, and a Registry implementation
 * that forwards each operation to a CORBA registry service stub. In KeyHandler, register,
 * setEnabled and unregister change the key map and clear the cached path array, which call()
 * rebuilds before its single read; the returned values then replace the snapshot served by get().
 * CorbaRegistry lower-cases and slash-prefixes single keys through resolve before passing them to
 * the stub. It rethrows IllegalEncodingException unchanged and wraps any other exception into a
 * RegistryException through process.
 */
package com.sybero.desktop.config;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.UncUtil;
import com.sybero.util.text.IllegalEncodingException;
import com.sybero.util.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Description:  Miscellaneous utility functions to make proper use of the registry easier.
 */
public class RegistryUtils {
    /**
     * The private constructor stops instances of this holder of nested classes from being created.
     */
    private RegistryUtils() {
    }

    /**
     * Keeps registered paths, each with an enabled flag and an optional callback, plus the values
     * from the last read. Every public method synchronizes on the handler, so registration changes
     * and call() never interleave.
     */
    public static class KeyHandler {
        public interface Group {
            void setEnabled(boolean enabled);
            boolean isEnabled();
        }
        /**
         * An inner class, so it can reach the enclosing handler's setEnabled; a new group starts
         * disabled.
         */
        class LocalGroup implements Group {
            private final List<String> list;
            private boolean enabled = false;

            LocalGroup(String... list) {this.list = Arrays.asList(list);}
            public boolean isEnabled() {return enabled;}
            public void setEnabled(boolean enabled) {
                // The XOR is true only when the requested state differs from the current one. On a
                // fresh group, setEnabled(false) therefore does nothing: after register("/a",
                // true), group("/a").setEnabled(false) leaves /a enabled.
                if ( this.enabled ^ enabled ) {
                    this.enabled = enabled;
                    // Each path goes through the handler's setEnabled, so paths that were never
                    // registered are ignored.
                    list.forEach(p -> KeyHandler.this.setEnabled(p, enabled));
                }
            }
        }

        /**
         * Callbacks, keyed by normalized path.
         */
        private final Map<String, Consumer<Registry.KeyValue>> handlers = new HashMap<>();
        /**
         * The LinkedHashMap keeps registration order, which fixes the order of paths in the read
         * request built by call().
         */
        private final Map<String, Boolean> keys = new LinkedHashMap<>();
        /**
         * The values from the last call(), keyed by the path each returned KeyValue reports.
         */
        private final Map<String, Registry.KeyValue> values = new HashMap<>();
        /**
         * The cached array of enabled paths; null marks it stale, so the next call() rebuilds it.
         */
        private String[] paths = null;

        public Group group(String... values) {
            return new LocalGroup(values);
        }

        /**
         * Replaces any earlier callback for the same path. A callback for an unregistered path is
         * kept but never fires, because call() reads only registered, enabled paths.
         */
        public synchronized void setHandler(String path, Consumer<Registry.KeyValue> value) {
            handlers.put(NaPathUtils.normalize(path), value);
        }

        public synchronized void register(String path, boolean enable, Consumer<Registry.KeyValue> value) {
            register(path, enable);
            setHandler(path, value);
        }

        /**
         * Re-registering an existing path updates its flag but keeps its first position in the
         * map.
         */
        public synchronized void register(String path, boolean enable) {
            keys.put(NaPathUtils.normalize(path), enable);
            paths = null;
        }

        /**
         * Only paths already in keys are changed.
         */
        public synchronized void setEnabled(String path, boolean enable) {
            if ( keys.containsKey(NaPathUtils.normalize(path)) ) {
                keys.put(NaPathUtils.normalize(path), enable);
                // Clearing the cache makes the next call() drop or re-add this path in the
                // request.
                paths = null;
            }
        }

        public synchronized void unregister(String path) {
            String key = NaPathUtils.normalize(path);
            // remove returns null for an unknown path, so the callback removal and the cache reset
            // happen only for registered paths.
            if ( keys.remove(key) != null ) {
                handlers.remove(key);
                paths = null;
            }
        }

        /**
         * Returns null before the first call() and for any path missing from the last read result.
         */
        public synchronized Registry.KeyValue get(String path) {
            return values.get(NaPathUtils.normalize(path));
        }

        public synchronized void call(Registry registry) throws RegistryException {
            if ( paths == null ) {
                // Keeps only keys whose flag is true.
                List<String> list = keys.keySet().stream()
                        .filter(p -> keys.getOrDefault(p, true))
                        .collect(Collectors.toList());
                paths = list.toArray(new String[list.size()]);
            }
            // Reads the enabled paths with readCache true and ignoreMissing false.
            Registry.KeyValue[] vals = registry.read(paths, true, false);
            // Starts with every stored path; each path seen in this read is struck off. The
            // leftovers are removed at the end, so the map holds only this read's values. Example:
            // stored {/a, /b}, read returns /a, so /b is dropped.
            Set<String> unused = new HashSet<>(values.keySet());

            for ( int i = 0; i < vals.length; ++i ) {
                Registry.KeyValue kv = vals[i];
                unused.remove(kv.getPath());
                values.put(kv.getPath(), kv);
                // The value is stored before its callback runs, so a get() made from inside the
                // callback already sees it. The callback runs while the handler's lock is held.
                Optional.ofNullable(handlers.get(kv.getPath())).ifPresent(h -> h.accept(kv));
            }

            unused.forEach(p -> values.remove(p));
        }
    }

    /**
     * Adapts NA_RegistryService to the Registry interface. The stub field may be null, either as
     * passed in or after close().
     */
    public static class CorbaRegistry implements Registry {
        private NA_RegistryService stub = null;

        public CorbaRegistry(NA_RegistryService stub) {
            this.stub = stub;
        }

        public static final String HINT_RESOLVED_PATH = "resolvedKeyPath";


        public boolean isPersistent() throws RegistryException {
            boolean persistent = true;
            // Check /netacq/server/hardware/readonly
            Registry.KeyValue[] values = read(new String[]{ "/netacq/server/hardware/readonly" }, true, false);
            // If the key is absent, the registry counts as persistent. It is read-only only when
            // the trimmed value equals "1", ignoring case.
            if (values.length > 0) {
                String strValue = values[0].getValue().toString();
                persistent = !strValue.trim().equalsIgnoreCase("1");
            }
            return persistent;
        }

        public int getAccessMode() throws RegistryException {
            int accessMode = -1;
            // Reads past the cache; returns -1 when the key is absent, and a parse failure becomes
            // a RegistryException.
            Registry.KeyValue[] values = read(new String[]{ "/netacq/server/security_access_mode" }, false, false);
            if (values.length > 0) {
                Object value = values[0].getValue();
                try {
                    accessMode = ComponentUtils.NumberUtils.parseInteger(value.toString().trim());
                }
                catch (NumberFormatException e) {
                    throw new RegistryException("Failed to parse /netacq/server/security_access_mode " + e.getLocalizedMessage(), e);
                }
            }
            return accessMode;
        }

        public void flush() throws RegistryException {
            try {
                getStub().FlushAll();
            }
            catch (IllegalEncodingException e) {
                // Encoding errors are rethrown as they are; otherwise the general catch below
                // would wrap them through process. The same pattern repeats in each stub method.
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public void reset() throws RegistryException {
            try {
                getStub().Reset();
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public void flush(String key) throws RegistryException {
            try {
                getStub().Flush(resolve(key));
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public synchronized void open() throws RegistryException {
            // Only stores the current stub back into the field, so the service is not contacted.
            // After close(), stub calls on the null stub throw an exception, which the catch
            // blocks wrap through process.
            stub = getStub();
        }

        public synchronized void close() throws RegistryException {
            stub = null;
        }

        public void create(String key, Object value) throws IllegalEncodingException, RegistryException {
            try {
                // The value's toString() is checked by TextUtils.testEncoding before it is sent.
                getStub().CreateString(resolve(key), TextUtils.testEncoding(value.toString()));
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public void delete(String key) throws RegistryException {
            try {
                getStub().Remove(resolve(key));
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public String readOrDefault(String key, String value) throws RegistryException {
            // Reads through the cache with ignoreMissing set, so a missing key gives the default
            // instead of failing.
            KeyValue[] values = read(new String[] { resolve(key) }, true, true);
            if ( values != null && values.length >= 1 ) {
                return String.valueOf(values[0].getValue());
            }
            return value;
        }

        public String read(String key) throws RegistryException {
            try {
                String resolvedKey = resolve(key);
                return getStub().GetString(resolvedKey, true /* no cached value*/);
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public void write(String key, Object value) throws IllegalEncodingException, RegistryException {
            try {
                getStub().SetString(resolve(key), TextUtils.testEncoding(value.toString()));
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public boolean exists(String key) throws RegistryException {
            try {
                return getStub().DoesExist(resolve(key));
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        @Override public String[] list(String key) throws RegistryException {
            try {
                return getStub().GetList(resolve(key));
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public void setValue(String key, Object value) {
        }

        public Object getValue(String key) {
            return null;
        }

        @Override public KeyValue[] read(String[] keys, boolean readCache, boolean ignoreMissing) throws RegistryException {
            try {
                // The keys are passed on without resolve, unlike the single-key methods; the third
                // stub argument is always true.
                return com.sybero.config2.CorbaRegistry.convert(getStub().ReadKeys(keys, readCache, true, ignoreMissing));
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public void write(KeyValue[] values, boolean failOnMissing, boolean commit) throws IllegalEncodingException, RegistryException {
            try {
                getStub().WriteKeys(com.sybero.config2.CorbaRegistry.convert(values), failOnMissing, commit, false);
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        public void create(KeyValue[] values, boolean failOnMissing, boolean commit) throws IllegalEncodingException, RegistryException {
            try {
                // Differs from write only in the last two stub flags: here the third is fixed at
                // true, and the caller's commit value goes fourth.
                getStub().WriteKeys(com.sybero.config2.CorbaRegistry.convert(values), failOnMissing, true, commit);
            }
            catch (IllegalEncodingException e) {
                throw e;
            }
            catch (Exception e) {
                throw process(e);
            }
        }

        private final Object lockRHEL = new Object();
        private boolean cachedRHEL = false;
        private boolean bIsRHEL = false;
        public boolean hasRHELVersion() throws RegistryException {
            synchronized(lockRHEL) {
                // The answer is cached only once the key has been read; while the key is absent it
                // is read again on every call.
                if (!cachedRHEL) {
                    KeyValue[] values = read(new String[]{ RHEL_VERSION }, false, false);
                    if (values.length > 0) {
                        // Any non-blank value counts as a RHEL build.
                        bIsRHEL = !values[0].getValue().toString().trim().isEmpty();
                        cachedRHEL = true;
                    }
                }
            }
            return bIsRHEL;
        }

        public static final String NETACQ_SERVER_ROOT = "/netacq/server/";
        private static final String RHEL_VERSION = NETACQ_SERVER_ROOT + "build/rhelver";
        private static final String READ_ONLY = NETACQ_SERVER_ROOT + "hardware/readonly";
        private static final String ACCESS_MODE = NETACQ_SERVER_ROOT + "security_access_mode";

        public String resolve(String key) {
            // Passes the key through UncUtil.cleanUnc, lower-cases it and adds a leading slash
            // when it lacks one. For example, "Netacq/Server" becomes "/netacq/server" if cleanUnc
            // leaves it unchanged.
            String resolvedKey = UncUtil.cleanUnc(key).toLowerCase();
            if (!resolvedKey.startsWith("/")) {
                resolvedKey = "/" + resolvedKey;
            }
            return resolvedKey;
        }

        public NA_RegistryService getStub() {
            return stub;
        }

        static RegistryException process(Exception e) {
            if (e instanceof NA_Exception) {
                NA_Exception ex = (NA_Exception)e;
                // The service's error code and text go into the message, e.g. code 5 with text "x"
                // gives "Code (5) Message: x". Other exceptions are wrapped without extra text.
                String message = "Code (" + ex.lErrorCode + ")" + " Message: " + ex.sMsg;
                return new RegistryException(message, ex);
            }
            return new RegistryException(e);
        }
    }

}
