/*
 * Fills shapes with a shaded round LED whose look comes from a mutable LedPaintParameters.
 * createContext inverts the device-to-user transform once per fill. Context.getRaster then maps
 * n×n sub-pixel sample points of each pixel in the requested tile back to user space, asks argbAt
 * for their colours and averages them into one ARGB value. Because the parameters are read on
 * every getRaster and argbAt call, changing them alters the next fill without building a new
 * paint.
 */
package com.selbedor.gui.components.ledder;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Paint of a lit round LED: a shaded disc of the parameters' colour with a highlight towards
 * the light and a dark rim; outside the disc it is transparent.
 */
public class LedPaint implements Paint {

	/**
	 * Non-premultiplied 32-bit ARGB with alpha in the top byte, then red, green and blue, matching
	 * the ints that argbAt builds and getRaster writes.
	 */
	private static final ColorModel MODEL = new DirectColorModel(32, 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000);

	private final LedPaintParameters parameters;

	/**
	 * Constructor.
	 *
	 * @param parameters the painting parameters, read each time the paint is used
	 */
	public LedPaint(LedPaintParameters parameters) {
		this.parameters = parameters;
	}

	@Override
	public int getTransparency() {
		return Transparency.TRANSLUCENT;
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		AffineTransform inverse;
		try {
			inverse = xform.createInverse();
		} catch (NoninvertibleTransformException e) {
			// A non-invertible transform, for example a zero scale, falls back to identity, so
			// device coordinates are used as user coordinates and the fill still proceeds.
			inverse = new AffineTransform();
		}
		return new Context(inverse);
	}

	/**
	 * Colour of one point in user space, as ARGB.
	 */
	int argbAt(double x, double y) {
		final LedPaintParameters p = parameters;
		// A zero or negative radius draws nothing; it would also make the divisions below
		// meaningless.
		if (p.radius <= 0) {
			return 0;
		}
		// dx and dy are the offset measured in radii, so d is exactly 1 on the edge; for example
		// centre (10,10), radius 5 and point (13,14) give dx 0.6, dy 0.8 and d 1.
		final double dx = (x - p.centerX) / p.radius;
		final double dy = (y - p.centerY) / p.radius;
		final double d = Math.sqrt(dx * dx + dy * dy);
		if (d > 1) {
			return 0;
		}
		final Color c = p.color == null ? Color.black : p.color;
		double r = c.getRed() / 255.0, g = c.getGreen() / 255.0, b = c.getBlue() / 255.0;

		// shadow: darker the farther the point lies from the light
		final double hx = dx - p.lightX, hy = dy - p.lightY;
		// h grows with the distance from the light point, halved and capped at 1; with the light
		// at (0,0), an edge point has h 0.5, so a shadowIntensity of 1 gives shade 1 - 0.6*0.25 =
		// 0.85.
		final double h = Math.min(1, Math.sqrt(hx * hx + hy * hy) / 2);
		final double shade = 1 - Math.max(0, Math.min(1, p.shadowIntensity)) * 0.6 * h * h;
		r *= shade;
		g *= shade;
		b *= shade;

		// highlight: towards white around the light point
		final double spot = Math.max(0, 1 - Math.sqrt(hx * hx + hy * hy));
		// spot falls from 1 at the light point to 0 one radius away; raising it to highlightFocus
		// (at least 0.1) narrows the highlight, and light moves each channel that fraction of the
		// way towards white.
		final double light = Math.max(0, Math.min(1, p.highlightFactor)) * Math.pow(spot, Math.max(0.1, p.highlightFocus));
		r += (1 - r) * light;
		g += (1 - g) * light;
		b += (1 - b) * light;

		// rim
		if (d > 1 - p.borderSize) {
			r *= 0.4;
			g *= 0.4;
			b *= 0.4;
		}
		// Each channel stays within 0..1 after the steps above, so it rounds to 0..255; alpha is
		// always 255, so transparency comes only from points outside the disc.
		return 0xff000000 | (int) Math.round(r * 255) << 16 | (int) Math.round(g * 255) << 8 | (int) Math.round(b * 255);
	}

	private class Context implements PaintContext {

		private final AffineTransform inverse;

		Context(AffineTransform inverse) {
			this.inverse = inverse;
		}

		@Override
		public void dispose() {
		}

		@Override
		public ColorModel getColorModel() {
			return MODEL;
		}

		@Override
		public Raster getRaster(int x, int y, int w, int h) {
			final WritableRaster raster = MODEL.createCompatibleWritableRaster(w, h);
			// Samples per pixel side, at least 1; antialiasing 3 gives 9 samples at offsets 1/6,
			// 1/2 and 5/6 of the pixel on each axis.
			final int n = Math.max(1, parameters.antialiasing);
			final int[] row = new int[w];
			final Point2D.Double device = new Point2D.Double();
			final Point2D.Double user = new Point2D.Double();
			for (int j = 0; j < h; j++) {
				for (int i = 0; i < w; i++) {
					int a = 0, r = 0, g = 0, b = 0;
					for (int sj = 0; sj < n; sj++) {
						for (int si = 0; si < n; si++) {
							device.setLocation(x + i + (si + 0.5) / n, y + j + (sj + 0.5) / n);
							inverse.transform(device, user);
							final int argb = argbAt(user.x, user.y);
							final int alpha = argb >>> 24;
							a += alpha;
							// Colours are weighted by alpha so that transparent samples outside
							// the disc do not pull edge pixels towards black.
							r += (argb >> 16 & 0xff) * alpha;
							g += (argb >> 8 & 0xff) * alpha;
							b += (argb & 0xff) * alpha;
						}
					}
					if (a == 0) {
						row[i] = 0;
					} else {
						// Alpha is the mean over all n*n samples and colour the alpha-weighted
						// mean; 4 samples with 3 inside (alpha 255) and 1 outside give alpha 765/4
						// = 191 and the inside colour unchanged.
						row[i] = (a / (n * n)) << 24 | (r / a) << 16 | (g / a) << 8 | (b / a);
					}
				}
				// The row buffer is reused for every line of the tile; each pass overwrites all w
				// entries before it is written.
				raster.setDataElements(0, j, w, 1, row);
			}
			return raster;
		}
	}

}
