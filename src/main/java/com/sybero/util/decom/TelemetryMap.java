/*
 * Models a telemetry frame map: an ordered list of measurands plus map-wide settings such as word
 * size, minor frames, offsets, bit/byte order, label base, features and free-form hints. Each
 * setter records the old value and fires a change event through one shared PropertyChangeSupport.
 * Measurand events are forwarded through the same support, and the constructor listens there for
 * measurand type changes so the map version is only ever raised, through floor, to match them. The
 * measurand list is changed only through add, remove, set and clear, which attach or detach the
 * shared measurand listener and fire a "measurands" event carrying array snapshots. The next
 * methods build, without adding it, the measurand that would follow a given one, and getFragments,
 * getLength and getMinFrameSize work out lengths and frame size from measurand positions.
 */
package com.sybero.util.decom;

import com.sybero.util.ComponentUtils;
import com.sybero.util.serial.FrameSyncUtils;

import jakarta.json.Json;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class TelemetryMap
{
  
  

  /**
   * Kinds of map; each constant carries the display text that toString returns and fromString
   * parses back.
   */
  public static enum MapType
  {
    Standard("Standard"),
    PublisherOnly("Publisher-Only"),
    ARINC429("ARINC-429");

    private final String description;

    private MapType(String description) {
      this.description = description;
    }

    @Override
    public String toString() {
      return description;
    }

    /**
     * Matches the display text exactly and case-sensitively, so "ARINC-429" maps to ARINC429 but
     * "ARINC429" throws; a null value throws NullPointerException from value.equals.
     */
    public static MapType fromString(String value) {
      if (value.equals(Standard.toString())) {
        return Standard;
      } else if (value.equals(PublisherOnly.toString())) {
        return PublisherOnly;
      } else if (value.equals(ARINC429.toString())) {
        return ARINC429;
      }

      throw new IllegalArgumentException("Unknown Map Type: " + value);
    }
  };

  public static enum Feature
  {
    Supercommutation,
    Subcommutation,
    Publisher,
    Commutator,
    EngineeringUnitsConversion,
  }

  public static final String HINT_DISPLAY_SUBFRAMING = "displaySubframing";
  
  public static final String PROP_MEASURANDS = "measurands";
  public static final String PROP_COMMENT = "comment";
  public static final String PROP_WORDSIZE = "wordsize";
  public static final String PROP_MAPTYPE = "mapType";
  public static final String PROP_LENGTHDISPLAY = "lengthDisplay";
  public static final String PROP_SUBFRAMEID = "subframeId";
  public static final String PROP_VERSION = "version";
  public static final String PROP_MINORFRAMES = "minorFrames";
  public static final String PROP_SUBFRAMEOFFSET = "subframeOffset";
  public static final String PROP_FIRSTWORDOFFSET = "firstWordOffset";
  public static final String PROP_FIRSTBITOFFSET = "firstBitOffset";
  public static final String PROP_PERIODIC = "periodic";
  public static final String PROP_LABELBASE = "labelBase";
  public static final String PROP_NAME = "name";
  public static final String PROP_FEATURES = "features";
  public static final String PROP_BIT_BYTE_ORDER = "bitbyteorder";

  public static enum BitByteOrder
  {
    Mixed("Mixed"),
    MSBFirst("MSB First"),
    LSBFirst("LSB First");

    private final String name;

    private BitByteOrder(String name)
    {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }


    /**
     * Trims, lower-cases and strips spaces before matching, so "MSB First", " msbfirst " and
     * "MSBFIRST" all give MSBFirst; anything else throws IllegalArgumentException.
     */
    public static BitByteOrder parse(String value) throws IllegalArgumentException {

      Objects.requireNonNull(value, "BitByteOrder value cannot be null");

      switch (value.trim().toLowerCase().replaceAll(" ", "")) {

        case "msbfirst":
          return MSBFirst;

        case "lsbfirst":
          return LSBFirst;

        case "mixed":
          return Mixed;
      }

      throw new IllegalArgumentException("Cannot inerpret BitBytOrder from " + value);
    }


  }


  /**
   * Each of these offsets says whether counting starts at 0 or 1; the map adds 1 for One wherever
   * it builds or reads positions.
   */
  public static enum SubframeOffset {Zero, One}
  public static enum FirstWordOffset {Zero, One}
  public static enum FirstBitOffset {Zero, One}


  /**
   * Single event hub for map settings and for measurand events forwarded by measurandListener.
   */
  protected final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  private final ArrayList<Measurand> measurands = new ArrayList<>();
  private final Set<Feature> features = new HashSet<>();
  private String name = "";
  /**
   * The map version only ever rises after construction, through floor, as measurand types or
   * periodic mode need a newer one.
   */
  private Number version = 5;
  private int minorFrames = 1;
  private SubframeOffset subframeOffset = SubframeOffset.Zero;
  private int wordsize = 8;
  private boolean lengthDisplay = true;
  private MapType mapType = MapType.Standard;
  private String comment = "";
  private String subframeId = null;
  private BitByteOrder order = BitByteOrder.MSBFirst;
  private FirstWordOffset firstWordOffset = FirstWordOffset.Zero;
  private FirstBitOffset firstBitOffset = FirstBitOffset.Zero;
  private boolean iadsPeriodicEnabled = false;
  private int labelBase = 10;
  /**
   * Cleared by setMeasurands around its call to clear so that only one "measurands" event is fired
   * for the whole replacement.
   */
  private boolean notify = true;

  /**
   * Free-form keyed values set through setValue; each change is reported under its own key as the
   * property name.
   */
  private final Map<String, Object> hints = new HashMap<>();
  /**
   * Kept in a field because a new method reference would be a different listener object that
   * removePropertyChangeListener could not match.
   */
  private final PropertyChangeListener measurandListener = this.propertyChangeSupport::firePropertyChange;


  public TelemetryMap() {
    // Measurand events are forwarded with the measurand as source; raise the map version to match its types.
    this.propertyChangeSupport.addPropertyChangeListener("type", (e) -> this.floor(((Measurand)e.getSource()).getType().getVersion()));
    this.propertyChangeSupport.addPropertyChangeListener("engineeringUnitsType", (e) -> this.floor(((Measurand)e.getSource()).getEngineeringUnitsType().getVersion()));
  }

  public TelemetryMap(String mapName) {
    this();
    this.name = mapName;
  }

  /**
   * Measurands are copied one by one and get this map's listener; hints and features are copied
   * into new collections, but listeners of the original map are not carried over.
   */
  public TelemetryMap(TelemetryMap original) {
    this();

    this.name = original.getName();
    this.minorFrames = original.getMinorFrames();
    this.subframeOffset = original.getSubframeOffset();
    this.wordsize = original.getWordsize();
    this.lengthDisplay = original.isLengthDisplay();
    this.mapType = original.getMapType();
    this.comment = original.getComment();
    this.subframeId = original.getSubframeId();
    this.firstWordOffset = original.getFirstWordOffset();
    this.firstBitOffset = original.getFirstBitOffset();
    // The copies are put straight into the list, so no event fires and no version floor is
    // applied; the version is then taken from the original.
    this.measurands.addAll(Arrays.asList(original.copyMeasurands()));
    this.version = original.getVersion();
    this.iadsPeriodicEnabled = original.isIadsPeriodicEnabled();

    for (Measurand measurand : this.measurands)
      measurand.addPropertyChangeListener(this.measurandListener);

    this.hints.putAll(original.hints);

    this.order = original.getBitByteOrder();

    this.labelBase = original.getLabelBase();

    this.features.addAll(original.features);
  }

  /**
   * Supercommutation needs the stored flag and is always off for ARINC-429; Subcommutation comes
   * from a Standard map having a subframe id; Publisher is on for ARINC-429 or Publisher-Only maps
   * or when flagged; any other feature is on for ARINC-429 or when flagged.
   */
  public boolean isEnabled(Feature feature) {
    MapType type = this.getMapType();
    switch (feature) {

      case Supercommutation:
        return !type.equals(MapType.ARINC429) && this.features.contains(feature);

      case Subcommutation:
        return type.equals(MapType.Standard) && this.isSubCommutated();

      case Publisher:
        return type.equals(MapType.ARINC429) || type.equals(MapType.PublisherOnly) || this.features.contains(feature);
    }

    return type.equals(MapType.ARINC429) || this.features.contains(feature);
  }

  /**
   * An event fires only when the stored set actually changes, carrying the booleans false/true
   * rather than the feature.
   */
  public void setEnabled(Feature feature, boolean enableFeature) {

    switch (feature) {

      /// Can't directly enable these features...
      case Subcommutation:
        break;

      default:
        if (enableFeature) {
          if (this.features.add(feature)) {
            this.propertyChangeSupport.firePropertyChange(PROP_FEATURES, false, true);
          }
        } else
        if (this.features.remove(feature)) {
          this.propertyChangeSupport.firePropertyChange(PROP_FEATURES, true, false);
        }
    }
  }

  public TelemetryMap copy() {
    return new TelemetryMap(this);
  }

  /**
   * PropertyChangeSupport suppresses the event when old and new are equal and non-null, so
   * re-setting the same hint is silent.
   */
  public void setValue(String key, Object value) {
    Object oldValue = this.getValue(key);
    this.hints.put(key, value);
    this.propertyChangeSupport.firePropertyChange(key, oldValue, value);
  }

  public Object getValue(String key)  {
    return this.hints.get(key);
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    String oldValue = this.name;
    this.name = name;
    this.propertyChangeSupport.firePropertyChange(PROP_NAME, oldValue, name);
  }

  public FirstBitOffset getFirstBitOffset() {
    return this.firstBitOffset;
  }

  public void setFirstBitOffset(FirstBitOffset offset) {
    FirstBitOffset oldValue = this.firstBitOffset;
    this.firstBitOffset = offset;
    this.propertyChangeSupport.firePropertyChange(PROP_FIRSTBITOFFSET, oldValue, offset);
  }

  public SubframeOffset getSubframeOffset() {
    return this.subframeOffset;
  }

  public void setSubframeOffset(SubframeOffset offset) {
    SubframeOffset oldValue = this.subframeOffset;
    this.subframeOffset = offset;
    this.propertyChangeSupport.firePropertyChange(PROP_SUBFRAMEOFFSET, oldValue, offset);
  }

  public int getMinorFrames() {
    return this.minorFrames;
  }

  public void setMinorFrames(int minorFrames) {
    int oldValue = this.minorFrames;
    this.minorFrames = minorFrames;
    this.propertyChangeSupport.firePropertyChange(PROP_MINORFRAMES, oldValue, minorFrames);
  }

  /**
   * A non-integer version is truncated by intValue, so a version of 5.7 reads as 5.
   */
  public int getVersion() {
    return this.version.intValue();
  }

  public void setVersion(Number version) {
    Number oldVersion = this.version;
    this.version = version;
    this.propertyChangeSupport.firePropertyChange(PROP_VERSION, oldVersion, version);
  }


  /**
   * Raises the version to the given one only when it is higher; a lower or equal value leaves it
   * unchanged.
   */
  protected void floor(Number version) {
    if (this.getVersion() < version.intValue())
      this.setVersion(version);
  }

  public FirstWordOffset getFirstWordOffset() {
    return this.firstWordOffset;
  }

  public void setFirstWordOffset(FirstWordOffset offset) {
    FirstWordOffset oldValue = this.firstWordOffset;
    this.firstWordOffset = offset;
    this.propertyChangeSupport.firePropertyChange(PROP_FIRSTWORDOFFSET, oldValue, offset);
  }

  public String getSubframeId() {
    return this.subframeId;
  }

  /**
   * A blank id is stored as null. PropertyChangeSupport would fire even when old and new are both
   * null, so the guard skips that case.
   */
  public void setSubframeId(String lbl) {
    String oldValue = this.subframeId;
    this.subframeId = ComponentUtils.isBlank(lbl) ? null : lbl;
    if (oldValue != null || this.subframeId != null)
      this.propertyChangeSupport.firePropertyChange(PROP_SUBFRAMEID, oldValue, this.subframeId);
  }

  /**
   * Returns the first measurand whose name equals the subframe id, or null when the map is not
   * subcommutated or no name matches.
   */
  public Measurand getSubframeCounter() {
    if (this.isSubCommutated()) {
      final String lbl = this.getSubframeId();
      for (Measurand measurand : this.getMeasurands())
        if (lbl.equals(measurand.getName()))
          return measurand;
    }
    return null;
  }

  public void setSubframeCounter(Measurand measurand) {
    this.setSubframeId(measurand == null ? null : measurand.getName());
  }

  public void clearSubframeId() {
    this.setSubframeId(null);
  }

  /**
   * True only for Standard and ARINC-429 maps with a non-blank subframe id; a Publisher-Only map
   * is never subcommutated.
   */
  public boolean isSubCommutated() {
    return !ComponentUtils.isBlank(this.getSubframeId())
      && (MapType.Standard.equals(this.getMapType()) || MapType.ARINC429.equals(this.getMapType()));
  }




  /**
   * Compares by name, so the argument need not be in the map; scanning stops once two matches are
   * found, and a name seen only once gives false.
   */
  public boolean isSuperCommutated(Measurand measurand) {
    int nInstances = 0;

    if (measurand != null && !ComponentUtils.isBlank(measurand.getName()))
    {
      final String lbl = measurand.getName();

      Measurand[] measurands = this.getMeasurands();
      int idx=0;
      while (idx < measurands.length && nInstances < 2) {
        if (measurands[idx].getName().equals(lbl))
          ++nInstances;
        ++idx;
      }
    }

    return nInstances > 1;
  }

  /**
   * Finds m0 by identity, not equals, and reports whether the measurand right after it has a blank
   * name.
   */
  public boolean isFragmented(Measurand m0) {

    if (m0 != null && !ComponentUtils.isBlank(m0.getName()))
    {

      // Check to see if m0 is followed by a blank measurand...
      Iterator<Measurand> it = Arrays.asList(this.getMeasurands()).iterator();
      while(it.hasNext())
      {
        Measurand x1 = it.next();

        // Found m0 with a blank successor?
        if (x1 == m0 && it.hasNext() && ComponentUtils.isBlank(it.next().getName()))
          return true;
      }
    }

  /// never found or not fragmented...
    return false;
  }

  public boolean isIadsPeriodicEnabled() {
    return this.iadsPeriodicEnabled;
  }

  public void setIadsPeriodicEnabled(boolean enabled) {
    boolean oldValue = this.iadsPeriodicEnabled;
    this.iadsPeriodicEnabled = enabled;
    // Enabling periodic mode raises the map version to at least 3.
    this.propertyChangeSupport.firePropertyChange(PROP_PERIODIC, oldValue, iadsPeriodicEnabled);

    if (this.isIadsPeriodicEnabled())
      this.floor(3);
  }

  public int getLabelBase() {
    return labelBase;
  }

  public void setLabelBase(final int labelBase)
    throws IllegalArgumentException
  {
    // Setting the current base again does nothing; any value other than 8 or 10 throws and leaves
    // the base unchanged.
    if (labelBase != this.labelBase) {

      final int prior = this.labelBase;

      switch (labelBase) {
        case 10:
        case 8:
          this.labelBase = labelBase;
          this.propertyChangeSupport.firePropertyChange(PROP_LABELBASE, prior, this.labelBase);
          break;

        default:
          throw new IllegalArgumentException("Invalid Label Base (" + labelBase + ") must be 8 or 10");
      }
    }

  }

  public BitByteOrder getBitByteOrder() {
    return this.order;
  }

  public void setBitByteOrder(BitByteOrder order)
  {
    BitByteOrder oldValue = this.order;
    this.order = order;
    this.propertyChangeSupport.firePropertyChange(PROP_BIT_BYTE_ORDER, oldValue, order);
  }

  /*
    A measurand that defines a fragment of another measurand is
    identified by a blank label. The fragments of a measurand are the
    blank-labelled measurands that directly follow it, in order.
   */

  public List<Measurand> getFragments(final Measurand m0)
  {
    // The result always starts with m0 itself. For a list [A, "", "", B], getFragments(A) gives
    // [A, "", ""], while a B with no blank successor gives [B].
    LinkedList<Measurand> fragments = new LinkedList<>();
    fragments.addFirst(m0);

    if (m0 != null && !ComponentUtils.isBlank(m0.getName()))
    {

      // Check to see if m0 has succeeding measurands that are blank...
      Iterator<Measurand> it = Arrays.asList(this.getMeasurands()).iterator();
      while(it.hasNext())
      {
        Measurand x1 = it.next();

        // Found m0?
        if (x1 == m0 && it.hasNext()) {

          boolean isLast = false;

          do {
            Measurand mx = it.next();

            // The first named measurand ends the run of fragments and is not included.
            isLast = !ComponentUtils.isBlank(mx.getName());

            if (!isLast)
              fragments.add(mx);

          } while (!isLast && it.hasNext());
        }
      }
    }

    return fragments;
  }

  
  /**
   * Sums the bit lengths of m0 and its fragments; an 8-bit A followed by blank measurands of 8 and
   * 4 bits gives 20.
   */
  public int getLength(final Measurand m0)
  {
    int nBits = 0;
    for (Measurand measurand : this.getFragments(m0))
      nBits += measurand.getLength();

    return nBits;
  }

  /**
   * A name counts as the subframe id only while the map is subcommutated, so the same name is not
   * one in a Publisher-Only map.
   */
  public boolean isSubframeId(String lbl) {
    return this.isSubCommutated() && !ComponentUtils.isBlank(lbl) && lbl.equals(this.getSubframeId());
  }

  public boolean isSubframeId(Measurand measurand) {
    return measurand != null && this.isSubframeId(measurand.getName());
  }

  public boolean isLengthDisplay() {
    return this.lengthDisplay;
  }

  public void setLengthDisplay(boolean display) {
    boolean oldValue = this.lengthDisplay;
    this.lengthDisplay = display;
    this.propertyChangeSupport.firePropertyChange(PROP_LENGTHDISPLAY, oldValue, display);
  }

  public MapType getMapType() {
    return this.mapType;
  }

  public void setMapType(MapType mapType) {
    this.setMapType(mapType, false);
  }

  /**
   * mapType is set before the helper setters run, so listeners of their events already see the new
   * type; the map-type event itself fires last.
   */
  public void setMapType(MapType mapType, boolean noarinc429)
  {
    MapType oldValue = this.mapType;
    if (!Objects.equals(oldValue, mapType))
    {
      this.mapType = mapType;

      if (MapType.ARINC429.equals(mapType))
      {
        // ARINC-429 maps use a word size of 1, which makes isCommonWordSize false, and 256 minor
        // frames.
        this.setWordsize(1);
        this.setMinorFrames(256);
        this.setSubframeOffset(SubframeOffset.Zero);

        // With noarinc429 set, only the word size, minor frames and subframe offset are changed.
        if (!noarinc429)
        {
          this.setBitByteOrder(TelemetryMap.BitByteOrder.Mixed);

          // Only an empty map is seeded with the standard label, SDI, SSM and parity fields.
          if (this.measurands.isEmpty())
          {

            // With 0-based bits the fields sit at Label 0..7, SDI 8..9, SSM 29..30 and P 31; a
            // 1-based first bit shifts each by one.
            final int startBit0 = FirstBitOffset.One.equals(getFirstBitOffset()) ? 1 : 0;

            Measurand labelField = new Measurand();
            final String labelLbl = "Label";
            labelField.setName(labelLbl);
            labelField.setType(Measurand.MeasurandType.Unsigned);
            labelField.setStartBit(0 + startBit0);
            labelField.setLength(8);
            labelField.setOrder(FrameSyncUtils.BitOrder.MSBFirst);

            Measurand sdiField = new Measurand();
            sdiField.setName("SDI");
            sdiField.setType(Measurand.MeasurandType.Unsigned);
            sdiField.setStartBit(8 + startBit0);
            sdiField.setLength(2);
            sdiField.setOrder(FrameSyncUtils.BitOrder.LSBFirst);

            Measurand ssmField = new Measurand();
            ssmField.setName("SSM");
            ssmField.setType(Measurand.MeasurandType.Unsigned);
            ssmField.setStartBit(29 + startBit0);
            ssmField.setLength(2);
            ssmField.setOrder(FrameSyncUtils.BitOrder.LSBFirst);

            Measurand parityField = new Measurand();
            parityField.setName("P");
            parityField.setType(Measurand.MeasurandType.Unsigned);
            parityField.setStartBit(31 + startBit0);
            parityField.setLength(1);
            parityField.setOrder(FrameSyncUtils.BitOrder.LSBFirst);

            // Uses the array form of add, which attaches listeners but does not raise the version.
            this.add(labelField, sdiField, ssmField, parityField);
            // The label field is made the subframe id, which turns subcommutation on for the
            // ARINC-429 map.
            this.setSubframeId(labelLbl);
          }
        }
      }

      this.propertyChangeSupport.firePropertyChange(PROP_MAPTYPE, oldValue, this.mapType);
    }
  }

  /**
   * True for any word size above 1; ARINC-429 maps, whose word size is 1, are the case that gives
   * false.
   */
  public boolean isCommonWordSize() {
    return this.getWordsize() > 1;
  }

  public int getWordsize() {
    return this.wordsize;
  }

  public void setWordsize(int wordsize) {
    int oldValue = this.wordsize;
    this.wordsize = wordsize;
    this.propertyChangeSupport.firePropertyChange(PROP_WORDSIZE, oldValue, wordsize);
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(String comment) {
    String oldValue = this.comment;
    this.comment = comment == null ? "" : comment;
    // The stored comment is never null, since null becomes an empty string.
    this.propertyChangeSupport.firePropertyChange(PROP_COMMENT, oldValue, comment);
  }

  public Measurand previous(Measurand current) {
    throw new UnsupportedOperationException("Not supported yet...");
  }

  /**
   * Creates a new measurand following the last measurand of the map.
   */
  public Measurand next() {
    MapType mapType = this.getMapType();
    // Publisher-Only and empty maps start from a fresh measurand; otherwise the new one follows
    // the last in the list.
    return this.next(MapType.PublisherOnly.equals(mapType) || this.measurands.isEmpty() ? null : this.measurands.get(this.measurands.size()-1));
  }

  /**
   * Creates a new, unnamed measurand positioned after the given one.
   */
  public Measurand next(Measurand current)
  {
    MapType mapType = this.getMapType();
    int wordsize = this.getWordsize();

    Measurand next;
    if (current == null || MapType.PublisherOnly.equals(mapType))
    {
      next = new Measurand();

      next.setWordOffset(FirstWordOffset.One.equals(this.getFirstWordOffset()) ? 1 : 0);

      // Whole-valued measurands take the word size as their length unless the word size is 1 or 8,
      // where the default length stays.
      if (wordsize > 1 && wordsize != 8 && next.getType().getType() == Measurand.ValueType.Whole)
        next.setLength(wordsize);

      // The length is read before the start bit is set and written back after, so it is the same
      // length before and after.
      int length = next.getLength();

      next.setStartBit(FirstBitOffset.One.equals(this.getFirstBitOffset()) ? 1 : 0);
      next.setLength(length);
    }
    else
    {
      next = new Measurand(current);

      // An ARINC-429 measurand repeated over all 256 minor frames, such as the label, is copied at
      // the same bits but made to appear in every frame with offset 0.
      if (MapType.ARINC429.equals(mapType) && current.getSubframeDivisor() == 256)
      {
        next.setSubframeOffset(0);
        next.setSubframeDivisor(1);
      }
      else {

        if (MapType.ARINC429.equals(mapType)) {
          // Bits 10..28 are the space between SDI ending at bit 9 and SSM starting at bit 29,
          // which gives the fixed length of 19.
          next.setStartBit(10 + (FirstBitOffset.One.equals(this.getFirstBitOffset()) ? 1 : 0));
          next.setLength(19);
        } else {
          // The start bit is an absolute bit count. With word size 8, word offset 2 and end bit 7,
          // the start is 8*2 + 7 + 1 = 24. A 1-based word offset is made 0-based first, as the
          // refactor below adds it back.
          int offset = (wordsize > 1 && FirstWordOffset.One.equals(this.getFirstWordOffset()) ? 1 : 0);
          next.setStartBit((wordsize * (current.getWordOffset() - offset)) + current.getEndBit() + 1);
          next.setLength(current.getLength());

          // Turns the absolute start bit back into a word offset and a bit within that word for
          // common word sizes.
          if (wordsize > 1)
            new Refactor.BitsToWordsRefactor(this, wordsize, next).refactor();

          if (wordsize > 1 && wordsize != 8 && next.getType().getType() == Measurand.ValueType.Whole)
            next.setLength(wordsize);
        }
      }
    }

    // Name, simulation settings and comment are cleared so the copy does not inherit the previous
    // measurand's identity.
    next.setName("");
    next.setSimType(Measurand.Simulation.Input);
    next.setSimValue("");
    next.setComment("");

    // In maps with 1-based subframes, an offset of 0 inherited or defaulted is lifted to 1.
    if (SubframeOffset.One.equals(this.getSubframeOffset()) && next.getSubframeOffset() < 1)
      next.setSubframeOffset(1);

    return next;
  }

  /**
   * Each element is copied through Measurand.copy, so the copy constructor's map shares no
   * measurand objects with the original.
   */
  protected Measurand[] copyMeasurands() {
    Measurand[] src = this.getMeasurands();
    Measurand[] copy = new Measurand[src.length];

    for (int idx=0;idx<src.length;++idx)
      copy[idx] = src[idx].copy();

    return copy;
  }

  public Measurand[] getMeasurands()
  {
    // Returns a new array each time; changing the array does not change the map.
    return this.measurands.toArray(new Measurand[0]);
  }

  public void setMeasurands(Collection<Measurand> measurands)
  {
    this.setMeasurands(measurands.toArray(new Measurand[0]));
  }

  /**
   * Old measurands are detached before the list is replaced; the one event carries the old and new
   * snapshots.
   */
  public void setMeasurands(Measurand... measurands)
  {
    Measurand[] oldValues = this.getMeasurands();

    for (Measurand measurand : oldValues)
      measurand.removePropertyChangeListener(this.measurandListener);

    this.notify = false;
    try {
      this.clear();
    } finally {
      this.notify = true;
    }

    this.measurands.addAll(Arrays.asList(measurands));

    for (Measurand measurand : measurands)
      measurand.addPropertyChangeListener(this.measurandListener);

    this.propertyChangeSupport.firePropertyChange(PROP_MEASURANDS, oldValues, this.getMeasurands());
  }

  public Measurand getMeasurand(int index)
  {
    return this.measurands.get(index);

  }

  /**
   * An out-of-range index throws from get before any state changes; the replacement gets the
   * listener and an indexed event is fired.
   */
  public void setMeasurand(int index, Measurand measurand)
  {
    Measurand oldValue = this.measurands.get(index);

    if (oldValue != null)
      oldValue.removePropertyChangeListener(this.measurandListener);

    this.measurands.set(index, measurand);

    measurand.addPropertyChangeListener(this.measurandListener);

    this.propertyChangeSupport.fireIndexedPropertyChange(PROP_MEASURANDS, index, oldValue, this.measurands.get(index));
  }

  public void clear()
  {
    Measurand[] oldValues = this.getMeasurands();

    for (Measurand measurand : oldValues)
      measurand.removePropertyChangeListener(this.measurandListener);

    this.measurands.clear();

    // Skipped while setMeasurands is replacing the list, since that method fires its own event.
    if (this.notify)
      this.propertyChangeSupport.firePropertyChange(PROP_MEASURANDS, oldValues, new Measurand[0]);

  }

  /**
   * List.remove drops only the first element equal to the argument; this form does not rescan the
   * map version.
   */
  public void remove(Measurand measurand)
  {
    Measurand[] oldValues = this.getMeasurands();

    this.measurands.remove(measurand);

    measurand.removePropertyChangeListener(this.measurandListener);

    this.propertyChangeSupport.firePropertyChange(PROP_MEASURANDS, oldValues, this.getMeasurands());
  }

  public Measurand remove(int index) throws IndexOutOfBoundsException
  {
    Measurand[] oldValues = this.getMeasurands();

    Measurand removed = this.measurands.remove(index);

    if (removed != null)
      removed.removePropertyChangeListener(this.measurandListener);

    this.propertyChangeSupport.firePropertyChange(PROP_MEASURANDS, oldValues, this.getMeasurands());

    // A rescan runs after removal; since floor only raises, removing measurands never lowers the
    // version.
    this.rescanMap();

    return removed;
  }

  public void remove(int... list) throws IndexOutOfBoundsException
  {
    Measurand[] oldValues = this.getMeasurands();
    List<Measurand> measurands = new LinkedList<>();

    // The measurands are looked up before any removal so that removing one does not shift the
    // indices of the rest.
    for (int index : list) { measurands.add(this.getMeasurand(index)); }

    this.remove(measurands);

    this.propertyChangeSupport.firePropertyChange(PROP_MEASURANDS, oldValues, this.getMeasurands());
  }

  public void remove(Measurand... measurands)
  {
    Measurand[] oldValues = this.getMeasurands();

    for (Measurand measurand : measurands)
    {
      this.measurands.remove(measurand);
      measurand.removePropertyChangeListener(this.measurandListener);
    }

    this.propertyChangeSupport.firePropertyChange(PROP_MEASURANDS, oldValues, this.getMeasurands());

    this.rescanMap();
  }

  public void remove(Collection<Measurand> measurands)
  {
    this.remove(measurands.toArray(new Measurand[0]));
  }

  /**
   * Removing then adding the listener keeps exactly one registration per measurand. The version is
   * then floored to the highest type version found, but never less than 2.
   */
  private void rescanMap() {
    /// add property listener to each measurand
    int version = 2;
    for (Measurand measurand : this.getMeasurands()) {
      measurand.removePropertyChangeListener(this.measurandListener);
      measurand.addPropertyChangeListener(this.measurandListener);

      Measurand.MeasurandType type = measurand.getType();
      if (type.getVersion() > version)
        version = type.getVersion();
    }

    floor(version);
  }
  
  public void add(Measurand measurand)
  {
    Measurand[] oldValues = this.getMeasurands();

    this.measurands.add(measurand);

    measurand.addPropertyChangeListener(this.measurandListener);

    // Raises the version to the new measurand's type version before the list event fires, so
    // listeners see the updated version.
    int version = this.getVersion();
    Measurand.MeasurandType type = measurand.getType();
    if (type.getVersion() > version)
      version = type.getVersion();

    floor(version);

    this.propertyChangeSupport.firePropertyChange(PROP_MEASURANDS, oldValues, this.getMeasurands());
    
  }

  /**
   * An index above 0 inserts the measurand that would follow the one at index-1, 0 inserts a
   * default measurand at the front, and a negative index appends next() at the end; add(3) builds
   * from measurand 2 and inserts at 3.
   */
  public void add(int index) throws IndexOutOfBoundsException
  {
    Measurand[] oldValues = this.getMeasurands();

    Measurand added;
    if (index > 0)
      added = this.next(this.getMeasurand(index-1));
    else
    if (index == 0)
      added = new Measurand();
    else
      added = this.next();

    if (index >= 0)
      this.measurands.add(index, added);
    else
      this.measurands.add(added);

    added.addPropertyChangeListener(this.measurandListener);

    this.propertyChangeSupport.firePropertyChange(PROP_MEASURANDS, oldValues, this.getMeasurands());

  }

  /**
   * Unlike the single-measurand add, this form does not raise the version for the added types.
   */
  public void add(Measurand... measurands)
  {
    Measurand[] oldValues = this.getMeasurands();

    this.measurands.addAll(Arrays.asList(measurands));

    for (Measurand measurand : measurands)
      measurand.addPropertyChangeListener(this.measurandListener);

    this.propertyChangeSupport.firePropertyChange(PROP_MEASURANDS, oldValues, this.getMeasurands());
  }

  public void add(Collection<Measurand> measurands)
  {
    this.add(measurands.toArray(new Measurand[0]));
  }

  public int size() {
    return this.measurands.size();
  }

  public boolean isEmpty() {
    return this.measurands.isEmpty();
  }

  public boolean contains(Measurand measurand)
  {
    return this.measurands.contains(measurand);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    this.propertyChangeSupport.addPropertyChangeListener(listener);
  }

  public synchronized void addPropertyChangeListener(String property, PropertyChangeListener listener) {
    this.propertyChangeSupport.addPropertyChangeListener(property, listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    this.propertyChangeSupport.removePropertyChangeListener(listener);
  }

  public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
  }

  public int getMinFrameSize() {
    return TelemetryMap.getMinFrameSize(this);
  }

  @Override
  public String toString() {
    // Builds a one-line JSON summary of the settings and feature states; measurands appear only as
    // a count.
    return Json.createObjectBuilder()
      .add("name", this.getName())
      .add("version", this.getVersion())
      .add("type", this.getMapType().toString())
      .add("periodic", this.isIadsPeriodicEnabled())
      .add("commonwordsize", this.isCommonWordSize())
      .add("wordsize", this.getWordsize())
      .add("bitorder", this.getBitByteOrder().toString())
      .add("size", this.size())
      .add("features", Json.createObjectBuilder()
        .add(Feature.Supercommutation.toString(), this.isEnabled(Feature.Supercommutation))
        .add(Feature.Subcommutation.toString(), this.isEnabled(Feature.Subcommutation))
        .add(Feature.Publisher.toString(), this.isEnabled(Feature.Publisher))
        .add(Feature.Commutator.toString(), this.isEnabled(Feature.Commutator))
        .add(Feature.EngineeringUnitsConversion.toString(), this.isEnabled(Feature.EngineeringUnitsConversion))
        .build()
      )
      .add("lengthdisplay", this.isLengthDisplay())
      .build()
      .toString();
  }

  /**
   * Returns the frame size in bytes, rounded up from the highest end bit. With 1-based words and
   * bits, word size 8, word offset 3, start bit 1 and length 8, the start is 8*(3-1)+(1-1)=16 and
   * the end 24, giving 3 bytes; an end of 25 gives 4.
   */
  public static int getMinFrameSize(TelemetryMap map)
  {
    MapType type = map.getMapType();

    // Publisher-Only maps have no fixed frame layout, so their size is 0.
    if (MapType.PublisherOnly.equals(type))
      return 0;

    int maxEnd = 0;
    final int bits_per_word = map.getWordsize();

    int firstWordIndexed = FirstWordOffset.One.equals(map.getFirstWordOffset()) ? 1 : 0;
    int firstBitIndexed = FirstBitOffset.One.equals(map.getFirstBitOffset()) ? 1 : 0;

    for (Measurand m0 : map.getMeasurands())
    {
      final int bit_length = m0.getLength();
      final int bit_start = (bits_per_word * (m0.getWordOffset()-firstWordIndexed)) + (m0.getStartBit() - firstBitIndexed);

      final int bit_end = bit_start + bit_length;

      if (maxEnd < bit_end)
        maxEnd = bit_end;
    }

    // An empty map, or one whose measurands all end at bit 0 or below, gives 0.
    if (maxEnd < 1)
      return 0;

    final boolean excess = (maxEnd % 8) != 0;

    return (maxEnd / 8) + (excess ? 1:0);
  }


  /**
   * Carries the line number, held in LineNumber, that the message refers to; format puts both into
   * one readable string.
   */
  public static class FormatException extends Exception
  {
    private static final long serialVersionUID = 3992639905640927295L;
    public final int LineNumber;

    public FormatException(String msg, int lineNumber)
    {
      super(msg);
      this.LineNumber = lineNumber;
    }

    public FormatException(String msg, int lineNumber, Exception e)
    {
      super(msg, e);
      this.LineNumber = lineNumber;
    }

    public static String format(FormatException e)
    {
      return "Invalid map formatting at line " + e.LineNumber + ": " + e.getMessage();
    }

  }


  /**
   * Names come in list order, with duplicates and the blank names of fragments kept.
   */
  public Collection<String> getInputNames() {

    List<String> names = new LinkedList<>();
    for(Measurand m0 : this.getMeasurands()){
      names.add(m0.getName());
    }

    return names;
  }

  /**
   * For a formula such as "alt_ft = alt * 3.28", the trimmed text before the first '=', here
   * "alt_ft", is also listed as an output; a formula with no '=' adds nothing.
   */
  public Collection<String> getOutputNames() {

    List<String> names = new LinkedList<>();
    for(Measurand m0 : this.getMeasurands()) {

      names.add(m0.getName());

      if (m0.getEngineeringUnitsType() == Measurand.EngineeringUnitType.Formula) {
        String [] pair = m0.getEngineeringUnitsFormula().split("=");

        if (pair.length > 1)
          names.add(pair[0].trim());
      }
    }

    return names;
  }


}
