/*
 * Marshals IdlePatternEnum as a CORBA long holding its ordinal and unmarshals it through
 * IdlePatternEnum.from_int, which rejects numbers outside 0 to 5 with BAD_PARAM. The Any methods
 * reuse the same read and write, with the TypeCode supplied by type().
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public abstract class IdlePatternEnumHelper {
	private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/IdlePatternEnum:1.0";
	public static void insert (org.omg.CORBA.Any any, IdlePatternEnum s) {
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
		any.type (type ());
		write (out, s);
		any.read_value (out.create_input_stream (), type ());
	}

	public static IdlePatternEnum extract (org.omg.CORBA.Any any) {
		return read (any.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * Synchronized so that concurrent first calls create the TypeCode only once; later calls
	 * return the cached object.
	 */
	public static synchronized org.omg.CORBA.TypeCode type () {
		if (__typeCode == null) {
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (id (), "IdlePatternEnum", new String[] {"IdlePatternSyncByte", "IdlePatternMark", "IdlePatternSpace", "IdlePatternAlt0", "IdlePatternAlt1", "IdlePatternLastBit"});
 		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static IdlePatternEnum read (org.omg.CORBA.portable.InputStream in) {
		return IdlePatternEnum.from_int (in.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream out, IdlePatternEnum s) {
		out.write_long (s.value ());
	}

}
