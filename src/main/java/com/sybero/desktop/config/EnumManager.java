/*
 * Maps named GLG record values to labelled choices and builds editable properties for them. A
 * lazily created singleton fills three things in its constructor: a table of value lists keyed by
 * exact record name, a table of loaders for image-based lists, and one combined predicate that
 * decides whether a record counts as an enumeration. createProperty checks that predicate, takes
 * the table list or the loader's list, and wraps it in a GlgEnumProperty. That property turns the
 * record's raw number into one of those choices on read and writes a chosen value's number back on
 * write. The visual editor and renderer draw choices that carry an image as that image.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.EnumProperty;
import com.sybero.config2.properties.EnumProperty.EnumValue;
import com.sybero.config2.properties.EnumPropertyEditor;
import com.sybero.config2.properties.EnumPropertyInfo;
import com.sybero.config2.properties.Property;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.Tag;
import com.sybero.desktop.resources.enums.Loader;
import com.sybero.desktop.resources.enums.linetype.LineTypeLoader;
import com.sybero.desktop.resources.enums.linewidth.LineWidthLoader;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.desktop.util.NumberComparator;
import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class EnumManager
{
    /**
     * GlgEnumProperty passes this editor class to setType, so each enumeration property carries
     * the visual editor class as its type.
     */
    public static final Class VisualEnumHint = VisualEnumPropertyEditor.class;

    /**
     * Choice keyed by an arbitrary Number, such as 0.3, instead of an integer value. Equality and
     * hashing go by that number alone, so two entries with the same number but different names
     * compare equal.
     */
    public static class NumberEnum extends EnumValue
    {
        private final Number value;

        public NumberEnum( Number value, int ordinal, String name )
        {
            super( ordinal, name );
            this.value = value;
        }

        public Number getNumber()
        {
            return value;
        }

        @Override
        public boolean equals( EnumValue value )
        {
            // Only hash codes are compared, so any EnumValue whose hashCode equals the hash of
            // this number counts as equal.
            return value.hashCode() == hashCode();
        }

        @Override
        public boolean equals( Object object )
        {
            // Uses the same hash-code test as the overload above; objects that are not EnumValues,
            // null included, are never equal.
            return object instanceof EnumValue ? ((EnumValue)object).hashCode() == hashCode() : false;
        }

        @Override
        public int hashCode()
        {
            // Delegates to the wrapped Number, so a NumberEnum hashes exactly like its number.
            return value.hashCode();
        }

        /**
         * Null sorts before this entry. Another NumberEnum is ordered by number. An object of
         * exactly the EnumValue class is ordered by getValue() of both sides, not by this entry's
         * number.
         */
        @Override
        public int compareTo( Object object )
        {
            if ( object == null ) {
                return 1;
            }
            else if ( NumberEnum.class == object.getClass() ) {
                return NumberComparator.compareNumbers( getNumber(), ((NumberEnum)object).getNumber() );
            }
            else if ( EnumValue.class == object.getClass() ) {
                return NumberComparator.compareNumbers( getValue(), ((EnumValue)object).getValue() );
            }
            else {
                // Any other class, including other EnumValue subclasses such as VisualEnumValue,
                // compares as equal in order.
                return 0;
                }
        }
    }

    /**
     * Property that shows a record's numeric value as one choice from a fixed list and writes a
     * chosen value back as a number; the lookup table is built once in the constructor and not
     * changed afterwards.
     */
    public static class GlgEnumProperty extends AbstractGlgRecordProperty<EnumValue> implements EnumPropertyInfo
    {
        public static final String HINT_VALUE_MAP = "valueMapReplacement";

        /**
         * Keyed by each choice's number for NumberEnum or by getValue() otherwise. Insertion order
         * is kept so getEnumeration lists choices as given; a repeated key replaces the earlier
         * choice but keeps the earlier position.
         */
        private final LinkedHashMap<Number, EnumValue> enumValueMap = new LinkedHashMap<>();
        /**
         * Orders keys numerically across Number subclasses when an unmatched value has to be
         * snapped onto the table.
         */
        private final NumberComparator comparator = new NumberComparator();

        GlgEnumProperty( GlgRecord record, List<EnumValue> values )
        {
            this( record, null, GlgRecord.getDefaultName( record ), values );
        }

        GlgEnumProperty( GlgRecord record, String hint, String name, List<EnumValue> values )
        {
            super( name, record );

            //
            // Build the map of values for interpretation
            //
            for ( EnumValue ev : values ) {
                if ( ev instanceof NumberEnum ) {
                    enumValueMap.put( ((NumberEnum)ev).getNumber(), ev );
                }
                else {
                    enumValueMap.put( ev.getValue(), ev );
                }
            }

            // Hints are set only after the table is built; every enumeration property reads
            // through to its record and has publication switched off.
            setValue( "hintDisplayName", NaPathUtils.dir( name ), true );
            setValue( "hintReadThrough", Boolean.TRUE );
            setValue( "supportsPublication", Boolean.FALSE );

            setType( VisualEnumHint );
        }

        @Override
        protected EnumValue readRecordValue()
        {
            return computeEnumValue();
        }

        @Override
        protected void setRecordValue( EnumValue enumValue )
        {
            GlgRecord record = getRecord();
            if ( record != null ) {
                // NumberEnum choices are written as their number converted to double, other
                // choices as getValue(). Without a record nothing is written and no error is
                // raised.
                record.setValue( getValuePath(), enumValue instanceof NumberEnum ? ((NumberEnum)enumValue).getNumber().doubleValue() : enumValue.getValue() );
            }
        }

        @Override
        public void set( EnumValue value )
            throws Property.PropertyIOException
        {
            setPropertyValue( value );
        }

        /**
         * Maps the current record value to a choice through computeEnumKey. An empty table yields
         * EnumProperty.Empty without a warning. With a non-empty table and a record, snapping
         * always produces a table key, so the lookup can fail only with no record (key
         * Integer.MAX_VALUE, unless that is a key). That case is logged and reported as an
         * ErrorEnumValue named Unknown.
         */
        protected EnumValue computeEnumValue()
        {
            Number key = computeEnumKey();

            EnumValue value = enumValueMap.isEmpty() ? EnumProperty.Empty : enumValueMap.get( key );
            if ( value == null ) {
                // The exception is only built to carry the message into the log; it is never
                // thrown.
                getLogger().log( Level.WARNING, "{0}, {1}", new Object[] { getDisplayName(), new Property.PropertyValidationException( this, "Unable to interpret " + key ) } );
                value = new EnumProperty.ErrorEnumValue( "Unknown" );
            }

            return value;
        }

        /**
         * Tag information is ignored; values come only from the record.
         */
        @Override
        public void setDataTagInfo( Tag.TagInfo info )
        {
        }

        /**
         * A value that is not a key is snapped onto the table. Below the smallest key it becomes
         * the smallest, above the largest it becomes the largest, and in between it becomes the
         * largest key not above it. With keys 0, 2 and 256, a value of 1 becomes 0 and 300 becomes
         * 256. For Visibility, whose keys are doubles, 0.4 becomes 0.3 and 2.0 becomes 1.0 (On).
         */
        protected Number computeEnumKey()
        {
            GlgRecord record = getRecord();
            Number key;

            // Read as an integer unless the configured keys are not integers
            if ( record == null ) {
                // With no record there is nothing to read, and the snapping step below also needs
                // a record, so this value is looked up as it stands.
                key = Integer.MAX_VALUE;
            }
            else if ( enumValueMap.isEmpty() ) {
                key = record.intValue( getValuePath() );
            }
            else if ( enumValueMap.entrySet().iterator().next().getKey().getClass() == Integer.class ) {
                key = record.intValue( getValuePath() );
            }
            else {
                key = record.doubleValue( getValuePath() );
            }

           // Verify that an offset calculation is required
           if ( record != null && ! enumValueMap.containsKey( key ) ) {
               //Determine whether we need to find an offset based on the property's value.
               // This is done generically by assuming that the minimum & maximum bound the set,
               // and that each value "shifts" the interpretation until the next value.
               //
               List<Number> keys = new LinkedList<>( enumValueMap.keySet() );
               // Sorting is required because the table keeps insertion order, which need not be
               // numeric; GradientType, for example, lists 12 and 13 before 8.
               Collections.sort( keys, comparator );
               Number[] values = keys.toArray( new Number[keys.size()] );

               if ( values.length > 0 ) {
                   if ( comparator.compare( key, values[0] ) < 0 ) {
                       key = values[0];
                   }
                   else if ( comparator.compare( key, values[values.length - 1] ) > 0 ) {
                       key = values[values.length - 1];
                   }
                   else {
                       // Walks upward keeping the last key not greater than the value and stops at
                       // the first larger key. With sorted Visibility keys and value 0.4,
                       // lastGuess rises to 0.3, then 0.5 stops the walk, so the key becomes 0.3.
                       boolean breakIt = false;
                       Number guess = values[0];
                       Number lastGuess = values[0];

                       for ( int i = 1; i < values.length && ! breakIt; ++i ) {
                           guess = values[i];

                           if ( comparator.compare( guess, key ) > 0 ) {
                               breakIt = true;
                               break;
                           }
                           else {
                               lastGuess = guess;
                           }
                       }

                       guess = lastGuess;
                       key = guess;
                   }
               }
            }

            return key;
        }

        // <editor-fold defaultstate="collapsed" desc="EnumPropertyInfo">
        @Override
        public EnumValue getEnumValue()
        {
            return get();
        }

        @Override
        public void setEnumValue( EnumValue value )
            throws Property.PropertyIOException
        {
            set( value );
        }

        @Override
        public EnumValue[] getEnumeration()
        {
            // Returned in table order with one entry per distinct key, so an Unknown Value entry
            // added first by createProperty also comes first here.
            Collection<EnumValue> values = enumValueMap.values();

            return values.toArray( new EnumValue[values.size()] );
        }
        // </editor-fold>

        @Override
        public int size()
        {
            // Counts distinct keys, which can be fewer than the entries in the list given to the
            // constructor.
            return enumValueMap.size();
        }
    }

    private static EnumManager singleton = null;

    /**
     * Created on first call; the class lock makes concurrent first calls share a single instance.
     */
    public static synchronized EnumManager getDefault()
    {
        if ( singleton == null ) {
            singleton = new EnumManager();
        }

        return singleton;
    }

    /**
     * Auto-scale modes whose ordinals are the stored record values; toString gives the label used
     * as the choice name.
     */
    public static enum AutoScale
    {
        Disabled( "Disabled" ),
        Enabled( "Scale (expand only)" ),
        ScaleBuffer( "Scale to Buffer" ),
        ScaleVisible( "Scale Visible" );

        private final String name;

        AutoScale( String name )
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }

        public boolean isEnabled()
        {
            return this != Disabled;
        }

        public EnumValue toEnumValue()
        {
            // Uses the ordinal as the value, so these choices carry the integers 0 to 3 that
            // valueOf(Number) reads back.
            return new EnumValue( ordinal(), toString() );
        }

        /**
         * Truncates the number with intValue() before matching. 0, 1 and 2 map directly, and any
         * other value, whether negative or above 2, becomes ScaleVisible; so 1.9 gives Enabled and
         * 7 gives ScaleVisible. A null argument throws NullPointerException.
         */
        public static AutoScale valueOf( Number ordinal )
        {
            AutoScale value = null;

            switch ( ordinal.intValue() ) {
                case 0:
                    value = Disabled;
                    break;

                case 1:
                    value = Enabled;
                    break;

                case 2:
                    value = ScaleBuffer;
                    break;

                default:
                    value = ScaleVisible;
                    break;
            }

            return value;
        }
    }

    /**
     * Creates an enumeration property for a record
     *
     * @param record - Record to build a property against. Must reference a known enumeration.
     * @return the enumeration property for the record
     * @throws IllegalArgumentException if the record is not a known enumeration
     */
    public GlgPropertyInfo createProperty( GlgRecord record )
    {
        GlgEnumProperty property = null;

        if ( isEnumeration( record ) ) {
            // Copied into a LinkedList because the table lists are fixed-size Arrays.asList lists,
            // some shared between names, and an entry may be added below.
            LinkedList<EnumValue> values = new LinkedList<EnumValue>( getEnumeration( record ) );
            if ( values.isEmpty() ) {
                // Both tables are looked up by exact record name while isEnumeration goes through
                // the predicates, so a record can pass the test and still find neither list,
                // leaving values empty.
                Loader loader = visualenumerations.get( record.getName() );
                if ( loader != null ) {
                    values = new LinkedList<>( loader.load() );
                }
            }

            // Verify that the value is in the list, and add it in if it isn't.
            boolean found = false;
            // Compares each entry's getValue() with the record's current integer value and stops
            // at the first match.
            for ( Iterator<EnumValue> i = values.iterator(); ! found && i.hasNext(); ) {
                found = i.next().getValue() == record.intValue();
            }

            // When the current value has no entry, one labelled Unknown Value is put first, of the
            // same kind as the list's first entry. With an empty list peekFirst() is null,
            // instanceof is false, and the property gets this single plain entry.
            if ( ! found ) {
                values.addFirst( values.peekFirst() instanceof NumberEnum ? new NumberEnum( (double)record.intValue(), record.intValue(), "Unknown Value" )
                                                                          : new EnumValue( record.intValue(), "Unknown Value" ) );
            }

            property = new GlgEnumProperty( record, values );
        }
        else {
            throw new IllegalArgumentException( record.getName() + " is not a known enumeration" );
        }

        return property;
    }

    // Initialize the enumerations
    private final Map<String, List<EnumValue>> enumerations = new HashMap<>();
    /**
     * Loaders for image-based lists, keyed by exact record name; their names are also registered
     * as predicates in the constructor.
     */
    private final Map<String, Loader> visualenumerations = new HashMap<>();
    /**
     * Holds one predicate per collected pattern and per loader name, in registration order.
     */
    private final Collection<Predicate<GlgRecord>> enumerationPredicates = new LinkedList<>();
    /**
     * Built once at the end of the constructor; accepts a record as soon as any predicate does.
     */
    private final Predicate<GlgRecord> anyEnumFilter;

    public boolean isEnumeration( GlgRecord record )
    {
        return anyEnumFilter.test( record );
    }

    /**
     * Unknown names get an empty immutable list, which createProperty copies before changing it.
     */
    private List<EnumValue> getEnumeration( GlgRecord record )
    {
        List<EnumValue> enumeration = enumerations.get( record.getName() );
        return enumeration == null ? Collections.emptyList() : enumeration;
    }

    /**
     * Wraps the pattern in the \A and \z anchors, so as a regular expression it matches only the
     * whole input.
     */
    static String bound( String s )
    {
        return "\\A" + s + "\\z";
    }

    /**
     * Collects pattern strings in insertion order until the constructor turns each into a
     * predicate.
     */
    static class RegexList
    {
        private final List<String> regexes = new LinkedList<>();

        void add( String s )
        {
            regexes.add( s );
        }

        void bounded( String s )
        {
            regexes.add( bound( s ) );
        }

        Collection<String> list()
        {
            return regexes;
        }
    };

    /**
     * Names that share one list instance show the same choices: DrawGrid and DrawCrossHair, the
     * three axis positions, TextScaling and SizeScaling, and Projection and GISProjection.
     * Anchoring stops patterns such as FillType, AxisPosition and Projection from matching inside
     * longer names like BoxFillType, XAxisPosition and GISProjection.
     */
    private EnumManager()
    {
        List<EnumValue> enumList;
        RegexList regexes = new RegexList();

        regexes.bounded( "FillType" );
        enumList = toEnum( 1, "Edge", "Fill", "Fill Edge", "Edge LFill", "Fill Edge LFill" );
        enumerations.put( "FillType", enumList );

        regexes.bounded( "BoxFillType" );
        enumList = toEnum( 0, "None", "Edge", "Fill", "Fill Edge" );
        enumerations.put( "BoxFillType", enumList );

        regexes.add( "DrawGrid" );
        enumList = toEnum( 0, "None", "X", "Y", "XY" );
        enumerations.put( "DrawGrid", enumList );

        regexes.add( "DrawCrossHair" );
        enumerations.put( "DrawCrossHair", enumList );

        regexes.bounded( "AutoScale" );
        // Built from the enum, so the stored values equal AutoScale ordinals and valueOf(Number)
        // can map them back.
        enumerations.put( "AutoScale", Arrays.asList( AutoScale.Disabled.toEnumValue(), AutoScale.Enabled.toEnumValue(), AutoScale.ScaleBuffer.toEnumValue(),
                                                     AutoScale.ScaleVisible.toEnumValue() ) );

        regexes.add( "GradientType" );
        // These values are neither contiguous nor sorted; the table keeps this order for display,
        // and computeEnumKey sorts a copy when snapping.
        enumerations.put( "GradientType", Arrays.asList( new EnumValue( 0, "None" ), new EnumValue( 2, "Acyclic Linear" ), new EnumValue( 3, "Inversed Acyclic" ),
                                                         new EnumValue( 4, "Cyclic Linear" ), new EnumValue( 5, "Inversed Cyclic" ), new EnumValue( 6, "Conical" ),
                                                         new EnumValue( 7, "Inversed Conical" ), new EnumValue( 12, "Conical ABS" ), new EnumValue( 13, "Inversed Conical ABS" ),
                                                         new EnumValue( 8, "Spherical" ), new EnumValue( 9, "Inversed Spherical" ), new EnumValue( 10, "Elliptical" ),
                                                         new EnumValue( 11, "Inversed Elliptical" ), new EnumValue( 256, "Line Width" ), new EnumValue( 768, "Inversed Line Width" ) ) );

        regexes.add( "PlotType" );
        enumerations.put( "PlotType",
                          Arrays.asList( new EnumValue( 1, "Line" ), new EnumValue( 2, "Step" ), new EnumValue( 3, "Bar" ), new EnumValue( 4, "Floating Bar" ),
                                         new EnumValue( 32, "Markers" ), new EnumValue( 33, "Line Markers" ), new EnumValue( 34, "Step Markers" ) ) );

        regexes.add( "Visibility" );
        // The numbers are double literals, so this table's keys are Double and computeEnumKey
        // reads the record with doubleValue.
        enumerations.put( "Visibility", Arrays.asList( new NumberEnum( 1.0, 0, "On" ), new NumberEnum( 0.0, 1, "Off" ), new NumberEnum( 0.3, 2, "+0.3" ),
                                                       new NumberEnum( 0.5, 3, "+0.5" ), new NumberEnum( 0.7, 4, "+0.7" ), new NumberEnum( -0.7, 5, "-0.7" ),
                                                       new NumberEnum( -0.5, 6, "-0.5" ), new NumberEnum( -0.3, 7, "-0.3" ) ) );

        enumList = Arrays.asList( new EnumValue( 0, "Horizontal Above-Top" ), new EnumValue( 1, "Horizontal Below-Top" ),
                                  new EnumValue( 2, "Horizontal Above-Center" ), new EnumValue( 3, "Horizontal Below-Center" ),
                                  new EnumValue( 4, "Horizontal Above-Bottom" ), new EnumValue( 5, "Horizontal Below-Bottom" ),
                                  new EnumValue( 8, "Vertical Left/Left" ), new EnumValue( 9, "Vertical Left/Right" ), new EnumValue( 10, "Vertical Center/Left" ),
                                  new EnumValue( 11, "Vertical Center/Right" ), new EnumValue( 12, "Vertical Right/Left" ), new EnumValue( 13, "Vertical Right/Right" ) );
        enumerations.put( "YAxisPosition", enumList );
        regexes.add( "YAxisPosition" );

        regexes.bounded( "AxisPosition" );
        enumerations.put( "AxisPosition", enumList );

        enumerations.put( "XAxisPosition", enumList );
        regexes.add( "XAxisPosition" );

        enumList = Arrays.asList( new EnumValue( 1, "Ruler" ), new EnumValue( 2, "Center Ruler" ), new EnumValue( 0, "Range" ),
                                  new EnumValue( 3, "Local Time Scroll" ), new EnumValue( 14, "UTC Time Scroll" ), new EnumValue( 4, "Relative Time Scroll" ),
                                  new EnumValue( 5, "Index Scroll" ), new EnumValue( 6, "Center Index Scroll" ), new EnumValue( 7, "Value Scroll" ), new EnumValue( 8, "Ruler Scroll" ),
                                  new EnumValue( 9, "Center Ruler Scroll" ), new EnumValue( 10, "Local Time Ruler Scroll" ), new EnumValue( 15, "UTC Time Ruler Scroll" ), new EnumValue( 11, "Relative Time Ruler Scroll" ),
                                  new EnumValue( 12, "Index Ruler Scroll" ), new EnumValue( 13, "Center Index Ruler Scroll" ) );
        enumerations.put( "XAxisType", enumList );
        regexes.add( "XAxisType" );

        regexes.bounded( "FilterType" );

        // PLOT_FILTER_MIN_MAX is declared further down, but static fields are set when the class
        // is initialised, before any instance exists, so it is not null here.
        enumerations.put( "FilterType", Arrays.asList( new EnumValue( 0, "None" ), PLOT_FILTER_MIN_MAX, new EnumValue( 2, "Average" ), new EnumValue( 3, "Discard" ) ) );

        regexes.add( "OpenType" );
        enumerations.put( "OpenType", Arrays.asList( new EnumValue( 0, "Closed" ), new EnumValue( 1, "Open" ) ) );

        regexes.bounded( "ArcFillType" );
        enumerations.put( "ArcFillType", Arrays.asList( new EnumValue( 0, "Chord" ), new EnumValue( 1, "Sector" ), new EnumValue( 2, "Band" ) ) );

        regexes.add( "LogType" );
        enumerations.put( "LogType", Arrays.asList( new EnumValue( 0, "Linear" ), new EnumValue( 1, "Logarithmic" ) ) );

        regexes.bounded( "TextScaling" );
        enumList = Arrays.asList( new EnumValue( 0, "None" ), new EnumValue( 1, "Zoom" ), new EnumValue( 2, "Resize" ), new EnumValue( 3, "Zoom Resize" ) );
        enumerations.put( "TextScaling", enumList );

        regexes.bounded( "SizeScaling" );
        enumerations.put( "SizeScaling", enumList );

        regexes.bounded( "TextDirection" );
        enumerations.put( "TextDirection", Arrays.asList( new EnumValue( 0, "Horizontal" ), new EnumValue( 1, "Vertical" ), new EnumValue( 2, "Vertical Right" ), new EnumValue( 3, "Vertical Left" ) ) );

        regexes.bounded( "FillDirection" );
        enumerations.put( "FillDirection", Arrays.asList( new EnumValue( 90, "Up" ), new EnumValue( 270, "Down" ), new EnumValue( 180, "Left" ), new EnumValue( 0, "Right" ), new EnumValue( 45, "Angle" ) ) );

        regexes.bounded( "Projection" );
        enumList = Arrays.asList( new EnumValue( 1, "Rectangular" ), new EnumValue( 2, "Orthographic" ) );
        enumerations.put( "Projection", enumList );

        regexes.bounded( "GISProjection" );
        enumerations.put( "GISProjection", enumList );

        // Set up the filters
        regexes.list().forEach( ( String entry ) -> {
            // Each collected pattern, anchored or not, becomes one predicate.
            enumerationPredicates.add( new GlgRecord.RecordStringPredicate( entry ) );
        } );

        // Add in the enum UIs
        visualenumerations.put( "LineWidth", new LineWidthLoader() );
        visualenumerations.put( "LineType", new LineTypeLoader() );

        // Loader names are added as given, without anchors, after all table patterns.
        visualenumerations.keySet().forEach( ( name ) -> enumerationPredicates.add( new GlgRecord.RecordStringPredicate( name ) ) );

        // build the final global filter
        anyEnumFilter = enumerationPredicates.stream().reduce( (Predicate<GlgRecord>)( record ) -> {
            // Always-false identity for the OR reduction, so with no predicates no record counts
            // as an enumeration.
            return false;
        }, Predicate::or );
    }

    /**
     * Each choice's value is its argument's index in args, and iteration begins at index
     * ordinalBase; toEnum(0, "None", "X", "Y", "XY") gives 0 None, 1 X, 2 Y and 3 XY.
     */
    protected static List<EnumValue> toEnum( int ordinalBase, String... args )
    {
        List<EnumValue> rval = new ArrayList<>( args.length );

        for ( int i = ordinalBase; i < args.length; ++i ) {
            rval.add( new EnumValue( i, args[i] ) );
        }

        return rval;
    }

    public static final EnumValue PLOT_FILTER_MIN_MAX = new EnumValue( 1, "Min/Max" );

    /**
     * Choice carrying an icon, which VisualEnumRenderer draws in place of the name.
     */
    public static final class VisualEnumValue extends EnumValue
    {
        private final ImageIcon image;

        public VisualEnumValue( ImageIcon image, int value )
        {
            this( image, value, "" );
        }

        public VisualEnumValue( ImageIcon image, int value, String name )
        {
            super( value, name );

            this.image = image;
        }

        public ImageIcon getImage()
        {
            return image;
        }
    }

    public static class VisualEnumPropertyEditor extends EnumPropertyEditor
    {
        public VisualEnumPropertyEditor()
        {
            // Installs the renderer that draws VisualEnumValue entries as images.
            setRenderer( new VisualEnumRenderer() );
        }

        @Override
        protected void updateEditor( Object ovalue )
        {
            super.updateEditor( ovalue );
        }
    }

    public static class VisualEnumRenderer extends DefaultListCellRenderer
    {
        public VisualEnumRenderer()
        {
            super();

            ComponentUtils.fixMinSize( this, 10, 20 );
        }

        @Override
        public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus )
        {
            // The exact-class test covers every VisualEnumValue because that class is final. Its
            // icon is passed on, and DefaultListCellRenderer shows an Icon with empty text. Other
            // values keep their toString text, and null gives an empty cell.
            Object displayObject = value == null ? null : value.getClass() == VisualEnumValue.class ? ((VisualEnumValue)value).getImage() : value;
            return super.getListCellRendererComponent( list, displayObject, index, isSelected, cellHasFocus );
        }
    }
}
