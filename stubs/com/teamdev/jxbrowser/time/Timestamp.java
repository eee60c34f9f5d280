// Stand-in for the JxBrowser browser-engine API (a point in time, as returned by Cookie.creationTime()).
package com.teamdev.jxbrowser.time;

public final class Timestamp {

    private final long millis;

    public Timestamp(long millis) {
        this.millis = millis;
    }

    public long toMillis() {
        return millis;
    }
}
