/*
 * Holds a SyncAsyncModeEnum in a public field so CORBA stream code can fill or send it through
 * Streamable, with encoding left to SyncAsyncModeEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "SyncAsyncModeEnum"
*/

public final class SyncAsyncModeEnumHolder implements org.omg.CORBA.portable.Streamable
{
    public SyncAsyncModeEnum value;

    public SyncAsyncModeEnumHolder() {this (null);}

    public SyncAsyncModeEnumHolder(SyncAsyncModeEnum initialValue) {value = initialValue;}

    public void _read (org.omg.CORBA.portable.InputStream in) {
        value = SyncAsyncModeEnumHelper.read(in);
    }

    public void _write (org.omg.CORBA.portable.OutputStream out) {
        SyncAsyncModeEnumHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode _type () {
        // Returns the same cached TypeCode as the helper, not a new one per call.
        return SyncAsyncModeEnumHelper.type();
    }
}
