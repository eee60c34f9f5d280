package com.sybero.config2.status;

import com.selbedor.gui.components.ledder.LedPaint;
import com.selbedor.gui.components.ledder.LedPaintParameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Painted LED icon.
 *
 */
public class StatusLedIcon extends ImageIcon {

    /**
     * Keyed by hash(color, size), which is the same value hashCode() returns, so the lookup key
     * and the stored key agree.
     */
    private static final Map<Integer, StatusLedIcon> map = new HashMap();
    private static final long serialVersionUID = 1l;

    public static final int ICON_DIAMETER = 25;

    /**
     * Gets the LED icon of the specified color. If it already exists, the given
     * one is returned, otherwise a new one is created. This will be of the
     * default size
     *
     * @param color
     *            the color of the LED
     * @return the resulting LED
     */
    public static StatusLedIcon getIcon(final Color color) {
        // A null color throws NullPointerException inside hash before the constructor's black
        // fallback is reached.
        final int hash = hash(color, ICON_DIAMETER);
        StatusLedIcon result = map.get(hash);
        if(result == null) {
            result = new StatusLedIcon(color, ICON_DIAMETER);
            // The icon is stored under result.hashCode(), which equals hash, so later calls with
            // the same color and size get this instance.
            map.put(result.hashCode(), result);
        }

        return result;
    }

    public static StatusLedIcon getIcon(final Color color, final int size) {
        final int hash = hash(color, size);
        StatusLedIcon result = map.get(hash);
        if(result == null) {
            result = new StatusLedIcon(color, size);
            map.put(result.hashCode(), result);
        }

        return result;
    }

    private LedPaintParameters parameters;
    private Rectangle2D rectangle;
    private final LedPaint paint;
    private final int size;

    /**
     * Constructor for painting LED with default parameters.
     *
     * @param color
     *            the color of the light in the LED
     */
    protected StatusLedIcon(final Color color) {
        this(color, ICON_DIAMETER);
    }

    protected StatusLedIcon(final Color color, final int size) {
        this.size = size;

        Color useColor = color;
        if(color == null) {
            useColor = Color.black;
        }
        // createPaint reads getParameters(), so parameters must be assigned before paint.
        parameters = createDefaultParameters();
        paint = createPaint();
        parameters.color = useColor;
    }

    public Color getColor() {
        return getParameters().color;
    }

    public int getSize() {
        return size;
    }

    /**
     * Creates and returns default painting parameters object.
     *
     * @return the default settings object
     */
    protected LedPaintParameters createDefaultParameters() {
        LedPaintParameters res = new LedPaintParameters();
        // These use integer division: a size of 25 gives center 12,12 and radius 12.
        res.centerX = size / 2;
        res.centerY = size / 2;
        res.radius = size / 2;
        res.highlightFactor = 0.85;
        res.highlightFocus = 3;
        res.shadowIntensity = 1;
        res.borderSize = 0.05;
        res.lightX = -0.2;
        res.lightY = -0.5;
        res.antialiasing = 3;

        return res;
    }

    protected Rectangle2D getRectangle() {
        if(rectangle == null) {
            // Built lazily as a size x size rectangle and reused on every paint.
            rectangle = new Rectangle2D.Double(0, 0, getIconWidth(), getIconHeight());
        }
        return rectangle;
    }

    /**
     * Creates and returns the LED paint object.
     * 
     * @return the LED paint object
     */
    protected LedPaint createPaint() {
        return new LedPaint(getParameters());
    }

    /**
     * Returns painter parameters major for most of the operations.
     * 
     * @return the painter parameters object
     */
    protected LedPaintParameters getParameters() {
        return parameters;
    }

    @Override
    public int getIconHeight() {
        return getSize();
    }

    @Override
    public int getIconWidth() {
        return getSize();
    }

    @Override
    public void paintIcon(Component c, Graphics gr, int x, int y) {
        Graphics2D g = (Graphics2D)gr;
        // The paint is laid out around the origin. Translating there and back places it at (x, y)
        // and leaves the Graphics offset as it was.
        g.translate(x, y);
        g.setPaint(paint);
        g.fill(getRectangle());
        g.translate(-x, -y);
    }

    @Override
    public boolean equals(final Object o) {
        if(o instanceof StatusLedIcon) {
            final StatusLedIcon other = (StatusLedIcon)o;
            // Equality uses the same two inputs as hash, size and color.
            return getSize() == other.getSize() && getColor().equals(other.getColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hash(this);
    }

    private static int hash(final StatusLedIcon led) {
        return hash(led.getColor(), led.getSize());
    }

    private static int hash(final Color color, final int size) {
        int hash = 7;
        // With size 25: 89*7+25 = 648, then 89*648 = 57672 plus color.hashCode().
        hash = 89 * hash + size;
        hash = 89 * hash + color.hashCode();
        return hash;
    }
}
