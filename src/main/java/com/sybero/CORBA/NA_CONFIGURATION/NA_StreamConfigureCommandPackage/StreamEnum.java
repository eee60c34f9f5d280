/*
 * Represents the two stream kinds, Raw at ordinal 0 and Virtual at ordinal 1, as shared instances
 * that compare by identity.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage;

import org.omg.CORBA.portable.IDLEntity;

/**
 * The StreamEnum values:
 * StreamEnum.Raw
 * StreamEnum.Virtual
 */
public class StreamEnum implements IDLEntity {
    private int __value;
    private static int __size = 2;
    /**
     * Indexed by ordinal and filled by the constructor, so it must come before the constants that
     * call the constructor.
     */
    private static StreamEnum[] __array = new StreamEnum[__size];
    public static final int _Raw = 0;
    public static final StreamEnum Raw = new StreamEnum(_Raw);

    public static final int _Virtual = 1;
    public static final StreamEnum Virtual = new StreamEnum(_Virtual);

    public int value() {
        return __value;
    }

    public static StreamEnum from_int(int value) {
        // For example, from_int(1) returns Virtual and from_int(2) throws BAD_PARAM.
        if (value >= 0 && value < __size) {
            return __array[value];
        } else {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    protected StreamEnum(int value) {
        __value = value;
        __array[__value] = this;
    }

}
