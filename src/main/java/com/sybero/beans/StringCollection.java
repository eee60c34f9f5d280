/*
 * Stores strings in an array that grows on demand: writing at index i first widens it to i+1
 * slots, and reads past the end return null.
 */
package com.sybero.beans;

import java.io.Serializable;

/**
 * Indexed property type.
 */
public class StringCollection implements Serializable
{

    String[] sarr = new String[0];

    public void setString (String[] v) {
        sarr = v;
    }

    public void setString (int i, String v) {
        // E.g. with 2 strings, setString(5, v) grows to 6 slots; slots 2 to 4 stay null.
        ensureCapacity(i+1);
        sarr[i] = v;
    }

    public String getString (int i) {
        if ( i < sarr.length ) return sarr[i];
        else return null;
    }

    public String[] getStrings () {
        return sarr;
    }

    public void ensureCapacity(int n)
    {
        if( n > sarr.length ) {
            String[] sarr1 = new String[n];
            System.arraycopy(sarr, 0, sarr1, 0, sarr.length);
            sarr = sarr1;
        }
    }
}
