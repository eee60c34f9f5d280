/*
 * Adds ProcessCommand, which takes a command string and returns a string, to
 * NA_RecorderOperations.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_Ch10RecorderOperations extends NA_RecorderOperations
{
	String ProcessCommand(String cmdStr) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
}
