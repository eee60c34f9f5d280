package com.sybero.beans;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for an integer numeric base, shown as one of the names
 * "binary", "octal", "decimal" or "hex".
 * <p>The editor allows input in a limited subset of numeric bases: 10, 2, 8, and 16.</p>
 */
public class LogBaseEditor extends PropertyEditorSupport {

    public String[] getTags() {
        return new String[]{ "binary",
                             "octal",
                             "decimal",
                             "hex"
                           };
    }

    public String getAsText() {
        // The value must be an Integer, or this throws. Any base other than 2, 8 and 16 reads as
        // "decimal", so both 10 and 3 show as "decimal".
        final int v = ((Integer)getValue()).intValue();
        switch (v) {
            case 16:                  return "hex";
            case 2:                   return "binary";
            case 8:                   return "octal";
            default:                  return "decimal";
        }
    }

    public void setAsText(String aString) {
        // Matching is exact and case-sensitive, so "Hex" is rejected, and a null string throws
        // NullPointerException.
        if      ( aString.equals("decimal") ) setValue(10);
        else if ( aString.equals("binary")  ) setValue(2);
        else if ( aString.equals("octal")   ) setValue(8);
        else if ( aString.equals("hex")     ) setValue(16);
        else throw new IllegalArgumentException(aString);
    }

    public String getJavaInitializationString() {
        // Emits the bare base number, e.g. "16" for "hex".
        return String.valueOf(((Number)getValue()).intValue());
    }

}
