/*
 * Boxes an NA_StatusIndicator for use as an out or inout CORBA argument, passing encoding,
 * decoding and its TypeCode to NA_StatusIndicatorHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

//  Holder class for : NA_StatusIndicator
//  
//  NA_StatusIndicator = struct { Description:  string;
//                                Colour:  NA_IndicatorColour  };
//  
public final class NA_StatusIndicatorHolder implements Streamable {

	/**
	 * Null until assigned or read; _write hands it to the helper, which reads its fields.
	 */
	public NA_StatusIndicator value = null;

	public NA_StatusIndicatorHolder () {
	}

	public NA_StatusIndicatorHolder (NA_StatusIndicator initial) {
		value = initial;
	}

	public void _read (InputStream in) {
		value = NA_StatusIndicatorHelper.read (in);
	}

	public void _write (OutputStream out) {
		NA_StatusIndicatorHelper.write (out,value);
	}

	public TypeCode _type () {
		return NA_StatusIndicatorHelper.type ();
	}
}
