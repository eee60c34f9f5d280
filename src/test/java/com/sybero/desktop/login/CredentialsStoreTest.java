/*
 * Checks that credentials stored while storing is enabled reach the .mvcredstore file in the
 * config directory. A newly constructed store must read them back together with the login state.
 */
package com.sybero.desktop.login;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.util.FileManager;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CredentialsStoreTest
{
    static
    {
        // the program's configuration folder, kept away from the user's own
        if (System.getProperty("mv.user.dir") == null)
            System.setProperty("mv.user.dir", Path.of("target", "mv-user").toAbsolutePath().toString());
    }

    @Test
    void savedLoginIsReadBackByTheNextStart() throws Exception
    {
        Path config = FileManager.getDefault().getConfigPath();
        Files.createDirectories(config);
        // The config directory lies under target and outlives a run, so a file left by an earlier
        // run is removed first.
        Files.deleteIfExists(config.resolve(".mvcredstore"));
        // as Settings > Security > store credentials does
        MVSecurityManager.getDefault().setHint("authStore", true);

        CredentialsStore store = CredentialsStore.getDefault();
        assertTrue(store.isEnabled());
        store.set("operator", "127.0.0.1", "secret".toCharArray());
        store.loginUser("operator", "127.0.0.1", true);
        assertTrue(Files.exists(config.resolve(".mvcredstore")));

        // the next start of the program reads the file anew
        Constructor<CredentialsStore> constructor = CredentialsStore.class.getDeclaredConstructor();
        // getDeclaredConstructor with setAccessible reaches the no-argument constructor whatever
        // its access, giving a second store beside the default one.
        constructor.setAccessible(true);
        CredentialsStore next = constructor.newInstance();

        assertArrayEquals("secret".toCharArray(), next.get("operator", "127.0.0.1"));
        // The login recorded by loginUser survives the reread, so the default user for that host
        // is logged in.
        assertTrue(next.getDefaultUser("127.0.0.1").isLoggedIn());
    }
}
