/*
 * Integer property whose value is handled as a set of bits, converting between int and BitSet
 * through RegisterUtils. Each single-bit write reads the current bits, changes one and stores the
 * whole value back through setValue, so every change takes the integer path.
 */
package com.sybero.config;

import com.sybero.util.RegisterUtils;

import java.util.BitSet;

public class BitSetProperty extends IntegerProperty {

    public BitSetProperty(PropertyStore store, String name, String declaredForm, int value, boolean writeable) {
        super(store, name, declaredForm, null, value, writeable);
    }

    public BitSetProperty(PropertyStore store, String name, String declaredForm, BitSet value, boolean writeable) {
        // The BitSet constructors convert the bits to an int once and delegate to the int forms
        // with the same validator, or with none.
        this(store, name, declaredForm, null, RegisterUtils.toInt(value), writeable);
    }

    public BitSetProperty(PropertyStore store, String name, String declaredForm, Validator validator, int value, boolean writeable) {
        super(store, name, declaredForm, validator, value, writeable);
    }

    public BitSetProperty(PropertyStore store, String name, String declaredForm, Validator validator, BitSet value, boolean writeable) {
        this(store, name, declaredForm, validator, RegisterUtils.toInt(value), writeable);
    }

    public boolean get(int bit) {
        return getBits().get(bit);
    }

    public int get(int index, int from, int to) {
        // The result comes from RegisterUtils.extract over the bit range from to, applied to this
        // property.
        return RegisterUtils.extract(this, from, to);
    }

    public void set(int bit, boolean value) {
        final BitSet bits = getBits();
        bits.set(bit, value);
        // The changed set exists only locally until it is converted back and stored here.
        setValue(RegisterUtils.toInt(bits));
    }

    public void setBits(BitSet bits) {
        setValue(RegisterUtils.toInt(bits));
    }

    public BitSet getBits() {
        return RegisterUtils.toBits(this);
    }

}
