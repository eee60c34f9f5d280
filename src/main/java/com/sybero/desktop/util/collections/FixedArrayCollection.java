/*
 * Fills a fixed-size array from the front and exposes that array directly. The backing array is
 * created once with the given element class and never grows. clear only resets the count, while
 * flush also nulls every slot so old references are released. Most other Collection operations
 * throw UnsupportedOperationException.
 */
package com.sybero.desktop.util.collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public class FixedArrayCollection<E> implements Collection<E> {

    private final E[] list;
    private int size = 0;

    public FixedArrayCollection(int bufferSize, Class<? extends E> contentClass){
        list = (E[])Array.newInstance(contentClass, bufferSize);
    }

    public int getCapacity(){
        return list.length;
    }

    public void flush(){
        clear();
        for(int i = 0 ; i < list.length; i++){
            list[i] = null;
        }
    }

    @Override
    public boolean add(E o) {
        // With capacity 3, the fourth add throws IndexOutOfBoundsException and size stays 3.
        if(size >= list.length) {
            throw new IndexOutOfBoundsException("exceeded capacity of " + list.length);
        }
        list[size++] = o;
        return true;
    }

    @Override
    public void clear() {
        // Old elements stay in the array until later adds overwrite them.
        size = 0;
    }

    /**
     * Direct access to the internal array
     */
    public E[] raw(){
        return list;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size < 1;
    }

    @Override
    public Object[] toArray() {
        // Returns the whole internal array at full capacity: with capacity 4 and 2 elements added
        // its length is 4, and slots from index size onward hold null or leftovers from before
        // clear.
        return raw();
    }

    @Override
    public Iterator<E> iterator() throws UnsupportedOperationException{
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) throws UnsupportedOperationException{
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c)  throws UnsupportedOperationException{
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object o) throws UnsupportedOperationException{
        throw new UnsupportedOperationException("contains");
    }

    @Override
    public <T> T[] toArray(T[] a) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("toArray");
    }

    @Override
    public boolean containsAll(Collection<?> c) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("containsAll");
    }

    @Override
    public boolean addAll(Collection<? extends E> c) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("addAll");
    }

    @Override
    public boolean retainAll(Collection<?> c) throws UnsupportedOperationException{
        throw new UnsupportedOperationException("retainAll");
    }
}
