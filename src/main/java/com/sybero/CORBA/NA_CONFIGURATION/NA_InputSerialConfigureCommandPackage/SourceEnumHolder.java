/*
 * Carries a SourceEnum through CORBA out and inout parameters, delegating marshalling and the
 * TypeCode to SourceEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public final class SourceEnumHolder implements org.omg.CORBA.portable.Streamable {
	public SourceEnum value = null;

	public SourceEnumHolder () {
	}

	public SourceEnumHolder (SourceEnum initialValue) {
		value = initialValue;
	}

	public void _read (org.omg.CORBA.portable.InputStream inStream) {
		value = SourceEnumHelper.read (inStream);
	}

	public void _write (org.omg.CORBA.portable.OutputStream outStream) {
		// Writes ordinal 0 or 1; a null value throws NullPointerException.
		SourceEnumHelper.write (outStream, value);
	}

	public org.omg.CORBA.TypeCode _type () {
		return SourceEnumHelper.type ();
	}

}
