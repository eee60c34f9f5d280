/*
 * Readies a test JVM to make servers while the program is not running. It gives mv.user.dir a
 * fresh temporary directory unless one is already set, and fills the main window's empty static
 * context field with a proxy.
 */
package com.sybero.desktop;

import com.sybero.desktop.ui.GenesisAppContext;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

/** What a test needs in place of the started program before it makes a server. */
public final class HeadlessApplication
{
    private HeadlessApplication() {}

    public static void prepare() throws Exception
    {
        // Servers read the global settings in the user's config directory, and take the
        // application context from the main window, which a test does not open.
        if (System.getProperty("mv.user.dir") == null)
            System.setProperty("mv.user.dir", Files.createTempDirectory("mv").toString());
        Field context = GenesisFrame.class.getDeclaredField("context");
        context.setAccessible(true);
        // Only an empty field is filled, so a context set earlier in the same JVM stays in place;
        // every method of the proxy returns null.
        if (context.get(null) == null)
            context.set(null, Proxy.newProxyInstance(GenesisAppContext.class.getClassLoader(),
                new Class<?>[] {GenesisAppContext.class}, (proxy, method, args) -> null));
    }
}
