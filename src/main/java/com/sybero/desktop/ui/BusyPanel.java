/*
 * Builds a centered overlay card on a transparent float pane, with bold message text above a busy
 * icon and a drop-shadow border. The label and panel fields are initialized before the constructor
 * body runs, so initComponents can arrange them. Changing the text or icon schedules a pass on the
 * Swing queue that recomputes the card size from the labels' preferred sizes, then validates and
 * repaints.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Floating panel to block the center of a container, display a message,
 * an optional working icon, and drop shadow the contents.
 *
 */
public class BusyPanel extends FloatPane {

    /**
     * The icon label's text is cleared so only the icon shows. Sizing is deferred to the Swing
     * queue until construction has finished.
     */
    public BusyPanel(String text) {

        initComponents();

        textLabel.setText(text);
        iconLabel.setText("");

        DesktopUtils.scheduleSwing( () -> {
            resize();
        });
    }

    public void setText(String text) {
        textLabel.setText(text);
        refreshLayout();
    }

    public String getText() {
        return textLabel.getText();
    }

    public Icon getIcon() {
        return iconLabel.getIcon();
    }

    public void setIcon(Icon icon) {
        iconLabel.setIcon(icon);
        refreshLayout();
    }

    /**
     * Resize, validate and repaint run together later on the Swing queue, after the label change
     * has been applied.
     */
    private void refreshLayout() {
        DesktopUtils.scheduleSwing(() -> {
            resize();
            validate();
            repaint();
        });
    }

    /**
     * The card is 1.5 times the wider label and 2.5 times the summed heights. For example, text
     * 200x24 and icon 32x32 give 300 by 140; fractions are truncated by the int casts.
     */
    private void resize() {
        Dimension labelSize = textLabel.getPreferredSize();
        Dimension iconSize = iconLabel.getPreferredSize();

        Dimension size = new Dimension();
        size.setSize((int) (Math.max(labelSize.width, iconSize.width)*1.5),
                (int) ((labelSize.height + iconSize.height) * 2.5));

        ComponentUtils.fixSize(size, new JComponent[]{centerPanel});
    }

    private void initComponents() {
        setOpaque(false);
        setLayout(new GridBagLayout());

        // Dark gray shadow of size 10 at opacity 0.5 with corner size 15, drawn on the bottom and
        // right edges only.
        dropShadowPanel.setBorder(new DropShadowBorder(Color.darkGray, 10, 0.5f, 15, false, false, true, true));
        dropShadowPanel.setName("dropShadowPanel");
        dropShadowPanel.setOpaque(false);
        dropShadowPanel.setLayout(new GridBagLayout());

        centerPanel.setBackground(new Color(221, 221, 221));
        centerPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        centerPanel.setName("centerPanel");
        centerPanel.setLayout(new GridBagLayout());

        textLabel.setFont(new Font("Arial", Font.BOLD, 18));
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        textLabel.setName("textLabel");
        // Text sits in column 0 with a 20-pixel gap below, so the icon stacks beneath it in the
        // same column.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.insets = new Insets(0, 0, 20, 0);
        centerPanel.add(textLabel, c);

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(DesktopUtils.ajaxLoader);
        iconLabel.setName("iconLabel");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        centerPanel.add(iconLabel, c);

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        dropShadowPanel.add(centerPanel, c);

        // Default constraints center the card within the float pane.
        add(dropShadowPanel, new GridBagConstraints());
    }

    /**
     * Created at construction before initComponents lays them out; subclasses can reach them
     * directly.
     */
    protected final JPanel centerPanel = new javax.swing.JPanel();
    protected final JPanel dropShadowPanel = new javax.swing.JPanel();
    protected final JLabel iconLabel = new javax.swing.JLabel();
    protected final JLabel textLabel = new javax.swing.JLabel();
}
