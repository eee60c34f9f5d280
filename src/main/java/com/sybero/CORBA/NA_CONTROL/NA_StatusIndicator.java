/*
 * Plain data struct carrying a description string and an NA_IndicatorColour; both fields are
 * public and stay null until set.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.portable.IDLEntity;

//  Definition for : NA_StatusIndicator
//  
//  NA_StatusIndicator = struct { Description:  string;
//                                Colour:  NA_IndicatorColour  };
//  
public final class NA_StatusIndicator implements IDLEntity {

	public String Description = null;
	public NA_IndicatorColour Colour = null;

	public NA_StatusIndicator () {
	}

	public NA_StatusIndicator (
		String Description,
		NA_IndicatorColour Colour) {
		this.Description = Description;
		this.Colour = Colour;
	}
}
