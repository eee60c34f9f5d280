/*
 * Carries an NA_UserManager reference for out and inout parameters, leaving all reading, writing
 * and type reporting to NA_UserManagerHelper.
 */
package com.sybero.CORBA.NA_USER;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_UserManagerHolder implements Streamable {
    public NA_UserManager value = null;

    public NA_UserManagerHolder() {}

    public NA_UserManagerHolder(NA_UserManager initialValue) {
        value = initialValue;
    }

    /**
     * Replaces value with the reference the helper reads and narrows from the stream.
     */
    public void _read(InputStream inputStream) {
        value = NA_UserManagerHelper.read(inputStream);
    }

    /**
     * Writes whatever reference value currently holds.
     */
    public void _write(OutputStream outputStream) {
        NA_UserManagerHelper.write(outputStream, value);
    }

    public TypeCode _type() {
        return NA_UserManagerHelper.type();
    }
}
