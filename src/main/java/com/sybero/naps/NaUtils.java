package com.sybero.naps;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds static utility functionality.
 */
class NaUtils
{
	private NaUtils() {}
	
	/**
	 * Keeps only the low 8, 16 or 32 bits, rounding iBits up to one of those widths; e.g. lVal -1,
	 * radix 16, iBits 8 gives "ff", and iBits 12 masks to 16 bits. At or below 0 and above 32 no
	 * mask applies, so negatives print with a minus sign: -1 gives "-1".
	 */
	public static String format(long lVal, int iRadix, int iBits)
	{
		long lMask;
		
		if (iBits <= 0) {		// 0 bits implies don't apply a mask
			lMask = 0xFFFFFFFFFFFFFFFFL;
		} else if (iBits <= 8) {
			lMask = 0xFFL;
		} else if (iBits <= 16) {
			lMask = 0xFFFFL;
		} else if (iBits <= 32) {
			lMask = 0xFFFFFFFFL;
		} else {
			lMask = 0xFFFFFFFFFFFFFFFFL;
		}
		
		lVal = lVal & lMask;
		
		return Long.toString(lVal, iRadix);
	}
	
	/**
	 * One formatter is kept per format string and never evicted. The maps and the formatters are
	 * not thread-safe, hence the synchronized methods.
	 */
	private static final Map decimalFormats = new HashMap();
	private static final Map dateFormats = new HashMap();
	
	public static synchronized String format(double dVal, String sFormat)
	{
		DecimalFormat df;
		
		df = (DecimalFormat) decimalFormats.get(sFormat);
		if (df == null) {
			df = new DecimalFormat(sFormat);
			decimalFormats.put(sFormat, df);
		}
		
		return df.format(dVal);
	}
	
	public static synchronized String format(Date date, String sFormat)
	{
		SimpleDateFormat df;
		
		df = (SimpleDateFormat) dateFormats.get(sFormat);
		if (df == null) {
			df = new SimpleDateFormat(sFormat);
			dateFormats.put(sFormat, df);
		}
		
		return df.format(date);
	}
	
	/* ------------------------------------------------------------------------------
	 * removeElements(Object objArray, int iRemoveIndex, int iRemoveCount)
	 * 
	 * Will remove iRemoveCount elements starting at iRemoveIndex.  The size of the array
	 * returned is the original array length minus iRemoveCount.
	 * The elements to the right of the removed ones are shifted LEFT by iRemoveCount
	 * in the returned array.
	 * i.e.:
	 * 	element_A, element_B, element_C, element_D	==> (A and B removed) ==> element_C, element_D
	 *   0            1          2          3        --> (new length = 4 - 2 = 2)
	 *   iRemoveIndex = 0;
	 *   iRemoveCount = 2;
	 */

	public static Object removeElements(Object objArray, int iRemoveIndex, int iRemoveCount)
	{
		// A null array yields null here, while addElements throws because it needs a component
		// type. A zero count returns the given array itself, not a copy.
		if (objArray == null)
			return null;

		if (objArray.getClass().isArray() == false)
			throw new IllegalArgumentException("Error: given object is not an array!");

		// nothing to do, return old one...
		if (iRemoveCount == 0)
			return objArray;

		// can't remove a negative amount...
		if (iRemoveCount < 0)
			throw new IllegalArgumentException("Error: removeCount cannot be negative!");

		Class cls = objArray.getClass().getComponentType();
		int iSrcLen = java.lang.reflect.Array.getLength(objArray);
		int iDstLen = iSrcLen - iRemoveCount;
		// Clamping lets an oversized count at index 0 return an empty array. A start index past
		// the new length still makes System.arraycopy throw.
		if (iDstLen < 0)
			iDstLen = 0;

		Object objNewArray = java.lang.reflect.Array.newInstance(cls, iDstLen);

		// copy # of elements from left and up to (but not including) element being removed...
		if (iRemoveIndex > 0) {
			System.arraycopy(objArray, 0, objNewArray, 0, iRemoveIndex);
		}

		int iRemainderCount = iSrcLen - (iRemoveIndex + iRemoveCount);

		if (iRemainderCount > 0) {
			System.arraycopy(objArray, iRemoveIndex + iRemoveCount, objNewArray, iRemoveIndex, iRemainderCount);
		}

		return objNewArray;
	}

	/* ------------------------------------------------------------------------------
	 * addElements(Object objArray, int iAddIndex, int iAddCount)
	 * Returns a new array, iAddCount elements longer than objArray, with iAddCount
	 * empty positions inserted at iAddIndex.  The elements to the right of the
	 * insertion point are shifted right by iAddCount; the given array is not changed.
	 * 
	 * i.e., element_A, element_B, element_C, element_D
	 * 
	 *   0      1          2          3
	 *   iAddIndex = 1;
	 *   iAddCount = 2;
	 *   
	 *   			// results are:
	 *   element_A,	// position unchanged
	 *   *** NULL **,	// o.k. to populate this
	 *   *** NULL **,	// o.k. to populate this
	 *   element_B, element_C, element_D	// formerly at positions 1..3
	 * 
	 * @return
	 * growed array
	 */
	public static Object addElements(Object objArray, int iAddIndex, int iAddCount)
	{
		if (objArray == null)
			throw new IllegalArgumentException("Error: cannot expand from null array (require component type)");

		if (objArray.getClass().isArray() == false)
			throw new IllegalArgumentException("Error: given object is not an array!");

		// nothing to do, return old one...
		if (iAddCount == 0)
			return objArray;

		// The number to add must be positive...
		if (iAddCount < 0)
			throw new IllegalArgumentException("Error: addCount cannot be negative!");

		Class cls = objArray.getClass().getComponentType();
		int iSrcLen = java.lang.reflect.Array.getLength(objArray);

		// New slots hold the component type's default: null for objects, zero or false for
		// primitives. iAddIndex must lie in 0..length or System.arraycopy throws.
		Object objNewArray = java.lang.reflect.Array.newInstance(cls, iSrcLen + iAddCount);

		// copy # of elements from left and up to (but not including) element at addIndex
		if (iAddIndex > 0) {
			System.arraycopy(objArray, 0, objNewArray, 0, iAddIndex);
		}

		// copy # of elements from addIndex to end of objArray:
		int iRightSideCount = iSrcLen - iAddIndex;
		// copies #'s from old position (right side of objArray) to new position (right side of objNewArray)
		if (iRightSideCount > 0)
			System.arraycopy(objArray, iAddIndex, objNewArray, iAddIndex + iAddCount, iRightSideCount);


		return objNewArray;
	}
}
