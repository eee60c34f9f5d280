/*
 * Builds a fixed set of JUL loggers and routes their records to backend loggers obtained from the
 * log4j JUL LogManager. Each logger is a StrippingLogger whose built-in handler normalises the
 * thrown exception, stamps a context on LevelInfo records carrying a LogMessageBuilder, and
 * forwards to its backend delegate. LoggingException goes to the consumer set by setContext. The
 * local and the two wrapping loggers also carry a TemplateDelegate that turns plain records into
 * LogMessageBuilder messages, and getLogger picks among them by name. Both handlers defined here
 * skip a record whose last parameter is LoggingManager.class.
 */
package com.sybero.desktop.logging;

import com.sybero.desktop.Application;
import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.serialization.JsonConverter;
import com.sybero.desktop.ui.InternalLogPane;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonValue;

import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LoggingException;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.jul.LogManager;

public class LoggingManager extends PropertyChangeSupport
{
   /**
    * Rejects null records and any record whose level has the same int value as Level.OFF.
    */
   public static final Filter OffFilter =
      rec -> rec != null && rec.getLevel().intValue() != Level.OFF.intValue();
   
   /**
    * Logger for endpoint logging.
    */
   public static final String LOGGER_ENDPOINT = "com.sybero.desktop.EndpointLogger";

   /**
    * Logger for alarm logging.
    */
   public static final String LOGGER_ALARMS = "com.sybero.desktop.AlarmFileLogger";

   /**
    * Logger for local or viewable logging.
    */
   public static final String LOGGER_LOCAL = "com.sybero.desktop.MessageWindowLogger";

   /**
    * Logger for local only debugging.
    */
   public static final String LOGGER_DEBUG = "com.sybero.desktop.DebugApplicationLogger";

   /**
    * Logger for notification logging.
    */
   public static final String LOGGER_FLYOVER = "com.sybero.desktop.LoggingManager.NotificationPanelLogger";

   /**
    * Logger for dynamically dispatched logging.
    */
   static final String LOGGER_WRAPPING = "com.sybero.desktop.WrappingLogger";
   
   /**
    * Logger for dynamically dispatched debug logging.
    */
   static final String LOGGER_WRAPPING_DEBUG = "com.sybero.desktop.debug.WrappingLogger";

   public static final String PROPERTY_LEVEL = "propertyLevel";

   /**
    * Sets the handler invoked when a logging backend fails.
    */
   public static synchronized void setContext(BiConsumer<Logger, LoggingException> consumer) 
   {
      // The access check runs before the consumer is stored, so a failed check keeps the previous
      // consumer; a null consumer throws NullPointerException.
      MVSecurityManager.checkAccess(new DeadlockUtils.Explicit(Application.class, "main"));
      context = Objects.requireNonNull(consumer);
   }
   
   /**
    * Receives each LoggingException raised while a StrippingLogger logs or forwards a record;
    * while null, such exceptions are dropped.
    */
   private static BiConsumer<Logger, LoggingException> context = null;

   /**
    *
    * @return the only instance of the logging manager including support for the initial application exception
    * message
    * pane.
    */
   public static synchronized LoggingManager getDefault()
   {
      if (null == singleton)
         singleton = new LoggingManager();
      return singleton;
   }
   
   private static LoggingManager singleton = null;

   private final Logger alarmLogger;

   private final Logger localLogger;

   private final Logger debugLogger;
   
   private final Logger wrappedDebugLogger;

   private final Logger endpointLogger;
   
   private final Logger wrappedEndpointLogger;

   private final Logger notifyLogger;

   /**
    * Order matters: endpointLogger and debugLogger exist before the TemplateDelegate handlers that
    * forward to them, and the wrapping loggers get level ALL so every record reaches those
    * handlers.
    */
   private LoggingManager()
   {
      super(LoggingManager.class);
      notifyLogger = createLogger(LoggingManager.LOGGER_FLYOVER);
      notifyLogger.addHandler(new Handlers.VisualFlyoverHandler("com.sybero.desktop.LoggingManager.VisualFlyoverAppender"));
      debugLogger = createLogger(LoggingManager.LOGGER_DEBUG);
      endpointLogger = createLogger(LoggingManager.LOGGER_ENDPOINT);

      alarmLogger = createLogger(LoggingManager.LOGGER_ALARMS);

      localLogger = createLogger(LoggingManager.LOGGER_LOCAL);
      localLogger.addHandler(new TemplateDelegate(endpointLogger));

      wrappedDebugLogger = createLogger(LOGGER_WRAPPING_DEBUG);
      wrappedDebugLogger.addHandler(new TemplateDelegate(debugLogger));
      wrappedDebugLogger.setLevel(java.util.logging.Level.ALL);
      
      wrappedEndpointLogger = createLogger(LOGGER_WRAPPING);
      wrappedEndpointLogger.addHandler(new TemplateDelegate(endpointLogger));
      wrappedEndpointLogger.setLevel(java.util.logging.Level.ALL);
   }

   //<editor-fold desc="helpers" defaultstate="collapsed">

   /**
    * direct access to debug methods
    */
   Logger debug()
   {
      return debugLogger;
   }

   /**
    * direct access to alarm and notification methods
    */
   public Logger alarm()
   {
      return alarmLogger;
   }

   /**
    * direct access to endpoint methods
    */
   Logger file()
   {
      return endpointLogger;
   }
   
   /**
    * direct access to visual notification methods
    */
   public Logger flyover()
   {
      return notifyLogger;
   }

   /**
    * direct access to viewable methods
    */
   public Logger standard()
   {
      return localLogger;
   }
   
   public Logger getLogger(String name)
   {
      Logger logger;
      // Both debug names return wrappedDebugLogger and both endpoint names return
      // wrappedEndpointLogger, never the plain debug or endpoint logger. Any other name, including
      // LOGGER_ALARMS and LOGGER_LOCAL, returns the standard logger.
      switch (Objects.requireNonNull(name, "logger name cannot be null"))
      {
         case LOGGER_FLYOVER:
            logger = flyover();
            break;
         case LOGGER_DEBUG:
         case LOGGER_WRAPPING_DEBUG:
            logger = wrappedDebugLogger;
            break;
         case LOGGER_ENDPOINT:
         case LOGGER_WRAPPING:
            logger = wrappedEndpointLogger;
            break;
         default:
            logger = standard();
            break;
      }
      return logger;
   }
   //</editor-fold>

   //<editor-fold desc="branding and banners" defaultstate="collapsed">

   private boolean branded = false;

   /**
    * Display the branding description.
    */
   public void brand()
   {
      // branded is set only after the whole banner is logged; an exception is swallowed and leaves
      // it false, so a later call tries again.
      if (!branded)
         try
         {
            LicensingManager manager = LicensingManager.getDefault();
            Package pkg = Application.class.getPackage();
            StringBuilder builder = new StringBuilder(pkg.getSpecificationTitle());
            builder.append("\n   ").append("Version: ").append(pkg.getSpecificationVersion());
            builder.append("\n   ").append("Build:   ").append(pkg.getImplementationVersion());
            manager.description(false).ifPresent(s -> builder.append("\n   ").append("License: ").append(s));
            manager.designer().ifPresent(s -> builder.append("\n   ").append("Designer License: ").append(s));
            // The trailing LoggingManager.class marker makes isLoggable false, so both handlers in
            // this class skip this plain-text record.
            standard().log(java.util.logging.Level.INFO, "{0}", new Object[] {builder, LoggingManager.class});

            // Same data as a structured LICENSING message; license JSON and designer are added
            // only when the licensing manager supplies them.
            LogMessageBuilder logBuilder = LogMessageBuilder.create(LevelInfo.LICENSING)
                                                            .add("product", pkg.getSpecificationTitle())
                                                            .add("version", pkg.getSpecificationVersion())
                                                            .add("build", pkg.getImplementationVersion());
            manager.json().ifPresent(object -> logBuilder.add("license", object));
            manager.designer().ifPresent(s -> logBuilder.add("designer", s));
            logBuilder.log();

            branded = true;
         }
         catch (Exception ex)
         {
         }
   }
   //</editor-fold>

   //<editor-fold desc="internal messages pane" defaultstate="collapsed">

   /*
   * Logic for the Application Messages tabbed pane.
    */
   public synchronized InternalLogPane getApplicaitonMessagesPane()
   {
      if (null == appMessagesPane)
      {
         appMessagesPane = new InternalLogPane();
         appMessagesPane.setVisible(false);
      }
      return appMessagesPane;
   }

   private InternalLogPane appMessagesPane = null;
   //</editor-fold>

   //<editor-fold desc="helpers" defaultstate="collapsed">

   /**
    * Create JUL loggers.
    * 
    * @param name name of the logger
    * @return a logger forwarding to the named backend logger
    */
   private StrippingLogger createLogger(String name)
   {
      // If the bridge returns no backend logger, the StrippingLogger constructor throws
      // NullPointerException.
      Logger base = LogManager.getLogManager().getLogger(name);
      StrippingLogger logger = new StrippingLogger(name, base);
      logger.setFilter(LoggingManager.OffFilter);
      logger.setUseParentHandlers(false);
      return logger;
   }
   
   //</editor-fold>

   //<editor-fold desc="internal classes" defaultstate="collapsed">
   private static class TemplateDelegate extends Handlers.DelegateHandler
   {
      public TemplateDelegate(Logger logger)
      {
         super(logger);
      }
      
      @Override
      public void publish(LogRecord record)
      {
         // A record already carrying a LogMessageBuilder goes straight to the delegate; any other
         // is rebuilt as a builder and logged through it. find reports a builder only while JSON
         // messages are enabled, so with them disabled every record is rebuilt.
         if(record != null && LoggingManager.isLoggable(record))
            if (null == find(record, LogMessageBuilder.class).orElse(null))
            {
               ensureThrowable(record);
               LogMessageBuilder b = Formatters.formatMessage(record);
               find(record, JsonValue.class).ifPresent(json -> b.add("json", json));
               // Each pattern is searched anywhere in the class name and '.' matches any
               // character, so a class under javax.json.stream matches too; every matching
               // parameter is converted and added under the same key json.
               Predicate<String> glassfishPredicate = Pattern
                  .compile("javax.json.*", Pattern.CASE_INSENSITIVE)
                  .asPredicate()
                  .or(Pattern.compile("org.glassfish.json.*", Pattern.CASE_INSENSITIVE).asPredicate());
               forType(record, o -> o != null && glassfishPredicate.test(o.getClass().getName()), o -> {
                  try
                  {
                     b.add("json", JsonConverter.convert(o));
                  }
                  catch (ReflectiveOperationException ex)
                  {
                     // A failed conversion is reported as a separate WARNING debug message and the
                     // original message is still logged.
                     LogMessageBuilder.create(java.util.logging.Level.WARNING).debug().context("GLASSFISH").error(ex).log();
                  }
               });
               b.log();
            }
            else
               super.publish(record);
      }
      
      @Override
      public void flush()
      {
      }

      @Override
      public void close()
      {
      }
   }
   //</editor-fold>

   //<editor-fold desc="visual flyover" defaultstate="collapsed">
   public void log(java.util.logging.Level level, VisualLogBuilder builder)
   {
      // Runs later on the Swing thread; the message is empty and the builder travels as the only
      // parameter.
      DesktopUtils.scheduleSwing(() -> {notifyLogger.log(level, "", builder);});
   }
   //</editor-fold>

   //<editor-fold desc="utility methods" defaultstate="collapsed">
   public static Throwable find(LogRecord record)
   {
      // Prefers the record's thrown exception, else the first Throwable among the parameters; null
      // when neither exists.
      Throwable t = record.getThrown();
      if (t == null)
         t = find(t, record.getParameters());
      return t;
   }

   public static Throwable find(LogEvent record)
   {
      Throwable t = record.getThrown();
      if (t == null)
         t = find(t, record.getMessage().getParameters());
      return t;
   }

   private static Throwable find(Throwable input, Object... args)
   {
      Throwable t = input;
      if (args != null)
      {
         // Stops at the first Throwable and does not loop when input is already non-null;
         // parameters {"a", ex1, ex2} yield ex1.
         for (int i = 0; i < args.length && t == null; i++)
         {
            Object o = args[i];
            if (o instanceof Throwable)
               t = (Throwable) o;
         }
      }
      return t;
   }

   private static void addContext(LogRecord record)
   {
      if (record != null)
         find(record, LogMessageBuilder.class).ifPresent(b -> {
            // Only a blank context is touched. In debug mode, records from the debug logger name
            // get a level string such as WARNING,DEBUG. A null context is always replaced; an
            // empty one only in that debug case.
            if (ComponentUtils.isBlank(b.context()))
            {
               boolean debug = DesktopUtils.isDebug() && LOGGER_DEBUG.equals(record.getLoggerName());
               String log = b.context();
               String level = record.getLevel().toString() + (debug ? ",DEBUG" : "");
               if (log == null || (debug && !log.equals(level)))
                  b.context(level);
            }
         });
   }

   private static <T> Optional<T> find(LogRecord record, Class<T> cls)
   {
      T result = null;
      // The first instance of cls wins; with JSON messages disabled the result is always empty.
      if (LogMessageBuilder.isJsonMessages())
      {
         Object[] params = record.getParameters();
         if (params != null && params.length > 0)
            for (int i = 0; params != null && result == null && i < params.length; i++)
            {
               Object param = params[i];
               if (cls.isInstance(param))
                  result = cls.cast(param);
            }
      }
      return Optional.ofNullable(result);
   }

   private static void forType(LogRecord record, Predicate<Object> predicate, Consumer<Object> consumer)
   {
      // Unlike find, every matching parameter reaches the consumer, and null parameters reach the
      // predicate.
      Object[] params = record.getParameters();
      if (params != null && params.length > 0)
         for (Object param : params)
            if (predicate.test(param))
               consumer.accept(param);
   }

   public static void ensureThrowable(LogRecord record)
   {
      Optional.ofNullable(record).ifPresent(r -> {
         Level level = r.getLevel();
         // At SEVERE or above a missing exception is filled from the parameters; below SEVERE it
         // is cleared, so a WARNING logged with an exception loses it before the backend.
         if (level.intValue() >= Level.SEVERE.intValue())
         {
            if (r.getThrown() == null)
            {
               Throwable t = find(r);
               if (t != null)
                  r.setThrown(t);
            }
         }
         else
            r.setThrown(null);
      });
   }

   private static boolean isLoggable(LogRecord record)
   {
      boolean result = true;
      if (record != null)
      {
         Object[] params = record.getParameters();
         // Only the last parameter is compared, by identity, with the LoggingManager.class marker;
         // records without parameters pass.
         if (params != null && params.length > 0)
            result = params[params.length - 1] != LoggingManager.class;
      }
      return result;
   }
   //</editor-fold>

   //<editor-fold desc="helper classes" defaultstate="collapsed">
   private static class StrippingLogger extends java.util.logging.Logger
   {
      private final Logger delegate;
      
      @Override
      public void log(LogRecord record)
      {
         // Records are dropped while application logging is disabled.
         if(Application.isLoggingEnabled())
            try
            {
               super.log(record);
            }
            catch(LoggingException ex)
            {
               Optional.ofNullable(context).ifPresent(bc -> bc.accept(this, ex));
            }
      }

      public Logger getDelegate()
      {
         return delegate;
      }

      
      public StrippingLogger(String name, Logger delegate)
      {
         // Created with no resource bundle; a null delegate fails at once with a message naming
         // the logger.
         super(name, null);
         this.delegate = 
            Objects.requireNonNull(delegate, "logger " + name + " requires a non-null delegate logger");
         setLevel(java.util.logging.Level.ALL);
         setUseParentHandlers(false);
         super.addHandler(new Handler()
         {
            @Override
            public void publish(LogRecord record)
            {
               if (record != null && isLoggable(record))
               {
                  // The thrown exception is normalised before context is added and before the
                  // delegate sees the record; only levels whose class is exactly LevelInfo, not a
                  // subclass, get a context.
                  java.util.logging.Level level = record.getLevel();
                  ensureThrowable(record);
                  if (level.getClass() == LevelInfo.class)
                     addContext(record);
                  try
                  {
                     StrippingLogger.this.delegate.log(record);
                  }
                  catch(LoggingException ex)
                  {
                     Optional.ofNullable(context).ifPresent(bc -> bc.accept(StrippingLogger.this, ex));
                  }
               }
            }

            @Override
            public boolean isLoggable(LogRecord record)
            {
               return super.isLoggable(record) && LoggingManager.isLoggable(record);
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close() throws SecurityException
            {
            }
            
            @Override
            public java.util.logging.Level getLevel()
            {
               // Reporting ALL makes the level test in Handler.isLoggable pass for every level,
               // leaving the marker check to decide.
               return java.util.logging.Level.ALL;
            }
         });
      }
   }
   //</editor-fold>
}
