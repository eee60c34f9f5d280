/*
 * Paints a rounded, gradient-filled frame with a title band across the top and a body to the right
 * of the title label, and hosts caller components in an inner content pane. initComponents lays
 * out the label in column 0 and the content pane in column 1 of a GridBagLayout. paint then reads
 * the label's laid-out width to place the body's left edge, fills the shape, draws its outline and
 * finally lets Swing paint the children on top. configureShading and configureBorder set the fill
 * paint and outline style.
 */
package com.sybero.util.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A panel with rounded edges and a title.
 * <p/>
 * The advantage of this over a JPanel is that it already has a title attached to it.
 * <p/>
 * Other panels or components can be added to the panel returned by getContentPane().
 * The shading and border of the panel can be modified by overriding configureShading() and configureBorder().
 */
public class TitledPanel extends javax.swing.JPanel {
    public TitledPanel() {
        initComponents();
    }

    @Override
    public void setToolTipText(String text) {
        // Copied to both children so the same text appears when the mouse is over the label or the
        // content pane, not only over the bare panel.
        super.setToolTipText(text);
        contentPane.setToolTipText(text);
        label.setToolTipText(text);
    }

    public String getText() {
        return label.getText();
    }

    public void setText(String text) {
        label.setText(text);
    }

    public int getLabelWidth() {
        return label.getPreferredSize().width;
    }

    /**
     * Sets the width of the title label.
     *
     * @param labelWidth the width of the title label.
     */
    public void setLabelWidth(int labelWidth) {
        // Minimum, preferred and maximum get the same size so the GridBagLayout keeps the label,
        // and so the body's left edge drawn in paint, at exactly this width; the height stays as
        // it was, 30 by default.
        Dimension d = label.getPreferredSize();
        d.width = labelWidth;
        label.setPreferredSize(d);
        label.setMinimumSize(d);
        label.setMaximumSize(d);
    }

    public Color getLabelForeground() {
        return label.getForeground();
    }

    public void setLabelForeground(Color labelForeground) {
        label.setForeground(labelForeground);
    }

    public JComponent getContentPane() {
        return contentPane;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // setFont can run while the JPanel superclass is still being constructed, before
        // initComponents has created label and contentPane, so the children are only updated once
        // they exist.
        if (label != null) {
            label.setFont(font);
            contentPane.setFont(font);
        }
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Paint oldPaint = g2.getPaint();
        Color oldColor = g2.getColor();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Rectangle labelBounds = label.getBounds();
        g2.setStroke(new BasicStroke(1f));

        //rounding radius
        int radius = 20;

        int width = getWidth();
        int height = getHeight();

        int xOffset = labelBounds.width;

        // For radius 20, xOffset2 is 10, a corner's inset, and yOffset2 is 40, the height of the
        // title band; with the default 100-pixel label xOffset is 100, and on a 300 by 200 panel
        // rightEdge is 279 and bottomEdge 179.
        int xOffset2 = radius / 2;
        int yOffset2 = radius * 2;
        int rightEdge = width - radius - 1;
        int bottomEdge = height - radius - 1;


        configureShading(g2);

        // Quarter-circles fill the notches the polygon leaves at each rounded corner: both left
        // corners of the title band, the two right corners, and the body's lower-left corner at
        // xOffset.
        g2.fillArc(0, 0, radius, radius, 90, 90);
        g2.fillArc(0, radius, radius, radius, 180, 90);
        g2.fillArc(rightEdge, 0, radius, radius, 0, 90);

        g2.fillArc(rightEdge, bottomEdge, radius, radius, 270, 90);
        g2.fillArc(xOffset, bottomEdge, radius, radius, 180, 90);

        // Traced from (10, 0): along the top, down the right side, back along the bottom to
        // xOffset + 10, up the body's left edge to y 40, left along the title band's underside and
        // up its left side; each 10-pixel step cuts a square notch for an arc.
        Polygon polygon = new Polygon();
        polygon.addPoint(xOffset2, 0);
        polygon.addPoint(width - xOffset2, 0);
        polygon.addPoint(width - xOffset2, xOffset2);
        polygon.addPoint(width, xOffset2);
        polygon.addPoint(width, height - xOffset2);
        polygon.addPoint(width - xOffset2, height - xOffset2);
        polygon.addPoint(width - xOffset2, height);
        polygon.addPoint(xOffset + xOffset2, height);
        polygon.addPoint(xOffset + xOffset2, height - xOffset2);
        polygon.addPoint(xOffset, height - xOffset2);
        polygon.addPoint(xOffset, yOffset2);
        polygon.addPoint(xOffset2, yOffset2);
        polygon.addPoint(xOffset2, yOffset2 - xOffset2);
        polygon.addPoint(0, yOffset2 - xOffset2);
        polygon.addPoint(0, xOffset2);
        polygon.addPoint(xOffset2, xOffset2);
        polygon.addPoint(xOffset2, 0);
        g2.fill(polygon);


        // Restored before configureBorder so the outline uses the Graphics' original colour rather
        // than the gradient, unless the hook sets its own.
        g2.setPaint(oldPaint);
        g2.setColor(oldColor);

        configureBorder(g2);
        g2.drawArc(0, 0, radius, radius, 90, 90);
        g2.drawArc(0, radius, radius, radius, 180, 90);
        g2.drawArc(rightEdge, 0, radius, radius, 0, 90);

        g2.drawArc(rightEdge, bottomEdge, radius, radius, 270, 90);
        g2.drawLine(xOffset, yOffset2, xOffset, height - xOffset2);
        g2.drawArc(xOffset, bottomEdge, radius, radius, 180, 90);
        g2.drawLine(xOffset + xOffset2, height - 1, width - xOffset2, height - 1);

        g2.drawLine(width - 1, xOffset2, width - 1, height - xOffset2);
        // Left edge of the title band, from y 10 to y 30, between the two left arcs; 30 equals
        // yOffset2 minus xOffset2 for radius 20.
        g2.drawLine(0, xOffset2, 0, 30);

        g2.drawLine(xOffset2, 0, width - xOffset2, 0);
        g2.drawLine(xOffset2, yOffset2, labelBounds.width, yOffset2);

        //Reset back to beginning setting
        g2.setColor(oldColor);
        g2.setPaint(oldPaint);
        super.paint(g);
    }

    /**
     * The gradient runs from dark grey at the top-left to light grey at the bottom-right and is
     * rebuilt from the current size on every paint, so it stretches with the panel.
     */
    public void configureShading(Graphics2D graphics) {
        int width = getWidth();
        int height = getHeight();
        graphics.setPaint(new GradientPaint(0, 0, Color.darkGray, width, height, Color.lightGray));
    }

    public void configureBorder(Graphics2D g2) {
        //no attribute right now for this
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    @SuppressWarnings({"AccessStaticViaInstance"})
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        contentPane = new javax.swing.JPanel();
        label = new javax.swing.JLabel();

        // Non-opaque so the panel does not fill its whole rectangle, leaving the area outside the
        // rounded shape showing what lies beneath.
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        contentPane.setBackground(new java.awt.Color(204, 204, 255));
        contentPane.setOpaque(false);
        contentPane.setLayout(new java.awt.BorderLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        add(contentPane, gridBagConstraints);

        label.setBackground(new java.awt.Color(255, 204, 255));
        label.setMaximumSize(new java.awt.Dimension(100, 30));
        label.setMinimumSize(new java.awt.Dimension(100, 30));
        label.setPreferredSize(new java.awt.Dimension(100, 30));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(label, gridBagConstraints);
    }

    private javax.swing.JPanel contentPane;
    private javax.swing.JLabel label;
    // </editor-fold>
}
