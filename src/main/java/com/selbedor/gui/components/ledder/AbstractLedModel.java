/*
 * Abstract base whose subclasses report how many LEDs they hold through size(); it keeps no state
 * of its own.
 */
package com.selbedor.gui.components.ledder;

/**
 * Base of the LED models: a model describes a row of LEDs.
 */
public abstract class AbstractLedModel {

	/**
	 * Constructor.
	 */
	public AbstractLedModel() {
		super();
	}

	/**
	 * Returns the number of LEDs in the model.
	 *
	 * @return the number of LEDs
	 */
	public abstract int size();

}
