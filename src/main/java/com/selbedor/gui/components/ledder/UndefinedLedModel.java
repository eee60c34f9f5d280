/*
 * A placeholder LED model that reports a single LED, always described as "Undefined", with null
 * for both its on and off colours.
 */
package com.selbedor.gui.components.ledder;

import java.awt.Color;

public class UndefinedLedModel extends AbstractLedModel {

	/**
	 * Constructor.
	 */
	public UndefinedLedModel() {
		super();
	}
		
	@Override
	public int size() {
		return 1;
	}
	
	public String getDescription(int ledNo) {
		return "Undefined";
	}
	
	public Color getColorWhenOn(int ledNo) {
		return null;
	}
	
	public Color getColorWhenOff(int ledNo) {
		return null;
	}

}
