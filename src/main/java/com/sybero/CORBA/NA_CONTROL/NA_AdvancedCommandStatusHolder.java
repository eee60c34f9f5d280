/*
 * Holds one NA_AdvancedCommandStatus reference for out and inout arguments, such as the
 * supportsAdvanced argument of SupportsAdvancedStatus. It uses NA_AdvancedCommandStatusHelper to
 * read, write and describe the reference.
 */
package com.sybero.CORBA.NA_CONTROL;

final public class NA_AdvancedCommandStatusHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * Starts null; _read replaces it with a narrowed stub or a local object.
     */
    public NA_AdvancedCommandStatus value = null;

    public NA_AdvancedCommandStatusHolder() {}

    public NA_AdvancedCommandStatusHolder(NA_AdvancedCommandStatus initial) {
        value = initial;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream istream) {
        value = NA_AdvancedCommandStatusHelper.read(istream);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        NA_AdvancedCommandStatusHelper.write(ostream, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type() {
        return NA_AdvancedCommandStatusHelper.type();
    }

}
