/*
 * Models a status direction as shared singleton instances, one per subclass, each carrying the
 * label that toString returns. The two toDirection overloads map the numeric value of either
 * interface's direction type onto those singletons. Equality and hashing depend only on the
 * runtime subclass, so any two instances of the same subclass compare equal.
 */
package com.sybero.config2.status;

import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection;

/**
 * A status direction is input or output.
 * 
 */
public class Direction {
	/**
	 *  Do not allow direct instantiation by others.
	 */
	protected Direction( String type ) {
		this.type = type;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// all instances of one type are treated as equal
		return getClass().hashCode();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object o ) {
		// Equality is by runtime class alone, so a separately constructed InputDirection equals
		// the shared Input constant.
		return getClass().equals( o.getClass() );
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return type;
	}
	
	private final String type;

	public static final Direction Input = new InputDirection();

    public static final class InputDirection extends Direction {

        public InputDirection() {
            super( "Input" );
        }

    }

    public static final Direction Output = new OutputDirection();
	
	public static final class OutputDirection extends Direction {
		
		public OutputDirection() {
			super( "Output" );
		}

	}
	
	public static final Direction None = new NoneDirection();
	
	public static final class NoneDirection extends Direction {
	
		public NoneDirection() {
			super( "None" );
		}
	
	}
	
	/**
	 * Value 0 maps to Input and 1 to Output; any other value, such as 2, falls through to None.
	 */
	public static Direction toDirection( NA_StatusDirection direction  ) {
		switch( direction.value() ) {
			case 0 :
			    return Input;
			case 1 :
				return Output;
			default : return None;
		}
	}
	
	/**
	 * Same mapping as the overload above, applied to the control interface's direction type.
	 */
	public static Direction toDirection( com.sybero.CORBA.NA_CONTROL.NA_StatusDirection direction  ) {
		switch( direction.value() ) {
			case 0 :
			    return Input;
			case 1 :
				return Output;
			default : return None;
		}
	}
}
