/*
 * Represents the three auto-start choices as shared instances with ordinals 0, 1 and 2, and maps
 * an ordinal back to its instance when decoding.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage;

import org.omg.CORBA.portable.IDLEntity;

/**
 * The AutoStartEnum member conveys when a stream should be started
 * automatically.
 * AutoStartEnum.NeverStart
 * AutoStartEnum.OnInitialize
 * AutoStartEnum.OnStreamOpen
 */
public class AutoStartEnum implements IDLEntity {
    private int __value;
    private static int __size = 3;
    /**
     * The constructor fills this table as each constant is built, so __size and this array must
     * stay declared above the constants, or the constructor would store into a null array.
     */
    private static AutoStartEnum[] __array = new AutoStartEnum[__size];
    public static final int _NeverStart = 0;
    public static final AutoStartEnum NeverStart = new AutoStartEnum(_NeverStart);

    public static final int _OnInitialize = 1;
    public static final AutoStartEnum OnInitialize = new AutoStartEnum(_OnInitialize);

    public static final int _OnStreamOpen = 2;
    public static final AutoStartEnum OnStreamOpen = new AutoStartEnum(_OnStreamOpen);

    public int value() {
        return __value;
    }

    public static AutoStartEnum from_int(int value) {
        // Only ordinals 0 to 2 resolve; from_int(3) or from_int(-1) throws BAD_PARAM.
        if (value >= 0 && value < __size) {
            return __array[value];
        } else {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    protected AutoStartEnum(int value) {
        __value = value;
        __array[__value] = this;
    }

}
