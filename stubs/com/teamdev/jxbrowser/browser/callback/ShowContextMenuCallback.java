// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback):
// asked on a right-click in the page.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.media.MediaType;
import com.teamdev.jxbrowser.ui.Point;

public interface ShowContextMenuCallback {

    void on(Params params, Action action);

    final class Params {
        private final MediaType mediaType;
        private final String srcUrl;
        private final Point location;

        public Params(MediaType mediaType, String srcUrl, Point location) {
            this.mediaType = mediaType;
            this.srcUrl = srcUrl;
            this.location = location;
        }

        public MediaType mediaType() {
            return mediaType;
        }

        /** The image URL when the click was on an image, else "". */
        public String srcUrl() {
            return srcUrl;
        }

        /** Where the click was, in the browser view. */
        public Point location() {
            return location;
        }
    }

    /** The stand-in has no menu of its own, so closing it ends the request. */
    final class Action {
        public Action() {
        }

        /**
         * Empty here, whereas in JxBrowser close() tells the engine that the context menu was
         * dismissed.
         */
        public void close() {
        }
    }
}
