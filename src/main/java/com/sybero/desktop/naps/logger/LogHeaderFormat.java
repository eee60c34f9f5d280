/*
 * Writes and reads the header block at the top of a subscription log, either in a versioned layout
 * (Format, Host, File Creation and Timezone lines, then Units, Type and a time/name row) or an
 * unversioned one (Host and Time lines, then one row whose names may carry ;units(...) and
 * ;type(...) tags). getFormat(String) inspects raw text to choose a subclass, and
 * getFormat(Format) chooses one by version. format() on a SubscriptionLogger calls formatMetaData
 * and then formatPublicationHeader. parseObject fills the instance's host, time, time zone, time
 * format and publication list, and each subclass parse clears the host, time, time zone and
 * publication list first. PublicationTypeFormat converts between PublicationType values and their
 * header names, and callers read empty or unrecognised names as REAL64.
 */
package com.sybero.desktop.naps.logger;

import com.sybero.config2.properties.PropertyValidator.ValidationResult;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.AbstractPublicationEvent;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.TimeFormat;
import com.sybero.naps.PublicationType;
import com.sybero.util.ComponentUtils;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Header and header version formats.
 * <p>
 * Instances are produced by {@link #getFormat(java.lang.String)}
 * and {@link #getFormat(com.sybero.desktop.naps.logger.LogHeaderFormat.Format)
 * } and are used to format and parse log headers.
 * </p>
 */
public abstract class LogHeaderFormat extends java.text.Format {

    /**
     * Label of the host line; it is written as is, and matched lowercased as 'host,' in
     * getFormat(String) and as a first cell in parse.
     */
    static final String HOST = "Host";

    /**
     * First cell of the version line written by FormatVersion1; getFormat(String) looks for its
     * lowercase form followed by a comma to detect a versioned header.
     */
    static final String FORMAT = "Format";
    /**
     * Splits on LF or CRLF, so a header written with either line separator breaks into the same
     * lines.
     */
    static final String EOL_REGEX = "\\r?\\n";
    
    /**
     * Shared logger, used by LegacyFormat to warn about publication cells it cannot read.
     */
    protected static final Logger logger = LoggingManager.getDefault().standard();

    /**
     * Header versions; the version number is what is written after 'Format,' and read back by
     * getFormat(String).
     */
    public static enum Format {
        Legacy(0), V1(1);

        private final int version;

        Format(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        @Override
        public String toString() {
            // Returns the bare number, so appending a Format writes e.g. 'Format,1'.
            return Integer.toString( getVersion() );
        }

        /**
         * Maps 1 to V1 and every other number, including 0, 2 or a negative, to Legacy.
         */
        public static Format valueOf(int version) {

            Format result;
            switch (version) {
                case 1: {
                    result = V1;
                    break;
                }

                default:
                    result = Legacy;
            }
            return result;
        }

    };

    /**
     * Parsed header state: host and time stay null until a matching line is read and their getters
     * then report empty strings, while timeZone stays null when absent.
     */
    private Format version = Format.Legacy;
    private String host = null;
    private String time = null;
    private TimeZone timeZone = null;
    private TimeFormat timeFormat = TimeFormat.Ascii;

    /**
     * Immutable name, type and units of one publication column read from a header.
     */
    public static class PublicationInfo {
        private final PublicationType type;
        private final String name;
        private final String units;

        public PublicationInfo(PublicationType type, String name, String units) {
            this.type = type;
            this.name = name;
            this.units = units;
        }

        public PublicationType getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getUnits() {
            return units;
        }

        /**
         * Builds a Publication from the stored name, type and units, wired to the given listener.
         */
        public Publication create(Consumer<AbstractPublicationEvent> listener) {
            return new Publication(name, listener, type, units);
        }

    }

    /**
     * A name of one or more non-semicolon characters, then up to two optional ';'-separated
     * fields; e.g. 'Speed;units(m/s);type(Real32)' gives groups 'Speed', 'units(m/s)' and
     * 'type(Real32)'.
     */
    static final String PUBLICATION_REGEX = "([^;]+)(?:;([^;]*))?(?:;([^;]*))?";
    static final Pattern PUBLICATION_PATTERN = Pattern.compile(LogHeaderFormat.PUBLICATION_REGEX);

    /**
     * Splits a field such as 'units(m/s)' into its kind ('units' or 'type') and the text inside
     * the outer parentheses.
     */
    static final String UNITS_TYPE_REGEX = "(type|units)\\((.*)\\)";
    static final Pattern UNITS_TYPE_PATTERN = Pattern.compile(LogHeaderFormat.UNITS_TYPE_REGEX);

    static final String TIME_WIN32 = "file time";
    static final String TIME_SERIAL = "serial time";
    static final String TIME_DATETIME = "date";
    /**
     * Matches a whole lowercased cell starting with 'file time', 'serial time' or 'date'; such a
     * cell marks the time/name row, which is the last header row in both layouts.
     */
    static final String TIME_REGEX = "(" + TIME_WIN32 + "|" + TIME_SERIAL + "|" + TIME_DATETIME + ".*).*";

    /**
     * Publications found by the last parse, in column order.
     */
    protected final List<PublicationInfo> infos = new LinkedList<>();
    /**
     * Problems recorded by FormatVersion1.parse instead of throwing; read through validate().
     */
    protected final List<ValidationResult> parseInfo = new LinkedList<>();

    /**
     * Private, so only the nested classes can extend this type.
     */
    private LogHeaderFormat() {
        super();
    }

    public Format getVersion() {
        return version;
    }

    public String getHost() {
        return host == null ? "" : host;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public TimeFormat getTimeFormat() {
        return timeFormat;
    }

    /**
     * Read-only view of the live list, so a later parse on this instance changes what the view
     * shows.
     */
    public List<PublicationInfo> getPublicationInfoList() {
        return Collections.unmodifiableList(infos);
    }

    /**
     * Returns a new list holding the recorded parse problems, so callers can change it without
     * touching this instance; it is empty when nothing was recorded.
     */
    public Collection<ValidationResult> validate() {
        final List<ValidationResult> results = new LinkedList<>();
        results.addAll(parseInfo);

        return results;
    }

    void setVersion(Format version) {
        this.version = version;
    }

    void setHost(String host) {
        this.host = host;
    }

    void setTime(String time) {
        this.time = time;
    }

    void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    void setTimeFormat(TimeFormat format) {
        this.timeFormat = format;
    }

    /**
     * Get the regular expression that represents the last line of the header
     *
     * @return the regular expression matching the last header line
     */
    public abstract String getHeaderEndRegex();

    /**
     * Subclass hooks, called in this order by format(): metadata lines first, then the publication
     * rows, both appending to the buffer they receive.
     */
    protected abstract StringBuffer formatMetaData(StringBuffer res, SubscriptionLogger logger);

    protected abstract StringBuffer formatPublicationHeader(StringBuffer res, SubscriptionLogger logger);

    /**
     * Reads a whole header text into this instance's state and returns this instance.
     */
    protected abstract LogHeaderFormat parse(String data) throws ParseException;

    /**
     * Goes through java.text.Format to parseObject(String, ParsePosition), which throws
     * ParseException when the index stays 0, i.e. when parse fails or the source is empty.
     */
    @Override
    public LogHeaderFormat parseObject(String source) throws ParseException {
        return (LogHeaderFormat) super.parseObject(source);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer result, FieldPosition pos) throws IllegalArgumentException {

        // The field position spans everything this call appends, from the buffer's length on
        // entry.
        pos.setBeginIndex(result.length());
        if (obj instanceof SubscriptionLogger) {

            final SubscriptionLogger logger = (SubscriptionLogger) obj;
            StringBuffer res = formatMetaData(result, logger);

            res = formatPublicationHeader(res, logger);
            // Ends the time/name row, which both subclass hooks leave without a line separator.
            res.append(System.lineSeparator());

            pos.setEndIndex(res.length());

            return res;
        }

        // Any object other than a SubscriptionLogger, including null, is rejected.
        throw new IllegalArgumentException("cannot format " + (obj == null ? "null" : obj.getClass()));
    }

    @Override
    public LogHeaderFormat parseObject(String source, ParsePosition pos) {
        LogHeaderFormat res = null;
        try {
            res = parse(source);
            // On success the whole source counts as consumed.
            pos.setIndex(source.length());
        } catch (ParseException e) {
            // A failed parse reports its error at index 0 and returns null, leaving the index
            // unchanged.
            pos.setErrorIndex(0);
        }

        return res;
    }

    /**
     * Falls back to the default when the line has no cell at tokenIndex.
     */
    protected static String extract(String line, int tokenIndex, String defaultToken) {
        final String token = extract(line, tokenIndex);

        return token == null ? defaultToken : token;
    }

    protected static String extract(String line, int tokenIndex) {
        // String.split drops trailing empty cells, so 'a,b,,' gives two tokens and a request for
        // index 2 returns null.
        final String[] tokens = line.split(",");

        return tokens.length > tokenIndex ? tokens[tokenIndex].trim() : null;
    }

    protected static TimeFormat parseTimeFormat(String timeFormatToken) {

        // Null and blank tokens become the empty string, which falls through to Ascii.
        timeFormatToken = timeFormatToken == null
                            ? ""
                            : ComponentUtils.isBlank(timeFormatToken)
                                 ? ""
                                 : timeFormatToken.trim().toLowerCase();

        TimeFormat result;
        // Substring tests in this order: 'file time' selects FileTime, 'serial time' selects
        // SerialTime, and anything else, such as 'date', selects Ascii.
        if (timeFormatToken.matches(".*" + TIME_WIN32 + ".*")) {
            result = TimeFormat.FileTime;
        } else if (timeFormatToken.matches(".*" + TIME_SERIAL + ".*")) {
            result = TimeFormat.SerialTime;
        } else {
            result = TimeFormat.Ascii;
        }

        return result;
    }

    /**
     * Any version other than V1 produces a LegacyFormat.
     */
    public static LogHeaderFormat getFormat(Format version) {
        LogHeaderFormat res;
        switch (version) {
            case V1: {
                res = new FormatVersion1();
                break;
            }
            default: {
                res = new LegacyFormat();
                break;
            }
        }

        return res;
    }

    /**
     * Scans lines until one settles the choice: a line containing 'format,' whose second cell
     * gives the version, or a line containing 'host,', which stops the scan without choosing. If
     * nothing was chosen and the first line begins with a time/name cell, Ch10ToolFormat is used;
     * otherwise the result is LegacyFormat.
     */
    public static LogHeaderFormat getFormat(String data) {

        LogHeaderFormat header = null;

        final String[] lines = data.split(EOL_REGEX);
        boolean terminate = false;
        int lineNo = 0;
        while (lineNo < lines.length && terminate == false) {

            // Trimmed and lowercased, so detection ignores case and surrounding spaces.
            final String line = lines[lineNo++].trim().toLowerCase();

            // try V1 format first
            if (line.matches(".*" + FORMAT.toLowerCase() + "," + ".*")) {

                final String[] tokens = line.split(",");
                if (tokens.length > 1) {
                    try {

                        // The number is truncated to an int, so 'Format,1' and 'Format,1.5' both
                        // choose V1, while '0' or '2' choose Legacy.
                        final Double version = ComponentUtils.NumberUtils.parseDouble(tokens[1]);
                        final Format format = Format.valueOf(version.intValue());

                        // Set only after the version cell parsed; a RuntimeException before this
                        // point is printed and the scan goes on to the next line.
                        terminate = true;
                        switch (format) {
                            case Legacy:
                                header = new LegacyFormat();
                                break;
                            case V1:
                                header = new FormatVersion1();
                                break;
                        }
                    } catch (RuntimeException e) {
                        System.err.println(e);
                    }
                }
            } // try legacy format
            else if (line.matches(".*" + HOST.toLowerCase() + "," + ".*")) {
                // A Host line ends the scan without a choice, so the checks below decide.
                terminate = true;
            }
        }

        // Only the first raw line is tested, lowercased but not trimmed; it matches when the text
        // begins directly with the time/name row.
        if (null == header && lines.length > 0 && lines[0].toLowerCase().matches(TIME_REGEX)) {
            header = new Ch10ToolFormat();
        }

        // fall back to legacy
        return header == null ? new LegacyFormat() : header;
    }

    /**
     * Converts between PublicationType values and the header names Int8 to Real64 and 'Octet
     * Sequence'.
     */
    static class PublicationTypeFormat extends java.text.Format {

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {

            if (obj instanceof PublicationType) {
                final PublicationType type = (PublicationType) obj;
                switch (type) {
                    case INT8:
                        toAppendTo.append("Int8");
                        break;
                    case INT16:
                        toAppendTo.append("Int16");
                        break;
                    case INT32:
                        toAppendTo.append("Int32");
                        break;
                    case INT64:
                        toAppendTo.append("Int64");
                        break;
                    case REAL32:
                        toAppendTo.append("Real32");
                        break;
                    case REAL64:
                        toAppendTo.append("Real64");
                        break;
                    // OCTET_SEQUENCE and any type not listed above are written as 'Octet
                    // Sequence'.
                    case OCTET_SEQUENCE:
                    default:
                        toAppendTo.append("Octet Sequence");
                        break;
                }
            } else {

                // For a non-PublicationType nothing is appended, and the field position covers the
                // buffer's whole current content.
                pos.setBeginIndex(0);
                pos.setEndIndex(toAppendTo.length());
            }

            return toAppendTo;
        }
      
        @Override
        public PublicationType parseObject(String source) throws ParseException {
            return (PublicationType)super.parseObject(source);
        }

        @Override
        public PublicationType parseObject(String source, ParsePosition pos) {

            PublicationType res;

            // Names must match exactly, including case.
            switch (source) {
                case "Int8":
                    res = PublicationType.INT8;
                    break;
                case "Int16":
                    res = PublicationType.INT16;
                    break;
                case "Int32":
                    res = PublicationType.INT32;
                    break;
                case "Int64":
                    res = PublicationType.INT64;
                    break;
                case "Real32":
                    res = PublicationType.REAL32;
                    break;
                case "Real64":
                    res = PublicationType.REAL64;
                    break;
                case "Octet Sequence":
                    res = PublicationType.OCTET_SEQUENCE;
                    break;
                // An unrecognised name gives REAL64 and sets the error index to the end of the
                // source.
                default:
                    res = PublicationType.REAL64;
                    pos.setErrorIndex(source.length());
                    break;
            }

            // Always moved to the source length, so only an empty string leaves it at 0.
            pos.setIndex(source.length());

            return res;
        }
    }

    /**
     * Versioned layout: Format, Host, File Creation and Timezone lines, then Units and Type rows
     * kept column-aligned with the time/name row.
     */
    static class FormatVersion1 extends LogHeaderFormat {
        /**
         * Turns Type row cells into PublicationType values.
         */
        private final PublicationTypeFormat typeFormat = new PublicationTypeFormat();

        public FormatVersion1() {
            super();

            setVersion(Format.V1);
        }

        @Override
        public String getHeaderEndRegex() {
            return TIME_REGEX;
        }

        @Override
        protected StringBuffer formatMetaData(StringBuffer result, SubscriptionLogger logger) {

            final GenesisServer server = logger.getServer();
            // Format's toString writes the version number, e.g. 'Format,1'.
            result.append(FORMAT).append(",").append(getVersion()).append(System.lineSeparator());
            result.append(HOST).append(",").append(server.toString()).append(System.lineSeparator());
            result.append("File Creation").append(",").append(Date.from(Instant.now()).toString()).append(System.lineSeparator());
            // The time zone comes from the logger's configured time formatter and is written as
            // its ID, which parse reads back with TimeZone.getTimeZone.
            final TimeZone tz = logger.getConfiguration().getTimeFormat().getFormatter().getTimezone();
            result.append("Timezone,").append(tz.getID());
            result.append(System.lineSeparator());

            return result;
        }

        @Override
        protected StringBuffer formatPublicationHeader(StringBuffer result, SubscriptionLogger logger) {

            final GenesisServer server = logger.getServer();
            final SubscriptionLogger.Configuration config = logger.getConfiguration();

            // Ascii time takes two columns (Date and Time), so date adds one empty cell after the
            // Units and Type labels to keep their cells under the names; the single-column formats
            // need no padding because the row label fills that column.
            String date = "";
            String timeFormat;
            switch (config.getTimeFormat()) {
                case SerialTime:
                    timeFormat = "Serial Time,";
                    break;
                case FileTime:
                    timeFormat = "File Time,";
                    break;
                default:
                    timeFormat = "Date,Time,";
                    date = ",";
            }

            final List<String> pubNames = logger.getPublications();
            // Names the server does not know are left out of all three rows; blank units are
            // stored as null and written as an empty cell.
            final List<String[]> pubInfos = new ArrayList<>(pubNames.size());
            for (final String name : pubNames) {
                final Publication pub = server.getPublication(name);

                if (null != pub) {
                    final String units = pub.getUnits();
                    final String type = pub.getType().toString();
                    pubInfos.add(new String[]{
                        ComponentUtils.isBlank(units) ? null : units,
                        type,
                        name
                    });
                }
            }

            // Every cell is followed by a comma; e.g. Ascii with publications A (units m) and B
            // (blank units) gives 'Units,,m,,', then the Type row, then 'Date,Time,A,B,'.
            result.append("Units,").append(date);
            for (final String[] pubInfo : pubInfos) {
                if (null != pubInfo[0]) {
                    result.append(pubInfo[0]);
                }
                result.append(',');
            }
            result.append(System.lineSeparator());

            result.append("Type,").append(date);
            for (final String[] pubInfo : pubInfos) {
                result.append(pubInfo[1]).append(',');
            }

            result.append(System.lineSeparator());

            result.append(timeFormat);
            for (final String[] pubInfo : pubInfos) {
                result.append(pubInfo[2]).append(',');
            }

            return result;

        }

        /**
         * Scans every line, so a later line of the same kind replaces an earlier one, and missing
         * parts are recorded in parseInfo rather than thrown. Units, Type and name cells are
         * paired by position once the first dataCellStart cells of each row are dropped.
         */
        @Override
        protected LogHeaderFormat parse(String data) throws ParseException {

            // Resets everything an earlier parse filled, including the problem list.
            parseInfo.clear();
            infos.clear();
            setHost(null);
            setTime(null);
            setTimeZone(null);

            String timeColumns = null;
            String typeColumns = null;
            String unitsColumns = null;

            int dataCellStart = 1;

            final String[] lines = data.split(EOL_REGEX);

            for (final String l : lines) {

                final String lineText = l.trim();
                final String cell0 = extract(lineText, 0);
                final String cell0Comp = cell0 == null ? "" : cell0.toLowerCase();

                // Row labels are matched on the lowercased first cell only; the rest of the line
                // keeps its case.
                if (HOST.toLowerCase().equals(cell0Comp)) {
                    setHost(extract(lineText, 1));
                } else if (cell0Comp.matches("(time|file creation|start time)")) {
                    setTime(extract(lineText, 1));
                } else if ("timezone".equals(cell0Comp)) {
                    setTimeZone(TimeZone.getTimeZone(extract(lineText, 1)));
                } else if ("units".equals(cell0Comp)) {
                    unitsColumns = lineText;
                } else if ("type".equals(cell0Comp)) {
                    typeColumns = lineText;
                } else if (cell0Comp.matches(TIME_REGEX)) {
                    timeColumns = lineText;
                    final TimeFormat timeFormat = parseTimeFormat(cell0Comp);
                    setTimeFormat(timeFormat);
                    // Ascii rows start with Date and Time cells, so names start at cell 2; the
                    // single-column formats start at cell 1.
                    dataCellStart = timeFormat == TimeFormat.Ascii ? 2 : 1;
                }
            }

            // A missing time zone or Type row is recorded, and parsing continues.
            if (Objects.isNull(getTimeZone())) {
                parseInfo.add(new ValidationResult("No time zone field present"));
            }

            if (typeColumns == null) {
                parseInfo.add(new ValidationResult("No publication types provided"));
            }

            if (timeColumns == null) {
                parseInfo.add(new ValidationResult("No publication names found, missing date/time cell"));
            } else {
                final String[] pubNames = truncate(timeColumns, dataCellStart);
                final String[] pubTypes = truncate(typeColumns, dataCellStart);
                final String[] pubUnits = truncate(unitsColumns, dataCellStart);

                for (int i = 0; pubNames != null && i < pubNames.length; i++) {

                    final String pubName = pubNames[i];

                    // Short or missing Type and Units rows give empty strings; e.g. 'Units,,m,,'
                    // with start 2 leaves ['m'], so a second publication gets units "".
                    String typeName = pubTypes != null && pubTypes.length > i ? pubTypes[i] : "";
                    String units = pubUnits != null && pubUnits.length > i ? pubUnits[i] : "";

                    PublicationType type = null;

                    // An empty type name ends up as REAL64 through this catch, and an unknown one
                    // through PublicationTypeFormat's default.
                    try {
                        type = typeFormat.parseObject(typeName);
                    } catch (ParseException e) {
                        type = PublicationType.REAL64;
                    }

                    PublicationInfo pub = new PublicationInfo(type, pubName, units);

                    infos.add(pub);
                }
            }

            return this;
        }

        /**
         * A null line gives null. If startCell is not below the cell count, an empty array is
         * returned.
         */
        private String[] truncate(String line, int startCell) {
            String[] res = null;

            if (line != null) {

                res = line.split(",");
                // Math.min keeps the start in range; e.g. 'Date,Time,A,B,' with startCell 2 gives
                // ['A','B'], since split drops the trailing empty cell.
                res = Arrays.copyOfRange(res, Math.min(startCell, res.length), res.length);
            }

            return res;
        }
    }

    /**
     * Parse-only variant for headers that begin directly with the time/name row; it reads that row
     * like LegacyFormat and refuses to format.
     */
    static class Ch10ToolFormat extends LegacyFormat {

        public Ch10ToolFormat() {
            super();
            setVersion(Format.Legacy);
        }

        /**
         * Because this hook throws, format() on this class always fails with
         * UnsupportedOperationException before writing anything.
         */
        @Override
        protected StringBuffer formatMetaData(StringBuffer res, SubscriptionLogger logger) {
            throw new UnsupportedOperationException("formatting not supported by " + getClass());
        }

        @Override
        protected StringBuffer formatPublicationHeader(StringBuffer res, SubscriptionLogger logger) {
            throw new UnsupportedOperationException("formatting not supported by " + getClass());
        }
        
        @Override
        protected LogHeaderFormat parse(String data) throws ParseException {

            // Host and Time lines are not read here, so host and time stay null after parsing.
            infos.clear();
            setHost(null);
            setTime(null);
            setTimeZone(null);

            int dataCellStart = 1;

            boolean headerParsed = false;
            final String[] lines = data.split(EOL_REGEX);
            // Stops after the first time/name row, so later data rows are never examined.
            for (int i = 0; i < lines.length && headerParsed == false; i++) {

                final String lineText = lines[i].trim();
                final String cell0 = extract(lineText, 0);
                final String cell0Comp = cell0 == null ? "" : cell0.toLowerCase();

                if (cell0Comp.matches(TIME_REGEX)) {

                    headerParsed = true;

                    final TimeFormat timeFormat = parseTimeFormat(cell0Comp);
                    setTimeFormat(timeFormat);
                    dataCellStart = timeFormat == TimeFormat.Ascii ? 2 : 1;

                    final String[] tokens = lineText.split(",");
                    for (int j = dataCellStart; j < tokens.length; j++) {
                        // Cells that fail to parse give null and are skipped, so infos can hold
                        // fewer entries than there are columns.
                        final PublicationInfo publicationInfo = parsePublicationInfo(tokens[j]);
                        if (null != publicationInfo) {
                            infos.add(publicationInfo);
                        }
                    }
                }
            }

            return this;
        }

    }

    /**
     * Unversioned layout: Host and Time lines, a blank line, then one row of time columns and
     * publication names, each name optionally tagged with ;units(...) and ;type(...).
     */
    static class LegacyFormat extends LogHeaderFormat {

        private final PublicationTypeFormat typeFormat = new PublicationTypeFormat();

        public LegacyFormat() {
            super();
            setVersion(Format.Legacy);
        }

        @Override
        public String getHeaderEndRegex() {
            return TIME_REGEX;
        }
        
        @Override
        protected StringBuffer formatMetaData(StringBuffer res, SubscriptionLogger logger) {

            // The empty line after Time separates the metadata from the column row.
            final GenesisServer server = logger.getServer();
            res.append(HOST).append(",").append(server.toString()).append(System.lineSeparator());
            res.append("Time").append(",").append(Date.from(Instant.now()).toString()).append(System.lineSeparator());
            res.append(System.lineSeparator());

            return res;
        }

        @Override
        protected StringBuffer formatPublicationHeader(StringBuffer res, SubscriptionLogger logger) {

            final GenesisServer server = logger.getServer();
            final SubscriptionLogger.Configuration config = logger.getConfiguration();

            // Time columns are written only when the configuration shows date/time; their labels
            // are ones that parseTimeFormat recognises.
            if (config.isShowDateTime()) {
                switch (config.getTimeFormat()) {
                    case SerialTime:
                        res.append("Serial Time").append(",");
                        break;
                    case FileTime:
                        res.append("File Time").append(",");
                        break;
                    default:
                        res.append("Date").append(",").append("Time").append(",");
                        break;
                }
            }

            final List<String> pubNames = logger.getPublications();

            for (final String name : pubNames) {

                // Every name is written, but one the server does not know gets no units or type
                // tags.
                res.append(name);
                final Publication pub = server.getPublication(name);

                if (null != pub) {

                    // Units are tagged before type, e.g. 'Speed;units(m/s);type(...)'.
                    if (config.isShowUnits()) {
                        res.append(";").append("units").append("(").append(pub.getUnits()).append(")");
                    }

                    if (config.isShowType()) {
                        res.append(";").append("type").append("(").append(pub.getType()).append(")");
                    }
                }
                // Every cell, including the last, is followed by a comma; on parse, split drops
                // the resulting empty cell at the end.
                res.append(',');
            }
            return res;
        }

        @Override
        protected LogHeaderFormat parse(String data) throws ParseException {

            infos.clear();
            setHost(null);
            setTime(null);
            setTimeZone(null);

            int dataCellStart = 1;

            boolean headerParsed = false;
            final String[] lines = data.split(EOL_REGEX);
            // Host and Time lines before the time/name row are read, and the loop stops at that
            // row.
            for (int i = 0; i < lines.length && headerParsed == false; i++) {

                final String lineText = lines[i].trim();
                final String cell0 = extract(lineText, 0);
                final String cell0Comp = cell0 == null ? "" : cell0.toLowerCase();

                if (HOST.toLowerCase().equals(cell0Comp)) {
                    setHost(extract(lineText, 1));
                } else if ("time".equals(cell0Comp)) {
                    setTime(extract(lineText, 1));
                } else if (cell0Comp.matches(TIME_REGEX)) {

                    headerParsed = true;

                    final TimeFormat timeFormat = parseTimeFormat(cell0Comp);
                    setTimeFormat(timeFormat);
                    // Names start at cell 2 after Date and Time, and at cell 1 for the
                    // single-column formats.
                    dataCellStart = timeFormat == TimeFormat.Ascii ? 2 : 1;

                    // The line keeps its case, so names and units are read as written; e.g.
                    // 'Date,Time,Speed;units(m/s);type(Real32),' yields Speed with units m/s and
                    // type REAL32.
                    final String[] tokens = lineText.split(",");
                    for (int j = dataCellStart; j < tokens.length; j++) {
                        final PublicationInfo publicationInfo = parsePublicationInfo(tokens[j]);
                        if (null != publicationInfo) {
                            infos.add(publicationInfo);
                        }
                    }
                }
            }

            return this;
        }

        /**
         * Returns null for a cell that does not match PUBLICATION_PATTERN, such as an empty cell
         * in the middle of the row, or whose tag fields are not of the form kind(text); both cases
         * are logged as warnings.
         */
        protected PublicationInfo parsePublicationInfo(String pubInfo) {

            PublicationInfo result = null;

            final Matcher m = PUBLICATION_PATTERN.matcher(pubInfo);
            if (m.matches()) {
                try {

                    final String name = m.group(1);
                    final String unitsOrType1 = m.group(2);
                    final String typeOrUnits2 = m.group(3);

                    String units = "";
                    String type = "";

                    if (unitsOrType1 != null) {

                        // If the first field is not units(...) or type(...), m2.group(1) throws
                        // IllegalStateException, which the outer catch logs, and the cell is
                        // dropped.
                        final Matcher m2 = UNITS_TYPE_PATTERN.matcher(unitsOrType1);
                        String data = null;
                        if (m2.matches()) {
                            data = m2.group(2);
                        }

                        // The first field's text becomes the units or the type, depending on its
                        // kind.
                        if (m2.group(1).equals("units")) {
                            units = data;
                        } else {
                            type = data;
                        }
                    }

                    if (typeOrUnits2 == null) {
                        if (type == null) {
                            type = "";
                        }
                    } else {

                        final Matcher m2 = UNITS_TYPE_PATTERN.matcher(typeOrUnits2);
                        String data = null;
                        if (m2.matches()) {
                            data = m2.group(2);
                        }

                        // A type(...) second field sets the type.
                        if (m2.group(1).equals("type")) {
                            type = data == null ? "" : data;
                        } else {
                            type = "";
                        }
                    }

                    PublicationType ptype = null;

                    try {
                        // Empty type text makes parseObject throw ParseException, caught to give
                        // REAL64; unknown text yields REAL64 directly.
                        ptype = typeFormat.parseObject(type);
                    } catch (ParseException e) {
                        ptype = PublicationType.REAL64;
                    }

                    result = new PublicationInfo(ptype, name, units);
                } catch (IllegalStateException | IndexOutOfBoundsException ex) {
                    logger.log(Level.WARNING, "Exception parsing publication header, pub:''{0}'', ex: ''{1}''", new Object[]{pubInfo, ex});
                }

            } else {
                logger.log(Level.WARNING, "Publication header element invalid:''{0}''", new Object[]{pubInfo});
            }

            return result;
        }
    }
}
