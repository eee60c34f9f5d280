// Stand-in for the install4j runtime API (com.install4j.api.Util): facts about the platform and the installation.
package com.install4j.api;

import java.io.File;
import java.util.Locale;

public final class Util {

    private Util() {
    }

    private static String os() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    }

    public static boolean isWindows() {
        return os().startsWith("windows");
    }

    public static boolean isMacOS() {
        return os().startsWith("mac");
    }

    public static boolean isLinux() {
        return os().startsWith("linux");
    }

    /**
     * An archive installation was unpacked rather than installed, so it has no uninstaller in
     * the application directory ({@code install4j.appDir}).
     */
    public static boolean isArchive() {
        final String appDir = System.getProperty("install4j.appDir");
        if (appDir == null) {
            return true;
        }
        final String[] uninstallers = new File(appDir).list((dir, name) -> name.toLowerCase(Locale.ROOT).startsWith("uninstall"));
        return uninstallers == null || uninstallers.length == 0;
    }
}
