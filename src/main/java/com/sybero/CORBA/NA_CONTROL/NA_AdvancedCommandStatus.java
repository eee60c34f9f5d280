/*
 * Combines the advanced status operations with the base command status interface into one IDL
 * entity.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_AdvancedCommandStatus extends NA_AdvancedCommandStatusOperations, NA_CommandStatus, org.omg.CORBA.portable.IDLEntity
{
}
