/*
 * Carries a board I/O reference as a CORBA out or inout parameter, reading, writing and typing it
 * through NA_PCI_Board_IOHelper.
 */
package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

final public class NA_PCI_Board_IOHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until set; _read stores the narrowed reference that the helper returns, which is itself
     * null for a null reference.
     */
    public NA_PCI_Board_IO value = null;

    public NA_PCI_Board_IOHolder ()
    {
    }

    public NA_PCI_Board_IOHolder (NA_PCI_Board_IO initialValue)
    {
        value = initialValue;
    }

    @Override
    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = NA_PCI_Board_IOHelper.read (i);
    }

    @Override
    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        NA_PCI_Board_IOHelper.write (o,value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type ()
    {
        return NA_PCI_Board_IOHelper.type ();
    }

}
