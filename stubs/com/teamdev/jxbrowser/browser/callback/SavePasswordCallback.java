// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.callback.SavePasswordCallback):
// asked whether to save a password typed in a page. The stand-in saves no form data, so it does not ask.
package com.teamdev.jxbrowser.browser.callback;

public interface SavePasswordCallback {

    void on(Params params, Action action);

    interface Params {
    }

    interface Action {
        void neverSave();
    }
}
