/*
 * Remote NA_Ch10Recorder type: NA_Ch10RecorderOperations combined with all of NA_Recorder.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_Ch10Recorder
	extends NA_Ch10RecorderOperations,
		com.sybero.CORBA.NA_CONTROL.NA_Recorder,
		org.omg.CORBA.portable.IDLEntity
{
}
