package com.sybero.security;

import com.sybero.util.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Dialog for displaying certificate details to the user.
 * <pre>
 *      CertificateDetailsDialog certificateDetailsDialog = new CertificateDetailsDialog(certificates);
 *      certificateDetailsDialog.setVisible(true);
 * </pre>
 */
public class CertificateDetailsDialog extends JDialog {

    /**
     * Handy factory for a dialog showing information on a certificate.
     * @param owner Owner of the dialog.
     * @param certificates List of certificates.
     * @return The new dialog.
     */
    public static CertificateDetailsDialog create(Component owner, X509Certificate[] certificates) {
        // Issuer names are left unresolved in this overload.
        return create(owner, certificates, false);
    }

    /**
     * The owner component is reduced to its enclosing window, so the dialog is owned by that
     * window and uses the default modality.
     */
    public static CertificateDetailsDialog create(Component owner, X509Certificate[] certificates, boolean resolveIssuer) {
        Window window = DialogUtils.getWindowForComponent(owner);
        return new CertificateDetailsDialog(window, certificates, resolveIssuer);
    }

    private final CertificateDetailsPanel panel;

    /**
     * Create a new dialog to show a certificate's details.
     * @param certificates List of certificates.
     */
    public CertificateDetailsDialog(X509Certificate[] certificates) {
        // This constructor has no owner window, so modality is set explicitly to make
        // setVisible(true) block.
        this.panel = new CertificateDetailsPanel();
        this.setModal(true);
        this.initComponents();
        this.panel.load(false, certificates);
    }

    /**
     * Create a new dialog to show a certificate's details.
     * @param certificates List of certificates.
     */
    public CertificateDetailsDialog(Window owner, X509Certificate... certificates) {
        // Varargs form; issuer names are left unresolved.
        this(owner, certificates, false);
    }

    /**
     * Create a new dialog to show a certificate's details.
     * @param resolveIssuer should issuer be resolved to a human readable string
     * @param certificates List of certificates (x509).
     */
    public CertificateDetailsDialog(Window owner, X509Certificate[] certificates, boolean resolveIssuer) {
        // DEFAULT_MODALITY_TYPE is application modal, so setVisible(true) blocks until the dialog
        // is hidden.
        super(owner, DEFAULT_MODALITY_TYPE);
        // The panel must exist before initComponents, which adds it to the content pane.
        this.panel = new CertificateDetailsPanel();
        this.initComponents();
        this.panel.load(resolveIssuer, certificates);
    }

    /**
     * Create a new dialog to show a certificate's details.
     * @param resolveIssuer should issuer be resolved to a human readable string
     * @param x509Certificates List of certificates (x509).
     * @param modalityType Modality for the dialog.
     */
    public CertificateDetailsDialog(Window owner, X509Certificate[] x509Certificates, boolean resolveIssuer, Dialog.ModalityType modalityType) {
        super(owner, modalityType);
        this.panel = new CertificateDetailsPanel();
        this.initComponents();
        this.panel.load(resolveIssuer, x509Certificates);
    }

    private void initComponents() {
        this.setLayout(new BorderLayout());
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Details - Certificate");

        Container container = this.getContentPane();

        container.add(this.panel, BorderLayout.CENTER);

        Action closeAction = new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Hides rather than disposes; a blocked setVisible(true) call in a modal caller
                // returns here.
                CertificateDetailsDialog.this.setVisible(false);
            }
        };

        JButton close = new JButton(closeAction);

        // This local panel is the button row and shadows the details field this.panel.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.setOpaque(false);

        panel.add(close);
        container.add(panel, BorderLayout.SOUTH);

        // Sizes the dialog to the preferred sizes of its contents.
        this.pack();
    }

}
