/*
 * A single-method callback that lays out content for a parent WindowInfo.
 */
package com.sybero.desktop.serialization;

@FunctionalInterface
public interface LayoutSupport {
    void doLayout(WindowInfo parent);
}
