package com.sybero.util.ui;

import com.sybero.util.ComponentUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A subclass of the AbstractBorder class which implements a border that has a simple line separating the title of the
 * border and the rest of the border
 */
public class TitledSeparatorBorder extends AbstractBorder {

    /**
     * Read when the border is created. A look and feel without a Label.font entry makes this fail.
     */
    private Font font = UIManager.getFont("Label.font").deriveFont(Font.PLAIN);
    private String title = null;
    private Color borderColor = ComponentUtils.lightsteelblue;
    private Color fontColor = Color.darkGray;


    /**
     * Default construction
     */
    public TitledSeparatorBorder() {
    }

    /**
     * Constructs the border with the specified title
     *
     * @param title border title
     */
    public TitledSeparatorBorder(String title) {
        this.title = title;
    }

    /**
     * Returns the font currently used for the border text.
     *
     * @return current border font
     */
    public Font getFont() {
        return font;
    }

    /**
     * Sets the font used for the border text
     *
     * @param font desired font
     */
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Returns the title currently used by the border.
     *
     * @return current border title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title for this border
     *
     * @param title desired title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the color of the border line.
     *
     * @return border line color
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * Sets the color of the border line.
     *
     * @param borderColor desired border line color
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Returns the color of the border font.
     *
     * @return border font color
     */
    public Color getFontColor() {
        return fontColor;
    }

    /**
     * Sets the color of the border font. You can change this to any valid Color setting.
     *
     * @param fontColor desired border font color
     */
    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

        // paint the line 4 pixels from the top of the container
        final int lineY = y + 4;
        // AbstractBorder's default insets are all zero, so the lines span the full width unless a
        // subclass overrides getBorderInsets.
        final Insets borderInsets = getBorderInsets(c);
        g.setColor(getBorderColor());
        final String title = getTitle();
        // Only null skips the title. An empty title still leaves a gap, from 30 to 38 with x and
        // insets at 0.
        if (title == null) {
            g.drawLine(x + borderInsets.left, lineY, x + width - borderInsets.right, lineY);
        } else {
            final Font f = getFont();
            final FontMetrics fontMetrics = g.getFontMetrics(f);
            final char[] textData = title.toCharArray();
            final int fontHeight = fontMetrics.getHeight();
            final int textWidth = fontMetrics.charsWidth(textData, 0, title.length());
            // The text starts 30 px in, with a 4 px gap on each side. For a 50 px title: left line
            // 0 to 30, text 34 to 84, right line from 88.
            final int textX = x + 30 + borderInsets.left;
            final int lineX = textX + textWidth + 8;
            g.drawLine(x, lineY, textX, lineY);
            g.setColor(getFontColor());
            g.setFont(f);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
             // The baseline ignores y. With a 16 px font height it sits at 9, near the line at y +
             // 4 when y is 0.
             g.drawChars(textData, 0, textData.length, textX + 4, fontHeight / 2 + 1);
            g.setColor(getBorderColor());
            g.drawLine(lineX, lineY, x + width - borderInsets.right, lineY);
        }
    }
}
