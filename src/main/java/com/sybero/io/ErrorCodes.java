/*
 * Turns numeric error codes into fixed message text. Each negative code constant is paired with a
 * private message string, and a static block loads every pair into one shared HashMap when the
 * class initializes. Callers get the single instance from getDefault and pass a code to
 * getMessage, which reads the map. The map is filled once and only read afterward, so adding a
 * code takes both a constant pair and a matching put in the static block; a code without a put
 * gets the unknown message.
 */
package com.sybero.io;

import java.util.HashMap;
import java.util.Map;

/**
 * class for maintaining SybeRo Error Codes and messages
 *
 */
public class ErrorCodes {

    /**
     * Created first in textual order, before ErrorMsgs exists. This works because the implicit
     * constructor never touches the map; a constructor that read ErrorMsgs would see null here.
     */
    private static final ErrorCodes errs = new ErrorCodes();

    /**
     * Returns the same instance on every call. Since the class declares no constructor, the
     * default public one lets others build instances too, but all of them read the same static map
     * and give the same answers.
     */
    public static ErrorCodes getDefault() {
        return errs;
    }

    public static final int UNKNOWN_ERR_NUM = -99999;
    /**
     * Fallback text that getMessage returns for any code absent from ErrorMsgs; it has no map
     * entry of its own.
     */
    private static final String UNKNOWN_ERROR = "Unknown SybeRo Error";


    // Logging Errors
    static final int LOG_IO_EXCEPTION_NUM = -2010;
    /**
     * The LOG_*_NUM codes are package-private, so only classes in com.sybero.io can name them.
     * getMessage still resolves their numbers for any caller.
     */
    private static final String LOG_IO_EXCEPTION = "Error (IO) opening log file";

    /**
     * The four log codes run consecutively from -2010 to -2013.
     */
    static final int LOG_CLOSE_EXCEPTION_NUM = -2011;
    private static final String LOG_CLOSE_EXCEPTION = "Error (IO) closing log file";

    static final int LOG_WRITE_EXCEPTION_NUM = -2012;
    private static final String LOG_WRITE_EXCEPTION = "Error (IO) writing to log file";

    static final int LOG_SECURITY_EXCEPTION_NUM = -2013;
    private static final String LOG_SECURITY_EXCEPTION = "Security restriction opening log file";

    // NAIO Errors, -2201 and up
    public static final int NA_IO_ERR_NUM = -2201;
    /**
     * The six codes from -2201 to -2206 are consecutive; the next group jumps to -2312.
     */
    private static final String NA_IO_ERR = "Network IO error";
    public static final int NA_OPEN_IO_ERR_NUM = -2202;
    private static final String NA_OPEN_IO_ERR = "Error (IO) connecting to SybeRo";
    public static final int NA_OPEN_HOST_ERR_NUM = -2203;
    private static final String NA_OPEN_HOST_ERR = "Error (Unknown Host) connecting to SybeRo";
    public static final int NA_OPEN_REUSE_ERR_NUM = -2204;
    private static final String NA_OPEN_REUSE_ERR = "Pipe already in use";



    public static final int NA_PIPE_ERR_NUM = -2205;
    private static final String NA_PIPE_ERR = "Invalid pipe";
    public static final int NA_CLOSE_IO_ERR_NUM = -2206;
    private static final String NA_CLOSE_IO_ERR = "Error (IO) closing pipe";

    /**
     * Numbers inside the network range are not contiguous, and the gaps have no entry. For
     * example, getMessage(-2313) finds no key, because no constant uses -2313, and returns the
     * unknown message.
     */
    public static final int NA_ILLEGAL_HANDLE_ERR_NUM = -2312;
    private static final String NA_ILLEGAL_HANDLE_ERR = "Illegal com pipe handle parameter supplied";

    public static final int NA_DLOAD_OPEN_ERR_NUM = -2314;
    private static final String NA_DLOAD_OPEN_ERR = "Cannot open command file";
    public static final int NA_FLUSH_ERR_NUM = -2316;
    private static final String NA_FLUSH_ERR = "NAFlush could not complete operation";
    public static final int NA_DLOAD_READ_ERR_NUM = -2322;
    private static final String NA_DLOAD_READ_ERR = "File error while reading command file";
    public static final int NA_DLOAD_WRITE_ERR_NUM = -2323;
    private static final String NA_DLOAD_WRITE_ERR = "Failure writing commands to SybeRo";

    /**
     * Ten consecutive codes, -2327 through -2336, whose messages all concern parts of a UNC name.
     */
    public static final int NA_UNC_LEN_ERR_NUM = -2327;
    private static final String NA_UNC_LEN_ERR = "Length violation in UNC name";
    public static final int NA_UNC_NO_SERVER_ERR_NUM = -2328;
    private static final String NA_UNC_NO_SERVER_ERR = "No server component in UNC name";
    public static final int NA_UNC_INVALID_SERVER_PORT_ERR_NUM = -2329;
    private static final String NA_UNC_INVALID_SERVER_PORT_ERR = "Invalid server:port component in UNC name";
    public static final int NA_UNC_RESOLVER_ERR_NUM = -2330;
    private static final String NA_UNC_RESOLVER_ERR = "Unable to resolve server name in UNC name";
    public static final int NA_UNC_NO_AD_ERR_NUM = -2331;
    private static final String NA_UNC_NO_AD_ERR = "No A/D name component in UNC name";
    public static final int NA_UNC_INVALID_AD_ERR_NUM = -2332;
    private static final String NA_UNC_INVALID_AD_ERR = "Invalie A/D name component in UNC name";
    public static final int NA_UNC_NO_CPIPE_ERR_NUM = -2333;
    private static final String NA_UNC_NO_CPIPE_ERR = "No communication pipe name component in UNC name";
    public static final int NA_UNC_INVALID_PREFIX_ERR_NUM = -2334;
    private static final String NA_UNC_INVALID_PREFIX_ERR = "Invalid prefix for UNC name";
    public static final int NA_UNC_INVALID_CPIPE_ERR_NUM = -2335;
    private static final String NA_UNC_INVALID_CPIPE_ERR = "Invalid communication pipe name component in UNC name";
    public static final int NA_UNC_CPIPE_NUMBER_ERR_NUM = -2336;
    private static final String NA_UNC_CPIPE_NUMBER_ERR = "Invalid communication pipe number";

    /**
     * Codes -2337 and -2338 continue directly after the UNC block; -2339 to -2344 are unassigned.
     */
    public static final int NA_MAX_CPIPE_ERR_NUM = -2337;
    private static final String NA_MAX_CPIPE_ERR = "Maximum number of communication pipes open already";
    public static final int NA_PIPE_IO_ERR_NUM = -2338;
    private static final String NA_PIPE_IO_ERR = "Attempt to perform illegal I/O operation on a com pipe";

    public static final int NA_OPEN_DUP_ERR_NUM = -2345;
    private static final String NA_OPEN_DUP_ERR = "Communication pipe already open";
    public static final int NA_OPEN_OPMODE_ERR_NUM = -2347;
    private static final String NA_OPEN_OPMODE_ERR = "Invalid operating mode";
    public static final int NA_UNC_SYNTAX_ERR_NUM = -2348;
    private static final String NA_UNC_SYNTAX_ERR = "Syntax error in UNC name";

    public static final int NA_REGISTRY_WRITE_ERR_NUM = -2349;
    private static final String NA_REGISTRY_WRITE_ERR = "Could not write value to SybeRo registry";

    /**
     * These messages, -2350 through -2352, report failures the server detected, as opposed to the
     * client-side UNC checks above.
     */
    public static final int NA_SERVER_UNC_ERR_NUM = -2350;
    private static final String NA_SERVER_UNC_ERR = "Server detected UNC name error";
    public static final int NA_SERVER_MAX_CPIPE_ERR_NUM = -2351;
    private static final String NA_SERVER_MAX_CPIPE_ERR = "Maximum number of communication pipes already open on server";
    public static final int NA_SERVER_CONNECT_ERR_NUM = -2352;
    private static final String NA_SERVER_CONNECT_ERR = "Unable to open connection on server";
    public static final int NA_OPEN_MODE_ERR_NUM = -2353;
    private static final String NA_OPEN_MODE_ERR = "Illegal open mode for open";

    public static final int NA_UNC_NEW_CONNECTION_ERR_NUM = -2354;
    private static final String NA_UNC_NEW_CONNECTION_ERR = "Unable to open new Ioctl connection to server";
    public static final int NA_PIPE_TYPE_ERR_NUM = -2355;
    private static final String NA_PIPE_TYPE_ERR = "Unable to open new Ioctl connection to server";
    /**
     * Sits apart at -2400, with -2356 to -2399 unassigned.
     */
    public static final int NA_NO_REGISTRY_ERR_NUM = -2400;
    private static final String NA_NO_REGISTRY_ERR = "Unable to access registry on server";


    /**
     * The only code outside the -2010 to -2400 span; getMessage handles it like any other key.
     */
    public static final int NA_ONLY_ONE_PEER_LICENSED_ERR_NUM = -5104;
    private static final String NA_ONLY_ONE_PEER_LICENSED_ERR = "Only one NAIO peer licensed";

    /**
     * Never returns null. A code with no entry, UNKNOWN_ERR_NUM included, yields "Unknown
     * SybeRo Error". The int is boxed to an Integer key for the lookup.
     */
    public String getMessage(int code) {

        // The lookup is a single hash probe; HashMap.get gives null for a missing key, which the
        // check below replaces.
        String msg = ErrorMsgs.get(code);

        if (msg == null) {
            msg = UNKNOWN_ERROR;
        }
        return msg;
    }


    /**
     * Must be declared above the static block that fills it, because static initializers run in
     * textual order and a put on a not-yet-assigned field would throw NullPointerException. Only
     * reads happen after class initialization, and class initialization completes before any
     * thread can use the class, so every thread sees the full map.
     */
    private static final Map<Integer, String> ErrorMsgs = new HashMap<>();

    static {
        // The order of puts has no effect on lookups. Each code must be distinct: if two constants
        // shared a number, the later put would replace the earlier message without any error.
        ErrorMsgs.put(LOG_IO_EXCEPTION_NUM, LOG_IO_EXCEPTION);
        ErrorMsgs.put(LOG_CLOSE_EXCEPTION_NUM, LOG_CLOSE_EXCEPTION);
        ErrorMsgs.put(LOG_WRITE_EXCEPTION_NUM, LOG_WRITE_EXCEPTION);
        ErrorMsgs.put(LOG_SECURITY_EXCEPTION_NUM, LOG_SECURITY_EXCEPTION);
        ErrorMsgs.put(NA_IO_ERR_NUM, NA_IO_ERR);
        ErrorMsgs.put(NA_OPEN_IO_ERR_NUM, NA_OPEN_IO_ERR);
        ErrorMsgs.put(NA_OPEN_HOST_ERR_NUM, NA_OPEN_HOST_ERR);
        ErrorMsgs.put(NA_OPEN_REUSE_ERR_NUM, NA_OPEN_REUSE_ERR);
        ErrorMsgs.put(NA_PIPE_ERR_NUM, NA_PIPE_ERR);
        ErrorMsgs.put(NA_CLOSE_IO_ERR_NUM, NA_CLOSE_IO_ERR);
        ErrorMsgs.put(NA_ILLEGAL_HANDLE_ERR_NUM, NA_ILLEGAL_HANDLE_ERR);
        ErrorMsgs.put(NA_DLOAD_OPEN_ERR_NUM, NA_DLOAD_OPEN_ERR);
        ErrorMsgs.put(NA_FLUSH_ERR_NUM, NA_FLUSH_ERR);
        ErrorMsgs.put(NA_DLOAD_READ_ERR_NUM, NA_DLOAD_READ_ERR);
        ErrorMsgs.put(NA_DLOAD_WRITE_ERR_NUM, NA_DLOAD_WRITE_ERR);
        ErrorMsgs.put(NA_UNC_LEN_ERR_NUM, NA_UNC_LEN_ERR);
        ErrorMsgs.put(NA_UNC_NO_SERVER_ERR_NUM, NA_UNC_NO_SERVER_ERR);
        ErrorMsgs.put(NA_UNC_INVALID_SERVER_PORT_ERR_NUM, NA_UNC_INVALID_SERVER_PORT_ERR);        
        ErrorMsgs.put(NA_UNC_RESOLVER_ERR_NUM, NA_UNC_RESOLVER_ERR);
        ErrorMsgs.put(NA_UNC_NO_AD_ERR_NUM, NA_UNC_NO_AD_ERR);
        ErrorMsgs.put(NA_UNC_INVALID_AD_ERR_NUM, NA_UNC_INVALID_AD_ERR);
        ErrorMsgs.put(NA_UNC_NO_CPIPE_ERR_NUM, NA_UNC_NO_CPIPE_ERR);
        ErrorMsgs.put(NA_UNC_INVALID_PREFIX_ERR_NUM, NA_UNC_INVALID_PREFIX_ERR);
        ErrorMsgs.put(NA_UNC_INVALID_CPIPE_ERR_NUM, NA_UNC_INVALID_CPIPE_ERR);
        ErrorMsgs.put(NA_UNC_CPIPE_NUMBER_ERR_NUM, NA_UNC_CPIPE_NUMBER_ERR);
        ErrorMsgs.put(NA_MAX_CPIPE_ERR_NUM, NA_MAX_CPIPE_ERR);
        ErrorMsgs.put(NA_PIPE_IO_ERR_NUM, NA_PIPE_IO_ERR);
        ErrorMsgs.put(NA_OPEN_DUP_ERR_NUM, NA_OPEN_DUP_ERR);
        ErrorMsgs.put(NA_OPEN_OPMODE_ERR_NUM, NA_OPEN_OPMODE_ERR);
        ErrorMsgs.put(NA_UNC_SYNTAX_ERR_NUM, NA_UNC_SYNTAX_ERR);
        ErrorMsgs.put(NA_REGISTRY_WRITE_ERR_NUM, NA_REGISTRY_WRITE_ERR);
        ErrorMsgs.put(NA_SERVER_UNC_ERR_NUM, NA_SERVER_UNC_ERR);
        ErrorMsgs.put(NA_SERVER_MAX_CPIPE_ERR_NUM, NA_SERVER_MAX_CPIPE_ERR);
        ErrorMsgs.put(NA_SERVER_CONNECT_ERR_NUM, NA_SERVER_CONNECT_ERR);
        ErrorMsgs.put(NA_OPEN_MODE_ERR_NUM, NA_OPEN_MODE_ERR);
        ErrorMsgs.put(NA_UNC_NEW_CONNECTION_ERR_NUM, NA_UNC_NEW_CONNECTION_ERR);
        ErrorMsgs.put(NA_PIPE_TYPE_ERR_NUM, NA_PIPE_TYPE_ERR);
        ErrorMsgs.put(NA_NO_REGISTRY_ERR_NUM, NA_NO_REGISTRY_ERR);
        // Last entry. A new constant pair needs its own put in this block, or its code resolves to
        // the unknown message.
        ErrorMsgs.put(NA_ONLY_ONE_PEER_LICENSED_ERR_NUM, NA_ONLY_ONE_PEER_LICENSED_ERR);
    }
}
