// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.media.MediaType): the kind of element under a context-menu click.
package com.teamdev.jxbrowser.media;

public enum MediaType {
    /**
     * Only NONE and IMAGE here; JxBrowser has more kinds.
     */
    NONE, IMAGE
}
