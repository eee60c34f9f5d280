// Stand-in for the JxBrowser browser-engine API (the profiles of an engine). The stand-in has the default one only.
package com.teamdev.jxbrowser.engine;

public final class Profiles {

    private final Profile defaultProfile;

    Profiles(Profile defaultProfile) {
        this.defaultProfile = defaultProfile;
    }

    public Profile defaultProfile() {
        return defaultProfile;
    }
}
