/*
 * Holds an IdlePatternEnum so a CORBA call can return a value through a parameter; every stream
 * and TypeCode operation is delegated to IdlePatternEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public final class IdlePatternEnumHolder implements org.omg.CORBA.portable.Streamable {
	public IdlePatternEnum value = null;

	public IdlePatternEnumHolder () {
	}

	public IdlePatternEnumHolder (IdlePatternEnum initialValue) {
		value = initialValue;
	}

	/**
	 * Replaces value with the shared instance decoded from the stream.
	 */
	public void _read (org.omg.CORBA.portable.InputStream inStream) {
		value = IdlePatternEnumHelper.read (inStream);
	}

	public void _write (org.omg.CORBA.portable.OutputStream outStream) {
		IdlePatternEnumHelper.write (outStream, value);
	}

	public org.omg.CORBA.TypeCode _type () {
		return IdlePatternEnumHelper.type ();
	}

}
