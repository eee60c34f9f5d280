package com.sybero.util;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LoggingUtilities
{
    /** Name of the Sybero JAVA Client Tester based Logger instance. */
    public static final String LOGGER_JCT = "com.sybero.jct.Logger";

    /** Name of the Sybero JAVA Client Tester based Level to utilize for overriding loggers */
    public static final String LEVEL_JCT = "com.sybero.jct.Level";

    /**
     * Assigns OffFilter ahead of its declaration. Java permits a plain assignment by simple name
     * here, but reading the field in this block would not compile.
     */
    static
    {
        // Drops null records and records logged at Level OFF.
        OffFilter = record -> record!=null && record.getLevel().intValue()!=Level.OFF.intValue();
    }
    /**
     * A record logged at Level.OFF carries the highest value and passes any logger level other
     * than OFF, so this filter is what stops it.
     */
    static final Filter OffFilter;

    /**
     * Parameter which used to set using System Properties without a {@link javax.swing.JApplet} Panel param.
     */
    @Deprecated
    public static final String PROPERTY_LOG_LEVEL = "com.sybero.jct.Level";

    /**
     * Looks up a registered Logger by name, using the fallback when none is registered.
     *
     * @param loggerName  the key for the logger to look up
     * @param loggerFallback the fallback Supplier
     * @return the requested Logger is possible, used the fallback when not
     */
    public static synchronized Logger getLogger(String loggerName, Supplier<Logger> loggerFallback)
    {
        Logger log = null;
        LogManager lm = LogManager.getLogManager();

        // Find a Logger already registered under the requested name.
        Enumeration<String> loggerNames = lm.getLoggerNames();
        // Stops at the first match. A null loggerName never matches, because registered names are
        // never null.
        while( loggerNames.hasMoreElements() && log == null )
        {
           String loggerFQCN = loggerNames.nextElement();
           if( Objects.equals(loggerFQCN,loggerName) )
           {
              // This can still return null if the registered logger has been garbage collected.
              // The loop then continues and the fallback may be used.
              log = lm.getLogger(loggerFQCN);
           }
        }

        // Not registered with the LogManager: build it with the fallback.
        if(log == null)
        {
            // loggerFallback is only called, and so only needs to be non-null, when no logger is
            // registered under the name.
            log = loggerFallback.get();
        }

        return log;
    }

    /**
     * This Logger builder makes some fixed assumption to make some of the lambda expressions simpler.<br/>
     * <BR/>
     * Lazily construct a {@link java.util.logging.Handler Handler} based {@link java.util.logging.Logger Logger}.<br/>
     * <BR/>
     * The Logger can be configured with the following names where parent is the name given to the builder:<br/>
     * <pre>
     * 1. parent.Logger
     * 2. parent.Level
     * </pre>
     */
    public static class LoggerBuilder
    implements Supplier<Logger>
    {
        private final String loggerName, levelParam;
        private final Level defaultLevel;

        /**
         * Builds a Logger named ''parent.Logger'' whose level may be overridden
         * by the System Property ''parent.Level''.
         *
         * @param parent the base name this Logger should be associated with
         * @param defaultLevel the default level to setup the logger at
         */
        public LoggerBuilder(String parent, Level defaultLevel)
        {
            // For example, parent 'com.sybero.jct' gives the names LOGGER_JCT and LEVEL_JCT.
            this(parent + ".Logger", parent + ".Level", defaultLevel);
        }

        /**
         * Lazily construct a {@link java.util.logging.Handler Handler} based {@link java.util.logging.Logger Logger}.<br/>
         * <BR/>
         * The Logger will have the following configuration:<br/>
         * <pre>
         * 1. logger with specified name and level
         * 2. filter that drops records logged at Level OFF
         * 3. ALL level handler is created for simple logging
         * 4. does not fallthrough to parent handlers
         * 5. parse an appropriately constructed &amp; set System Property to override log level
         * </pre>
         *
         * @param name the name of the logger
         * @param paramForLevel the System Property name that may override the level
         * @param level the default level to setup the logger at
         */
        public LoggerBuilder(String name, String paramForLevel, Level level)
        {
            this.loggerName = name;
            this.levelParam = paramForLevel;
            this.defaultLevel = level;
        }

        /**
         * Construct a {@link java.util.logging.Handler Handler} based {@link java.util.logging.Logger Logger}.<br/>
         * <BR/>
         * The Logger will have the following configuration:<br/>
         * <pre>
         * 1. logger with specified name and level
         * 2. filter that drops records logged at Level OFF
         * 3. ALL level handler is created for simple logging
         * 4. does not fallthrough to parent handlers
         * 5. parse an appropriately constructed &amp; set System Property to override log level
         * </pre>
         * @return a Logger
         */
        @Override
        public Logger get()
        {
            // Logger.getLogger registers the name. When this builder is the fallback of getLogger,
            // later lookups find this logger and get runs once. Each direct call adds another
            // handler to the same logger.
            Logger log = Logger.getLogger(this.loggerName);
            // The property named by levelParam wins, then LEVEL_JCT, then defaultLevel.
            Level level = deriveLevel(this.levelParam).orElse(defaultLevel);
            log.setFilter(OffFilter);
            log.setLevel(level);
            // Without this, records would also reach the root logger's handlers and print twice.
            log.setUseParentHandlers(false);
            Handler handler = new PlainConsoleHandler();
            // The handler accepts everything; only the logger level and OffFilter decide what is
            // written.
            handler.setLevel(Level.ALL);
            log.addHandler(handler);
            return log;
        }
    }

    /**
     * This is a method used to set the level for loggers at runtime, with specified valued used.<br/>
     * @param substring the substring to match against the names of registered loggers
     * @param level the level to set each logger whose name contains the substring to
     */
    public static void setLevels(String substring, Level level)
    {
        final LogManager lm = LogManager.getLogManager();
        final Enumeration<String> loggerNames = lm.getLoggerNames();
        while(loggerNames.hasMoreElements())
        {
            String fqcn = loggerNames.nextElement();
            // substring must be non-null, since String.contains throws NullPointerException on
            // null.
            if(fqcn.contains(substring))
            {
                setLevel(fqcn, level);
            }
        }
    }

    /**
     * This is a method that abstracts the exception handling when setting the level of a Logger in the
     * JVM loggingHandler to the provided value.
     * @param logger the NAME of the logger to set the level of
     * @param level the level to set the JVM loggingHandler to.
     */
    public static void setLevel(String logger, Level level)
    {
        if(logger != null)
        {
            Logger log = Logger.getLogger(logger);
            if(log != null)
            {
                // setLevel throws SecurityException when a security manager denies logging
                // control. That is swallowed here and the level stays unchanged.
                try
                {
                    // A null level means the logger inherits its level from its nearest ancestor.
                    log.setLevel(level); // S U P P R E S S
                }
                catch(Exception e)
                {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * Given a property name, determine the {@link Level} that a Logger is configured to operate at.<br/>
     * Order of precedence:
     * <ol>
     *     <li>System Properties using supplied literal String</li>
     *     <li>System Property {@link #LEVEL_JCT}</li>
     * </ol>
     * A value that is neither a Level name nor an integer gives no level.
     * @param propertyName the name of the property holding the {@link Level Log Level}
     * @return the resolvable level
     */
    public static Optional<Level> deriveLevel(String propertyName)
    {
        Level level = null;
        // Use the given property if present.  Otherwise use the JCT level property.
        String levelOverride = Optional.ofNullable(System.getProperty(propertyName)).orElseGet(() -> System.getProperty(LEVEL_JCT));
        if(levelOverride != null)
        {
            try
            {
                // Level.parse accepts level names and decimal integers, for example 'FINE' or
                // '850'.
                level = Level.parse(levelOverride);
            }
            catch(IllegalArgumentException e)
            {
                try
                {
                    // Reached only for values Level.parse rejects but Integer.decode reads, such
                    // as '0x384' for 900. The level is named after the property, not the value.
                    level = new CustomLevel(propertyName, Integer.decode(levelOverride));
                } catch(NumberFormatException ignored) {}
            }
        }
        return Optional.ofNullable(level);
    }

    /**
     * An anonymous Logger is instantiated with the supplied default options (@param lvlDefault).
     * The level is overridden using the system property 'com.sybero.jct.Level' or, when that is
     * not set, the system property named after the type followed by ''.Level''.
     *
     * @param lvlDefault Level default logging Level
     * @param type un-null Class for which we will perform a substitution on the property (see method description)
     * @return a Logger
     */
    public static Logger createDefaultAnonymousLogger(Level lvlDefault, Class type)
    {
        // A new anonymous logger is created on each call. It is not registered, so getLogger
        // cannot find it.
        Logger jtp = Logger.getAnonymousLogger();

        Level lvlOverride = lvlDefault;
        // This is the opposite precedence to deriveLevel: LEVEL_JCT wins over the type property.
        // type is only read, and so only needs to be non-null, when LEVEL_JCT is unset.
        try
        {
            // Use the default JCT level if present otherwise use the Class level default defined by the type`.Level
            String levelOverride = Optional.ofNullable(System.getProperty(LEVEL_JCT)).orElseGet(() -> System.getProperty(type.getName()+".Level"));
            if(levelOverride != null)
            {
                try
                {
                    lvlOverride = Level.parse(levelOverride);
                }
                catch(IllegalArgumentException e)
                {
                    try
                    {
                        // Here the custom level is named after the value itself, for example
                        // '0x384'.
                        lvlOverride = new CustomLevel(levelOverride, Integer.decode(levelOverride));
                    } catch(NumberFormatException ignored) {}
                }
            }
        }
        catch(SecurityException ignor)
        {
            // Ignore if no permissions
        }
        jtp.setLevel(lvlOverride);

        jtp.setUseParentHandlers(false); // No use of parent handlers
        Handler handler = new PlainConsoleHandler();
        // Unlike LoggerBuilder, the handler shares the logger level. A null lvlDefault with no
        // override throws NullPointerException here.
        handler.setLevel(lvlOverride);
        jtp.addHandler(handler);

        return jtp;
    }

    /**
     * This is a convenience method to return the simple name of the specified Class.
     *
     * @param cls the class whose simple name we want to return
     * @return the simple name if a Class was present else 'null' is returned.
     */
    public static String getSimpleClassName(Class cls)
    {
        return cls == null ? "null" : cls.getSimpleName();
    }

    /**
     * This class is a simple class that will consume a/variable occurrences of simple {@link String}
     * instance key-value 'String pairs' and render them as a JSON String.
     */
    @Deprecated
    public static class SimpleJsonBuilder
    {
        static final String Q = "\"";

        private static class Pair
        {
            private final String key;
            private final Object value;

            private final BiFunction<String, Object, String> func;

            public Pair(String key, Object value)
            {
                // Quotes both key and value: ("a", 5) gives "a":"5", and a null value gives
                // "a":"null".
                this(key, value, (k,v) -> (Q+k+Q)+((":" + Q)+v+Q));
            }

            public Pair(String key, Object value, BiFunction<String, Object, String> func)
            {
                this.key = key;
                this.value = value;
                this.func = func;
            }

            @Override
            public String toString()
            {
                return this.func.apply(key, value);
            }
        }
        public static SimpleJsonBuilder create()
        {
            return new SimpleJsonBuilder();
        }
        private final List<Pair> pairs;

        public SimpleJsonBuilder()
        {
            pairs = new LinkedList<Pair>();
        }

        public SimpleJsonBuilder add(String key, Object value)
        {
            this.pairs.add( new Pair(key, value));
            return this;
        }

        @SuppressWarnings({"rawtypes"})
        public SimpleJsonBuilder add(String key, Collection l)
        {
            // Elements are quoted and joined into an array, so 1 and 2 give ["1","2"]. A null
            // element throws NullPointerException.
            String c = "[";
            for(final Iterator iter = l.iterator(); iter.hasNext() ; )
            {
                Object t = iter.next();
                final String Q = "\"";
                c+=Q+t.toString()+Q;
                if(iter.hasNext())
                {
                    c+= ",";
                }
            }
            c += "]";
            // The array text is inserted without surrounding quotes.
            this.pairs.add(new Pair(key, c, (k,v) -> (Q+k+Q)+((":")+v)));
            return this;
        }

        /** @see #add(String, java.util.Collection) */
        public SimpleJsonBuilder add(String key, Object... l)
        {
            // A single value that is neither an array nor a Collection resolves to add(String,
            // Object) instead, so it is quoted rather than listed.
            return this.add(key, Arrays.asList(l));
        }

        @Override
        public String toString()
        {
            // Pairs appear in insertion order and duplicate keys are all kept. An empty builder
            // gives {}.
            String result="{";
            for(final Iterator<Pair> iter = pairs.iterator(); iter.hasNext() ; )
            {
                Pair p = iter.next();
                result+=p.toString();
                if(iter.hasNext())
                {
                    result+= ",";
                }
            }
            result += "}";
            return result;
        }
    }

    /**
     * Simple custom level extension.
     */
    public static class CustomLevel extends Level
    {
        private static final long serialVersionUID = 1L;

        public CustomLevel(String name, Level level)
        {
            // Copies only the int value; level must be non-null.
            super(name, level.intValue());
        }

        /**
         * Ability to specify intValue directly building a mapping between external java system
         * property strings and Java Loggers.
         *
         * @param name the name of the level
         * @param level the int value of the level
         */
        CustomLevel(String name, int level)
        {
            super(name, level);
        }
    }

    /**
     * Simple non-buffered handler that publishes formatted {@link LogRecord LogRecords} to
     * {@link System#out out}, formatted by a {@link PlainTokenFormatter} unless another formatter is given.<br/>
     * <BR/>
     * Subclasses may edit the output in {@link #preRecordFormat} and {@link #postRecordFormat}.
     * After a record at {@link Level#SEVERE} or above with a {@link Throwable} is published,
     * {@link #postLogging Post Logging} writes its stack trace to {@link System#err err}.
     */
    public static class PlainConsoleHandler
    extends Handler
    {
        /** Default level for instances of this class */
        private Level level = Level.ALL;

        /**
         * Level and formatter are held in this class. The overridden setters skip the
         * LoggingPermission check that Handler's own setters make.
         */
        private Formatter formatter = new PlainTokenFormatter();

        /**
         * Constructs a handler with a {@link PlainTokenFormatter}.
         */
        public PlainConsoleHandler()
        {
            this(new PlainTokenFormatter());
        }

        /**
         * Constructs a handler with the given formatter.
         *
         * @param formatter The formater for logging
         */
        public PlainConsoleHandler(Formatter formatter)
        {
            // Call to super is not necessary, so not placing it explicitly.
            this.formatter = formatter;
        }

        @Override
        public void publish(LogRecord record)
        {
            // Handler.isLoggable reads getLevel(), so it uses the level held in this class and
            // then applies any Filter.
            if(!isLoggable(record))
            {
               return;
            }

            StringBuffer sb = new StringBuffer();
            preRecordFormat(sb, record);
            try
            {
               // A null formatter also fails here and is reported as a format failure.
               sb.append(getFormatter().format(record));
            }
            catch(Exception ex)
            {
               reportError(null, ex, ErrorManager.FORMAT_FAILURE);
               // After a format failure nothing is printed and postLogging is not run.
               return;
            }
            postRecordFormat(sb, record);

            try
            {
                // PrintStream does not throw on I/O errors, so the catch below mainly reports
                // exceptions from postLogging.
                System.out.println(sb.toString()); // S U P P R E S S
                postLogging(record);
            }
            catch(Exception ignr)
            {
               // The default ErrorManager reports only the first error.
               reportError(null, ignr, ErrorManager.WRITE_FAILURE);
            }
        }

        /** Closing does nothing. */
        @Override
        public void close() throws SecurityException {}

        /**
         * Flush standard output.
         */
        @Override
        public void flush()
        {
            // Flushes only System.out; stack traces written by postLogging go to System.err.
            System.out.flush();
        }

        @Override
        public Level getLevel()
        {
            return level;
        }

        @Override
        public void setLevel(Level levelToUse)
        {
            if(levelToUse == null)
            {
                // Null is rejected, so a logger's inherit-level value of null cannot be passed on
                // to this handler.
                throw new NullPointerException();
            }
            this.level = levelToUse;
        }


        /**
         * Get the current Formatter used to format log messages.
         * @return the Formatter
         */
        @Override
        public Formatter getFormatter()
        {
            return formatter;
        }

        /**
         * Set a new Formatter used to format log messages.
         * @param formatter The new Formatter for logging
         */
        @Override
        public void setFormatter(Formatter formatter) throws SecurityException
        {
            this.formatter = formatter;
        }

        /**
         * This hook is called immediately before the record is formatted.<br/>
         * <br/>
         * Edits to the StringBuffer before it is written out can be made here.
         * @param record the record being written out, not an input parameter
         * @param sb the {@link StringBuffer} that will be written out
         */
        protected void preRecordFormat(StringBuffer sb, LogRecord record){}

        /**
         * This hook is called immediately after the record is formatted.<br/>
         * <br/>
         * Final edits to the StringBuffer before it is written out can be made here.
         * @param record the record being written out, not an input parameter
         * @param sb the {@link StringBuffer} that will be written out
         */
        protected void postRecordFormat(StringBuffer sb, LogRecord record){}

        /**
         * Called after a record has been written out. When the record has a {@link Throwable}
         * and a level of {@link Level#SEVERE} or above, its stack trace is printed to System.err.
         * @param record the LogRecord that was published
         */
        protected void postLogging(LogRecord record)
        {
            Throwable t;
            // Records at Level.OFF also qualify, since OFF ranks above SEVERE.
            if((t = record.getThrown()) != null && record.getLevel().intValue() >= Level.SEVERE.intValue())
            {
                System.err.println("Logging stack trace:");
                t.printStackTrace(System.err); // S U P P R E S S
            }
        }

    }

    /**
     * Simple formatter that writes the level and the message, replacing '{n}' tokens
     * with the record's parameters.<br/>
     */
    public static class PlainTokenFormatter extends Formatter
    {
        private static final String PARAM_ZERO = "{0}";
        private static final String RTI_EX = "RTI Exception: ";
        private static final String OPEN = "{";
        private static final String CLOSE = "}";

        @Override
        public String format(java.util.logging.LogRecord record)
        {
            StringBuilder out = new StringBuilder();
            StringBuilder msg = new StringBuilder();
            if(record != null)
            {
                // The level text comes first, for example 'INFO: '. A null message appends 'null'.
                out.append(record.getLevel()).append(": ");
                msg.append(record.getMessage());
                final Object[] params = record.getParameters();
                final Throwable thrown = record.getThrown();
                boolean messageTemplateApplied = false;

                if(params != null && params.length > 0)
                {
                    // Only the first occurrence of each '{i}' is replaced, in index order. Text
                    // inserted for {0} that contains '{1}' is itself replaced next. For example,
                    // 'Read {0} of {1}' with 3 and 7 gives 'INFO: Read 3 of 7'.
                    for(int i = 0; i < params.length; i++)
                    {
                        Object obj = params[i];
                        String search = OPEN + i + CLOSE;
                        // Replace token in array with Object from parameter array
                        int j = msg.indexOf(search);
                        if(j>=0)
                        {
                            try
                            {
                                msg.replace(j, j + search.length(), format(obj));
                            }
                            catch(Exception e)
                            {
                                System.err.println("TokenFormatter Error (params): "+e.getLocalizedMessage());
                            }
                        }
                    }
                }
                else if (thrown != null && msg.indexOf(PARAM_ZERO) >= 0 )
                {
                    // One parameter (template): Check and insert exception
                    int j = msg.indexOf(PARAM_ZERO);
                    if(j>=0)
                    {
                        try
                        {
                            // With no parameters, '{0}' takes the formatted exception, and the
                            // exception is then not appended again below.
                            messageTemplateApplied = true;
                            msg.replace(j, j + PARAM_ZERO.length(), format(thrown));
                        }
                        catch(Exception e)
                        {
                            System.err.println("TokenFormatter Error (template exception): "+e.getLocalizedMessage());
                        }
                    }
                }

                out.append(msg.toString());

                // Append the formatted exception unless it already appears in the output.
                if(!messageTemplateApplied && thrown != null)
                {
                    String exceptionStr = format(record.getThrown());
                    // out holds the level prefix and message, so an exception already passed as a
                    // parameter is not repeated. An empty exception text is never appended,
                    // because indexOf of an empty string is 0.
                    if(out.indexOf(exceptionStr)<0)
                    {
                        out.append("\n");
                        out.append(exceptionStr);
                    }
                }
            }
            return out.toString();
        }

        /**
         * Format an object where when {@link Throwable} the result is presentable for logging
         * with some level.
         * @param obj the object to format
         * @return null valued objects are returned as ''null'' literals else as per object toString method
         */
        public static String format(final Object obj)
        {
            // Throwables go through format(Throwable); null gives 'null'.
            if(obj instanceof Throwable)
            {
                return format((Throwable)obj);
            }
            return String.valueOf(obj);
        }

        /**
         * Format a {@link Throwable} so the result is presentable for logging.
         * @param t the {@link Throwable} to format, may be null
         * @return error message after correcting for NA type '{@link Throwable}', empty for null
         */
        public static String format(final Throwable t)
        {
            String msg;
            if(t == null)
            {
                msg = "";
            }
            else if(t.getClass().getName().indexOf("NA_Exception") >= 0)
            {
                // For classes whose name contains 'NA_Exception', the public fields sMsg and
                // lErrorCode give 'sMsg (lErrorCode)'. If either field is missing or unreadable,
                // the localized message is kept.
                msg=t.getLocalizedMessage();
                Class cls = t.getClass();
                try
                {
                    Field s = cls.getField("sMsg");
                    Field e = cls.getField("lErrorCode");
                    Object o = s.get(t);
                    Object n = e.get(t);
                    msg = o+" ("+n+")";
                } catch(Exception ignr) {}
            }
            else
            {
                StringBuilder text = new StringBuilder(t.toString());
                // Removes the first 'RTI Exception: ' text.
                int i = text.indexOf(RTI_EX);
                if(i>=0)
                {
                    text.replace(i, i+RTI_EX.length(), "");
                }

                String s = t.getClass().getName();
                i = text.indexOf(s);
                if(i>=0)
                {
                    // Removes the class name and the one character after it, usually the colon, so
                    // 'java.io.IOException: disk' becomes ' disk'. Without a message the end is
                    // clamped to the length, which leaves an empty string.
                    text.replace(i, i+s.length()+1, "");
                }

                msg = text.toString();
            }
            return msg;
        }
    }

    private LoggingUtilities()
    {
    }
}
