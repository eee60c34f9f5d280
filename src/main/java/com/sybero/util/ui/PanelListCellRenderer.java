/*
 * Renders a list cell as a panel, which subclasses fill with their own children. Swing calls the
 * method for every cell and always gets back this one panel, so the selection, focus and enabled
 * state are reset on each call.
 */
package com.sybero.util.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * A panel that renders list cells. This base only takes the list's colours for the cell's
 * selection state and marks the focused cell; subclasses fill in the panel's children.
 */
public class PanelListCellRenderer<T> extends JPanel implements ListCellRenderer<T> {

	public PanelListCellRenderer() {
		// Without opacity the selection background set for each cell would not be painted.
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		setEnabled(list.isEnabled());
		// A focused cell gets the look-and-feel focus border. Every other cell gets a blank
		// one-pixel border, so the previous cell's focus border is not left on the shared panel.
		setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : BorderFactory.createEmptyBorder(1, 1, 1, 1));
		return this;
	}
}
