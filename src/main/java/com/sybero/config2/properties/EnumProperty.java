/*
 * Models an integer-valued configuration property whose allowed values are a list of labelled
 * numbers, usually read from a property store as lines such as "1 Low". The stored value is the
 * number as a string under the registry leaf, and reads turn it back into an EnumValue through
 * enumValueMap. An unknown number becomes an ErrorEnumValue labelled from the everSeen history.
 * setEnumeration can replace the list at runtime; the edited list stays pending until a
 * "propertyCommit" notification accepts it or a "propertyReload" reverts it to the last accepted
 * snapshot. The edited and snapshot list/map pairs are changed while holding the enumValueMap
 * lock.
 */
package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.RegistryException;
import com.sybero.util.ComponentUtils;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnumProperty extends AbstractRegistryProperty implements EnumPropertyInfo, ConfigurationUtilities.PropertyValidationErrorBuilder, GenericPropertyInfo<EnumProperty.EnumValue> {

  /** Shorthand for {@link EnumValue#Empty}. */
  public final static EnumValue Empty = EnumValue.Empty;

  /**
   * Builds a property whose value list comes from the store key registryListKey. A defaultIndex
   * past the end of the list selects Empty. A failed non-lenient read logs the error, leaves the
   * list empty and sets a marker value that makes isValid return false.
   */
  public static EnumProperty createProperty (final PropertyStore store, final String registryLeaf, final String displayName, final String registryListKey, final int defaultIndex, final Logger logger, final boolean lenient) {
    EnumValue dEnum[];
    boolean error;
    try {
      error = false;
      // In lenient mode readValueList returns an empty array instead of throwing, so the catch
      // below mainly handles the non-lenient case.
      dEnum = readValueList(store, registryListKey, logger, lenient);
    } catch (RegistryException re) {
      if (lenient) {
        error = false;
        dEnum = new EnumValue[]{};
      } else {
        logger.log(Level.SEVERE, re.getLocalizedMessage(), re );
        error = true;
        dEnum = new EnumValue[]{};
      }
    }
    final String PROPERTY_LISTREAD_ERROR = "invalidListRegistryKey:" + registryListKey;
    // For example, with two entries and defaultIndex 2 the default is Empty.
    final EnumValue defaultValue = dEnum.length > defaultIndex ? dEnum[defaultIndex] : Empty;
    final EnumProperty enumProperty = new EnumProperty(store, registryLeaf, displayName, dEnum, defaultValue, logger){
      @Override
      public final boolean isValid () throws Property.PropertyIOException {
        // The marker key is only set when the list read failed, so its presence forces the
        // property invalid whatever the stored value.
        return getValue(PROPERTY_LISTREAD_ERROR) == null && super.isValid();
      }
    };
    if (error) {
      enumProperty.setValue(PROPERTY_LISTREAD_ERROR, Boolean.TRUE);
    }
    enumProperty.setValue( "listkey", registryListKey );
    return enumProperty;
  }

  protected static EnumValue[] readValueList(final PropertyStore store, final String listRegistryKey, final Logger logger) throws RegistryException {
    return readValueList(store, listRegistryKey, logger, false );
  }

  /**
   * Splits the stored text into CR/LF-separated lines and parses each as a number, a space, then a
   * label. A single bad line fails the whole list, and so does an absent value: a thrown exception
   * becomes an empty array when lenient, otherwise a RegistryException.
   */
  protected static EnumValue[] readValueList(final PropertyStore store, final String listRegistryKey, final Logger logger, final boolean lenient) throws RegistryException {
    try {
      final String valueList = store.getPropertyValue(listRegistryKey);
      // The TreeSet orders entries by numeric value through compareTo, and a later line with an
      // already-seen number is dropped, so the first label wins.
      final Set<EnumValue> dEnum = new TreeSet<>();
      final StringTokenizer valueSplitter = new StringTokenizer(valueList, "\r\n",false);
      while (valueSplitter.hasMoreTokens()) {
        final String token = valueSplitter.nextToken().trim();
        if(token.length() == 0) continue;//removing empty token
        final int index = token.indexOf(' ');
        // For "3 High Speed" the space sits at index 1, giving value 3 and label "High Speed". A
        // line with no space gives index -1, and substring then throws, which lands in the catch
        // below.
        final EnumValue value = new EnumValue(ComponentUtils.NumberUtils.parseInteger(token.substring(0, index)), token.substring(index).trim());
        dEnum.add( value);
      }
        return dEnum.toArray(new EnumValue[dEnum.size()]);
    } catch (Exception e) {
      if (lenient)
        return new EnumValue[]{};
      else
        throw new RegistryException("Enumeration value list " + listRegistryKey + " is absent or incorrectly formatted", e);
    }
  }

  public EnumProperty(final PropertyStore store, final String registryLeafKey, final String displayName, final EnumValue[] dvalEnum, final EnumValue defaultValue, final Logger logger) {
    this(store, registryLeafKey, displayName, dvalEnum, defaultValue, false, logger); 
  }
  
  /**
   * Fills the edited map and list in the given order, then copies them into the accepted snapshot
   * and into everSeen. If the array repeats a number, the list keeps both entries and the map
   * keeps the last one.
   */
  public EnumProperty(final PropertyStore store, final String registryLeafKey, final String displayName, final EnumValue[] dvalEnum, final EnumValue defaultValue, final boolean useHexFormats, final Logger logger) {
    super(store, registryLeafKey, displayName, logger);
    enumValueList                 = new ArrayList<>( dvalEnum.length );
    for(final EnumValue e: dvalEnum) {
       enumValueMap.put(e.getValue(), e);
       enumValueList.add(e);
    }
    currentValidEnumValueList.addAll(enumValueList);
    currentValidEnumValueMap.putAll(enumValueMap);
    everSeen.putAll(enumValueMap);
    this.defaultValue = defaultValue;
    // With no values the property starts disabled, and reads return Empty.
    if(enumValueMap.isEmpty()) setEnabled(false);
    // Registers this object as the error-text builder, so validation messages carry the "Valid set
    // [...]" text from build.
    setValue(HINT_ERROR_BUILDER, this);
    // Rejects only ErrorEnumValue inputs. Ordinary EnumValues pass here even when their number is
    // not in the current list.
    addValidator(input -> {
      if (input instanceof EnumValue) {
        final EnumValue value = (EnumValue) input;
        if (isError(value)) {
          return new PropertyValidator.ValidationResult( "(" + value.toString() + ") is not a valid enumeration selection." );
        }
      }
      return PropertyValidator.ValidationResult.Success;
    });
    // Read back by formatValue to pick the text form used when numbers are written to the store.
    setValue("hexFormatting", useHexFormats ? Boolean.TRUE : Boolean.FALSE);
  }

  public EnumProperty(PropertyStore store, String registryLeaf, String displayName, Logger logger, EnumValue defaultValue, EnumValue... values) {
    this(store, registryLeaf, displayName, values, defaultValue, logger);
  }

  @Override
  public Collection<PropertyValidator.ValidationResult> validate() throws Property.PropertyIOException {
    // Base validators run first, and a stored value that does not resolve to a listed entry gets a
    // format error placed at the front of the results.
    final PropertyValidator.ValidationResult[] baseResults = getValidityResults(getPropertyValue());
    final LinkedList<PropertyValidator.ValidationResult> list = new LinkedList<>(Arrays.asList(baseResults));
    final EnumValue val = get();
    if(val instanceof ErrorEnumValue) {
      list.addFirst(new PropertyValidator.ValidationResult(EnumPropertyInfo.createFormatException(this, val)));
    }
    return list;
  }

  @Override
  public EnumValue get() throws Property.PropertyIOException {
    return getEnumValue();
  }

  @Override
  public void set(EnumValue value) throws Property.PropertyIOException {
    if (value == null)
      throw new IllegalArgumentException("value cannot be null");
    setEnumValue(value);
  }

  @Override
  public void setEnumValue(final EnumValue value) throws Property.PropertyIOException {
    setEnumValue(value.getValue(), true);
  }

  public void setEnumValue(final EnumValue value, boolean sendNotification) throws Property.PropertyIOException {
    setEnumValue(value.getValue(), sendNotification);
  }

  @Override
  public EnumValue getEnumValue() throws Property.PropertyIOException {
    final String sValue = getPropertyStore().getPropertyValue(getRegistryLeaf());
    try {
      final int iValue = decode(sValue);
      final EnumValue eVal;
      synchronized (enumValueMap) {
        eVal = enumValueMap.isEmpty() ? Empty : enumValueMap.get(iValue);
      }
      if (eVal != null) {
        setValue("hintError", Boolean.FALSE);
        return eVal;
      }
      setValue("hintError", Boolean.TRUE);
      Property.PropertyValidationException pve = EnumPropertyInfo.createFormatException(this, iValue);
      // While setEnumeration is rewriting the value, a mismatch is expected, so it is logged at
      // FINER instead of WARNING.
      getLogger().log(isEnumChanging() ? Level.FINER : Level.WARNING, pve.getLocalizedMessage(), pve);
      // The getValue override supplies a default function, so the cast result is not null. By
      // default it looks up everSeen, so a number dropped from the list still shows its old label.
      EnumValue summValue = ((Function<Integer,EnumValue>)getValue("hintSummaryEnumeration")).apply(iValue);
      return new ErrorEnumValue(summValue==null ? sValue : summValue.toString());
    } catch (NumberFormatException nfe) {
      Property.PropertyValidationException pve = createFormatValidationError(sValue, nfe);
      getLogger().log(Level.WARNING, pve.getLocalizedMessage(), pve);
      return new ErrorEnumValue(sValue);
    }
  }

  protected Property.PropertyValidationException createFormatValidationError(final String sValue, Exception nfe) {
    return createFormatException(this, "Integer", sValue, nfe);
  }

  @Override
  protected EnumValue getPropertyValue() throws Property.PropertyIOException {
    return getEnumValue();
  }

  @Override
  public EnumValue[] getEnumeration() {
    synchronized (enumValueMap) {
      return enumValueList.toArray(new EnumValue[enumValueList.size()]);
    }
  }

  @Override
  public int size() {
    return enumValueMap.size();
  }

  /**
   * Supplies a fallback summary function backed by everSeen when none has been stored under
   * "hintSummaryEnumeration".
   */
  @Override
  public Object getValue(String key) {
    if("hintSummaryEnumeration".equals(key)) {
      Function<Integer,EnumValue> summEnum = (Function<Integer,EnumValue>)super.getValue(key);
      if (summEnum == null) {
        summEnum = i -> everSeen.get(i);
      }
      return summEnum;
    }
    return super.getValue(key);
  }

  @Override
  public final void sendNotification (final Object event) {
    // Only when setEnumeration has left a pending list does a reload revert it or a commit accept
    // it. This happens before the event itself is forwarded.
    if (listChanged) {
      if ( "propertyReload".equals(event) ) {
        restoreEnumList();
      } else if ( "propertyCommit".equals(event) ) {
        acceptEnumList();
      }
    }
    sendNotificationImpl(event);
  }

  /**
   * Writes iValue even when it is not in a non-empty list; the write only flags "hintError". The
   * old value is read back only when the filter reports filtering. Otherwise oldValue is
   * Integer.MIN_VALUE, so every number except MIN_VALUE is written. "hintValue" is always sent
   * after a write, and "propertyValue" only when sendNotification is true.
   */
  protected void setEnumValue(final int iValue, boolean sendNotification) throws Property.PropertyIOException {
    final boolean isError;
    synchronized (enumValueMap) {
      isError = !enumValueMap.containsKey(iValue) && !enumValueMap.isEmpty();
    }
    if (isError) {
      setValue("hintError", Boolean.TRUE);
    }
    final int oldValue;
    if (getFilter().isFiltered()) {
      int t;
      try {
        t = getEnumValue().getValue();
      } catch (Exception e) {
        t = Integer.MIN_VALUE;
      }
      oldValue = t;
    } else {
      oldValue = Integer.MIN_VALUE;
    }
    if (oldValue != iValue) {
      getPropertyStore().setPropertyValue(getRegistryLeaf(), formatValue(iValue));
      sendNotification("hintValue");
      if (sendNotification) {
        sendNotification("propertyValue");
      }
    }
  }

  /**
   * Makes the edited enumeration list the current valid one.
   * Returns whether the list differed and a notification was sent.
   */
  protected boolean acceptEnumList() {
    boolean doNotify;
    synchronized (enumValueMap) {
      // The comparison is by position and checks both number and label, so a reordered or
      // relabelled list counts as different.
      doNotify = !equals(enumValueList, currentValidEnumValueList, new EnumerationComparator());
      if (doNotify) {
        currentValidEnumValueList.clear();
        currentValidEnumValueMap.clear();
        currentValidEnumValueList.addAll(enumValueList);
        currentValidEnumValueMap.putAll(enumValueMap);
        // listChanged is cleared only when the lists differed. If they already match, it stays
        // set.
        listChanged = false;
      }
    }
    if (doNotify) {
      sendNotification("propertyEnumeration");
    }
    return doNotify;
  }

  /**
   * Reverts the enumeration list to the current valid one.
   * Returns whether the list differed and a notification was sent.
   */
  protected boolean restoreEnumList () {
    boolean doNotify;
    synchronized (enumValueMap) {
      doNotify = !(equals(enumValueList, currentValidEnumValueList,new EnumerationComparator()));
      if(doNotify) {
        enumValueList.clear();
        enumValueMap.clear();
        enumValueList.addAll(currentValidEnumValueList);
        enumValueMap.putAll(currentValidEnumValueMap);
        // Reverting adds to everSeen rather than replacing it, so labels from the discarded list
        // stay available for error display.
        everSeen.putAll(enumValueMap);
        listChanged = false;
      }
    }
    if (doNotify) {
      sendNotification("propertyEnumeration");
    }
    return doNotify;
  }

  protected void sendNotificationImpl(final Object event) {
    super.sendNotification(event);
  }

  public void setDefaultValue (final EnumValue value) {
    defaultValue = value;
  }

  public EnumValue getDefaultValue () {
    return defaultValue;
  }

  @Override
  protected EnumValue getDefaultPropertyValue() {
    return getDefaultValue();
  }

  @Override
  public String toString() {
    try {
      return getEnumValue().toString();
    } catch (Property.PropertyIOException e) {
      return e.getLocalizedMessage();
    }
  }

  @Override
  protected void restoreDefaultImpl() {
    boolean changed = true;
    // When filtered, the default is written only if it differs from the current value. If reading
    // the current value throws, it is written only when the list is non-empty.
    if (getFilter().isFiltered()) {
      try {
        changed = !getDefaultValue().equals(getEnumValue());
      } catch (Exception ignore) {
        changed = !this.enumValueMap.isEmpty();
      }
    }
    if (changed) {
      final String value = formatValue(getDefaultValue().getValue());
      getPropertyStore().setPropertyValue(getRegistryLeaf(), value);
    }
  }

  public void setEnumeration (final EnumValue dEnum[]) throws Property.PropertyIOException {
    // Uses the first entry as both the selection and the default, so an empty array throws
    // ArrayIndexOutOfBoundsException.
    setEnumeration(dEnum, dEnum[0], dEnum[0]);
  }

  public void setEnumeration (EnumValue dEnum[], final EnumValue toBeSelectedValue, final EnumValue toBeDefaultedValue) throws Property.PropertyIOException {
    // An identical list in the same order makes the call a no-op. Nothing is written and no
    // notification is sent.
    final boolean oldListEqualsNewList = equals(Arrays.asList(getEnumeration()), new ArrayList<>(Arrays.asList(dEnum)),new EnumerationComparator());
    if (oldListEqualsNewList) return;
    EnumValue rawValue;
    try {
      // Returns null when the stored number is not in the current list and Empty when the list is
      // empty. A NumberFormatException from a malformed stored string is also turned into null.
      rawValue = getEnumValueRaw();
    } catch (NumberFormatException nfe) {
      rawValue = null;
    }
    final EnumValue lastValue = rawValue;
    final Map<Integer,EnumValue> newMap = new TreeMap<>();
    final List<EnumValue> newList = new ArrayList<>(Arrays.asList(dEnum));
    for (final EnumValue v : newList) {
      newMap.put(v.getValue(), v);
    }
    final boolean newListContainsCurrent = newMap.containsKey(toBeDefaultedValue.getValue());
    final boolean newListContainsRaw = lastValue==null ? false : newMap.containsKey(lastValue.getValue());
    // The default must be in the new list. This is checked before anything changes, so a bad
    // default leaves the property untouched.
    if (!newListContainsCurrent) {
      throw new Property.PropertyIOException("New default value (" + toBeDefaultedValue + ") is not valid for the given enumeration.");
    } 
    synchronized (enumValueMap) {
      enumValueMap.clear();
      enumValueList.clear();
      enumValueMap.putAll(newMap);
      this.everSeen.putAll(enumValueMap);
      enumValueList.addAll(newList);
      // Marks the list as pending, so the next commit or reload notification accepts or reverts
      // it.
      listChanged = true;
    }
    final boolean newListContainsToBeSelected = enumValueMap.containsKey(toBeSelectedValue.getValue());
    try {
      setEnumChanging(true);
      // For example, with stored value 2, new list [1 A, 3 C], selection 3 and default 1, the
      // value 3 is written. If the selection were 5, the stored 2 is not in the new list, so the
      // default 1 is written.
      if (newListContainsToBeSelected) {
        if (lastValue == null || ! lastValue.equals(toBeSelectedValue)) {
          //stealth: don't reload or commit
          setEnumValue(toBeSelectedValue, false);
        }
      } else {
        if (!newListContainsRaw) {
          //stealth: the stored value is not in the new list, fall back to the default
          setEnumValue(toBeDefaultedValue, false);
        }
      }
    } finally {
      setEnumChanging(false);
    }
    // The default and the enabled state change only after the value writes. The property is
    // enabled only if the new list is non-empty.
    setDefaultValue(toBeDefaultedValue);
    setEnabled(!enumValueMap.isEmpty(), false);
    sendNotification("propertyEnumeration");
  }

  @Override
  public String build(PropertyInfo property, Object rawValue, Exception e) {
    final StringBuilder sb = new StringBuilder();
    final EnumValue enumSet[] = getEnumeration();
    if(enumSet.length > 0) {
      sb.append("Valid set [");
      for (int i = 0; i < enumSet.length; i++) {
        sb.append(enumSet[i].getValue());
        if (i + 1 < enumSet.length) sb.append(",");
      }
      sb.append("]");
    }
    return sb.toString();
  }

  private static class DefaultFormat extends Format {
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
      // An EnumValue is formatted as its number only, with no label, and null becomes an empty
      // string.
      return toAppendTo.append(obj == null ? "" : (obj instanceof EnumValue) ? String.valueOf(((EnumValue)obj).getValue()) : obj.toString());
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
      // Parsing consumes the whole input and returns it unchanged as a String, leaving number
      // conversion to the caller.
      pos.setIndex(source.length());
      return source;
    }
  }

  @Override
  protected synchronized Format getFormat() {
    // Created lazily once. The synchronized method gives concurrent callers the same instance.
    if(format == null) {
      format = new DefaultFormat();
    }
    return format;
  }

  protected String formatValue(final int lval){
    // Uses the "hexFormatting" flag set in the constructor, defaulting to false when absent.
    final boolean hex = getValue("hexFormatting", Boolean.valueOf(false)).booleanValue();
    return IntegerProperty.defaultFormatValue(lval, hex);
  }

  /**
   * Parses the stored string value as an integer.
   *
   * @param sValue
   *    The raw string value.
   * @return The integer value the provided string represents.
   * @throws NumberFormatException
   *    If the string is null or not a valid integer.
   */
  protected int decode(final String sValue) throws NumberFormatException {
    // Rejecting null with a NumberFormatException sends it down the same path that getEnumValue
    // and setEnumeration already catch.
    if (sValue == null) {
      throw new NumberFormatException("Value is null, cannot decode.");
    }
    return ComponentUtils.NumberUtils.parseInteger(ComponentUtils.verifyNonEmpty(getDisplayName(), sValue));
  }

  public static class EnumValue implements Comparable {

    /**
     * Empty matches only itself, so it is not equal to other zero-valued entries such as FALSE.
     * FALSE.equals(Empty) still returns true because that side compares numbers.
     */
    public final static EnumValue Empty = new EnumValue(0,"") {
      @Override
      public boolean equals(final Object obj) {
        return obj instanceof EnumValue && obj == this;
      }
    };
    
    public final static EnumValue FALSE = new EnumValue(0, "False");
    public final static EnumValue TRUE = new EnumValue(1, "True");

    private final int value;
    private final String label;

    public EnumValue(final com.sybero.config.EnumProperty.EnumValue cp) {
      this(cp.getValue(), cp.toString());
    }

    public EnumValue(final int _value, final String _label) {
      value = _value;
      label = _label;
    }

    public final int getValue () {
      return value;
    }

    @Override
    public String toString() {
      return label;
    }

    public boolean equals(final EnumValue rhs) {
      // Equality is by number alone, since hashCode is the value, and labels are ignored.
      return rhs.hashCode() == hashCode();
    }

    @Override
    public boolean equals (final Object rhs) {
      if (rhs instanceof EnumValue)
        return ((EnumValue)rhs).hashCode() == hashCode();
      else
        return false;
    }

    public boolean equals(final EnumPropertyInfo rhs) throws Property.PropertyIOException {
      // Compares against the given property's current value, so it can throw when that property's
      // store read fails.
      return equals(rhs.getEnumValue());
    }

    @Override
    public int hashCode() {
      return value;
    }

    @Override
    public int compareTo(final Object rhs) {
      try {
        // Orders by number. A null or non-EnumValue argument throws inside the try and yields -1.
        return new Integer(getValue()).compareTo(Integer.valueOf(((EnumValue)rhs).getValue()));
      } catch (Exception e) {
        return -1;
      }
    }

    /**
     * Converts between this EnumValue and com.sybero.config.EnumProperty.EnumValue by copying the
     * number and the label from toString.
     */
    public static EnumValue convert(final com.sybero.config.EnumProperty.EnumValue lhs) {
      return new EnumValue(lhs);
    }

    public static EnumValue[] convert(final Collection<com.sybero.config.EnumProperty.EnumValue> cpList) {
      return convert(cpList.toArray(new com.sybero.config.EnumProperty.EnumValue[cpList.size()]));
    }

    public static EnumValue[] convert(final com.sybero.config.EnumProperty.EnumValue ... cpList) {
      final EnumValue bList[] = new EnumValue[cpList.length];
      for(int i=0; i<cpList.length; i++) {
        bList[i] = convert(cpList[i]);
      }
      return bList;
    }

    public static com.sybero.config.EnumProperty.EnumValue convert(final EnumValue value) {
      return new com.sybero.config.EnumProperty.EnumValue(value.getValue(), value.toString());
    }

  }

  public static class ErrorEnumValue extends EnumValue {
    public ErrorEnumValue(final String sId) {
      // A string-only error value gets the number -1, and the string serves as its label.
      this(-1, sId);
    }
    
    public ErrorEnumValue(final int id, final String baseId) {
      super(id, baseId);
    }

    @Override
    public boolean equals (final Object rhs) {
      // Any two error values are equal regardless of number or label.
      return rhs instanceof ErrorEnumValue;
    }
  }

  public static boolean isError (final EnumValue eVal) {
      return eVal instanceof ErrorEnumValue;
  }

  public static boolean equals (final EnumValue[] list1, final EnumValue[] list2, Comparator<EnumValue> comparator) {
    return equals(Arrays.asList(list1), Arrays.asList(list2), comparator);
  }

  /**
   * Copies both collections to lists and compares them pairwise in iteration order, stopping at
   * the first nonzero comparison. Lists of different sizes are never equal.
   */
  public static boolean equals (final Collection<EnumValue> ccList1, final Collection<EnumValue> ccList2, Comparator<EnumValue> comparator) {
    List<EnumValue> list1 = new ArrayList<EnumValue>(ccList1);
    List<EnumValue> list2 = new ArrayList<EnumValue>(ccList2);
    if (list1.size() != list2.size())
      return false;
    boolean isTheSame = true;
    for(int i = 0; i < list1.size() && isTheSame; i++){
      isTheSame = comparator.compare(list1.get(i),list2.get(i))==0;
    }
    return isTheSame;
  }

  public static class EnumerationComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      int retVal;
      EnumValue e1 = (EnumValue)o1;
      EnumValue e2 = (EnumValue)o2;
      // Ties on number fall back to label order, so 2 "A" sorts before 2 "B".
      retVal = new Integer(e1.getValue()).compareTo(e2.getValue());
      if (retVal == 0){
        retVal = e1.toString().compareTo(e2.toString());
      }
      return retVal;
    }
  }

  /**
   * Joins elements as "(a),(b)" using each element's toString. An empty list gives an empty
   * string.
   */
  public static String toString(final List cpValues) {
    final Object oValues[] = cpValues.toArray();
    final StringBuilder sb = new StringBuilder();
    for(int i=0; i<oValues.length; i++) {
      final Object lEval = oValues[i];
      sb.append("(").append(lEval).append(")");
      if (i+1 < oValues.length) sb.append(",");
    }
    return sb.toString();
  }

  /**
   * Does nothing.
   */
  @Deprecated
  public static void setConditionallyUseReadonlyEditor(final EnumPropertyInfo enumProperty) {
  }

  /**
   * Every label ever offered by this property, keyed by number. This class only adds to it, which
   * lets error values show the label of a number that has since been removed.
   */
  protected final Map<Integer, EnumValue> everSeen = new TreeMap<>();
  /**
   * The edited list's map. It also serves as the lock for changes to the edited and snapshot
   * list/map pairs.
   */
  protected final Map<Integer, EnumValue> enumValueMap = Collections.synchronizedMap( new TreeMap<Integer, EnumValue>() );
  /**
   * The last accepted map, which restoreEnumList copies back and acceptEnumList overwrites.
   */
  protected final Map<Integer, EnumValue> currentValidEnumValueMap = new TreeMap<Integer, EnumValue>();
  /**
   * The edited list in caller order, which getEnumeration and build expose.
   */
  protected final ArrayList<EnumValue> enumValueList;
  protected final ArrayList<EnumValue> currentValidEnumValueList = new ArrayList<>();
  private EnumValue defaultValue;
  private Format format = null;
  /**
   * Set by setEnumeration and cleared by acceptEnumList or restoreEnumList when they find a
   * difference.
   */
  private boolean listChanged = false;
  /**
   * True only during setEnumeration's value writes, where it lowers the log level for
   * unknown-value warnings.
   */
  private boolean enumChanging = false;


  protected boolean isEnumChanging() {
    return enumChanging;
  }
  protected void setEnumChanging(final boolean changing) {
    enumChanging = changing;
  }
  /**
   * Unlike getEnumValue, it returns null for an unknown number, lets NumberFormatException
   * propagate, and neither logs nor touches "hintError".
   */
  protected EnumValue getEnumValueRaw() throws Property.PropertyIOException {
    final int iValue = decode(getPropertyStore().getPropertyValue(getRegistryLeaf()));
    final EnumValue eVal;
    synchronized (enumValueMap) {
      eVal = enumValueMap.isEmpty() ? Empty : enumValueMap.get(iValue);
    }
    return eVal;
  }
}
