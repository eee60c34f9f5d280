/*
 * Declares the one callback a frame implements to redraw its banners and title.
 */
package com.sybero.desktop.ui;

/**
 * A frame whose decorations (banners, title) follow its server.
 */
public interface DecoratorSupport {

    void updateDecorations();
}
