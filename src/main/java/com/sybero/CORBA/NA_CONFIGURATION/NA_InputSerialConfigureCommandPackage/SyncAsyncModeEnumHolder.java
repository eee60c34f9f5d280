/*
 * Streamable holder for a SyncAsyncModeEnum, used for CORBA out and inout parameters, with
 * reading, writing and TypeCode lookup delegated to SyncAsyncModeEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public final class SyncAsyncModeEnumHolder implements org.omg.CORBA.portable.Streamable {
	/**
	 * Null until assigned or read from a stream.
	 */
	public SyncAsyncModeEnum value = null;

	public SyncAsyncModeEnumHolder () {
	}

	public SyncAsyncModeEnumHolder (SyncAsyncModeEnum initialValue) {
		value = initialValue;
	}

	public void _read (org.omg.CORBA.portable.InputStream inStream) {
		value = SyncAsyncModeEnumHelper.read (inStream);
	}

	public void _write (org.omg.CORBA.portable.OutputStream outStream) {
		SyncAsyncModeEnumHelper.write (outStream, value);
	}

	public org.omg.CORBA.TypeCode _type () {
		return SyncAsyncModeEnumHelper.type ();
	}

}
