/*
 * Carries an int array for out and inout arguments, with marshaling and the type code both handed
 * to LongsHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

final public class LongsHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * _read replaces this array reference rather than filling the existing array.
     */
    public int value[] = null;

    public LongsHolder() {}

    public LongsHolder(int[] initial) {
        value = initial;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream istream) {
        value = LongsHelper.read(istream);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        LongsHelper.write(ostream, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type() {
        return LongsHelper.type();
    }

}
