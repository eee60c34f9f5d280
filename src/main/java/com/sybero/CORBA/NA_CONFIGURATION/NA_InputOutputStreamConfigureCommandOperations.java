/*
 * Combines the input-side and output-side stream configuration operations into one interface.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public interface NA_InputOutputStreamConfigureCommandOperations
	extends NA_InputStreamConfigureCommandOperations,
	NA_OutputStreamConfigureCommandOperations
{
}
