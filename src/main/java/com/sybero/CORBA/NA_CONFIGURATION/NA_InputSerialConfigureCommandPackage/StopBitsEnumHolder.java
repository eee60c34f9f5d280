/*
 * Box for a StopBitsEnum that lets CORBA pass one back through an out or inout parameter; all
 * marshalling goes through StopBitsEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public final class StopBitsEnumHolder implements org.omg.CORBA.portable.Streamable {
	public StopBitsEnum value = null;

	public StopBitsEnumHolder () {
	}

	public StopBitsEnumHolder (StopBitsEnum initialValue) {
		value = initialValue;
	}

	/**
	 * Overwrites value with the decoded shared instance.
	 */
	public void _read (org.omg.CORBA.portable.InputStream inStream) {
		value = StopBitsEnumHelper.read (inStream);
	}

	public void _write (org.omg.CORBA.portable.OutputStream outStream) {
		StopBitsEnumHelper.write (outStream, value);
	}

	public org.omg.CORBA.TypeCode _type () {
		return StopBitsEnumHelper.type ();
	}

}
