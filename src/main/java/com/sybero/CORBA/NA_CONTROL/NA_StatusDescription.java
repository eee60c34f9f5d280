/*
 * Plain data record describing one status item: its name, type, direction and whether it can be
 * reset. Its fields are public, and the no-argument constructor leaves the references null and
 * SupportsReset false.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_StatusDescription
    implements org.omg.CORBA.portable.IDLEntity
{
    public String Name = null;
    public NA_StatusType Type = null;
    public NA_StatusDirection Direction = null;
    public boolean SupportsReset = false;

    public NA_StatusDescription()
    {
    }

    public NA_StatusDescription(
        String _Name,
        NA_StatusType _Type,
        NA_StatusDirection _Direction,
        boolean _SupportsReset
    )
    {
        Name = _Name;
        Type = _Type;
        Direction = _Direction;
        SupportsReset = _SupportsReset;
    }

}
