package com.sybero.desktop.ui;

import com.sybero.util.ComponentUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Indicator button. Use this to let user see that a problem has happened. The indicator button starts
 * invisible, so make it visible when it is needed.
 */
public class IndicatorButton extends JButton
{
	public IndicatorButton()
	{
		this(new ImageIcon(IndicatorButton.class.getResource("/com/sybero/desktop/resources/error.png")));
	}

	/**
	 * Drawn as a bare 16x16 icon with no margin, border, focus ring or fill. The hand cursor shows
	 * that it can be clicked.
	 */
	public IndicatorButton(Icon icon)
	{
		setIcon(icon);
		setMargin(new Insets(0, 0, 0, 0));
		setFocusPainted(false);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setToolTipText("Click to see publication status");
		ComponentUtils.fixSize(new Dimension(16, 16), new JComponent[] {this});
		// Default off to be turned on by interested party
		setVisible(false);
	}
}
