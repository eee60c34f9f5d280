/*
 * Enumeration of seven values, each a singleton keyed by its integer code 0 to 6. from_int maps a
 * code back to its singleton and value returns the code, so the helper can send each constant as a
 * single long.
 */
package com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage;

public class SubscriptionTypeEnum implements org.omg.CORBA.portable.IDLEntity
{
        private        int __value;
        /**
         * Must equal the number of constants declared below, because from_int rejects any code at
         * or above it.
         */
        private static int __size = 7;
        /**
         * Declared before the constants because static fields initialise in textual order; each
         * constructor stores itself here, and if this array came later it would still be null
         * then.
         */
        private static SubscriptionTypeEnum[] __array = new SubscriptionTypeEnum [__size];

        public static final int _Int8 = 0;
        public static final SubscriptionTypeEnum Int8 = new SubscriptionTypeEnum(_Int8);
        public static final int _Int16 = 1;
        public static final SubscriptionTypeEnum Int16 = new SubscriptionTypeEnum(_Int16);
        public static final int _Int32 = 2;
        public static final SubscriptionTypeEnum Int32 = new SubscriptionTypeEnum(_Int32);
        public static final int _Int64 = 3;
        public static final SubscriptionTypeEnum Int64 = new SubscriptionTypeEnum(_Int64);
        public static final int _Float32 = 4;
        public static final SubscriptionTypeEnum Float32 = new SubscriptionTypeEnum(_Float32);
        public static final int _Float64 = 5;
        public static final SubscriptionTypeEnum Float64 = new SubscriptionTypeEnum(_Float64);
        public static final int _OctetSequence = 6;
        public static final SubscriptionTypeEnum OctetSequence = new SubscriptionTypeEnum(_OctetSequence);

        public int value () {return __value;}
        /**
         * Returns the shared instance for code i, so 4 gives Float32; a code outside 0 to 6 raises
         * BAD_PARAM.
         */
        public static SubscriptionTypeEnum from_int(int i)
        { if ((i >= 0) && (i < __size)) return __array[i];
        else throw new org.omg.CORBA.BAD_PARAM(); }

        protected SubscriptionTypeEnum(int i) { __value = i; __array[__value] = this;}

} // class SubscriptionTypeEnum
