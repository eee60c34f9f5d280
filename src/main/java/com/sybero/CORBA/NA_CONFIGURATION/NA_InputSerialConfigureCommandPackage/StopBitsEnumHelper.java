/*
 * Encodes StopBitsEnum as a CORBA long ordinal for streams and Any values, decoding through
 * StopBitsEnum.from_int; the enum TypeCode is built lazily and cached in a static field.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public abstract class StopBitsEnumHelper {
	private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/StopBitsEnum:1.0";
	public static void insert (org.omg.CORBA.Any any, StopBitsEnum s) {
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
		any.type (type ());
		write (out, s);
		// read_value takes the bytes just written plus the TypeCode, so the Any ends up carrying
		// both.
		any.read_value (out.create_input_stream (), type ());
	}

	public static StopBitsEnum extract (org.omg.CORBA.Any any) {
		return read (any.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	public static synchronized org.omg.CORBA.TypeCode type () {
		if (__typeCode == null) {
			// Names are listed in ordinal order, One at 0 then Two at 1.
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (id (), "StopBitsEnum", new String[] {"StopBitsOne", "StopBitsTwo"});
 		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static StopBitsEnum read (org.omg.CORBA.portable.InputStream in) {
		return StopBitsEnum.from_int (in.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream out, StopBitsEnum s) {
		out.write_long (s.value ());
	}

}
