package com.sybero.CORBA.NA_CONTROL;

/**
 * Remote recording manager type that combines the recording operations with those of NA_GenericEntity.
 */
public interface NA_RecordingManager extends NA_RecordingManagerOperations, com.sybero.CORBA.NA_CONTROL.NA_GenericEntity, org.omg.CORBA.portable.IDLEntity 
{
} // interface NA_RecordingManager
