/*
 * Combines versioned recording operations and the recording manager interface into one CORBA
 * object type.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_VersionedRecordingManager extends NA_VersionedRecordingManagerOperations, NA_RecordingManager, org.omg.CORBA.portable.IDLEntity 
{
} // interface NA_VersionedRecordingManager
