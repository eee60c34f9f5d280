/*
 * Mutable Streamable container for a ParityEnum used as a CORBA out or inout argument; its reads,
 * writes and TypeCode all come from ParityEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public final class ParityEnumHolder implements org.omg.CORBA.portable.Streamable {
	public ParityEnum value = null;

	public ParityEnumHolder () {
	}

	public ParityEnumHolder (ParityEnum initialValue) {
		value = initialValue;
	}

	/**
	 * Fails with BAD_PARAM if the stream holds an ordinal above 4 or below 0.
	 */
	public void _read (org.omg.CORBA.portable.InputStream inStream) {
		value = ParityEnumHelper.read (inStream);
	}

	public void _write (org.omg.CORBA.portable.OutputStream outStream) {
		ParityEnumHelper.write (outStream, value);
	}

	public org.omg.CORBA.TypeCode _type () {
		return ParityEnumHelper.type ();
	}

}
