package com.sybero.config;

import com.sybero.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The Class TextEditor.
 */
public class TextEditor extends JDialog {

	private final JTextArea textArea = new JTextArea(20, 50);
	private final JPanel panel1 = new JPanel();
	private final JButton closeButton = new JButton("Close");

	/**
	 * Create.
	 *
	 * @param aParent the a parent
	 * @param aTitle the a title
	 * @return the text editor
	 */
	public static TextEditor create(Component aParent, String aTitle) {
		Window parent = ComponentUtils.getWindowForComponent(aParent);

		// A parent window that is not a Dialog is cast to Frame, so any other Window type throws
		// ClassCastException. A null window gives an ownerless dialog.
		return (parent instanceof Dialog) ? new TextEditor((Dialog) parent, aTitle)
				: new TextEditor((Frame) parent, aTitle);
	}

	/**
	 * Instantiates a new text editor.
	 *
	 * @param aOwner the a owner
	 * @param aTitle the a title
	 */
	protected TextEditor(Dialog aOwner, String aTitle) {
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden.
		super(aOwner, aTitle, true);
		initComponents();
	}

	/**
	 * Instantiates a new text editor.
	 *
	 * @param aOwner the a owner
	 * @param aTitle the a title
	 */
	protected TextEditor(Frame aOwner, String aTitle) {
		super(aOwner, aTitle, true);
		initComponents();
	}

	/**
	 * Inits the components.
	 */
	private void initComponents() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 0));
		// Only an initial size. center() packs and sets the bounds to the preferred size each time
		// the dialog is shown.
		setSize(400, 300);

		getContentPane().add(BorderLayout.CENTER, textArea);
		panel1.setLayout(new GridBagLayout());
		getContentPane().add(BorderLayout.SOUTH, panel1);

		panel1.add(closeButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));

		closeButton.setBackground(Color.lightGray);
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog, so getText still returns the edited text afterwards.
				close();
			}
		});

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText() {
		return textArea.getText();
	}

	/**
	 * Sets the text.
	 *
	 * @param aText the new text
	 */
	public void setText(String aText) {
		textArea.setText(aText);
	}

	/* (non-Javadoc)
	 * @see java.awt.Window#setVisible(boolean) */
	@Override
	public void setVisible(boolean aVisible) {
		if (aVisible) {
			// Positioned before the superclass shows it, because a modal dialog's setVisible(true)
			// does not return until it closes.
			center();
			textArea.requestFocus();
		}
		super.setVisible(aVisible);
	}

	/**
	 * Close.
	 */
	void close() {
		setVisible(false);
	}

	/**
	 * Center.
	 *
	 * @param aComponent the component
	 */
	public void center(Component aComponent) {
		pack();
		validate();
		doLayout();

		Dimension pSize = aComponent.getSize();
		Dimension fSize = getPreferredSize();
		Point lPos;

		try {
			// Throws when the component is not showing on screen, so the origin is used instead.
			lPos = aComponent.getLocationOnScreen();
		} catch (Exception e) {
			lPos = new Point(0, 0);
		}

		// For example, parent at (100,100) sized 800x600 with a 400x300 dialog gives (300,250).
		int screenX = lPos.x + ((pSize.width - fSize.width) / 2);
		int screenY = lPos.y + ((pSize.height - fSize.height) / 2);

		Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Off screen left?
		if (screenX < 0) {
			// Only the far edge re-centres. For example, a 1920-wide screen and a 400-wide dialog
			// give x = 760 rather than x = 1520.
			screenX = 0;
		} else if (screenX + fSize.width > sSize.width) {
			// Off screen right?
			screenX = (sSize.width - fSize.width) / 2;
		}

		// Off screen top?
		if (screenY < 0) {
			screenY = 0;
		} else if (screenY + fSize.height > sSize.height) {
			// Off screen bottom?
			screenY = (sSize.height - fSize.height) / 2;
		}

		setBounds(screenX, screenY, fSize.width, fSize.height);
	}

	/**
	 * Center.
	 */
	public void center() {
		center(getParent());
	}
}
