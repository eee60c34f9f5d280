/*
 * Turns log messages, their arguments and exceptions into short readable text. Messages use {0},
 * {1} or {} placeholders, and each argument is rendered through format(Object). That method picks
 * a renderer by class, reduces credential-like objects to a user name, flattens arrays and
 * condenses exceptions. The record and event entry points share a per-thread StringBuilder and
 * date format, so each call clears the builder before use. Certificate and JSON-array helpers
 * produce compact values for structured log messages.
 */
package com.sybero.desktop.logging;

import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.LIFOClassLoader;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.io.ByteUtils;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.PasswordAuthentication;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.message.Message;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class Formatters {
    /**
     * Marker removed from exception text in format(Throwable); only its first occurrence is
     * removed.
     */
    private static final String RTI_EX = "RTI Exception: ";
    private static final String OPEN = "{";
    private static final String CLOSE = "}";

    private Formatters() {
        super();
    }

    /**
     * For each argument i, {i} is replaced if present, otherwise the first remaining {} is. An
     * argument with no slot is dropped. Example: "a={1} b={}" with [x, y]: i=0 finds no {0}, so {}
     * takes x, giving "a={1} b=x"; i=1 then fills {1} with y, giving "a=y b=x".
     */
    public static String format(String msg, Object... args) {
        Object t = null;
        StringBuilder current = new StringBuilder(msg == null ? "no-msg" : msg);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];

                String key = OPEN + i + CLOSE;
                int offset = current.indexOf(key);
                if (offset < 0) {
                    key = "{}";
                    offset = current.indexOf(key);
                }
                if (offset >= 0) {
                    // An exception from a renderer leaves the placeholder unchanged and moves on
                    // to the next argument.
                    try {
                        current.replace(offset, offset + key.length(), format(arg));
                    } catch (Exception ex) {
                        // eat this as the formatter may have an issue..
                    }

                }
            }
        }
        String ret = current.toString();
        return ret == null ? "" : ret;
    }

    /**
     * Same substitution, done in place. It returns true whenever args has at least one element,
     * even if no placeholder matched, and false for null or empty args. The callers below use this
     * to tell a message with arguments from one without.
     */
    public static boolean format(StringBuilder current, Object... args) {
        boolean ret = false;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                ret = true;
                Object arg = args[i];
                String key = OPEN + i + CLOSE;
                int offset = current.indexOf(key);
                if (offset < 0) {
                    key = "{}";
                    offset = current.indexOf(key);
                }
                if (offset >= 0) {
                    try {
                        current.replace(offset, offset + key.length(), format(arg));
                    } catch (Exception ex) {
                        // eat this as the formatter may have an issue..
                    }

                }
            }
        }
        return ret;
    }

    /**
     * One reusable buffer per thread. Each user calls setLength(0) first and copies the result out
     * with toString before another call on the same thread reuses it.
     */
    private static final ThreadLocal<StringBuilder> builders = new ThreadLocal<StringBuilder>() {
        protected StringBuilder initialValue() {
            return new StringBuilder(1000);
        }
    };
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own ISO 8601 formatter in the
     * default time zone.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormats = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return TimeUtils.getISO8601Format(Locale.US, TimeZone.getDefault());
        }
    };

    /**
     * Produces the full timestamped line; the throwable comes from LoggingManager.find.
     */
    public static String format(LogRecord record) {
        return format(record.getMessage(), record.getLevel(), LoggingManager.find(record), record.getParameters());
    }

    /**
     * The log4j text is already formatted, so the parameters only fill placeholders that remain in
     * it.
     */
    public static String format(LogEvent event) {
        Message msg = event.getMessage();
        return format(msg.getFormattedMessage(), event.getLevel(), LoggingManager.find(event), msg.getParameters());
    }

    /**
     * build the output from a record and return a log message builder with the
     * captured parameters. As long as the given log record has no args nor is
     * it severe an implicit trace is not added.
     *
     * @param record the logrecord to convert to a builder
     * @return the generated builder..
     */
    public static LogMessageBuilder formatMessage(LogRecord record) {
        String format = record.getMessage();
        Level level = record.getLevel();
        Throwable error = LoggingManager.find(record);
        Object[] args = record.getParameters();

        StringBuilder builder = builders.get();
        builder.setLength(0);
        StringBuilder current = new StringBuilder(format == null ? "" : format);
        // With null or empty args and a non-null error, the error text takes the first {0} or {}
        // slot. skipError holds only when such a slot was filled; otherwise the error may be
        // appended after the text.
        String unfilled = current.toString();
        // format(current, format(error)) always returns true because it gets exactly one argument,
        // so the comparison with unfilled is what shows that a slot was really filled.
        boolean skipError = !format(current, args) && error != null && format(current, format(error))
                && !unfilled.equals(current.toString());
        String errorString = format(error);

        // The error is appended only if it was not placed in a slot, is non-empty, and does not
        // already appear in the text. Example: "open failed {0}" with args [ex] already contains
        // the text of ex, so it is not repeated.
        boolean addError = !skipError && !errorString.isEmpty() && current.indexOf(errorString) < 0;

        builder.append(current.toString());
        if (addError) {
            builder.append(' ').append(errorString);
        }
        LogMessageBuilder ret = LogMessageBuilder.create(level);
        ret.message(builder.toString());
        // The throwable object is attached only at SEVERE or above; lower levels keep just its
        // text in the message.
        if (error != null && level.intValue() >= Level.SEVERE.intValue()) {
            ret.error(error);
        }
        return ret;
    }

    /**
     * format the message into a printable and loggable string prefixed with a
     * timestamp and the level. If the passed throwable is not logged in some
     * form and it exists then the throwable is also logged.
     *
     * @param format the log statement
     * @param level the level of the message
     * @param error an optional exception on the message
     * @param args optional arguments
     * @return the formated string
     */
    public static String format(String format, Object level, Throwable error, Object... args) {
        StringBuilder builder = builders.get();
        builder.setLength(0);
        StringBuilder current = new StringBuilder(format == null ? "" : format);
        String unfilled = current.toString();
        boolean skipError = !format(current, args) && error != null && format(current, format(error))
                && !unfilled.equals(current.toString());
        String errorString = format(error);
        boolean addError = !skipError && !errorString.isEmpty() && current.indexOf(errorString) < 0;
        // Layout is "[<timestamp>]: <level>: <text>", followed by " <error>" when addError holds;
        // the level is written through its toString.
        builder.append('[').append(dateFormats.get().format(Date.from(Instant.now()))).append(']');
        builder.append(": ").append(level);
        builder.append(": ");
        builder.append(current.toString());
        if (addError) {
            builder.append(' ').append(errorString);
        }
        return builder == null ? "" : builder.toString();
    }

    /**
     * A java.util.logging Formatter that emits the same timestamped lines as format(LogRecord).
     */
    public static class TimestampingTemplateFormatter extends Formatter {
        public TimestampingTemplateFormatter() {
            super();
        }

        public String format(LogRecord record) {
            return Formatters.format(record);
        }

        protected String toString(Object object) {
            return Formatters.format(object);
        }
    }

    /**
     * Keyed by exact runtime class and filled once in the static block below. format(Object) looks
     * up getClass() first, and its instanceof fallbacks then look up by supertype key.
     */
    private static final Map<Class, Function<Object, String>> formatters = new HashMap<>();
    /**
     * asPredicate uses find, so this matches any class name containing "credentials", ignoring
     * case.
     */
    final static Predicate<String> creds;
    static final Function<Object, String> DefaultFormatter;
    static {

        // A UsernamePasswordCredentials renders only its user name; the password is never
        // included.
        formatters.put(Credentials.class, (cs) -> {
            if (cs instanceof UsernamePasswordCredentials) {
                return ((UsernamePasswordCredentials) cs).getUsername();
            } else {
                return String.valueOf(cs);
            }
        });
        // Renders only the user name; the password array is left out.
        formatters.put(PasswordAuthentication.class, (pa) -> {
            return ((PasswordAuthentication) pa).getUserName();
        });
        // Registered under NAServer and reached by the GenesisServer instanceof branch below,
        // which looks the renderer up by this key.
        formatters.put(NAServer.class, (ns) -> {
            return ((GenesisServer) ns).toString();
        });
        formatters.put(Throwable.class, (th) -> {
            return format((Throwable) th);
        });
        // Per-thread time-of-day format (no date), in the default time zone.
        ThreadLocal<SimpleDateFormat> instantFormatter = ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm:ss.SSS"));
        formatters.put(Instant.class, (t) -> {
            return instantFormatter.get().format(Date.from((Instant) t));
        });
        creds = Pattern.compile(".*credentials", Pattern.CASE_INSENSITIVE).asPredicate();
        DefaultFormatter = String::valueOf;
    }

    public static String format(Object object) {
        Class cls;
        if (object != null) {
            cls = object.getClass();

            // Exact class match only; subclasses miss here and fall to the instanceof checks.
            Function<Object, String> formatter = formatters.get(cls);
            if (formatter != null) {
                return formatter.apply(object);
            }
            if (object instanceof Credentials) {
                return formatters.getOrDefault(Credentials.class, DefaultFormatter).apply(object);
            }
            if (object instanceof GenesisServer) {
                return formatters.getOrDefault(NAServer.class, DefaultFormatter).apply(object);
            }
            if (object instanceof Throwable) {
                return formatters.getOrDefault(Throwable.class, DefaultFormatter).apply(object);
            }
            if (cls.isArray()) {
                String ret = "";
                // Byte arrays go to ByteUtils.toHex instead of a bracketed list.
                if (cls == byte[].class) {
                    return ByteUtils.toHex((byte[]) object);
                } else if (cls == short[].class) {
                    ret = Arrays.toString((short[]) object);
                } else if (cls == int[].class) {
                    ret = Arrays.toString((int[]) object);
                } else if (cls == long[].class) {
                    ret = Arrays.toString((long[]) object);
                } else if (cls == double[].class) {
                    ret = Arrays.toString((double[]) object);
                } else if (cls == char[].class) {
                    ret = Arrays.toString((char[]) object);
                } else if (cls == boolean[].class) {
                    ret = Arrays.toString((boolean[]) object);
                } else if (cls == float[].class) {
                    ret = Arrays.toString((float[]) object);
                } else {
                    // Reference arrays render each element with String.valueOf, so nested arrays
                    // are not expanded.
                    try {
                        ret = Arrays.toString((Object[]) object);
                    } catch (RuntimeException re) {
                        ret = String.valueOf(object);
                    }
                }
                // Strips the surrounding brackets: [1, 2] becomes "1, 2", and an empty array's
                // "[]" becomes "".
                if (!ret.isEmpty()) {
                    ret = ret.substring(1, ret.length() - 1);
                }
                return ret;
            }
            // Only classes loaded by exactly LIFOClassLoader, and whose name matches creds, are
            // reduced to getUsername. Everything else, including null, goes to String.valueOf,
            // which gives "null" for null.
            ClassLoader cl = cls.getClassLoader();
            if (cl != null && cl.getClass() == LIFOClassLoader.class) {
                String name = cls.getName();
                if (creds.test(name)) {
                    return getUsername(object);
                }
            }

        }
        return String.valueOf(object);
    }

    /**
     * Reflectively calls a public no-argument getUsername. Any failure yields "---", and a null
     * result yields "null".
     */
    private static String getUsername(Object object) {
        String ret = "---";
        Class cls = object.getClass();
        try {
            Method method = cls.getMethod("getUsername");
            return String.valueOf(method.invoke(object));
        } catch (Exception ex) {
        }
        return ret == null ? "" : ret;
    }

    /**
     * Condenses an exception according to its type; null gives "".
     */
    public static String format(Throwable error) {
        if (error == null) {
            return "";
        }
        Class cls = error.getClass();
        String className = cls.getName();
        // A NullPointerException is reduced to its top stack frame; with an empty stack only the
        // prefix remains.
        if (error instanceof NullPointerException) {
            StringBuilder builder = new StringBuilder("NullPointerException from ");
            StackTraceElement[] stack = error.getStackTrace();
            if (stack.length > 0) {
                builder.append(stack[0]);
            }
            return builder.toString();
        }
        // For class names ending in NA_Exception, the public fields sMsg and lErrorCode give "msg
        // (code)". If either field cannot be read, the localized message is used instead.
        if (className.matches(".*NA_Exception")) {
            String msg = error.getLocalizedMessage();
            try {
                Field f1 = cls.getField("sMsg");
                Field f2 = cls.getField("lErrorCode");
                msg = f1.get(error) + " (" + f2.get(error) + ")";
            } catch (Exception ex) {
            }
            return msg;
        }
        // CORBA exceptions are converted by ExceptionFactory and prefixed with the simple class
        // name.
        if (error instanceof SystemException) {
            Exception ex = ExceptionFactory.getSingleton().generateException((SystemException) error);
            return cls.getSimpleName() + "-> " + ex.getLocalizedMessage();
        }
        if (error instanceof UserException) {
            Exception ex = ExceptionFactory.getSingleton().generateException((UserException) error);
            return cls.getSimpleName() + "-> " + ex.getLocalizedMessage();
        }
        // General case: drop "RTI Exception: ", then the class name plus the character after it.
        // "java.io.IOException: disk full" becomes " disk full", with the leading space kept. A
        // bare "java.io.IOException" becomes "", because replace clamps the end to the length.
        StringBuilder builder = new StringBuilder(error.toString());
        int offset = builder.indexOf(RTI_EX);
        if (offset >= 0) {
            builder.replace(offset, offset + RTI_EX.length(), "");
        }
        String name = error.getClass().getName();
        offset = builder.indexOf(name);
        if (offset >= 0) {
            builder.replace(offset, offset + name.length() + 1, "");
        }

        return builder.toString();
    }

    /**
     * Adds the certificate's version, signature algorithm, colon-hex signature and, when present,
     * its base-16 serial number. It returns whatever the add chain returns.
     */
    public static LogMessageBuilder toSimpleLogMsg(LogMessageBuilder builder, X509Certificate certificate) {
        LogMessageBuilder ret;
        ret = builder.add("version", certificate.getVersion())
                .add("algorithm", certificate.getSigAlgName())
                .add("signature", hex(certificate.getSignature()));
        BigInteger serialNumber = certificate.getSerialNumber();
        if (serialNumber != null) {
            ret = ret.add("serialNumber", serialNumber.toString(16));
        }
        return ret;
    }

    /**
     * Each byte becomes two lowercase hex digits joined by colons: {0x0A, (byte) 0xFF} gives
     * "0a:ff". The & 0xff stops negative bytes from sign-extending, and an empty array gives "".
     */
    private static String hex(byte[] signature) {
        StringBuilder builder = new StringBuilder(3 * signature.length);
        for (int i = 0; i < signature.length; i++) {
            String hex = Integer.toHexString(signature[i] & 0xff);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
            if (i + 1 < signature.length) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    /**
     * @param <T> underlying, sortable array of messages...
     */
    public static class JsonArrayMessage<T> implements JsonSupplier {

        /**
         * Every element becomes a JSON string through String.valueOf, so a null element becomes
         * the string "null".
         */
        public static JsonValue jsonArray(Object[] array) {
            JsonArrayBuilder arr = Json.createArrayBuilder();
            for (Object x : array) {
                arr.add(String.valueOf(x));
            }
            return arr.build();
        }
        /**
         * Cached JSON text, built on the first toString call and reused after that.
         */
        private transient String s = null;
        protected final T[] array;

        /**
         * A comparator that always returns 0 keeps the given order, since Arrays.sort on objects
         * is stable.
         */
        public JsonArrayMessage(T[] arr) {
            this(arr, (o1, o2) -> 0);
        }

        /**
         * Sorts the caller's array in place and keeps it by reference. Later edits show up in
         * getJsonValue but not in an already cached toString.
         */
        public JsonArrayMessage(T[] arr, Comparator<T> comp) {
            Objects.requireNonNull(arr);
            Objects.requireNonNull(comp);
            array = arr;
            Arrays.sort(arr, comp);
        }

        public String toString() {
            if (s == null) {
                s = this.getJsonValue().toString();
            }
            return s;
        }

        @Override
        public JsonValue getJsonValue() {
            return jsonArray(array);
        }
    }

    /**
     * toString wraps the array as {"type": [...]}, while getJsonValue returns the bare array.
     */
    public static class ArrayMessage<T> extends JsonArrayMessage<T> {

        public static String jsonArray(String name, Object[] array) {
            JsonObjectBuilder obj = JsonUtils.createObjectBuilder();
            obj.add(name, jsonArray(array));
            return obj.build().toString();
        }
        /**
         * Its own cache, separate from the parent's, so the wrapped form is what gets cached here.
         */
        private transient String s = null;
        final String type;

        public ArrayMessage(String type, T[] arr) {
            this(type, arr, (o1, o2) -> 0);
        }

        public ArrayMessage(String type, T[] arr, Comparator<T> comp) {
            super(arr, comp);
            this.type = Objects.requireNonNull(type);
        }

        @Override
        public String toString() {
            if (s == null) {
                String ret = jsonArray(type, array);
                s = ret;
            }
            return s;
        }

        @Override
        public JsonValue getJsonValue() {
            return jsonArray(array);
        }
    }
}
