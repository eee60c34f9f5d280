package com.sybero.naps;

import com.sybero.util.RTIException;

/**
 *  Indicates that an attempt to establish a List Subscription
 *  has failed.
 */
public class ListFailedException extends RTIException {

	/**
	 * Package-private constructors: only this package creates this exception.
	 */
	ListFailedException(String sText, int iReason) 
	{ super(sText, iReason); }

	ListFailedException(String sText, int iReason, Throwable e) 
	{ super(sText, iReason, e); }
}
