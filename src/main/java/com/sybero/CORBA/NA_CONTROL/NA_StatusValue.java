/*
 * Holds one value of a tagged union whose tag is an NA_StatusType; once set, exactly one of six
 * typed branches is current, as chosen by the discriminator. Each branch has a getter and two
 * setters. A setter records its branch as the discriminator and marks the object initialized. A
 * getter throws BAD_OPERATION unless the object is initialized and the current discriminator is
 * that branch's tag. Fields of branches that are no longer current keep their old contents, but
 * the getters can no longer reach them.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.IDLEntity;

//  Definition for : NA_StatusValue
//  
//  NA_StatusValue = union switch (NA_StatusType) {
//                                    case  Unsigned32Type  :  Unsigned32Value;
//                                    case  Integer32Type  :  Integer32Value;
//                                    case  Integer64Type  :  Integer64Value;
//                                    case  DoubleType  :  DoubleValue;
//                                    case  StringType  :  StringValue;
//                                    case  IndicatorType  :  IndicatorValue;
//                                    };
//  
public final class NA_StatusValue implements IDLEntity { 
	/**
	 * One private field per branch; only the field for the current discriminator can be read,
	 * since every getter checks the tag first.
	 */
	private int ___Unsigned32Value;
	private int ___Integer32Value;
	private long ___Integer64Value;
	private double ___DoubleValue;
	private String ___StringValue;
	private NA_StatusIndicator ___IndicatorValue;
	/**
	 * Starts null; discriminator() refuses to return it while __uninitialized is true.
	 */
	private NA_StatusType __discriminator;
	/**
	 * True until any setter runs and never set back, so once a branch is set the object always has
	 * a non-null discriminator.
	 */
	private boolean __uninitialized = true;

	public NA_StatusType discriminator () {
		if (__uninitialized)
			throw new BAD_OPERATION ();
		return __discriminator;
	}

	/**
	 * Example: after Integer32Value(7), this getter throws BAD_OPERATION, because the
	 * discriminator is Integer32Type and not Unsigned32Type.
	 */
	public int Unsigned32Value () {
		if (__uninitialized)
			throw new BAD_OPERATION ();
		verifyUnsigned32Value (__discriminator);
		return ___Unsigned32Value;
	}

	/**
	 * Switches the union to this branch, whichever branch was current before.
	 */
	public void Unsigned32Value (int value) {
		__discriminator = NA_StatusType.Unsigned32Type;
		___Unsigned32Value = value;
		__uninitialized = false;
	}

	/**
	 * Checks the supplied tag before storing anything; any tag other than Unsigned32Type throws
	 * BAD_OPERATION and leaves the union unchanged.
	 */
	public void Unsigned32Value (NA_StatusType discriminator, int value) {
		verifyUnsigned32Value (discriminator);
		__discriminator = discriminator;
		___Unsigned32Value = value;
		__uninitialized = false;
	}

	private void verifyUnsigned32Value (NA_StatusType discriminator) {
		if (discriminator != NA_StatusType.Unsigned32Type)
			throw new BAD_OPERATION ();
	}

	public int Integer32Value () {
		if (__uninitialized)
			throw new BAD_OPERATION ();
		verifyInteger32Value (__discriminator);
		return ___Integer32Value;
	}

	public void Integer32Value (int value) {
		__discriminator = NA_StatusType.Integer32Type;
		___Integer32Value = value;
		__uninitialized = false;
	}

	public void Integer32Value (NA_StatusType discriminator, int value) {
		verifyInteger32Value (discriminator);
		__discriminator = discriminator;
		___Integer32Value = value;
		__uninitialized = false;
	}

	private void verifyInteger32Value (NA_StatusType discriminator) {
		if (discriminator != NA_StatusType.Integer32Type)
			throw new BAD_OPERATION ();
	}

	/**
	 * On a fresh object this throws BAD_OPERATION from the __uninitialized check, before any tag
	 * comparison.
	 */
	public long Integer64Value () {
		if (__uninitialized)
			throw new BAD_OPERATION ();
		verifyInteger64Value (__discriminator);
		return ___Integer64Value;
	}

	public void Integer64Value (long value) {
		__discriminator = NA_StatusType.Integer64Type;
		___Integer64Value = value;
		__uninitialized = false;
	}

	public void Integer64Value (NA_StatusType discriminator, long value) {
		verifyInteger64Value (discriminator);
		__discriminator = discriminator;
		___Integer64Value = value;
		__uninitialized = false;
	}

	private void verifyInteger64Value (NA_StatusType discriminator) {
		if (discriminator != NA_StatusType.Integer64Type)
			throw new BAD_OPERATION ();
	}

	public double DoubleValue () {
		if (__uninitialized)
			throw new BAD_OPERATION ();
		verifyDoubleValue (__discriminator);
		return ___DoubleValue;
	}

	public void DoubleValue (double value) {
		__discriminator = NA_StatusType.DoubleType;
		___DoubleValue = value;
		__uninitialized = false;
	}

	public void DoubleValue (NA_StatusType discriminator, double value) {
		verifyDoubleValue (discriminator);
		__discriminator = discriminator;
		___DoubleValue = value;
		__uninitialized = false;
	}

	private void verifyDoubleValue (NA_StatusType discriminator) {
		if (discriminator != NA_StatusType.DoubleType)
			throw new BAD_OPERATION ();
	}

	/**
	 * Can return null if the branch was set with a null string, since the setters store the
	 * argument as given.
	 */
	public String StringValue () {
		if (__uninitialized)
			throw new BAD_OPERATION ();
		verifyStringValue (__discriminator);
		return ___StringValue;
	}

	public void StringValue (String value) {
		__discriminator = NA_StatusType.StringType;
		___StringValue = value;
		__uninitialized = false;
	}

	public void StringValue (NA_StatusType discriminator, String value) {
		verifyStringValue (discriminator);
		__discriminator = discriminator;
		___StringValue = value;
		__uninitialized = false;
	}

	private void verifyStringValue (NA_StatusType discriminator) {
		if (discriminator != NA_StatusType.StringType)
			throw new BAD_OPERATION ();
	}

	/**
	 * Returns the stored NA_StatusIndicator reference itself, so changes the caller makes to that
	 * object show up in this union.
	 */
	public NA_StatusIndicator IndicatorValue () {
		if (__uninitialized)
			throw new BAD_OPERATION ();
		verifyIndicatorValue (__discriminator);
		return ___IndicatorValue;
	}

	public void IndicatorValue (NA_StatusIndicator value) {
		__discriminator = NA_StatusType.IndicatorType;
		___IndicatorValue = value;
		__uninitialized = false;
	}

	/**
	 * As with the other two-argument setters, only IndicatorType passes the check; passing
	 * StringType, for example, throws BAD_OPERATION.
	 */
	public void IndicatorValue (NA_StatusType discriminator, NA_StatusIndicator value) {
		verifyIndicatorValue (discriminator);
		__discriminator = discriminator;
		___IndicatorValue = value;
		__uninitialized = false;
	}

	private void verifyIndicatorValue (NA_StatusType discriminator) {
		if (discriminator != NA_StatusType.IndicatorType)
			throw new BAD_OPERATION ();
	}

}
