// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.callback.OpenFileCallback):
// asked to choose a file for a page. The stand-in's pages (Swing HTML forms) choose files themselves,
// so it does not ask.
package com.teamdev.jxbrowser.browser.callback;

import java.nio.file.Path;
import java.util.List;

public interface OpenFileCallback {

    void on(Params params, Action action);

    interface Params {
        List<String> acceptableExtensions();

        boolean acceptAll();

        String filterDescription();
    }

    interface Action {
        void open(Path file);

        void cancel();
    }
}
