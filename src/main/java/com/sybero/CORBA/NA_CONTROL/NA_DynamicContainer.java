/*
 * Combines the dynamic-container operations with the generic entity interface to form the
 * CORBA-visible container type.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_DynamicContainer extends NA_DynamicContainerOperations, NA_GenericEntity, org.omg.CORBA.portable.IDLEntity
{
}
