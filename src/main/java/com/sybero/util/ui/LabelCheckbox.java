package com.sybero.util.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** Checkbox with a separate label; the checkbox can be placed on either side of the label. */
public class LabelCheckbox extends JComponent {

	/** Checkbox editor. */
	private final JCheckBox editor = new JCheckBox ();

	/** Panel label. */
	private final JLabel label = new JLabel ();

	/** Remember the text position. */
	private int horizontalTextPosition = SwingConstants.TRAILING;

	/** Creates the checkbox with its label. */
	public LabelCheckbox () {

		// configure content
		setOpaque (false);
		// Not opaque, so the checkbox takes its background from this component, which is also not
		// opaque.
		editor.setOpaque (false);

		// prepare layout
		setLayout (new BorderLayout ());

		// allow for 2-pixel gap
		editor.setMargin (new Insets (2, 2, 2, 2));

		// build content and add to panel
		add (editor, BorderLayout.WEST);
		add (label, BorderLayout.CENTER);

	}

	@Override
	public void setFont (Font font) {
		super.setFont (font);
		// keep label font in step
		label.setFont (font);
	}

	/** Sets the horizontal text position. */
	public void setHorizontalTextPosition (int horizontalTextPosition) {

		String constraint;
		// adjust constraint to match position
		switch (horizontalTextPosition) {
		// text leading, checkbox on the east
			case SwingConstants.LEADING:
				// LEADING puts the text first, so the checkbox moves east. Any other value except
				// TRAILING throws before the layout or the stored position change.
				constraint = BorderLayout.EAST;
				break;
			// text trailing, checkbox on the west
			case SwingConstants.TRAILING:
				constraint = BorderLayout.WEST;
				break;
			default:
				throw new IllegalArgumentException ("Illegal horizontalTextPosition: " + horizontalTextPosition);
		}

		// move the editor
		remove (editor);
		add (editor, constraint);

		// keep track for public state
		this.horizontalTextPosition = horizontalTextPosition;

	}
	/** Gets the horizontalTextPosition. */
	public int getHorizontalTextPosition () {
		return horizontalTextPosition;
	}

	/** Delegates to checkbox. */
	public void removeActionListener (ActionListener listener) {
		editor.removeActionListener (listener);
	}
	/** Delegates to checkbox. */
	public void addActionListener (ActionListener listener) {
		editor.addActionListener (listener);
	}

	/** Delegates to checkbox. */
	public void setSelected (boolean on) {
		editor.setSelected (on);
	}
	/** Delegates to checkbox. */
	public boolean isSelected () {
		return editor.isSelected ();
	}

	/** Sets the label text and preferred size. */
	public void setText (String text) {

		// keep label state in step
		label.setText (text);

		// get preferred sizes
		Dimension editorSize = editor.getPreferredSize ();
		Dimension labelSize = label.getPreferredSize ();
		Dimension newSize = getPreferredSize ();

		// total check and label width
		newSize.width = editorSize.width + labelSize.width + 4;

		// set the size
		setPreferredSize (newSize);
		// Minimum equals preferred, so layouts will not shrink the component below the checkbox
		// and label width.
		setMinimumSize (newSize);

	}
	/** Gets the label text. */
	public String getText () {
		return label.getText ();
	}

}
