/*
 * Converts NA_StatusDescription structs to and from CORBA streams and Any values, and builds the
 * struct's TypeCode. write and read handle the four fields in one fixed order (Name, Type,
 * Direction, SupportsReset), handing the two enum fields to their own helpers, so both methods
 * must keep the member order used in type(). insert and extract reuse write and read.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

//  Helper class for : NA_StatusDescription
//  
//  NA_StatusDescription = struct { Name:  string;
//                                  Type:  NA_StatusType;
//                                  Direction:  NA_StatusDirection;
//                                  SupportsReset:  boolean  };
//  
public abstract class NA_StatusDescriptionHelper {

	private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_StatusDescription:1.0";

	/**
	 * Encodes the struct into a scratch stream from the Any, then loads those bytes back into the
	 * Any under type(), so the Any ends up holding both the value and its TypeCode.
	 */
	public static void insert (Any a, NA_StatusDescription that) {
		OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	/**
	 * Reads the Any's bytes as this struct without checking the Any's TypeCode, so callers must
	 * only pass an Any filled as this type.
	 */
	public static NA_StatusDescription extract (Any a) {
		return read (a.create_input_stream ());
	}

	private static TypeCode __typeCode = null;
	/**
	 * Set while the TypeCode is being built; a nested call in that window gets a recursive
	 * TypeCode for _id instead of recursing again.
	 */
	private static boolean __active = false;
	/**
	 * Builds the struct TypeCode on the first call and caches it. The null check is repeated
	 * inside the lock on TypeCode.class so that a thread which waited there does not build it a
	 * second time.
	 */
	synchronized public static TypeCode type () {
		if (__typeCode == null) {
			synchronized (TypeCode.class) {
				if (__typeCode == null) {
					if (__active) {
						return ORB.init().create_recursive_tc ( _id );
					}
					__active = true;
					StructMember[] _members0 = new StructMember [4];
					TypeCode _tcOf_members0 = null;
					// Bound 0 makes Name an unbounded string.
					_tcOf_members0 = ORB.init ().create_string_tc (0);
					_members0 [0] = new StructMember (
						"Name",
						_tcOf_members0,
						null);
					_tcOf_members0 = NA_StatusTypeHelper.type ();
					_members0 [1] = new StructMember (
						"Type",
						_tcOf_members0,
						null);
					_tcOf_members0 = NA_StatusDirectionHelper.type ();
					_members0 [2] = new StructMember (
						"Direction",
						_tcOf_members0,
						null);
					_tcOf_members0 = ORB.init ().get_primitive_tc (TCKind.tk_boolean);
					_members0 [3] = new StructMember (
						"SupportsReset",
						_tcOf_members0,
						null);
					__typeCode = ORB.init ().create_struct_tc (NA_StatusDescriptionHelper.id (), "NA_StatusDescription", _members0);
					__active = false;
				}
			}
		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static NA_StatusDescription read (InputStream istream) {
		NA_StatusDescription value = new NA_StatusDescription ();
		value.Name = istream.read_string ();
		value.Type = NA_StatusTypeHelper.read (istream);
		value.Direction = NA_StatusDirectionHelper.read (istream);
		value.SupportsReset = istream.read_boolean ();
		return value;
	}

	/**
	 * value and its Type and Direction fields must be non-null, because the enum helpers call
	 * value() on them.
	 */
	public static void write (OutputStream ostream, NA_StatusDescription value) {
		ostream.write_string (value.Name);
		NA_StatusTypeHelper.write (ostream, value.Type);
		NA_StatusDirectionHelper.write (ostream, value.Direction);
		ostream.write_boolean (value.SupportsReset);
	}

}
