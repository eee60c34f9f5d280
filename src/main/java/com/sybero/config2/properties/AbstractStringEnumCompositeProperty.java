package com.sybero.config2.properties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The {@code AbstractStringEnumCompositeProperty} renders the enumerated values its sub-properties'
 * composite value according to the specified list of mappings
 *
 */
public abstract class AbstractStringEnumCompositeProperty
  extends AbstractEnumCompositeProperty
  implements StringEnumPropertyInfo {

  private Map encodeMap;
  private Map decodeMap;
  /**
   * TreeMap keeps the last accepted keyword mapping; its keys must be mutually comparable.
   */
  private final Map currentValidKeyValueMap = new TreeMap();

  public AbstractStringEnumCompositeProperty(String name, PropertyInfo[] subProps, StringEnumPropertyInfo.KeywordValuePair[] enumList,
    int currentEnum, Logger logger) {
    super(name, subProps, StringEnumProperty.createEnumValues(enumList),
      currentEnum, logger);

    Map translations = StringEnumProperty.createTranslationMap(enumList);

    setEncoding(translations);
    // The initial list is also the first accepted mapping, so restoreEnumList has something to
    // return to.
    currentValidKeyValueMap.putAll(translations);
  }

  public String getKeyword(EnumProperty.EnumValue value) {
    // Looks up the keyword by the decimal string of the value's hash code. A code with no mapping
    // comes back as that string.
    return encode(String.valueOf(value.hashCode()));
  }

  public String getKeyword()
    throws PropertyIOException {
    return getKeyword(getEnumValue());
  }

  /**
   * Redefines this enumerator to use the encoded enumerated value list associated with this
   * enumerator.
   *
   * @param aEnumList The enumeration values. This may not be encoded values.
   * @throws UnsupportedOperationException Always thrown as this method does not take an encoding
   * parameter with the enumeration values.
   * @throws PropertyIOException If a failure during update occurs.
   */
  @Override
  public void setEnumeration(EnumProperty.EnumValue[] aEnumList)
    throws UnsupportedOperationException, PropertyIOException {
    throw new UnsupportedOperationException("Use setEnumeration(KeywordValuePair[] values)");
  }

  @Override
  public void setEnumeration(EnumProperty.EnumValue[] aEnumList, EnumProperty.EnumValue aCurrentEnum, EnumProperty.EnumValue aDefaultEnum)
    throws UnsupportedOperationException, PropertyIOException {
    throw new UnsupportedOperationException("Use setEnumeration(KeywordValuePair[] values, int newCurrentIndex, int newDefaultIndex)");
  }

  public void setEnumeration(StringEnumPropertyInfo.KeywordValuePair[] enumList)
    throws PropertyIOException {
    // Index 0 serves as both the current and the default value, so an empty list throws
    // ArrayIndexOutOfBoundsException.
    setEnumeration(enumList, 0, 0);
  }

  public void setEnumeration(StringEnumPropertyInfo.KeywordValuePair[] enumList, int currentIndex,
    int defaultIndex)
    throws PropertyIOException {
    setEncoding(StringEnumProperty.createTranslationMap(enumList));

    EnumProperty.EnumValue[] values = StringEnumProperty.createEnumValues(enumList);

    // currentIndex and defaultIndex must be valid indexes into enumList.
    super.setEnumeration(values, values[currentIndex], values[defaultIndex]);
  }

  /**
   * Returns the decoded property's value. The encoded value is decoded according to the property's
   * enumerated value list. If no encoding exists, then the encoded value is returned.
   *
   * @param encodedValue The value to be decoded.
   * @return The decoded value.
   */
  public String decode(String encodedValue) {
    String retval = (String)decodeMap.get(encodedValue);

    return retval == null ? encodedValue : retval;
  }

  /**
   * Converts the specified value to its encoded counterpart in this property's enumerated value list
   * using the encoding definition for this property. If no encoded value
   * exists, the specified value is returned.
   *
   * @param value The value to convert to its encoded counterpart.
   * @return The value's encoded counterpart if one exists, the value itself otherwise.
   */
  public String encode(String value) {
    String retval = (String)encodeMap.get(value);

    return (retval == null ? value : retval);
  }

  /**
   * Returns the property's decoded value.
   *
   * @return The property's decoded value.
   *
   * @throws PropertyIOException
   */
  @Override
  protected int computeEnumKey()
    throws PropertyIOException {
    String propertyValue = computeStringEnumKey();
    String decodeValue = decode(propertyValue);
    // MIN_VALUE doubles as the failure marker, so text that decodes to exactly Integer.MIN_VALUE
    // is rejected like text that does not parse.
    int value = Integer.MIN_VALUE;

    try {
      // Integer.decode accepts sign, hex and octal forms, e.g. "0x10" gives 16 and "010" gives 8.
      value = Integer.decode(decodeValue);
    } catch (NumberFormatException nfe) {}

    if (value == Integer.MIN_VALUE) {
      // The error hint is set before throwing and cleared on success, so it tracks the latest
      // computation.
      setValue("hintError", Boolean.TRUE);
      throw new PropertyValidationException(this, "Unable to interpret " + propertyValue);
    }

    setValue("hintError", Boolean.FALSE);

    return value;
  }

  protected abstract String computeStringEnumKey()
    throws PropertyIOException;

  protected void setEncoding(Map keyValueMap) {
    // Copying the map means later changes to the caller's map do not affect the encoding.
    encodeMap = Collections.unmodifiableMap(new HashMap(keyValueMap));

    decodeMap = new HashMap();

    Iterator iter = keyValueMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();
      // This inverts the mapping. If two keys share a value, the one iterated last wins in
      // decodeMap.
      decodeMap.put(entry.getValue(), entry.getKey());
    }

    decodeMap = Collections.unmodifiableMap(decodeMap);
  }

  protected boolean acceptEnumList() {
    currentValidKeyValueMap.clear();
    // Records the encoding now in use as the last accepted one.
    currentValidKeyValueMap.putAll(encodeMap);
    return super.acceptEnumList();
  }

  protected boolean restoreEnumList() {
    // Reinstates the encoding that was in use at the last acceptEnumList.
    setEncoding(currentValidKeyValueMap);
    return super.restoreEnumList();
  }
}
