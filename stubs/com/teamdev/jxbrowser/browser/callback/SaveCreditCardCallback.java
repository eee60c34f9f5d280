// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.callback.SaveCreditCardCallback):
// asked whether to save card data typed in a page. The stand-in saves no form data, so it does not ask.
package com.teamdev.jxbrowser.browser.callback;

public interface SaveCreditCardCallback {

    void on(Params params, Action action);

    interface Params {
    }

    interface Action {
        void decline();
    }
}
