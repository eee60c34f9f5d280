/*
 * Pairs a key compared with equals and a key compared only by System.identityHashCode, so equal
 * general keys still differ when they come with different identity-key instances.
 */
package com.sybero.util;

public class TransientKey<Key, IdentityKey> {
    private final Key generalKey;
    private final IdentityKey idKey;

    public TransientKey(Key generalKey, IdentityKey idKey) {
        this.generalKey = generalKey;
        this.idKey = idKey;
    }

    public Key getGeneralKey() {
        return generalKey;
    }

    public IdentityKey getIdentityKey() {
        return idKey;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TransientKey) {
            TransientKey rhs = (TransientKey) o;

            return generalKey.equals(rhs.generalKey) &&
                    System.identityHashCode(idKey) == System.identityHashCode(rhs.idKey);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // generalKey must not be null here or in equals; equal pairs share both hash parts, so the
        // XOR agrees with equals.
        return generalKey.hashCode() ^ System.identityHashCode(idKey);
    }
}
