/*
 * Re-exposes collections.FixedArrayCollection in this package, passing size and element class
 * through unchanged.
 */
package com.sybero.desktop.util;

public class FixedArrayCollection<E> extends com.sybero.desktop.util.collections.FixedArrayCollection<E>
{
    public FixedArrayCollection(final int size, final Class<? extends E> clazz)
    {
        super(size, clazz);
    }
}
