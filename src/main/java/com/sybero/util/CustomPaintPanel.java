/*
 * Double-buffered panel that first fills its whole area with one color at a fixed translucency,
 * composited over what is already drawn, and then runs the normal panel painting.
 */
package com.sybero.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A special JPanel extension that merely paints itself.
 * 
 *
 */
class CustomPaintPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    
    private final Color color;
    private final float alpha;
    
    public CustomPaintPanel(Color aColor, float aAlpha)
    {
        super(true);
        alpha = aAlpha;
        color = aColor;
    }
    
    @Override
    protected void paintComponent(Graphics aGraphics)
    {
        final Graphics2D g = (Graphics2D)aGraphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // alpha must lie between 0.0 and 1.0, or AlphaComposite.getInstance throws
        // IllegalArgumentException.
        AlphaComposite comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        
        Composite origComposite = g.getComposite();
        Color origColor = g.getColor();
        
        g.setComposite(comp);
        g.setColor(color);
        
        aGraphics.fillRect(0, 0, getWidth(), getHeight());
        
        // Restoring the composite and color keeps the translucent settings out of the superclass
        // painting that follows.
        g.setComposite(origComposite);
        g.setColor(origColor);
        
        super.paintComponent(aGraphics);
    }
}
