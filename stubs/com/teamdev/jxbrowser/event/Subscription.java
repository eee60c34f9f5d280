// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.event.Subscription): a registered event observer.
package com.teamdev.jxbrowser.event;

public interface Subscription {

    void unsubscribe();

    boolean isUnsubscribed();
}
