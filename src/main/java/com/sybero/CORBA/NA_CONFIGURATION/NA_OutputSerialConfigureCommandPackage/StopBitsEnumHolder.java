/*
 * Boxes a StopBitsEnum as a Streamable so stream code can read or write it, with all encoding done
 * by StopBitsEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "StopBitsEnum"
*/

public final class StopBitsEnumHolder implements org.omg.CORBA.portable.Streamable
{
    public StopBitsEnum value;

    /**
     * Starts with value null, which must be replaced before _write is called.
     */
    public StopBitsEnumHolder() {this (null);}

    public StopBitsEnumHolder(StopBitsEnum initialValue) {value = initialValue;}

    public void _read (org.omg.CORBA.portable.InputStream in) {
        value = StopBitsEnumHelper.read(in);
    }

    public void _write (org.omg.CORBA.portable.OutputStream out) {
        StopBitsEnumHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode _type () {
        return StopBitsEnumHelper.type();
    }
}
