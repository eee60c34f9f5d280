/*
 * Places a line-number decorator in a narrow column beside a text component that takes all
 * remaining space. setComponent hands the text component to the decorator and then rebuilds the
 * panel's children, so the decorator is the one place that records which component is shown. The
 * grid-bag layout is fixed once construction ends.
 */
package com.sybero.util.text;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class NumberedTextComponentPanel extends JPanel {
	private final LineNumberDecorator	numerals	= new LineNumberDecorator();
	/**
	 * Stays false while the JPanel constructor installs the grid-bag layout through setLayout,
	 * then becomes true so every later layout change is ignored.
	 */
	private boolean	inited	= false;
	
	public NumberedTextComponentPanel() {
		super(new GridBagLayout());
		
		this.inited = true;
		
		this.setOpaque(false);
		
		this.reload();
	}
	
	@Override
	public void setLayout(LayoutManager value) {
		if (!this.inited) {
			super.setLayout(value);
		}
	}
	
	public LineNumberDecorator getDecorator() {
		return this.numerals;
	}
	
	public void setComponent(JTextComponent value) {
		this.numerals.setComponent(value);
		this.reload();
	}
	
	public JTextComponent getComponent() {
		return this.numerals.getComponent();
	}
	
	@SuppressWarnings("serial")
	private void reload() {
		this.removeAll();
		
		this.numerals.setMinimumSize(new Dimension(40, 0));
		this.numerals.setName("numerals");
		this.numerals.setOpaque(false);
		this.numerals.setPreferredSize(new Dimension(40, 40));
		this.numerals.setLayout(new BorderLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		
		this.add(this.numerals, c);
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.BOTH;
		c2.weightx = 1;
		c2.weighty = 1;
		
		JTextComponent component = this.getComponent();
		// An empty anonymous component keeps the second cell occupied when no text component is
		// set.
		JComponent delegate = (component != null ? component : new JComponent() {});
		this.add(delegate, c2);
	}
}
