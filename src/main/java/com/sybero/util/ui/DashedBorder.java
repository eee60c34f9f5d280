package com.sybero.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A border drawn with dashes of a specified length and color.
 */
public class DashedBorder
	implements Border
	{

	private int dashThickness;
	private int dashLength;
	private Color color;
	/**
	 * By default the left side is not painted; resetPaint turns on all four sides.
	 */
	private boolean left = false;
	private boolean right = true;
	private boolean top = true;
	private boolean bottom = true;

	/**
	 * Create a dashed border 2 pixels wide and 2 long
	 */
	public DashedBorder()
		{
		this( Color.black, 2, 2 );
		}

	/**
	 * @param color
	 *            the color to use for the line
	 * @param thickness
	 *            the thickness of the line
	 * @param length
	 *            the length of the dashes in the line
	 */
	public DashedBorder( Color color, int thickness, int length )
		{
		// Thickness and length must be at least 1. A dash length of 0 would make paintBorder
		// divide by zero.
		if ( thickness < 1 )
			throw new IllegalArgumentException( "Invalid thickness: " + thickness );

		if ( length < 1 )
			throw new IllegalArgumentException( "Invalid length: " + length );

		this.color = color;
		this.dashThickness = thickness;
		this.dashLength = length;
		}

	/**
	 * Paint the border for the specified component with the specified position
	 * and size.
	 *
	 * @param c
	 *            the component for which this border is being painted
	 * @param g
	 *            the paint graphics
	 * @param x
	 *            the x position of the painted border
	 * @param y
	 *            the y position of the painted border
	 * @param width
	 *            the width of the painted border
	 * @param height
	 *            the height of the painted border
	 */
	@Override
	public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
		{
		Insets insets = getBorderInsets( c );

		g.setColor( getColor() );

		// Integer division counts the dash slots. Only even slots are filled, so dashes and gaps
		// are equal in length. Example: width 10 and length 2 give max 5, and dashes start at x,
		// x+4 and x+8.
		int max = Math.round( width / getDashLength() );
		int maxY = Math.round( height / getDashLength() );

		for ( int i = 0; i <= max; i += 2 )
			{
			int dashX = x + getDashLength() * i;

			if ( isTop() )
				g.fillRect( dashX, y, getDashLength(), getDashThickness() );

			if ( isBottom() )
				g.fillRect( dashX, y + height - insets.bottom, getDashLength(), getDashThickness() );
			}

		for ( int i = 0; i <= maxY; i += 2 )
			{
			int dashY = y + getDashLength() * i;

			if ( isLeft() )
				g.fillRect( x, dashY, getDashThickness(), getDashLength() );

			if ( isRight() )
				g.fillRect( x + width - insets.right, dashY, getDashThickness(), getDashLength() );
			}
		}

	/**
	 * Reinitialize the insets parameter with this Border's current Insets.
	 *
	 * @param c
	 *            the component for which this border insets value applies
	 * @return the <code>Insets</code> object initialized with this border's
	 *         current insets
	 */
	@Override
	public Insets getBorderInsets( Component c )
		{
		int t = getDashThickness();
		// The same thickness is used on all four sides, even for sides that are switched off.
		return new Insets( t, t, t, t );
		}

	/**
	 * Is the border opaque?
	 */
	@Override
	public boolean isBorderOpaque()
		{
		// The gaps between dashes leave the background showing through.
		return false;
		}

	/**
	 * Return the color used in the dashed line.
	 *
	 * @return the color used for the dashed line
	 */
	public Color getColor()
		{
		return color;
		}

	public void setColor( Color newColor )
		{
		this.color = newColor;
		}

	/**
	 * Return the length used in the dashed line.
	 *
	 * @return the length used for the dashed line
	 */
	public int getDashLength()
		{
		return dashLength;
		}

	public void setDashLength( int length )
		{
		this.dashLength = length;
		}

	public int getDashThickness()
		{
		return dashThickness;
		}

	/**
	 * Modifies the thickness of the dashes.
	 *
	 * @param newThickness
	 *            The new thickness.
	 */
	public void setDashThickness( int newThickness )
		{
		this.dashThickness = newThickness;
		}

	/**
	 * @param left
	 *            do we want to paint dashes on the left of the border?
	 * @param right
	 *            do we want to paint dashes on the right of the border?
	 * @param top
	 *            do we want to paint dashes at the top of the border?
	 * @param bottom
	 *            do we want to paint dashes at the bottom of the border?
	 */
	public void setPaint( boolean left, boolean right, boolean top, boolean bottom )
		{
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		}

	/**
	 * Enables painting on all four sides.
	 */
	public void resetPaint()
		{
		setPaint( true, true, true, true );
		}

	public boolean isBottom()
		{
		return bottom;
		}

	public boolean isLeft()
		{
		return left;
		}

	public boolean isRight()
		{
		return right;
		}

	public boolean isTop()
		{
		return top;
		}
	}
