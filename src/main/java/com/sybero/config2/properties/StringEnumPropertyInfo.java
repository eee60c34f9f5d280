/*
 * Declares an enumeration property whose entries pair a stored keyword with the value shown for
 * it. setEnumeration replaces the whole list of pairs; the three-argument form also sets the
 * current and default entries by their index into the new array.
 */
package com.sybero.config2.properties;

import com.sybero.config2.properties.EnumProperty.EnumValue;
import com.sybero.config2.properties.Property.PropertyIOException;

/**
 * An enumerated property whose values are stored as keywords: entry i of the enumeration is shown
 * as the value of pair i and written as its keyword.
 */
public interface StringEnumPropertyInfo extends EnumPropertyInfo
{
    /**
     * The keyword/display pair of {@link com.sybero.config.StringEnumProperty}, as the configuration
     * model uses it.
     */
    public static class KeywordValuePair extends com.sybero.config.StringEnumProperty.KeywordValuePair
    {
        public KeywordValuePair(String aKeyword, String aValue)
        {
            super(aKeyword, aValue);
        }
    }

    public String getKeyword(EnumValue value);

    public String getKeyword()
            throws PropertyIOException;

    public void setEnumeration(KeywordValuePair[] values)
            throws PropertyIOException;

    public void setEnumeration(KeywordValuePair[] values, int newCurrentIndex, int newDefaultIndex)
            throws PropertyIOException;
}
