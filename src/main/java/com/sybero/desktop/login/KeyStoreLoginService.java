/*
 * Unlocks a platform key store that needs a password by asking for it in a SwingX login dialog.
 * login() first calls the supplier as is and shows the dialog only when that fails with a
 * recognized missing-password error. The pane calls authenticate, which puts the password into the
 * configured system property and loads the store. The store is then cached, so later login() calls
 * return it without prompting. The user name is fixed to one constant, and SingleUser offers only
 * that name to the pane.
 */
package com.sybero.desktop.login;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.security.DesktopTrustStoreInfo;
import com.sybero.desktop.ui.DesktopUIUtils;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.auth.LoginService;
import org.jdesktop.swingx.auth.UserNameStore;

public class KeyStoreLoginService extends LoginService {
    
    /**
     * Empty initial password, so the pane opens with a blank field.
     */
    private static final char[] EMPTY = new char[0];
    /**
     * The only user name; setAuthentication forces it onto every credential, so the typed name is
     * ignored.
     */
    private static final String USER = "MissionView User";

    private final SybeRoLoginService.SimplePasswordStore   pswdStore;
    private final UserNameStore userStore;
    private final DesktopTrustStoreInfo.KeyStoreSupplier storeSupplier;
    private final String propertyName;

    /**
     * Cached store, set only by a successful authenticate and returned by login() before the
     * supplier is called again.
     */
    private KeyStore store = null;
    private PasswordAuthentication auth;

    public KeyStoreLoginService(String property, DesktopTrustStoreInfo.KeyStoreSupplier storeSupplier) {
        super();
        this.auth = new PasswordAuthentication(USER,EMPTY);
        this.pswdStore = new SybeRoLoginService.SimplePasswordStore();
        this.userStore = new SingleUser();
        this.storeSupplier = storeSupplier;
        this.propertyName = property;
    }

    public PasswordAuthentication getAuthentication() {
        return this.auth;
    }

    public void setAuthentication(PasswordAuthentication auth) {
        this.auth = new PasswordAuthentication(USER,auth.getPassword());
    }

    /**
     * The password reaches the supplier only through the system property named by propertyName, so
     * it is set before get(). A recognized missing-password IOException returns false so the pane
     * can ask again; other exceptions propagate to the pane as failures.
     */
    @Override public boolean authenticate(String user, char[] password, String server) throws Exception {
        try {
            this.setAuthentication(new PasswordAuthentication(user,password)); 
            String pass = new String(this.auth.getPassword());
            System.setProperty(this.propertyName,pass);
            this.store = this.storeSupplier.get();
            return true;
        }
        catch(IOException e) {
            if (isKeyStoreAuthFailure(e)) return false;
            throw e;
        }
    }
    
    /**
     * Attempts to load the KeyStore referenced in the login service. If loading
     * fails because a password is required, a login dialog asks for it, the
     * password is stored in the configured system property and the KeyStore is
     * loaded again.
     * @return the loaded KeyStore instance
     * @throws CancellationException if the login dialog is not completed successfully
     * @throws IOException re-throw of error cause thrown by login
     * @throws KeyStoreException re-throw of error cause thrown by login
     * @throws NoSuchAlgorithmException re-throw of error cause thrown by login
     * @throws CertificateException re-throw of error cause thrown by login
     */
    public KeyStore login() throws CancellationException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        final LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.SECURITY).user().operation("login").add("target","keyStore");
        try {
            try (LogMessageBuilder.ResultHelper helper = builder.open()) {
                // First attempt without a dialog: a cached store, or one that loads as is, is
                // returned immediately.
                KeyStore current = (this.store == null) ? this.storeSupplier.get() : this.store;
                helper.succeeded();
                return current;
            } catch (IOException e) {
                // Only the missing-password failure falls through to the dialog; any other
                // IOException is passed through builder.process and thrown.
                if (isKeyStoreAuthFailure(e) != true) {
                    throw builder.process(e);
                }
            }
            final JXLoginPane loginPane = new JXLoginPane(this, this.pswdStore, this.userStore);
            loginPane.setSaveMode(JXLoginPane.SaveMode.NONE);
            loginPane.setUserName(this.auth.getUserName());
            loginPane.setPassword(this.auth.getPassword());

            // Label for the dialog texts: Windows and macOS get their own names, and any other
            // system the NSS label.
            String storeName = "NSS Database";
            if (DesktopUtils.isWindows()) {
                storeName = "Current User Store";
            }
            else if (DesktopUtils.isMac()) {
                storeName = "Keychain Access Manager";
            }
            
            loginPane.setBannerText(storeName + " Login");
            loginPane.setMessage(storeName + " password required");
            loginPane.setErrorMessage("Password not recognized.");
            
            PasswordAuthentication auth = this.getAuthentication();
            
            // allow saving both user name and password
            loginPane.setSaveMode(JXLoginPane.SaveMode.BOTH);
            Component anchor = GenesisFrame.getContext().getRootContext();
            JXLoginPane.JXLoginDialog dialog = new JXLoginPane.JXLoginDialog(JOptionPane.getFrameForComponent(anchor), loginPane);
            dialog.setLocationRelativeTo(anchor);
            
            // Once the dialog is shown, the pane's checkboxes and combo boxes are hidden and
            // labels whose text starts with "user" (any case) are blanked, leaving only the
            // password field; pack() resizes afterwards.
            dialog.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent event) {
                    SwingUtilities.invokeLater(()-> {
                        DesktopUIUtils.foreach(loginPane, JCheckBox.class, cb-> {
                            cb.setVisible(false);
                        });
                        DesktopUIUtils.foreach(loginPane, JComboBox.class, cb->{
                            cb.setVisible(false);
                        });
                        DesktopUIUtils.foreach(loginPane, JLabel.class, cb->{
                            if (cb.getText().toLowerCase().matches("user.*"))
                                cb.setText(" ");
                        });
                        dialog.pack();
                    });
                }
            });
            dialog.setVisible(true);
            JXLoginPane.Status st = dialog.getStatus();
            // Whatever name was typed is dropped; USER is paired with the pane's password.
            auth = new PasswordAuthentication(USER,loginPane.getPassword());
            switch (st) {
                case SUCCEEDED:
                    String password = new String(auth.getPassword());
                    // Sets the property again and returns the store cached by authenticate, or
                    // loads it; the log entry is tagged with "include".
                    System.setProperty(this.propertyName,password);
                    builder.add("include","password");
                    try {
                        return ((this.store == null) ? this.storeSupplier.get() : this.store);
                    } catch (IOException e) {
                        throw builder.process(e);
                    } catch (KeyStoreException e) {
                        throw builder.process(e);
                    } catch (NoSuchAlgorithmException e) {
                        throw builder.process(e);
                    } catch (CertificateException e) {
                        throw builder.process(e);
                    }
                default:
                    // Any status other than SUCCEEDED is logged as cancel and ends in the
                    // CancellationException below.
                    builder.result("cancel");
                    break;
            }
        } finally {
            // Logs once on every path, including the early return of an already loadable store.
            builder.log();
        }
        throw new CancellationException("Failed to log in to KeyStore");
    }
    
    public static boolean isKeyStoreAuthFailure(Throwable exc) {
        return isLinuxPkcs11AuthFailure(exc);
    }
    
    /**
     * Walks the cause chain and returns the first link that is not a RuntimeException; if every
     * link is one, the original is returned. For example, a RuntimeException wrapping an
     * IOException yields the IOException.
     */
    private static Throwable unwrapRuntimes(Throwable exc) {
        for (Throwable wrapped = exc; wrapped != null; wrapped = wrapped.getCause()) {
            if (! (wrapped instanceof RuntimeException)) {
                return wrapped;
            }
        }
        return exc;
    }
    
    /**
     * True only when the unwrapped exception is an IOException whose direct cause is a
     * LoginException with "no password" in its toString, in any case.
     */
    private static boolean isLinuxPkcs11AuthFailure(Throwable exc) {
        Throwable unwrapped = unwrapRuntimes(exc);
        if (unwrapped instanceof IOException) {
            Throwable cause = unwrapped.getCause();
            if (cause instanceof LoginException) {
                return Pattern.compile(".*no password.*",Pattern.CASE_INSENSITIVE).asPredicate().test(cause.toString());
            }
        }
        return false;
    }

    /**
     * User-name store holding one fixed name; changes, loads and saves are ignored.
     */
    static class SingleUser extends UserNameStore {
        @Override public String[] getUserNames() {
            // Returns the single user name associated with the PKCS11 access
            return new String[] { "MissionView User" };
        }
    
        @Override public void setUserNames(String[] userNames) { /*Do Nothing*/ }
        @Override public void loadUserNames() { /*Do Nothing*/ }
        @Override public void saveUserNames() { /*Do Nothing*/ }
        @Override public boolean containsUserName(String userName) { return "MissionView User".equals(userName); }
        @Override public void addUserName(String userName) { /*Do Nothing*/ }
        @Override public void removeUserName(String userName) { /*Do Nothing*/ }
    }
}
