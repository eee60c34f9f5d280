/*
 * Joins the time source operations and the base configure-command interface into one CORBA object
 * type.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public interface NA_TimeSourceConfigureCommand extends NA_TimeSourceConfigureCommandOperations, NA_ConfigureCommand, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_TimeSourceConfigureCommand
