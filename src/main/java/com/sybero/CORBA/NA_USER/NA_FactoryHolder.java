/*
 * Carries an NA_Factory reference for out and inout parameters, leaving all marshaling and type
 * reporting to NA_FactoryHelper.
 */
package com.sybero.CORBA.NA_USER;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_FactoryHolder implements Streamable {
    public NA_Factory value = null;

    public NA_FactoryHolder() {}

    public NA_FactoryHolder(NA_Factory initialValue) {
        value = initialValue;
    }

    /**
     * Replaces value with the reference that the helper reads and narrows from the stream.
     */
    public void _read(InputStream inputStream) {
        value = NA_FactoryHelper.read(inputStream);
    }

    /**
     * Writes whatever reference value currently holds.
     */
    public void _write(OutputStream outputStream) {
        NA_FactoryHelper.write(outputStream, value);
    }

    public TypeCode _type() {
        return NA_FactoryHelper.type();
    }
}
