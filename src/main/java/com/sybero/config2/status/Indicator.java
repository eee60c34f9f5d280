/*
 * Holds an immutable color and description for a status indicator, built directly or from either
 * interface's indicator data. Numeric colour codes are translated to AWT colors through toColor.
 * Equality and hashing combine both fields, and getContrastingColor picks a foreground color that
 * can be read against an indicator background.
 */
package com.sybero.config2.status;

import com.sybero.CORBA.NA_CONFIGURATION.NA_IndicatorColour;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator;
import com.sybero.util.ComponentUtils;

import java.awt.Color;

/**
 * An indicator status pairs a color with a description.
 * 
 */
public class Indicator {
	/**
	 * @param indicator monitoring interface data
	 */
	public Indicator( NA_StatusIndicator indicator ) {
		// The colour code is translated first, so both interface constructors end in the same
		// two-field constructor.
		this( toColor( indicator.Colour ), indicator.Description );
	}
	
	/**
	 * @param indicator control interface data
	 */
	public Indicator( com.sybero.CORBA.NA_CONTROL.NA_StatusIndicator indicator ) { 
		this( toColor( indicator.Colour ), indicator.Description );
	}
	
	/**
	 * @param newColor the indicator color
	 * @param newDescription the indicator description
	 */
	public Indicator( Color newColor, String newDescription ) {
		this.color = newColor;
		this.description = newDescription;
	}
	
	/**
	 * @return Returns the color.
	 */
	public Color getColor() {
		return this.color;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int PRIME = 37;
		int result = 5;
		// The hash starts at 5 and folds in each field with multiplier 37, and a null field
		// contributes 0.
		result = PRIME * result + ( color != null ? color.hashCode() : 0 );
		result = PRIME * result + ( description != null ? description.hashCode() : 0 );
		return result;
	}

	/**
	 * Overloads equals rather than overriding it: true when both colors are the same reference,
	 * including both null, or when Color.equals matches.
	 */
	public boolean equals( Color color ) {
	    return this.getColor() == color || (null != this.getColor() && this.getColor().equals( color ));
	}
	
	public boolean equals(String description) {
	    return this.getDescription() == description || (null != this.getDescription() && this.getDescription().equals( description ));
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object o ) {
		if ( o instanceof Indicator ) {
			Indicator other = (Indicator)o;
			// An indicator equals another only when both the description and the color match.
			return getDescription().equals( other.getDescription() ) && getColor().equals( other.getColor() );
		} else { 
			return false;
		}
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getDescription();
	}
	
	/**
	 * @param clr the background color
	 * @return Color
	 */
	public static Color getContrastingColor( Color clr ) {
		Color result;
		// Compares packed RGB values, so any Color with the same RGB as black, gray or red gets
		// white text. Blue gets ComponentUtils.aliceblue2, and everything else, such as yellow,
		// gets black.
		if ( clr.getRGB() == Color.black.getRGB() ) {
			result = Color.white;
		} else if ( clr.getRGB() == Color.blue.getRGB() ) {
			result = ComponentUtils.aliceblue2;
		} else if ( clr.getRGB() == Color.gray.getRGB() ) {
			result = Color.white;
		} else if ( clr.getRGB() == Color.red.getRGB() ) {
			result = Color.white;
		} else {
			result = Color.black;
		}
		return result;
	}
	
	/**
	 * @param colour monitoring interface data
	 * @return Color
	 */
	public static Color toColor( NA_IndicatorColour colour  ) {
		// Codes 0 through 9 map to fixed AWT colors; any other code, such as 10, yields black, the
		// same result as code 7.
		switch( colour.value() ) {
			case 0 :		return Color.green;
			case 1 :		return Color.gray;
			case 2 : 		return Color.blue;
			case 3 :		return Color.yellow;
			case 4 :		return Color.red;
			case 5 :		return Color.cyan;
			case 6 :		return Color.magenta;
			case 7 : 		return Color.black;
			case 8 :		return Color.white;
			case 9 :		return Color.orange;
			default : return Color.BLACK;
		}
	}
	
	/**
	 * @param colour control interface data
	 * @return Color
	 */
	public static Color toColor( com.sybero.CORBA.NA_CONTROL.NA_IndicatorColour colour  ) {
		// Identical mapping for the control interface's colour type.
		switch( colour.value() ) {
			case 0 :		return Color.green;
			case 1 :		return Color.gray;
			case 2 : 		return Color.blue;
			case 3 :		return Color.yellow;
			case 4 :		return Color.red;
			case 5 :		return Color.cyan;
			case 6 :		return Color.magenta;
			case 7 : 		return Color.black;
			case 8 :		return Color.white;
			case 9 :		return Color.orange;
			default : return Color.BLACK;
		}
	}
	
	private final Color 	color;
	private final String 	description;

}
