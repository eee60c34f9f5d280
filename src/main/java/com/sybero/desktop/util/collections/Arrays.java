/*
 * Builds copies of arrays that are one element longer and keep the original's runtime element
 * type, so a String[] in yields a String[] out.
 */
package com.sybero.desktop.util.collections;

import java.lang.reflect.Array;

public class Arrays {

    /**
     * For example, prepend("a", {"b","c"}) returns {"a","b","c"} and leaves the original
     * unchanged.
     */
    public static <T> T[] prepend(T object, T[] original){
        Object[] w = newArray(original, original.length + 1);
        System.arraycopy(original, 0, w, 1, original.length);
        w[0] = object;
        //noinspection unchecked
        return (T[])w;
    }
    
    public static <T> T[] append(T object, T[] original){
    	Object[] w = newArray(original, original.length + 1);
        System.arraycopy(original, 0, w, 0, original.length);
        w[w.length - 1] = object;
        //noinspection unchecked
        return (T[])w;
    }
    
    /**
     * Returns an empty array of the given length, not a copy; the component type is read from the
     * original's class.
     */
    public static <T> T[] newArray(T[] original, int length){
    	Class<?> type = original.getClass();
        if(type == Object[].class){
            return (T[]) new Object[length];
        }
        type = type.getComponentType();
        return (T[])Array.newInstance(type, length);
    }
    
    private Arrays(){}
}
