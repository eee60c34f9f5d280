/*
 * Holds an int array as a CORBA out or inout parameter, used for both output arguments of
 * GetBaseAddresses; all marshalling and typing go through ULongsHelper.
 */
package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

final public class ULongsHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until the constructor or _read sets it.
     */
    public int value[] = null;

    public ULongsHolder ()
    {
    }

    public ULongsHolder (int[] initialValue)
    {
        value = initialValue;
    }

    @Override
    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHelper.read (i);
    }

    @Override
    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHelper.write (o,value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type ()
    {
        return com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHelper.type ();
    }

}
