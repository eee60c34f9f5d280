// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.cookie.SameSite): a cookie's same-site rule.
package com.teamdev.jxbrowser.cookie;

public enum SameSite {
    NONE, STRICT_MODE
}
