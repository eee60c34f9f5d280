/*
 * Joins the recorder operations and NA_Commanding into one IDL object type.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_Recorder extends NA_RecorderOperations, NA_Commanding, org.omg.CORBA.portable.IDLEntity 
{
} // interface NA_Recorder
