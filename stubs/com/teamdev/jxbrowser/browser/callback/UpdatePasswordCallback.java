// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.callback.UpdatePasswordCallback):
// asked whether to update a saved password. The stand-in saves no form data, so it does not ask.
package com.teamdev.jxbrowser.browser.callback;

public interface UpdatePasswordCallback {

    void on(Params params, Action action);

    interface Params {
    }

    interface Action {
        void ignore();
    }
}
