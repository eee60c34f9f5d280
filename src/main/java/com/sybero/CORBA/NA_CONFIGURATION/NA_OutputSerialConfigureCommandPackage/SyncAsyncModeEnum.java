/*
 * Models the three transfer-mode choices, Synchronous, Asynchronous and Sdlc with codes 0 to 2, as
 * shared instances registered in a static table for lookup by from_int.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "SyncAsyncModeEnum"
*/

public class SyncAsyncModeEnum implements org.omg.CORBA.portable.IDLEntity
{
private        int __value;
private static int __size = 3;
private static SyncAsyncModeEnum[] __array = new SyncAsyncModeEnum [__size];

public static final int _Synchronous = 0;
public static final SyncAsyncModeEnum Synchronous = new SyncAsyncModeEnum(_Synchronous);
public static final int _Asynchronous = 1;
public static final SyncAsyncModeEnum Asynchronous = new SyncAsyncModeEnum(_Asynchronous);
public static final int _Sdlc = 2;
public static final SyncAsyncModeEnum Sdlc = new SyncAsyncModeEnum(_Sdlc);

    public int value() {
	return __value;
    }

    public static SyncAsyncModeEnum from_int(int value) {
	if (value>=0 && value<__size)
	    return __array[value];
	else
	    throw new org.omg.CORBA.BAD_PARAM();
    }

    /**
     * Each instance fills the slot equal to its code, so from_int(2) yields Sdlc; the table is
     * full once class initialization has built all three constants.
     */
    protected SyncAsyncModeEnum(int value) {
	__value = value;
	__array[__value] = this;
    }
}
