/*
 * Shows a message naming the requesting host above a single-selection list of certificates drawn
 * by CertificateDetailsPanel's renderer. The list's own selection, mouse and key events become the
 * panel's two property changes, so an owner listens to the panel instead of the list.
 * setCertificates replaces the whole list and selects its first entry. getSelection reads straight
 * from the list, so there is no separate selection state to keep in step.
 */
package com.sybero.security;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists certificates to choose one from, by their common names. Choosing one for good (double
 * click or Enter) fires the property "commitSelectionMade" with the certificate as its new value;
 * each change of the selection fires "selection".
 */
public class RequestAuthenticationPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel messageLabel = new JLabel();
	private final DefaultListModel<X509Certificate> model = new DefaultListModel<>();
	private final JList<X509Certificate> list = new JList<>(model);

	public RequestAuthenticationPanel()
	{
		super(new BorderLayout(0, 6));
		CertificateDetailsPanel.CertificateRenderer renderer = new CertificateDetailsPanel.CertificateRenderer();
		renderer.setFlat(true);
		list.setCellRenderer(renderer);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Sets the scroll pane's preferred height to six rows; longer lists scroll.
		list.setVisibleRowCount(6);
		list.addListSelectionListener(e ->
		{
			// Waiting for the end of an adjustment makes one pick fire one event. The old value is
			// null, so the event goes out even when the same certificate, or null after clearing,
			// is reported again.
			if (!e.getValueIsAdjusting())
				firePropertyChange("selection", null, getSelection());
		});
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// locationToIndex gives -1 for an empty list, so a double click commits only when
				// there are rows; commit also needs a selection.
				if (e.getClickCount() == 2 && list.locationToIndex(e.getPoint()) >= 0)
					commit();
			}
		});
		list.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					commit();
			}
		});
		messageLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
		add(messageLabel, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	private void commit()
	{
		// Nothing fires without a selection, so listeners always get a non-null certificate. The
		// null old value lets the same certificate be committed more than once.
		X509Certificate selection = getSelection();
		if (selection != null)
			firePropertyChange("commitSelectionMade", null, selection);
	}

	/**
	 * @param applicable whether the text naming the requesting host is shown
	 */
	public void setLabelsApplicable(boolean applicable)
	{
		messageLabel.setVisible(applicable);
	}

	/**
	 * Shows the certificates, the first one selected.
	 *
	 * @param host the host that asks for identification
	 */
	public void setCertificates(String host, X509Certificate[] certificates)
	{
		// The HTML form lets the label break onto a second line.
		messageLabel.setText("<html>" + host + " requests identification.<br>Select a certificate to present:</html>");
		// Replaces the list instead of adding to it; an empty array leaves nothing selected, so
		// getSelection returns null.
		model.clear();
		for (X509Certificate certificate : certificates)
			model.addElement(certificate);
		if (!model.isEmpty())
			list.setSelectedIndex(0);
	}

	/**
	 * @return the selected certificate, or null
	 */
	public X509Certificate getSelection()
	{
		return list.getSelectedValue();
	}
}
