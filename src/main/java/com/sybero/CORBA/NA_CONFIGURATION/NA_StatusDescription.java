/*
 * Carries one status entry's description: its name, its NA_StatusType, its NA_StatusDirection, and
 * whether it supports reset. Fields are public and mutable. The no-argument form leaves the
 * references null and SupportsReset false.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusDescription
	implements org.omg.CORBA.portable.IDLEntity
{
	public java.lang.String Name = null;
	public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType Type = null;
	public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection Direction = null;
	public boolean SupportsReset = false;

	public NA_StatusDescription ()
	{ 
	} // ctor

	public NA_StatusDescription (java.lang.String _Name, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType _Type, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection _Direction, boolean _SupportsReset)
	{
		Name = _Name;
		Type = _Type;
		Direction = _Direction;
		SupportsReset = _SupportsReset;
	} // ctor

} // class NA_StatusDescription
