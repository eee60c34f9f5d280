/*
 * Three transmission modes as singleton objects with ordinals 0 to 2, each stored by its
 * constructor in a static array so from_int can return the existing instance for a received
 * ordinal.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

/** 
     * Enumeration for SyncAsyncModeEnum 
     */
public class SyncAsyncModeEnum implements org.omg.CORBA.portable.IDLEntity {
    private        int __value;
    /**
     * Equals the constant count of three, so from_int(2) returns Sdlc and from_int(3) throws
     * BAD_PARAM.
     */
    private static int __size = 3;
    private static SyncAsyncModeEnum[] __array = new SyncAsyncModeEnum[__size];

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
        if (value >= 0 && value < __size)
            {return __array[value];}
        else
            {throw new org.omg.CORBA.BAD_PARAM();}
    }

    protected SyncAsyncModeEnum(int value) {
        __value = value;
        __array[__value] = this;
    }
}
