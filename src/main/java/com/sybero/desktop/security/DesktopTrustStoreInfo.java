/*
 * Manages the desktop client's certificate stores through one process-wide instance. It keeps an
 * in-memory reject list, forwards trust and identity certificate edits to the SSL manager's key
 * store manager, and loads the identity and trust stores at startup. A rejection is recorded both
 * in the reject key store and in a per-server hint list, so clearRejections can drop a certificate
 * only when no other server still rejects it. preconfigureSSLManager runs once: on an executor it
 * checks for a Linux identity provider, makes sure an NSS secmod.db exists, then calls install and
 * installs the secure socket factory, blocking until the chain ends. Store access and install
 * share storeLock, while the rejection methods use the instance monitor.
 */
package com.sybero.desktop.security;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.login.KeyStoreLoginService;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.concurrent.CompletableException;
import com.sybero.net.ssl.SSLManager;
import com.sybero.security.CertificateAcceptor;
import com.sybero.security.CertificateUtils;
import com.sybero.security.KeyStoreManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public class DesktopTrustStoreInfo {

  /**
   * Zero-length arrays cannot be changed, so one shared instance can serve wherever an empty chain
   * is needed.
   */
  public static final X509Certificate[] EMPTY_CHAIN = new X509Certificate[0];

  /**
   * Created lazily by getDefault and read by getCurrent, both synchronized on the class. The
   * store-editing methods compare it with this to decide whether to go through the key store
   * manager.
   */
  private static DesktopTrustStoreInfo singleton;

  /**
   * Fetch the current instance of this class, creating one if none exists.
   */
  public synchronized static DesktopTrustStoreInfo getDefault() {
    if (null == singleton) {
      singleton = new DesktopTrustStoreInfo();
    }
    return singleton;
  }

  /**
   * Get the current instance of this class, if any.
   */
  public synchronized static Optional<DesktopTrustStoreInfo> getCurrent() {
    // Unlike getDefault this never creates the instance, so it stays empty until getDefault has
    // run.
    return Optional.ofNullable(singleton);
  }

  /**
   * idStore and trustStore are filled once by install and then exposed to SSLManager through
   * suppliers. rejections is created on first use by getRejectList.
   */
  private KeyStore idStore = null;
  private KeyStore trustStore = null;
  private KeyStore rejections = null;
  /**
   * A separate lock from the instance monitor, so loading or reading stores does not block the
   * synchronized rejection methods and the reverse.
   */
  private final Object storeLock = new Object();

  private DesktopTrustStoreInfo() {
  }

  /**
   * Builds an empty key store of the platform default type; loading it with a null stream reads
   * nothing from disk, so rejections last only for this process. Any failure is swallowed, which
   * is why callers check the result for null.
   */
  public synchronized KeyStore getRejectList() {
    if (rejections == null) {
      try {
        rejections = KeyStore.getInstance(KeyStore.getDefaultType());
        rejections.load(null, null);
      } catch (Exception e) { /* ignored */ }
    }

    return rejections; // avoid checked exception
  }

  /**
   * Reject a certificate.
   */
  public synchronized void reject(String serverNameOrUrl, Certificate certificate) throws KeyStoreException {
    // The certificate's common name is the first alias tried.
    final KeyStore rejectList = getRejectList();
    try {
      // A certificate already present under any alias is skipped, so the same certificate is never
      // stored twice.
      if (rejectList != null && ! isRejected(certificate)) {
        X509Certificate x509Certificate = (X509Certificate) certificate;
        String certificateAlias = KeyStoreManager.getCommonName(x509Certificate);
        int con = 1;
        Certificate existingCertificate = rejectList.getCertificate(certificateAlias);
        // On an alias clash con stays 1, so each retry appends " (1)": "host" becomes "host (1)",
        // then "host (1) (1)". After 100 tries setCertificateEntry writes under the last alias
        // formed.
        for (int count = 0; count < 100 && existingCertificate != null; count++) {
          certificateAlias += " (" + con + ")";
          existingCertificate = rejectList.getCertificate(certificateAlias);
        }
        rejectList.setCertificateEntry(certificateAlias, x509Certificate);

        // The server is looked up by name or URL. Its hint list is created on first rejection and
        // appended to after that. With no matching server, only the reject store records the
        // certificate, and clearRejections can never reach it.
        GenesisServer genesisServer = GenesisServerManager.getDefault()
                .find(GenesisServerManager.LookupOptions.byNameOrURL(serverNameOrUrl));
        if (genesisServer != null) {
          genesisServer.computeHint("hintRejectedCerts", LinkedList::new).add(x509Certificate);
        }

        LogMessageBuilder.create(LevelInfo.SECURITY).operation("reject").add("certificateAlias", certificateAlias).log();
      }
    } catch (RuntimeException | GeneralSecurityException e) {
      // Security and runtime failures are logged at debug level and swallowed, so callers see no
      // error.
      LogMessageBuilder.create().debug().error(e).log();
    }
  }

  /**
   * Clear rejections on the given server. This method will only delete a rejection from the rejection database if
   * no other server has rejected the same certificate.
   */
  public synchronized void clearRejections(GenesisServer server) {
    // The hint holds the list built by reject. A server that never rejected anything has no hint,
    // and the method does nothing.
    Collection<Certificate> certificates = (Collection<Certificate>) server.getHint("hintRejectedCerts");
    if (certificates != null) {
      final KeyStore rejectList = getRejectList();
      try {
        if (rejectList != null) {
          for (Certificate certificate : certificates) {
            // A certificate is kept while another server's hint list still holds it, so one server
            // cannot clear another's rejection.
            if (! isRejectedByOtherThan(server, certificate)) {
              // The alias is looked up again instead of rebuilt from the common name, because
              // reject may have added " (1)" suffixes.
              rejectList.deleteEntry(CertificateUtils.getAlias(certificate, rejectList));
            }
          }
        }
      } catch (RuntimeException | GeneralSecurityException e) {
        LogMessageBuilder.create().debug().error(e).log();
      }
    }
  }

  /**
   * Scans every known server except the excluded one and stops at the first whose hint list
   * contains the certificate. Servers are compared by identity, certificates through the
   * collection's contains.
   */
  private boolean isRejectedByOtherThan(GenesisServer excludedServer, Certificate certificate) {
    boolean rejected = false;
    for (Iterator<GenesisServer> iterator = GenesisServerManager.getDefault().getServers().iterator(); iterator.hasNext() && ! rejected; ) {
      GenesisServer server = iterator.next();
      if (server != excludedServer) {
        Collection<Certificate> certificates = (Collection<Certificate>) server.getHint("hintRejectedCerts");
        if (certificates != null) {
          rejected = certificates.contains(certificate);
        }
      }
    }
    return rejected;
  }

  /**
   * A match under any alias counts as rejected. A missing store or a runtime failure counts as not
   * rejected.
   */
  public synchronized boolean isRejected(Certificate cert) throws KeyStoreException {
    final KeyStore rejectList = getRejectList();
    try {
      if (rejectList == null) {
        return false; // null rejectList never rejects
      } else {
        return rejectList.getCertificateAlias(cert) != null;
      }
    } catch (RuntimeException ignored) {
      return false;
    }
  }

  /**
   * Store any configuration changes of the truststore.
   */
  public void store() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    // Once security is shut down, storing becomes a silent no-op.
    if (MVSecurityManager.getDefault().isSecurityShutdown()) {
      return;
    }

    // Only the default instance persists, through the key store manager; other instances return
    // without writing.
    if (singleton == this) {
      final KeyStoreManager keyStoreManager = SSLManager.getSingletonInstance().getKeyStoreManager();
      LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.SECURITY).add("save", "keystore");
      // The helper marks success only when store completes. The finally block logs once either
      // way, and a failure is added to the log entry before being rethrown.
      try (LogMessageBuilder.ResultHelper helper = builder.open()) {
        keyStoreManager.store();
        helper.succeeded();
      } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
        builder.error(e);
        throw e;
      } finally {
        builder.log();
      }
    }
  }

  public KeyStore getTrustStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    synchronized (storeLock) {
      // Returns the manager's current trust store rather than the trustStore field, holding
      // storeLock so the read cannot overlap install.
      return SSLManager.getSingletonInstance().getKeyStoreManager().getTrustStore();
    }
  }

  public KeyStore getIdentityStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    synchronized (storeLock) {
      return SSLManager.getSingletonInstance().getKeyStoreManager().getIdentityStore();
    }
  }

  public void addTrustCertificate(X509Certificate certificate) throws KeyStoreException {
    // The certificate's common name becomes the alias.
    addTrustCertificate(KeyStoreManager.getCommonName(certificate), certificate);
  }

  public void addTrustCertificate(String alias, Certificate certificate) throws KeyStoreException {
    Operation.log("addTrustCertificate", () -> {
      // The default instance goes through the key store manager. Any other instance writes into
      // the store returned by getTrustStore, wrapping every failure as a KeyStoreException.
      if (singleton == this) {
        SSLManager.getSingletonInstance().getKeyStoreManager().addCertificate(alias, certificate);

      } else {
        try {
          getTrustStore().setCertificateEntry(alias, certificate);
        } catch (Exception e) {
          throw new KeyStoreException(e);
        }
      }
    });
  }

  public void removeTrustCertificate(final String alias) throws KeyStoreException {
    Operation.log("removeTrustCertificate", () -> {
      if (singleton == this) {
        SSLManager.getSingletonInstance().getKeyStoreManager().removeCertificate(alias);
      } else {
        try {
          KeyStore trustStore = getTrustStore();
          // Removing an alias that is absent, or from a null store, does nothing and still logs
          // success.
          if (trustStore != null && trustStore.containsAlias(alias)) {
            trustStore.deleteEntry(alias);
          }
        } catch (Exception e) {
          throw new KeyStoreException(e);
        }
      }
    });
  }

  public void addIdentityCertificate(String alias, Certificate certificate) throws KeyStoreException {
    Operation.log("addIdentityCertificate", () -> {
      // Same split as addTrustCertificate, but against the identity store.
      if (singleton == this) {
        SSLManager.getSingletonInstance().getKeyStoreManager().addIdentityCertificate(alias, certificate);
      } else {
        try {
          getIdentityStore().setCertificateEntry(alias, certificate);
        } catch (Exception e) {
          throw new KeyStoreException(e);
        }
      }
    });
  }

  public void removeIdentityCertificate(String alias) throws KeyStoreException {
    Operation.log("removeIdentityCertificate", () -> {
      if (singleton == this) {
        SSLManager.getSingletonInstance().getKeyStoreManager().removeIdentityCertificate(alias);
      } else {
        try {
          KeyStore identityStore = getIdentityStore();
          // A missing alias or a null store makes removal a no-op.
          if (identityStore != null && identityStore.containsAlias(alias)) {
            identityStore.deleteEntry(alias);
          }
        } catch (Exception e) {
          throw new KeyStoreException(e);
        }
      }
    });
  }

  /**
   * Off the Swing event thread this only logs a severe message; the panel is still built and
   * returned.
   */
  public synchronized MVCertificatePanel getCertificatePanel() {
    if (! SwingUtilities.isEventDispatchThread()) {
      LogMessageBuilder.create(Level.SEVERE).debug().message("Must create CertificatePanel On-Swing!").log();
    }
    return new MVCertificatePanel();
  }

  private void install() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
    synchronized (storeLock) {
      KeyStoreManager keyStoreManager = SSLManager.getSingletonInstance().getKeyStoreManager();
      // The name only labels log messages. Only on platforms other than Windows and Mac does a
      // cancelled login also replace the manager's identity store with the transient one.
      boolean replaceIdentityStore = false;
      String loginServiceName = "NSS Database";
      if (DesktopUtils.isWindows()) {
        loginServiceName = "Current User Store";
      } else if (DesktopUtils.isMac()) {
        loginServiceName = "Keychain Access Manager";
      } else {
        replaceIdentityStore = true;
      }

      // The Closeable from suspend is closed when the block exits, including when an exception
      // escapes.
      try (Closeable ignored = keyStoreManager.suspend()) {
        if (idStore == null) {
          // The login service is handed the password property name and a supplier that loads the
          // manager's identity store.
          KeyStoreLoginService idStoreLoginService = new KeyStoreLoginService("javax.net.ssl.keyStorePassword", keyStoreManager::getIdentityStore);
          try {
            idStore = idStoreLoginService.login();

          } catch (CancellationException operationCancelledIgnored) {
            final String log = "Unable to log in to " + loginServiceName + ". Using transient store for application lifetime.";
            LoggingManager.getDefault().standard().log(LevelInfo.SECURITY.level(Level.WARNING), log);
            LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.SECURITY).user().operation("load").add("identityStore", loginServiceName);
            try (LogMessageBuilder.ResultHelper helper = builder.open()) {
              idStore = KeyStore.getInstance(KeyStore.getDefaultType());
              idStore.load(null, null);
              helper.succeeded();
            } catch (KeyStoreException e) {
              // process records the failure on the log entry and returns the exception, which is
              // then thrown. Each type is caught separately so its checked type is kept.
              throw builder.process(e);
            } catch (NoSuchAlgorithmException e) {
              throw builder.process(e);
            } catch (CertificateException e) {
              throw builder.process(e);
            } finally {
              builder.log();
            }
            System.setProperty("IdStorePersistent", Boolean.FALSE.toString());
            if (replaceIdentityStore) {
              keyStoreManager.setIdentityStore(idStore);
            }
          }
          // The lambda reads the field on each call, so the supplier always returns the current
          // idStore.
          SSLManager.setDefaultIdentityStore(() -> idStore);
        }

        // The trust store is loaded only once. Failures are recorded and rethrown, leaving the
        // field null so a later install would try again.
        if (trustStore == null) {
          /* Load Certificate's */
          LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.SECURITY).user().operation("load").add("trustStore", loginServiceName);
          try (LogMessageBuilder.ResultHelper helper = builder.open()) {
            trustStore = keyStoreManager.getTrustStore();
            helper.succeeded();
          } catch (IOException e) {
            throw builder.process(e);
          } catch (KeyStoreException e) {
            throw builder.process(e);
          } catch (NoSuchAlgorithmException e) {
            throw builder.process(e);
          } catch (CertificateException e) {
            throw builder.process(e);
          } finally {
            builder.log();
          }
          SSLManager.setDefaultTrustStore(() -> trustStore);
        }
      }

    }
  }

  /**
   * Set before any work runs, so a failed configuration is not retried by later calls.
   */
  private static final AtomicBoolean SSL_CONFIGURED = new AtomicBoolean(false);

  /**
   * Configure SSL/TLS
   */
  public synchronized static void preconfigureSSLManager() throws GeneralSecurityException, IOException, InterruptedException, ExecutionException {
    if (SSL_CONFIGURED.compareAndSet(false, true)) {
      final DesktopTrustStoreInfo trustStoreInfo = getDefault();
      final ExecutorService executorService = ExecutorServices.getDefault().getService();
      // The boolean from the NSS step is ignored, so install and socket-factory setup run even
      // when that step failed and returned false.
      final Consumer<Boolean> doInstall = ignored -> {
        try {
          trustStoreInfo.install();
          if (! SSLManager.getSingletonInstance().installSocketFactory()) {
            throw new KeyManagementException("could not install secure socket factory");
          }
        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException | KeyManagementException e) {
          throw new CompletableException(e);
        }
      };

      // Runs on the default executor: detect the provider, prepare NSS, install, then report
      // failures. The final get blocks the caller, and because the method is synchronized static,
      // concurrent callers wait for it too.
      CompletableFuture.supplyAsync(() -> {
                // only pre-configure the linux provider at this stage
                return KeyStoreManager.isLinuxProvider(SSLManager.get(SSLManager.StoreParam.IdentityStore, ""));
              }, executorService)
              .thenApply(isLinuxProvider -> {
                if (isLinuxProvider) {
                  // make sure the configured NSS secmod directory holds a secmod.db
                  String configuration = SSLManager.get(SSLManager.StoreParam.IdentityStoreConfig, null);
                  // MULTILINE lets ^ and $ match each line. The value after '=' is captured with
                  // leading spaces dropped but trailing ones kept, for example "nssSecmodDirectory
                  // = /home/u/.pki" gives "/home/u/.pki".
                  Pattern p = Pattern.compile("^nssSecmodDirectory\\s*?=\\s*(.*)$", Pattern.MULTILINE);
                  Matcher matcher = p.matcher(configuration);
                  if (matcher.find()) {
                    String configuredDirectory = matcher.group(1);
                    File nssSecmodDirectory = new File(configuredDirectory);
                    // A configured directory that does not exist fails the step through a
                    // CompletionException, which the next exceptionally catches.
                    if (! nssSecmodDirectory.isDirectory()) {
                      IOException cause = new IOException("Identity store configuration for 'nssSecmodDirectory' " + nssSecmodDirectory.getAbsolutePath() + " is invalid");
                      throw new CompletionException(cause.getLocalizedMessage(), cause);
                    }
                    File nssSecmod = new File(nssSecmodDirectory, "secmod.db");
                    if (! nssSecmod.isFile()) {
                      LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.FILE).operation("create");
                      try (LogMessageBuilder.ResultHelper helper = builder.open()) {
                        // createNewFile returns false if the file already exists, for example when
                        // created in the meantime, and that path raises an IOException.
                        if (nssSecmod.createNewFile()) {

                          // restrict the new file to its owner where POSIX permissions are supported
                          Set<PosixFilePermission> permissions = new HashSet<>();
                          permissions.add(PosixFilePermission.OWNER_READ);
                          permissions.add(PosixFilePermission.OWNER_WRITE);
                          try {
                            builder
                                    .add("set", "filePermissions")
                                    .add("ownerRead", true)
                                    .add("ownerWrite", true);
                            // Leaves only owner read and write (mode 600).
                            Files.setPosixFilePermissions(nssSecmod.toPath(), permissions);
                          } catch (UnsupportedOperationException ignore) {
                            // ignore for platforms that do not support posix permissions
                          }
                          helper.succeeded();
                        } else {
                          throw new IOException("unable to create " + nssSecmod.getCanonicalPath());
                        }
                      } catch (IOException e) {
                        throw builder.process(new CompletionException("Failed to configure Linux NSS database", e));
                      } finally {
                        builder.log();
                      }
                    }
                  }
                }
                // true means the NSS step finished or was not needed.
                return true;
              })
              .exceptionally(e -> {
                // Logs the NSS setup failure and yields false so the chain goes on to doInstall.
                LogMessageBuilder.create(Level.WARNING).operation("nssSecmodDirSetup").error(e).log();
                return false;
              })
              .thenAccept(doInstall)
              .exceptionally(e -> {
                // Catches failures from install or the socket factory. Returning null completes
                // the future normally, so get returns instead of throwing ExecutionException.
                LoggingManager.getDefault().standard().log(LevelInfo.SECURITY.level(Level.SEVERE), "Failed to configure HTTPS (SSL/TLS): {0}", new Object[]{e.getLocalizedMessage(), e});
                // The dialog is shown on the Swing event thread with invokeLater, so this worker
                // thread does not wait for it.
                SwingUtilities.invokeLater(() -> {
                  String[] linesException = {
                          "Failed to configure HTTPS (SSL/TLS)",
                          "Please see the Diagnostics section of the",
                          "manual for help troubleshooting this issue."
                  };
                  VisualLogBuilder.create().message(linesException).error(e).dialog(true).log(Level.WARNING);
                });
                return null;
              })
              .get(); // wait for the configuration to finish
    }
  }

  /**
   * An acceptance built with both constructor flags false.
   */
  public final static class Reject extends CertificateAcceptor.Acceptance {
    public Reject() {
      super(false, false);
    }
  }

  /**
   * Like a Supplier of KeyStore, but allowed to throw the checked exceptions of key store loading.
   */
  @FunctionalInterface
  public interface KeyStoreSupplier {
    KeyStore get() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;
  }

  /**
   * A store edit that may throw KeyStoreException, so lambdas can pass checked failures to log.
   */
  @FunctionalInterface
  interface Operation {
    void run() throws KeyStoreException;

    /**
     * Runs the edit inside a log entry named after the operation. Success is marked only when run
     * returns, a failure is recorded and rethrown, and the entry is logged once in finally.
     */
    static void log(String operation, Operation doIt) throws KeyStoreException {
      LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.SECURITY).operation(operation);
      try (LogMessageBuilder.ResultHelper helper = builder.open()) {
        doIt.run();
        helper.succeeded();
      } catch (KeyStoreException e) {
        throw builder.process(e);
      } finally {
        builder.log();
      }
    }
  }

}
