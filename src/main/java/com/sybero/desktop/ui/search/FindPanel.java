/*
 * A single-row search bar: a hinted text field, a match-count label, down and up navigation
 * buttons, a match-case checkbox and a close button, laid out left to right in a GridBagLayout.
 * The panel runs no search itself. Callers register DocumentListeners to react to typing, and an
 * ActionListener that receives events from the buttons and the checkbox and tells them apart by
 * action command. Results are reported back through setCount or setCountText and
 * setTextFieldBackground. Closing by close() or by the close button empties the text and count and
 * hides the panel.
 */
package com.sybero.desktop.ui.search;

import com.sybero.util.ComponentUtils;
import com.sybero.util.text.HintingUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Closeable;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class FindPanel  extends ComponentUtils.StaticLayoutPanel implements Closeable {

	/**
	 * These strings match the action commands set on the buttons in initComponents, so one shared
	 * ActionListener can switch on getActionCommand().
	 */
	public static final String ACTION_COMMAND_UP = "actionUp";
	public static final String ACTION_COMMAND_DOWN = "actionDown";
	public static final String ACTION_COMMAND_CLOSE = "actionClose";

	private JButton closeButton;
	private JLabel countLabel;
	private Box.Filler filler1;
	private JButton findDownButton;
	private JButton findUpButton;
	private JCheckBox matchCaseCheckBox;
	private JTextField searchTextField;

	/**
	 * initComponents must run first, because the hint is applied to the text field it creates.
	 */
	public FindPanel() {
		initComponents();
		HintingUtilities.setOptional(searchTextField, "Find what?");
	}

	/**
	 * Replaces the "Find what?" hint set by the constructor.
	 */
	public void setHintText(String hintText) {
		HintingUtilities.setOptional(searchTextField, hintText);
	}

	public void focusTextField() {
		// Selecting all after focusing lets the next keystroke replace the previous query instead
		// of appending to it.
		searchTextField.requestFocus();
		searchTextField.selectAll();
	}

	/**
	 * Set the textfield this component uses to the specified color.
	 * This is useful to indicate success/failure of a particular search.
	 */
	public void setTextFieldBackground(Color bg) {
		searchTextField.setBackground(bg);
	}

	public Color getTextFieldBackground() {
		return searchTextField.getBackground();
	}

	public void setText(String txt) {
		searchTextField.setText(txt);
	}

	public String getText() {
		return searchTextField.getText();
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// The null check is needed because setFont can be called before initComponents has
		// assigned the checkbox.
		if ( matchCaseCheckBox != null ) {
			matchCaseCheckBox.setFont(f);
		}
	}

	public boolean isCaseSensitive() {
		return matchCaseCheckBox.isSelected();
	}

	public void setCaseSensitive(boolean val) {
		matchCaseCheckBox.setSelected(val);
	}

	public void addDocumentListener(DocumentListener listener) {
		searchTextField.getDocument().addDocumentListener(listener);
	}

	public void removeDocumentListener(DocumentListener listener) {
		searchTextField.getDocument().removeDocumentListener(listener);
	}

	/**
	 * One listener is attached to all four controls, so it must distinguish them by action
	 * command. The close button also has its own internal listener that hides the panel, whether
	 * or not any listener is added here.
	 */
	public void addActionListener(ActionListener al) {
		findUpButton.addActionListener(al);
		findDownButton.addActionListener(al);
		closeButton.addActionListener(al);
		matchCaseCheckBox.addActionListener(al);
	}

	public void removeActionListener(ActionListener al) {
		findUpButton.removeActionListener(al);
		findDownButton.removeActionListener(al);
		closeButton.removeActionListener(al);
		matchCaseCheckBox.removeActionListener(al);
	}

	public void open() {
		setVisible(true);
	}

	@Override
	public void close() {
		// Clearing before hiding means the next open() starts with an empty field and no count.
		clear();
		setVisible(false);
	}

	public void clear() {
		// Same steps as reset(). Setting non-empty text to "" fires a removal on the field's
		// document, so registered DocumentListeners see the query vanish.
		setText("");
		clearCount();
	}

	public void setCloseable(boolean b) {
		// GridBagLayout skips invisible components, so a hidden close button takes no space in the
		// row.
		closeButton.setVisible(b);
	}

	public boolean isCloseable() {
		return closeButton.isVisible();
	}

	public void reset() {
		setText("");
		clearCount();
	}

	public void setCountText(String text) {
		countLabel.setText(text);
	}

	public void clearCount() {
		setCountText("");
	}

	public void setCount(int current, int total) {
		// For example, setCount(3, 12) shows "3/12". No range check is made, so any pair of ints
		// is shown as given.
		setCountText("" + current + "/" + total);
	}

	public void setCaseVisible(boolean b) {
		matchCaseCheckBox.setVisible(b);
	}

	public boolean isCaseVisible() {
		return matchCaseCheckBox.isVisible();
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// The field is created as a HintingTextField so that HintingUtilities can display hint
		// text in it.
		searchTextField = new HintingUtilities.HintingTextField();
		countLabel = new JLabel();
		findDownButton = new JButton();
		findUpButton = new JButton();
		matchCaseCheckBox = new ComponentUtils.OpaqueCheckBox();
		closeButton = new JButton();
		filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));

		setOpaque(false);
		setLayout(new GridBagLayout());

		searchTextField.setMinimumSize(new Dimension(6, 25));
		searchTextField.setName("searchTextField");
		searchTextField.setPreferredSize(new Dimension(120, 25));
		// Only the text field has weightx 1.0, so it alone absorbs extra horizontal width while
		// the other controls keep their preferred sizes.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 2, 0, 0);
		add(searchTextField, gridBagConstraints);

		countLabel.setForeground(new Color(102, 102, 102));
		countLabel.setName("countLabel");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 2, 0, 0);
		add(countLabel, gridBagConstraints);

		// The icon image must be present on the classpath at this path; getResource yields null
		// otherwise and constructing the ImageIcon fails.
		findDownButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/go-down-search.png")));
		findDownButton.setActionCommand("actionDown");
		findDownButton.setFocusPainted(false);
		// Navigation controls are non-focusable, so clicking them leaves keyboard focus in the
		// search field and the user can keep typing.
		findDownButton.setFocusable(false);
		findDownButton.setMargin(new Insets(0, 0, 0, 0));
		findDownButton.setName("findDownButton");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		add(findDownButton, gridBagConstraints);

		findUpButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/go-up-search.png")));
		findUpButton.setActionCommand("actionUp");
		findUpButton.setFocusPainted(false);
		findUpButton.setFocusable(false);
		findUpButton.setMargin(new Insets(0, 0, 0, 0));
		findUpButton.setName("findUpButton");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		add(findUpButton, gridBagConstraints);

		matchCaseCheckBox.setText("Match Case?");
		matchCaseCheckBox.setFocusPainted(false);
		matchCaseCheckBox.setFocusable(false);
		matchCaseCheckBox.setName("matchCaseCheckBox");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		add(matchCaseCheckBox, gridBagConstraints);

		closeButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/black-close.png")));
		closeButton.setActionCommand("actionClose");
		// With no border and no content area, only the icon is painted, inside a fixed 20x20 box.
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setFocusPainted(false);
		closeButton.setFocusable(false);
		closeButton.setMargin(new Insets(2, 2, 2, 2));
		closeButton.setMaximumSize(new Dimension(20, 20));
		closeButton.setMinimumSize(new Dimension(20, 20));
		closeButton.setName("closeButton");
		closeButton.setPreferredSize(new Dimension(20, 20));
		// This internal listener makes the close button hide the panel by itself. External
		// listeners still receive the same click with command "actionClose".
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				doClose(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		add(closeButton, gridBagConstraints);

		filler1.setName("filler1"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		// weighty 1.0 gives the single row any extra panel height; with the default CENTER anchor
		// the controls stay vertically centered.
		gridBagConstraints.weighty = 1.0;
		add(filler1, gridBagConstraints);
	}//GEN-END:initComponents

	private void doClose(ActionEvent evt) {//GEN-FIRST:event_doClose
		// Goes through close() so that the text and count are cleared as well as hidden.
		close();
	}//GEN-LAST:event_doClose


}
