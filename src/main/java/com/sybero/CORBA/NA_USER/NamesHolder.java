/*
 * Carries a Names string array for out and inout parameters, with all encoding and type reporting
 * left to NamesHelper.
 */
package com.sybero.CORBA.NA_USER;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NamesHolder implements Streamable {
    public java.lang.String value[] = null;

    public NamesHolder() {}

    public NamesHolder(java.lang.String[] initialValue) {
        value = initialValue;
    }

    /**
     * Replaces value with a newly allocated array read from the stream.
     */
    public void _read(InputStream inputStream) {
        value = NamesHelper.read(inputStream);
    }

    /**
     * Writes the count and then each string from value, which must be non-null.
     */
    public void _write(OutputStream outputStream) {
        NamesHelper.write(outputStream, value);
    }

    public TypeCode _type() {
        return NamesHelper.type();
    }
}
