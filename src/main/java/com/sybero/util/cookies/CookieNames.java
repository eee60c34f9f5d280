package com.sybero.util.cookies;

/**
 * Holds the string keys that identify the mux, demux, dataflow and bert cookies.
 */
public final class CookieNames {

    /**
     * CookieItem identifier of mux cookie.
     */
    public final static String COOKIE_MUX = "mux";

    /**
     * CookieItem identifier of demux cookie.
     */
    public final static String COOKIE_DEMUX = "demux";

    /**
     * CookieItem identifier of the dataflow cookie.
     */
    public final static String COOKIE_DATAFLOW = "dataflow";

    /**
     * CookieItem identifier of bert cookie.
     */
    public final static String COOKIE_BERT = "bert";
}
