/*
 * Records value updates for a chosen, ordered set of publications into a comma-separated text
 * file, one row per timestamp group. start validates the setup, opens a buffered US-ASCII writer
 * and creates a PublicationSynchronizer whose listener puts change events on the events queue. A
 * Delivery thread takes events from that queue in batches and passes each one to received, which
 * gathers values for the current timestamp in values and calls flush to write a finished row.
 * close stops that thread, replays events the synchronizer still holds, writes the last row and
 * closes the file. Listeners hear about server, state, error, publication-list and configuration
 * changes, and the server's own property changes are fired again through the delegate listener.
 */
package com.sybero.desktop.naps.logger;

import com.sybero.config2.properties.ExtendedFieldValidationException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.Formatters;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.naps.AbstractPublicationEvent;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationEventFormat;
import com.sybero.desktop.naps.PublicationSynchronizer;
import com.sybero.desktop.naps.PublicationUpdateListenerAdapter;
import com.sybero.desktop.naps.Utils;
import com.sybero.desktop.naps.table.ColumnProperties;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.collections.FixedArrayCollection;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.UpdatingLinkedBlockingQueue;
import com.sybero.desktop.util.WeakUtils;
import com.sybero.util.Timestamp;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * This class allows the user defined publication names to be logged to a flat
 * file. Flat file schema is currently .csv format.
 */
public class SubscriptionLogger extends PropertyChangeSupport implements Closeable {

    /**
     * Property name. Notification occurs if publication server is changed.
     */
    public static final String PROPERTY_SERVER = "Server";

    /**
     * Property name. Notification occurs if logger is started, stopped, or
     * paused.
     */
    public static final String PROPERTY_STATE = "State";

    /**
     * Property name. Notification occurs on error.
     */
    public static final String PROPERTY_ERROR = "Error";

    /**
     * Property name. Notification occurs if publication names changed.
     */
    public static final String PROPERTY_PUBLICATIONS = "Publications";

    /**
     * Property name. Notification occurs if a publication loses its connection.
     */
    public static final String PUBLICATION_STATE = "publicationConnectionEvent";

    /**
     * Written after every column, including the last, so each data row ends with a comma just
     * before EOL.
     */
    private static final char COMMA = ',';

    /**
     * The platform line separator, so row endings depend on the system the logger runs on.
     */
    private static final String EOL = System.lineSeparator();

    /**
     * The configuration which is passed to the subscription logging. The
     * configuration dictates what will be common to all logged subscriptions.
     */
    public static class Configuration implements Serializable, JsonSupplier {

        /**
         * Property name. If the configuration changes this notification will occur.
         */
        public static final String PROPERTY_CONFIGURATION = "CONFIGURATION";

        /**
         *
         * @return the default path selected
         */
        public static Path getDefaultLogFile() {
            // Worked out again on each call, relative to the user data path; the logFile field
            // initializer also uses it.
            return FileManager.getDefault().getUserDataPath().resolve("output.csv");
        }

        /**
         * Changing this value makes Java serialization reject configurations that were stored with
         * the current value.
         */
        private static final long serialVersionUID = 82397513581405L;

        /**
         * When true, flush fills a publication's empty cell with that publication's last known
         * value.
         */
        private boolean holesFilled = false;

        @Deprecated
        private boolean showUnits = true;
        @Deprecated
        private boolean showType = false;
        @Deprecated
        private boolean showDateTime = true;
        @Deprecated
        private boolean delayStart = false;

        /**
         * A speed of 1 is the default; readObject also resets it to 1 before it reads the stream.
         */
        private double replaySpeed = 1d;
        private boolean replayEOFCycle = false;
        private boolean collapseTimeGaps = false;
        /**
         * The older enum form, kept as a serialized field; readObject turns it into newTimeFormat.
         */
        private TimeFormat timeFormat = TimeFormat.Ascii;
        private String logFile = getDefaultLogFile().toString();

        private String replayStartTime = null;
        private String replayStopTime = null;
        private int replayStepSize = 0;
        private int replayStepSizeUnits = 0;
        /**
         * Must match one of the case labels in SubscriptionLogger.setConfiguration exactly; any
         * other text selects the native formatter.
         */
        private String loggerFormat = "Native Double Formatting"; //Defaulting to Native option
        /**
         * setConfiguration passes this value on only for the Apache formatter.
         */
        private Integer precision = 7; //Number of decimal places to show when Apache option is selected
        /**
         * Transient, so Java serialization skips it; readObject rebuilds it from timeFormat, and
         * the JSON form stores it under "timeFormat".
         */
        private transient com.sybero.desktop.naps.TimeFormat newTimeFormat;

        /**
         * Default constructor. Reads the defaults from the global settings.
         */
        public Configuration() {

            // Time format, end-of-file cycling and hole filling come from GlobalSettings; the
            // other fields keep their initializer values.
            newTimeFormat = com.sybero.desktop.naps.TimeFormat.lookup(GlobalSettings.getSetting("Logger.timeFormat"));
            replayEOFCycle = GlobalSettings.getBoolean("Replayer.cycleOnEOF");
            holesFilled = GlobalSettings.getBoolean("Logger.fillHoles");

            // v is shared by both reads. If the units value cannot be parsed, v still holds the
            // step size read first. For example, a step size of 5 with an unparsable units setting
            // sets both fields to 5.
            int v = 0;
            try {
                v = GlobalSettings.getInteger("Replayer.stepSize");
            } catch (NumberFormatException ex) {
            }
            this.replayStepSize = v;

            try {
                v = GlobalSettings.getInteger("Replayer.stepSizeUnits");
            } catch (NumberFormatException ex) {
            }
            this.replayStepSizeUnits = v;

        }

        /**
         * getConfiguration uses this to hand out copies. Values pass through the getters, so a
         * null loggerFormat comes out as "Native Double Formatting" and a null precision as 7.
         */
        public Configuration(Configuration config) {
            holesFilled = config.isHolesFilled();
            timeFormat = config.getOldTimeFormat();
            newTimeFormat = config.getTimeFormat();
            logFile = config.getLogFile();
            replaySpeed = config.getReplaySpeed();
            replayEOFCycle = config.isReplayEOFCycle();
            collapseTimeGaps = config.isCollapseTimeGaps();
            replayStartTime = config.getReplayStartTime();
            replayStopTime = config.getReplayStopTime();
            replayStepSize = config.getReplayStepSize();
            replayStepSizeUnits = config.getReplayStepSizeUnits();
            loggerFormat = config.getLoggerFormat();
            precision = config.getPrecision();
        }

        /**
         * Does not read GlobalSettings. A key that is missing leaves the field initializer value,
         * and a value that is not a JSON object leaves every default. newTimeFormat stays null
         * unless "timeFormat" is present.
         */
        public Configuration(JsonValue value) throws JsonSerializationException {
            JsonUtils.asObject(value).ifPresent(object -> {
                JsonUtils.asString(object, "file").ifPresent((s) -> logFile = s.getString());
                JsonUtils.asNumber(object, "speed").ifPresent((n) -> replaySpeed = n.doubleValue());
                // getBoolean with a default returns the current field value when "eof" is missing,
                // so the initializer value stays.
                replayEOFCycle = object.getBoolean("eof", replayEOFCycle);
                collapseTimeGaps = object.getBoolean("collapseGaps", collapseTimeGaps);
                JsonUtils.asString(object, "timeFormat").ifPresent((f) -> newTimeFormat = com.sybero.desktop.naps.TimeFormat.valueOf(f.getString()));
                JsonUtils.asString(object, "start").ifPresent((v) -> replayStartTime = v.getString());
                JsonUtils.asString(object, "stop").ifPresent((v) -> replayStopTime = v.getString());
                JsonUtils.asNumber(object, "step").ifPresent((v) -> replayStepSize = v.intValue());
                JsonUtils.asNumber(object, "stepUnits").ifPresent((v) -> replayStepSizeUnits = v.intValue());
                JsonUtils.asString(object, "format").ifPresent((v) -> loggerFormat = v.getString());
                JsonUtils.asNumber(object, "precision").ifPresent((v) -> precision = v.intValue());
            });
        }

        @Override
        public JsonObject getJsonValue() {
            // Uses the same keys the JSON constructor reads, so this output can be fed back into
            // that constructor.
            return JsonUtils.createObjectBuilder()
                    .add("file", getLogFile())
                    .add("speed", getReplaySpeed())
                    .add("eof", isReplayEOFCycle())
                    .add("collapseGaps", isCollapseTimeGaps())
                    .add("timeFormat", getTimeFormat())
                    .add("start", getReplayStartTime())
                    .add("stop", getReplayStopTime())
                    .add("step", getReplayStepSize())
                    .add("stepUnits", getReplayStepSizeUnits())
                    .add("format", getLoggerFormat())
                    .add("precision", getPrecision())
                    .build();
        }

        /**
         * Seeds fields from GlobalSettings before defaultReadObject, so any field found in the
         * stream replaces the seeded value. newTimeFormat is transient and must be worked out
         * after the read, from whatever timeFormat ended up holding.
         */
        private synchronized void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {

            timeFormat = TimeFormat.fromNew(com.sybero.desktop.naps.TimeFormat.lookup(GlobalSettings.getSetting("Logger.timeFormat")));
            replayEOFCycle = GlobalSettings.getBoolean("Replayer.cycleOnEOF");
            holesFilled = GlobalSettings.getBoolean("Logger.fillHoles");

            int v = 0;
            try {
                v = GlobalSettings.getInteger("Replayer.stepSize");
            } catch (NumberFormatException ex) {
            }
            this.replayStepSize = v;

            try {
                v = GlobalSettings.getInteger("Replayer.stepSizeUnits");
            } catch (NumberFormatException ex) {
            }
            this.replayStepSizeUnits = v;
            //default in case the stream has no value for this field.
            replaySpeed = 1d;
            in.defaultReadObject();
            newTimeFormat = TimeFormat.toNew(timeFormat);
        }

        /**
         * A null precision, as deserialization or a JSON document without "precision" can leave
         * it, reads as 7.
         */
        public Integer getPrecision() {
            return precision == null ? 7 : precision;
        }

        public void setPrecision(Integer p) {
            precision = p == null ? 7 : p;
        }

        /**
         *
         * @return if the hole filling feature is configured
         */
        public boolean isHolesFilled() {
            return holesFilled;
        }

        public void setHolesFilled(boolean holesFilled) {
            this.holesFilled = holesFilled;
        }

        /**
         * Always returns true, and the matching setter ignores its argument.
         */
        public boolean isShowUnits() {
            return true;
        }

        public void setShowUnits(boolean showUnits) {

        }

        public final boolean isShowType() {
            return true;
        }

        public final void setShowType(boolean showType) {
        }

        /**
         * Always true, so flush writes the timestamp as the first column of every row.
         */
        public final boolean isShowDateTime() {
            return true;
        }

        public final void setShowDateTime(boolean showDateTime) {
        }

        /**
         * The older enum view. The copy constructor carries it over so that Java serialization of
         * a copy keeps it.
         */
        public TimeFormat getOldTimeFormat() {
            return timeFormat;
        }

        public void setOldTimeFormat(TimeFormat timeFormat) {
            this.timeFormat = timeFormat;
        }

        /**
         * start reads this value to choose the row timestamp formatter, so a change only takes
         * effect at the next start.
         */
        public com.sybero.desktop.naps.TimeFormat getTimeFormat() {
            return newTimeFormat;
        }

        public void setTimeFormat(com.sybero.desktop.naps.TimeFormat timeFormat) {
            this.newTimeFormat = timeFormat;
        }

        /**
         *
         *
         * @return flat file path
         */
        public String getLogFile() {
            return logFile;
        }

        public void setLogFile(String logFile) {
            this.logFile = logFile;
        }

        public double getReplaySpeed() {
            return replaySpeed;
        }

        public void setReplaySpeed(double replaySpeed) {
            this.replaySpeed = replaySpeed;
        }

        public boolean isReplayEOFCycle() {
            return replayEOFCycle;
        }

        public void setReplayEOFCycle(boolean replayEOFCycle) {
            this.replayEOFCycle = replayEOFCycle;
        }

        public boolean isCollapseTimeGaps() {
            return collapseTimeGaps;
        }

        public void setCollapseTimeGaps(boolean collapseTimeGaps) {
            this.collapseTimeGaps = collapseTimeGaps;
        }

        public String getReplayStartTime() {
            return replayStartTime;
        }

        public void setReplayStartTime(String replayStartTime) {
            this.replayStartTime = replayStartTime;
        }

        public String getReplayStopTime() {
            return replayStopTime;
        }

        public void setReplayStopTime(String replayStopTime) {
            this.replayStopTime = replayStopTime;
        }

        public int getReplayStepSize() {
            return replayStepSize;
        }

        public void setReplayStepSize(int replayStepSize) {
            this.replayStepSize = replayStepSize;
        }

        public int getReplayStepSizeUnits() {
            return replayStepSizeUnits;
        }

        public void setReplayStepSizeUnits(int u) {
            this.replayStepSizeUnits = u;
        }

        public String getLoggerFormat() {
            // Never returns null, so the string switch in SubscriptionLogger.setConfiguration
            // cannot fail on a null format.
            return loggerFormat == null ? "Native Double Formatting" : loggerFormat;//Native is the default.
        }

        public void setLoggerFormat(String loggerFormat) {
            this.loggerFormat = loggerFormat;
        }

        /**
         * precision takes no part here or in equals, so two configurations that differ only in
         * precision compare as equal.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 67 * hash + (this.holesFilled ? 1 : 0);
            hash = 67 * hash + (this.delayStart ? 1 : 0);
            hash = 67 * hash + Objects.hashCode(this.newTimeFormat);
            hash = 67 * hash + Objects.hashCode(this.logFile);
            hash = 67 * hash + Objects.hashCode(this.replaySpeed);
            hash = 67 * hash + (this.replayEOFCycle ? 1 : 0);
            hash = 67 * hash + (this.collapseTimeGaps ? 1 : 0);
            hash = 67 * hash + Objects.hashCode(this.replayStartTime);
            hash = 67 * hash + Objects.hashCode(this.replayStopTime);
            hash = 67 * hash + Objects.hashCode(this.replayStepSize);
            hash = 67 * hash + Objects.hashCode(this.replayStepSizeUnits);
            hash = 67 * hash + Objects.hashCode(this.loggerFormat);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            // The other object's fields are read through its getters, so its null loggerFormat
            // compares as the native format name.
            final Configuration other = (Configuration) obj;
            if (this.holesFilled != other.isHolesFilled()) {
                return false;
            }

            if (!Objects.equals(this.logFile, other.getLogFile())) {
                return false;
            }
            if (this.newTimeFormat != other.getTimeFormat()) {
                return false;
            }
            if (this.replaySpeed != other.getReplaySpeed()) {
                return false;
            }
            if (this.replayEOFCycle != other.isReplayEOFCycle()) {
                return false;
            }
            if (this.collapseTimeGaps != other.isCollapseTimeGaps()) {
                return false;
            }

            if (!Objects.equals(this.replayStartTime, other.getReplayStartTime())) {
                return false;
            }
            if (!Objects.equals(this.replayStopTime, other.getReplayStopTime())) {
                return false;
            }

            if (!Objects.equals(this.loggerFormat, other.getLoggerFormat())) {
                return false;
            }

            if (this.replayStepSize != other.getReplayStepSize()) {
                return false;
            }

            if (this.replayStepSizeUnits != other.getReplayStepSizeUnits()) {
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Configuration{");
            builder.append("holesFilled=").append(holesFilled);
            builder.append(", delayStart=").append(delayStart);
            builder.append(", timeFormat=").append(newTimeFormat);
            builder.append(", logFile=").append(logFile);
            builder.append(", replaySpeed=").append(replaySpeed);
            builder.append(", replayEOFStop=").append(replayEOFCycle);
            builder.append(", collapseTimeGaps=").append(collapseTimeGaps);
            builder.append('}');

            builder.append(", replayStartTime=").append(replayStartTime);
            builder.append(", replayStopTime=").append(replayStopTime);
            builder.append(", replayStepSize=").append(replayStepSize);
            builder.append(", replayStepSizeUnits=").append(replayStepSizeUnits).append(")");

            return builder.toString();
        }
    }

    /**
     * Time formats used to configure the logger.
     */
    public enum TimeFormat {

        /**
         * Each constant maps to a constant of the newer TimeFormat type through toNew and fromNew.
         */
        Ascii("ASCII Time", ""),
        FileTime("Windows File Time", ""),
        SerialTime("Excel Serial Time", "");

        private final String name;
        private final String description;

        private TimeFormat(String name, String description) {
            this.name = name;
            this.description = description;
        }

        /**
         * Maps constant by constant; a null argument throws NullPointerException from the switch.
         */
        static com.sybero.desktop.naps.TimeFormat toNew(TimeFormat timeFormat) {
            switch (timeFormat) {
                case Ascii:
                    return com.sybero.desktop.naps.TimeFormat.Ascii;
                case FileTime:
                    return com.sybero.desktop.naps.TimeFormat.FileTime;

                case SerialTime:
                    return com.sybero.desktop.naps.TimeFormat.SerialTime;

                default:
                    return com.sybero.desktop.naps.TimeFormat.Ascii;
            }
        }

        /**
         * Matches on getName rather than on identity. A name that matches none of the three
         * constants falls back to Ascii.
         */
        static TimeFormat fromNew(com.sybero.desktop.naps.TimeFormat o) {
            if (o.getName().equals(com.sybero.desktop.naps.TimeFormat.Ascii.getName())) {
                return TimeFormat.Ascii;
            } else if (o.getName().equals(com.sybero.desktop.naps.TimeFormat.FileTime.getName())) {
                return TimeFormat.FileTime;
            } else if (o.getName().equals(com.sybero.desktop.naps.TimeFormat.SerialTime.getName())) {
                return TimeFormat.SerialTime;
            } else {
                return TimeFormat.Ascii;//default
            }
        }

    }

    /**
     * Encoding goes through a fresh CharsetEncoder, whose default action reports unmappable
     * characters. Writing a character outside the charset, such as a non-ASCII name with US-ASCII,
     * throws an IOException instead of writing a replacement character.
     */
    static Writer createWriter(Path path, Charset charset, OpenOption... options) throws IOException {
        CharsetEncoder enc = charset.newEncoder();

        //Make sure the directories are made.
        Path parent = path.getParent();
        try {
            File dirs = parent.toFile();
            dirs.mkdirs();
        } catch (Exception e) {
            //no need to take action if we cannot create the folders.
        }

        // If the directories could not be made, this call fails with an IOException, which start
        // passes on to its caller.
        OutputStream os = Files.newOutputStream(path, options);
        Writer writer = new OutputStreamWriter(os, enc);
        // 2^20 gives a buffer of 1,048,576 characters, so rows stay in memory until the buffer
        // fills, or until flush or close.
        int bufferSize = Double.valueOf(Math.pow(2, 20)).intValue();
        return new BufferedWriter(writer, bufferSize);
    }

    private GenesisServer server;
    private ColumnProperties properties;
    private Configuration config;

    /**
     * running is set only by start and cleared only by close. The Delivery loop and received both
     * check it.
     */
    private boolean running;
    /**
     * Set by close before it stops the Delivery thread, so the thread stops in the middle of a
     * batch and received does not raise errors while shutting down.
     */
    private boolean closing;
    private boolean paused;
    private boolean headerWritten;

    /**
     * When false, start refuses a log file that already exists. When true, the file is truncated
     * and rewritten.
     */
    private boolean overwrite;

    /**
     * Null until start opens the file, and reset to null by close.
     */
    private Writer writer;

    public SubscriptionLogger() {
        super(SubscriptionLogger.class);
        headerWritten = false;
        running = false;
        closing = false;
        paused = false;
        overwrite = false;
        this.writer = null;
        this.config = new Configuration();
        values = new HashMap<>();
        prevValues = new HashMap<>();
        // The queue holds a tenth of the NAPS queue size; for example, a size of 10000 gives room
        // for 1000 events.
        events = new UpdatingLinkedBlockingQueue<>(Utils.getNAPSQueueSize() / 10);

        server = null;
        delivery = null;
        synchronizer = null;
        lastReceived = new Timestamp(0);
        fileRowCount = 0;
        subscriptionCount = 0;
        properties = new ColumnProperties();

        publicationNames = new LinkedHashSet<>();

        format = new PublicationEventFormat.NativeFormat();//Native is the default view for logging
    }

    public GenesisServer getServer() {
        return server;
    }

    /**
     * Moves the delegate listener from the old server to the new one, so property changes from
     * whichever server is set are fired again by this logger. Changing the server while running
     * throws.
     */
    public void setServer(GenesisServer server) throws IllegalStateException {
        if (this.server != server) {
            if (isRunning()) {
                throw new IllegalThreadStateException("cannot set server instance while running");
            }
            if (this.server != null) {
                this.server.removePropertyChangeListener(delegate);
            }
            GenesisServer old = this.server;
            this.server = server;
            if (this.server != null) {
                this.server.addPropertyChangeListener(delegate);
            }
            firePropertyChange(PROPERTY_SERVER, old, this.server);
        }
    }

    /**
     * Keeps the order in which names were added and drops duplicates. This order sets the column
     * order of every row written by flush.
     */
    private final Set<String> publicationNames;

    /**
     *
     * @return the number of subscriptions selected
     */
    public int size() {
        return publicationNames.size();
    }

    /**
     *
     * @return a list of publication names in the order they were selected
     */
    public List<String> getPublications() {
        // Returns a copy, so changes by the caller do not reach the logger.
        return new ArrayList<>(publicationNames);
    }

    /**
     * Throws while running because flush takes its columns from this set. Duplicates in the
     * argument collapse into one entry.
     */
    public void setPublications(Collection<String> publications) throws IllegalStateException {
        if (isRunning()) {
            throw new IllegalStateException("cannot change publication names while running");
        }
        publicationNames.clear();
        publicationNames.addAll(publications);
        LogMessageBuilder.create().user().id(this)
                .add("setPublications", getClass().getSimpleName())
                .add("server", getServer())
                .add("publications", new Formatters.JsonArrayMessage(publications.toArray()))
                .log(LevelInfo.DATA);
        // The old value is null, so PropertyChangeSupport fires this event on every call.
        firePropertyChange(PROPERTY_PUBLICATIONS, null, publicationNames.toArray());
    }

    public void setPublications(String... publications) throws IllegalStateException {
        setPublications(Arrays.asList(publications));
    }

    /**
     * Holds the values of the row being built for lastReceived. flush clears it after each row.
     */
    private final Map<String, PublicationEvent> values;
    /**
     * Holds the last value seen for each publication and is not cleared per row; flush uses it for
     * hole filling.
     */
    private final Map<String, PublicationEvent> prevValues;

    private final PropertyChangeListener delegateSource = this::delegateChange;
    /**
     * setServer registers delegate, not delegateSource, on the server. delegateSource stays in a
     * field so the same instance is held for the life of this logger.
     */
    private final PropertyChangeListener delegate = new WeakUtils.WeakPropertyChangeListener(delegateSource);

    /**
     * The listener fills this queue with change events, and the Delivery thread empties it.
     */
    private final UpdatingLinkedBlockingQueue<AbstractPublicationEvent> events;
    private Delivery delivery;

    /**
     * A value of 0 means no row has been started, so the first event does not write an empty row.
     */
    private Timestamp lastReceived;
    private long fileRowCount;
    private long subscriptionCount;

    /**
     * start creates a new one for each run, and close disposes of it and sets the field back to
     * null.
     */
    private PublicationSynchronizer synchronizer;

    /**
     * This class is responsible for logging the subscriptions as they are
     * delivered. This class maintains a cache of the combined subscriptions and
     * processes these updates offline.
     *
     * @see #start()
     */
    private class Delivery extends Thread implements Runnable {

        /**
         * A reusable buffer for up to 25000 events per batch; it is cleared before each take.
         */
        private final FixedArrayCollection<AbstractPublicationEvent> bulk;
        private boolean disposed;

        public Delivery() {
            // Reads server, so the thread must be created after start has checked that a server is
            // set.
            super("logger.queue.thread." + server.getHostname());
            bulk = new FixedArrayCollection<>(25000, AbstractPublicationEvent.class);
            disposed = false;
        }

        public void dispose() {
            disposed = true;
        }

        @Override
        public void run() {
            try {
                while (!disposed && isRunning()) {
                    try {
                        //blocks as long as events are not terminated.
                        bulk.clear();
                        // Blocks until events arrive. The interrupt that close sends ends the wait
                        // with InterruptedException, which disposes the thread.
                        events.batchTake(bulk, bulk.getCapacity());
                        final AbstractPublicationEvent[] array = bulk.raw();
                        // disposed, running and closing are checked again for each event, so close
                        // can stop processing partway through a batch.
                        for (int i = 0; i < bulk.size() && !disposed && running && !closing; i++) {
                            received(array[i]);
                        }
                    } catch (InterruptedException e) {
                        dispose();
                    } catch (RuntimeException e) {
                        //don't crash these threads.
                    }
                }
            } finally {
                bulk.flush();
            }
        }
    }

    /**
     *
     * @return rows written to the output file
     */
    public long getLoggedRows() {
        return fileRowCount;
    }

    /**
     *
     * @return publications subscribed to
     */
    public long getLoggedSubscriptions() {
        return subscriptionCount;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * While paused, received drops events, and neither the row nor prevValues sees them, so those
     * updates never reach the file.
     */
    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            String old = this.paused ? "Paused" : "Running";
            this.paused = paused;
            String neww = this.paused ? "Paused" : "Running";
            LogMessageBuilder.create().user().id(this).operation(this.paused ? "pause" : "continue").log(LevelInfo.DATA);
            firePropertyChange(PROPERTY_STATE, old, neww);
        }
    }

    /**
     * Starts recording the subscription value updates to the flat file.
     */
    public void start() throws IOException, ExtendedFieldValidationException {
        if (!isRunning()) {
            // Errors are gathered so several can be reported together. A missing path throws at
            // once, and an existing file without overwrite throws FileAlreadyExistsException
            // before the other gathered errors are reported. For example, no names and an existing
            // file produce only FileAlreadyExistsException.
            List<String> errors = new ArrayList<>();
            if (publicationNames.isEmpty()) {
                errors.add("No subscription names provided");
            }
            if (getServer() == null) {
                errors.add("No server target provided");
            }
            String f = config.getLogFile();
            if (f == null || f.isEmpty()) {
                errors.add("No log file path provided");
                throw new ExtendedFieldValidationException(errors.toArray(new String[errors.size()]));
            }
            Path path = Paths.get(f);

            if (Files.isDirectory(path)) {
                errors.add("Log file path is a directory");
            }
            if (!overwrite && Files.exists(path)) {
                throw new FileAlreadyExistsException(path.toString());
            }
            if (!errors.isEmpty()) {
                throw new ExtendedFieldValidationException(errors.toArray(new String[errors.size()]));
            }

            // The formatter is fixed for this run; a time format set later applies only from the
            // next start.
            tsFormatter = getConfiguration().getTimeFormat().getFormatter();

            // US-ASCII with the reporting encoder: text that cannot be encoded makes a write
            // throw, and received turns that into an error event and a close.
            writer = createWriter(path, StandardCharsets.US_ASCII, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
            LogMessageBuilder.create().user().id(this).add("file", path.toAbsolutePath()).operation("write").log(LevelInfo.FILE);

            paused = false;
            closing = false;
            // Must be true before delivery.start(), because the Delivery loop exits at once when
            // isRunning is false.
            running = true;
            headerWritten = false;
            subscriptionCount = 0;
            fileRowCount = 0;

            // Leftovers from an earlier run are cleared so the first row starts empty and hole
            // filling does not reuse old values.
            events.clear();
            prevValues.clear();
            values.clear();

            lastReceived = new Timestamp(0);

            LogMessageBuilder.create().user().id(this).operation("open").log(LevelInfo.DATA);

            synchronizer = new PublicationSynchronizer(server, listener, publicationNames);
            // The consumer starts before the synchronizer, so the queue is already being emptied
            // when events begin to arrive.
            delivery = new Delivery();
            delivery.start();

            // Runs on the shared executor with a timeout of Long.MAX_VALUE days, so the
            // synchronizer is stopped only by dispose in close.
            ExecutorServices.getDefault().getService().submit(() -> synchronizer.start(Long.MAX_VALUE, TimeUnit.DAYS));

            firePropertyChange(PROPERTY_STATE, "Stopped", "Running");
        }
    }

    /**
     * Same as close; it does nothing when the logger is not running.
     */
    public void stop() {
        close();
    }

    /**
     * Close the logger.
     */
    @Override
    public void close() {
        if (isRunning()) {
            // closing stops the Delivery inner loop. paused is cleared so that received still
            // records the events replayed below.
            closing = true;
            paused = false;

            boolean newData = false;

            LogMessageBuilder builder = LogMessageBuilder.create().id(this).operation("close");
            builder.log(LevelInfo.DATA);

            if (delivery != null) {
                try {
                    // dispose ends the outer loop, interrupt breaks a blocked batchTake, and join
                    // waits for the thread so that only this thread calls received from here on.
                    delivery.dispose();
                    delivery.interrupt();
                    delivery.join();
                } catch (InterruptedException e) {
                }
            }

            if (synchronizer != null) {
                PublicationSynchronizer.Disposal disposer = synchronizer.dispose();
                // Events the synchronizer still held are passed through received while running is
                // still true; otherwise received would ignore them.
                if (disposer.isPending()) {
                    List<? extends AbstractPublicationEvent> queue = disposer.getEvents();
                    newData = !queue.isEmpty();
                    for (AbstractPublicationEvent data : queue) {
                        received(data);
                    }
                }
            }

            // Cleared only after the replay, because received does nothing once running is false.
            running = false;

            try {
                // A non-empty values map is a row still being built; flush writes it with the
                // timestamp of the last group. Errors here are dropped so the writer still gets
                // closed.
                if (newData || !values.isEmpty()) {
                    flush(lastReceived);
                    values.clear();
                }
            } catch (Exception e) {
            }

            events.clear();
            prevValues.clear();
            values.clear();
            synchronizer = null;

            // Flush and close are tried separately, so a failure in flush does not stop the file
            // from being closed. Each failure is logged as severe.
            if (writer != null) {
                try {
                    writer.flush();
                } catch (Exception e) {
                    builder.error(e).log(LevelInfo.FILE.level(Level.SEVERE));
                }
                try {
                    writer.close();
                } catch (Exception e) {
                    builder.error(e).log(LevelInfo.FILE.level(Level.SEVERE));
                }
                writer = null;
            }

            firePropertyChange(PROPERTY_STATE, "Running", "Stopped");
        }
    }

    /**
     *
     *
     * @return whether the subscriptions are being recorded to disk
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Returns the logger configuration.
     *
     * @return a copy of the configuration of this logger
     */
    public Configuration getConfiguration() {
        // Returns a copy; changes to it have no effect until passed to setConfiguration.
        return new Configuration(config);
    }

    /**
     * Stores the given instance itself, not a copy. The value formatter is replaced at once, and
     * flush picks it up on its next row even while running.
     */
    public void setConfiguration(Configuration config) {
        Configuration old = this.config;
        this.config = Objects.requireNonNull(config, "config cannot be null");
        switch (config.getLoggerFormat()) {
            case "ColumnProperties Mirror":
                // Looks up getColumnProperties each time it formats, so a later
                // setColumnProperties call also takes effect.
                format = new PublicationEventFormat.ColumnPropertiesFormat() {
                    @Override
                    protected ColumnProperties.Info getInfo(String publication) {
                        return getColumnProperties().getInfo(publication);
                    }
                };
                break;
            case "Apache XML Graphics Formatting":
                format = new PublicationEventFormat.ApacheFormat();
                ((PublicationEventFormat.ApacheFormat) format).setPrecision(config.getPrecision());
                break;
            // The native formatter also covers any loggerFormat text that matches no other label.
            case "Native Double Formatting":
            default:
                format = new PublicationEventFormat.NativeFormat();
                break;
        }
        LogMessageBuilder.create().user().id(this)
                .add("setConfiguration", getClass().getSimpleName())
                .add("server", getServer())
                .add("json", config.getJsonValue())
                .log(LevelInfo.DATA);
        firePropertyChange(Configuration.PROPERTY_CONFIGURATION, old, config);
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public ColumnProperties getColumnProperties() {
        return properties;
    }

    public void setColumnProperties(ColumnProperties properties) {
        this.properties = properties;
    }

    /**
     * Registered with the synchronizer in start. It handles both connection events and value
     * change events.
     */
    private final PublicationUpdateListenerAdapter listener = new PublicationUpdateListenerAdapter() {
        @Override
        public void update(PublicationConnectionEvent data) {
            // On a change to the disconnected state, the publication's pending and previous values
            // are dropped so that hole filling does not repeat a stale value.
            if (!data.getCurrent().isConnected() && data.isConnectionStateChange()) {
                final PublicationEvent value = data.getNewValue();
                if (value != null) {
                    final String name = value.getName();

                    // Takes the same lock as received, so the maps are not changed while a row is
                    // being built or written.
                    synchronized (SubscriptionLogger.this) {
                        values.remove(name);
                        prevValues.remove(name);
                    }
                }

                // Listeners are told about the disconnect only while logging is active, not during
                // close.
                if (!closing && isRunning()) {
                    firePropertyChange(PUBLICATION_STATE, null, data);
                }
            }
        }

        @Override
        public void update(PublicationChangeEvent data) {
            try {
                // Only queued here; the Delivery thread does the formatting and writing, off the
                // synchronizer's thread. If the put is interrupted, the event is dropped.
                events.put(data);
            } catch (InterruptedException e) {
            }
        }
    };

    private PublicationEventFormat format;
    /**
     * Ascii until start replaces it with the formatter from the configuration.
     */
    private com.sybero.desktop.naps.TimeFormat.TimestampFormatter tsFormatter = com.sybero.desktop.naps.TimeFormat.Ascii.getFormatter();

    /**
     * When received is invoked it is assumed the data is in timestamp groups.
     * A new timestamp, or a repeated publication within the same timestamp,
     * writes the pending row first.
     */
    private synchronized void received(AbstractPublicationEvent data) {
        if (isRunning() && !isPaused()) {
            try {
                final PublicationEvent value = data.getNewValue();
                if (value != null) {
                    final String name = value.getName();
                    Timestamp now = value.getTimestamp();
                    // A new timestamp ends the previous group. The check on 0 skips writing a row
                    // before any event has been received.
                    if (now.compareTo(lastReceived) != 0) {
                        if (lastReceived.getValue() != 0) {
                            flush(lastReceived);
                        }
                        values.put(name, value);
                    } else {
                        // A publication repeated within one timestamp ends the row, so two values
                        // for the same name never share one row.
                        if (values.containsKey(name)) {
                            if (lastReceived.getValue() != 0) {
                                flush(now);
                            }
                            values.put(name, value);
                        } else {
                            values.put(name, value);
                        }
                    }
                    // Updated for every accepted event, so hole filling always sees the most
                    // recent value.
                    prevValues.put(name, value);
                    lastReceived = now; //always update
                }
            } catch (IOException e) {
                // A write failure fires PROPERTY_ERROR and stops the logger. During close it is
                // dropped, because close is already under way.
                if (!closing) {
                    firePropertyChange(PROPERTY_ERROR, null, e);
                    close(); //force the close
                }
            }
        }
    }

    /**
     * Writes at most once per start, since start resets headerWritten. The header text comes from
     * LogHeaderFormat V1, built from this logger.
     */
    private void writeHeader() throws IOException {
        if (!headerWritten) {
            StringBuilder builder = new StringBuilder(2 * 1024);
            LogHeaderFormat format = LogHeaderFormat.getFormat(LogHeaderFormat.Format.V1);
            builder.append(format.format(this));
            writer.write(builder.toString());
            headerWritten = true;
        }
    }

    /**
     * Writes one row: the header first if it is still missing, then the timestamp, then one cell
     * for each selected publication in selection order.
     */
    private void flush(Timestamp ts) throws IOException {
        writeHeader();

        String timeText = null;
        PublicationEventFormat format = this.format;

        boolean showDateTime = config.isShowDateTime();
        if (showDateTime) {
            timeText = tsFormatter.format(ts, true, false);
        }

        if (showDateTime) {
            writer.write(timeText);
            writer.write(COMMA);
        }
        boolean holesFilled = config.isHolesFilled();

        PublicationEvent now, prev;
        String converted;
        for (String name : publicationNames) {
            now = values.get(name);
            prev = prevValues.get(name);
            converted = format.format(now);
            // A hole is a cell with no formatted value. With filling on, it takes the
            // publication's last value. That text is cached in the previous event's metadata, so a
            // run of holes formats it only once.
            if (holesFilled && prev != null && (converted == null || converted.isEmpty())) {
                Object o = prev.getMetadata();
                if (o != null && String.class == o.getClass()) {
                    converted = o.toString();
                } else {
                    converted = format.format(prev);
                    prev.setMetadata(converted);
                }
            }

            writer.write(converted);
            writer.write(COMMA);
        }
        writer.write(EOL);

        // Counts data rows only; the header line is not counted.
        fileRowCount++;

        // Cleared so that the next timestamp group starts with no values.
        values.clear();
    }

    /**
     * The server's event is passed to this logger's listeners as it is, so its source is still the
     * server.
     */
    private void delegateChange(PropertyChangeEvent data) {
        firePropertyChange(data);
    }

}
