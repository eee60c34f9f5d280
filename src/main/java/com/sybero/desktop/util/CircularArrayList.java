package com.sybero.desktop.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Elements run from head to tail, wrapping past the array end; tail is the next free slot. One
 * slot is always kept free so that head == tail means empty.
 */
public class CircularArrayList<E> extends AbstractList<E> implements List<E>, Serializable {

	private static final long serialVersionUID = 5518L;

	/**
	 * Default size of list if default constructor is used
	 */
	private static final int DEFAULT_SIZE = 5;

	/**
	 * Array to hold objects
	 */
	private E[] array;

	/**
	 * Head and tail positions in the array, and amount of elements in the array
	 */
	private int head = 0, tail = 0, size = 0;

	public CircularArrayList() {
		this(CircularArrayList.DEFAULT_SIZE);
	}

	public CircularArrayList(final int capacity) {
		this.array = (E[]) new Object[capacity];
	}

	/**
	 * The array is sized exactly to the collection with head at 0; the next add grows it, because
	 * add asks for size + 2.
	 */
	public CircularArrayList(final Collection<E> collection) {
		this.size = collection.size();
		this.tail = collection.size();

		this.array = (E[]) new Object[collection.size()];

		collection.toArray(this.array);
	}

	/**
	 * A handy toString that can be useful for debugging
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder bldr = new StringBuilder(40);
		bldr.append("CircularArray size=");
		bldr.append(this.size);
		bldr.append("\n");

		for (int loop = 0; loop < this.size; loop++) {
			bldr.append("[");
			bldr.append(convert(loop));
			bldr.append("]=>");
			bldr.append(this.array[convert(loop)]);
			bldr.append(", ");
		}

		bldr.append("\n");
		return bldr.toString();

	}

	/**
	 * @see java.util.AbstractCollection#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return this.head == this.tail;
	}

	/**
	 * Increase the capacity of the underlying array if needed.
	 * 
	 * @param minCapacity
	 */
	public void ensureCapacity(final int minCapacity) {
		final int oldCapacity = this.array.length;
		if (minCapacity > oldCapacity) {
			// Increase the number of times this collection has been modified
			this.modCount++;

			// Grows by half plus one, e.g. 5 -> 8, or straight to minCapacity if that is larger.
			int newCapacity = oldCapacity * 3 / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;

			final Object[] temp = new Object[newCapacity];
			// Unrolls the elements into 0..size-1, which is why head resets to 0 and tail to size.
			this.toArray(temp);
			this.tail = this.size;
			this.head = 0;
			this.array = (E[]) temp;
		}
	}

	/**
	 * Return the total number of elements in the list.
	 * 
	 * @see java.util.AbstractCollection#size()
	 */
	@Override
	public int size() {
		return this.size;
	}

	/**
	 * @see java.util.AbstractCollection#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(final Object element) {
		return this.indexOf(element) >= 0;
	}

	/**
	 * Returns the index of the element specified by the parameter in the list.
	 * 
	 * @return Integer that is the index of the object passed in as a parameter.
	 */
	@Override
	public int indexOf(final Object element) {
		if (element == null)
			for (int loop = 0; loop < this.size; loop++) {
				if (this.array[convert(loop)] == null)
					return loop;
			}
		else
			for (int loop = 0; loop < this.size; loop++) {
				if (element.equals(this.array[convert(loop)]))
					return loop;
			}
		return -1;
	}

	/**
	 * Returns the last index of an object within the list
	 * 
	 * @see java.util.List#lastIndexOf(Object)
	 */
	@Override
	public int lastIndexOf(final Object element) {
		if (element == null)
			for (int loop = this.size - 1; loop >= 0; loop--) {
				if (this.array[convert(loop)] == null)
					return loop;
			}
		else
			for (int loop = this.size - 1; loop >= 0; loop--) {
				if (element.equals(this.array[convert(loop)]))
					return loop;
			}
		return -1;
	}

	/**
	 * @see java.util.AbstractCollection#toArray()
	 */
	@Override
	public Object[] toArray() {
		return this.toArray(new Object[this.size]);
	}

	/**
	 * @see java.util.AbstractCollection#toArray(T[])
	 */
	@Override
	public <T> T[] toArray(T[] target) {
		// An empty list returns target untouched, with no null marker written.
		if (this.size == 0)
			return target;

		if (target.length < this.size)
			target = (T[]) Array.newInstance(target.getClass().getComponentType(), this.size);

		// head < tail is one contiguous run; otherwise copy the run up to the array end, then the
		// wrapped run from index 0.
		if (this.head < this.tail)
			System.arraycopy(this.array, this.head, target, 0, this.tail - this.head);
		else {
			System.arraycopy(this.array, this.head, target, 0, this.array.length - this.head);
			System.arraycopy(this.array, 0, target, this.array.length - this.head, this.tail);
		}

		if (target.length > this.size)
			target[this.size] = null;

		return target;
	}

	/**
	 * A stored null also yields defaultV, so it cannot be told apart from an out-of-range index.
	 */
	public E or(final int index, final E defaultV) {
		final Object o = this.or(index);
		return o == null ? defaultV : (E) o;
	}

	public E orFirst(final E defaultV) {
		final Object o = this.orFirst();
		return o == null ? defaultV : (E) o;
	}

	public E orLast(final E defaultV) {
		final Object o = this.orLast();
		return o == null ? defaultV : (E) o;
	}

	public E orFirst() {
		return this.or(0);
	}

	public E orLast() {
		return this.or(this.size() - 1);
	}

	/**
	 * Same as <code>get</code> except it throws no exception: an index outside the list yields <code>null</code>.
	 * 
	 * @see #get(int)
	 * @param index
	 *            to get object from
	 * @return element at that index or <code>null</code> if anything goes wrong
	 */
	public E or(final int index) {
		// Out-of-range indexes give null instead of throwing, so a null result may also be a
		// stored null.
		if (index < this.size && index >= 0)
			try {
				return this.array[convert(index)];
			} catch (final RuntimeException e) {// do nothing
			}

		return null;
	}

	/**
	 * @see java.util.AbstractList#get(int)
	 */
	@Override
	public E get(final int index) {
		this.rangeCheck(index);

		return this.array[convert(index)];
	}

	/**
	 * @see java.util.AbstractList#set(int, E)
	 */
	@Override
	public E set(final int index, final E element) {
		this.rangeCheck(index);

		final int convIndex = convert(index);
		final Object retval = this.array[convIndex];
		this.array[convIndex] = element;

		return (E) retval;
	}

	public void setFirst(final E element) {
		this.set(0, element);
	}

	public void setLast(final E element) {
		this.set(this.size() - 1, element);
	}

	/**
	 * @see java.util.AbstractCollection#add(java.lang.Object)
	 */
	@Override
	public boolean add(final E element) {
		this.modCount++;
		// Requesting one slot beyond the new size keeps a free slot. With capacity 5 at most 4
		// elements fit; the fifth add grows the array.
		this.ensureCapacity(this.size + 1 + 1);

		// tail always points to the next free position
		this.array[this.tail] = element;

		// increment the index modulo the length of the underlying array
		this.tail = (this.tail + 1) % this.array.length;

		this.size++;

		return true;
	}

	/**
	 * @see java.util.AbstractList#add(int, java.lang.Object)
	 */
	@Override
	public void add(final int index, final E element) {
		// Appending at size is handled first because rangeCheck below rejects index == size.
		if (index == this.size) {
			this.add(element);
			return;
		}

		this.modCount++;
		this.rangeCheck(index);
		this.ensureCapacity(this.size + 1 + 1);

		final int pointIndex = convert(index);

		// Four cases to make things simple

		// Case 1
		// Adding an object at the head
		if (pointIndex == this.head) {
			// Adding the length before the modulo keeps the result non-negative when head is 0.
			this.head = (this.head - 1 + this.array.length) % this.array.length;
			this.array[this.head] = element;
		}
		// Case 2
		// Adding and object at the end
		// This is an ordinary add where size is used as index
		else if (pointIndex == this.tail) {
			this.array[this.tail] = element;
			this.tail = (this.tail + 1) % this.array.length;

		}
		// Case 3
		// Copy left because gap is to the left
		else if (pointIndex > this.head && pointIndex > this.tail) {
			// The list wraps and the insert point is in the upper run, so the free slots lie just
			// below head. Elements from head up to the point shift one left, and the new element
			// takes the slot left before the point.
			System.arraycopy(this.array, this.head, this.array, this.head - 1, pointIndex - this.head);
			this.array[pointIndex - 1] = element;
			this.head--;
		}
		// Case 4
		// Copy right because it's the cheapest
		else {
			// Shift the run from the insert point to tail one slot right into the free slot at
			// tail.
			System.arraycopy(this.array, pointIndex, this.array, pointIndex + 1, this.tail - pointIndex);
			this.tail = (this.tail + 1) % this.array.length;
			this.array[pointIndex] = element;
		}

		this.size++;

	}

	public void addFirst(final E element) {
		this.add(0, element);
	}

	public void addLast(final E element) {
		this.add(element);
	}

	/**
	 * @see java.util.AbstractList#remove(int)
	 */
	@Override
	public E remove(final int index) {
		this.modCount++;
		this.rangeCheck(index);

		final int convIndex = convert(index);

		// The return value is read before the finally block clears the slot and closes the gap.
		try {
			// Four cases like the add, but we remove from head or to tail rather than insert.
			return this.array[convIndex];
		} finally {
			// Clearing the slot drops the list's reference to the removed element.
			this.array[convIndex] = null;

			// Case 1
			// removing from the head
			if (convIndex == this.head)
				this.head = (this.head + 1) % this.array.length;
			// Case 2
			// removing from the tail
			else if (convIndex == this.tail)
				this.tail = (this.tail - 1 + this.array.length) % this.array.length;
			// Case 3
			// copy right to close the gap from the head side
			else if (convIndex > this.head && convIndex > this.tail) {
				// Wrapped upper run: elements from head up to the gap shift one right and head
				// advances.
				System.arraycopy(this.array, this.head, this.array, this.head + 1, convIndex - this.head);
				this.head = (this.head + 1) % this.array.length;
			}
			// Case 4
			// shift the elements after the gap left
			else {
				// Elements after the gap up to tail shift one left and tail steps back.
				System.arraycopy(this.array, convIndex + 1, this.array, convIndex, this.tail - convIndex - 1);
				this.tail = (this.tail - 1 + this.array.length) % this.array.length;
			}

			this.size--;
		}
	}

	/**
	 * Returns null on an empty list instead of throwing.
	 */
	public E removeFirst() {
		if (this.isEmpty())
			return null;

		return this.remove(0);
	}

	public E removeLast() {
		if (this.isEmpty())
			return null;

		return this.remove(this.size() - 1);
	}

	/**
	 * @see java.util.AbstractCollection#clear()
	 */
	@Override
	public void clear() {
		this.modCount++;
		// Only occupied slots are cleared before the indices reset.
		for (int loop = 0; loop != this.size; loop++)
			this.array[convert(loop)] = null;

		this.tail = this.head = this.size = 0;
	}

	/**
	 * this is not thread safe. If multiple threads access this container concurrently, and at least one of the threads
	 * modifies the container structurally, it must be synchronized externally. (A structural modification is any
	 * operation that adds or deletes one or more elements, or explicitly resizes the backing array; merely setting the
	 * value of an element is not a structural modification.)
	 */
	@Override
	public boolean addAll(final int index, final Collection<? extends E> collection) {
		// 4 steps:
		// 1. verify index
		// 2. expand array for "collection.size()" slots
		// 3. shift elements at "index" and to the right down "collection.size()" positions
		// 4. insert each element of collection starting at offset "index"

		this.modCount++;
		// 1
		if (index < 0 || index > this.size)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);

		// 2
		final int numNew = collection.size();
		// The extra + 1 keeps the free slot that separates tail from head.
		this.ensureCapacity(this.size + numNew + 1);

		// 3 NOTE: index does not calculate offset, so neither should we
		for (int loop = this.size; loop >= index; loop--) {
			// Walks from the end down to index so each element is read before a later copy could
			// overwrite its slot.
			final int readIndex = convert(loop);
			final int writeIndex = convert(loop + numNew);

			this.array[writeIndex] = this.array[readIndex];
		}

		// 4
		final Iterator<? extends E> iter = collection.iterator();
		for (int loop = 0; loop < numNew; loop++)
			this.array[convert(index + loop)] = iter.next();

		this.size += numNew;
		// Recomputed from head because the shifts above never move tail.
		this.tail = (this.head + this.size) % this.array.length;

		return true;
	}

	/**
	 * this is not thread safe. If multiple threads access this container concurrently, and at least one of the threads
	 * modifies the container structurally, it must be synchronized externally. (A structural modification is any
	 * operation that adds or deletes one or more elements, or explicitly resizes the backing array; merely setting the
	 * value of an element is not a structural modification.)
	 */
	@Override
	public boolean addAll(final Collection<? extends E> collection) {
		return this.addAll(this.size, collection);
	}

	/**
	 * Calculates the internal index of an object from the public index
	 * 
	 * @param index
	 * @return
	 */
	private int convert(final int index) {
		// Logical to array index, e.g. head 3, length 5, index 4 -> 2.
		return (index + this.head) % this.array.length;
	}

	/**
	 * Checks the given index for validity. An <code>IndexOutOfBoundsException</code> will be thrown if it is invalid.
	 * 
	 * @param index
	 *            the index to check
	 * @throws IndexOutOfBoundsException
	 */
	private void rangeCheck(final int index) {
		if (index >= this.size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
	}

}
