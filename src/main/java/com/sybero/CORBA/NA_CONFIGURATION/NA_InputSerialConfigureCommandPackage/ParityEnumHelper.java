/*
 * Reads and writes ParityEnum as its ordinal in a CORBA long, and wraps it in or unwraps it from
 * an Any, with a lazily created enum TypeCode naming all five members.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public abstract class ParityEnumHelper {
	private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/ParityEnum:1.0";
	public static void insert (org.omg.CORBA.Any any, ParityEnum s) {
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
		any.type (type ());
		write (out, s);
		// The value is written to a scratch output stream first, then loaded into the Any from
		// that stream's input view.
		any.read_value (out.create_input_stream (), type ());
	}

	public static ParityEnum extract (org.omg.CORBA.Any any) {
		return read (any.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	public static synchronized org.omg.CORBA.TypeCode type () {
		if (__typeCode == null) {
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (id (), "ParityEnum", new String[] {"ParityNone", "ParityEven", "ParityOdd", "ParityMark", "ParitySpace"});
 		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static ParityEnum read (org.omg.CORBA.portable.InputStream in) {
		return ParityEnum.from_int (in.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream out, ParityEnum s) {
		out.write_long (s.value ());
	}

}
