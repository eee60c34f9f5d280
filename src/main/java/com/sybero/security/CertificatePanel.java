/*
 * Shows a modal Swing prompt about a server's X.509 chain and reports the user's choice as an
 * Acceptance of accepted and permanent flags. Both entry points first call update, which stores
 * the hostname, chain and key store, resets the flags, fills the labels and runs the trust and
 * date checks. verify then wraps this panel in a new dialog and waits until Yes, No or closing the
 * window hides it. The Yes, No and checkbox handlers set the flags that verify reads afterwards,
 * while More Information reruns the checks from the stored fields to list the issues.
 */
package com.sybero.security;

import com.sybero.net.NetworkUtilities;
import com.sybero.net.ssl.SSLManager;
import com.sybero.util.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CertificatePanel extends javax.swing.JPanel implements CertificateAcceptor.CompletableCertificateAcceptor
{

	/**
	 * Icons swapped in update: the lock pair goes on trustedLabel and the check/warning pair on
	 * verifiedLabel, both chosen by the same verified flag.
	 */
	private static final ImageIcon TRUSTED_LOCK_ICON = new ImageIcon(CertificatePanel.class.getResource("/com/sybero/resource/lock.png")); //$NON-NLS-1$
	private static final ImageIcon UNTRUSTED_LOCK_ICON = new ImageIcon(CertificatePanel.class.getResource("/com/sybero/resource/lock_d.png")); //$NON-NLS-1$
	private static final ImageIcon TRUSTED_ICON = new ImageIcon(CertificatePanel.class.getResource("/com/sybero/resource/check48.png")); //$NON-NLS-1$
	private static final ImageIcon UNTRUSTED_ICON = new ImageIcon(CertificatePanel.class.getResource("/com/sybero/resource/warning48.png")); //$NON-NLS-1$

	/**
	 * HTML texts for verifiedTextLabel; the br tag puts the question on a second line.
	 */
	private static final String TRUSTED_TOP_STRING = "<html>This web site's certificate has been verified. <br>Do you want to continue?"; //$NON-NLS-1$

	private static final String UNTRUSTED_TOP_STRING = "<html>This web site's certificate cannot be verified. <br>Do you want to continue?"; //$NON-NLS-1$

	/**
	 * Footer texts for trustedLabel, chosen by the same verified flag as the header.
	 */
	private static final String TRUSTED_STRING = "This certificate has been verified as a trusted source."; //$NON-NLS-1$

	private static final String UNTRUSTED_STRING = "The certificate could not be verified by a trusted source."; //$NON-NLS-1$

	/**
	 * Flags that verify reads once the dialog closes; update resets both to false, so a dialog
	 * closed without Yes counts as declined.
	 */
	private boolean permanent = false;
	private boolean accept = false;

	/**
	 * Dialog of the current prompt; the Yes and No handlers null it after hiding it, and the
	 * future's cancel handler hides it.
	 */
	private JDialog display = null;

	/**
	 * Kept from the last update so that More Information can rerun the checks against the same
	 * chain, store and host.
	 */
	private X509Certificate[] certs = null;
	private KeyStore store = null;
	private String hostname = null;

	/**
	 * Used to find the dialog's parent window and to place the dialogs on screen.
	 */
	private final Component anchor;
	/**
	 * Performs the hostname comparison in isHostnameMatching.
	 */
	private final NetworkUtilities checker = NetworkUtilities.getTLSInstance();

	/**
	 * Creates the panel; the dialog that shows it is placed relative to {@code anchor}'s top-level container.
	 *
	 * @param anchor requesting Component
	 */
	public CertificatePanel(final Component anchor)
	{
		this.anchor = anchor;
		this.initComponents();
	}

	/**
	 * verify runs on the calling thread, so this returns only after the modal dialog has been
	 * hidden.
	 */
	@Override
	public CertificateAcceptor.Acceptance getAcceptance(final String hostname, final X509Certificate[] certificates, final KeyStore store)
	{
		this.update(certificates, hostname, store);
		return this.verify();
	}

	@Override
	public CompletableFuture<CertificateAcceptor.Acceptance> getCompletableFuture(final String hostname, final X509Certificate[] certificates, final KeyStore store)
	{
		this.update(certificates, hostname, store);
		// verify is queued on the event dispatch thread through invokeLater; there the modal
		// setVisible runs a nested event loop, so the button handlers still run and the future
		// completes when the dialog closes.
		CompletableFuture<CertificateAcceptor.Acceptance> future = CompletableFuture.supplyAsync(this::verify, SwingUtilities::invokeLater);
		// When the future is cancelled, this handler receives the CancellationException and hides
		// a dialog that is still open.
		future.exceptionally(e ->
		{
			if (e instanceof CancellationException && this.display != null)
				this.display.setVisible(false);

			return new CertificateAcceptor.Acceptance(false, false);
		});

		return future;
	}

	/**
	 * Applicability is the checkbox's own visibility, so no separate flag is kept.
	 */
	public boolean isAlwaysAcceptApplicable()
	{
		return this.alwaysAcceptCheckBox.isVisible();
	}

	public void setAlwaysAcceptApplicable(boolean applicable)
	{
		this.alwaysAcceptCheckBox.setVisible(applicable);
	}

	/**
	 * Must run before verify, because it resets the flags and fills the labels the dialog shows.
	 * The publisher label keeps its previous text when the array is null or empty, since only the
	 * first certificate of a non-empty chain supplies a common name.
	 */
	protected void update(final X509Certificate[] certs, final String hostname, final KeyStore store)
	{
		this.certs = certs;
		this.hostname = hostname;
		this.store = store;

		this.setPermanent(false);
		this.setAccepted(false);
		this.nameField.setText(hostname);
		if (certs != null && certs.length > 0)
		{
			String cn = KeyStoreManager.getCommonName(certs[0]);
			this.publisherField.setText(cn);
		}

		// Trust and date range are checked separately; the panel shows the verified state only
		// when both hold.
		boolean trusted = isTrusted(certs, store);
		boolean valid = isValid(certs);

		this.update(valid, trusted);

		// Once hidden for a Windows-provider store, the checkbox stays hidden on later updates,
		// because this test reads its visibility.
		if (this.isAlwaysAcceptApplicable() && KeyStoreManager.isWindowsProvider(store))
			this.setAlwaysAcceptApplicable(false);
	}

	protected CertificateAcceptor.Acceptance verify()
	{
		// create a new dialog
		Window window = DialogUtils.getWindowForComponent(this.anchor);
		// A new dialog is made on every call; APPLICATION_MODAL blocks the application's other
		// windows, and setVisible(true) returns only once the dialog is hidden.
		this.display = new JDialog(window, Dialog.ModalityType.APPLICATION_MODAL);
		this.display.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.display.setTitle("Warning - Security"); //$NON-NLS-1$

		// add contents to dialog
		this.display.getContentPane().setLayout(new BorderLayout());
		// Adding moves this panel out of any earlier dialog, since a Swing component has only one
		// parent.
		this.display.getContentPane().add(this);
		this.display.pack();

		// set suitable size, position and show
		this.display.setSize(600, 300);
		this.display.setLocationRelativeTo(this.anchor);
		this.display.setVisible(true);

		// this is a modal dialog, we should only get to this point once the dialog goes away.
		return new CertificateAcceptor.Acceptance(this.isAccepted(), this.isPermanent());
	}

	protected boolean isPermanent()
	{
		return this.permanent;
	}

	/**
	 * The field changes at once. The checkbox is updated on the event dispatch thread: directly
	 * when already on it, otherwise queued, so the view can lag behind the field.
	 */
	protected void setPermanent(final boolean permanent)
	{
		this.permanent = permanent;

		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				CertificatePanel.this.alwaysAcceptCheckBox.setSelected(permanent);
			}
		};

		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}

	protected boolean isAccepted()
	{
		return this.accept;
	}

	protected void setAccepted(final boolean accept)
	{
		this.accept = accept;
	}

	/**
	 * Texts are set on the calling thread and the icons are queued for the event dispatch thread.
	 * Example: valid true and trusted false gives verified false, so the untrusted strings and the
	 * warning icons are shown.
	 */
	protected void update(final boolean valid, final boolean trusted)
	{
		final boolean verified = valid && trusted;
		this.verifiedTextLabel.setText(verified ? TRUSTED_TOP_STRING : UNTRUSTED_TOP_STRING);
		this.trustedLabel.setText(verified ? TRUSTED_STRING : UNTRUSTED_STRING);

		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				CertificatePanel.this.trustedLabel.setIcon(verified ? TRUSTED_LOCK_ICON : UNTRUSTED_LOCK_ICON);
				CertificatePanel.this.verifiedLabel.setIcon(verified ? TRUSTED_ICON : UNTRUSTED_ICON);
			}
		});
	}

	/**
	 * Wraps the array for the list overload; a NoSuchAlgorithmException is logged at FINER and
	 * read as untrusted, so callers get false instead of an exception.
	 */
	protected boolean isTrusted(final X509Certificate[] certificates, final KeyStore store)
	{
		boolean result = false;
		try
		{
			List<X509Certificate> certs = Arrays.asList(certificates);
			result = isTrusted(certs, store);
		}
		catch (NoSuchAlgorithmException e)
		{
			SSLManager.getLogger().log(Level.FINER, e.getLocalizedMessage(), e);
		}
		return result;
	}

	/**
	 * Checks every certificate against the current time without stopping early; one expired or
	 * not-yet-valid entry makes the result false, and an empty array gives true.
	 */
	protected boolean isValid(final X509Certificate[] certificates)
	{
		boolean valid = true;
		for (X509Certificate certificate : certificates)
		{
			try
			{
				certificate.checkValidity();
			}
			catch (CertificateExpiredException | CertificateNotYetValidException e)
			{
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Only the first certificate, the server's own, is compared with the host. An empty array
	 * counts as matching.
	 */
	protected boolean isHostnameMatching(final String hostname, final X509Certificate[] certificates)
	{
		boolean matching = true;
		if (certificates.length > 0)
		{
			try
			{
				// A CertificateException from compare marks a mismatch; any normal return leaves
				// matching true.
				this.checker.compare(hostname, certificates[0], false);
			}
			catch (CertificateException e)
			{
				matching = false;
			}
		}

		return matching;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	//	<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		// Lays out three rows: topPanel with the question and icon, middlePanel with name,
		// publisher, checkbox and buttons, and bottomPanel with the trust footer and More
		// Information. Only middlePanel has weights, so it takes all extra space.
		this.setLayout(new java.awt.GridBagLayout());

		this.topPanel.setBackground(new java.awt.Color(255, 255, 255));
		this.topPanel.setMinimumSize(new java.awt.Dimension(0, 55));
		this.topPanel.setPreferredSize(new java.awt.Dimension(0, 55));
		this.topPanel.setLayout(new java.awt.GridBagLayout());

		this.verifiedTextLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 18)); // NOI18N
		// The starting text and icons show the unverified state until update replaces them.
		this.verifiedTextLabel.setText("<html>This web site's certificate cannot be verified. <br>Do you want to continue?");
		this.verifiedTextLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		this.verifiedTextLabel.setIconTextGap(20);
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
		this.topPanel.add(this.verifiedTextLabel, gridBagConstraints);

		this.verifiedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.verifiedLabel.setIcon(new ImageIcon(this.getClass().getResource("/com/sybero/resource/warning48.png"))); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 10);
		this.topPanel.add(this.verifiedLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		this.add(this.topPanel, gridBagConstraints);

		this.middlePanel.setBorder(BorderFactory.createEtchedBorder());
		this.middlePanel.setMinimumSize(new java.awt.Dimension(0, 0));
		this.middlePanel.setPreferredSize(new java.awt.Dimension(0, 0));
		this.middlePanel.setLayout(new java.awt.GridBagLayout());

		this.nameLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
		this.nameLabel.setText("Name:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 0);
		this.middlePanel.add(this.nameLabel, gridBagConstraints);

		// Placeholder text, replaced with the hostname in update.
		this.nameField.setText("jLabel6"); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		this.middlePanel.add(this.nameField, gridBagConstraints);

		this.publisherLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
		this.publisherLabel.setText("Publisher:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(10, 15, 10, 0);
		this.middlePanel.add(this.publisherLabel, gridBagConstraints);

		this.publisherField.setText("jLabel6"); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
		this.middlePanel.add(this.publisherField, gridBagConstraints);

		this.jPanel1.setOpaque(false);
		this.jPanel1.setLayout(new java.awt.GridBagLayout());

		this.alwaysAcceptCheckBox.setText("Always trust content from this publisher.");
		this.alwaysAcceptCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				CertificatePanel.this.alwaysAcceptCheckBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		this.jPanel1.add(this.alwaysAcceptCheckBox, gridBagConstraints);

		// The filler takes the row's extra width, so the checkbox stays at the left.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.weightx = 1.0;
		this.jPanel1.add(this.filler1, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weighty = 0.8;
		gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
		this.middlePanel.add(this.jPanel1, gridBagConstraints);

		this.yesButton.setText("Yes");
		this.yesButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				CertificatePanel.this.yesButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 10);
		this.middlePanel.add(this.yesButton, gridBagConstraints);

		this.noButton.setText("No");
		this.noButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				CertificatePanel.this.noButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		this.middlePanel.add(this.noButton, gridBagConstraints);

		this.naLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.naLabel.setIcon(new ImageIcon(this.getClass().getResource("/com/sybero/resource/NALogoR_65.png"))); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		this.middlePanel.add(this.naLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
		this.add(this.middlePanel, gridBagConstraints);

		this.bottomPanel.setMinimumSize(new java.awt.Dimension(0, 40));
		this.bottomPanel.setPreferredSize(new java.awt.Dimension(0, 40));
		this.bottomPanel.setLayout(new java.awt.GridBagLayout());

		this.trustedLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
		this.trustedLabel.setIcon(new ImageIcon(this.getClass().getResource("/com/sybero/resource/lock_d.png"))); // NOI18N
		this.trustedLabel.setText("The certificate could not be verified by a trusted source.");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
		this.bottomPanel.add(this.trustedLabel, gridBagConstraints);

		this.moreInfoButton.setForeground(new java.awt.Color(0, 51, 255));
		this.moreInfoButton.setText("More Information....");
		this.moreInfoButton.setBorderPainted(false);
		this.moreInfoButton.setContentAreaFilled(false);
		this.moreInfoButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				CertificatePanel.this.moreInfoButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		this.bottomPanel.add(this.moreInfoButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		this.add(this.bottomPanel, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	private void noButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_noButtonActionPerformed
	{//GEN-HEADEREND:event_noButtonActionPerformed
		// Records a decline and then hides the dialog; hiding ends the modal setVisible in verify,
		// which then reads accept as false.
		this.setAccepted(false);

		if (this.display != null)
		{
			this.display.setVisible(false);
			this.display = null;
		}
	}//GEN-LAST:event_noButtonActionPerformed

	private void yesButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_yesButtonActionPerformed
	{//GEN-HEADEREND:event_yesButtonActionPerformed
		// Records acceptance before hiding, so verify reads true once its setVisible call returns.
		this.setAccepted(true);

		if (this.display != null)
		{
			this.display.setVisible(false);
			this.display = null;
		}
	}//GEN-LAST:event_yesButtonActionPerformed

	private void moreInfoButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_moreInfoButtonActionPerformed
	{//GEN-HEADEREND:event_moreInfoButtonActionPerformed
		// The checks are run again from the stored fields instead of reusing earlier results.
		boolean trusted = isTrusted(this.certs, this.store);
		boolean valid = isValid(this.certs);
		boolean hostnameMatching = this.isHostnameMatching(this.hostname, this.certs);

		List<CertificateIssuesDialog.Issue> issues = new java.util.LinkedList<>();
		issues.add(trusted ? new CertificateIssuesDialog.Issue(CertificateIssuesDialog.SeverityLevel.Info, "The certificate was issued by a trusted source.") //$NON-NLS-1$
				: new CertificateIssuesDialog.Issue(CertificateIssuesDialog.SeverityLevel.Warning, "The certificate was issued by a source that is not trusted.") //$NON-NLS-1$
		);

		issues.add(valid ? new CertificateIssuesDialog.Issue(CertificateIssuesDialog.SeverityLevel.Info, "The certificate has a valid date range.") //$NON-NLS-1$
				: new CertificateIssuesDialog.Issue(CertificateIssuesDialog.SeverityLevel.Error, "The certificate has either expired or is not yet valid.") //$NON-NLS-1$
		);

		// The mismatch warning names both hosts, taking the expected one from the first
		// certificate's common name.
		if (!hostnameMatching && this.certs != null && this.certs.length > 0)
		{
			String message = "<html>The application is being downloaded from a site other<br>than the one specified in the certificate.<p style=\"text-indent: 1cm\">Downloading from: \"" //$NON-NLS-1$
					+ this.hostname + "\"</p><p style=\"text-indent: 1cm\">Expecting: \"" //$NON-NLS-1$
					+ KeyStoreManager.getCommonName(this.certs[0]) + "\"</p>"; //$NON-NLS-1$
			issues.add(new CertificateIssuesDialog.Issue(CertificateIssuesDialog.SeverityLevel.Warning, message));
		}
		else if (hostnameMatching)
		{
			issues.add(new CertificateIssuesDialog.Issue(CertificateIssuesDialog.SeverityLevel.Info, "The certificate has a valid hostname.")); //$NON-NLS-1$
		}

		// Issues are listed in order: trust, date range, then hostname.
		CertificateIssuesDialog.Issue[] array = issues.toArray(new CertificateIssuesDialog.Issue[issues.size()]);

		// The issues dialog gets its parent through anchor but is placed relative to this panel.
		JDialog issuesDialog = CertificateIssuesDialog.create(this.anchor, this.certs, array);
		issuesDialog.setLocationRelativeTo(this);
		issuesDialog.setVisible(true);
	}//GEN-LAST:event_moreInfoButtonActionPerformed

	private void alwaysAcceptCheckBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_alwaysAcceptCheckBoxActionPerformed
	{//GEN-HEADEREND:event_alwaysAcceptCheckBoxActionPerformed
		// The checkbox's new state becomes the permanent flag that verify reports.
		this.setPermanent(this.alwaysAcceptCheckBox.isSelected());
	}//GEN-LAST:event_alwaysAcceptCheckBoxActionPerformed


	// Variables declaration - do not modify//GEN-BEGIN:variables
	protected final javax.swing.JCheckBox alwaysAcceptCheckBox = new javax.swing.JCheckBox();
	protected final javax.swing.JPanel bottomPanel = new javax.swing.JPanel();
	protected final javax.swing.Box.Filler filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0));
	protected final javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
	protected final javax.swing.JPanel middlePanel = new javax.swing.JPanel();
	protected final javax.swing.JButton moreInfoButton = new javax.swing.JButton();
	protected final javax.swing.JLabel naLabel = new javax.swing.JLabel();
	protected final javax.swing.JLabel nameField = new javax.swing.JLabel();
	protected final javax.swing.JLabel nameLabel = new javax.swing.JLabel();
	protected final javax.swing.JButton noButton = new javax.swing.JButton();
	protected final javax.swing.JLabel publisherField = new javax.swing.JLabel();
	protected final javax.swing.JLabel publisherLabel = new javax.swing.JLabel();
	protected final javax.swing.JPanel topPanel = new javax.swing.JPanel();
	protected final javax.swing.JLabel trustedLabel = new javax.swing.JLabel();
	protected final javax.swing.JLabel verifiedLabel = new javax.swing.JLabel();
	protected final javax.swing.JLabel verifiedTextLabel = new javax.swing.JLabel();
	protected final javax.swing.JButton yesButton = new javax.swing.JButton();
	// End of variables declaration//GEN-END:variables

	static boolean isTrusted(final List<X509Certificate> certificates, final KeyStore store) throws NoSuchAlgorithmException
	{
		try
		{
			// An empty store gives false without running validation; any exception, such as a
			// store that was never loaded, is logged at FINE and also gives false.
			return store.size() > 0 && isTrustedImpl(certificates, store);
		}
		catch (Exception e)
		{
			SSLManager.getLogger().log(Level.FINE, "Certificate chain verification failed.", e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * PKIX validation with the platform's default validator type. The list must run from the
	 * server certificate towards the root, as CertPath expects. Every trusted certificate entry in
	 * the store becomes a trust anchor. Revocation is not checked, as in CertificateVerifier: with
	 * no revocation source given, the check would fail every chain.
	 */
	static boolean isTrustedImpl(final List<X509Certificate> certificates, final KeyStore store) throws NoSuchAlgorithmException
	{
		try
		{
			CertPathValidator validator = CertPathValidator.getInstance(CertPathValidator.getDefaultType());
			CertificateFactory factory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
			CertPath path = factory.generateCertPath(certificates);
			// PKIXParameters throws when the store holds no trusted certificate entry, and the
			// catch below turns that into false.
			PKIXParameters params = new PKIXParameters(store);
			params.setRevocationEnabled(false);

			// validate throws when the chain does not lead to a trust anchor, so reaching the
			// return means validation passed.
			validator.validate(path, params);
			return true;

		}
		catch (Exception e)
		{
			SSLManager.getLogger().log(Level.FINE, "Certificate chain verification failed.", e); //$NON-NLS-1$
		}

		return false;
	}
}
