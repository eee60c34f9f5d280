// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.engine.RenderingMode). The stand-in always draws with Swing.
package com.teamdev.jxbrowser.engine;

/**
 * Only OFF_SCREEN here; JxBrowser also has HARDWARE_ACCELERATED.
 */
public enum RenderingMode {
    OFF_SCREEN
}
