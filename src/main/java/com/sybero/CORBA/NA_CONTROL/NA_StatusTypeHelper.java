/*
 * Encodes NA_StatusType as a 32-bit number equal to value(), decodes it back to the shared
 * instance through from_int, and builds the enum TypeCode used by the Any and Holder paths.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

//  Helper class for : NA_StatusType
//  
//  NA_StatusType = enum (Unsigned32Type,
//                        Integer32Type,
//                        Integer64Type,
//                        DoubleType,
//                        StringType,
//                        IndicatorType);
//  
public abstract class NA_StatusTypeHelper {

	private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_StatusType:1.0";

	public static void insert (Any a, NA_StatusType that) {
		OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static NA_StatusType extract (Any a) {
		return read (a.create_input_stream ());
	}

	private static TypeCode __typeCode = null;
	synchronized public static TypeCode type () {
		if (__typeCode == null) {
			// Member names must stay in the same order as the constants' numbers, because an enum
			// TypeCode identifies each member by position; for example, StringType is position 4
			// both here and in NA_StatusType.
			__typeCode = ORB.init ().create_enum_tc(NA_StatusTypeHelper.id (),"NA_StatusType",new String[] { "Unsigned32Type", "Integer32Type", "Integer64Type", "DoubleType", "StringType", "IndicatorType" } );
		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static NA_StatusType read (InputStream istream) {
		// A number outside 0 to 5 read from the stream makes from_int throw BAD_PARAM.
		return NA_StatusType.from_int (istream.read_long ());
	}

	public static void write (OutputStream ostream, NA_StatusType value) {
		ostream.write_long (value.value ());
	}

}
