/*
 * String keys used as field names in window serialization JSON; the class cannot be instantiated.
 */
package com.sybero.desktop.serialization;

public class NamingConstants {

    private NamingConstants() {
    }
    public static final String WINDOW = "window";
    public static final String CANONICAL = "canonical";
    public static final String USE_FRIENDLY = "usefriendly";
    public static final String FRIENDLY = "friendly";
    public static final String TYPE = "type";
    /**
     * Key of the child tab array written by TabInfo.serialize.
     */
    public static final String TABS = "tabs";
    public static final String HOSTNAME = "hostname";
    public static final String NATIVE_TITLE = "nativeTitle";
    public static final String CUSTOM_TITLE = "customName";
    public static final String CLASSNAME = "classname";
    public static final String TARGET = "target";
    public static final String PARAMS = "params";
    /**
     * Per tab, removeNonEqualityFields drops this same key as a string literal.
     */
    public static final String SELECTED = "selected";
}
