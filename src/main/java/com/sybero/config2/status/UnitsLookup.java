/*
 * Declares one method that returns a units string for a given StatusItem.
 */
package com.sybero.config2.status;

public interface UnitsLookup
{
	String getUnits(StatusItem item);
}
