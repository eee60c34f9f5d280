/*
 * Boxes an NA_StatusDescription array for use as an out or inout CORBA argument, delegating
 * encoding, decoding and the TypeCode to NA_StatusDescriptionsHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

//  Holder class for : NA_StatusDescriptions
//  
//  NA_StatusDescriptions = sequence <NA_StatusDescription> ;
//  
public final class NA_StatusDescriptionsHolder implements Streamable {

	public NA_StatusDescription[] value = null;

	public NA_StatusDescriptionsHolder () {
	}

	public NA_StatusDescriptionsHolder (NA_StatusDescription[] initial) {
		value = initial;
	}

	/**
	 * Replaces the held array with a new one built from the stream; it does not fill the old
	 * array.
	 */
	public void _read (InputStream in) {
		value = NA_StatusDescriptionsHelper.read (in);
	}

	public void _write (OutputStream out) {
		NA_StatusDescriptionsHelper.write (out,value);
	}

	public TypeCode _type () {
		return NA_StatusDescriptionsHelper.type ();
	}
}
