/*
 * Provides two static helpers that pass a container's components on to other utilities. One hands
 * each component of a given type to a consumer, and the other sets the enabled state.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;

import java.awt.Container;
import java.util.function.Consumer;

/**
 * Walks a container's components.
 */
public class DesktopUIUtils {

    private DesktopUIUtils() {
    }

    /**
     * Gives every component of the type in the container (the container included) to the consumer.
     */
    public static <T> void foreach(Container container, Class<T> type, Consumer<T> consumer) {
        DesktopUtils.findDownwards(container, type).forEach(consumer);
    }

    public static void setAllEnabled(Container container, boolean enabled) {
        ComponentUtils.setEnabled(container, enabled);
    }
}
