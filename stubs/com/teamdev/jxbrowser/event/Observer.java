// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.event.Observer): receives events of one type.
package com.teamdev.jxbrowser.event;

@FunctionalInterface
public interface Observer<E> {

    void on(E event);
}
