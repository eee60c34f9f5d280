/*
 * Drives an interactive password login to a GenesisServer and turns the result into an
 * Authenticator permission. The worker holds the two stores and the current
 * PasswordAuthentication. setServer copies the server's credentials in. login() fills a
 * JXLoginPane from the stored default user or from those credentials, shows it modally, then acts
 * on the dialog status. The nested MVLoginService is what the pane calls to authenticate: it logs
 * the server in, checks permissions through the page reader, and opens a change dialog when a new
 * password is demanded. login() then prefers the changed credentials; without a server set it
 * returns NONE at once.
 */
package com.sybero.desktop.login;

import com.sybero.CORBA.util.PasswordAuthenticationHelper;
import com.sybero.CORBA.util.UnauthorizedCredentialException;
import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.RemotingException;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.WebResponse;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.security.PasswordAuthenticationChangeDialog;
import com.sybero.desktop.security.PasswordAuthenticationChangePanel;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.security.Utils;
import com.sybero.desktop.ui.DesktopUIUtils;
import com.sybero.util.Authenticator;
import com.sybero.util.Authenticator.Permission;
import com.sybero.util.Base64;
import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.logging.Level;

import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.LoginException;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.auth.DefaultUserNameStore;
import org.jdesktop.swingx.auth.LoginAdapter;
import org.jdesktop.swingx.auth.LoginEvent;
import org.jdesktop.swingx.auth.LoginListener;
import org.jdesktop.swingx.auth.LoginService;
import org.jdesktop.swingx.auth.PasswordStore;
import org.jdesktop.swingx.auth.UserNameStore;

/**
 * Shows a modal login dialog for a server and fetches the permission
 * granted to the entered credentials.
 */
class ImmediateLoginWorker {

    /**
     * Handed to the login pane for filling and saving passwords; the no-argument constructor uses
     * CredentialsStore.getDefault().
     */
    private PasswordStore pswdStore;
    private UserNameStore userStore;
    private GenesisServer server;
    /**
     * Credentials prefilled into the dialog and replaced after a successful login; starts as the
     * NullCredentials singleton's authentication until setServer or setAuthentication changes it.
     */
    private PasswordAuthentication current = NullCredentials.Singleton.getAuthentication();

    public ImmediateLoginWorker() {
        this.pswdStore = CredentialsStore.getDefault();
        this.userStore = new DefaultUserNameStore();
    }

    /**
     * Construct with the given stores.
     * 
     * @param pswdStore  The {@link PasswordStore} to load from.
     * @param userStore  The {@link UserNameStore} to load from.
     */
    public ImmediateLoginWorker(PasswordStore pswdStore, UserNameStore userStore) {
        this.pswdStore = pswdStore;
        this.userStore = userStore;
    }

    /**
     * Get the server associated with this worker.
     * @return Genesis server
     */
    public GenesisServer getServer() {
        return this.server;
    }

    /**
     * Set the server associated with this worker and take over its credentials.
     */
    public void setServer(GenesisServer server) {
        this.server = server;
        // Overwrites any credentials set earlier, so setAuthentication must come after setServer
        // to override the server's own credentials.
        this.setAuthentication(server.getAuthentication());
    }

    /**
     * Set the {@link PasswordStore} for this worker. The password store is what credentials are
     * loaded from to populate the login UI.
     * @param pswdStore Password store
     */
    public void setPasswordStore(PasswordStore pswdStore) {
        this.pswdStore = pswdStore;
    }

    /**
     * Get the {@link PasswordStore} for this worker.
     *  
     * @return the current password store
     */
    public PasswordStore getPasswordStore() {
        return this.pswdStore;
    }

    /**
     * Set the {@link UserNameStore} for this worker. the user-name store is what credentials are
     * loaded from to populate the login UI.
     * @param userStore Name store
     */
    public void setUserNameStore(UserNameStore userStore) {
        this.userStore = userStore;
    }

    /**
     * Get the {@link UserNameStore} for this worker.
     * @return the current user name store
     */
    public UserNameStore getUserNameStore() {
        return this.userStore;
    }

    /**
     * Retrieve the current authentication credentials.
     * @return the current credentials
     */
    public PasswordAuthentication getAuthentication() {
        return this.current;
    }

    /**
     * Set the current credentials to use.
     * @param auth Authentication (Credentials)
     */
    public void setAuthentication(PasswordAuthentication auth) {
        this.current = auth;
    }

    /**
     * Attempt to log in the target server.
     * 
     * @return the permission granted, or NONE if the login failed
     * @throws SecurityException
     * @throws CancellationException if the user cancels the dialog
     * @throws IOException
     */
    public Authenticator.Permission login() throws SecurityException, CancellationException, IOException {
        // Kept unchanged when there is no server, when the dialog reports FAILED, or when the
        // permission fetch after login fails.
        Authenticator.Permission permission = Permission.NONE;
        GenesisServer server = this.getServer();
        if (server == null) return permission;
        // Declared outside the try so the finally block can detach the listener even if building
        // or showing the dialog throws.
        Optional<LoginListener>loginDetector = Optional.empty();
        MVLoginService service = new MVLoginService(server);
        JXLoginPane loginPane = new JXLoginPane(service, this.getPasswordStore(), this.getUserNameStore());
        try {
            loginDetector = Optional.of(new LoginAdapter() {
                // Shows the failure cause's message in the pane, such as the texts of the
                // IOExceptions thrown by MVLoginService.authenticate.
                @Override public void loginFailed( final LoginEvent source ) {
                    Optional.ofNullable(source.getCause()).ifPresent(e -> {
                        loginPane.setErrorMessage(e.getLocalizedMessage());
                    });
                }
            });
            service.addLoginListener(loginDetector.get());
            PasswordAuthentication auth = this.getAuthentication();
            char[] password = auth.getPassword();
            String userName = auth.getUserName();
            // The default user is looked up in the default CredentialsStore, independent of the
            // password store given to the pane.
            CredentialsStore store = CredentialsStore.getDefault();
            CredentialsStore.UserEntry entry;
            {
                // Prefill order: a remembered default user for this host wins; otherwise the
                // worker's current credentials are used, unless they equal the default password
                // credentials.
                CredentialsStore.UserEntry defaultUser = store.getDefaultUser(server.getHostname());
                if (defaultUser == null) {
                    // Auto-login default credentials are not put into the dialog.
                    if (!CredentialsStore.getDefaultPasswordCredentials().equals(new UsernamePasswordCredentials(userName,new String(password)))) {
                        loginPane.setUserName(userName);
                        loginPane.setPassword(password);
                    }
                }
                else {
                    entry = defaultUser;
                    // Stored name and password are Base64-encoded; both are decoded into strings
                    // with the platform default charset.
                    String encodedName = entry.getName();
                    String encodedPswd = entry.getPassword();
                    try {
                        userName = new String(Base64.decode(encodedName));
                        loginPane.setUserName(userName);
                        String decodedPswd = new String(Base64.decode(encodedPswd));
                        password = decodedPswd.toCharArray();
                        loginPane.setPassword(password);
                    } catch (IOException e) {
                        LoggingManager.getDefault().standard().log(
                                LevelInfo.SECURITY.level(Level.WARNING), "login: error decoding stored credentials", e);
                    }
                }
            }
            loginPane.setSaveMode(JXLoginPane.SaveMode.BOTH);
            Component anchor = GenesisFrame.getContext().getRootContext();
            JXLoginPane.JXLoginDialog dialog = new JXLoginPane.JXLoginDialog(JOptionPane.getFrameForComponent(anchor), loginPane);

            // When the authStore hint is false (also the default when unset), the save checkboxes
            // are unchecked and hidden after the dialog appears. invokeLater runs this after the
            // show event so the components exist and pack() can fit the dialog to the remaining
            // fields.
            if (! MVSecurityManager.getDefault().getHint("authStore",false)) {
                dialog.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentShown(ComponentEvent event) {
                        SwingUtilities.invokeLater(()-> {
                            DesktopUIUtils.foreach(loginPane, JCheckBox.class, cb-> {
                                cb.setSelected(false);
                                cb.setVisible(false);
                            });
                            dialog.pack();
                        });
                    }
                });
            }
            
            // Change-password dialogs opened by authenticate are then parented over this login
            // dialog instead of the desktop.
            service.setAnchor(dialog);
            dialog.setLocationRelativeTo(anchor);
            dialog.setTitle("Login for " + server);
            // Blocks here because the dialog is modal; the pane runs authentication through the
            // service while it is open.
            dialog.setVisible(true);
            
            JXLoginPane.Status st = dialog.getStatus();
            // Credentials are read back from the pane, since the user may have changed what was
            // prefilled.
            userName = loginPane.getUserName();
            password = loginPane.getPassword();
            PasswordAuthentication theAuth = new PasswordAuthentication(userName, password);
            
            // CANCELLED throws, SUCCEEDED records the user and fetches permissions, FAILED and any
            // other status keep NONE.
            switch (st) {
                case CANCELLED:
                    throw new CancellationException("Login cancelled");
                case SUCCEEDED:
                    // Records the successful user name for this host in the credentials store.
                    store.loginUser(userName, server.getHostname(), true);
                    // After a password change inside authenticate, the pane still holds the old
                    // password, so the changed credentials take its place.
                    PasswordAuthentication changedAuth = service.getChangedAuth();
                    if (changedAuth != null) {
                        theAuth = changedAuth;
                    }
                    this.setAuthentication(theAuth);
                    // A second permission fetch with the final credentials. A 503 here also shows
                    // a warning on the event thread; other authentication or HTTP errors are only
                    // logged, and both leave NONE.
                    try {
                        permission = service.fetchPermissions(theAuth);
                    }
                    catch (SybeRo.NAServiceUnavailableException e) {
                        permission = Permission.NONE;
                        // This is a common enough failure that it deserves a Login Service-specific warning dialog.
                        LoggingManager.getDefault().standard().log(Level.INFO, "Server unavailable (503) after successful login: {0}", new Object[]{
                                e.getLocalizedMessage(),e
                        });
                        SwingUtilities.invokeLater(()-> {
                            JOptionPane.showMessageDialog(
                                GenesisFrame.getContext().getRootContext(),
                                "Server unavailable (HTTP 503).\n\n" +
                                "Login was accepted, but the server is still initializing.\n" +
                                "Please wait 15 seconds and try logging in again.",
                                "Server Unavailable",
                                JOptionPane.WARNING_MESSAGE
                            );
                        });
                    }
                    catch (AuthenticationType.AuthenticationFailureException | PageReader.HttpException e) {
                        permission = Permission.NONE;
                        LoggingManager.getDefault().standard().log(Level.INFO, "Failed to get permissions post-login {0}", new Object[] {
                            e.getLocalizedMessage(),e
                        });
                    }
                    break;
                case FAILED:
                    permission = Permission.NONE;
                    break;
                default:
                    break;
            }
        } finally {
            // Runs on every exit path, including the CancellationException thrown for a cancelled
            // dialog.
            loginDetector.ifPresent(service::removeLoginListener);
        }
        return permission;
    }
    
    /**
     * Login service used by the login dialog to authenticate against the server
     * and to handle required password changes.
     */
    public static class MVLoginService extends LoginService {
        
        /**
         * Lets only one caller open a password-change dialog at a time; compareAndSet admits the
         * first and the flag is cleared when it finishes.
         */
        private final AtomicBoolean changingPassword = new AtomicBoolean(false);
        /**
         * Credentials from the last successful password change; null until then, read by login()
         * after the dialog closes.
         */
        private PasswordAuthentication changedAuth = null;
        /**
         * Null means change dialogs are positioned over the desktop (see getAnchor).
         */
        private Component anchor = null;
        private final GenesisServer server;

        /**
         * Create a login service for the given server.
         * @param server The server to log in
         */
        public MVLoginService(GenesisServer server) {
            // The host name becomes the LoginService server string.
            super(server.getHostname());
            this.server = server;
        }

        /**
         * Get the component used to position dialogs; defaults to the desktop.
         */
        public Component getAnchor() {
            return anchor == null ? GenesisFrame.getContext().getDesktop() : anchor;
        }

        /**
         * Set the component used to position dialogs.
         * @param anchor
         */
        public void setAnchor(Component anchor) {
            this.anchor = anchor;
        }

        public PasswordAuthentication getChangedAuth() {
            return changedAuth;
        }

        /**
         * Called by the login pane. Returns true only when the server login succeeds and the
         * permission fetched right after it is not NONE. False covers rejected credentials and
         * swallowed I/O or runtime errors, while thrown IOExceptions carry messages the pane
         * displays.
         */
        @Override
        public boolean authenticate(String user, char[] pass, String server) throws IOException {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, new String(pass));
            
            LogMessageBuilder builder = LogMessageBuilder.create().debug().operation("authenticate")
                .add(this.server).add("requirement", this.server.getAuthRequirement()).add("type", this.server.getAuthenticationType())
                .add("user", user);
            
            try {
                // The typed credentials are passed to the server as the hintLoginAuth hint before
                // login() is called.
                this.server.setHint("hintLoginAuth",credentials);
                this.server.login();
                // Include a permission-fetch here to catch passwords that expire but login successfully.
                Permission p = this.server.fetchPermissions();
                return ! Permission.NONE.equals(p); 
            } catch (AuthenticationType.AuthenticationChangeRequiredException | CredentialExpiredException e) {
                // newStyle is passed to the change panel. A known version of 8.8 or later counts
                // as new style: 8.9 gives true, 8.7 false. With an unknown version the root page
                // is fetched, and new style means it is not the password-change page.
                boolean newStyle = false;
                ServerVersion version = this.server.getVersion();
                builder.add("version", version);
                if (version.isDefined()) {
                    newStyle = version.compareTo(ServerVersion.of(8,8)) >= 0;
                }
                else {
                    try {
                        WebResponse response = this.fetchPage(credentials,"");
                        if (response != null) {
                            newStyle = ! PasswordAuthenticationHelper.isPasswordChangePage(response.Response);
                        }
                    }
                    catch (PageReader.HttpException e2) {
                        // A 401 or 403 while probing means the credentials are rejected, so false
                        // is returned without a change dialog; any other code becomes an
                        // IOException.
                        int code = e2.getCode();
                        builder.add("",code);
                        switch (code) {
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                            case HttpURLConnection.HTTP_FORBIDDEN:
                                return false;
                            default:
                                throw new IOException(e2.getLocalizedMessage(),e2);
                        }
                    }
                }
                
                // A caller arriving while another change dialog is open skips straight to
                // returning false; the flag is reset in finally even if the dialog throws.
                if (this.changingPassword.compareAndSet(false, true)) {
                    try {
                        PasswordAuthentication auth = this.changePassword(NAServer.convert(credentials),newStyle);
                        if (auth != null) {
                            this.changedAuth = auth;
                            // Throwing makes the pane report this message as a failure, while
                            // changedAuth keeps the new credentials for login() to pick up.
                            throw new IOException("Authentication changed, please log in with new credentials.");
                        }
                    }
                    finally {
                        this.changingPassword.set(false); 
                    }
                }
                return false;
            } catch (AuthenticationType.AuthenticationFailureException e) {
                // A Certificate-type failure means the server expects certificates and is reported
                // as an IOException; a password rejection just returns false.
                AuthenticationType t = e.getAuthenticationType();
                if (AuthenticationType.Certificate.equals(t)) {
                    throw new IOException("Password Authorization not active!",e);
                }
                return false;
            } catch (LoginException e) {
                // With an optional auth requirement and certificate type, the same certificate
                // message is used; every other login failure is wrapped with its own message.
                if (this.server.getAuthRequirement().maybe()) {
                    AuthenticationType t = this.server.getAuthenticationType();
                    if (AuthenticationType.Certificate.equals(t)) {
                        throw new IOException("Password Authorization not active!",e);
                    }
                }
                throw new IOException(e.getLocalizedMessage(),e);
            } catch (SecurityRequirementException e) {
                throw new IOException(e.getLocalizedMessage(),e);
            } catch (SybeRo.NAServiceUnavailableException e) {
                builder.error(e);
                // The 503 becomes an IOException with the retry text so the pane can display it.
                throw new IOException(
                    "Server unavailable (HTTP 503).\n\n" +
                    "Login was accepted, but the server is still initializing.\n" +
                    ""
                    + "Please wait 15 seconds and try logging in again.",
                    e
                );
            } catch (IOException e) {
                // Other I/O and runtime errors are only logged and end in the false below.
                builder.error(e);
            } catch (RuntimeException e) {
                builder.error(e);
            } finally {
                // Logs once per call, whatever the outcome, with any version or HTTP code added
                // above.
                builder.log();
            }
            return false;
        }
        
        /**
         * Reads the page at path with the given credentials as alternates. The base URL is updated
         * from the reader's final URL in finally, even when the read throws, so later requests use
         * the URL the reader ended on.
         */
        public WebResponse fetchPage(Credentials credentials,String path) throws SybeRo.NAServiceUnavailableException, PageReader.HttpException, IOException {
            PageReader reader = new PageReader(this.server,path).alternate(Optional.of(credentials));
            WebResponse response = null;
            try {
                response = reader.read();
            }
            finally {
                this.server.updateBaseURL(reader.getUrl());
            }
            return response;
        }
        
        public Permission fetchPermissions(PasswordAuthentication auth)
            throws SybeRo.NAServiceUnavailableException,AuthenticationType.AuthenticationChangeRequiredException,AuthenticationType.AuthenticationFailureException,IOException {
            // Converts with NAServer.convert and delegates to the Credentials overload.
            return this.fetchPermissions(NAServer.convert(auth));
        }
        
        /**
         * Fetch the permission granted to the given credentials from the server's web interface.
         * 
         * @param credentials Credentials to test
         * @return Role information
         * @throws IOException
         */
        public Permission fetchPermissions(Credentials credentials)
            throws SybeRo.NAServiceUnavailableException,AuthenticationType.AuthenticationChangeRequiredException,AuthenticationType.AuthenticationFailureException,IOException {
            // Reads /natestp.txt and parses its trimmed body as an integer permission code.
            String response = "";
            WebResponse result = null;
            try {
                result = this.fetchPage(credentials,"/natestp.txt");
            }
            catch (SybeRo.NAServiceUnavailableException hsue) {
                throw hsue;
            }
            catch (PageReader.HttpException e) {
                // We want this failure to look the same as a failure
                // in the lower-level (NAServer) implementation.
                switch (e.getCode()) {
                    // 401 maps to a Password failure and 403 to a Certificate failure, which
                    // authenticate handles as a rejection and as a certificate requirement.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        throw new AuthenticationType.AuthenticationFailureException(AuthenticationType.Password,this.server.getCredentials());
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        throw new AuthenticationType.AuthenticationFailureException(AuthenticationType.Certificate,this.server.getCredentials());
                    default:
                        LogMessageBuilder.create(Level.WARNING).debug().operation("fetchPermissions").add(this.server)
                            .error(e).message("failed to get /token.txt").log();
                        throw e;
                }
            }
            catch(Exception e) {
                // Any other exception is only logged and leaves result null, so NONE is returned.
                LogMessageBuilder.create(Level.WARNING).debug().operation("fetchPermissions").add(this.server)
                    .error(e).log();
            }
            if (result == null) return Permission.NONE;
            response = result.Response.trim();
            try {
                // For example a body of " 3\n" trims to "3", which is parsed and mapped through
                // Permission.valueOf.
                return Permission.valueOf(ComponentUtils.NumberUtils.parseInteger(response));
            }
            catch (NumberFormatException e) {
                // If we detect a "change password" page, do a full password change.
                Utils.testResponse(response,this.server.getCredentials());
                if (PasswordAuthenticationHelper.isPasswordChangePage(response)) {
                    throw new AuthenticationType.AuthenticationChangeRequiredException(this.server.getCredentials());
                }
                throw new IOException("Unable to parse permission, " + e.getLocalizedMessage(),e);
            }
        }
        
        /**
         * Invoke a {@link PasswordAuthenticationChangeDialog password change dialog} and if successful,
         * return the new credentials.
         * 
         * @param auth        The current login credentials.
         * @param useCurrent  Flag passed on to the change panel.
         *
         * @return      A Password Authentication object if the password was successfully changed.<br>
         *              Returns <b>null</b> if the user cancels the dialog.
         */
        PasswordAuthentication changePassword(PasswordAuthentication auth, boolean useCurrent) {
            // Called by the change dialog with the new authentication and password; checked
            // exceptions are wrapped in a RuntimeRemotingException because a BiConsumer cannot
            // throw them.
            BiConsumer<PasswordAuthentication, String> passAuthFunct = (newAuth, newPass)-> {
                try {
                    this.server.changeAuthentication(newAuth, auth, newPass);
                } catch (UnauthorizedCredentialException | IOException | RemotingException e) {
                    throw new RemotingException.RuntimeRemotingException(e);
                }
        
            };
            // The owner is the raw anchor field, which may be null, while placement uses getAnchor
            // with its desktop fallback.
            PasswordAuthenticationChangeDialog dialog = new PasswordAuthenticationChangeDialog(this.anchor, passAuthFunct);
            PasswordAuthenticationChangePanel panel = dialog.getContent();
            panel.setPasswordAuthentication(auth.getUserName(),useCurrent);
            
            panel.setBannerText("Password Change Required");
            dialog.setTitle("Password Change Required for " + auth.getUserName());
            dialog.pack();
            dialog.setResizable(false);
            dialog.setLocationRelativeTo(this.getAnchor());
            // Status 0 means success; any other status, such as a cancel, gives null, and
            // authenticate then returns false.
            int status = dialog.showDialog();
            
            if (0 == status)
                return dialog.getPasswordAuthentication();
            
            return null;
        }
        
    }
}
