/*
 * Renders each list cell as the default label, then wraps its text in an HTML paragraph whose
 * pixel width is capped. The cap is maxWidthInPixels, or, when that is -1, the width of the
 * template string in the label's font. The resulting HTML becomes the tooltip when useToolTip is
 * true, and otherwise replaces the cell text.
 */
package com.sybero.util.ui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ComboBoxListCellRenderer extends DefaultListCellRenderer {
	/** The maximum width of a cell (renderer) in pixels. */
	private int maxWidthInPixels = -1;
	
	/** The template string used to proportion cell width when not specified in pixels. */
	private String template = "";
	
	/** Tooltip is used when true; otherwise the value is set. */
	private boolean useToolTip = true;

	public ComboBoxListCellRenderer(int maxWidthInPixels) {
		this(maxWidthInPixels, true);
	}
	
	public ComboBoxListCellRenderer(int maxWidthInPixels, boolean useToolTip) {
		super();
		this.maxWidthInPixels = maxWidthInPixels;
		this.useToolTip = useToolTip;
	}

	public ComboBoxListCellRenderer(String template) {
		this(template, true);
	}

	public ComboBoxListCellRenderer(String template, boolean useToolTip) {
		super();
		this.template = Objects.requireNonNull(template, "template cannot be null");
		this.useToolTip = useToolTip;
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel jlabel = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// For example, text measuring 300 pixels with a 200-pixel maximum produces p
		// width="200px", so longer text wraps within 200 pixels.
		String s = "<html><p width=\"" + getStringWidth(jlabel) + "px\">" + jlabel.getText() + "</p></html>";
		if (useToolTip) {
			jlabel.setToolTipText(s);
		}
		else {
			jlabel.setText(s);
		}
		return jlabel;
	}

	private int getStringWidth(JLabel jlabel) {
		FontMetrics metrics = jlabel.getFontMetrics(jlabel.getFont());
		int textWidth = metrics.stringWidth(jlabel.getText());
		// -1 selects the template rule. For example, a template measuring 120 pixels with text
		// measuring 80 keeps 80, while text measuring 150 is cut to 120.
		if (maxWidthInPixels == -1) {
			
			int templateWidth = metrics.stringWidth(template);
			if (textWidth > templateWidth) {
				textWidth = templateWidth;
			}
		}
		else if (textWidth > maxWidthInPixels) {
			textWidth = maxWidthInPixels;
		}
		return textWidth;
	}
	
	public int getMaxWidthInPixels() {
		return maxWidthInPixels;
	}

	public void setMaxWidthInPixels(int maxWidthInPixels) {
		this.maxWidthInPixels = maxWidthInPixels;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public boolean isUseToolTip() {
		return useToolTip;
	}

	public void setUseToolTip(boolean useToolTip) {
		this.useToolTip = useToolTip;
	}
}
