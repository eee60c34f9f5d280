/*
 * Collects one structured log entry through chained setters: context, user, operation, result,
 * transaction id, owner, error and an ordered list of named values. toString renders it either as
 * a JSON object or as comma-separated name=value pairs. log() hands the logger the pattern {0}
 * with a copy of the builder as parameter, so later changes to this builder do not alter the
 * logged text. ResultHelper wraps a builder in a try-with-resources scope that marks it success or
 * failure and raises a failure to SEVERE.
 */
package com.sybero.desktop.logging;

import com.sybero.config2.Registry.KeyValue;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DesktopUtils.SafeCloseable;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.JsonUtils.SafeJsonObjectBuilder;
import com.sybero.desktop.util.TimeUtils;

import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogMessageBuilder implements Cloneable {

    public static final String DEFAULT_MESSAGE = "{0}"; //$NON-NLS-1$
    /**
     * Read once at class load with true passed as the default, so switching formats needs a
     * restart.
     */
    private static final boolean json = DesktopUtils.getSystemProperty("mv.template.json", true, Boolean::parseBoolean); //$NON-NLS-1$
    public static boolean isJsonMessages()
                            { return json;                      }

    /**
     * Stays null until the first add, so builders without extra values allocate no list; names()
     * hides the null.
     */
    private List<KeyValue>    pairs         = null;
    /**
     * Captured when the builder is constructed, not when it logs.
     */
    private String            user          = MVSecurityManager.getCurrentUser();
    private String            operation     = null;
    private String            context       = null;
    private String            result        = null;
    private Object            id            = null;
    private Throwable         thrown        = null;
    private WeakReference<Object>
                              owner         = null;
    private Level             level         = null;
    private Logger            logger        = LoggingManager.getDefault().file();
    /**
     * Checked on each log call, so a supplier can suppress output without the caller testing
     * first.
     */
    private Supplier<Boolean> enabled       = ()     -> true;

    /**
     * Field initializers run before this body, so the default user and logger are looked up and
     * then overwritten. sdf and count are not copied, so a copy's next timestamp key restarts at
     * stamp-0. The owner is re-wrapped in a new weak reference, or dropped if already collected.
     * pairs gets a new list holding the same value objects.
     */
    LogMessageBuilder(final LogMessageBuilder template) {
        id              = template.id;
        level           = template.level;
        final Object ownerObj = template.owner == null ? null : template.owner.get();
        owner           = ownerObj == null ? null : new WeakReference<Object>(ownerObj);
        user            = template.user;
        pairs           = template.pairs      == null ? null : new ArrayList<>(template.pairs);
        logger          = template.logger;
        operation       = template.operation;
        context         = template.context;
        thrown          = template.thrown;
        result          = template.result;
        enabled         = template.enabled;
    }

    LogMessageBuilder() {
    }

    public static LogMessageBuilder create() {
        return new LogMessageBuilder();
    }

    public static LogMessageBuilder create(final Level level) {
        // Only LevelInfo categories set a context: create(LevelInfo.SSL) gives context SSL, since
        // Level.toString returns the name, while create(Level.FINE) leaves it null.
        return create().level(level).context(level instanceof LevelInfo ? level.toString() : null);
    }

    @Deprecated
    public        LogMessageBuilder user()
                            {
        return this;
    }

    public        LogMessageBuilder id() {
        id = MVSecurityManager.getDefault().getTransactionId();
        return this;
    }

    public        LogMessageBuilder level(final Level       level) {
        // Null throws NullPointerException; level stays null only if never set, and level() then
        // reports INFO.
        this.level = Objects.requireNonNull(level);
        return this;
    }

    public        LogMessageBuilder id(final Object id)
                            {
        // Holds the object only weakly, so the builder does not keep it reachable; toString prints
        // its simple class name while it is still alive.
        this.owner = new WeakReference<>(id);
        this.id    = MVSecurityManager.getDefault().getTransactionId(id);
        return this;
    }

    public        LogMessageBuilder result(final String result) {
        this.result = result;
        return this;
    }

    public        LogMessageBuilder success()
                            {
        this.result = "success";    //$NON-NLS-1$
        return this;
    }

    public        LogMessageBuilder failure()
                            {
        this.result = "failure";    //$NON-NLS-1$
        return this;
    }

    public        LogMessageBuilder failure(final Throwable th)
                            {
        this.result = "failure";    //$NON-NLS-1$
        return error(th);
    }

    public        LogMessageBuilder operation(final String operation)
                            {
        this.operation = operation;
        return this;
    }

    public        LogMessageBuilder add(final GenesisServer server)
                            {
        add("server", server);                                                                              //$NON-NLS-1$
        return this;
    }

    public        LogMessageBuilder add(final HttpCookie cookie)
                            {
        // A cookie is keyed by its own name, so several cookies give several pairs; a null cookie
        // is stored as cookie mapped to the text null.
        add(cookie == null ? "cookie" : cookie.getName(), cookie);                                          //$NON-NLS-1$
        return this;
    }

    public        LogMessageBuilder context(final String context)
                            {
        this.context = context;
        return this;
    }

    public        LogMessageBuilder enabled(final Supplier<Boolean> flag)
                            {
        enabled = flag;
        return this;
    }

    private final SimpleDateFormat sdf    = TimeUtils.getISO8601Format (Locale.US, TimeZone.getDefault());
    private       int              count  = 0;

    /**
     * Keys are numbered per builder: timestamp() then timestamp("sent") give stamp-0 and
     * stamp-1-sent, each holding the current time in ISO 8601 form for the default time zone.
     */
    public        LogMessageBuilder timestamp()
                            {
        add("stamp-" + count++, sdf.format(Date.from(Instant.now()))); //$NON-NLS-1$
        return this;
    }

    public        LogMessageBuilder timestamp(final String tag)
                            {
        add("stamp-" + count++ + "-"+ tag, sdf.format(Date.from(Instant.now()))); //$NON-NLS-1$ //$NON-NLS-2$
        return this;
    }

    public String           context() {
        return context;
    }

    public        LogMessageBuilder error(final Throwable t)
                            {
        thrown = t;
        return this;
    }

    /**
     * Records the throwable and returns it unchanged, so a caller can write throw
     * builder.process(e) in one statement.
     */
    public <T extends Throwable>
              T                     process(final T t)
                            {
        error(t);
        return t;
    }

    /**
     * The only placeholder is the first parameter, which log() fills with a copy of this builder,
     * so the logged text is that copy's toString.
     */
    public String           msg() {
        return DEFAULT_MESSAGE;
    }

    public        LogMessageBuilder add(final LogMessageBuilder other)
                            {
        // Copies only the other builder's named values, in order, not its context, user, result or
        // error.
        other.names().forEach(p -> add(p.getPath(), p.getValue()));
        return this;
    }

    public        LogMessageBuilder add(final File path)
                            {
        return add("file", path);                               //$NON-NLS-1$
    }

    public        LogMessageBuilder message(final String mess)
                            {
        return add("message", mess);                                            //$NON-NLS-1$
    }

    public        LogMessageBuilder add(final Path path)
                            {
        return add("path", path);       // deal with conversions in a single place    //$NON-NLS-1$
    }

    public        LogMessageBuilder add(final InetAddress ia)
                            {
        return add("ip", ia);                                   //$NON-NLS-1$
    }

    public        LogMessageBuilder add(final URL url)
                            {
        return add("url", url);         // deal with conversions in a single place    //$NON-NLS-1$
    }

    public <T>    LogMessageBuilder add(final String name, final Optional<T> opt)
                            {
        // A null Optional throws NullPointerException here; an empty one ends up stored as the
        // text null.
        return add(name, opt.orElse(null));// produces null if empty
    }

    public        LogMessageBuilder add(final String name, final AtomicBoolean  val) {
        // Stores the value current at this call, not the holder, so later updates do not show in
        // the log.
        return add(name, val.get());
    }

    public        LogMessageBuilder add(final String name, final AtomicInteger  val) {
        return add(name, val.get());
    }

    public        LogMessageBuilder add(final String name, final AtomicLong     val) {
        return add(name, val.get());
    }

    public        LogMessageBuilder add(final String name, final JsonArrayBuilder jab)
                            {
        // Built now, so values added to the builder after this call are not included.
        add(name, jab == null ? "null" : jab.build());  // if not PoJo we resort to generic Object //$NON-NLS-1$
        return this;
    }

    public        LogMessageBuilder add(final String name, final JsonObjectBuilder jab) {
        add(name, jab == null ? "null" : jab.build());                                                                    //$NON-NLS-1$
        return this;
    }

    public        LogMessageBuilder add(final String name, final Object obj) {
        if(pairs == null) {
            pairs = new ArrayList<>();
        }
        // Names may repeat and every pair is kept in insertion order. A null value becomes the
        // string null, so append never drops a value, only a null name.
        pairs.add(new KeyValue(name, obj == null ? "null" : obj));    //$NON-NLS-1$
        return this;
    }

    @Override
    public        LogMessageBuilder clone() {
         return new LogMessageBuilder(this);
    }

    public LogMessageBuilder debug() {
        logger = LoggingManager.getDefault().debug();
        return this;
    }

    public LogMessageBuilder file() {
        logger = LoggingManager.getDefault().file();
        return this;
    }

    @Override
    public String toString() {
        // JSON nests named values under data. The text form appends them flat after the fixed
        // fields, so a pair named result appears next to the fixed result there.
        if(isJsonMessages()) {
            final JsonObjectBuilder job = JsonUtils.createObjectBuilder()
                    .add("context"   , context                          )       //$NON-NLS-1$
                    .add("user"      , user                             )       //$NON-NLS-1$
                    .add("operation" , operation                        )       //$NON-NLS-1$
                    .add("result"    , result                           )       //$NON-NLS-1$
                    .add("id"        , id                               );      //$NON-NLS-1$
            final Object obj = owner == null ? null : owner.get();
            if(obj != null) {
                job.add("owner", obj.getClass().getSimpleName());           //$NON-NLS-1$
            }
            if(thrown != null) {
                final String message = thrown.getLocalizedMessage();
                // Falls back to Class.toString, such as class java.io.IOException, when the
                // throwable has no message.
                job.add("error",  message != null ? message : thrown.getClass().toString());       //$NON-NLS-1$
            }
            final List<KeyValue> data = names();
            if(!data.isEmpty()) {
                final SafeJsonObjectBuilder jab = JsonUtils.createObjectBuilder();
                data.forEach(p -> jab.add(p.getPath(), p.getValue()));
                job.add("data", jab);                               //$NON-NLS-1$
            }
            return job.build().toString();
        }
        else {
            // This local shadows the result field, hence this.result below. With context SSL,
            // result failure, a pair file and null user, operation and id, the text is
            // context=SSL, result=failure, file=/tmp/a.txt.
            final StringBuilder result = new StringBuilder();
            append("context"      , context   , result);        //$NON-NLS-1$
            append("user"         , user      , result);        //$NON-NLS-1$
            append("operation"    , operation , result);        //$NON-NLS-1$
            append("result"       , this.result    , result);        //$NON-NLS-1$
            append("id"           , id        , result);        //$NON-NLS-1$
            final Object obj = owner == null ? null : owner.get();
            if(obj != null) {
                append("owner", obj.getClass().getSimpleName(), result);            //$NON-NLS-1$
            }
            if(thrown != null) {
                final String message = thrown.getLocalizedMessage();
                append("error", message != null ? message : thrown.getClass().toString(), result);  //$NON-NLS-1$
            }
            names().forEach(p -> append(p.getPath(), p.getValue(), result));
            return result.toString();
        }
    }

    public  void            log() {
        if(enabled.get()) {
            final Level level  = level();
            if(thrown == null) {
                // The clone is a snapshot taken at this call; later setters on this builder do not
                // reach the record.
                logger.log(level == null ? Level.INFO : level, msg(), clone());
            }
            else {
                // The clone comes first, where {0} points, and the throwable is the second
                // parameter.
                final Object[] params = new Object[] { clone(), thrown };
                logger.log(level == null ? Level.INFO : level, msg(), params);
            }
        }
    }

    /**
     * Uses the given level instead of the stored one, with null meaning INFO; the stored level is
     * left unchanged.
     */
    public  void            log(final Level level) {
        if(enabled.get()) {
            if(thrown == null) {
                logger.log(level == null ? Level.INFO : level, msg(), clone());
            }
            else {
                final Object[] params = new Object[] { clone(), thrown };
                logger.log(level == null ? Level.INFO : level, msg(), params);
            }
        }
    }
    public Level level() {
        // Never returns null: an unset level reads as INFO.
        return this.level == null ? Level.INFO : this.level;
    }

    public ResultHelper open() {
        return ResultHelper.open(this);
    }

    /**
     * Used as try (ResultHelper r = builder.open()) { v = r.succeeded(() -> work()); } followed by
     * builder.log(); close only marks the wrapped builder and does not log.
     */
    public static class ResultHelper implements SafeCloseable {

        @FunctionalInterface
        public interface ResultSupplier<T, E extends Exception> { T get() throws E; }

        private final LogMessageBuilder result;
        /**
         * Stays false unless a succeeded call completes, so an exception or early exit leaves the
         * scope marked failure.
         */
        private       boolean           success = false;

        public static ResultHelper open(final LogMessageBuilder result) {
            return new ResultHelper(result);
        }

        private ResultHelper(final LogMessageBuilder template) {
            this.result = Objects.requireNonNull(template, "template cannot be null"); //$NON-NLS-1$
        }

        public void     succeeded() {
            success = true;
        }

        public <T, E extends Exception>
                T       succeeded(final ResultSupplier<T, E> supplier) throws E {
            // If the supplier throws, success is not set and the exception propagates, so close
            // records failure.
            final T value = supplier.get();
            success = true;
            return      value;
        }

        @Override
        public void     close() {
            // Acts on the builder given to open, not a copy, so the caller logs that same builder
            // after the block.
            if(success) {
                result.success();
            }
            else {
                result.failure();
            }
            if(!success) {
                final Level level = result.level();
                // A LevelInfo category keeps its name: SSL becomes a SEVERE-valued level still
                // named SSL, which passes SEVERE thresholds even if the category's property was
                // off.
                if(level instanceof LevelInfo) {
                    final LevelInfo info = (LevelInfo)level;
                    result.level(info.level(Level.SEVERE));
                }
                else {
                    result.level(Level.SEVERE);
                }
            }
        }

    }

    private List<KeyValue>  names() {
        // Returns the live list, not a copy, when values exist.
        return pairs == null ? Collections.<KeyValue>emptyList() : pairs;
    }

    private void append(final String name, final Object value, final StringBuilder to) {
        if(name == null || value == null) {
            return;
        }
        // Adds the separator only between entries, so the text has no leading comma.
        if(to.length() > 0) {
            to.append(", ");    //$NON-NLS-1$
        }
        to.append(name).append("=").append(value);  //$NON-NLS-1$
    }

}
