/*
 * Wraps one test-result value so it can be passed as a CORBA out or inout parameter; reading,
 * writing and typing are all delegated to NA_TestResultHelper.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

final public class NA_TestResultHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Stays null until the constructor or _read sets it; calling _write while it is null fails in
     * the helper when value() is called on it.
     */
    public com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResult value = null;

    public NA_TestResultHolder ()
    {
    }

    public NA_TestResultHolder (com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResult initialValue)
    {
        value = initialValue;
    }

    @Override
    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResultHelper.read (i);
    }

    @Override
    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResultHelper.write (o,value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type ()
    {
        return com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResultHelper.type ();
    }

}
