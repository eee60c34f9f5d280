/*
 * Replays a CSV subscription log as if its publications were live. open() checks the file, reads
 * the header and the first and last timestamps through getLogInfo, builds one Publication per
 * header column and moves a RandomLinesFileReader to the first data line. Once started,
 * BottomLevelWorker reads lines ahead into the shared queue, and TopLevelWorker drains that queue
 * at a pace set by the logged timestamps, the wall clock and the replay speed. Skips and steps
 * dispose both workers, move the reader, and then either restart the workers or fill the queue by
 * hand. Every delivered event updates currentTS and currentPositionInfo, which later seeks and
 * steps start from.
 */
package com.sybero.desktop.naps.logger;

import com.sybero.config2.properties.ExtendedFieldValidationException;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.AbstractPublicationEvent;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationChangeSupport;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.naps.PublicationType;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.Timestamp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens a specified subscription logging CSV file and replays the logged data in the published order at the configured
 * replay speed.
 */
public class SubscriptionReplayer extends PublicationChangeSupport implements DesktopUtils.SafeCloseable {

    /**
     * Snapshot of the replay's timing handed to STATUS listeners; the TS fields are logged times
     * and the PBTS fields are wall-clock playback times.
     */
    protected class ReplayStatus {

        private Instant startTS = null;

        private Instant currentTS = null;

        private Instant endTS = null;

        /**
         * Wall-clock time at which the first event after open() was fired, or null if none has
         * been fired yet.
         */
        private Instant startPBTS = null;

        /**
         * Wall-clock time at which the most recent event was fired.
         */
        private Instant curPBTS = null;

        private long currentRow = 0;

        /**
         * Queue position of the event last delivered by a single-event step, or -1 when not
         * stepping one event at a time.
         */
        private int stepping_idx = -1;

        /**
         * Number of events read ahead but not yet fired when the snapshot was taken; open() sends
         * -1.
         */
        private int queue_size = -1;

        public ReplayStatus(Instant start, Instant current, Instant end, Instant startPBTS, Instant curPBTS, int stepping_idx, int queue_size) {
            this.startTS = start;
            this.currentTS = current;
            this.endTS = end;
            this.startPBTS = startPBTS;
            this.curPBTS = curPBTS;
            this.stepping_idx = stepping_idx;
            this.queue_size = queue_size;
        }

        public Instant getFirstTS() {
            return startTS;
        }

        public Instant getCurrentTS() {
            return currentTS;
        }

        public Instant getLastTS() {
            return endTS;
        }

        public Instant getStartPBTS() {
            return startPBTS;
        }

        public Instant getCurrentPBTS() {
            return curPBTS;
        }

        public long getCurrentRow() {
            return currentRow;
        }

        public int getSteppingIndex() {
            return stepping_idx;
        }

        public int getQueueSize() {
            return queue_size;
        }
    }

    /**
     * Property name of the ReplayStatus event that every open() fires through the delegate,
     * whether it succeeds or fails.
     */
    public static final String PROPERTY_STATUS = "STATUS";

    /**
     * Shared candidate patterns, in a fixed order, used by the static parseInstant; the position
     * of the pattern that parses a line becomes LogInfo's formatter index.
     */
    private static final List<DateFormat> timestampFormats;

    /**
     * Per-instance list of the same patterns in the same order as timestampFormats, so the index
     * found by getLogInfo picks the matching pattern here.
     */
    private final List<DateFormat> possibleFormats;

    /**
     * Format used for the open file, cloned from possibleFormats and set to the header's time
     * zone; null until open() picks one or extractTimestamp finds one.
     */
    private DateFormat timeFormat;

    static {
        List<DateFormat> formats = new ArrayList<>();
        formats.add(TimeUtils.create("MM/dd/yyyy HH:mm:ss"));
        formats.add(TimeUtils.getISO8601Format());
        timestampFormats = Collections.unmodifiableList(formats);
    }
    private final GenesisServer server;

    /**
     * Carries replay-level properties (STATUS, State, CONFIGURATION) to listeners registered
     * through addPropertyChangeListener, apart from the publication events fired through the
     * superclass.
     */
    private final PropertyChangeSupport delegate;

    /**
     * Kept in header column order, because populate matches publications to the CSV fields after
     * date and time by iterating this map.
     */
    private final Map<String, Publication> publications = new LinkedHashMap<>();

    /**
     * Names of publications whose parse failure has already been warned about, so a bad column
     * logs once until one of its values parses again.
     */
    private final List<String> pubs_warnings_logged = new ArrayList<>();

    /**
     * Non-null while a file is loaded; close() does nothing when it is null.
     */
    private RandomLinesFileReader reader = null;

    private boolean running = false;

    private boolean paused = false;

    /**
     * When set, the next step delivers the line at the current position instead of moving past it;
     * it is set by STEP_FORWARD from stopped and by a jump while paused.
     */
    private boolean stepUsesCurrent = false;

    /**
     * Drains the queue at replay pace; replaced on every start, unpause after stepping, and jump.
     */
    private TopLevelWorker servicer;

    /**
     * Reads lines ahead into the queue; replaced together with servicer.
     */
    private BottomLevelWorker worker;

    private boolean disposed = false;

    private LogInfo log_info;

    private SubscriptionLogger.Configuration config = new SubscriptionLogger.Configuration();

    /**
     * Logged time range of the replay, narrowed during open() by the configured start and stop
     * times.
     */
    private Instant endTS = null;
    private Instant startTS = null;
    /**
     * Logged time of the last delivered event; null until the first event is fired or a jump sets
     * it.
     */
    private Instant currentTS = null;

    /**
     * startPBTS is set on the first TopLevelWorker pass after open(), and close() reports the
     * duration from it; currentPBTS moves with each fired event.
     */
    private Instant startPBTS;
    private Instant currentPBTS;

    /**
     * Time span covered by one step, or null when each step delivers a single event.
     */
    private Duration stepSizeDuration;

    /**
     * True once step() has stopped the workers; cleared when unpausing or jumping restarts them.
     */
    private boolean currently_stepping = false;

    private int stepping_idx = -1;

    /**
     * Line of the last delivered event, where prime_stepping_queue resumes reading.
     */
    private PublicationPositionInfo currentPositionInfo = null;

    /**
     * ReadResult of the first data line, or of the configured start line; rewinds and wrap-around
     * return here, and backward reads never go before it.
     */
    private RandomLinesFileReader.ReadResult first_pub_result;

    /**
     * The workers are created here but not scheduled, so close, dispose and step can test and
     * dispose them before the first start.
     */
    public SubscriptionReplayer(GenesisServer server) {
        super(SubscriptionReplayer.class, Integer.MAX_VALUE);

        this.possibleFormats = Collections.unmodifiableList(new ArrayList<DateFormat>() {
            {
                add(TimeUtils.create("MM/dd/yyyy HH:mm:ss"));
                add(TimeUtils.getISO8601Format());
            }
        });

        this.server = server;
        delegate = new PropertyChangeSupport(this);
        worker = new BottomLevelWorker();
        servicer = new TopLevelWorker();
    }

    public int size() {
        return publications.size();
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(listener);
    }

    @Override//PublicationProvider
    public PublicationProvider.ProviderEnum getType() {
        return PublicationProvider.ProviderEnum.REPLAY;
    }

    /**
     * Only a null publication name is rejected; listeners may be added for names that a later
     * open() creates.
     */
    @Override//PublicationProvider
    public void addListener(String pubName, PublicationUpdateListener listener) {
        verify(pubName, listener);
        super.addListener(pubName, listener);
    }

    @Override//PublicationProvider
    public void removeListener(String pubName, PublicationUpdateListener listener) {
        verify(pubName, listener);
        super.removeListener(pubName, listener);
    }

    private void verify(String pubName, PropertyChangeListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }

        if (pubName == null) {
            throw new IllegalArgumentException("publication name cannot be null");
        }
    }// do not validate that publication name exists

    @Override
    public String[] getAvailablePublications() {
        // The keys are copied in header column order.
        Set<String> list = new LinkedHashSet<String>(publications.keySet());
        return list.toArray(new String[ list.size() ]);
    }

    /**
     * Unknown names return a new VoidPublication, never null.
     */
    @Override
    public Publication getPublication(String pub_name) {
        Publication pub = publications.get(pub_name);

        if (pub == null) {
            pub = new Publication.VoidPublication(pub_name);
        }

        return pub;
    }

    /**
     * Stops both workers and marks every publication Zombie; unlike close() it does not close the
     * reader or fire a State change.
     */
    @Override
    public void dispose() {
        if (!isDisposed()) {
            disposed = true;

            servicer.dispose();
            worker.dispose();

            for (Publication pub : publications.values()) {
                pub.setState(PublicationState.Zombie);
            }
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public GenesisServer getServer() {
        return server;
    }

    /**
     * Returns a new Configuration constructed from the current one.
     */
    public SubscriptionLogger.Configuration getConfiguration() {
        return new SubscriptionLogger.Configuration(config);
    }

    /**
     * open() and newly created workers read the new configuration; a running TopLevelWorker keeps
     * the speed it read at creation or start.
     */
    public void setConfiguration(SubscriptionLogger.Configuration config) {
        Objects.requireNonNull(config, "config cannot be null");

        SubscriptionLogger.Configuration old = this.config;

        this.config = config;

        LogMessageBuilder.create().user().id(this)
            .add("setConfiguration", this.getClass().getSimpleName())
            .add("server", getServer())
            .add("configuration", config.getJsonValue()).log();

        delegate.firePropertyChange("CONFIGURATION", old, config);
    }

    /**
     * Acts only while a file is open: clears the stepping and pause flags, disposes both workers,
     * closes the reader and empties the queue. The State change is not fired while sync() is
     * reloading, so listeners do not see a stop during a reload.
     */
    @Override
    public void close() {

        if (reader != null) {
            boolean was_paused = paused;
            currently_stepping = false;
            stepping_idx = -1;
            paused = false;
            running = false;

            if (servicer != null && !servicer.isDisposed()) {
                servicer.dispose();
            }

            if (worker != null && !worker.isDisposed()) {
                worker.dispose();
            }

            Instant stop = Instant.now();

            LogMessageBuilder message = LogMessageBuilder.create().operation("close")
                .add(server)
                .add("file", config.getLogFile())
                .add("time", LocalDateTime.ofInstant(stop, ZoneId.systemDefault()));
            try {

                reader.close();
            } catch (IOException ex) {
                message.error(ex);
            }


            reader = null;
            queue.clear();

            // startPBTS is null when no event was fired since open(), and the duration is left out
            // in that case.
            if (startPBTS != null) {
                message.add("duration", Duration.between(startPBTS, stop));
            }

            message.log();

            if (!syncing) {
                delegate.firePropertyChange("State", was_paused ? "Paused" : "Running", "Stopped");
            }
        }
    }

    /**
     * Connection events are dropped here, so only update events reach the queue that the workers
     * and steps consume; open() fires its connection events directly instead.
     */
    @Override
    protected void enqueue(AbstractPublicationEvent event) {
        if (PublicationConnectionEvent.class != event.getClass()) {
            super.enqueue(event);
        }
    }

    /**
     * True only during sync(); it tells close() not to fire the Stopped state.
     */
    private boolean syncing = false;

    /**
     * Reloads the file. Will not start the replay; a running replay stays open.
     *
     * @throws ExtendedFieldValidationException if the file cannot be opened
     */
    public void sync() throws ExtendedFieldValidationException {
        // This local shadows the field and records whether the replay was running before the
        // reload.
        boolean syncing = this.isRunning();

        ExtendedFieldValidationException error = null;
        //remember if file was running before


        try {
            //set boolean so that close() does not report the replay as stopped
            this.syncing = true;

            try {
                // A failure is held and rethrown only after the syncing flag has been reset in the
                // finally block.
                open();
            } catch (ExtendedFieldValidationException exception) {
                error = exception;
            }

            //close reader -- if not needed
            if (!syncing) {
                close();
            }
        } finally {
            //set boolean to false
            this.syncing = false;
        }

        if (error != null) {
            throw error;
        }
    }

    /**
     * Opens and reads the requested replay file, still cleans up properly if it fails.
     *
     * Useful to know that some variables are computed and some are not when this fails.
     *
     * @throws ExtendedFieldValidationException
     */
    public void open() throws ExtendedFieldValidationException {
        // Errors are collected into one list so that all problems are reported together in one
        // ExtendedFieldValidationException. On failure the finally block closes the reader and
        // clears the publications and the time range; on success it computes stepSizeDuration. On
        // both paths it then clears the current position, fires connection events, and sends a
        // STATUS snapshot whose current time equals the start.
        String logFile = config.getLogFile();
        boolean succeeded = false;
        // Snapshot of the previous publications, used after the reload to report Disconnected for
        // names that no longer exist.
        Map<String, Publication> oldPub = new LinkedHashMap<>(publications);

        List<String> errors = new ArrayList<>();

        //check logFile
        if (logFile == null || logFile.isEmpty()) {
            errors.add("No log file path provided");
        }

        // A null path becomes an empty path, so the directory and existence checks still run and
        // add their messages.
        Path log_file = Paths.get(logFile == null ? "" : logFile);

        if (Files.isDirectory(log_file)) {
            errors.add("Log file path is a directory (" + log_file.toFile().getAbsolutePath() + ")");
        }

        if (!Files.exists(log_file)) {
            errors.add("Log file does not exist (" + log_file.toFile().getAbsolutePath() + ")");
        }

        LogMessageBuilder message_builder = LogMessageBuilder.create(LevelInfo.FILE)
            .id(this)
            .operation("open");

        message_builder.log();

        try {
            // Path problems are thrown before anything is read; the finally block still clears the
            // publications and the time range.
            if (!errors.isEmpty()) {
                throw new ExtendedFieldValidationException(errors.toArray(new String[ errors.size() ]));
            }

            publications.clear();
            pubs_warnings_logged.clear();
            // Cleared so that no pattern chosen for an earlier file is reused.
            timeFormat = null;

            reader = new RandomLinesFileReader(log_file.toFile(), 4096, Charset.defaultCharset(), true);

            message_builder.clone().add("file", log_file.toAbsolutePath()).operation("read").log();

            log_info = getLogInfo(log_file);
            LogHeaderFormat header = log_info.getFileHeader();

            // set date/time formatter
            if (log_info.getDataTimeFormatterIndex() == -1) {
                errors.add("Invalid data/time entry in log file (" + logFile + ")");
            } else {
                // The index counts positions in timestampFormats, which holds the same patterns in
                // the same order as possibleFormats. The clone keeps the time-zone change away
                // from the shared instance.
                timeFormat = (DateFormat) possibleFormats.get(log_info.getDataTimeFormatterIndex()).clone();
                if (header.getTimeZone() != null) {
                    timeFormat.setTimeZone(header.getTimeZone());
                }
            }

            for (LogHeaderFormat.PublicationInfo pub_inf : header.getPublicationInfoList()) {
                // Each publication receives enqueue as its callback; the queue read by the workers
                // and by step() is filled through it.
                Publication pub = pub_inf.create(this::enqueue);
                publications.put(pub_inf.getName(), pub);
                pub.setState(PublicationState.Live);
            }

            if (publications.isEmpty()) {
                errors.add("No publications present in log file (" + logFile + ")");
            }

            // The reader is positioned and the time range read only when the header, format and
            // publications were all valid.
            if (errors.isEmpty()) {
                first_pub_result = log_info.getFirstPublicationLine();
                reader.seek(first_pub_result);
                startTS = log_info.getFirstTS();
                endTS = log_info.getLastTS();

                if (startTS == null || endTS == null) {

                    if (startTS == null) {
                        errors.add("Unable to parse first publication line in log file (" + logFile + ")");
                    }

                    if (endTS == null) {
                        errors.add("Unable to parse last publication line in log file (" + logFile + ")");
                    }
                } else {

                    // A start after the end is reported as an error, but the configured start and
                    // stop times are still checked.
                    if (startTS.isAfter(endTS)) {
                        errors.add("First entry timestamp '" + startTS + "' after the\n" + "last entry timestamp '" + endTS + "' in\n" + "log file (" + logFile + ")");
                    }

                    TimeUtils time_utils = TimeUtils.getDateTimeFormat(true);

                    // The configured start is accepted when it equals the first logged time or
                    // lies strictly inside the range. For a log from 10:00 to 11:00, a start of
                    // 10:30 moves the reader to the first line at or after 10:30, while 09:00 or
                    // 11:00 only logs a warning.
                    if (config.getReplayStartTime() != null) {

                        try {
                            Instant start = time_utils.parse(config.getReplayStartTime());
                            if (start.equals(startTS) || (start.isAfter(startTS) && start.isBefore(endTS))) {
                                startTS = start;
                                seekTo(startTS);
                                // seekTo set currentPositionInfo to the matching line, which now
                                // serves as the first line for wrap-around and for the lower bound
                                // of backward steps.
                                first_pub_result = currentPositionInfo.read_result;
                            } else {
                                logger.log(Level.WARNING, "{0} invalid configured start at time '{1}'", new Object[]{ server.toString(), start });
                            }

                        } catch (DateTimeParseException ex) {
                            logger.log(Level.WARNING, "{0} unable to parse configured start at time '{1}'", new Object[]{ server.toString(), config.getReplayStartTime() });
                        }
                    }

                    if (config.getReplayStopTime() != null) {

                        try {
                            Instant stop = time_utils.parse(config.getReplayStopTime());
                            // The stop time is accepted when it equals the last logged time or
                            // lies strictly between start and end. populate then reports later
                            // lines as past the end, which ends the replay or cycle there.
                            if (stop.equals(endTS) || (stop.isAfter(startTS) && stop.isBefore(endTS))) {
                                endTS = stop;
                            } else {
                                logger.log(Level.WARNING, "{0} invalid configured stop at time '{1}'", new Object[]{ server.toString(), stop });
                            }

                        } catch (DateTimeParseException ex) {
                            logger.log(Level.WARNING, "{0} unable to parse configured stop at time '{1}'", new Object[]{ server.toString(), config.getReplayStopTime() });
                        }
                    }
                }
            }

            if (!errors.isEmpty()) {
                throw new ExtendedFieldValidationException(errors.toArray(new String[ errors.size() ]));
            }

            succeeded = true;
        } catch (IOException before) {
            errors.add(before.getLocalizedMessage());

            throw new ExtendedFieldValidationException(errors.toArray(new String[ errors.size() ]));
        } catch (ExtendedFieldValidationException before) {
            throw before;
        } finally {

            if (!succeeded) {

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException inside) {
                    }
                    reader = null;
                }

                publications.clear();
                pubs_warnings_logged.clear();
                first_pub_result = new RandomLinesFileReader.ReadResult("", -1, -1);
                startTS = endTS = null;
            } else {
                // compute optional variables.
                // 1. stepSizeDuration
                stepSizeDuration = null;
                // Step size units are 1 for milliseconds, 2 for seconds, 3 for minutes and 4 for
                // hours; anything else means microseconds. A size of 250 with units 0 gives
                // Duration.ofNanos(250000), a quarter of a millisecond. A size of zero leaves
                // stepSizeDuration null, so each step delivers one event.
                long stepSize = config.getReplayStepSize();
                if (stepSize != 0) {
                    switch (config.getReplayStepSizeUnits()) {
                        case 1:
                            stepSizeDuration = Duration.ofMillis(stepSize);
                            break;
                        case 2:
                            stepSizeDuration = Duration.ofSeconds(stepSize);
                            break;
                        case 3:
                            stepSizeDuration = Duration.ofMinutes(stepSize);
                            break;
                        case 4:
                            stepSizeDuration = Duration.ofHours(stepSize);
                            break;
                        default:
                            // microseconds
                            stepSizeDuration = Duration.ofNanos(stepSize * 1000);
                    }
                }
            }

            // The position and playback times are cleared on both paths, so the next start or step
            // begins from startTS.
            currentPositionInfo = null;
            currentTS = null;
            currentPBTS = null;
            startPBTS = null;

            // Publications missing from the new file are reported Disconnected; every current one
            // is then reported Connected, including those that existed before.
            for (Map.Entry<String, Publication> entry: oldPub.entrySet()) {
                if (!publications.containsKey(entry.getKey())) {
                    firePropertyChange(new PublicationConnectionEvent(entry.getValue(), PublicationState.Connected, PublicationState.Disconnected));
                }
            }

            for (Map.Entry<String, Publication> entry: publications.entrySet()) {
                firePropertyChange(new PublicationConnectionEvent(entry.getValue(), PublicationState.Connected, PublicationState.Connected));
            }

            // Listeners see the current time equal to the start, no playback times, and -1 for
            // both the stepping index and the queue size.
            ReplayStatus status = new ReplayStatus(startTS, startTS, endTS, null, null, -1, -1);
            delegate.firePropertyChange(PROPERTY_STATUS, null, status);
        }
    }

    /**
     * Reads the header and the timestamps of the first and last data lines, using its own readers
     * and closing them before it returns. The header is the first non-blank line plus up to 40
     * more lines, ending at the first line that matches the format's header-end regex. The first
     * data line is the line right after the header; the last is found by reading backward past
     * trailing empty lines. Problems are collected and thrown together.
     */
    public static LogInfo getLogInfo(Path log_file) throws ExtendedFieldValidationException {
        RandomLinesFileReader rdr = null;
        LogHeaderFormat header = null;
        Instant first_pub_ts = null;
        Instant last_pub_ts = null;
        String line = null;
        List<String> errors = new ArrayList<>();
        RandomLinesFileReader.ReadResult first_pub_result = null;
        // Set to the position in timestampFormats of the pattern that parsed a date and time, or
        // -1 when none did; parsing the last line overwrites the value from the first.
        AtomicInteger date_time_format_index = new AtomicInteger(-1);

        if (Files.isDirectory(log_file)) {
            errors.add("Log file path is a directory (" + log_file.toFile().getAbsolutePath() + ")");
        }
        if (!Files.exists(log_file)) {
            errors.add("Log file does not exist (" + log_file.toFile().getAbsolutePath() + ")");
        }

        try {

            // Files.size throws an IOException for a missing file, and the catch below turns that
            // into a validation error as well.
            if (Files.size(log_file) == 0L) {
                errors.add("Log file is empty (" + log_file.toFile().getAbsolutePath() + ")");
            }

            if (!errors.isEmpty()) {
                throw new ExtendedFieldValidationException(errors.toArray(new String[ errors.size() ]));
            }
            rdr = new RandomLinesFileReader(log_file.toFile(), 4096, Charset.defaultCharset(), true);

            // read the header and then read the first line of publication data
            while (header == null && (line = rdr.readLine(true).getLine()) != null) {

                if (!line.trim().isEmpty() && header == null) {

                    // we have a line so try and parse it as a format
                    LogHeaderFormat format = LogHeaderFormat.getFormat(line);

                    // read the rest of the header
                    StringBuilder builder = new StringBuilder(line).append(System.lineSeparator());

                    // The first line may end the header by itself. Otherwise up to 40 more lines
                    // are read: blank lines are skipped and never end the header, but they still
                    // count toward the 40.
                    boolean end = line.toLowerCase().matches(format.getHeaderEndRegex());

                    for (int i = 0; !end && i < 40; ++i) {
                        line = rdr.readLine(true).getLine();
                        if (line == null) {
                            end = true;
                        } else if (!ComponentUtils.isBlank(line)) {
                            builder.append(line).append(System.lineSeparator());
                            end = line.toLowerCase().matches(format.getHeaderEndRegex());
                        }
                    }

                    // Every failed validation result adds its own message after the general
                    // malformed-header message.
                    header = format.parseObject(builder.toString());
                    Collection<PropertyValidator.ValidationResult> vresults = header.validate();

                    if (!PropertyValidator.ValidationResult.isValid(vresults)) {
                        errors.add("Malformed header in log file (" + log_file.toFile().getAbsolutePath() + ")");
                        for (PropertyValidator.ValidationResult vresult : vresults) {
                            if (!vresult.Valid) {
                                errors.add(vresult.Message);
                            }
                        }
                    }
                }
            }

            if (line == null) {
                errors.add("No publications logged in log file (" + log_file.toFile().getAbsolutePath() + ")");
            }

            if (errors.isEmpty()) {// make sure there is at least one publication and read its time

                // The line right after the header is taken as the first data line, and its
                // ReadResult is kept so open() can seek back to it.
                RandomLinesFileReader.ReadResult test_pub_result = rdr.readLine(true);
                first_pub_result = test_pub_result;
                line = test_pub_result.getLine();

                rdr.close();
                rdr = null;

                if (line == null) {
                    errors.add("No publications logged in log file (" + log_file.toFile().getAbsolutePath() + ")");
                } else {
                    // Only the date and time fields are needed, so the split stops at three
                    // pieces. A line without a comma only logs a warning and leaves the timestamp
                    // null, which open() then reports.
                    String[] date_time = line.split(",", 3);
                    if (date_time.length < 2) {
                        logger.log(Level.WARNING, "Unable to parse first publication line '{0}' in file {1}", new Object[]{ line, log_file.toFile().getCanonicalPath() });
                    } else {
                        first_pub_ts = parseInstant(date_time[ 0 ], date_time[ 1 ], header.getTimeZone(), date_time_format_index);
                    }

                    // A second reader walks backward with readLine(false) to reach the last data
                    // line.
                    rdr = new RandomLinesFileReader(log_file.toFile(), Charset.defaultCharset());

                    // line starts empty so the loop reads at least once; it stops at the first
                    // non-empty line counted from the end.
                    for (line = ""; line.isEmpty(); line = rdr.readLine(false).getLine()) {
                        // keep walking back until you find a non-empty line (file could end with many empty lines)
                    }

                    date_time = line.split(",", 3);
                    if (date_time.length < 2) {
                        logger.log(Level.WARNING, "Unable to parse last publication line '{0}' in file {1}", new Object[]{ line, log_file.toFile().getCanonicalPath() });
                    } else {
                        last_pub_ts = parseInstant(date_time[ 0 ], date_time[ 1 ], header.getTimeZone(), date_time_format_index);
                    }
                    rdr.close();
                    rdr = null;
                }
            }

            if (!errors.isEmpty()) {
                throw new ExtendedFieldValidationException(errors.toArray(new String[ errors.size() ]));
            }

            return new LogInfo(first_pub_ts, last_pub_ts, header, first_pub_result, date_time_format_index.get());
        } catch (ParseException | IOException before) {
            errors.add(before.getLocalizedMessage());

            throw new ExtendedFieldValidationException(errors.toArray(new String[ errors.size() ]));
        } catch (ExtendedFieldValidationException before) {
            throw before;
        } finally {

            if (rdr != null) {
                try {
                    rdr.close();
                } catch (IOException ignore) {
                }
            }

        }
    }

    /**
     * Builds a new snapshot on each call; the queue size counts events read ahead but not yet
     * fired.
     */
    public ReplayStatus getStatus() {
        return new ReplayStatus(startTS, currentTS, endTS, startPBTS, currentPBTS, stepping_idx, queue.size());
    }

    /**
     * Starts, stops, pauses, skips or steps the replay.
     *
     * @param command the command to perform
     * @return false if a step could not progress, true otherwise
     * @throws ExtendedFieldValidationException if the replay file cannot be opened
     */
    public boolean performCommand(CommandEnum command) throws ExtendedFieldValidationException {

        switch (command) {

            case STOP:
                close();
                break;

            // START acts only when stopped. It reopens the file, which resets the positions, then
            // schedules fresh workers; while running it does nothing.
            case START:
                if (!isRunning()) {
                    open();
                    paused = false;
                    running = true;

                    // New workers are created because a disposed WaitableWorker is never scheduled
                    // again.
                    worker = new BottomLevelWorker();
                    worker.schedule();

                    servicer = new TopLevelWorker();
                    servicer.schedule();

                    delegate.firePropertyChange("State", "Stopped", "Running");

                    LogMessageBuilder.create().operation("perform")
                        .add(server)
                        .add("command", command)
                        .add("file", config.getLogFile())
                        .add("time", LocalDateTime.ofInstant(Instant.now(), ZoneId.systemDefault()))
                        .add("duration", Duration.between(startTS, endTS)).log();
                }
                break;

            case PAUSE:
            case UNPAUSE:

                // Unpausing after steps first removes the events already stepped past: with
                // stepping_idx 2, events 0 and 1 are removed, leaving event 2 at the head. It then
                // restarts the workers that step() disposed.
                if (paused) {
                    if (currently_stepping) {

                        if (stepping_idx >= 0) {

                            for (int i = 0; i < stepping_idx && queue.peek() != null; i++) {
                                PropertyChangeEvent event = queue.poll();
                            }
                            stepping_idx = -1;
                        }

                        worker = new BottomLevelWorker();
                        worker.schedule();

                        servicer = new TopLevelWorker();
                        servicer.schedule();

                        currently_stepping = false;
                    }
                } else {
                    // Pausing clears stepUsesCurrent, so a later step moves past the current line.
                    stepUsesCurrent = false;
                }

                String old = paused ? "Paused" : "Running";
                paused = !paused;
                String state = paused ? "Paused" : "Running";

                delegate.firePropertyChange("State", old, state);

                LogMessageBuilder.create(LevelInfo.DATA)
                    .user()
                    .id(this)
                    .operation((paused) ? "pause"
                                                       : "continue")
                    .log();
                break;

            // Skips land on 10% marks of the range. From 0 s to 100 s with currentTS at 37 s, the
            // step is 10 s and new_start goes 0, 10, 20, 30, 40, stopping at 40, the first mark
            // beyond the played time; jump then seeks there.
            case SKIP_FORWARD:

                if (isRunning() && currentTS.compareTo(endTS) < 0) {
                    Duration step_duration = Duration.between(startTS, endTS).dividedBy(10l);
                    Duration played_duration = Duration.between(startTS, currentTS);
                    Instant new_start = startTS;

                    for (; ((played_duration.compareTo(Duration.between(startTS, new_start)) >= 0) && new_start.compareTo(endTS) < 0); new_start = new_start.plusSeconds(step_duration.getSeconds()).plusNanos(step_duration.getNano())) {
                        //steps forward at 10 percent increments
                    }
                    LogMessageBuilder.create(LevelInfo.DATA)
                        .user()
                        .id(this)
                        .operation("skipForward")
                        .add("target", new_start)
                        .log();
                    jump(new_start);
                }
                break;

            // Backward example on the same range: with currentTS at 37 s, 63 s remain to play.
            // new_start goes down from 100 until the span from it to the end exceeds 63 s,
            // stopping at 30 s.
            case SKIP_BACKWARD:

                if (isRunning() && currentTS.compareTo(startTS) > 0) {
                    Duration step_duration = Duration.between(startTS, endTS).dividedBy(10l);
                    Duration played_duration = Duration.between(currentTS, endTS);
                    Instant new_start = endTS;

                    for (; ((played_duration.compareTo(Duration.between(new_start, endTS)) >= 0) && new_start.compareTo(startTS) > 0); new_start = new_start.minusSeconds(step_duration.getSeconds()).minusNanos(step_duration.getNano())) {
                        //steps backward at 10 percent increments
                    }
                    LogMessageBuilder.create(LevelInfo.DATA)
                        .user()
                        .id(this)
                        .operation("skipBackward")
                        .add("target", new_start)
                        .log();
                    jump(new_start);
                }
                break;

            case STEP_FORWARD:// values are coming from the queue or else we have to fill it with the next set

                // From stopped, this opens the file in the paused state with stepUsesCurrent set,
                // so the first step delivers the first line instead of skipping it.
                if (!isRunning()) {
                    worker.dispose();
                    queue.clear();

                    open();
                    paused = true;
                    running = true;
                    stepUsesCurrent = true;
                    delegate.firePropertyChange("State", "Stopped", "Paused");
                }

                // step's result is returned directly, so the caller learns when a step could not
                // move.
                if (isRunning() && isPaused()) {
                    boolean progress = step(true);
                    if (progress) {
                        LogMessageBuilder.create(LevelInfo.DATA)
                            .user()
                            .id(this)
                            .operation("stepForward")
                            .log();
                    }

                    return progress;
                }
                break;

            case STEP_BACKWARD:

                // Backward steps need a running, paused replay; otherwise the command falls
                // through to return true.
                if (isRunning() && isRunning() && isPaused()) {
                    boolean progress = step(false);
                    if (progress) {
                        LogMessageBuilder.create(LevelInfo.DATA)
                            .user()
                            .id(this)
                            .operation("stepBackward")
                            .log();
                    }

                    return progress;
                }
                break;
            default:
                break;
        }

        return true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return !running;
    }

    /**
     * Moves a running replay to new_start. Both workers are disposed, the queue is emptied, the
     * reader goes to the first line at or after that time, and new workers are scheduled. Does
     * nothing when stopped. While paused, TopLevelWorker fires nothing, and stepUsesCurrent makes
     * the next step deliver the line found.
     */
    void jump(Instant new_start) {

        if (isRunning()) {
            if (!servicer.isDisposed()) {
                servicer.dispose();
            }

            if (!worker.isDisposed()) {
                worker.dispose();
            }

            queue.clear();
            TimeUtils time_utils = TimeUtils.getDateTimeFormat(true);

            LogMessageBuilder.create().operation("jump")
                .add(server)
                .add("file", config.getLogFile())
                .add("time", time_utils.format(new_start))
                .log();


            seekTo(new_start);
            currentTS = new_start;

            worker = new BottomLevelWorker();
            worker.schedule();

            servicer = new TopLevelWorker();
            servicer.schedule();

            currently_stepping = false;
            stepping_idx = -1;

            if (isPaused()) {
                stepUsesCurrent = true;
            }
        }
    }

    /**
     * Scans forward from the first data line until a line's timestamp is at or after new_ts; that
     * line becomes currentPositionInfo, and the reader is set back to its ReadResult. Lines that
     * fail to parse are skipped. If no line qualifies, currentPositionInfo is left unchanged.
     */
    private void seekTo(Instant new_ts) {

        if (reader != null) {
            try {
                reader.seek(first_pub_result);
                RandomLinesFileReader.ReadResult result = reader.readLine(true);

                while (result.getLine() != null) {
                    // check the date
                    String[] tokens = result.getLine().split(",", publications.size() + 3);
                    try {
                        Instant test = extractTimestamp(tokens[ 0 ], tokens[ 1 ]);
                        if (new_ts.compareTo(test) <= 0) {
                            currentPositionInfo = new PublicationPositionInfo(result);
                            reader.seek(result);
                            return;
                        }
                    } catch (ParseException ignore) {
                    }
                    result = reader.readLine(true);
                }
            } catch (IOException ex) {
                Logger.getLogger(SubscriptionReplayer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Moves the paused replay one step. With a configured step size all events up to the next step time are fired,
     * otherwise a single event is fired.
     *
     * @param forward a boolean, the step direction, forward is true, false is backwards
     * @return true if progressed and false otherwise
     */
    private boolean step(boolean forward) {

        // The first step of a run stops the workers and empties the read-ahead queue, so from then
        // on only step() moves the position.
        if (!currently_stepping) {

            if (!servicer.isDisposed()) {
                servicer.dispose();
            }

            if (!worker.isDisposed()) {
                worker.dispose();
            }

            queue.clear();
            currently_stepping = true;
            stepping_idx = -1;
        }

        Instant next_ts = null;

        // With a step size, the target is measured from currentTS (or from startTS before anything
        // was delivered) and clamped to the range. For example, 10:00:05 plus 10 s with an end of
        // 10:00:12 becomes 10:00:12.
        if (stepSizeDuration != null) {
            if (currentTS == null) {
                next_ts = forward ? startTS.plus(stepSizeDuration) : startTS.minus(stepSizeDuration);
            } else {
                next_ts = forward ? currentTS.plus(stepSizeDuration) : currentTS.minus(stepSizeDuration);
            }

            if (forward && next_ts.isAfter(endTS)) {
                next_ts = endTS;
            } else if (!forward && next_ts.isBefore(startTS)) {
                next_ts = startTS;
            }
        }

        if (queue.isEmpty()) {

            if (!prime_stepping_queue(forward, next_ts)) {
                return false;
            }
        } else {

            // Without a step size, the index moves through the events already queued from one
            // line; moving off either end of the queue reads the neighbouring line.
            if (forward) {
                ++stepping_idx;
            } else {
                --stepping_idx;
            }

            // Going forward, an index below zero becomes 0; going backward, an index past the end
            // becomes the last element. Any other out-of-range index reads a new line.
            if (stepping_idx < 0 && forward) {
                stepping_idx = 0;
            } else if (stepping_idx >= queue.size() && !forward) {
                stepping_idx = queue.size() - 1;
            } else if (stepping_idx < 0 || stepping_idx >= queue.size()) {

                if (!prime_stepping_queue(forward, next_ts)) {
                    return false;
                }
            }

        }

        Object[] events = queue.toArray();
        if (next_ts != null) {// dump the whole queue

            for (Object obj : events) {

                PublicationChangeEvent event = (PublicationChangeEvent) obj;
                PublicationEvent pub_event = event.getNewValue();
                Instant new_ts = getInstantFromTS(pub_event.getTimestamp());
                firePublicationUpdate(event, new_ts);
            }

            queue.clear();
            stepping_idx = -1;
        } else {// output just the one based on the index

            // The index is inside the queue here, either set by prime_stepping_queue or kept in
            // range above.
            PublicationChangeEvent event = (PublicationChangeEvent) events[ stepping_idx ];
            PublicationEvent pub_event = event.getNewValue();
            Instant new_ts = getInstantFromTS(pub_event.getTimestamp());
            firePublicationUpdate(event, new_ts);
        }

        return true;
    }

    /**
     * Reads the line to step to and populates the queue with its events.
     *
     * @param forward a boolean, the step direction, true if forward, false for backwards
     * @param next_ts the Instant to try and jump to or null if moving by just one step
     * @return true if the queue was populated, false otherwise
     */
    private boolean prime_stepping_queue(boolean forward, Instant next_ts) {

        try {
            // Reading restarts at the line of the last delivered event; a backward step from the
            // first data line returns false.
            RandomLinesFileReader.ReadResult last_read = (currentPositionInfo != null) ? currentPositionInfo.read_result : null;
            if (last_read != null) {
                long offset = last_read.getOffset();
                reader.seek(last_read);

                if (!forward && offset <= first_pub_result.getOffset()) {
                    stepping_idx = -1;
                    return false;
                }
            }

            RandomLinesFileReader.ReadResult result = reader.readLine(forward);

            // The first read may return the line just delivered. It is skipped unless a timed step
            // is using stepUsesCurrent, which must deliver that same line.
            if (result.equals(last_read) && (next_ts == null || (next_ts != null && !stepUsesCurrent))) {
                result = reader.readLine(forward);
            }

            // Reading past either end of the file, or backward before the first data line, ends
            // the step with false.
            if (result.getLine() == null || result.getOffset() < first_pub_result.getOffset()) {
                stepping_idx = -1;
                return false;
            }
            queue.clear();

            Instant ts = getTSFromLine(result);

            // A timed step walks lines until their time passes next_ts, keeping the last in-order
            // line as the candidate. Forward with next_ts 10:00:10, lines at 10:00:06, 10:00:09
            // and 10:00:11 leave 10:00:09 as the candidate. Lines whose time moves against the
            // step direction are counted and skipped. With stepUsesCurrent, the first valid line
            // is taken at once.
            if (next_ts != null) {

                long counter = 0;
                RandomLinesFileReader.ReadResult candidate = result;
                Instant candidate_ts = ts;

                // Lines whose time cannot be parsed keep the walk going but never become
                // candidates.
                while (ts == null || (forward && ts.compareTo(next_ts) <= 0) || (!forward && ts.compareTo(next_ts) >= 0)) {
                    boolean valid_candidate = true;

                    if (ts != null && candidate_ts != null && ((forward && ts.compareTo(candidate_ts) < 0) || (!forward && ts.compareTo(candidate_ts) > 0))) {
                        logger.log(Level.FINE, "{0} ({1}) encountered line with out of order timestamp during stepping (ignoring): {2}", new Object[]{ server.toString(), config.getLogFile(), result });
                        ++counter;
                        valid_candidate = false;
                    }

                    if (ts != null && valid_candidate) {
                        candidate = result;
                        candidate_ts = ts;

                        if (stepUsesCurrent) {
                            stepUsesCurrent = false;// this is the one!
                            break;
                        }
                    }

                    result = reader.readLine(forward);

                    // The walk also ends at either end of the file or before the first data line,
                    // keeping the last candidate found.
                    if (result.getLine() == null || result.getOffset() < first_pub_result.getOffset()) {
                        break;
                    }

                    ts = getTSFromLine(result);
                }

                if (counter > 0) {
                    logger.log(Level.WARNING, "{0} ({1}) encountered {2} out of order timestamp lines during step", new Object[]{
                        server.toString(),
                        config.getLogFile(),
                        counter
                    });
                }

                // If no line had a parseable time, the last line read is used.
                if (candidate_ts != null) {
                    result = candidate;
                }
            } else {
                // A single-event step skips lines whose timestamp cannot be parsed.
                while (ts == null) {
                    result = reader.readLine(forward);

                    if (result.getLine() == null || result.getOffset() < first_pub_result.getOffset()) {
                        break;
                    }

                    ts = getTSFromLine(result);
                }
            }

            // populate queues the line's events; the index then points at the first event going
            // forward or at the last going backward.
            populate(result);

            if (queue.isEmpty()) {
                stepping_idx = -1;
                return false;
            } else {
                stepping_idx = forward ? 0 : queue.size() - 1;
            }
        } catch (IOException ex) {
            return false;
        }

        return true;
    }

    /**
     * Gets the timestamp of a line logged in the CSV file.
     *
     * @param result the ReadResult holding the line read from the file
     * @return the timestamp of the line or null if it encounters an error
     */
    private Instant getTSFromLine(RandomLinesFileReader.ReadResult result) {

        // Returns null and logs a warning for a line with fewer than two fields or an unparseable
        // date and time, so callers can skip that line.
        String[] tokens = result.getLine().split(",", publications.size() + 3);

        try {
            return extractTimestamp(tokens[ 0 ], tokens[ 1 ]);
        } catch (ParseException | ArrayIndexOutOfBoundsException ignore) {
            logger.log(Level.WARNING, "'{0} ({1})' unable to parse timestamp from '{2}'", new Object[]{ server, config.getLogFile(), result });
        }

        return null;
    }

    /**
     * Parses a line of the CSV file and passes its values to the publications as PublicationEvents.
     *
     * @param result the ReadResult holding the line read from the file
     * @return the Instant time of the line, or null if the line could not be parsed
     */
    private Instant populate(RandomLinesFileReader.ReadResult result) {

        // A line must split into exactly publications.size() + 3 fields: date, time, one per
        // publication, and whatever follows the last publication column. With two publications,
        // "d,t,1,2," splits into five fields.
        String[] tokens = result.getLine().split(",", publications.size() + 3);

        if (tokens.length != publications.size() + 3) {
            logger.log(Level.WARNING, "'{0} ({1})' incorrect number of logged publications {2}, expecting {3}", new Object[]{ server, config.getLogFile(), result, publications.size() });
            return null;
        }

        Instant timestamp;
        try {
            timestamp = extractTimestamp(tokens[ 0 ], tokens[ 1 ]);

            // A line past endTS queues nothing and returns its time, which BottomLevelWorker
            // treats as reaching the stop time.
            if (timestamp.isAfter(endTS)) {
                return timestamp;
            }
        } catch (Exception ignore) {
            logger.log(Level.WARNING, "'{0} ({1})' unable to parse timestamp from '{2}'", new Object[]{ server, config.getLogFile(), result });
            return null;
        }

        // Converts to 100 ns ticks counted from 1601-01-01, the form getInstantFromTS reverses.
        // Epoch second 0 becomes (0 + 11644473600) × 10000000 = 116444736000000000 ticks.
        Timestamp value = new Timestamp(((timestamp.getEpochSecond() + 11644473600L) * 10000000) + (timestamp.getNano() / 100));

        Collection<Publication> pubs = publications.values();
        boolean published = false;
        // Publication values start at field 2, after date and time, in the same order as the
        // publications map.
        int index = 2;

        for (Publication publication : pubs) {

            String string = tokens[ index++ ];

            if (!string.isEmpty()) {
                PublicationEvent event = null;
                PublicationType type = publication.getType();
                String name = publication.getName();

                try {

                    // Octet-sequence values are logged as hex and decoded to bytes; every other
                    // type goes through the numeric parse.
                    switch (type.value()) {
                        case PublicationType._OCTET_SEQUENCE: // string publication, logged as hex
                            byte[] data = parse(string);
                            event = new PublicationEvent.StringPublicationEvent(name, value, data);
                            break;
                        default:
                            Number number = parse(string, type);
                            event = new PublicationEvent.NumericPublicationEvent(number, value, type, name);
                            // A successful numeric parse re-arms the warning for this publication.
                            pubs_warnings_logged.remove(name);
                    }
                } catch (NumberFormatException nfex) {

                    // Only the first failure for a publication is logged, until the next
                    // successful parse clears its name.
                    if (!pubs_warnings_logged.contains(name)) {
                        pubs_warnings_logged.add(name);
                         logger.log(Level.WARNING, "'{0} ({1})' unable to parse publication '{2}' from '{3}'", new Object[]{ server, config.getLogFile(), name, result });
                    }
                }

                if (event != null) {
                    published = true;
                    // The metadata records the line this value came from; firePublicationUpdate
                    // copies it into currentPositionInfo.
                    PublicationPositionInfo pub_pos_info = new PublicationPositionInfo(result, index - 2, string);
                    event.setMetadata(pub_pos_info);
                    publication.accept(event);
                }
            }
        }

        // A line with no values still queues an empty event carrying its time and position, so
        // pacing and stepping move past it. firePublicationUpdate records that event without
        // firing it.
        if (!published) {// make a filler empty value
            PublicationEvent event = new PublicationEvent.EmptyPublicationEvent(value, "", PublicationType.REAL64);
            PublicationPositionInfo pub_pos_info = new PublicationPositionInfo(result, 0, null);
            event.setMetadata(pub_pos_info);
            PublicationChangeEvent change_event = new PublicationChangeEvent(new PublicationEvent.EmptyPublicationEvent(value, "", PublicationType.REAL64), event);

            // put is tried when offer is refused; an interrupt drops the event.
            if (!queue.offer(change_event)) {
                try {
                    queue.put(change_event);
                } catch (InterruptedException ex) {
                }
            }
        }

        return timestamp;
    }

    /**
     * Pushes the event to PropertyChangeSupport, and sets the latest publication metadata and time.
     *
     * @param event the PropertyChangeEvent to fire
     * @param event_ts the Instant time for the new event
     */
    private void firePublicationUpdate(PropertyChangeEvent event, Instant event_ts) {
        // Both delivery paths, TopLevelWorker and step(), pass through here, so
        // currentPositionInfo and currentTS always describe the last event handed out. That
        // includes empty filler events, which are recorded but not fired.
        PublicationEvent pub_event = (PublicationEvent) event.getNewValue();
        PublicationPositionInfo new_pos_ino = (PublicationPositionInfo) pub_event.getMetadata();
        currentPositionInfo = new_pos_ino;
        currentTS = event_ts;

        if (!(pub_event instanceof PublicationEvent.EmptyPublicationEvent)) {
            firePropertyChange(event);
        }
    }

    /**
     * Reverses the tick conversion in populate: 116444736000000000 ticks become second 0 with 0
     * nanos, and one more tick adds 100 ns.
     */
    private Instant getInstantFromTS(Timestamp ts) {

        long ticks = ts.getValue();
        // 100 ns ticks since 1601-01-01 to ticks since the Unix epoch
        ticks = ticks + (-116444736000000000L);

        return Instant.ofEpochSecond((ticks / 10000000L), ((ticks % 10000000L) * 100L));
    }

    /**
     * Extracts the time stamp from the date/time entries in the subscription file. If no time format is set yet, the
     * first matching format is chosen and kept in timeFormat. This is therefore NOT thread safe.
     *
     * @param date Date string
     * @param time Time string, i.e. "18:33:53.0"
     * @return Instant timestamp
     * @throws ParseException if unable to properly parse the date/time string
     */
    private Instant extractTimestamp(String date, String time) throws ParseException {

        // The digits after the dot count 100 ns units, so "18:33:53.1234567" adds 1234567 × 100
        // ns, which is 0.1234567 s.
        String[] parts = time.split("\\.");
        if (timeFormat == null) {// find time_format
            Instant result = null;
            Iterator<DateFormat> iter = possibleFormats.iterator();
            // The first pattern that parses wins and is kept for all later lines of the file.
            while (timeFormat == null && iter.hasNext()) {
                DateFormat df = iter.next();
                try {
                    result = parseInstant(date, time, df);
                    timeFormat = df;
                } catch (ParseException pe) {
                }
            }
            if (result == null) {
                throw new ParseException("Unable to determine the date/time format", 0);
            }

            return result;
        }

        // Once the format is known, the date and the whole-second time are joined with a space and
        // parsed, and the fraction is added afterwards.
        Instant ts = timeFormat.parse(date + " " + parts[ 0 ]).toInstant();

        if (parts.length > 1) {
            ts = ts.plusNanos(Long.parseLong(parts[ 1 ]) * 100);
        }

        return ts;
    }

    /**
     * Parses the date and the whole-second time with df, then adds the digits after the dot as 100
     * ns units.
     */
    private static Instant parseInstant(String date, String time, DateFormat df) throws ParseException {
        String[] parts = time.split("\\.");
        Instant ts = df.parse(date + " " + parts[ 0 ]).toInstant();

        if (parts.length > 1) {
            ts = ts.plusNanos(Long.parseLong(parts[ 1 ]) * 100);
        }

        return ts;
    }

    /**
     * Tries each shared pattern in order, on a clone set to the header's time zone so the shared
     * instances keep their zones. date_time_format_idx ends at the index of the pattern that
     * parsed: 1 when the first pattern fails and the ISO one succeeds. The lock keeps concurrent
     * callers off the shared list.
     */
    private static Instant parseInstant(String date, String time, TimeZone timeZone, AtomicInteger date_time_format_idx) throws ParseException {
        Instant result = null;
        synchronized (timestampFormats) {
            date_time_format_idx.set(0);
            for (DateFormat df : timestampFormats) {
                try {
                    DateFormat zoned = (DateFormat) df.clone();
                    if (timeZone != null) {
                        zoned.setTimeZone(timeZone);
                    }
                    result = parseInstant(date, time, zoned);
                    return result;
                } catch (ParseException pe) {
                    date_time_format_idx.getAndIncrement();
                }
            }
        }
        if (result == null) {
            date_time_format_idx.set(-1);
            throw new ParseException("Unable to determine the date/time format", 0);
        }
        return result;
    }

    /**
     * About every 50 ms, fires the queued events whose logged time has been reached in scaled
     * playback time, advancing currentTS as it goes. lastPBTS holds the wall-clock time of the
     * previous pass, so each pass knows how much playback time has passed. Each pass then shortens
     * its next sleep through adjusted_period.
     */
    private class TopLevelWorker extends WaitableWorker {

        private static final long PERIOD = 50;

        private final TimeUtils nanoFormat = TimeUtils.getDateTimeFormat(true, Locale.US, TimeZone.getDefault());

        Instant lastPBTS = null;

        boolean wasPaused = false;

        double speed;

        boolean collapseTimeGaps;

        protected TopLevelWorker() {
            super(PERIOD);

            // Speed and gap collapsing are read from the configuration at construction; init reads
            // the speed again.
            speed = config.getReplaySpeed();
            collapseTimeGaps = config.isCollapseTimeGaps();
        }

        @Override
        protected void init() {
            lastPBTS = null;
            wasPaused = false;
            speed = config.getReplaySpeed();
        }

        @Override
        protected boolean perform() {

            // Nothing fires while paused. On resuming, lastPBTS restarts one period before now, so
            // the pause itself is not counted as played time.
            if (paused) {
                wasPaused = true;
                return true;
            } else if (wasPaused) {
                lastPBTS = Instant.now();
                lastPBTS = lastPBTS.minus(getPeriod(), ChronoUnit.MILLIS);
                wasPaused = false;
            }

            AbstractPublicationEvent top = queue.peek();
            if (top == null) {
                return true;
            }

            int events = 0;
            Instant curPBTS = Instant.now();
            PublicationEvent pubEvent = top.getNewValue();
            Instant lastLoggedTS = getInstantFromTS(pubEvent.getTimestamp());

            if (lastPBTS == null) {// no attempt to remove strain of lagging from the last event (but allows time adjust)
                lastPBTS = Instant.from(curPBTS);
                lastPBTS = lastPBTS.minus(getPeriod(), ChronoUnit.MILLIS);
            }

            // A new run, or a jump that left no current time, starts at the head event's time.
            if (currentTS == null) {
                currentTS = Instant.from(lastLoggedTS);
            }

            if (startPBTS == null) {
                startPBTS = Instant.from(curPBTS);
                currentPBTS = Instant.from(curPBTS);
            }

            // Gaps of five seconds or more between the current time and the next event are skipped
            // at once instead of being waited out.
            if (collapseTimeGaps) {
                Duration transition = Duration.between(currentTS, lastLoggedTS);
                if (transition.getSeconds() >= 5) {
                    logger.log(Level.FINE, "'{0} ({1})' encountered time gap of {2} at {3}, skipping to {4}",
                               new Object[]{
                                   server,
                                   config.getLogFile(),
                                   transition.toString(),
                                   nanoFormat.format(currentTS),
                                   nanoFormat.format(lastLoggedTS)
                               });
                    currentTS = Instant.from(lastLoggedTS);
                }
            }

            Instant lastTS = Instant.from(currentTS); // what time it was at the end of last loop
            Duration elaspedTS = Duration.between(currentPBTS, curPBTS); // time since last loop
            Duration elapsedPB = Duration.between(lastPBTS, curPBTS); // time by playback since last loop read

            // scale both durations by the replay speed
            if (speed > 1.0) {
                elapsedPB = elapsedPB.multipliedBy((long) speed);
                elaspedTS = elaspedTS.multipliedBy((long) speed);
            } else if (speed < 1.0) {
                elapsedPB = elapsedPB.dividedBy((long) (1.0 / speed));
                elaspedTS = elaspedTS.dividedBy((long) (1.0 / speed));
            }

            Duration gap = Duration.between(currentTS, lastLoggedTS);
            // Keeps firing while the scaled time since the previous pass exceeds the logged
            // distance from lastTS to the head, while the head shares the current time, or while
            // the head is earlier than the current time. At speed 1 with 50 ms elapsed, currentTS
            // 10:00:00.000 and heads at .020, .040 and .070, the events at .020 and .040 fire and
            // .070 waits for the next pass.
            while (elapsedPB.compareTo(Duration.between(lastTS, lastLoggedTS)) > 0 || currentTS.equals(lastLoggedTS) || (gap.isNegative() != true && elaspedTS.compareTo(gap) > 0) || gap.isNegative() == true) {
                // while skipped time is less than speed adj time or still diff

                top = queue.poll();

                if (top == null || isDisposed()) {
                    break;
                }

                Instant now = Instant.now();
                currentPBTS = now;
                elaspedTS = Duration.between(currentPBTS, now);

                firePublicationUpdate(top, lastLoggedTS); //sends event
                ++events;
                top = queue.peek();

                // After a fire, a next event timed earlier than the current time is fired at once
                // and ends the pass; a later one goes back to the loop test.
                if (gap.isNegative() || top == null || isDisposed()) {
                    break;
                }

                PublicationEvent pub_event = top.getNewValue();
                lastLoggedTS = getInstantFromTS(pub_event.getTimestamp());
                gap = Duration.between(currentTS, lastLoggedTS);

                if (!gap.isNegative()) {
                    continue;
                }

                top = queue.poll();

                if (top != null && !isDisposed()) {
                    currentPBTS = Instant.now();
                    firePublicationUpdate(top, lastLoggedTS);
                    ++events;
                }
                break;
            }

            lastPBTS = Instant.from(curPBTS);

            // For the next sleep, the pass's own duration is subtracted from the period, and if
            // the next event is due within the period the shortfall is subtracted too; a next
            // event timed earlier than the last fired one means no sleep. Example: 12 ms spent and
            // a next event 30 ms after the last gives adj 12 + 20 = 32, a sleep of 18 ms, or 9 ms
            // at speed 2.
            long adj = 0;
            final long getPeriod = getPeriod();
            try {

                Duration stop = Duration.between(curPBTS, Instant.now());
                adj = stop.toMillis();

                top = queue.peek();
                if (top != null) {
                    pubEvent = top.getNewValue();
                    Instant toPlayTs = getInstantFromTS(pubEvent.getTimestamp());
                    Duration gapTime = Duration.between(lastLoggedTS, toPlayTs);
                    try {
                         long gapMillis = gapTime.toMillis();

                        if (gapTime.isNegative()) {
                            adj = getPeriod;// allows for time manipulation
                        } else if (gapMillis <= getPeriod) {
                            adj = adj + (getPeriod - gapMillis);
                        }
                    } catch (ArithmeticException ex) {
                    }
                }
            } catch (ArithmeticException ex) {//problems calculating duration between last ts & the next top in the queue
                adj = getPeriod;
            }

            if (adj >= getPeriod) {
                adjusted_period = 0;
            } else {
                adjusted_period = getPeriod - adj;
            }

            if (speed > 1.0) {
                adjusted_period = (long) (adjusted_period / speed);
            }

            return true;
        }
    }

    /**
     * About every 10 ms, reads forward and populates the queue until the head event and the last
     * line read are five seconds apart. Lines at or before the last accepted time are counted and
     * skipped. At the end of the file or past endTS, it either rewinds for another cycle or,
     * without cycling, idles until the replay stops.
     */
    protected class BottomLevelWorker extends WaitableWorker {

        private static final int NUMBER_OF_SECONDS_IN_QUEUE = 5;

        private static final long PERIOD = 10;

        private Instant lastTS = null;

        private long tsOutOfOrderCount = 0;

        private long tsDuplicateCount = 0;

        protected BottomLevelWorker() {
            super(PERIOD);
        }

        protected BottomLevelWorker(long period) {
            super(period);
        }

        @Override
        protected void init() {
            lastTS = null;
            tsOutOfOrderCount = 0;
            tsDuplicateCount = 0;
        }

        @Override
        protected boolean perform() {

            // Nothing is read while stopped or with no file open.
            if (isRunning() && reader != null) {
                AbstractPublicationEvent head = queue.peek();
                Instant headTS = (head == null) ? null : getInstantFromTS(head.getNewValue().getTimestamp());

                // Example: with the head at 10:00:00 and the last line at 10:00:04.9, the gap is 4
                // whole seconds and reading continues; a line at 10:00:05 ends the pass.
                while (!isDisposed() && isRunning()
                    && (headTS == null || lastTS == null || Duration
                                                            .between(headTS, lastTS)
                                                            .getSeconds() < NUMBER_OF_SECONDS_IN_QUEUE)) {
                    // keep about five seconds of data in the queue
                    Instant new_ts = null;

                    try {

                        RandomLinesFileReader.ReadResult result = reader.readLine(true);
                        String line = result.getLine();

                        if (line != null) {
                            Instant last_read_ts = getTSFromLine(result);

                            if (last_read_ts != null && lastTS != null) {

                                // Lines behind or equal to the last accepted time are dropped; the
                                // counts are warned about at the end of a cycle or on failure.
                                if (last_read_ts.isBefore(lastTS)) {
                                    ++tsOutOfOrderCount;
                                    logger.log(Level.FINE, "{0} ({1}) has line with out of order timestamp (ignoring): {2}", new Object[]{ server.toString(), config.getLogFile(), result });
                                    continue;
                                } else if (last_read_ts.equals(lastTS)) {
                                    ++tsDuplicateCount;
                                    logger.log(Level.FINE, "{0} ({1}) has line with repeated timestamp (ignoring): {2}", new Object[]{ server.toString(), config.getLogFile(), result });
                                    continue;
                                }
                            }

                            // populate returns null for malformed lines, which are skipped without
                            // moving lastTS.
                            new_ts = populate(result);
                            if (new_ts == null) {
                                continue;
                            }
                        }

                        //we got to the end of the file or hit the log stop time
                        if (line == null || (new_ts.isAfter(endTS))) {

                            // Without cycling, the EOFException is caught below and the worker
                            // waits there until the replay stops or is disposed.
                            if (!config.isReplayEOFCycle()) {
                                throw new EOFException("Reached the end of the stream!");
                            }

                            // Cycling rewinds to the first data line and lets TopLevelWorker empty
                            // the queue. It then sets every publication's cached value to empty
                            // and fires "structure" before reading the next cycle.
                            reader.seek(first_pub_result);

                            if (tsOutOfOrderCount > 0 || tsDuplicateCount > 0) {
                                logger.log(Level.WARNING, "{0} ({1}) had {2} repeated and {3} out of order timestamp lines", new Object[]{
                                    server.toString(),
                                    config.getLogFile(),
                                    tsDuplicateCount,
                                    tsOutOfOrderCount
                                });

                                tsOutOfOrderCount = tsDuplicateCount = 0;
                            }

                            try {
                                // Waits until the queue is empty, so the previous cycle's events
                                // finish before the cached values are reset.
                                while (isRunning() && !queue.isEmpty() && !isDisposed()) {
                                    TimeUnit.MILLISECONDS.sleep(PERIOD);
                                }
                            } catch (InterruptedException e) {
                                return true;//called dispose
                            }

                            for (Publication pub: publications.values()) {
                                pub.setCached(new PublicationEvent.EmptyPublicationEvent(pub.getName(), pub.getType()));
                            }

                            SubscriptionReplayer.this.firePropertyChange("structure", null, this);

                            if (!isDisposed()) {
                                lastTS = null;
                                headTS = null;
                                continue;
                            } else {
                                return true;
                            }
                        }
                    } catch (IOException e) {

                        if (tsOutOfOrderCount > 0 || tsDuplicateCount > 0) {
                            logger.log(Level.WARNING, "{0} ({1}) had {2} repeated and {3} out of order timestamp lines", new Object[]{
                                server.toString(),
                                config.getLogFile(),
                                tsDuplicateCount,
                                tsOutOfOrderCount
                            });
                            tsOutOfOrderCount = tsDuplicateCount = 0;
                        }

                        if (e instanceof EOFException) {
                            try {
                                while (isRunning() && !isDisposed()) {
                                    TimeUnit.MILLISECONDS.sleep(PERIOD);
                                }
                            } catch (InterruptedException inside) {
                                return true;
                            }
                        } else {
                            logger.log(Level.SEVERE, server.toString() + "  (" + config.getLogFile() + ") low level worker exception", e);
                            try {
                                // Any other I/O failure stops the whole replay through the STOP
                                // command.
                                performCommand(CommandEnum.STOP);
                            } catch (ExtendedFieldValidationException inside) {
                            }
                        }
                        lastTS = null;
                        return true;
                    }

                    lastTS = new_ts;

                    head = queue.peek();
                    headTS = (head == null) ? null : getInstantFromTS(head.getNewValue().getTimestamp());
                }
            }

            return true;
        }
    }

    /**
     * Result of getLogInfo: the header, the first and last data timestamps, the first data line's
     * ReadResult, and the index of the matching date/time pattern (-1 if none matched).
     */
    protected static class LogInfo {

        private Instant firstPublicationTS = null;

        private Instant lastPublicationTS = null;

        private LogHeaderFormat header = null;

        private int dateTimeFormatIdx = -1;

        private RandomLinesFileReader.ReadResult firstPublicationLineResult = null;

        public LogInfo(Instant firstPublicationTS, Instant lastPublicationTS, LogHeaderFormat header, RandomLinesFileReader.ReadResult firstPublicationLineResult, int dateTimeFormatIdx) {
            this.firstPublicationTS = firstPublicationTS;
            this.lastPublicationTS = lastPublicationTS;
            this.header = header;
            this.dateTimeFormatIdx = dateTimeFormatIdx;
            this.firstPublicationLineResult = firstPublicationLineResult;
        }

        public LogHeaderFormat getFileHeader() {
            return header;
        }

        public Instant getFirstTS() {
            return firstPublicationTS;
        }

        public Instant getLastTS() {
            return lastPublicationTS;
        }

        public String getHost() {
            return header.getHost();
        }

        public String getDate() {
            return header.getTime();
        }

        public List<LogHeaderFormat.PublicationInfo> getPublicationInfo() {
            return header.getPublicationInfoList();
        }

        public long getPublicationCount() {
            return header.getPublicationInfoList().size();
        }

        public int getDataTimeFormatterIndex() {
            return dateTimeFormatIdx;
        }

        public RandomLinesFileReader.ReadResult getFirstPublicationLine() {
            return firstPublicationLineResult;
        }

    }

    /**
     * Runs perform() repeatedly on the default executor, sleeping adjusted_period between calls.
     * It stops when perform returns false, when the sleep is interrupted, or when the worker is
     * disposed.
     */
    private abstract class WaitableWorker extends Disposable.DisposableAdapter {

        private Future<?> delivery = null;

        private boolean running = false;

        private final long period;

        /**
         * Sleep before the next perform(); TopLevelWorker rewrites it on every pass, while
         * BottomLevelWorker keeps the constructor's period.
         */
        protected long adjusted_period;

        /**
         * Creates a worker that repeatedly calls perform() until disposed. Once disposed a worker must be replaced.
         *
         * @param period the pause between calls in milliseconds
         */
        protected WaitableWorker(long period) {
            this.period = period;
            adjusted_period = period;
        }

        protected long getPeriod() {
            return period;
        }

        protected synchronized boolean isScheduled() {
            return ((delivery != null));
        }

        /**
         * Schedule the operation for execution.
         */
        protected synchronized void schedule() {

            if (delivery == null && !isDisposed()) {

                // A worker is submitted at most once, because delivery stays set after the first
                // submit.
                delivery = ExecutorServices.getDefault().getService().submit(this::run);
            }
        }

        /**
         * Wait for the worker to stop running.
         *
         * @return true if the worker stopped, false if interrupted
         */
        protected synchronized boolean waitForCompletion() {

            while (running) {

                try {
                    wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return true;
        }

        /**
         * running is raised before init and cleared after the loop ends, even when perform throws;
         * waiters in waitForCompletion are then woken.
         */
        private void run() {
            synchronized (this) {
                running = true;
            }
            try {
                init();
                while (!isDisposed() && perform()) {

                    try {
                        TimeUnit.MILLISECONDS.sleep(adjusted_period);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } catch (Exception exception) {
                LoggingManager.getDefault().standard().log(Level.SEVERE, "WaitableWorker uncaught exception!", exception);
            }

            running = false;
            synchronized (this) {
                notifyAll();
            }
        }

        /**
         * Initialize the worker prior to starting the work loop.
         */
        protected abstract void init();

        /**
         * Runs the operation. The operation should return in a timely manner so that the worker can respond to cancellation and disposal requests.
         *
         * @return true if the operation should continue, false to stop
         */
        protected abstract boolean perform();

        /**
         * Notifies the worker that it should exit as soon as possible and waits for it to stop if it was cancelled.
         */
        @Override
        public synchronized void dispose() {
            // Cancelling with interruption breaks a sleeping worker out of its loop. dispose waits
            // for the loop to finish only when the cancel took effect; wait() releases this
            // monitor while it waits.
            boolean before = isDisposed();
            boolean cancelled = false;

            if (!before && isScheduled()) {
                cancelled = delivery.cancel(true);
            }

            super.dispose();

            if (!before && cancelled) {
                waitForCompletion();
            }
        }
    }

    /**
     * Metadata attached to each queued event, recording the file line it came from; its
     * read_result is where stepping resumes.
     */
    private class PublicationPositionInfo {

        final RandomLinesFileReader.ReadResult read_result;

        @Deprecated
        final int publication_idx;

        @Deprecated
        final String publication_val;

        private PublicationPositionInfo(RandomLinesFileReader.ReadResult read_result) {
            this(read_result, 0, null);
        }

        private PublicationPositionInfo(RandomLinesFileReader.ReadResult read_result, int publication_idx, String publication_val) {
            this.read_result = read_result;
            this.publication_idx = publication_idx;
            this.publication_val = publication_val;
        }

    }

    /**
     * Parses a logged publication value of a numeric type.
     *
     * @param value_as_string the publication value as a string
     * @param type one of the publication type enumerations
     * @return the parsed number, or null if the type is not numeric
     * @throws NumberFormatException if the value cannot be parsed
     */
    static Number parse(String value_as_string, PublicationType type) throws NumberFormatException {

        Number result = null;

        switch (type) {
            case INT8:
            case INT16:
            case INT32:
            case INT64:
                result = ComponentUtils.NumberUtils.parseLong(value_as_string);
                break;

            case REAL32:
            case REAL64:
                result = ComponentUtils.NumberUtils.parseDouble(value_as_string);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Converts a logged hex string into its bytes.
     *
     * @param value_as_hex_string the publication value as a hex string
     * @return a byte array for the hex string
     * @throws IllegalArgumentException if the string has an odd length or cannot be parsed
     */
    static byte[] parse(String value_as_hex_string) throws IllegalArgumentException {
        StringBuilder builder = new StringBuilder(4);

        if ((value_as_hex_string.length() % 2) != 0) {
            throw new IllegalArgumentException("hex string missing elements, length " + value_as_hex_string.length());
        }

        byte[] result = new byte[ value_as_hex_string.length() / 2 ];

        // Each pair of characters is parsed as "0x" plus the pair and narrowed to a byte, so
        // "0aff" gives 10 and then 255, which the cast stores as -1.
        for (int i = 0; i < value_as_hex_string.length(); i += 2) {
            builder.setLength(0);
            builder.append("0x").append(value_as_hex_string.charAt(i));
            builder.append(value_as_hex_string.charAt(i + 1));

            Short element = ComponentUtils.NumberUtils.parseShort(builder.toString());
            result[ i / 2 ] = (byte) element.shortValue();
        }

        return result;
    }

    /**
     * Commands accepted by performCommand; PAUSE and UNPAUSE both toggle the paused state.
     */
    public static enum CommandEnum {
        STOP,
        START,
        PAUSE,
        UNPAUSE,
        SKIP_FORWARD,
        SKIP_BACKWARD,
        STEP_FORWARD,
        STEP_BACKWARD
    }

    /**
     * Fixed replay speed choices. toString prints the speed with at most one decimal place
     * followed by "x", so TEN_TIMES prints as "10x".
     */
    public static enum ReplaySpeed {
        ONE_TENTH(0.1),
        ONE_FIFTH(0.2),
        ONE_HALF(0.5),
        NOMINAL(1),
        TWO_TIMES(2),
        FIVE_TIMES(5),
        TEN_TIMES(10);

        private static final DecimalFormat df;

        static {
            df = new DecimalFormat("##.#");
        }

        private final double speed;

        private ReplaySpeed(double speed) {
            this.speed = speed;
        }

        /**
         * Keys are the exact doubles given to the constants, so valueOf(0.5) finds ONE_HALF while
         * valueOf(0.25) returns null.
         */
        private static final Map<Double, ReplaySpeed> speedMap = new HashMap<>();

        static {
            ReplaySpeed[] values = ReplaySpeed.values();

            for (ReplaySpeed speed : values) {
                speedMap.put(speed.speed, speed);
            }
        }

        public double speed() {
            return speed;
        }

        @Override
        public String toString() {
            return df.format(speed) + "x";
        }

        public static ReplaySpeed valueOf(double value) {
            return speedMap.get(value);
        }
    }

}
