// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.ui.Point): a point in the browser view.
package com.teamdev.jxbrowser.ui;

public final class Point {

    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }
}
