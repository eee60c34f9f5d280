/*
 * Converts FrameLockStatusEnum values to and from CORBA streams and Any containers, writing each
 * state as its 32-bit ordinal. insert and extract go through write and read, and type() builds the
 * matching enum TypeCode once and then reuses it.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public abstract class FrameLockStatusEnumHelper {
	private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/FrameLockStatusEnum:1.0";
	public static void insert (org.omg.CORBA.Any any, FrameLockStatusEnum s) {
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
		any.type (type ());
		write (out, s);
		// Copies the just-written bytes back into the Any under the enum TypeCode, so the Any
		// holds the value and its type together.
		any.read_value (out.create_input_stream (), type ());
	}

	public static FrameLockStatusEnum extract (org.omg.CORBA.Any any) {
		return read (any.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	public static synchronized org.omg.CORBA.TypeCode type () {
		if (__typeCode == null) {
			// Member names must stay in ordinal order, since position i in this array names value
			// i.
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (id (), "FrameLockStatusEnum", new String[] {"FrameLockNone", "FrameLockLocked", "FrameLockHunting", "FrameLockAcquiring", "FrameLockFreeWheeling", "FrameLockWaiting", "FrameLockIdle"});
 		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static FrameLockStatusEnum read (org.omg.CORBA.portable.InputStream in) {
		return FrameLockStatusEnum.from_int (in.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream out, FrameLockStatusEnum s) {
		out.write_long (s.value ());
	}

}
