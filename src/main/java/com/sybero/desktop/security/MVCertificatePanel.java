/*
 * Asks the user, through a modal dialog, whether to accept a server's certificate chain for a
 * hostname, and records the answer. Callers enter through getHostnameAcceptance, which blocks, or
 * getCompletableFuture, which queues the same work on the Swing event thread. Both mark the shared
 * work future as pending. getAcceptance shows the dialog only while work is pending and resets it
 * to done when it finishes. Before showing anything, getAcceptance rejects any chain that holds a
 * certificate rejected earlier. Otherwise getAcceptanceImpl fills the panel, embeds it in a new
 * JDialog and blocks until the dialog is hidden; a Yes registers a hostname exception, and a No
 * records the first certificate as rejected.
 */
package com.sybero.desktop.security;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.logging.Formatters;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.security.CertificateAcceptor;
import com.sybero.security.CertificateIssuesDialog;
import com.sybero.security.CertificateIssuesDialog.Issue;
import com.sybero.security.CertificateIssuesDialog.SeverityLevel;
import com.sybero.security.KeyStoreManager;
import com.sybero.util.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The Swing panel is itself the dialog body; its fields carry per-request state between
 * getAcceptanceImpl, the button handlers and the More Information handler.
 */
public class MVCertificatePanel extends javax.swing.JPanel implements CertificateAcceptor.CompletableCertificateAcceptor {

      /**
       * This is shared with the SSL manager and receives the FINE and FINER messages logged when
       * trust checks fail.
       */
      private static final Logger logger = com.sybero.net.ssl.SSLManager.getLogger();
      /**
       * The icons are loaded once, when the class loads, from the classpath; update chooses
       * between the trusted and untrusted pairs.
       */
      private static final ImageIcon TRUSTED_LOCK_ICON = new ImageIcon(MVCertificatePanel.class.getResource("/com/sybero/resource/lock.png"));
      private static final ImageIcon UNTRUSTED_LOCK_ICON = new ImageIcon(MVCertificatePanel.class.getResource("/com/sybero/resource/lock_d.png"));
      private static final ImageIcon TRUSTED_ICON = new ImageIcon(MVCertificatePanel.class.getResource("/com/sybero/resource/check48.png"));
      private static final ImageIcon UNTRUSTED_ICON = new ImageIcon(MVCertificatePanel.class.getResource("/com/sybero/resource/warning48.png"));
      /**
       * These are HTML header texts, so the br tag splits them over two lines; update picks the
       * trusted or untrusted pair.
       */
      private static final String TRUSTED_TOP_STRING = "<html>This web site's certificate has been verified. <br>Do you want to continue?";
      private static final String UNTRUSTED_TOP_STRING = "<html>This web site's certificate cannot be verified. <br>Do you want to continue?";
      private static final String TRUSTED_STRING = "This certificate has been verified as a trusted source.";
      private static final String UNTRUSTED_STRING = "The certificate could not be verified by a trusted source.";
      /**
       * Both flags are reset to false at the start of every showing, and accept is then set only
       * by the Yes or No handler.
       */
      private boolean permanent = false;
      private boolean accept = false;
      /**
       * While the dialog is up this is non-null; the Yes and No handlers set it to null, and on
       * the reject path getAcceptance reads null as "No was pressed".
       */
      private JDialog display = null;
      /**
       * certs, store and hostname are kept from the last getAcceptanceImpl call so the More
       * Information handler can rerun its checks on the same chain.
       */
      private X509Certificate[] certs = null;
      private KeyStore store = null;
      private String hostname = null;
      /**
       * A done future means no request is pending. getAcceptance shows the dialog only when this
       * is not done, so it starts out completed.
       */
      private CompletableFuture<Void> work = CompletableFuture.completedFuture(null);
      /**
       * This is called once per accept or reject log message, so each message starts from the
       * builder it returns.
       */
      private Supplier<LogMessageBuilder> templateSupplier = () -> LogMessageBuilder.create().user().add("operation", "certificateAcceptance");

      /**
       * The default constructor runs first to build the components, and only then is the supplier
       * replaced. A null supplier throws NullPointerException with the given text.
       */
      public MVCertificatePanel(Supplier<LogMessageBuilder> supplier) {
            this();
            this.templateSupplier = Objects.requireNonNull(supplier, "template supplier cannot be null");
      }

      /**
       * The components are built before the font is changed. The message label gets a bold font
       * two points larger than its default, e.g. 12 becomes 14.
       */
      public MVCertificatePanel() {
            this.initComponents();

            Font f = this.messageLabel.getFont();
            this.messageLabel.setFont(f.deriveFont(Font.BOLD).deriveFont(f.getSize2D() + 2));
      }

      /**
       * This is the blocking entry point. Setting work to an unfinished future lets getAcceptance
       * pass its isDone check and show the dialog.
       */
      public CertificateAcceptor.Acceptance getHostnameAcceptance(CertificateException ce, String hostname, X509Certificate[] cert, KeyStore store) {
            this.work = new CompletableFuture<>();
            try {
                  // The certificate error's message becomes the red line under the publisher. A
                  // null exception leaves that line empty.
                  this.messageLabel.setText(ce == null ? "" : ce.getLocalizedMessage());
                  return this.getAcceptance(hostname, cert, store);
            }
            finally {
                  this.work = CompletableFuture.completedFuture(null);
            }
      }

      @Override
      public CompletableFuture<CertificateAcceptor.Acceptance> getCompletableFuture(String hostname, X509Certificate[] cert, KeyStore store) {
            // This is the future handed to the caller; only the queued task completes it normally.
            CompletableFuture<CertificateAcceptor.Acceptance> answer = new CompletableFuture<>();
            // The executor is SwingUtilities::invokeLater, so getAcceptance runs later on the
            // event thread. An unfinished placeholder is assigned to work before that task is
            // queued, so the isDone check in getAcceptance sees it as pending. Cancelling work
            // makes it done.
            this.work = new CompletableFuture<>();
            this.work = CompletableFuture.runAsync(() -> {
                  try {
                        // If the caller has already cancelled answer, this complete call has no
                        // effect, because a CompletableFuture keeps its first outcome.
                        answer.complete(this.getAcceptance(hostname, cert, store));
                  }
                  catch (CancellationException cx) {
                        // Ignore this exception. It is just a signal that the completable future has been canceled.
                  }
                  catch (RuntimeException x) {
                        // Failures from getAcceptance reach the caller as an exceptional
                        // completion of answer instead of being lost on the event thread.
                        answer.completeExceptionally(x);
                  }
            }, SwingUtilities::invokeLater);

            // The future returned by exceptionally is discarded; the handler serves only as a
            // listener on answer, reacting to the caller's cancel or to a failure.
            answer.exceptionally((Throwable x) -> {
                  if (x instanceof CancellationException) {
                        // to speed up the cancellation, tell the get operation to exit.
                        this.work.cancel(true);
                        // Hiding the modal dialog makes setVisible(true) in getAcceptanceImpl
                        // return with accept still false. display stays non-null, so getAcceptance
                        // logs a reject but records nothing in the trust store.
                        if (this.display != null) {
                              this.display.setVisible(false);
                        }
                  }
                  else {
                        // Failures other than cancellation are logged at WARNING; the caller still
                        // sees them through answer.
                        LoggingManager.getDefault().standard().log(Level.WARNING, x.getLocalizedMessage(), x);
                  }
                  // This value goes only to the discarded future; answer keeps its exceptional
                  // state.
                  return new CertificateAcceptor.Acceptance(false, false);
            });
            return answer;
      }

      /**
       * Asks the user whether the certificate chain for the given host is accepted.
       * Previously rejected certificates are rejected immediately.
       */
      public CertificateAcceptor.Acceptance getAcceptance(String hostname, X509Certificate[] cert, KeyStore store) {
            try {
                  // An empty chain skips both the rejection check and the dialog and falls through
                  // to the default Reject.
                  if (cert.length > 0) {
                        // if the previous request was reject, immediately reject
                        boolean anyPreviousReject = false;
                        // The loop stops at the first certificate already marked as rejected. For
                        // a chain of three whose second certificate was rejected before, the third
                        // is never looked up.
                        for (int i = 0; (i < cert.length) && !anyPreviousReject; ++i) {
                              X509Certificate c = cert[i];
                              try {
                                    if (DesktopTrustStoreInfo.getDefault().isRejected(c)) {
                                          anyPreviousReject = true;
                                    }
                              }
                              catch (Exception ex) {
                                    // A failed lookup is logged at SEVERE and the certificate
                                    // counts as not rejected, so the user is still asked.
                                    LogMessageBuilder.create(LevelInfo.SSL.level(Level.SEVERE)).error(ex).log();
                              }
                        }
                        if (anyPreviousReject) {
                              // A previously rejected chain returns without the dialog and without
                              // any accept or reject log entry.
                              return new DesktopTrustStoreInfo.Reject();
                        }

                        // A direct call made while work is done, such as its initial completed
                        // value, skips the dialog and returns Reject from the end of the method.
                        if (!this.work.isDone()) {
                              // This blocks until the dialog is hidden by Yes, No, closing the
                              // window, or cancellation.
                              CertificateAcceptor.Acceptance a = this.getAcceptanceImpl(hostname, cert, store);
                              if (!a.Accepted) {
                                    try {
                                          LogMessageBuilder tpl = templateSupplier.get();
                                          // Every non-accepted outcome is logged with the hostname
                                          // and the first certificate, including a window close or
                                          // a cancellation.
                                          Formatters.toSimpleLogMsg(tpl.add("response", "reject").add("hostname", hostname), cert[0])
                                                      .log(LevelInfo.SSL.level(Level.INFO));
                                          // Only the first certificate of the chain is recorded,
                                          // together with the hostname, and only when No was
                                          // pressed (the buttons clear display).
                                          if (this.display == null) {
                                                DesktopTrustStoreInfo.getDefault().reject(hostname, cert[0]);
                                          }
                                    }
                                    catch (KeyStoreException ex) {
                                          // A store failure while recording the rejection is
                                          // logged, and the answer is still a rejection.
                                          LogMessageBuilder.create(LevelInfo.SSL.level(Level.SEVERE)).error(ex).log();
                                    }
                              }
                              // The permanence flag is set equal to the acceptance flag, so an
                              // accepted chain is reported as permanent and a refused one is not;
                              // the permanent value from the dialog is not used.
                              CertificateAcceptor.Acceptance answer = new CertificateAcceptor.Acceptance(a.Accepted, a.Accepted);
                              if (a.Accepted) {

                                    LogMessageBuilder tpl = templateSupplier.get();
                                    Formatters.toSimpleLogMsg(tpl.add("response", "accept").add("hostname", hostname), cert[0])
                                                .log(LevelInfo.SSL.level(Level.INFO));

                                    // Accepting also adds an Accept exception for this hostname to
                                    // the hostname verifier, after the accept entry is logged.
                                    MVHostnameVerifier.getSingleton().addException(hostname, MVHostnameVerifier.Verification.Accept);
                              }
                              return answer;
                        }
                  }
                  // the wait was canceled, so return the default reject.
                  return new DesktopTrustStoreInfo.Reject();
            }
            finally {
                  // reset the work to nothing, indicating that the request is complete.
                  this.work = CompletableFuture.completedFuture(null);
            }
      }

      /**
       * Fills the panel for one request, shows it in a new application-modal dialog, and returns
       * the button choice once the dialog is hidden.
       */
      CertificateAcceptor.Acceptance getAcceptanceImpl(String hostname, X509Certificate[] cert, KeyStore store) {
            // These are kept so the More Information handler can rerun its checks on the same
            // chain.
            this.certs = cert;
            this.hostname = hostname;
            this.store = store;
            // The reset makes closing the window without pressing a button return not accepted and
            // not permanent.
            this.setPermanent(false);
            this.setAccepted(false);
            this.nameField.setText(hostname);
            // The publisher is the common name of the first certificate. With a null or empty
            // chain, the field keeps whatever text it had before.
            if ((cert != null) && (cert.length > 0)) {
                  this.publisherField.setText(KeyStoreManager.getCommonName(cert[0]));
            }
            boolean verified = isTrusted(cert, store);
            // The header shows trusted only when every certificate is within its dates and the
            // chain validates against the store; the hostname match is not part of this check.
            this.update(this.validateDates(cert) == null, verified);

            // create a JDialog with this certificate panel embedded.
            Component parent = GenesisFrame.getContext().getRootContext();
            Window wind = DialogUtils.getWindowForComponent(parent);
            // Each call creates a new dialog owned by the window of the application's root
            // component. APPLICATION_MODAL makes setVisible(true) below block until the dialog is
            // hidden.
            display = new JDialog(wind, JDialog.ModalityType.APPLICATION_MODAL);
            display.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            display.setTitle("Warning - Security");
            display.getContentPane().setLayout(new BorderLayout());
            // Adding the panel moves it out of any earlier dialog's content pane, since a Swing
            // component has only one parent.
            display.getContentPane().add(this);
            display.pack();
            // The explicit size replaces the packed size, so the dialog always opens at 600 by
            // 300.
            display.setSize(600, 300);
            display.setLocationRelativeTo(parent);
            // This call returns only after a button handler, a window close or a cancellation
            // hides the dialog.
            display.setVisible(true);

            // The result is read from the flags the button handlers set while the dialog was
            // shown.
            return new CertificateAcceptor.Acceptance(this.isAccepted(), this.isPermanent());
      }

      protected boolean isPermanent() {
            return this.permanent;
      }

      protected void setPermanent(boolean f) {
            this.permanent = f;
      }

      protected boolean isAccepted() {
            return this.accept;
      }

      protected void setAccepted(boolean f) {
            this.accept = f;
      }

      protected void update(final boolean validDate, final boolean verified) {
            // The trusted texts and icons are used only when both checks pass; either failure
            // shows the warning state.
            boolean v = validDate && verified;

            this.verifiedTextLabel.setText(v ? TRUSTED_TOP_STRING : UNTRUSTED_TOP_STRING);

            this.trustedLabel.setText(v ? TRUSTED_STRING : UNTRUSTED_STRING);
            // The icons are applied later on the event thread through invokeLater, after the
            // texts, which are set at once.
            SwingUtilities.invokeLater(() -> {
                  this.trustedLabel.setIcon(v ? TRUSTED_LOCK_ICON : UNTRUSTED_LOCK_ICON);
                  this.verifiedLabel.setIcon(v ? TRUSTED_ICON : UNTRUSTED_ICON);
            });
      }

      /**
       * This wraps the array as a list for the static check. A NoSuchAlgorithmException is logged
       * at FINER and counts as not trusted.
       */
      @SuppressWarnings("unused")
      protected boolean isTrusted(X509Certificate[] certs, KeyStore store) {
            boolean answer = false;
            try {
                  answer = isTrusted(Arrays.asList(certs), store);
            }
            catch (NoSuchAlgorithmException x) {
                  logger.log(Level.FINER, x.getLocalizedMessage(), x);
            }
            return answer;
      }

      /**
       * Checks each certificate against the current time and returns the first expired or
       * not-yet-valid exception. Null means all are in range or the array is empty; for a chain
       * [valid leaf, expired intermediate], the intermediate's CertificateExpiredException is
       * returned.
       */
      protected CertificateException validateDates(X509Certificate[] certs) {
            try {
                  for (X509Certificate c : certs) {
                        c.checkValidity();
                  }
            }
            catch (CertificateExpiredException
                      | CertificateNotYetValidException x) {
                  return x;
            }
            return null;
      }

      /**
       * Only the first certificate of the chain, the server's own, is matched against the
       * hostname. A mismatch is returned. Null means it matched or the array is empty.
       */
      protected CertificateException verifyHostname(String hostname, X509Certificate[] certs) {
            if (certs.length > 0) {
                  try {
                        MVHostnameVerifier.getSingleton().match(hostname, certs[0]);
                  }
                  catch (CertificateException x) {
                        return x;
                  }
            }
            return null;
      }

      @SuppressWarnings({"unchecked", "UseOfObsoleteCollectionType"})
      /**
       * This method is called from within the constructor to
       * initialize the form. WARNING: Do NOT modify this code. The content of
       * this method is always regenerated by the Form Editor.
       */
      private
                void
                initComponents() {//GEN-BEGIN:initComponents
            java.awt.GridBagConstraints gridBagConstraints;

            // The outer grid stacks three rows: the white header, the details panel that takes the
            // extra space, and the trust footer.
            setLayout(new java.awt.GridBagLayout());

            this.topPanel.setBackground(new java.awt.Color(255, 255, 255));
            // The header's minimum and preferred heights are fixed at 55 pixels, and its zero
            // width leaves its width to the outer grid.
            this.topPanel.setMinimumSize(new java.awt.Dimension(0, 55));
            this.topPanel.setPreferredSize(new java.awt.Dimension(0, 55));
            this.topPanel.setLayout(new java.awt.GridBagLayout());

            this.verifiedTextLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 18));
            // The initial text and icon show the untrusted state until update sets the real one.
            this.verifiedTextLabel.setText("<html>This web site's certificate cannot be verified. <br>Do you want to continue?");
            this.verifiedTextLabel.setHorizontalTextPosition(SwingConstants.LEADING);
            this.verifiedTextLabel.setIconTextGap(20);
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
            this.topPanel.add(this.verifiedTextLabel, gridBagConstraints);

            this.verifiedLabel.setHorizontalAlignment(SwingConstants.CENTER);
            // This is the same image as UNTRUSTED_ICON, loaded separately here.
            this.verifiedLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/resource/warning48.png"))); // NOI18N

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 10);
            this.topPanel.add(this.verifiedLabel, gridBagConstraints);

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            // The header is added first, with default constraints, so it takes the first cell of
            // the outer grid.
            add(this.topPanel, gridBagConstraints);

            this.middlePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
            this.middlePanel.setMinimumSize(new java.awt.Dimension(0, 0));
            // A zero preferred size makes the details panel's size come from the outer grid's
            // weights rather than from its contents.
            this.middlePanel.setPreferredSize(new java.awt.Dimension(0, 0));
            this.middlePanel.setLayout(new java.awt.GridBagLayout());

            this.nameLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
            this.nameLabel.setText("Name:");

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.weighty = 0.1;
            gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 0);
            this.middlePanel.add(this.nameLabel, gridBagConstraints);

            // This is placeholder text; getAcceptanceImpl replaces it with the hostname.
            this.nameField.setText("jLabel6");

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
            this.middlePanel.add(this.nameField, gridBagConstraints);

            this.publisherLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
            this.publisherLabel.setText("Publisher:");

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.weighty = 0.1;
            gridBagConstraints.insets = new java.awt.Insets(10, 15, 10, 0);
            this.middlePanel.add(this.publisherLabel, gridBagConstraints);

            // This is placeholder text; getAcceptanceImpl replaces it with the first certificate's
            // common name when the chain is not empty.
            this.publisherField.setText("jLabel6");

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
            this.middlePanel.add(this.publisherField, gridBagConstraints);

            // The message label is dark red, and its text comes from getHostnameAcceptance; the
            // constructor later enlarges and bolds its font.
            this.messageLabel.setForeground(new java.awt.Color(102, 0, 0));

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            // The message spans both the label column and the value column, on the row below the
            // publisher.
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
            this.middlePanel.add(this.messageLabel, gridBagConstraints);

            this.yesButton.setText("Yes");
            // The listener forwards to yesButtonActionPerformed, which sets the flag and hides the
            // dialog.
            this.yesButton.addActionListener(new java.awt.event.ActionListener() {
                  @Override
                  public void actionPerformed(java.awt.event.ActionEvent evt) {
                        MVCertificatePanel.this.yesButtonActionPerformed(evt);
                  }
            });

            gridBagConstraints = new java.awt.GridBagConstraints();
            // Yes sits in column 2 and No in column 3, both on row 3 below the message.
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 10);
            this.middlePanel.add(this.yesButton, gridBagConstraints);

            this.noButton.setText("No");
            this.noButton.addActionListener(new java.awt.event.ActionListener() {
                  @Override
                  public void actionPerformed(java.awt.event.ActionEvent evt) {
                        MVCertificatePanel.this.noButtonActionPerformed(evt);
                  }
            });

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
            this.middlePanel.add(this.noButton, gridBagConstraints);

            this.naLabel.setHorizontalAlignment(SwingConstants.CENTER);
            // The logo image comes from the classpath like the other icons.
            this.naLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/resource/NALogoR_65.png"))); // NOI18N

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.gridheight = 3;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            // With default gridx and gridy, the logo is placed relative to the previously added
            // component, spanning two columns and three rows.
            this.middlePanel.add(this.naLabel, gridBagConstraints);

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
            // Weights of 1.0 in both directions give the details panel all of the outer grid's
            // spare space.
            add(this.middlePanel, gridBagConstraints);

            // The footer is fixed at 40 pixels high, like the header's fixed height.
            this.bottomPanel.setMinimumSize(new java.awt.Dimension(0, 40));
            this.bottomPanel.setPreferredSize(new java.awt.Dimension(0, 40));
            this.bottomPanel.setLayout(new java.awt.GridBagLayout());

            this.trustedLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
            // The footer starts with the untrusted lock and text; update swaps in the trusted pair
            // when both checks pass.
            this.trustedLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/resource/lock_d.png"))); // NOI18N
            this.trustedLabel.setText("The certificate could not be verified by a trusted source.");

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
            this.bottomPanel.add(this.trustedLabel, gridBagConstraints);

            // With no border and no filled background, the blue button looks like a text link.
            this.moreInfoButton.setForeground(new java.awt.Color(0, 51, 255));
            this.moreInfoButton.setText("More Information....");
            this.moreInfoButton.setBorderPainted(false);
            this.moreInfoButton.setContentAreaFilled(false);
            this.moreInfoButton.addActionListener(new java.awt.event.ActionListener() {
                  @Override
                  public void actionPerformed(java.awt.event.ActionEvent evt) {
                        MVCertificatePanel.this.moreInfoButtonActionPerformed(evt);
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
            // The footer goes in row 2, beneath the details panel.
            add(this.bottomPanel, gridBagConstraints);
      }//GEN-END:initComponents

      /**
       * Clearing display tells getAcceptance that No, not a window close or a cancellation, ended
       * the dialog, so the rejection is stored.
       */
      private void noButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_noButtonActionPerformed
            this.setAccepted(false);
            if (this.display != null) {
                  this.display.setVisible(false);
                  this.display = null;
            }
      }//GEN-LAST:event_noButtonActionPerformed

      /**
       * Yes also clears display; on the accept path getAcceptance does not read it.
       */
      private void yesButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_yesButtonActionPerformed
            this.setAccepted(true);
            if (this.display != null) {
                  this.display.setVisible(false);
                  this.display = null;
            }
      }//GEN-LAST:event_yesButtonActionPerformed

      /**
       * Reruns three checks on the chain, store and hostname kept from the last showing and lists
       * them in order: trust, date range, hostname. The results are shown in a separate issues
       * dialog.
       */
      private void moreInfoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_moreInfoButtonActionPerformed
            // perform a simple truststore validation of the certificate.
            List<Issue> issues = new ArrayList<>();
            // Trust failure is only a Warning, while date and hostname failures below are Errors.
            if (isTrusted(this.certs, this.store)) {
                  issues.add(new Issue(SeverityLevel.Info, "The certificate was issued by a trusted source."));
            }
            else {
                  issues.add(new Issue(SeverityLevel.Warning, "The certificate was issued by a source that is not trusted."));
            }
            // perform a date range date validity.
            CertificateException validDate = this.validateDates(this.certs);
            if (validDate == null) {
                  issues.add(new Issue(SeverityLevel.Info, "The certificate has a valid date range."));
            }
            else {
                  // The html prefix lets the line break split the summary from the exception's
                  // message.
                  issues.add(new Issue(SeverityLevel.Error, "<html>The certificate has validity issues.<br>" + validDate.getLocalizedMessage()));
            }

            // verify the hostname against the certificates.
            CertificateException verifyHostname = this.verifyHostname(this.hostname, this.certs);
            if (verifyHostname == null) {
                  issues.add(new Issue(SeverityLevel.Info, "Hostname verification successful."));
            }
            else {
                  issues.add(new Issue(SeverityLevel.Error, "<html>Hostname verification failed.<br>" + verifyHostname.getLocalizedMessage()));
            }

            Component parent = GenesisFrame.getContext().getRootContext();
            // The issues list is copied into an array sized to the list before it is passed to the
            // issues dialog.
            Dialog dialog = CertificateIssuesDialog.create(parent, this.certs, issues.toArray(new CertificateIssuesDialog.Issue[issues.size()]));
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

      }//GEN-LAST:event_moreInfoButtonActionPerformed

      // Variables declaration - do not modify//GEN-BEGIN:variables
      protected final javax.swing.JPanel bottomPanel = new javax.swing.JPanel();
      /**
       * Field initializers run before any constructor body, so these generated components exist
       * when initComponents lays them out.
       */
      protected final javax.swing.JLabel messageLabel = new javax.swing.JLabel();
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

      static boolean isTrusted(List<? extends Certificate> certs, KeyStore store) throws NoSuchAlgorithmException {
            boolean trusted = false;
            try {
                  // An empty store returns false without running validation. An unloaded store
                  // makes size() throw, which the catch below logs at FINE.
                  int issuersCount = store.size();
                  trusted = (issuersCount > 0) && isTrustedImpl(certs, store);
            }
            catch (Exception x) {
                  // Any failure, including one inside isTrustedImpl, yields false rather than an
                  // exception.
                  final String txt = "Certificate chain verification failed.";
                  logger.log(Level.FINE, txt, x);
            }
            return trusted;
      }

      /**
       * Runs PKIX path validation with the store's trusted certificates as anchors. The list must
       * be ordered from the end-entity certificate toward its issuer, as X.509 cert paths require.
       * Revocation is not checked: with no revocation source given, the check would fail every
       * chain. Any failure is logged at FINE and yields false.
       */
      static boolean isTrustedImpl(List<? extends Certificate> certs, KeyStore store) throws NoSuchAlgorithmException {
            boolean trusted = false;
            try {
                  // PKIXParameters built from a KeyStore takes its trusted certificate entries as
                  // anchors and throws if the store has none.
                  PKIXParameters params = new PKIXParameters(store);
                  params.setRevocationEnabled(false);
                  // validate throws CertPathValidatorException when the path fails;
                  // generateCertPath keeps the list's order.
                  CertPathValidator.getInstance(CertPathValidator.getDefaultType())
                            .validate(
                                      CertificateFactory.getInstance("X.509").generateCertPath(certs)
                                      , params
                            );
                  // This is reached only when validate returned normally, meaning the path checked
                  // out against an anchor.
                  trusted = true;
            }
            catch (Exception ex) {
                  final String txt = "Certificate chain verification failed.";
                  // The message is the same as in isTrusted, so the log does not show which of the
                  // two methods failed.
                  logger.log(Level.FINE, txt, ex);
            }
            return trusted;
      }

}
