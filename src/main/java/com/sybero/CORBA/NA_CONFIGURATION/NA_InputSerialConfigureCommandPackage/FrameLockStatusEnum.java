/*
 * Models seven frame-lock states as shared singleton objects, each holding an ordinal from 0 to 6.
 * Each constructor call stores its instance in a static lookup array, so from_int maps a received
 * ordinal back to that same object and value() returns the ordinal to send.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

/** 
     * Enumeration for FrameLockStatusEnum 
     */
public class FrameLockStatusEnum implements org.omg.CORBA.portable.IDLEntity {
    private        int __value;
    private static int __size = 7;
    /**
     * Declared above the constants because static fields initialise in text order; a constant
     * placed earlier would store into a still-null array.
     */
    private static FrameLockStatusEnum[] __array = new FrameLockStatusEnum[__size];

    public static final int _FrameLockNone = 0;
    public static final FrameLockStatusEnum FrameLockNone = new FrameLockStatusEnum(_FrameLockNone);
    public static final int _FrameLockLocked = 1;
    public static final FrameLockStatusEnum FrameLockLocked = new FrameLockStatusEnum(_FrameLockLocked);
    public static final int _FrameLockHunting = 2;
    public static final FrameLockStatusEnum FrameLockHunting = new FrameLockStatusEnum(_FrameLockHunting);
    public static final int _FrameLockAcquiring = 3;
    public static final FrameLockStatusEnum FrameLockAcquiring = new FrameLockStatusEnum(_FrameLockAcquiring);
    public static final int _FrameLockFreeWheeling = 4;
    public static final FrameLockStatusEnum FrameLockFreeWheeling = new FrameLockStatusEnum(_FrameLockFreeWheeling);
    public static final int _FrameLockWaiting = 5;
    public static final FrameLockStatusEnum FrameLockWaiting = new FrameLockStatusEnum(_FrameLockWaiting);
    public static final int _FrameLockIdle = 6;
    public static final FrameLockStatusEnum FrameLockIdle = new FrameLockStatusEnum(_FrameLockIdle);

    public int value() {
        return __value;
    }

    public static FrameLockStatusEnum from_int(int value) {
        // Bounds check against __size: from_int(4) returns FrameLockFreeWheeling, while 7 or -1
        // throws BAD_PARAM.
        if (value >= 0 && value < __size)
            {return __array[value];}
        else
            {throw new org.omg.CORBA.BAD_PARAM();}
    }

    protected FrameLockStatusEnum(int value) {
        __value = value;
        __array[__value] = this;
    }
}
