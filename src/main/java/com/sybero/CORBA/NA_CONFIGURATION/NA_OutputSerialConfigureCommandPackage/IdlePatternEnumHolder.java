/*
 * Boxes an IdlePatternEnum behind the Streamable interface so CORBA stream code can fill or send
 * it, with reads, writes and type lookup passed to IdlePatternEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "IdlePatternEnum"
*/

public final class IdlePatternEnumHolder implements org.omg.CORBA.portable.Streamable
{
    public IdlePatternEnum value;

    public IdlePatternEnumHolder() {this (null);}

    public IdlePatternEnumHolder(IdlePatternEnum initialValue) {value = initialValue;}

    public void _read (org.omg.CORBA.portable.InputStream in) {
        value = IdlePatternEnumHelper.read(in);
    }

    public void _write (org.omg.CORBA.portable.OutputStream out) {
        // value must be set first; with the default null, the helper's call to value() throws
        // NullPointerException.
        IdlePatternEnumHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode _type () {
        return IdlePatternEnumHelper.type();
    }
}
