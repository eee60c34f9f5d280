/*
 * Wraps a FrameLockStatusEnum in a mutable Streamable box for CORBA out and inout parameters,
 * delegating stream reads, writes and the TypeCode to FrameLockStatusEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public final class FrameLockStatusEnumHolder implements org.omg.CORBA.portable.Streamable {
	/**
	 * Stays null until set or read; writing while null throws NullPointerException from the call
	 * to value().
	 */
	public FrameLockStatusEnum value = null;

	public FrameLockStatusEnumHolder () {
	}

	public FrameLockStatusEnumHolder (FrameLockStatusEnum initialValue) {
		value = initialValue;
	}

	public void _read (org.omg.CORBA.portable.InputStream inStream) {
		value = FrameLockStatusEnumHelper.read (inStream);
	}

	public void _write (org.omg.CORBA.portable.OutputStream outStream) {
		FrameLockStatusEnumHelper.write (outStream, value);
	}

	public org.omg.CORBA.TypeCode _type () {
		return FrameLockStatusEnumHelper.type ();
	}

}
