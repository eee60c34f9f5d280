/*
 * Represents the two auto-stop choices as shared instances with ordinals 0 and 1, registered in a
 * static table that from_int uses when decoding.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage;

import org.omg.CORBA.portable.IDLEntity;

/**
 * The AutoStopEnum member conveys when a stream should be stopped
 * automatically.
 * AutoStopEnum.NeverStop
 * AutoStopEnum.OnStreamClose
 */
public class AutoStopEnum implements IDLEntity {
    private int __value;
    private static int __size = 2;
    /**
     * Must be declared before the constants, since each constructor stores its instance at index
     * __value.
     */
    private static AutoStopEnum[] __array = new AutoStopEnum[__size];
    public static final int _NeverStop = 0;
    public static final AutoStopEnum NeverStop = new AutoStopEnum(_NeverStop);

    public static final int _OnStreamClose = 1;
    public static final AutoStopEnum OnStreamClose = new AutoStopEnum(_OnStreamClose);

    public int value() {
        return __value;
    }

    public static AutoStopEnum from_int(int value) {
        // Only 0 and 1 resolve; any other ordinal throws BAD_PARAM.
        if (value >= 0 && value < __size) {
            return __array[value];
        } else {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    protected AutoStopEnum(int value) {
        __value = value;
        __array[__value] = this;
    }

}
