/*
 * Boxes a ParityEnum behind the Streamable interface, passing reads, writes and type lookup to
 * ParityEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "ParityEnum"
*/

public final class ParityEnumHolder implements org.omg.CORBA.portable.Streamable
{
    public ParityEnum value;

    public ParityEnumHolder() {this (null);}

    public ParityEnumHolder(ParityEnum initialValue) {value = initialValue;}

    public void _read (org.omg.CORBA.portable.InputStream in) {
        // Replaces any earlier value with the decoded instance; on a bad code value stays
        // unchanged, because BAD_PARAM is thrown before the assignment.
        value = ParityEnumHelper.read(in);
    }

    public void _write (org.omg.CORBA.portable.OutputStream out) {
        ParityEnumHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode _type () {
        return ParityEnumHelper.type();
    }
}
