package com.selbedor.gui.components.ledder;

/**
 * Table Layout Constants.
 * Alignment, etc.
 */
public interface TableLayoutConstants {
	
	/**
	 * Left alignment.
	 */
	public static final int LEFT = 0;

	/**
	 * Top alignment.
	 */
	public static final int TOP = LEFT;

	/**
	 * Center alignment.
	 */
	public static final int CENTER = 1;

	/**
	 * Fill/full aligment.
	 */
	public static final int FULL = 2;

	/**
	 * Bottom alignment.
	 */
	public static final int BOTTOM = 3;

	/**
	 * Right alignment.
	 */
	public static final int RIGHT = BOTTOM;

	/**
	 * Fill the extra space
	 */
	public static final double FILL = -1;

	/**
	 * Use preferred size as a constant size
	 */
	public static final double PREFERRED = -2;
	
	/**
	 * Use minimal size as a contstant size
	 */
	public static final double MINIMUM = -3;

	/**
	 * Min alignment value.
	 */
	public static final int MIN_ALIGN = LEFT;

	/**
	 * Max alignment value.
	 */
	public static final int MAX_ALIGN = BOTTOM;
	
}
