/*
 * Moves SyncAsyncModeEnum across CORBA streams as a long ordinal and through Any values; read
 * relies on SyncAsyncModeEnum.from_int for range checks, and type() caches the enum TypeCode after
 * its first creation.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public abstract class SyncAsyncModeEnumHelper {
	private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/SyncAsyncModeEnum:1.0";
	public static void insert (org.omg.CORBA.Any any, SyncAsyncModeEnum s) {
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
		any.type (type ());
		write (out, s);
		any.read_value (out.create_input_stream (), type ());
	}

	public static SyncAsyncModeEnum extract (org.omg.CORBA.Any any) {
		return read (any.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	public static synchronized org.omg.CORBA.TypeCode type () {
		if (__typeCode == null) {
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (id (), "SyncAsyncModeEnum", new String[] {"Synchronous", "Asynchronous", "Sdlc"});
 		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static SyncAsyncModeEnum read (org.omg.CORBA.portable.InputStream in) {
		// An incoming long of 5 is outside 0 to 2, so from_int throws BAD_PARAM rather than
		// returning null.
		return SyncAsyncModeEnum.from_int (in.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream out, SyncAsyncModeEnum s) {
		out.write_long (s.value ());
	}

}
