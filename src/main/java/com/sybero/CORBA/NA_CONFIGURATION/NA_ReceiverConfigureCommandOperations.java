/*
 * Declares the receiver calls added on top of the demodulator operations: a synthesizer lock flag,
 * an AFC offset, and numeric receiver parameters read and written by integer ID.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_ReceiverConfigureCommandOperations extends NA_DemodulatorConfigureCommandOperations
{

	boolean GetSynthesizerLock ()
		throws NA_Exception;

	double GetAFCOffset ()
		throws NA_Exception;

	double GetRecvParam (int ID)
		throws NA_Exception;

	void SetRecvParam (int ID, double Value)
		throws NA_Exception;

} // interface NA_ReceiverConfigureCommandOperations
