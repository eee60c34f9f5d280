/*
 * Hands out plot colors in a fixed order of twelve and wraps to the first after the last. All
 * methods share one index under the object's lock, so each call to next() advances it exactly one
 * step.
 */
package com.sybero.desktop.ui;

import java.awt.Color;

/**
 * Cycles through a fixed set of distinct plot colors.
 */
public class ColorIteration {

    private static final Color[] COLORS = {
        Color.blue, Color.red, new Color(0, 160, 0), Color.magenta, new Color(255, 140, 0),
        Color.cyan.darker(), new Color(128, 0, 128), new Color(139, 69, 19), Color.darkGray,
        new Color(0, 128, 128), Color.pink.darker(), new Color(128, 128, 0)
    };

    private int index = 0;

    /**
     * @return the next color; after the last one the cycle starts again
     */
    public synchronized Color next() {
        Color color = COLORS[index];
        // The modulo wraps the index, so after the twelfth color at index 11 it returns to 0.
        index = (index + 1) % COLORS.length;
        return color;
    }

    /**
     * Moves the cycle past the given color, so {@link #next()} gives the color after it. A color
     * not in the cycle changes nothing.
     */
    public synchronized void advance(Color color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].equals(color)) {
                // Matches by Color.equals, so any color with the same RGB and alpha values counts.
                // For example, advancing past red at index 1 makes next() return the green at
                // index 2.
                index = (i + 1) % COLORS.length;
                return;
            }
        }
    }

    public synchronized void reset() {
        index = 0;
    }
}
