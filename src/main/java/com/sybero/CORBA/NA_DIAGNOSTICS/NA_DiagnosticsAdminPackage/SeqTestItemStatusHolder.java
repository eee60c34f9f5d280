/*
 * Carries a test-item status array as a CORBA out or inout parameter, delegating marshalling and
 * TypeCode lookup to SeqTestItemStatusHelper.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

final public class SeqTestItemStatusHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until assigned; _read replaces the reference with a newly decoded array, while _write
     * passes it as is, so a null value fails when the helper takes its length.
     */
    public com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status value[] = null;

    public SeqTestItemStatusHolder ()
    {
    }

    public SeqTestItemStatusHolder (com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status[] initialValue)
    {
        value = initialValue;
    }

    @Override
    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.SeqTestItemStatusHelper.read (i);
    }

    @Override
    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.SeqTestItemStatusHelper.write (o,value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type ()
    {
        return com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.SeqTestItemStatusHelper.type ();
    }

}
