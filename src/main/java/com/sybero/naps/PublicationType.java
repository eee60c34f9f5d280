/*
 * Lists the value types a publication can carry, each with a numeric code and a display name that
 * toString returns.
 */
package com.sybero.naps;

public enum PublicationType
{
	INT8(1, "Int8"),
	INT16(2, "Int16"),
	INT32(3, "Int32"),
	INT64(4, "Int64"),
	REAL32(5, "Real32"),
	REAL64(6, "Real64"),
	OCTET_SEQUENCE(7, "Octet Sequence");

	/**
	 * These repeat each constant's code as a compile-time int; they must stay equal to the values
	 * passed to the constants above.
	 */
	public final static int _INT8 = 1;
	public final static int _INT16 = 2;
	public final static int _INT32 = 3;
	public final static int _INT64 = 4;
	public final static int _REAL32 = 5;
	public final static int _REAL64 = 6;
	public final static int _OCTET_SEQUENCE = 7;

	private final int value;
	private final String name;

	private PublicationType(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public int value()
	{
		return value;
	}

	public String toString()
	{
		return name;
	}
}
