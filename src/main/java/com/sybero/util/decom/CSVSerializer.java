package com.sybero.util.decom;

import com.sybero.util.CSVReader;
import com.sybero.util.CSVWriter;
import com.sybero.util.ComponentUtils.NumberUtils;
import com.sybero.util.decom.Measurand.EngineeringUnitType;
import com.sybero.util.decom.Measurand.MeasurandType;
import com.sybero.util.decom.Measurand.Simulation;
import com.sybero.util.decom.TelemetryMap.BitByteOrder;
import com.sybero.util.decom.TelemetryMap.Feature;
import com.sybero.util.decom.TelemetryMap.FirstBitOffset;
import com.sybero.util.decom.TelemetryMap.FirstWordOffset;
import com.sybero.util.decom.TelemetryMap.FormatException;
import com.sybero.util.decom.TelemetryMap.MapType;
import com.sybero.util.decom.TelemetryMap.SubframeOffset;
import com.sybero.util.serial.FrameSyncUtils.BitOrder;
import com.sybero.util.text.TextUtils.BooleanFormat;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

import static com.sybero.util.ComponentUtils.NumberUtils.parseInteger;

public class CSVSerializer implements Serializer {

    private static final BooleanFormat boolFormat = new BooleanFormat();
    public static final int HEADER_ROW_TYPE = 11;
    public static final int PROPERTIES_ROW_TYPE = 10;
    public static final String PROPERTY_PERIODIC_METADATA_GLOBAL = "Display Periodic";

    private boolean headerParsed = false;

    @Override
    public DeserlizationResult deserialize(final String name, final String data) throws IOException, FormatException {
        headerParsed = false;
        boolean headerParsed = false;

        final TelemetryMap map = new TelemetryMap(name);
        final List<ParseException> errors = new LinkedList<>();
        final MapScan scan = new MapScan();

        int lineNumber = 1;
        try (final CSVReader reader = new CSVReader(new StringReader(data))) {
            String[] row;
            while ((row = reader.readNext()) != null) {
                if (row.length > 2) {
                    final int type;
                    try {
                        type = Integer.parseInt(row[1]);
                    } catch (NumberFormatException ex) {
                        throw new FormatException("Type (" + row[1] + ") not a valid parameter type.", lineNumber);
                    }

                    switch (type) {
                        case PROPERTIES_ROW_TYPE: {
                            break;
                        }
                        case HEADER_ROW_TYPE: {
                            if (headerParsed) {
                                throw new FormatException("Header row must appear first in the file.", lineNumber);
                            }
                            if (isHeaderParsed()) {
                                throw new FormatException("Only one header row may appear in the file.", lineNumber);
                            }
                            deserializeHeader(map, lineNumber, row);
                            headerParsed = true;
                            setHeaderParsed(true);
                            break;
                        }
                        default:
                            try {
                                // no header row: treat as a version 1 map
                                if (!isHeaderParsed()) {
                                    map.setVersion(V1);
                                    map.setEnabled(Feature.Supercommutation, false);
                                    map.setBitByteOrder(BitByteOrder.Mixed);
                                    map.setEnabled(Feature.EngineeringUnitsConversion, true);
                                    map.setEnabled(Feature.Publisher, true);
                                    map.setEnabled(Feature.Commutator, true);
                                    scan.scanning = true;
                                    headerParsed = true;
                                }
                                final MeasurandDeserializer ds = getDeserializer(map, row);
                                try {
                                    map.add(ds.deserialize());
                                } catch (MeasurandFormatException ex) {
                                    map.add(ex.Broken);
                                    throw new FormatException("Format error on line " + lineNumber + ": " + ex.getLocalizedMessage(), lineNumber, ex);
                                }
                            } catch (FormatException ex) {
                                final ParseException pe = new ParseException("[" + lineNumber + "] " + ex.getLocalizedMessage(), lineNumber);
                                errors.add(pe);
                            }
                    }
                }

                lineNumber++;
            }

            // version 1 maps: infer the lowest SFID from the measurands
            if (map.getVersion() < V2) {
                final Measurand[] measurands = map.getMeasurands();

                for (int i = 0; scan.scanning && i < measurands.length; i++) {
                    final Measurand m = measurands[i];
                    if (!map.isSubframeId(m)) {
                        scan.subframeOffset = m.getSubframeOffset();
                        scan.scanning = scan.subframeOffset != 0 && scan.subframeOffset != map.getMinorFrames();
                    }
                }

                map.setSubframeOffset(scan.subframeOffset == map.getMinorFrames()
                        ? TelemetryMap.SubframeOffset.One
                        : TelemetryMap.SubframeOffset.Zero);
            }
        }

        return new DeserlizationResult() {
            @Override
            public TelemetryMap getMap() {
                return map;
            }

            @Override
            public Collection<ParseException> getErrors() {
                return Collections.unmodifiableCollection(errors);
            }
        };
    }

    @Override
    public SerializationResult serialize(final TelemetryMap map) throws FormatException, IOException {
        final StringWriter out = new StringWriter();
        final MapSerializer ss = getSerializer(map);

        try (final CSVWriter writer = new CSVWriter(out, ',', '\u0000')) {
            final MapHeader header = ss.getHeader();
            writer.writeNext(header.getHeader());
            writer.writeNext(header.getData());
            writer.writeNext(ss.getMeasurandHeader());

            for (final Measurand m : new ArrayList<Measurand>(Arrays.asList(map.getMeasurands()))) {
                writer.writeNext(ss.getMeasurandData(m));
            }
        }

        return new SerializationResult() {
            @Override
            public String getMap() {
                return out.toString();
            }

            @Override
            public int getVersion() {
                return ss.getVersion();
            }
        };
    }

    private boolean isHeaderParsed() {
        return headerParsed;
    }

    private void setHeaderParsed(boolean headerParsed) {
        this.headerParsed = headerParsed;
    }

    private static void deserializeHeader(final TelemetryMap map, final int lineNumber, final String... tokens) throws FormatException {
        if (tokens.length < 4) { // too short to hold a header: nothing to read
            return;
        }

        String field = "Description";
        try {
            map.setComment(tokens[0]);
            field = "Version";
            final int version = parseInteger(tokens[2]);
            map.setVersion(version);

            if (version > V3) {
                field = "Variant";
                map.setMapType(MapType.fromString(tokens[3].trim()), true);
            } else {
                field = "Publisher-Only";
                map.setMapType(boolFormat.parse(tokens[3])
                        ? MapType.PublisherOnly : MapType.Standard, true);
            }

            if (MapType.Standard.equals(map.getMapType())) {
                field = "Word Size";
                map.setWordsize(parseInteger(tokens[4]));
                field = "Lowest Word";
                map.setFirstWordOffset(parseInteger(tokens[5]) == 0
                        ? FirstWordOffset.Zero
                        : FirstWordOffset.One);
                field = "Lowest Bit";
                map.setFirstBitOffset(parseInteger(tokens[6]) == 0
                        ? FirstBitOffset.Zero
                        : FirstBitOffset.One);
                field = "Use Length";
                map.setLengthDisplay(boolFormat.parse(tokens[7]));

                final int sfidColumn = (version < V3) ? 8 : 9;
                final int minorFramesColumn = sfidColumn + 1;
                final int subframeOffsetColumn = minorFramesColumn + 1;

                if (version > V2) {
                    field = PROPERTY_PERIODIC_METADATA_GLOBAL;
                    final boolean globalIads = boolFormat.parse(tokens[8]);
                    map.setIadsPeriodicEnabled(globalIads);
                }

                field = "SFID";
                map.setSubframeId(tokens[sfidColumn].trim());
                field = "Minor Frames";

                if (tokens.length > 9) {
                    map.setMinorFrames(parseInteger(tokens[minorFramesColumn]));
                    field = "Lowest SFID";
                    if (tokens.length > subframeOffsetColumn) {
                        map.setSubframeOffset(parseInteger(tokens[subframeOffsetColumn]) == 0
                                ? SubframeOffset.Zero
                                : SubframeOffset.One);
                    } else if (map.isSubCommutated()) {
                        throw new FormatException(field + " is required", lineNumber);
                    }
                } else if (map.isSubCommutated()) {
                    throw new FormatException(field + " is required", lineNumber);
                }

                if (version > V6) {
                    field = "Supercom";
                    map.setEnabled(Feature.Supercommutation, boolFormat.parse(tokens[12]));
                    field = "Frame Bit Border";
                    map.setBitByteOrder(BitByteOrder.parse(tokens[13]));
                    field = "EU Conv";
                    map.setEnabled(Feature.EngineeringUnitsConversion, boolFormat.parse(tokens[14]));
                    field = "Publisher";
                    map.setEnabled(Feature.Publisher, boolFormat.parse(tokens[15]));
                    field = "Commutator";
                    map.setEnabled(Feature.Commutator, boolFormat.parse(tokens[16]));
                } else {
                    map.setEnabled(Feature.Supercommutation, false);
                    map.setBitByteOrder(BitByteOrder.Mixed);
                    map.setEnabled(Feature.EngineeringUnitsConversion, true);
                    map.setEnabled(Feature.Publisher, true);
                    map.setEnabled(Feature.Commutator, true);
                }
            } else if (MapType.ARINC429.equals(map.getMapType())) {
                map.setWordsize(1);
                field = "Label Base";
                map.setLabelBase(parseInteger(tokens[4]));
                field = "Label Name";
                map.setSubframeId(tokens[5].trim());
                field = "First Bit Offset";
                map.setFirstBitOffset(parseInteger(tokens[6]) == 0
                        ? FirstBitOffset.Zero
                        : FirstBitOffset.One);
                field = "Bit Length Display";
                map.setLengthDisplay(boolFormat.parse(tokens[7]));
                field = PROPERTY_PERIODIC_METADATA_GLOBAL;
                final boolean globalIads = boolFormat.parse(tokens[8]);
                map.setIadsPeriodicEnabled(globalIads);
                map.setMinorFrames(256);
                map.setSubframeOffset(SubframeOffset.Zero);
                map.setEnabled(Feature.Supercommutation, false);
                map.setBitByteOrder(BitByteOrder.Mixed);
                map.setEnabled(Feature.EngineeringUnitsConversion, true);
                map.setEnabled(Feature.Publisher, true);
                map.setEnabled(Feature.Commutator, true);
            }
        } catch (final FormatException ex) {
            throw ex;
        } catch (final Exception ex) {
            final String msg = "Header value (" + field + ") is missing, incomplete, or invalid";
            throw new FormatException(msg, lineNumber, ex);
        }
    }

    public static MeasurandType parseType(final int typeId, final int version) {
        final MeasurandType type;
        switch (typeId) {
            case 6:
                type = MeasurandType.Array;
                break;
            case 7:
                type = MeasurandType.Unsigned;
                break;
            case 8:
                type = MeasurandType.Signed;
                break;
            case 9:
                type = MeasurandType.Floating;
                break;
            case 12:
                type = MeasurandType.MilStd1750A;
                break;
            case 13:
                type = MeasurandType.DEC_ME;
                break;
            case 14:
                type = MeasurandType.DECG_ME;
                break;
            case 15:
                type = MeasurandType.DEC;
                break;
            case 16:
                type = MeasurandType.DECG;
                break;
            case 17:
                type = MeasurandType.BCD_8421;
                break;
            default:
                throw new IllegalArgumentException("Type " + typeId + " not valid for version " + version + " telemetry maps");
        }

        if (version < V3 && typeId > 9) {
            throw new IllegalArgumentException("Type " + type + " not valid for version " + version + " telemetry maps");
        }

        return type;
    }

    public static MeasurandType parseType(final boolean signed, final int type) {
        final MeasurandType mtype;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                mtype = signed ? MeasurandType.Signed : MeasurandType.Unsigned;
                break;
            case 4:
            case 5:
                mtype = MeasurandType.Floating;
                break;
            case 6:
                mtype = MeasurandType.Array;
                break;
            default:
                throw new IllegalArgumentException("No type defined for version 1 maps matches: "
                        + "signed[" + signed + "], " + "type[" + type + "]");
        }

        return mtype;
    }

    static class StringList {

        private final List<String> list = new ArrayList<>();

        public String[] toArray() {
            return list.toArray(new String[list.size()]);
        }

        public void add(final Object o) {
            list.add(o == null ? "" : o.toString());
        }

        public void add(final String... o) {
            for (final String item : o) {
                add(item);
            }
        }

        public void add(final String o) {
            list.add(o == null ? "" : o);
        }

        public void add(final BitOrder o) {
            add(Boolean.toString(o.getValue()));
        }

        public void add(final EngineeringUnitType o) {
            add(String.valueOf(o.getValue()));
        }

        public void add(final MeasurandType o) {
            add(String.valueOf(o.getValue()));
        }

        public void add(final Simulation o) {
            add(String.valueOf(o.getValue()));
        }
    }

    static class MapScan {

        boolean scanning = false;
        int subframeOffset = -1;
    }

    static public class IllegalFieldException extends Exception {

        public IllegalFieldException(final String field, final Object value) {
            super("Invalid value for field " + field + " [" + value + "]");
        }

        public IllegalFieldException(final String field, final Object value, final Exception ex) {
            super("Invalid value for field " + field + " [" + value + "]", ex);
        }
    }

    static public class MissingFieldException extends Exception {

        public MissingFieldException(final String field) {
            super("Missing field: " + field);
        }

        public MissingFieldException(final String field, final Exception ex) {
            super("Missing field: " + field, ex);
        }
    }

    static public class MeasurandFormatException extends Exception {

        final Measurand Broken;

        public MeasurandFormatException(final String message, final Measurand s) {
            super(message);
            Broken = s;
            s.setBroken(true);
        }

        public MeasurandFormatException(final String message, final Measurand s, final Exception ex) {
            super(message, ex);
            Broken = s;
            s.setBroken(true);
        }
    }

    static public MapSerializer getSerializer(final TelemetryMap map) {
        final TelemetryMap.MapType type = map.getMapType();
        final MapSerializer ss;

        switch (type) {
            case ARINC429:
                ss = new ARINC429SerializationSupport(map);
                break;
            default:
                ss = new V7SerializationSupport(map);
        }

        return ss;
    }

    static public interface MapHeader {

        String[] getHeader();

        String[] getData();
    }

    static public interface MapSerializer {

        MapHeader getHeader();

        String[] getMeasurandHeader();

        String[] getMeasurandData(Measurand m);

        int getVersion();
    }

    static public MeasurandDeserializer getDeserializer(final TelemetryMap map, final String... row) {
        final MeasurandDeserializer deserializer;

        final int version = map.getVersion();
        final boolean arinc = TelemetryMap.MapType.ARINC429.equals(map.getMapType());

        switch (version) {
            case V1:
                deserializer = new V1Deserializer(map, row);
                break;
            case V2:
                deserializer = new V2Deserializer(map, row);
                break;
            case V3:
                deserializer = new V3Deserializer(map, row);
                break;
            case V4:
                deserializer = arinc ? new ARINC429SerializationSupport(map, row) : new V3Deserializer(map, row);
                break;
            case V5:
            case V6:
                deserializer = arinc ? new ARINC429SerializationSupport(map, row) : new V5Deserializer(map, row);
                break;
            case V7:
                deserializer = arinc ? new ARINC429SerializationSupport(map, row) : new V7SerializationSupport(map, row);
                break;
            default:
                throw new UnsupportedOperationException("Map version [" + version + "] not supported.");
        }
        return deserializer;
    }

    static abstract public class MeasurandDeserializer {

        private final ArrayList<String> fields;
        private final TelemetryMap map;

        public MeasurandDeserializer(final TelemetryMap map, final String... row) {
            this.map = map;
            this.fields = new ArrayList<>(Arrays.asList(row));
        }

        public int size() {
            return fields.size();
        }

        public TelemetryMap getMap() {
            return map;
        }

        public boolean exists(final int index) {
            return index < size();
        }

        public boolean isBlank(final int index, final String field) throws MissingFieldException {
            return get(index, field).trim().isEmpty();
        }

        public String get(final int index, final String field) throws MissingFieldException {
            checkSize(index, field);
            return fields.get(index);
        }

        public <T> T parse(final int index, final String field, final Function<String, T> parser) throws MissingFieldException, IllegalFieldException {
            checkSize(index, field);
            final String value = get(index, field).trim();
            try {
                return parser.apply(value);
            } catch (final RuntimeException ex) {
                throw new IllegalFieldException(field, value, ex);
            }
        }

        public <T> T parse(final int index, final String field, final T defaultValue, final Function<String, T> parser) throws MissingFieldException, IllegalFieldException {
            checkSize(index, field);
            if (get(index, field).trim().isEmpty()) {
                return defaultValue;
            }
            return parse(index, field, parser);
        }

        public int parseInt(final int index, final String field) throws MissingFieldException, IllegalFieldException {
            return parse(index, field, NumberUtils::parseInteger);
        }

        public int parseInt(final int index, final String field, final int radix) throws MissingFieldException, IllegalFieldException {
            checkSize(index, field);
            final String value = get(index, field).trim();
            try {
                return Integer.parseInt(value, radix);
            } catch (final NumberFormatException ex) {
                throw new IllegalFieldException(field, value, ex);
            }
        }

        public double parseDouble(final int index, final String field) throws MissingFieldException, IllegalFieldException {
            return parse(index, field, NumberUtils::parseDouble);
        }

        public boolean parseBoolean(final int index, final String field) throws MissingFieldException, IllegalFieldException {
            return parse(index, field, boolFormat::parse);
        }

        @Override
        public String toString() {
            return Arrays.toString(fields.toArray());
        }

        abstract public Measurand deserialize() throws MeasurandFormatException;

        protected void checkSize(final int index, final String field) throws MissingFieldException {
            if (index > size() - 1) {
                throw new MissingFieldException(field);
            }
        }
    }

    static class V1Deserializer extends MeasurandDeserializer {

        public V1Deserializer(final TelemetryMap map, final String... row) {
            super(map, row);
        }

        @Override
        public Measurand deserialize() throws MeasurandFormatException {
            final TelemetryMap map = getMap();
            final Measurand m = new Measurand();

            try {
                m.setName(get(0, "Name"));
                final int rawType = parseInt(1, "Type");
                m.setType(parseType(parseBoolean(5, "Sign"), rawType));
                m.setUnits(get(10, "Units"));
                m.setThreshold(get(11, "Threshold").trim().length() > 0 ? parseDouble(11, "Threshold") : 0);
                if (exists(15)) {
                    m.setSimValue(get(15, "Sim Value"));
                }
                if (exists(16)) {
                    m.setComment(get(16, "Comments"));
                }
                if (MapType.Standard.equals(map.getMapType())) {
                    m.setWordOffset(parseInt(2, "Offset"));
                    m.setStartBit(parseInt(3, "Start Bit"));
                    m.setEndBit(parseInt(4, "End Bit"));
                    m.setOrder(parseBoolean(6, "Bit Order") ? BitOrder.LSBFirst : BitOrder.MSBFirst);
                    m.setEngineeringUnitsType(Measurand.EngineeringUnitType.get(parseInt(7, "Engineering Unit Type")));
                    m.setEngineeringUnitsMultiplier(parseDouble(8, "Engineering Unit Multiplier"));
                    m.setEngineeringUnitsOffset(parseDouble(9, "Engineering Unit Offset"));

                    boolean sof = false;

                    m.setSubframeDivisor(parseInt(12, "Subframe Divisor"));
                    if (m.getSubframeDivisor() == 0) {
                        if (map.isSubCommutated()) {
                            throw new MeasurandFormatException("Multiple subframe counters detected", m);
                        }
                        sof = true;
                        map.setSubframeCounter(m);
                    }

                    m.setSubframeOffset(parseInt(13, "Subframe Offset"));
                    if (sof) {
                        map.setMinorFrames(m.getSubframeOffset());
                    }

                    m.setSimType(Measurand.Simulation.get(parseInt(14, "Sim Type")));
                }
            } catch (final IndexOutOfBoundsException ex) {
                final String msg = "Invalid row " + toString();
                throw new MeasurandFormatException(msg, m, ex);
            } catch (Exception ex) {
                throw new MeasurandFormatException(ex.getLocalizedMessage(), m, ex);
            }

            return m;
        }
    }

    static class V2Deserializer extends MeasurandDeserializer {

        public V2Deserializer(final TelemetryMap map, final String... row) {
            super(map, row);
        }

        @Override
        public Measurand deserialize() throws MeasurandFormatException {
            final TelemetryMap map = getMap();

            final int version = map.getVersion();
            final Measurand m = new Measurand();

            try {
                m.setName(get(0, "Name"));
                m.setType(parseType(parseInt(1, "Type"), version));
                m.setUnits(get(9, "Units"));
                m.setThreshold(get(10, "Threshold").trim().length() > 0 ? parseDouble(10, "Threshold") : 0);
                if (exists(15)) {
                    m.setComment(get(15, "Comments"));
                }
                if (MapType.Standard.equals(map.getMapType())) {
                    m.setWordOffset(parseInt(2, "Word Offset"));
                    m.setStartBit(parseInt(3, "Start Bit"));
                    if (map.isLengthDisplay()) {
                        m.setLength(parseInt(4, "Length"));
                    } else {
                        m.setEndBit(parseInt(4, "End Bit"));
                    }
                    m.setOrder(parseBoolean(5, "Bit Order") ? BitOrder.LSBFirst : BitOrder.MSBFirst);
                    m.setEngineeringUnitsType(EngineeringUnitType.get(parseInt(6, "Engineering Unit Type")));
                    m.setEngineeringUnitsMultiplier(parseDouble(7, "Engineering Unit Multiplier"));
                    m.setEngineeringUnitsOffset(parseDouble(8, "Engineering Unit Offset"));

                    boolean sof = false;

                    m.setSubframeDivisor(parseInt(11, "Subframe Divisor"));
                    if (m.getSubframeDivisor() == 0) {
                        if (map.isSubCommutated()) {
                            throw new MeasurandFormatException("Multiple subframe counters detected", m);
                        }
                        sof = true;
                        map.setSubframeCounter(m);
                    }

                    m.setSubframeOffset(parseInt(12, "Subframe Offset"));
                    if (sof) {
                        map.setMinorFrames(m.getSubframeOffset());
                    }

                    m.setSimType(Measurand.Simulation.get(parseInt(13, "Sim Type")));
                    m.setSimValue(get(14, "Sim Value"));
                }
            } catch (final IndexOutOfBoundsException ex) {
                final String msg = "Invalid row " + toString();
                throw new MeasurandFormatException(msg, m, ex);
            } catch (Exception ex) {
                throw new MeasurandFormatException(ex.getLocalizedMessage(), m, ex);
            }

            return m;
        }
    }

    static abstract class AbstractV3Deserializer extends MeasurandDeserializer {

        public AbstractV3Deserializer(final TelemetryMap map, final String... row) {
            super(map, row);
        }

        @Override
        public Measurand deserialize() throws MeasurandFormatException {
            final TelemetryMap map = getMap();

            final int version = map.getVersion();
            final Measurand m = new Measurand();

            final boolean globalIads = map.isIadsPeriodicEnabled();

            try {
                m.setName(get(0, "Name"));
                m.setType(parseType(parseInt(1, "Type"), version));
                m.setUnits(get(9, "Units"));
                m.setThreshold(get(10, "Threshold").trim().length() > 0 ? parseDouble(10, "Threshold") : 0);
                int comment = globalIads ? 16 : 15;
                if (exists(comment)) {
                    m.setComment(get(comment, "Comments"));
                }
                if (MapType.Standard.equals(map.getMapType())) {
                    m.setWordOffset(parseInt(2, "Word Offset"));
                    m.setStartBit(parseInt(3, "Start Bit"));
                    if (map.isLengthDisplay()) {
                        m.setLength(parseInt(4, "Length"));
                    } else {
                        m.setEndBit(parseInt(4, "End Bit"));
                    }
                    m.setOrder(parseBoolean(5, "Bit Order") ? BitOrder.LSBFirst : BitOrder.MSBFirst);
                    setEngineeringUnits(m);

                    if (globalIads) {
                        m.setPeriodic(parseBoolean(11, "Periodic"));
                    }

                    boolean sof = false;

                    m.setSubframeDivisor(parseInt(globalIads ? 12 : 11, "Subframe Divisor"));
                    if (m.getSubframeDivisor() == 0) {
                        if (map.isSubCommutated()) {
                            throw new MeasurandFormatException("Multiple subframe counters detected", m);
                        }
                        sof = true;
                        map.setSubframeCounter(m);
                    }

                    m.setSubframeOffset(parseInt(globalIads ? 13 : 12, "Subframe Offset"));
                    if (sof) {
                        map.setMinorFrames(m.getSubframeOffset());
                    }

                    m.setSimType(Measurand.Simulation.get(parseInt(globalIads ? 14 : 13, "Sim Type")));
                    m.setSimValue(get(globalIads ? 15 : 14, "Sim Value"));
                }
            } catch (final IndexOutOfBoundsException ex) {
                final String msg = "Invalid row " + toString();
                throw new MeasurandFormatException(msg, m, ex);
            } catch (Exception ex) {
                throw new MeasurandFormatException(ex.getLocalizedMessage(), m, ex);
            }

            return m;
        }

        abstract protected void setEngineeringUnits(Measurand m) throws MissingFieldException, IllegalFieldException;
    }

    static class V3Deserializer extends AbstractV3Deserializer {

        public V3Deserializer(final TelemetryMap map, final String... row) {
            super(map, row);
        }

        @Override
        protected void setEngineeringUnits(final Measurand m) throws MissingFieldException, IllegalFieldException {
            final EngineeringUnitType euType = EngineeringUnitType.get(parseInt(6, "Engineering Unit Type"));
            m.setEngineeringUnitsType(euType);

            switch (euType) {
                case ScaleOffset:
                    m.setEngineeringUnitsMultiplier(parseDouble(7, "Engineering Unit Multiplier"));
                    m.setEngineeringUnitsOffset(parseDouble(8, "Engineering Unit Offset"));
                    break;
                default: {
                    if (!isBlank(7, "Engineering Unit Multiplier")) {
                        m.setEngineeringUnitsMultiplier(parseDouble(7, "Engineering Unit Multiplier"));
                    }
                    if (!isBlank(8, "Engineering Unit Offset")) {
                        m.setEngineeringUnitsOffset(parseDouble(8, "Engineering Unit Offset"));
                    }
                    break;
                }
            }
        }
    }

    static class V5Deserializer extends AbstractV3Deserializer {

        public V5Deserializer(final TelemetryMap map, final String... row) {
            super(map, row);
        }

        @Override
        protected void setEngineeringUnits(final Measurand m) throws MissingFieldException, IllegalFieldException {
            final EngineeringUnitType euType = EngineeringUnitType.get(parseInt(6, "Engineering Unit Type"));
            m.setEngineeringUnitsType(euType);

            switch (euType) {
                case ScaleOffset:
                    m.setEngineeringUnitsMultiplier(parseDouble(7, "Engineering Unit Multiplier"));
                    m.setEngineeringUnitsOffset(parseDouble(8, "Engineering Unit Offset"));
                    break;
                case Formula:
                    m.setEngineeringUnitsFormula(get(7, "Engineering Unit Formula"));
                    if (!isBlank(8, "Engineering Unit Offset")) {
                        m.setEngineeringUnitsOffset(parseDouble(8, "Engineering Unit Offset"));
                    }
                    break;
                default:
                    if (!isBlank(7, "Engineering Unit Multiplier")) {
                        m.setEngineeringUnitsMultiplier(parseDouble(7, "Engineering Unit Multiplier"));
                    }
                    if (!isBlank(8, "Engineering Unit Offset")) {
                        m.setEngineeringUnitsOffset(parseDouble(8, "Engineering Unit Offset"));
                    }
                    break;
            }
        }
    }

    private static void applyCorrections(final TelemetryMap map, final Measurand m) {
        if (map.isSubframeId(m)) {
            final TelemetryMap.SubframeOffset sfo = map.getSubframeOffset();
            if (m.getSubframeOffset() != sfo.ordinal()) {
                m.setSubframeOffset(sfo.ordinal());
            }
        }
        if (m.getSuperComCount() == 1 && m.getSuperComWordInterval() != 0) {
            m.setSuperComWordInterval(0);
        }
    }

    static class V7SerializationSupport extends V5Deserializer implements MapSerializer {

        public V7SerializationSupport(final TelemetryMap map, final String... row) {
            super(map, row);
        }

        @Override
        public int getVersion() {
            return V7;
        }

        @Override
        public MapHeader getHeader() {
            final TelemetryMap map = getMap();
            final MapType mapType = map.getMapType();
            final StringList data = new StringList();
            final StringList header = new StringList();

            header.add("Description");
            data.add(map.getComment());
            header.add(PROPERTIES_ROW_TYPE);
            data.add(HEADER_ROW_TYPE);
            header.add("Version");
            data.add(getVersion());
            header.add("Variant");
            data.add(mapType);

            if (!MapType.PublisherOnly.equals(mapType)) {
                header.add("Word Size");
                data.add(map.getWordsize());
                header.add("Lowest Word");
                data.add(map.getFirstWordOffset().ordinal());
                header.add("Lowest Bit");
                data.add(map.getFirstBitOffset().ordinal());
                header.add("Use Length");
                data.add(map.isLengthDisplay());
                header.add(PROPERTY_PERIODIC_METADATA_GLOBAL);
                data.add(map.isIadsPeriodicEnabled());
                header.add("SFID");
                data.add(map.getSubframeId());
                header.add("Minor Frames");
                data.add(map.getMinorFrames());
                header.add("Lowest SFID");
                data.add(map.getSubframeOffset().ordinal());
                if (MapType.Standard.equals(mapType)) {
                    header.add("Supercom");
                    data.add(map.isEnabled(TelemetryMap.Feature.Supercommutation));
                    header.add("Frame Bit Order");
                    data.add(map.getBitByteOrder().toString());
                    header.add("EU Conv");
                    data.add(map.isEnabled(TelemetryMap.Feature.EngineeringUnitsConversion));
                    header.add("Publisher");
                    data.add(map.isEnabled(TelemetryMap.Feature.Publisher));
                    header.add("Commutator");
                    data.add(map.isEnabled(TelemetryMap.Feature.Commutator));
                }
            }

            return new MapHeader() {
                @Override
                public String[] getHeader() {
                    return header.toArray();
                }

                @Override
                public String[] getData() {
                    return data.toArray();
                }
            };
        }

        @Override
        public String[] getMeasurandHeader() {
            final TelemetryMap map = getMap();
            final MapType mapType = map.getMapType();
            final StringList list = new StringList();

            list.add("Parameter Name");
            list.add(PROPERTIES_ROW_TYPE);

            if (MapType.PublisherOnly.equals(mapType)) {
                list.add("Units", "Threshold");
            } else {
                if (map.isCommonWordSize()) {
                    list.add("First Word");
                }

                list.add("Start Bit");
                list.add(map.isLengthDisplay() ? "Length" : "End Bit");

                if (map.isEnabled(TelemetryMap.Feature.Supercommutation)) {
                    list.add("Supercom Count");
                    list.add(map.isCommonWordSize() ? "Word Interval" : "Bit Interval");
                }

                if (map.isEnabled(TelemetryMap.Feature.Subcommutation)) {
                    list.add("Frame Interval", "First Frame");
                }

                if (map.getBitByteOrder() == BitByteOrder.Mixed) {
                    list.add("Bit/Byte Order");
                }

                if (map.isEnabled(TelemetryMap.Feature.EngineeringUnitsConversion)) {
                    list.add("EU Type");
                    list.add("EU Multiplier/Formula");
                    list.add("EU Offset");
                }

                if (map.isIadsPeriodicEnabled()) {
                    list.add("Periodic");
                }

                if (map.isEnabled(TelemetryMap.Feature.Publisher)) {
                    list.add("Units", "Threshold");
                }

                if (map.isEnabled(TelemetryMap.Feature.Commutator)) {
                    list.add("Sim Type", "Sim Value");
                }
            }

            list.add("Comment");

            return list.toArray();
        }

        @Override
        public String[] getMeasurandData(final Measurand m) {
            final TelemetryMap map = getMap();
            final MapType mapType = map.getMapType();
            final StringList list = new StringList();

            list.add(m.getName());
            list.add(m.getType());

            if (MapType.PublisherOnly.equals(mapType)) {
                if (map.isEnabled(TelemetryMap.Feature.Publisher)) {
                    list.add(m.getUnits());
                    list.add(m.getThreshold());
                }
            } else {
                applyCorrections(map, m);

                if (map.isCommonWordSize()) {
                    list.add(m.getWordOffset());
                }

                list.add(m.getStartBit());
                list.add(map.isLengthDisplay() ? m.getLength() : m.getEndBit());

                if (map.isEnabled(TelemetryMap.Feature.Supercommutation)) {
                    list.add(m.getSuperComCount());
                    list.add(m.getSuperComWordInterval());
                }

                if (map.isEnabled(TelemetryMap.Feature.Subcommutation)) {
                    list.add(m.getSubframeDivisor());
                    list.add(m.getSubframeOffset());
                }

                if (map.getBitByteOrder() == BitByteOrder.Mixed) {
                    list.add(m.getOrder());
                }

                if (map.isEnabled(TelemetryMap.Feature.EngineeringUnitsConversion)) {
                    final EngineeringUnitType euType = m.getEngineeringUnitsType();
                    list.add(euType);

                    if (euType == EngineeringUnitType.Formula) {
                        list.add(m.getEngineeringUnitsFormula());
                    } else {
                        list.add(m.getEngineeringUnitsMultiplier());
                    }

                    list.add(m.getEngineeringUnitsOffset());
                }

                if (map.isIadsPeriodicEnabled()) {
                    list.add(m.isPeriodic());
                }

                if (map.isEnabled(TelemetryMap.Feature.Publisher)) {
                    list.add(m.getUnits());
                    list.add(m.getThreshold());
                }

                if (map.isEnabled(TelemetryMap.Feature.Commutator)) {
                    list.add(m.getSimType());
                    list.add(m.getSimValue());
                }
            }

            list.add(m.getComment());

            return list.toArray();
        }

        @Override
        public Measurand deserialize() throws MeasurandFormatException {
            final TelemetryMap map = getMap();

            final int version = map.getVersion();
            final TelemetryMap.MapType mapType = map.getMapType();
            final Measurand m = new Measurand();
            int index = 0;

            try {
                m.setName(get(index++, "Name"));
                m.setType(parseType(parseInt(index++, "Type"), version));

                if (MapType.PublisherOnly.equals(mapType)) {
                    try {
                        m.setUnits(get(index++, "Units"));
                        m.setThreshold(parse(index++, "Threshold", 0.0, NumberUtils::parseDouble));
                        if (exists(index)) {
                            m.setComment(get(index, "Comments"));
                        }
                    } catch (final IndexOutOfBoundsException ex) {
                        final String msg = "Invalid row " + toString();
                        throw new MeasurandFormatException(msg, m, ex);
                    } catch (Exception ex) {
                        throw new MeasurandFormatException(ex.getLocalizedMessage(), m, ex);
                    }
                } else {
                    if (map.isCommonWordSize()) {
                        m.setWordOffset(parseInt(index++, "First Word"));
                    }
                    m.setStartBit(parseInt(index++, "Start Bit"));

                    if (map.isLengthDisplay()) {
                        m.setLength(parseInt(index++, "Length"));
                    } else {
                        m.setEndBit(parseInt(index++, "End Bit"));
                    }

                    if (map.isEnabled(Feature.Supercommutation)) {
                        m.setSuperComCount(parseInt(index++, "Super Commutation Count"));

                        final String label = map.isCommonWordSize() ? "Word Interval" : "Bit Interval";
                        m.setSuperComWordInterval(parseInt(index++, label));
                    }

                    if (map.isEnabled(Feature.Subcommutation)) {
                        m.setSubframeDivisor(parseInt(index++, "Frame Interval"));
                        m.setSubframeOffset(parseInt(index++, "First Frame"));
                    }

                    if (map.getBitByteOrder() == BitByteOrder.Mixed) {
                        m.setOrder(BitOrder.get(boolFormat.parse(get(index++, "Bit/Byte Order"))));
                    }

                    if (map.isEnabled(Feature.EngineeringUnitsConversion)) {
                        final EngineeringUnitType euType = EngineeringUnitType.get(parseInt(index++, "Engineering Unit Type"));

                        m.setEngineeringUnitsType(euType);

                        switch (euType) {
                            case Formula:
                                m.setEngineeringUnitsFormula(get(index++, "Engineering Unit Formula"));
                                m.setEngineeringUnitsOffset(parseDouble(index++, "Engineering Unit Offset"));
                                break;
                            default:
                                m.setEngineeringUnitsMultiplier(parseDouble(index++, "Engineering Unit Multiplier"));
                                m.setEngineeringUnitsOffset(parseDouble(index++, "Engineering Unit Offset"));
                                break;
                        }
                    }

                    if (map.isIadsPeriodicEnabled()) {
                        m.setPeriodic(boolFormat.parse(get(index++, PROPERTY_PERIODIC_METADATA_GLOBAL)));
                    }

                    if (map.isEnabled(Feature.Publisher)) {
                        m.setUnits(get(index++, "Units"));
                        m.setThreshold(get(index++, "Threshold").trim().isEmpty() ? 0.0 : parseDouble(index - 1, "Threshold"));
                    }

                    if (map.isEnabled(Feature.Commutator)) {
                        m.setSimType(Simulation.get(parseInt(index++, "Sim Type")));
                        m.setSimValue(get(index++, "Sim Value"));
                    }

                    if (exists(index)) {
                        m.setComment(get(index, "Comments"));
                    }
                }
            } catch (final IndexOutOfBoundsException ex) {
                final String msg = "Invalid row " + toString();
                throw new MeasurandFormatException(msg, m, ex);
            } catch (Exception ex) {
                throw new MeasurandFormatException(ex.getLocalizedMessage(), m, ex);
            }

            return m;
        }
    }

    static class ARINC429SerializationSupport extends MeasurandDeserializer implements MapSerializer {

        public ARINC429SerializationSupport(final TelemetryMap map, final String... row) {
            super(map, row);
        }

        @Override
        public int getVersion() {
            return V6;
        }

        @Override
        public MapHeader getHeader() {
            final TelemetryMap map = getMap();
            final MapType mapType = map.getMapType();
            final StringList data = new StringList();
            final StringList header = new StringList();

            header.add("Description");
            data.add(map.getComment());
            header.add(PROPERTIES_ROW_TYPE);
            data.add(HEADER_ROW_TYPE);
            header.add("Version");
            data.add(getVersion());
            header.add("Variant");
            data.add(mapType);
            header.add("Label Base");
            data.add(map.getLabelBase());
            header.add("Label Name");
            data.add(map.getSubframeId());
            header.add("Lowest Bit");
            data.add(map.getFirstBitOffset().ordinal());
            header.add("Use Length");
            data.add(map.isLengthDisplay());
            header.add(PROPERTY_PERIODIC_METADATA_GLOBAL);
            data.add(map.isIadsPeriodicEnabled());

            return new MapHeader() {
                @Override
                public String[] getHeader() {
                    return header.toArray();
                }

                @Override
                public String[] getData() {
                    return data.toArray();
                }
            };
        }

        @Override
        public String[] getMeasurandHeader() {
            final TelemetryMap map = getMap();
            final StringList list = new StringList();

            list.add("Parameter Name");
            list.add(PROPERTIES_ROW_TYPE);
            if (map.getLabelBase() == 8) {
                list.add("Label (Octal)");
            } else if (map.getLabelBase() == 10) {
                list.add("Label (Decimal)");
            } else {
                list.add("Label (Base " + map.getLabelBase() + ")");
            }
            list.add("Start Bit");
            list.add(map.isLengthDisplay() ? "Length" : "End Bit");
            list.add("Bit/Byte Order");
            list.add("E.U. Conversion");
            list.add("E.U. Multiplier/Formula");
            list.add("E.U. Offset");
            list.add("Units", "Threshold");
            list.add("Frame Interval", "First Frame");
            if (map.isIadsPeriodicEnabled()) {
                list.add("Periodic");
            }
            list.add("Sim. Type", "Sim. Value");
            list.add("Comment");

            return list.toArray();
        }

        @Override
        public String[] getMeasurandData(final Measurand m) {
            final TelemetryMap map = getMap();
            final StringList list = new StringList();

            applyCorrections(map, m);

            list.add(m.getName());
            list.add(m.getType());
            if (m.getSubframeDivisor() == 1) {
                list.add("");
            } else {
                list.add(Integer.toString(m.getSubframeOffset(), map.getLabelBase()));
            }
            list.add(m.getStartBit());
            list.add(map.isLengthDisplay() ? m.getLength() : m.getEndBit());
            list.add(m.getOrder());

            final EngineeringUnitType euType = m.getEngineeringUnitsType();
            list.add(euType);

            if (euType == EngineeringUnitType.Formula) {
                list.add(m.getEngineeringUnitsFormula());
            } else {
                list.add(m.getEngineeringUnitsMultiplier());
            }

            list.add(m.getEngineeringUnitsOffset());
            list.add(m.getUnits());
            list.add(m.getThreshold());

            if (map.isIadsPeriodicEnabled()) {
                list.add(m.isPeriodic());
            }

            list.add(m.getSubframeDivisor());
            list.add(m.getSubframeOffset());
            list.add(m.getSimType());
            list.add(m.getSimValue());
            list.add(m.getComment());

            return list.toArray();
        }

        @Override
        public Measurand deserialize() throws MeasurandFormatException {
            final TelemetryMap map = getMap();

            final int version = map.getVersion();
            final Measurand m = new Measurand();
            final boolean globalIads = map.isIadsPeriodicEnabled();

            int col = 0;

            try {
                m.setName(get(col++, "Name"));
                m.setType(parseType(parseInt(col++, "Type"), version));

                final String sfid = get(col++, "Label");
                if (sfid.trim().isEmpty()) {
                    m.setSubframeDivisor(1);
                    m.setSubframeOffset(0);
                } else {
                    m.setSubframeDivisor(256);
                    m.setSubframeOffset(parseInt(col - 1, "Label", map.getLabelBase()));
                }

                m.setStartBit(parseInt(col++, "Start Bit"));
                if (map.isLengthDisplay()) {
                    m.setLength(parseInt(col++, "Length"));
                } else {
                    m.setEndBit(parseInt(col++, "End Bit"));
                }
                m.setOrder(parseBoolean(col++, "Bit Order") ? BitOrder.LSBFirst : BitOrder.MSBFirst);
                setEngineeringUnits(m);
                // skip the three engineering unit columns read above
                col += 3;
                m.setUnits(get(col++, "Units"));
                m.setThreshold(get(col++, "Threshold").trim().isEmpty() ? 0.0 : parseDouble(col - 1, "Threshold"));
                if (globalIads) {
                    m.setPeriodic(parseBoolean(col++, "Periodic"));
                }
                // skip the frame interval and first frame columns
                col += 2;
                m.setSimType(Simulation.get(parseInt(col++, "Sim Type")));
                m.setSimValue(get(col++, "Sim Value"));

                if (exists(col)) {
                    m.setComment(get(col, "Comments"));
                }
            } catch (final IndexOutOfBoundsException ex) {
                final String msg = "Invalid row " + toString();
                throw new MeasurandFormatException(msg, m, ex);
            } catch (Exception ex) {
                throw new MeasurandFormatException(ex.getLocalizedMessage(), m, ex);
            }

            return m;
        }

        protected void setEngineeringUnits(final Measurand m) throws MissingFieldException, IllegalFieldException {
            final EngineeringUnitType euType = EngineeringUnitType.get(parseInt(6, "Engineering Unit Type"));
            m.setEngineeringUnitsType(euType);

            switch (euType) {
                case Formula: {
                    m.setEngineeringUnitsFormula(get(7, "Engineering Unit Formula"));
                    m.setEngineeringUnitsOffset(parseDouble(8, "Engineering Unit Offset"));
                    break;
                }
                default: {
                    m.setEngineeringUnitsMultiplier(parseDouble(7, "Engineering Unit Multiplier"));
                    m.setEngineeringUnitsOffset(parseDouble(8, "Engineering Unit Offset"));
                    break;
                }
            }
        }
    }
}
