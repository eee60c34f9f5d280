/*
 * Models the two stop-bit choices, StopBitsOne as code 0 and StopBitsTwo as code 1, as shared
 * instances that from_int finds again through a static table.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "StopBitsEnum"
*/

public class StopBitsEnum implements org.omg.CORBA.portable.IDLEntity
{
private        int __value;
private static int __size = 2;
private static StopBitsEnum[] __array = new StopBitsEnum [__size];

public static final int _StopBitsOne = 0;
public static final StopBitsEnum StopBitsOne = new StopBitsEnum(_StopBitsOne);
public static final int _StopBitsTwo = 1;
public static final StopBitsEnum StopBitsTwo = new StopBitsEnum(_StopBitsTwo);

    public int value() {
	return __value;
    }

    /**
     * Only 0 and 1 pass; a code of 2, for example, raises BAD_PARAM.
     */
    public static StopBitsEnum from_int(int value) {
	if (value>=0 && value<__size)
	    return __array[value];
	else
	    throw new org.omg.CORBA.BAD_PARAM();
    }

    protected StopBitsEnum(int value) {
	__value = value;
	__array[__value] = this;
    }
}
