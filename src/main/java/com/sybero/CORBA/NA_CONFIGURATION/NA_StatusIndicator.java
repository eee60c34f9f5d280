/*
 * Pairs a description string with an NA_IndicatorColour in a public, mutable IDL struct. The
 * no-argument form leaves both fields null.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusIndicator
	implements org.omg.CORBA.portable.IDLEntity
{
	public java.lang.String Description = null;
	public com.sybero.CORBA.NA_CONFIGURATION.NA_IndicatorColour Colour = null;

	public NA_StatusIndicator ()
	{ 
	} // ctor

	public NA_StatusIndicator (java.lang.String _Description, com.sybero.CORBA.NA_CONFIGURATION.NA_IndicatorColour _Colour)
	{
		Description = _Description;
		Colour = _Colour;
	} // ctor

} // class NA_StatusIndicator
