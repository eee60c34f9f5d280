/*
 * Declares the advanced completion query, which returns whether the command finished and fills a
 * diagnostic text and a completion percentage through holders.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_AdvancedCommandStatusOperations  extends NA_CommandStatusOperations
{
        boolean AdvancedCommandIsComplete (org.omg.CORBA.StringHolder diagnosticDescription
, org.omg.CORBA.DoubleHolder percentComplete
    ) throws NA_Exception;
} // interface NA_AdvancedCommandStatusOperations
