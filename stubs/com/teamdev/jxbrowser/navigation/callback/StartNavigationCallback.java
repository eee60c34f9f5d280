// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback):
// asked before each navigation; an ignored navigation ends with NetError.ABORTED.
package com.teamdev.jxbrowser.navigation.callback;

public interface StartNavigationCallback {

    Response on(Params params);

    final class Params {
        private final String url;
        private final boolean mainFrame;

        public Params(String url, boolean mainFrame) {
            this.url = url;
            this.mainFrame = mainFrame;
        }

        public String url() {
            return url;
        }

        public boolean isMainFrame() {
            return mainFrame;
        }
    }

    final class Response {
        private final boolean start;

        private Response(boolean start) {
            this.start = start;
        }

        public static Response start() {
            return new Response(true);
        }

        public static Response ignore() {
            return new Response(false);
        }

        public boolean isStart() {
            return start;
        }
    }
}
