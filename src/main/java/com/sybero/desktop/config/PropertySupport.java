/*
 * Turns GLG records into property-sheet entries and supplies the helper property, editor,
 * comparator and listener types used around them. The factory methods copy the records and pass
 * each one to factoryOne, which picks a property class from the record's data type and from name
 * patterns: color, boolean, enumeration or bitmask. Bitmask properties carry hints that name
 * BitmaskEditor, its launcher and the bit values; BitmaskEditor reads those same hint keys back in
 * setProperty. The pattern maps are static state filled by the static initializer, and
 * bitmaskFilter is built only after every pattern has been registered.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.CustomPropertyEditor;
import com.sybero.config2.properties.CustomPropertyEditorLauncher;
import com.sybero.config2.properties.EnumProperty;
import com.sybero.config2.properties.IntegerPropertyInfo;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.config2.properties.editors.SafeReadonlyEditor;
import com.sybero.desktop.glg.DataType;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.widgets.SiblingLookup;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.ui.TimerManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.RandomAccess;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds only static members and nested types; the private constructor at the end keeps it from
 * being instantiated.
 */
public class PropertySupport {

    /**
     * When this {@link PropertyInfo} hint is set to "true", the type of the property value should not be relied on.
     */
    @HintType(type=Boolean.class)
    public static final String HINT_NO_TYPE = "hintNoType";

    /**
     * Hint holding the names of hints which must be synchronized onto the sibling properties after this property
     * has been updated.
     */
    public static final String HINT_POST_OP = "postOpSiblingHintSyncRequired";

    /**
     * Runs the action on the master first and then on each sibling; the identity check skips the
     * master if it also appears among its siblings, so it is never handled twice. A null master
     * does nothing.
     */
    public static void applyToFamily(final GlgPropertyInfo<?> master, final Consumer<GlgPropertyInfo> action) {
        if (master != null) {
            action.accept(master);
            // Siblings are visited in the order getSiblings returns them.
            for (final GlgPropertyInfo sibling : master.getSiblings()) {
                if (sibling != master) action.accept(sibling);
            }
        }
    }

    /**
     * A read-only {@link PropertyInfo} whose rendered value is taken from the given {@link Supplier}, shown with
     * a {@link DynamicSafeReadonlyEditor} which requests a fresh value on every {@link TimerManager} tick.
     * Its applicability follows the delegate property.
     */
    public static class UpdatingSafeProperty extends Property implements Observer {

        /**
         * The wrapped property; it supplies the display name, the default value, toString and the
         * applicability state that this property mirrors.
         */
        private final PropertyInfo delegate;
        private final Supplier<Object> valueSupplier;

        /**
         * The display name is taken from the delegate once, at construction. Registering as an
         * observer and copying the current applicability keeps both properties in step from the
         * start.
         */
        public UpdatingSafeProperty(final PropertyInfo delegate, final Supplier<Object> valueSupplier) {
            super(delegate.getDisplayName(), LoggingManager.getDefault().standard());
            this.delegate = delegate;
            this.valueSupplier = valueSupplier;
            // The editor-builder hint makes the property sheet render this property with
            // DynamicSafeReadonlyEditor, which polls getPropertyValue on each timer tick.
            setValue("hintPropertyEditorBuilder", new PropertyEditor.DefaultEditorBuilder(DynamicSafeReadonlyEditor.class));
            delegate.addObserver(this);
            setApplicable(delegate.isApplicable());
        }

        @Override
        public void update(Observable o, Object arg) {
            // Only the "hintApplicable" notification is mirrored; other changes on the delegate
            // are ignored.
            if("hintApplicable".equals(arg)) setApplicable(delegate.isApplicable());
        }

        /**
         * Detaches from the delegate after the base disposal, so a disposed property no longer
         * reacts to the delegate's changes.
         */
        @Override
        public synchronized void dispose() {
            super.dispose();
            delegate.deleteObserver(this);
        }

        /**
         * Deleting is a no-op for this read-only view.
         */
        public void delete() {}


        @Override
        public String toString() {
            return delegate.toString();
        }

        /**
         * Calls the supplier on every read, so each call can return a newer value than the last.
         */
        public Object getPropertyValue() { return valueSupplier.get(); }
        /**
         * The default value is the delegate's text form, and restoring the default does nothing.
         */
        protected Object getDefaultPropertyValue() { return delegate.toString(); }
        protected void restoreDefaultImpl() {}
    }

    /**
     * Read-only editor that refreshes itself while it is shown on screen, on each tick of the
     * shared TimerManager.
     */
    public static class DynamicSafeReadonlyEditor extends SafeReadonlyEditor implements ChangeListener {
        @Override
        public void addNotify() {
            // Removing the listener before adding it means a repeated addNotify still leaves a
            // single registration, so one tick causes only one refresh.
            super.addNotify();
            TimerManager timerManager = TimerManager.getDefault();
            timerManager.removeListener(this);
            timerManager.addListener(this);
        }
        @Override
        public void removeNotify() {
            // Unregisters when the editor leaves the component tree, so hidden editors stop
            // refreshing and are not kept alive by the timer.
            super.removeNotify();
            TimerManager.getDefault().removeListener(this);
        }
        @Override
        public void stateChanged(ChangeEvent e) {
            // Each timer tick calls the inherited update(), which reads the value again through
            // getPropertyValue.
            update();
        }
        // Support Supplier re-runs so each refresh will provide an updated value
        public Object getPropertyValue(PropertyInfo p) throws Property.PropertyIOException {
            try {
                // Reads straight from the property's supplier. A null property yields null, and
                // any property that is not an UpdatingSafeProperty fails the cast, which is
                // rethrown as a PropertyIOException.
                return p == null ? null : ((UpdatingSafeProperty) p).getPropertyValue();
            } catch (ClassCastException cce) {
                throw new Property.PropertyIOException(cce);
            }
        }
    }

    /**
     * Custom editor launcher with a bold Arial 14 point edit button.
     */
    public static class CustomPropertyEditorLauncherEx extends CustomPropertyEditorLauncher {
        /**
         * editButton comes from the base launcher; only its font is changed.
         */
        public CustomPropertyEditorLauncherEx() {
            editButton.setFont(new Font("Arial", Font.BOLD, 14));
        }
    }

    /**
     * Detects Property names which include "Color" in their name, so they are given a color property.
     */
    private static final Predicate<String> ColorPredicate = Pattern.compile(".*Color.*", Pattern.CASE_INSENSITIVE).asPredicate();

    /**
     * Record name patterns of numeric values that are not enumerations and only hold boolean values.
     */
    private static final List<Predicate<GlgRecord>> booleanPredicates = Arrays.asList(
            new GlgRecord.RecordStringPredicate(".*isvisible.*")
          , new GlgRecord.RecordStringPredicate(".*truncate.*")
          , new GlgRecord.RecordStringPredicate("enable.*")
          , new GlgRecord.RecordStringPredicate(".*.*verbosity")
          , new GlgRecord.RecordStringPredicate(".*activate.*")
          , new GlgRecord.RecordStringPredicate(".*disable.*")
          , new GlgRecord.RecordStringPredicate(".*discarddata.*")
          , new GlgRecord.RecordStringPredicate(".*drawoutline.*")
          , new GlgRecord.RecordStringPredicate(".*commonrange.*")
          , new GlgRecord.RecordStringPredicate(".*inverse.*")
          , new GlgRecord.RecordStringPredicate(".*rounded.*")
          , new GlgRecord.RecordStringPredicate("rangelock")
          , new GlgRecord.RecordStringPredicate("autoscroll")
          , new GlgRecord.RecordStringPredicate("gisstretch")
          , new GlgRecord.RecordStringPredicate("selectedstate")
          , new GlgRecord.RecordStringPredicate("armedstate")
          , new GlgRecord.RecordStringPredicate("RoundedPlacement")
          , new GlgRecord.RecordStringPredicate("RangeLock")
          , new GlgRecord.RecordStringPredicate("IncludeZero")
          , new GlgRecord.RecordStringPredicate("FixLeapYears")
    );
    /**
     * Folds the patterns together with or, starting from an always-false predicate: a record
     * counts as boolean if any pattern accepts it, and with no patterns nothing would.
     */
    private static final Predicate<GlgRecord> booleanFilter =
            booleanPredicates.stream()
                    .reduce((r) -> false, Predicate::or);

    /**
     * Convenience method to wrap the array of records in a list and use the standard factory method.
     *
     * @param target
     * @param list           Optional list collecting the bitmask properties which were created
     * @param records
     */
    public static List<GlgPropertyInfo> factory(SiblingLookup target, List<GlgPropertyInfo> list, GlgRecord... records) {
        // The varargs array is wrapped as a fixed-size list and handed to the collection overload.
        return factory(target, list, Arrays.asList(records));
    }

    /**
     * Builds the records given into a list of {@link GlgPropertyInfo}s in the same order, discarding any record
     * for which no property could be created.
     *
     * @param target
     * @param list
     * @param records
     * @return
     */
    public static List<GlgPropertyInfo> factory(SiblingLookup target, List<GlgPropertyInfo> list, Collection<GlgRecord> records) {
        // Iterating over a copy means factoryOne never walks the caller's collection directly.
        final List<GlgRecord> cloned = new LinkedList<>( records );
        final List<GlgPropertyInfo> result = new LinkedList<>( );
        final EnumManager enumManager = EnumManager.getDefault();
        GlgPropertyInfo glg = null;
        for (final GlgRecord gr : cloned) {
            // Records whose data type gets no property (factoryOne returns null) are dropped, so
            // the result can be shorter than the input while keeping input order.
            if ((glg = factoryOne(target, enumManager, list, gr)) != null) result.add(glg);
        }
        return result;
    }

    public static GlgPropertyInfo factoryOne(GlgRecord record) {
        // Uses an empty sibling lookup and the default EnumManager, and collects no bitmask
        // properties.
        return factoryOne(SiblingLookup.Empty, EnumManager.getDefault(), null, record);
    }

    public static GlgPropertyInfo factoryOne(SiblingLookup target, List<GlgPropertyInfo> list, GlgRecord record) {
        return factoryOne(target, EnumManager.getDefault(), list, record);
    }

    /**
     * Shared by every bitmask property created here, so all of them open their editor through
     * CustomPropertyEditorLauncherEx.
     */
    private static final PropertyEditor.DefaultEditorBuilder customEditorLauncherBuilder = new PropertyEditor.DefaultEditorBuilder(CustomPropertyEditorLauncherEx.class);

    /**
     * Creates a new {@code Property} instance for the record, based on its data type and name.
     *
     * @param target
     * @param record
     * @param manager
     * @param list Optional list collecting the bitmask properties which were created
     */
    public static GlgPropertyInfo factoryOne(SiblingLookup target, final EnumManager manager, List<GlgPropertyInfo> list, GlgRecord record) {

        // Stays null for any data type other than Geometric, Text or Numeric, which makes the
        // caller drop the record.
        GlgPropertyInfo glg = null;
        DataType dt = record.getDataType();
        switch (dt) {
            case Geometric:
                String name = record.getName();
                // Geometric records whose name contains "color" in any case become color
                // properties; all others become G properties.
                glg = ColorPredicate.test(name) ? new AbstractGlgRecordProperty.GlgColorProperty(record) : new AbstractGlgRecordProperty.GlgGProperty(record);
                break;
            case Text:
                // The enumeration test uses EnumManager.getDefault() through isEnumeration, while
                // the property itself is built by the manager that was passed in.
                glg = isEnumeration(record)
                        ? manager.createProperty(record)
                        : new AbstractGlgRecordProperty.GlgStringProperty(record);
                break;
            case Numeric:
                // Order matters: the boolean patterns are tested before enumeration and bitmask,
                // so a numeric record named, for example, "enableX" becomes a boolean even if it
                // is also a known enumeration.
                if (isBoolean(record)) {
                    glg = new AbstractGlgRecordProperty.GlgBooleanProperty(record);
                } else if (isEnumeration(record)) {
                    glg = manager.createProperty(record);
                } else if(isBitMask(record)) {
                    try {
                        // Both lookups go by the record name; a name that matches a bitmask
                        // pattern normally finds a value in one of the two maps.
                        Collection<EnumProperty.EnumValue> c = getBitmask( record );
                        Collection<Collection<EnumProperty.EnumValue>> cc = getBitmaskSet( record );
                        if( c == null && cc == null ) {
                            // No bit values were found for the name, so the record is edited as a
                            // plain number.
                            glg = new AbstractGlgRecordProperty.GlgDoubleProperty( record );
                        } else {
                            AbstractGlgRecordProperty.GlgIntegerProperty integerProperty = new AbstractGlgRecordProperty.GlgIntegerProperty(record);
                            // The hints install BitmaskEditor as the custom editor and the
                            // launcher as the editor builder. A single mask list takes precedence
                            // over a set of groups, and HINT_POST_OP asks for the custom-editor
                            // hint to be synced to the siblings after an update.
                            integerProperty.consumeHints(h -> {
                               h.put( "hintCustomEditor", new PropertySupport.BitmaskEditor() );
                               h.put( "hintPropertyEditorBuilder",
                                       customEditorLauncherBuilder );
                               if ( c != null ) h.put( PropertySupport.HINT_MASK, c );
                               else if ( cc != null ) h.put( PropertySupport.HINT_MASK_SETS, cc );
                               h.put( PropertySupport.HINT_POST_OP, Arrays.asList("hintCustomEditor") );
                            });
                            glg = integerProperty;
                            // Only bitmask integer properties are added to the caller's optional
                            // list; the other kinds are only returned.
                            if( list != null ) list.add( glg );
                        }
                    } catch( Exception exc ) {
                        // Any failure while building the bitmask property falls back to a plain
                        // double property, so a record is never lost here.
                        glg = new AbstractGlgRecordProperty.GlgDoubleProperty( record );
                    }
                } else {
                    glg = new AbstractGlgRecordProperty.GlgDoubleProperty(record);
                }
                break;
            default:
                break;
        }
        // The sibling lookup is stored as a hint on every property created, including the empty
        // lookup from the single-record overload.
        if (glg != null) glg.setValue( "siblingLookup", target, true );
        return glg;
    }

    public static boolean isBoolean(GlgRecord r) {
        // True when any of the boolean name patterns accepts the record.
        return booleanFilter.test(r);
    }

    public static boolean isBitMask(GlgRecord r) {
        // True when the record name matches a key of either bitmask map; see the static
        // initializer.
        return bitmaskFilter.test(r);
    }

    public static boolean isEnumeration(GlgRecord record) {
        return EnumManager.getDefault().isEnumeration(record);
    }

    /**
     * Wraps a property so that collections compare properties by the record they come from rather
     * than by object identity.
     */
    public static class PropertyWrapper {
        private final GlgPropertyInfo property;

        public PropertyWrapper(GlgPropertyInfo property) {
            this.property = property;
        }

        public GlgPropertyInfo getProperty() {
            return this.property;
        }

        @Override
        public int hashCode() {
            // Hashes on the record's resource path, so wrappers that equals treats as the same
            // source should also share that path.
            return getProperty().getRecord().getResourcePath().hashCode();
        }
        @Override
        public boolean equals(Object o) {
            if( o instanceof PropertyWrapper ) {
                // Equality is decided by GlgRecord.equalsSource; a missing record on either side
                // makes the wrappers unequal.
                GlgRecord src = ((PropertyWrapper)o).getProperty().getRecord(), tgt =  getProperty().getRecord();
                return src != null && tgt != null && src.equalsSource(tgt);
            } else {
                return false;
            }
        }
    }

    /**
     * A linked list of the wrapped properties, in the wrappers' iteration order; a null collection
     * gives an empty list.
     */
    public static class PropertyUnwrapper extends LinkedList<GlgPropertyInfo> {
        private static final long serialVersionUID = 5527842846949360285L;

        public PropertyUnwrapper(Collection<PropertyWrapper> wrappers) {
            if( wrappers != null ) {
                for (final PropertyWrapper pw : wrappers) this.add(pw.getProperty());
            }
        }
    }

    public static class PropertyCategoryEx extends PropertyCategory {

        private static final long serialVersionUID = -3880305488457155836L;

        public PropertyCategoryEx(String name) { super(name); }

        @Override
        public void clear() {
            // Clears each subcategory before clearing this category itself, so the subcategories'
            // contents are emptied too and not only detached.
            PropertySubcategory[] sub = getSubcategories();
            for (PropertySubcategory subcategory : sub) subcategory.clear();
            super.clear();
        }
    }

    /**
     * Sorts properties called "Resource Name" to the front of the list, all others by name ignoring case.
     */
    public static class PropertyNameComparator implements Comparator<PropertyInfo> {
        @Override
        public int compare(PropertyInfo o1, PropertyInfo o2) {
            String sa = o1.getName();
            String sb = o2.getName();

            int result;
            // A property whose name or display name is "Resource Name" is checked on the left
            // first, so it sorts before any other property.
            if( "Resource Name".equals(sa) || "Resource Name".equals(o1.getDisplayName())) {
                result = -1;
            } else if("Resource Name".equals(sb) || "Resource Name".equals(o2.getDisplayName())) {
                result = 1;
            } else {
                // Otherwise names are compared ignoring case, so "alpha" comes before "Beta".
                result = sa.compareToIgnoreCase(sb);
            }
            return result;
        }
    }

    /**
     * Sorts properties by their display names: "high" and "low" limit properties go after all others, and
     * color properties are ordered ok, warning, alarm.
     */
    public static class PropertyTransformNameComparator implements Comparator<PropertyInfo> {

        /**
         * Regular expressions for names after squish has lowercased them and removed spaces;
         * compare uses COLOR, COLOR_OK, COLOR_WARNING and COLOR_ALARM, and spells the high and low
         * patterns out inline.
         */
        public static final String LOW = ".*low.*";
        public static final String LOWLOW = ".*lowlow.*";
        public static final String HIGH = ".*high.*";
        public static final String HIGHHIGH = ".*highhigh.*";
        public static final String COLOR = ".*color.*";
        public static final String COLOR_OK = ".*color.*ok.*";
        public static final String COLOR_ALARM = ".*color.*alarm.*";
        public static final String COLOR_WARNING = ".*color.*warning.*";

        @Override
        public int compare(final PropertyInfo o1, final PropertyInfo o2) {
            // Comparison works on squished display names, so "High High Limit" becomes
            // "highhighlimit".
            String sa = squish(o1.getDisplayName());
            String sb = squish(o2.getDisplayName());

            // Each of the two flags is set when the name contains "high" or "low" anywhere.
            boolean aHL = sa.matches(".*high.*|.*low.*"),
                    bHL =sb.matches(".*high.*|.*low.*");
            int result;
            if( aHL && bHL ) {
                if( (sa.matches(".*high.*") && sb.matches(".*high.*")) ) {
                    // Sort Highhigh "on the end" of the high entries
                   result = sa.matches(".*highhigh.*") ? 1 : sb.matches(".*highhigh.*") ? -1 : sa.compareTo(sb);
                } else {
                    // Other high|low names are sorted in reverse order
                    result = sa.compareTo(sb) * -1;
                }
            } else if( aHL || bHL ) {
                // A high or low name always goes after a name that is neither.
                result = aHL ? 1 : -1;
            } else {
                if ( sa.matches(COLOR) && sb.matches(COLOR) ) {
                    boolean a_OK = sa.matches(COLOR_OK), a_WARNING = sa.matches(COLOR_WARNING), a_ALARM = sa.matches(COLOR_ALARM),
                            b_OK = sb.matches(COLOR_OK), b_WARNING = sb.matches(COLOR_WARNING), b_ALARM = sb.matches(COLOR_ALARM);

                    // Color names are ordered ok, then warning, then alarm; the 2 only needs to be
                    // positive. Two color names of the same kind, or of no kind, compare as 0.
                    result = a_OK ? -1 : b_OK ? 1 : a_WARNING ? -1 : b_WARNING ? 2 : a_ALARM ? -1 : b_ALARM ? 1 : 0;
                } else {
                    // No ordering for other properties
                    result = 0;
                }
            }
            return result;
        }

        static String squish(String value) {
            // A null name squishes to the empty string, which matches no pattern.
            if( value == null ) return "";
            value = value.trim().toLowerCase();
            value = value.replaceAll( " ", "" );
            return value;
        }
    }

    public static void setDisplayName(PropertyInfo property, String value) {
        // Stores the display name as the "hintDisplayName" hint rather than in a field.
        property.setValue("hintDisplayName", value);
    }

    /**
     * Returns the bit values of the first pattern in bitmasks that the whole record name matches,
     * or null if none does. With several patterns, the HashMap's iteration order would decide
     * which one wins.
     */
    static Collection<EnumProperty.EnumValue> getBitmask(GlgRecord property) {
        Collection<EnumProperty.EnumValue> result = null;
        String currentName = property.getName();
        for (final Map.Entry<String, Collection<EnumProperty.EnumValue>> bit : bitmasks.entrySet()) {
            if( currentName.matches( bit.getKey() ) ) {
                result = bit.getValue();
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup as getBitmask, over the grouped bitmaskSets map; null when no pattern matches.
     */
    static Collection<Collection<EnumProperty.EnumValue>> getBitmaskSet(GlgRecord property) {
        Collection<Collection<EnumProperty.EnumValue>> result = null;
        String currentName = property.getName();
        for (final Map.Entry<String, Collection<Collection<EnumProperty.EnumValue>>> bit : bitmaskSets.entrySet()) {
            if( currentName.matches( bit.getKey() ) ) {
                result = bit.getValue();
                break;
            }
        }
        return result;
    }

    /**
     * Record name patterns of values that are bitmasks, mapped to the values of their bits. These values are
     * edited with a bitmask editor instead of directly.
     */
    private static final Map<String, Collection<EnumProperty.EnumValue>> bitmasks = new HashMap<>();

    /**
     * Just like the bitmasks map, but each value holds several groups of bitmask values in a single record value.
     */
    private static final Map<String, Collection<Collection<EnumProperty.EnumValue>>> bitmaskSets = new HashMap<>();

    /**
     * Filled in the static initializer from the keys of both bitmask maps, then folded into
     * bitmaskFilter.
     */
    private static final List< Predicate<GlgRecord> > bitmaskPredicates = new LinkedList<>();
    private static final Predicate<GlgRecord> bitmaskFilter;
    /**
     * Hint keys written by factoryOne and read back by BitmaskEditor.setProperty; both sides must
     * use these same keys.
     */
    static final String HINT_MASK = "bitmaskStrings";
    static final String HINT_MASK_SETS = "bitmaskStringSets";

    static {
        // toEnums gives the eight marker kinds the bits 1, 2, 4 and so on up to 128, in the order
        // listed.
        bitmasks.put(".*MarkerType.*", toEnums("Cross"
                , "Square"
                , "Filled Square"
                , "Circle"
                , "Filled Circle"
                , "Dot"
                , "Diamond"
                , "Filled Diamond")
        );
        // Registers one name predicate per single-list pattern; this must run after the map is
        // filled.
        for (final String record : bitmasks.keySet()) bitmaskPredicates.add(new GlgRecord.RecordStringPredicate(record));

        // The groups use separate bit ranges: horizontal uses 1 and 2, vertical uses 16 and 32,
        // and each group has a Center of 0. A stored value of 17 therefore means Left and Top.
        final Collection<EnumProperty.EnumValue> anchor_horiz = toNamedCollection("Horizontal", new EnumProperty.EnumValue(1, "Left"), new EnumProperty.EnumValue(0, "Center"), new EnumProperty.EnumValue(2, "Right"));
        final Collection<EnumProperty.EnumValue> anchor_vert= toNamedCollection("Vertical", new EnumProperty.EnumValue(16, "Top"), new EnumProperty.EnumValue(0, "Center"), new EnumProperty.EnumValue(32, "Bottom"));
        // Both patterns share the same two group lists, and the group names become the titled
        // borders in BitmaskEditor.
        bitmaskSets.put( ".*Anchoring.*", Arrays.asList( anchor_horiz, anchor_vert ) );
        bitmaskSets.put( ".*AxisLabelPosition.*", Arrays.asList( anchor_horiz, anchor_vert ) );
        for (final String record : bitmaskSets.keySet()) bitmaskPredicates.add(new GlgRecord.RecordStringPredicate(record));

        // Matches any record name which matches one of the bitmask patterns
        bitmaskFilter = bitmaskPredicates.stream()
                .reduce( (r) -> false, Predicate::or );
    }

    /**
     * Returns the values as a list whose {@code toString()} is the given name.
     */
    static Collection<EnumProperty.EnumValue> toNamedCollection(final String name, EnumProperty.EnumValue...  values) {
        // An anonymous LinkedList whose toString returns the group name; setMasks uses that text
        // as the group's border title.
        return new LinkedList<EnumProperty.EnumValue>(Arrays.asList(values)) {
            @Override
            public String toString() { return name; }
        };
    }

    /**
     * Gives each name the bit at its position: the first gets 1, the third gets 4. Because Java
     * shift distances are taken modulo 32, the bits stay distinct for at most 32 names.
     */
    static Collection<EnumProperty.EnumValue> toEnums(String...  names) {
        EnumProperty.EnumValue[] values = new EnumProperty.EnumValue[names.length];
        for (int x = 0; x < names.length; x++) {

            // Each name gets its own bit
            values[x] = new EnumProperty.EnumValue(1 << x, names[x]);
        }
        // Returns a fixed-size list backed by the array.
        return Arrays.asList( values );
    }

    /**
     * A check box labelled with the value's text that keeps the value, so the editor can map a
     * selection back to its bit.
     */
    static class EnumCheckbox extends JCheckBox {

        private final EnumProperty.EnumValue value;

        public EnumCheckbox(final EnumProperty.EnumValue value) {
            super(value.toString());
            this.value = value;
        }

        public EnumProperty.EnumValue getValue() { return value; }
    }

    /**
     * Edits an {@link IntegerPropertyInfo} holding a bitmask with one check box per bit, optionally in several
     * groups of mutually exclusive check boxes.
     */
    static class BitmaskEditor extends JScrollPane implements CustomPropertyEditor {

        /**
         * Holds either the check boxes directly or one titled sub-panel per group, as set up by
         * setMasks.
         */
        private final ComponentUtils.OpaquePanel panel = new ComponentUtils.OpaquePanel(new GridBagLayout());
        private IntegerPropertyInfo property = null;

        public BitmaskEditor() {
            setViewportView(panel);
        }

        /**
         * With no property the editor is emptied. Otherwise every JPanel that
         * ComponentUtils.getAll gathers from the main panel is reloaded separately, so each group
         * is read against only its own bits.
         */
        public void reload() {
            if( property == null ) {
                panel.removeAll();
            } else {
                try {
                    // Reload each group panel, or the main panel if there are no groups
                    List<JPanel> groups = new ArrayList<>();
                    ComponentUtils.getAll( groups, panel, JPanel.class );
                    if( groups.isEmpty() ) reloadPanel( panel );
                    else {
                        for ( final JPanel _panel : groups ) {
                            reloadPanel( _panel );
                        }
                    }
                } catch( Property.PropertyIOException pien ) {
                }
            }
        }

        protected void reloadPanel( Component c ) throws Property.PropertyIOException {
            List<EnumCheckbox> buttons = new ArrayList<>( );
            ComponentUtils.getAll( buttons, c, EnumCheckbox.class );
            // Only the bits covered by the check boxes of this panel are considered
            int value = this.property.getIntegerValue();
            // Only the bits covered by this panel's check boxes are kept. For the horizontal
            // Anchoring group, keep_mask is 1|0|2 = 3, so a stored 17 gives mask 1 and selects
            // Left.
            int keep_mask = 0;
            for( EnumCheckbox j : buttons ) keep_mask = keep_mask | j.getValue().getValue();
            int mask = value & keep_mask;
            for( int x = 0; x < buttons.size(); x++ ) {
                final EnumCheckbox _j = buttons.get(x);
                int flag = _j.getValue().getValue();

                // A zero flag is selected when none of the panel's bits are set
                if ( flag == 0 && mask == 0 ) {
                    _j.setSelected( true );
                } else _j.setSelected((mask & flag) != 0);
            }
        }

        /**
         * Rebuilds every check box: each earlier one is removed before the new ones are added.
         */
        public void setMasks(final Collection<Collection<EnumProperty.EnumValue>> masks) {
            panel.removeAll();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(2, 2, 2, 2);
            JPanel target;
            ButtonGroup group;
            // With several groups, each gets its own titled panel and ButtonGroup, so only one
            // check box per group can be selected.
            if( masks.size() > 1 ) {
                for (final Collection<EnumProperty.EnumValue> mask : masks) {
                    target = new ComponentUtils.OpaquePanel(new GridBagLayout());
                    target.setBorder(BorderFactory.createTitledBorder(mask.toString()));
                    group = new ButtonGroup();
                    build(target, mask, group);
                    panel.add(target, gbc);
                }
            } else {
                // A single group is put directly into the main panel without a button group
                Object[] mask = masks.toArray();
                group = null;
                // With one group, or none, the check boxes are independent and any combination of
                // bits can be chosen; an empty collection gives no check boxes.
                Collection<EnumProperty.EnumValue> list = mask.length < 1 ? Collections.emptyList() : (Collection<EnumProperty.EnumValue>) mask[0];
                build(panel, list, group);
            }
            // A filler with vertical weight takes the spare height, which keeps the check boxes at
            // the top.
            gbc.weighty = 1.0;
            panel.add(ComponentUtils.fill(), gbc);
            validate();
            doLayout();
        }

        protected void build(JPanel render, Collection<EnumProperty.EnumValue> set, ButtonGroup group) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            // gridx 0 stacks the check boxes in a single column; the wider side insets indent them
            // inside their panel.
            gbc.insets = new Insets(2, 10, 2, 10);
            JCheckBox temp;
            // One Dimension is shared by every check box in the set as its preferred size.
            Dimension d = new Dimension(10, 25);
            for ( final EnumProperty.EnumValue value : set) {
                temp = new EnumCheckbox(value);
                temp.setOpaque( false );
                temp.setPreferredSize( d );
                temp.setFont( UIManager.getFont( "Label.font" ) );
                // A null group leaves the check boxes independent of each other.
                if( group != null ) group.add( temp );
                render.add(temp, gbc);
            }
        }

        /**
         * Adds up the flags of every selected check box across all groups. Because the bits are
         * distinct, the sum equals their OR: Left plus Top gives 1 + 16 = 17, and Center adds 0.
         */
        public int getMask() {
            int mask = 0;
            List<EnumCheckbox> buttons = new ArrayList<>();
            ComponentUtils.getAll( buttons, panel, EnumCheckbox.class);
            EnumCheckbox j;
            for( int x = 0; x < buttons.size(); x++ ) {
                j = buttons.get(x);
                if( j.isSelected() ) mask += j.getValue().getValue();
            }

            return mask;
        }

        public void setProperty(final PropertyInfo theProperty) {
            // Only integer properties are accepted; null is allowed and clears the editor.
            if (theProperty != null && !(theProperty instanceof IntegerPropertyInfo)) {
                throw new IllegalArgumentException(getClass() + " cannot edit property type " + theProperty.getClass() + " for property [" + theProperty.getDisplayName() + "]");
            }

            property = (IntegerPropertyInfo) theProperty;
            Optional.ofNullable(property).ifPresent(p -> {
                // A single mask list is wrapped as a one-group collection; otherwise the grouped
                // hint is used. setMasks is not called for a null property, and reload then
                // empties the panel.
                Collection<EnumProperty.EnumValue> enums = (Collection<EnumProperty.EnumValue>) p.getValue( PropertySupport.HINT_MASK );
                Collection<Collection<EnumProperty.EnumValue>> sets;
                if( enums == null ) {
                    sets = (Collection<Collection<EnumProperty.EnumValue>>) p.getValue( PropertySupport.HINT_MASK_SETS );
                } else {
                    sets = Arrays.asList( enums );
                }
                setMasks( sets );
            });
            reload();
        }

        public void setPropertyValue() throws Property.PropertyIOException {
            // Writes the mask built from the current selections; without a property nothing is
            // written.
            if( property != null ) property.setIntegerValue( getMask() );
        }

        public Component getCustomEditor() {
            // Reloading before returning makes the check boxes show the property's current value
            // each time the editor is opened.
            reload();
            return this;
        }
    }

    /**
     * A property whose value is a Swing Action kept in a field, shown with ActionPropertyEditor
     * through the editor-builder hint.
     */
    public static class ActionProperty extends PropertyEx<Action> {

        private Action action = null;

        public ActionProperty(String displayName) {
            super( displayName );
            setValue("hintPropertyEditorBuilder", new PropertyEditor.DefaultEditorBuilder(ActionPropertyEditor.class));
        }

        @Override
        public Action get() { return action; }
        @Override
        public void set(Action value) { action = value; }
        @Override
        public Class<Action> getType() { return Action.class; }
    }

    /**
     * Shows the property's Action as a single button inside a bordered panel, with a separate
     * label.
     */
    public static class ActionPropertyEditor implements PropertyEditor<ActionProperty> {

        private final JPanel panel = new ComponentUtils.OpaquePanel(new GridBagLayout());
        private final JButton button = new JButton();
        private final PropertyLabel label = new PropertyLabel();
        private ActionProperty property = null;

        public ActionPropertyEditor() {
            panel.setBorder(PropertyEditor.DEFAULT_PROPERTY_SHEET_BORDER);
            GridBagConstraints con = new GridBagConstraints();
            con.fill = GridBagConstraints.BOTH;
            panel.add(button);
        }

        public void stopEditing() {

        }

        @Override
        public void setProperty(final ActionProperty theProperty) {
            property = theProperty;
            label.setProperty(property);
            // Without a property the button is disabled and has no action; otherwise it takes its
            // text and behavior from the property's Action.
            button.setEnabled(property != null);
            button.setAction(theProperty == null ? null : theProperty.get());
        }

        @Override
        public ActionProperty getProperty() { return property; }

        /**
         * Observer notifications are ignored, so a new Action only takes effect when setProperty
         * is called again.
         */
        @Override
        public void update(Observable o, Object arg) {}

        @Override
        public JComponent getPropertyEditor() {
            return panel;
        }
        public JComponent getPropertyLabel() {
            return label;
        }
    }

    /**
     * An always empty list whose modifying methods do nothing.
     */
    public static class EmptyList<E> extends AbstractList<E> implements RandomAccess {
        @Override public E get(int index) { throw new IndexOutOfBoundsException("Index: "+index); }
        @Override public E set(int index, E element) { return null; }
        @Override public void add(int index, E element) { }
        @Override public E remove(int index) { return null; }
        @Override public Iterator<E> iterator() {return Collections.emptyIterator(); }
        @Override public ListIterator<E> listIterator() {return Collections.emptyListIterator();}

        @Override public int size() {return 0; }
        @Override public boolean isEmpty() { return true; }
        @Override public boolean contains(Object obj) { return false; }
        @Override public boolean containsAll(Collection<?> c) { return c.isEmpty(); }
        @Override public Object[] toArray() { return new Object[0]; }

        @Override public <T> T[] toArray(T[] a) {
            // As List.toArray requires, the element after the last one, here index 0, is set to
            // null when the array has room.
            if(a.length > 0) a[0] = null;
            return a;
        }

        /**
         * Equal to every empty List of any type, and hashCode is 1, which is the List hash of an
         * empty list.
         */
        @Override public boolean equals(Object o) { return (o instanceof List<?>) && ((List<?>) o).isEmpty(); }
        @Override public int hashCode() { return 1; }
        /**
         * The functional methods still reject a null argument, even though there are no elements
         * to pass to it.
         */
        @Override public boolean removeIf(Predicate<? super E> filter) { Objects.requireNonNull(filter); return false; }
        @Override public void replaceAll(UnaryOperator<E> operator) { Objects.requireNonNull(operator); }
        @Override public void sort(Comparator<? super E> c) { }
        @Override public void forEach(Consumer<? super E> action) { Objects.requireNonNull(action); }
        @Override public Spliterator<E> spliterator() { return Spliterators.emptySpliterator(); }
    }

    /**
     * Listens for one property change, remembers it and then removes itself from the support
     * object.
     */
    public static class OnePropertyChangeListener implements PropertyChangeListener, DesktopUtils.SafeCloseable {

        /**
         * Registers for changes to every property; use the named overload to wait for one property
         * only.
         */
        public static OnePropertyChangeListener open(PropertyChangeSupport propertyChangeSupport) {
            Objects.requireNonNull(propertyChangeSupport, "PropertyChangeSupport support cannot be null");
            OnePropertyChangeListener self = new OnePropertyChangeListener( propertyChangeSupport, null );
            propertyChangeSupport.addPropertyChangeListener( self );
            return self;
        }

        public static OnePropertyChangeListener open(String propertyName, PropertyChangeSupport propertyChangeSupport) {
            Objects.requireNonNull(propertyName, "String name cannot be null");
            Objects.requireNonNull(propertyChangeSupport, "PropertyChangeSupport support cannot be null");
            OnePropertyChangeListener self = new OnePropertyChangeListener( propertyChangeSupport, propertyName );
            // Registration by name must be matched by removal by name, which close does when name
            // is set.
            propertyChangeSupport.addPropertyChangeListener( propertyName, self );
            return self;
        }

        private PropertyChangeEvent last = null;
        private final PropertyChangeSupport support;
        private final String name;

        /**
         * The constructor does not register the listener; only the open methods do.
         */
        public OnePropertyChangeListener(PropertyChangeSupport propertyChangeSupport, String propertyName) {
            this.support = propertyChangeSupport;
            this.name = propertyName;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The event is kept before the listener unregisters itself, so getLast returns the
            // first event that arrived.
            last = evt;
            close();
        }

        @Override
        public void close() {
            // Removes the listener the same way open added it: from all properties or from the
            // named one. Calling it before any event arrives stops the listener early.
            if( this.name == null )
                support.removePropertyChangeListener( this );
            else
                support.removePropertyChangeListener( name, this );
        }

        /**
         * Null until an event has arrived.
         */
        public PropertyChangeEvent getLast() {
            return last;
        }
    }

    /**
     * No default constructor.
     */
    private PropertySupport() {

    }
}
