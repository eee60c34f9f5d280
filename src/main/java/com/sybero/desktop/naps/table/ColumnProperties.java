/*
 * Holds the per-column settings of a NAPS table: name, number-format pattern, ValueFormat,
 * publication type and a number base, kept as parallel arrays indexed by column. The arrays are
 * the primary state; remap rebuilds from them a name-keyed map and an ordered list of Info
 * objects, which are transient and recreated after deserialization. Column setters write both the
 * array slot and the matching Info, so the two views stay in step without a remap. A guard flag
 * stored among the named hints stops remap from running while reconfigure rewrites the arrays.
 * Instances are built empty, by copying, from Info values, or from a JSON object whose "data"
 * array holds one Info per column, and they serialize back to that same JSON shape.
 */
package com.sybero.desktop.naps.table;

import com.sybero.RemotingException;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.ValueFormat;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.naps.PublicationType;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

public class ColumnProperties implements Serializable, Cloneable, JsonSupplier, ConfigurationUtilities.Hintable
{
    private static final long serialVersionUID = 42894462344961l;

    /**
     * List of publication names in column order
     */
    private String[] saPublicationName = new String[0];
    /**
     * List of number bases for the columns
     */
    @Deprecated
    private int[] iaNumberBase = new int[0];

    /**
     * List of number formats for the columns
     */
    private String[] saNumberFormat = new String[0];
    /**
     * List of publication types for the columns
     */
    private PublicationType[] oaPublicationType = new PublicationType[0];

    /*
     * Named hints; also holds the remap guard
     */
    private Map<String, Object> hints = null;

    /**
     * Display format per column; ColumnProperties(Info...) and setFormat keep iaNumberBase in line
     * with each format's base.
     */
    private ValueFormat[] formats = new ValueFormat[0];


    /**
     * Construct an instance that contains no publication details
     */
    public ColumnProperties()
    {
        // Only this constructor creates the map and list eagerly; the others leave that to remap.
        this.mapped = new HashMap<>();
        this.collection = new ArrayList<>();
    }

    /**
     * Construct an instance that is a copy of the given instance
     *
     * @param source The source from which to copy
     */
    public ColumnProperties(ColumnProperties source)
    {
        // reset sizes every array to the source's name count and fills defaults, then copyTo
        // overwrites each slot, so the source's name array decides the copy's length.
        reset(source.saPublicationName);
        copyTo(source.saPublicationName, this.saPublicationName);
        copyTo(source.iaNumberBase, this.iaNumberBase);
        copyTo(source.saNumberFormat, this.saNumberFormat);
        copyTo(source.oaPublicationType, this.oaPublicationType);
        copyTo(source.formats, this.formats);
        if (source.hints != null) this.hints = new HashMap<>(source.hints);
        remap();
    }
    public ColumnProperties(Info... infos)
    {
        // The number base of each column comes from its ValueFormat; remap then builds fresh Infos
        // from the arrays instead of keeping the given ones.
        int l=infos.length;
        saPublicationName = new String[l];
        iaNumberBase = new int[l];
        saNumberFormat = new String[l];
        oaPublicationType = new PublicationType[l];
        formats = new ValueFormat[l];
        for (int i=0;i<l;i++)
        {
            Info info = infos[i];
            saPublicationName[i] = info.getName();
            saNumberFormat[i] = info.getNumberFormat();
            formats[i] = info.getFormat();
            oaPublicationType[i] = info.getType();
            iaNumberBase[i] = formats[i].getBase();
        }
        remap();
    }
    public ColumnProperties(JsonValue value) throws JsonSerializationException
    {
        this();
        // The value must be an object holding a "data" array of Info objects.
        JsonArray array = JsonUtils.requireArray((JsonUtils.requireObject(value)).getJsonArray("data"));
        this.collection = new ArrayList<>(array.size());
        for (JsonValue value1: array)
        {
            this.collection.add(new Info(value1));
        }
        // The arrays are filled here, then the map and collection are rebuilt from them.
        unmap(this.collection);
        // remap replaces the parsed Infos, so each column's index becomes its position and an
        // "index" read from JSON is not kept; an entry written with index 7 in the first slot ends
        // up with index 0.
        remap();
    }

    @Override
    public synchronized JsonValue getJsonValue()
    {
        // Rebuilds the Infos from the arrays first so the output follows the arrays; if their
        // lengths differ, remap leaves the list empty and "data" is an empty array.
        remap();
        Info[] info = toArray();
        JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder();
        JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        for (Info i : info)
        {
            arrayBuilder.add(i.getJsonValue());
        }
        builder.add("data", arrayBuilder.build());
        return builder.build();
    }

    /**
     * Get the names of the used cols, in the order then used in the data display
     *
     * @return The list of names
     */
    public Collection<String> getPublicationNames()
    {
        return Arrays.asList(this.saPublicationName);
    }

    public synchronized Info getInfo(String publicationName)
    {
        return getMappedInfo().get(publicationName);
    }

    public synchronized Info getInfo(int index)
    {
        return this.collection.get(index);
    }

    public synchronized Info[] toArray()
    {
        return this.collection.toArray(new Info[0]);
    }

    /**
     * With an empty or absent map the name is found by binary search over the name array;
     * otherwise the map's Info gives the index, and a name missing from the map falls back to the
     * same search, where Arrays.binarySearch returns a negative value when nothing is found.
     */
    public synchronized int indexOf(String name)
    {
        if (mapped == null || mapped.isEmpty())
        {
            return Arrays.binarySearch(this.saPublicationName, name);                    // available set
        }
        else
        {
            Info info = mapped.get(name);
            if (info != null) return info.getIndex();
        }
        return Arrays.binarySearch(this.saPublicationName, name);                    // available set
    }

    /**
     * Creates the hints map on the first write; the remap guard itself is stored here under
     * "remapKey".
     */
    @Override
    public void setValue(String key, Object data)
    {
        if (hints == null) hints = new HashMap<>();
        hints.put(key, data);
    }

    @Override
    public Object getValue(String key)
    {
        return hints == null ? null : hints.get(key);
    }

    /**
     * Returns a new list of hint keys, which includes "remapKey" once the guard exists, and is
     * empty when no hint was ever set.
     */
    public Collection<String> getHints()
    {
        return hints == null ? new ArrayList<>() : new ArrayList<>(hints.keySet());
    }

    public String getPublicationName(int col)
    {
        return this.saPublicationName[col];
    }

    public ValueFormat getFormat(int col)
    {
        return this.formats[col];
    }

    /**
     * Writes the array slots and the column's Info together so no remap is needed; getInfo(col)
     * reads the Info list, so that list must already hold this column.
     */
    public void setFormat(int col, ValueFormat format)
    {
        Info info = getInfo(col);
        this.iaNumberBase[col] = format.getBase();
        this.formats[col] = format;
        info.setFormat(format);
    }

    /**
     * Integer types and OCTET_SEQUENCE never allow editing the pattern; any other type, or a null
     * type, allows it only in Decimal format. A REAL64 column in Decimal is editable, but in
     * Binary it is not.
     */
    public boolean isNumberFormatEditable(int col)
    {
        boolean editable;
        PublicationType type = getPublicationType(col);
        if (type == null)
        {
            editable = getFormat(col) == ValueFormat.Decimal;
        }
        else
        {
            switch (type)
            {
                case INT8:
                case INT16:
                case INT32:
                case INT64:
                case OCTET_SEQUENCE:
                    editable = false;
                    break;
                default:
                    editable = getFormat(col) == ValueFormat.Decimal;
                    break;
            }
        }
        return editable;
    }

    public String getNumberFormat(int col)
    {
        return this.saNumberFormat[col];
    }

    public void setNumberFormat(int col, String format)
    {
        this.saNumberFormat[col] = format;
        Info info = getInfo(col);
        info.setNumberFormat(format);
    }

    public PublicationType getPublicationType(int col)
    {
        return this.oaPublicationType[col];
    }

    /**
     * Only a change into OCTET_SEQUENCE also resets the format, to the configured byte-array
     * default; setting OCTET_SEQUENCE on a column that already has it keeps the current format.
     */
    public void setPublicationType(int col, PublicationType type)
    {
        Info info = getInfo(col);
        PublicationType oldType = info.getType();
        this.oaPublicationType[col] = type;
        // Info format is updated only on a change into OCTET_SEQUENCE. The Info type always follows
        // the array.
        if (oldType != type && type == PublicationType.OCTET_SEQUENCE)
        {
            this.formats[col] = getOctetDefault();
            info.setFormat(this.formats[col]);
        }
        info.setType(type);
    }

    public void setPublicationType(int col, PublicationConnectionEvent connectionEvent)
    {
        // Uses the type of the event's new value and does nothing when that value is null.
        Optional.ofNullable(connectionEvent.getNewValue()).ifPresent(p-> setPublicationType(col, p.getType()));
    }


    /**
     * Reports 0 if any of the four arrays is null, otherwise the longest of them, so lengths 3, 3,
     * 3 and 2 give 3. iaNumberBase is not considered.
     */
    public synchronized int size()
    {
        if (anyNull(saPublicationName, this.formats, this.saNumberFormat, this.oaPublicationType)) return 0;
        return max(this.saPublicationName, this.formats, this.saNumberFormat, this.oaPublicationType);
    }

    public synchronized boolean isEmpty()
    {
        return size() < 1;
    }

    /**
     * Covers the same four arrays as equals; iaNumberBase and hints take part in neither.
     */
    @Override
    public synchronized int hashCode()
    {
        int hash = 5;
        hash = 37 * hash + Arrays.hashCode(this.saPublicationName);
        hash = 37 * hash + Arrays.hashCode(this.saNumberFormat);
        hash = 37 * hash + Arrays.hashCode(this.oaPublicationType);
        hash = 37 * hash + Arrays.hashCode(this.formats);
        return hash;
    }

    @Override
    public synchronized boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final ColumnProperties other = (ColumnProperties) obj;
        if (!Arrays.equals(this.saPublicationName, other.saPublicationName)) return false;
        if (!Arrays.equals(this.formats, other.formats)) return false;
        if (!Arrays.equals(this.saNumberFormat, other.saNumberFormat)) return false;
        if (!Arrays.equals(this.oaPublicationType, other.oaPublicationType)) return false;
        return true;
    }

    @Override
    public String toString()
    {
        return getJsonValue().toString();
    }

    /**
     * reset and remap first give every name a default column (pattern "0.00", Decimal, no type).
     * The guard is then turned off so no remap can rebuild Infos from half-updated arrays, and
     * each column takes its type from ptg and, when ifc returns an Info for that name, its pattern
     * and format. The finally block re-enables remapping even if ptg throws, leaving later columns
     * at their defaults.
     */
    public synchronized void reconfigure(String[] names, Function<String, Info> ifc, PublicationTypeGetter ptg)
                                                            throws UnsupportedOperationException, RemotingException
                                                            
    {
        try
        {
            reset(names);                       // pretty much sets sizes only, and no real format info
            remap();
            remapTest().set(false);
            for (int i = 0; i < names.length; i++)
            {
                setPublicationType(i, ptg.get(names[i]));
                Info info = ifc.apply(names[i]);
                if (info != null)
                {
                    setNumberFormat(i, info.getNumberFormat());
                    setFormat(i, info.getFormat());
                }
            }
        }
        finally
        {
            remapTest().set(true);
        }
    }

    /**
     * A null source yields zero columns. Every array is resized to the source length and filled
     * with defaults: base 10, pattern "0.00", null type and Decimal format. The name array is a
     * copy, so later changes to the caller's array do not reach it.
     */
    private void reset(String[] source)
    {
        String[] temps = Optional.ofNullable(source)
                                 .orElseGet( () -> new String[0] );
        int len = temps.length;
        this.saPublicationName = Arrays.copyOf(temps, len);
        this.iaNumberBase = new int[len];
        Arrays.fill(this.iaNumberBase, 10);
        this.saNumberFormat = new String[len];
        Arrays.fill(this.saNumberFormat, "0.00");
        this.oaPublicationType = new PublicationType[len];
        Arrays.fill(this.oaPublicationType, null);
        this.formats = new ValueFormat[len];
        Arrays.fill(this.formats, ValueFormat.Decimal);
    }


    /**
     * Builds the map on first use and returns a read-only view, so callers cannot alter the name
     * index directly.
     */
    private Map<String, Info> getMappedInfo()
    {
        if (mapped == null)
        {
            remap();
        }
        return Collections.unmodifiableMap(mapped);
    }

    /**
     * compareAndSet lets one call through and turns nested or guarded calls into no-ops, and the
     * finally block reopens the guard. The map and list are cleared first, so when the four arrays
     * differ in length both stay empty. A duplicate name leaves the map holding only the last
     * column with that name while the list keeps every column.
     */
    private void remap() throws IllegalStateException
    {
        if (remapTest().compareAndSet(true, false))
        {
            try
            {
                if (this.mapped == null) this.mapped = new HashMap<>();
                if (this.collection == null) this.collection = new ArrayList<>();
                this.mapped.clear();
                this.collection.clear();
                if (sameLength(this.saPublicationName, this.formats, this.saNumberFormat, this.oaPublicationType))
                {
                    for (int i = 0; i < this.saPublicationName.length; i++)
                    {
                        Info info = new Info(i, this.saPublicationName[i],
                                                  this.saNumberFormat[i],
                                                  this.formats[i],
                                                  this.oaPublicationType[i]);
                        this.mapped.put(this.saPublicationName[i], info);
                        this.collection.add(info);
                    }
                }
            }
            finally
            {
                remapTest().set(true);
            }
        }
    }

    /**
     * Copies each Info's fields into freshly sized arrays in list order; the number base is not
     * taken from the Infos and is 10 for every column.
     */
    private void unmap(ArrayList<Info> collection)
    {

        int l = collection.size();
        this.saPublicationName = new String[l];
        this.saNumberFormat = new String[l];
        this.oaPublicationType = new PublicationType[l];
        this.formats = new ValueFormat[l];
        this.iaNumberBase = new int[l];
        Arrays.fill(this.iaNumberBase, 10);
        for (int i = 0; i < collection.size(); i++)
        {
            Info info = collection.get(i);
            this.saPublicationName[i] = info.getName();
            this.saNumberFormat[i] = info.getNumberFormat();
            this.oaPublicationType[i] = info.getType();
            this.formats[i] = info.getFormat();
        }
    }
    /**
     * Derived views rebuilt by remap; being transient, readObject has to recreate them.
     */
    private transient Map<String, Info> mapped;
    private transient ArrayList<Info> collection;

    /**
     * Get the guard that prevents re-entrant remapping, creating it as a hint on first use.
     * @return The guard; true when remapping is allowed
     */
    private synchronized AtomicBoolean remapTest()
    {
        // Created on first call with remapping allowed.
        AtomicBoolean test = (AtomicBoolean) getValue("remapKey");
        if (test == null)
        {
            test = new AtomicBoolean(true);
            setValue("remapKey", test);
        }
        return test;
    }

    /**
     * Reads the byte-array format name from global settings and parses it as a ValueFormat, with
     * ASCII as the fallback handed to safelyGet.
     */
    static private ValueFormat getOctetDefault()
    {
        return
               DesktopUtils.safelyGet(() -> ValueFormat.valueOf(GlobalSettings.getSetting("General.Formats..byteArray")), ValueFormat.ASCII);
    }

    /**
     * A missing type array becomes one null type per name. A missing format array is derived from
     * each column's number base: 2 gives Binary, 8 Octal, 16 the byte-array default, and any other
     * base gives ASCII for OCTET_SEQUENCE and Decimal otherwise; base 10 on an INT32 column
     * becomes Decimal. remap then rebuilds the transient map and list.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        if (oaPublicationType == null)
        {
            oaPublicationType = new PublicationType[saPublicationName.length];
            Arrays.fill(oaPublicationType, null);
        }
        if (this.formats == null)
        {
            this.formats = new ValueFormat[this.saPublicationName.length];
            for(int i=0;i<this.saPublicationName.length;i++)
            {
                int base = this.iaNumberBase[i];
                PublicationType type = oaPublicationType[i];
                ValueFormat format;
                switch (base)
                {
                    case 2:
                        format = ValueFormat.Binary;
                        break;
                    case 16:
                        format = getOctetDefault();
                        break;
                    case 8:
                        format = ValueFormat.Octal;
                        break;
                    default:
                        if (type != null && type == PublicationType.OCTET_SEQUENCE)
                        {
                            format = ValueFormat.ASCII;
                        }
                        else
                        {
                            format = ValueFormat.Decimal;
                        }
                        break;
                }
                this.formats[i] = format;
            }
        }
        remap();
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }
      

    /**
     * Copies as many elements as the target holds, so the source must be at least that long.
     */
    static <T> void copyTo(T[] from, T[] to)
    {
        for (int i = 0; i < to.length; i++) to[i] = from[i];
    }

    static void copyTo(int[] from, int[] to)
    {
        for (int i = 0; i < to.length; i++) to[i] = from[i];
    }
    static void copyTo(boolean[] from, boolean[] to)
    {
        for (int i=0;i<to.length;i++) to[i] = from[i];
    }
    /**
     * Returns the greatest length among the arrays, or 0 when none are given.
     */
    static int max(Object[]... objects)
    {
        int max = 0;
        for (Object[] o:objects) max = Math.max(max, o.length);
        return max;
    }

    /**
     * Stops at the first null array; true if any array is null.
     */
    static boolean anyNull(Object[]... objects)
    {
        boolean any = false;
        for (int i = 0; i<objects.length && !any; i++)
        {
            any = objects[i] == null;
        }
        return any;
    }

    /**
     * True when every array is non-null and matches the first one's length; an empty argument list
     * counts as matching.
     */
    static boolean sameLength(Object[]... objects)
    {
        boolean same = true;
        int len = (objects.length > 0) ? objects[0].length : -1;
        for (int i=0;i<objects.length && len >= 0 && same;i++)
        {
            same = (objects[i] != null && len == objects[i].length);
        }
        return same;
    }

    /**
     * One column's settings. Name and index are fixed; format, pattern and type change only
     * through the enclosing class, and every access is synchronized on the Info.
     */
    static public class Info implements JsonSupplier
    {
        public Info(int index, String name, String numberFormat, ValueFormat format, PublicationType type)
        {
            this.name = name;
            this.index = index;
            this.numberFormat = numberFormat;
            this.format = format;
            this.type = type;
        }

        public Info(JsonValue value) throws JsonSerializationException
        {
            JsonObject obj = JsonUtils.requireObject(value);
            this.name = JsonUtils.requireString(obj, "name").getString();
            // Missing fields take defaults: index -1, Decimal format, REAL64 type and pattern
            // "0.00"; only the name is required. Format and type names go through enum valueOf, so
            // an unknown name throws IllegalArgumentException.
            this.index = JsonUtils.asNumber(obj, "index").orElseGet(()-> Json.createValue(-1)).intValue();
            JsonString s = obj.getJsonString("format");
            this.format = ((s == null) ? ValueFormat.Decimal : ValueFormat.valueOf(s.getString()));
            s = obj.getJsonString("type");
            this.type = (s == null) ? PublicationType.REAL64 : PublicationType.valueOf(s.getString());
            this.numberFormat = JsonUtils.asString(obj, "numberformat").orElseGet( ()-> Json.createValue("0.00") ).getString();
        }

        private synchronized void setNumberFormat(String format)
        {
            this.numberFormat = format;
        }

        private synchronized void setFormat(ValueFormat format)
        {
            this.format = format;
        }

        private synchronized void setType(PublicationType type)
        {
            this.type = type;
        }

        @Override
        public JsonValue getJsonValue()
        {
            // Writes the same five keys that the JSON constructor reads.
            return JsonUtils.createObjectBuilder().add("name", getName())
                                                  .add("index", getIndex())
                                                  .add("format", getFormat())
                                                  .add("type", getType())
                                                  .add("numberformat", getNumberFormat()).build();
        }

        @Override
        public String toString()
        {
            return getJsonValue().toString();
        }

        public synchronized String getName()
        {
            return name;
        }

        public synchronized PublicationType getType()
        {
            return type;
        }

        public synchronized int getIndex()
        {
            return this.index;
        }

        public synchronized String getNumberFormat()
        {
            return numberFormat;
        }

        public synchronized ValueFormat getFormat()
        {
            return format;
        }
        private final String name;
        private final int index;
        private String numberFormat;
        private ValueFormat format;
        private PublicationType type;
    }

    @FunctionalInterface
    public static interface PublicationTypeGetter
    {
        PublicationType get(String name) throws RemotingException, UnsupportedOperationException;
    }
}
