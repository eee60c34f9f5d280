/*
 * Declares the CORBA object type for dynamic status, joining its operations interface with
 * org.omg.CORBA.Object.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_DynamicStatus extends NA_DynamicStatusOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
