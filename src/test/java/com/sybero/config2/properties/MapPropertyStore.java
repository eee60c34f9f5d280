/*
 * Provides a PropertyStore backed by a caller's map, made as a dynamic proxy.
 */
package com.sybero.config2.properties;

import java.lang.reflect.Proxy;
import java.util.Map;

/** Test helper: a property store that reads and writes the given map. */
public final class MapPropertyStore
{
    private MapPropertyStore() { }

    public static PropertyStore over(Map<String, String> values)
    {
        // A value is read by its first argument and written as the second under the first. A
        // missing key reads as null, and any other method does nothing and returns null.
        return (PropertyStore) Proxy.newProxyInstance(MapPropertyStore.class.getClassLoader(), new Class<?>[] {PropertyStore.class},
            (proxy, method, args) -> {
                if ("getPropertyValue".equals(method.getName()))
                    return values.get(args[0]);
                if ("setPropertyValue".equals(method.getName()))
                    values.put((String) args[0], (String) args[1]);
                return null;
            });
    }
}
