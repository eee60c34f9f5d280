package com.sybero.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.border.AbstractBorder;

/**
 * A border around a table cell suitable for rendering as the border of an Excel cell. This includes a square drag box
 * on the bottom right and a thick border around the component. Use {@link #setColor(Color)} to set the border color.
 * 
 *
 */
public class ExcelBorder
extends AbstractBorder {
	
	/** Color of the border around the component. */
	private Color color = Color.black;

	/** {@link #ExcelBorder(Color)} with black border color. */
	public ExcelBorder() {}

	/**
	 * Initializes the border display properties, particularly {@link #setColor(Color)}.
	 * @param color desired border color.
	 */
	public ExcelBorder(Color color) {
		this.color = color;
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		// The given Insets object is overwritten and returned. The 3 pixels on each side cover the
		// 2-pixel bars drawn from offset 1.
		insets.set(3, 3, 3, 3);
		return insets;
	}

	/** @return the color (default black) for the border shown around this cell. */
	public Color getColor() {
		return color;
	}

	/**
	 * Sets the color for the border shown around this table cell.
	 * @param color the color to use for the border
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public void paintBorder(Component c, Graphics graphics, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) graphics;
		// The previous color is restored after painting so that other painting with this Graphics
		// is unaffected.
		Color prevColor = g2.getColor();
		g2.setColor(getColor());
		// Example for 50x20: the right bar runs from y 1 to 13 and the bottom bar from x 1 to 43.
		// This leaves a 1-pixel gap before the drag box at (45,15), which extends 1 pixel past the
		// edge.
		g2.fill(new Rectangle(1, 1, width - 2, 2)); // top
		g2.fill(new Rectangle(1, 1, 2, height - 2)); // left
		g2.fill(new Rectangle(width - 3, 1, 2, height - 7)); // right
		g2.fill(new Rectangle(1, height - 3, width - 7, 2)); // bottom
		g2.fill(new Rectangle(width - 5, height - 5, 6, 6)); // drag box
		g2.setColor(prevColor);
	}
}
