/*
 * Mutable holder of the values LedPaint reads on each fill. Fields are public and unchecked:
 * LedPaint clamps the factors, the focus and antialiasing itself, and with the default radius of 0
 * nothing is drawn until a radius is set.
 */
package com.selbedor.gui.components.ledder;

import java.awt.Color;

/**
 * Painting parameters of a {@link LedPaint}. The paint reads them each time it paints,
 * so changes show on the next paint.
 */
public class LedPaintParameters {

	/**
	 * Colour of the light.
	 */
	public Color color = Color.red;

	/**
	 * Centre of the LED, in user space.
	 */
	public double centerX;

	/**
	 * Together with centerX, the point the disc is centred on.
	 */
	public double centerY;

	/**
	 * Radius of the LED, in user space.
	 */
	public double radius;

	/**
	 * Strength of the highlight, 0 (none) to 1 (white at its centre).
	 */
	public double highlightFactor;

	/**
	 * How tightly the highlight gathers around its centre; higher is smaller.
	 */
	public double highlightFocus;

	/**
	 * Darkening towards the edge away from the light, 0 (none) to 1.
	 */
	public double shadowIntensity;

	/**
	 * Width of the dark rim, as a fraction of the radius.
	 */
	public double borderSize;

	/**
	 * Position of the light relative to the centre, as a fraction of the radius.
	 */
	public double lightX;

	/**
	 * Together with lightX, measured in radii from the centre; (0,0) puts the highlight at the
	 * centre, while negative values move it towards smaller coordinates.
	 */
	public double lightY;

	/**
	 * Samples per pixel side (1 = no smoothing).
	 */
	public int antialiasing = 1;

}
