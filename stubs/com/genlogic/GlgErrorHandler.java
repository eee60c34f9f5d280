// Stand-in for the GLG graphics toolkit (com.genlogic): receives the toolkit's error and warning messages.
package com.genlogic;

@FunctionalInterface
public interface GlgErrorHandler {
    void Error(String message, int type, Exception exception);
}
