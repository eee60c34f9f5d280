/*
 * Adapts a delegate registry reached over HTTP to the Registry interface. Every single-key
 * operation first rewrites its path with resolve, then calls the delegate. Failures go through
 * process, so callers see a RegistryException, except that a caught IllegalEncodingException is
 * rethrown as is and an IllegalStateException escapes unwrapped. The bulk KeyValue methods loop
 * over the single-key calls, and exists treats an HTTP 400 from a read as an absent key. flush,
 * reset, open and close do nothing.
 */
package com.sybero.config2;

import com.sybero.config.COProperty;
import com.sybero.util.ComponentUtils;
import com.sybero.util.RTIException;
import com.sybero.util.UncUtil;
import com.sybero.util.text.IllegalEncodingException;
import com.sybero.util.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of com.sybero.config2.Registry that uses an
 * com.sybero.SybeRo.Registry to do its work
 */
public final class HttpRegistry extends ConfigurationUtilities.HintableAdatper implements Registry {
    
    /**
     * Key into usage parameters map to indicate the resolved path of the
     * registry key value.
     */
    public static final String HINT_RESOLVED_PATH = "resolvedKeyPath";

    private final com.sybero.SybeRo.Registry delegate;

    public HttpRegistry( com.sybero.SybeRo.Registry delegate ) {
        this.delegate = delegate;
        setValue( "bulkOperationsEnabled", Boolean.TRUE );
    }

    @Override
    public boolean isPersistent() throws RegistryException {
        // Only a value of "1", ignoring surrounding whitespace and case, marks the registry
        // read-only. Any other value, including an empty one, means persistent, and a failed read
        // propagates as a RegistryException.
        return !read("hardware/readonly").trim().equalsIgnoreCase("1");
    }

    @Override
    public int getAccessMode() throws RegistryException {
        // Stays -1 when the key is absent. Note that exists followed by read costs two delegate
        // reads for the same key.
        int mode = -1;
        if (exists("security_access_mode"))
            try {
                mode = ComponentUtils.NumberUtils.parseInteger(read("security_access_mode"));
            } catch (NumberFormatException nfx) {
                throw new RegistryException(
                    "Failed to parse /netacq/server/security_access_mode " + nfx.getLocalizedMessage(), nfx);
            }
        return mode;
    }

    @Override
    public boolean hasRHELVersion() throws RegistryException {
        // A present but blank value counts as having no version.
        return exists("build/rhelver") && !read("build/rhelver").trim().isEmpty();
    }

    
    public void flush() throws RegistryException {
    }

    
    public void reset() throws RegistryException {
    }

    
    public void flush( String key ) throws RegistryException {
    }

    @Override
    public synchronized void open() throws RegistryException {
    }

    @Override
    public synchronized void close() throws RegistryException {
    }

    @Override
    public void create( String path, Object value ) throws IllegalEncodingException, RegistryException {
        try {
            // A null value fails in toString with a NullPointerException, which the generic clause
            // wraps through process into a RegistryException.
            delegate.create( resolve(path), TextUtils.testEncoding(value.toString()), false );
        } catch (IllegalEncodingException iex) {
            // Caught ahead of the generic clause so the encoding error reaches the caller itself
            // instead of being wrapped by process.
            throw iex;
        } catch (Exception cause) {
            throw process(cause);
        }
    }

    @Override
    public void delete( String path ) throws RegistryException {
        try {
            delegate.delete( resolve(path), false );
        } catch (IllegalEncodingException iex) {
            throw iex;
        } catch (Exception cause) {
            throw process(cause);
        }
    }

    @Override
    public String read( String path ) throws RegistryException {
        try {
            return delegate.read( resolve(path) );
        } catch (IllegalEncodingException iex) {
            throw iex;
        } catch (Exception cause) {
            throw process(cause);
        }
    }

    @Override
    public void write( String path, Object value ) throws IllegalEncodingException, RegistryException {
        try {
            delegate.write( resolve(path), TextUtils.testEncoding(value.toString()), false );
        } catch (IllegalEncodingException iex) {
            throw iex;
        } catch (Exception cause) {
            throw process(cause);
        }
    }

    @Override
    public String[] list( String path ) throws RegistryException {
        try {
            return delegate.list( resolve(path) );
        } catch (IllegalEncodingException iex) {
            throw iex;
        } catch (Exception cause) {
            throw process(cause);
        }
    }

    @Override
    public boolean exists( String path ) throws RegistryException {
        try {
            // The value read here is discarded; the read only serves as a probe for whether the
            // key exists.
            delegate.read( resolve(path) );
            return true;
        } catch (com.sybero.SybeRo.Registry.HttpRegistryException cause) {
            // HTTP 400 is taken to mean "no such key". Any other HTTP status goes through process
            // like every other failure.
            if( cause.getNumber() == HttpURLConnection.HTTP_BAD_REQUEST )
                return false;
            throw process(cause);
        } catch (Exception cause) {
            throw process(cause);
        }
    }

    @Override
    public KeyValue[] read( String[] paths, boolean incTime, boolean create ) throws RegistryException {
        try {
            // The result is not index-aligned with paths. For example, with paths {a, b, c}, b
            // missing and create false, the result holds only a and c.
            List<KeyValue> values = new LinkedList<KeyValue>();
            for( int i = 0; i < paths.length; i++ ) {
                try {
                    String value = delegate.read( resolve(paths[i]) );
                    values.add( new KeyValue(paths[i], value) );
                } catch (com.sybero.SybeRo.Registry.HttpRegistryException cause) {
                    if( cause.getNumber() == HttpURLConnection.HTTP_BAD_REQUEST ) {
                        // Turns a missing key into a failure of the whole call. A non-400 HTTP
                        // error is rethrown and then wrapped by the outer catch.
                        if( create )
                            throw process(cause);
                    } else
                        throw cause;
                }
            }
            return values.toArray( new KeyValue[values.size()] );
        } catch (IllegalEncodingException iex) {
            throw iex;
        } catch (Exception cause) {
            throw process(cause);
        }
    }

    @Override
    public void write( KeyValue[] entries, boolean onlyIfNewer, boolean create ) throws IllegalEncodingException, RegistryException {
        try {
            for( int i = 0; i < entries.length; i++ ) {
                if( create ) {
                    // With create set, each entry costs an existence probe plus a create or a
                    // write, so n entries mean 2n delegate calls.
                    if( !exists(entries[i].getPath()) )
                        create( entries[i].getPath(), entries[i].getValue() );
                    else
                        write( entries[i].getPath(), entries[i].getValue() );
                } else {
                    write( entries[i].getPath(), entries[i].getValue() );
                }
            }
        } catch (IllegalEncodingException iex) {
            throw iex;
        } catch (Exception cause) {
            throw process(cause);
        }
    }

    @Override
    public void create( KeyValue[] entries, boolean onlyIfNewer, boolean force ) throws IllegalEncodingException, RegistryException {
        try {
            for( int i = 0; i < entries.length; i++ ) {
                // Without force this behaves the same as write(entries, …, true). With force,
                // create is called whether or not the key already exists.
                if( !force ) {
                    if( !exists(entries[i].getPath()) )
                        create( entries[i].getPath(), entries[i].getValue() );
                    else
                        write( entries[i].getPath(), entries[i].getValue() );
                } else
                    create( entries[i].getPath(), entries[i].getValue() );
            }
        } catch (IllegalEncodingException iex) {
            throw iex;
        } catch (Exception cause) {
            throw process(cause);
        }
    }

    /**
     * Resolve a property register name that uses the &quot;/netacq/server/&quot;
     * root to &quot;/&quot;.
     * 
     * @param prop The property providing the path way.
     * @param name The name of the register relative to <code>prop</code>.
     * @return The register name expressed relative to &quot;/&quot; instead of
     *         &quot;/netacq/server/&quot;.
     */
    public static String resolve(COProperty prop, String name) {
        // Joins name and the property's registry leaf with "/" and cleans the result;
        // resolve(String) then cleans it again and strips the prefix.
        String path = UncUtil.cleanUnc(name + "/" + prop.getRegistryLeaf());
        return resolve(path);
    }

    /**
     * Resolves the specified path to one relative to &quot;/&quot; rather than
     * &quot;/netacq/server/&quot;.
     * 
     * @param path The path to resolve.
     * @return The resolved path.
     */
    public static String resolve(String path) {
        // Lowercasing makes lookups case-insensitive for callers. replaceFirst takes a regular
        // expression and is not anchored, so the first "/netacq/server" anywhere in the path is
        // removed. For example, if cleaning yields "/NetAcq/Server/build/rhelver", it lowercases
        // to "/netacq/server/build/rhelver" and becomes "/build/rhelver". A path without that text
        // is only cleaned and lowercased.
        return UncUtil.cleanUnc(path).toLowerCase().replaceFirst("/netacq/server", "");
    }

    /**
     * Converts the reported exception into the appropriate
     * RegistryException or IllegalStateException.
     * 
     * @param cause The exception to convert.
     * @return The associated RegistryException or IllegalStateException.
     */
    static RegistryException process(Exception cause) {
        // Both the RTIException branch and the fallthrough wrap the cause. Only an
        // IllegalStateException escapes, thrown from inside this method, so the callers' "throw
        // process(cause)" never wraps it.
        if (cause instanceof RTIException)
            return new RegistryException(cause);
        else if (cause instanceof IllegalStateException)
            throw (IllegalStateException) cause;
        return new RegistryException(cause);
    }
}
