/*
 * Serialises SourceEnum to CORBA streams as a long ordinal and back, and moves it in and out of
 * Any values; type() creates the two-member enum TypeCode on first use through the singleton ORB.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public abstract class SourceEnumHelper {
	private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/SourceEnum:1.0";
	public static void insert (org.omg.CORBA.Any any, SourceEnum s) {
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
		any.type (type ());
		write (out, s);
		any.read_value (out.create_input_stream (), type ());
	}

	public static SourceEnum extract (org.omg.CORBA.Any any) {
		// No type check on the Any: the first long in its stream goes straight to from_int, so an
		// out-of-range number throws BAD_PARAM.
		return read (any.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	public static synchronized org.omg.CORBA.TypeCode type () {
		if (__typeCode == null) {
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (id (), "SourceEnum", new String[] {"SourceNormal", "SourceLoopback"});
 		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static SourceEnum read (org.omg.CORBA.portable.InputStream in) {
		return SourceEnum.from_int (in.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream out, SourceEnum s) {
		out.write_long (s.value ());
	}

}
