/*
 * Joins the diagnostics operations to the CORBA object reference type.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS;

public interface NA_DiagnosticsAdmin extends NA_DiagnosticsAdminOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_DiagnosticsAdmin
