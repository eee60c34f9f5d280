// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.os.Environment): facts about the operating system.
package com.teamdev.jxbrowser.os;

public final class Environment {

    private Environment() {
    }

    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
    }
}
