/*
 * Joins the system operations and commanding interfaces into one CORBA object type.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_System extends NA_SystemOperations, NA_Commanding, org.omg.CORBA.portable.IDLEntity 
{
} // interface NA_System
