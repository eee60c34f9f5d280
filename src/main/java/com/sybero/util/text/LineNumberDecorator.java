/*
 * Draws the line numbers of an attached text component, placed beside it in the same parent. A
 * document listener repaints on every edit, so numbers follow inserted and removed lines. Each
 * line's vertical position comes from the text's own layout, so numbers stay level with lines of
 * any height.
 */
package com.sybero.util.text;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Paints the number of each line of a text component, right-aligned, level with that line.
 */
public class LineNumberDecorator extends JComponent {
	/**
	 * Null until setComponent is called; painting then draws nothing.
	 */
	private JTextComponent component;
	private final DocumentListener repainter = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) { repaint(); }
		public void removeUpdate(DocumentEvent e) { repaint(); }
		public void changedUpdate(DocumentEvent e) { repaint(); }
	};

	public void setComponent(JTextComponent value) {
		// The listener moves with the component, so only the current document's edits trigger
		// repaints.
		if (this.component != null) {
			this.component.getDocument().removeDocumentListener(this.repainter);
		}
		this.component = value;
		if (value != null) {
			value.getDocument().addDocumentListener(this.repainter);
		}
		repaint();
	}

	public JTextComponent getComponent() {
		return this.component;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.component == null) {
			return;
		}
		// The text's font makes the digits the same size as the lines they label.
		g.setFont(this.component.getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		// Both sit in the same parent, so the text's own offset lines the numbers up with it.
		int dy = this.component.getY() - getY();
		// Each child of the default root element counts as one line, so a line that wraps on
		// screen still gets a single number.
		Element root = this.component.getDocument().getDefaultRootElement();
		for (int i = 0; i < root.getElementCount(); i++) {
			try {
				// The line's start offset gives the line's top in the text's coordinates.
				Rectangle2D r = this.component.modelToView2D(root.getElement(i).getStartOffset());
				if (r == null) {
					// Null while the text is not yet laid out; painting stops, and a later repaint
					// tries again.
					return;
				}
				String number = String.valueOf(i + 1);
				// Right-aligns with a 4-pixel margin: width 40 and "12" 14 wide give x 22.
				int x = getWidth() - fm.stringWidth(number) - 4;
				// The baseline sits one ascent below the line's top, shifted by dy into this
				// component's coordinates.
				g.drawString(number, x, dy + (int) r.getY() + fm.getAscent());
			} catch (BadLocationException e) {
				return;
			}
		}
	}
}
