/*
 * Boxes an int array for use as an out or inout CORBA argument, relying on NA_StatusIndicesHelper
 * for reading, writing and the TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

//  Holder class for : NA_StatusIndices
//  
public final class NA_StatusIndicesHolder implements Streamable {

	public int[] value = null;

	public NA_StatusIndicesHolder () {
	}

	public NA_StatusIndicesHolder (int[] initial) {
		value = initial;
	}

	public void _read (InputStream in) {
		// Replaces the array with the one the helper builds from the stream.
		value = NA_StatusIndicesHelper.read (in);
	}

	public void _write (OutputStream out) {
		NA_StatusIndicesHelper.write (out,value);
	}

	public TypeCode _type () {
		return NA_StatusIndicesHelper.type ();
	}
}
