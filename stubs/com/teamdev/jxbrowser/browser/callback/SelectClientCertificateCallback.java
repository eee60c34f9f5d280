// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.callback.SelectClientCertificateCallback):
// asked to pick a client certificate for a server. The stand-in offers no client certificates, so it
// does not ask.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.net.HostPort;
import com.teamdev.jxbrowser.net.tls.Certificate;

import java.util.List;

public interface SelectClientCertificateCallback {

    void on(Params params, Action action);

    interface Params {
        List<Certificate> certificates();

        HostPort hostPort();
    }

    interface Action {
        void select(int index);

        void cancel();
    }
}
