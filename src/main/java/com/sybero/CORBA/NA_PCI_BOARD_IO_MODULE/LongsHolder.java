/*
 * Holds an int array as a CORBA out or inout parameter; _read replaces value, _write sends it, and
 * both of them, like _type, go through LongsHelper.
 */
package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

final public class LongsHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until the constructor or _read sets it.
     */
    public int value[] = null;

    public LongsHolder ()
    {
    }

    public LongsHolder (int[] initialValue)
    {
        value = initialValue;
    }

    @Override
    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.LongsHelper.read (i);
    }

    @Override
    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.LongsHelper.write (o,value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type ()
    {
        return com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.LongsHelper.type ();
    }

}
