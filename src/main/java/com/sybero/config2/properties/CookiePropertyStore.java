package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.UncUtil;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The CookiePropertyStore is an implementation of the {@link PropertyStore} that uses cookies to store property values.
 * 
 * @see CookieManager
 * 
 * @see OptionalPropertyStore
 */
public class CookiePropertyStore extends ConfigurationUtilities.HintableAdatper implements PropertyStore {
    /**
     * cookie manager used to persist data.
     */
    private final CookieManager manager;

    /**
     * the uid. all keys will be prefixed by the uid.
     */
    private final String cookieUID;

    /**
     * defaults that are used, if no user override exists.
     */
    private final Map<String, String> defaults = new HashMap<>();

    /**
     * global default value for ANY unresolved key.
     */
    private String globalDefault = "";

    /**
     * Constructs a new cookie property store.
     * 
     * @param persistence - the backing store. The cookie manager of the persistence is used to store the values.
     * @param cookieUID - the UID that is prepended to all keys as a prefix. Cookie keys created as [cookieUID] + '.' + [relative key]
     */
    public CookiePropertyStore(CookieManager.Persistence persistence, String cookieUID) {
        // The manager is taken from the persistence once, here; the store keeps using that manager
        // instance.
        manager = persistence.getCookieManager();
        this.cookieUID = cookieUID;
    }

    /**
     * Constructs a new cookie property store.
     * 
     * @param manager - the cookie manager to persist the cookie values
     * @param cookieUID - the UID that is prepended to all keys as a prefix. Cookie keys created as [cookieUID] + '.' + [relative key]
     */
    public CookiePropertyStore(CookieManager manager, String cookieUID) {
        this.manager = manager;
        this.cookieUID = cookieUID;
    }

    /**
     * Flush failures are only printed to stderr, so a caller cannot tell whether the cookies
     * reached the backing store.
     */
    public synchronized void flush() {
        try {
            manager.flush();
        } catch (CookieManager.CookieException e) {
            System.err.println(e);
        }
    }

    @Override
    public String getPropertyValue(String key) throws Property.PropertyIOException {
        // Lookup order is: stored cookie, then the per-key default, then the global default. The
        // global default starts as "", so unresolved keys return "" unless setGlobalDefault(null)
        // was called.
        try {
            String cookieName = getCookieName(key);
            Cookie cookie = manager.read(cookieName);
            if (cookie != null) {
                // The returned value is the cookie's string form.
                return cookie.toString();
            }
            String defaultValue = getDefault(key);
            String superDefault = getGlobalDefault();
            // An UnsupportedKeyException is thrown only when both the per-key and the global
            // default are null.
            if (defaultValue == null && superDefault == null) {
                throw new OptionalPropertyStore.UnsupportedKeyException(key);
            }
            // A per-key default wins over the global default, even when the per-key default is an
            // empty string.
            return (defaultValue == null) ? superDefault : defaultValue;
        } catch (CookieManager.CookieException e) {
            // Read failures are wrapped and rethrown here, unlike the write paths, which only
            // print them.
            throw new Property.PropertyIOException(e);
        }
    }

    @Override
    public void setPropertyValue(String key, String value) {
        try {
            String cookieName = getCookieName(key);
            Cookie cookie = new Cookie(cookieName, value);
            // Write failures are printed and swallowed, so the caller sees no error and the value
            // may not be stored.
            manager.write(cookie);
        } catch (CookieManager.CookieException e) {
            System.err.println(e);
        }
    }

    @Override
    public void deleteProperty(String key) {
        try {
            String cookieName = getCookieName(key);
            // A delete is written as an empty cookie flagged for deletion. Registered defaults are
            // kept, so a later read falls back to them.
            Cookie cookie = new Cookie(cookieName, "");
            cookie.setDelete(true);
            manager.write(cookie);
        } catch (CookieManager.CookieException e) {
            System.err.println(e);
        }
    }

    /**
     * Returns the cookie name for the associated key by adding the cookie UID as prefix.
     * 
     * @param key - the key
     * 
     * @return the cookie name for this key
     */
    public String getCookieName(String key) {
        // The UID and key are joined with '.', cleaned by UncUtil and lower-cased. For example,
        // "App" and "Width" give "App.Width" before cleaning and a lower-cased name after, so keys
        // differing only in case share one cookie.
        return UncUtil.cleanUnc(this.cookieUID + "." + key).toLowerCase();
    }

    /**
     * Returns the global default value. The global default value is used as a fallback, if no
     * specific default has been stored for a given key. If no global default is set, calling
     * for a non existent key will throw an {@link OptionalPropertyStore.UnsupportedKeyException}.
     * 
     * @return the default
     */
    public String getGlobalDefault() {
        return globalDefault;
    }

    /**
     * Sets the global default.
     * 
     * @param globalDefault - the global default to be used.
     */
    public void setGlobalDefault(String globalDefault) {
        this.globalDefault = globalDefault;
    }

    /**
     * Adds a default value for a given property. The default value is used, if no value for key has been explicitly set.
     * 
     * @param key - the key name
     * @param defValue - the default value for key
     */
    public void addDefault(String key, String defValue) {
        // Defaults are stored under the cookie name, so they follow the same case-insensitive
        // matching as the cookies.
        defaults.put(getCookieName(key), defValue);
    }

    /**
     * Adds an integer value as default value for a given property. The default integer value is used, if no value for key has been explicitly set.
     * 
     * @param key - the key name
     * @param defValue - the default value for key
     */
    public void addDefault(String key, int defValue) {
        addDefault(key, Integer.toString(defValue));
    }

    /**
     * Adds a long value as default value for a given property. The default long value is used, if no value for key has been explicitly set.
     * 
     * @param key - the key name
     * @param defValue - the default value for key
     */
    public void addDefault(String key, long defValue) {
        addDefault(key, Long.toString(defValue));
    }

    /**
     * Adds a double value as default value for a given property. The default double value is used, if no value for key has been explicitly set.
     * 
     * @param key - the key name
     * @param defValue - the default value for key
     */
    public void addDefault(String key, double defValue) {
        addDefault(key, Double.toString(defValue));
    }

    /**
     * Adds an object value as default value for a given property. The default object value is used, if no value for key has been explicitly set.
     * 
     * @param key - the key name
     * @param value - the default value for key. The string value of this instance is used.
     */
    public void addDefault(String key, Object value) {
        // A null object stays null, so getDefault returns null for this key and the global default
        // applies.
        addDefault(key, (value == null) ? (String) null : String.valueOf(value));
    }

    /**
     * Adds the default value of a property as default value for that property. The default value is used, if no value for the property has been explicitly set.
     * Enum values are stored by their integer value.
     * 
     * @param property - the configuration property
     */
    public void addDefault(AbstractRegistryProperty property) {
        Object defaultValue = property.getDefaultPropertyValue();
        // Enum defaults are stored as their integer value rather than their string form.
        if (defaultValue instanceof EnumProperty.EnumValue) {
            int val = ((EnumProperty.EnumValue) defaultValue).getValue();
            defaultValue = new Integer(val);
        }
        // The registry leaf is the key, which matches what exists(AbstractRegistryProperty)
        // checks.
        addDefault(property.getRegistryLeaf(), defaultValue);
    }

    /**
     * Removes a default for a property.
     * 
     * @param property - the property
     */
    public void removeDefault(AbstractRegistryProperty property) {
        removeDefault(property.getRegistryLeaf());
    }

    /**
     * Removes a default for a property.
     * 
     * @param key - the property
     */
    public void removeDefault(String key) {
        defaults.remove(getCookieName(key));
    }

    /**
     * Returns the currently stored default value for a given key.
     * 
     * @param key - the key name
     * 
     * @return the default value. Might return null, if there is no default for key.
     * 
     * @see #getGlobalDefault()
     */
    public String getDefault(String key) {
        return defaults.get(getCookieName(key));
    }

    /**
     * Only stored cookies count here; a key that resolves through a default still reports false.
     */
    public boolean exists(String key) {
        try {
            String cookieName = getCookieName(key);
            Cookie cookie = manager.read(cookieName);
            return cookie != null;
        } catch (CookieManager.CookieException e) {
            // A read failure is reported as "not existing".
            System.err.println(e);
            return false;
        }
    }

    public boolean exists(AbstractRegistryProperty property) {
        return exists(property.getRegistryLeaf());
    }
}
