/*
 * Shows RequestAuthenticationPanel in a dialog with View Certificate, OK and Cancel buttons and a
 * remember check box that starts hidden. The panel's "selection" events keep OK enabled only while
 * a certificate is chosen. Its "commitSelectionMade" event closes the dialog the same way OK does.
 * Every exit goes through close or the window's own dispose, so result is OK_OPTION only after a
 * certificate was chosen. showDialog reads result once setVisible returns, and the chosen
 * certificate stays in the panel afterwards for getSelection.
 */
package com.sybero.security;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Asks which client certificate to present to a host that requests identification.
 */
public class RequestAuthenticationDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final RequestAuthenticationPanel panel = new RequestAuthenticationPanel();
	private final JCheckBox rememberBox = new JCheckBox("Remember this selection");
	private final JButton okButton = new JButton("OK");
	/**
	 * Starts as a cancel, so a dialog closed any way other than close reports CANCEL_OPTION.
	 */
	private int result = JOptionPane.CANCEL_OPTION;

	public RequestAuthenticationDialog(Window owner, ModalityType modalityType, String host, X509Certificate... certificates)
	{
		super(owner, "User Identification Request", modalityType);
		// Closing by the title bar disposes the dialog without calling close, which ends a modal
		// setVisible call and leaves result untouched.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		panel.setCertificates(host, certificates);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		// Fires on every selection change, including a cleared selection whose new value is null,
		// which disables OK.
		panel.addPropertyChangeListener("selection", e -> okButton.setEnabled(e.getNewValue() != null));
		// A double click or Enter in the list closes with OK; close still refuses that when
		// nothing is selected.
		panel.addPropertyChangeListener("commitSelectionMade", e -> close(JOptionPane.OK_OPTION));

		JButton detailsButton = new JButton("View Certificate...");
		detailsButton.addActionListener(e ->
		{
			// The button stays enabled without a selection, so a click with nothing chosen does
			// nothing.
			X509Certificate selection = panel.getSelection();
			if (selection != null)
			{
				CertificateDetailsDialog details = new CertificateDetailsDialog(this, selection);
				details.setLocationRelativeTo(this);
				details.setVisible(true);
			}
		});
		// setCertificates selected the first certificate before the listener above was registered,
		// so the first state is set here: enabled for a non-empty list, disabled for an empty one.
		okButton.setEnabled(panel.getSelection() != null);
		okButton.addActionListener(e -> close(JOptionPane.OK_OPTION));
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> close(JOptionPane.CANCEL_OPTION));
		getRootPane().setDefaultButton(okButton);

		// Hidden until setRememberingApplicable(true); while hidden, isRemembering reports false
		// whatever the box's checked state.
		rememberBox.setVisible(false);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(detailsButton);
		buttons.add(okButton);
		buttons.add(cancelButton);
		JPanel south = new JPanel(new BorderLayout());
		south.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 4));
		south.add(rememberBox, BorderLayout.WEST);
		south.add(buttons, BorderLayout.EAST);

		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * OK without a selection is ignored, so an OK_OPTION from showDialog always comes with a
	 * non-null getSelection. Any other call stores the result and disposes the dialog, which
	 * returns control from a modal showDialog.
	 */
	private void close(int result)
	{
		if (result == JOptionPane.OK_OPTION && panel.getSelection() == null)
			return;
		this.result = result;
		dispose();
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 *
	 * @return {@link JOptionPane#OK_OPTION} (0) when a certificate was chosen, otherwise
	 * {@link JOptionPane#CANCEL_OPTION}
	 */
	public int showDialog()
	{
		// Resetting here keeps a dialog shown a second time from reporting the OK of an earlier
		// showing.
		result = JOptionPane.CANCEL_OPTION;
		// Blocks until dispose only for a modal type; a modeless dialog returns at once, so the
		// method then reports CANCEL_OPTION.
		setVisible(true);
		return result;
	}

	/**
	 * @return the chosen certificate, or null
	 */
	public X509Certificate getSelection()
	{
		return panel.getSelection();
	}

	/**
	 * @return whether the choice is to be remembered; false while the option is not offered
	 */
	public boolean isRemembering()
	{
		return rememberBox.isVisible() && rememberBox.isSelected();
	}

	/**
	 * @param applicable whether the option to remember the choice is offered
	 */
	public void setRememberingApplicable(boolean applicable)
	{
		rememberBox.setVisible(applicable);
		refit();
	}

	public void setRememberingText(String text)
	{
		rememberBox.setText(text);
		refit();
	}

	/**
	 * Sizes the dialog anew; the root pane keeps a change of its content from the dialog itself.
	 */
	private void refit()
	{
		invalidate();
		pack();
	}
}
