/*
 * Opens an SSH session to a host and runs a remote helper over an exec channel to give
 * credentialed IIOP access through that session. The constructor logs in and reads the remote IIOP
 * port the helper prints. It forwards two ephemeral local ports, one to that port and one to a
 * fixed second remote port, writes the chosen local IIOP port back to the helper, and builds a
 * corbaloc reference to the naming service on the local end. A single daemon thread then runs this
 * object periodically to send keep-alives and to close the tunnel when the link drops. close runs
 * only once and tears down the scheduler, helper, channel, forwards and session in that order.
 */
package com.sybero.CORBA.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.net.IPAddressUtil;
import com.sybero.security.HostKeyHandler;
import com.sybero.security.ShellConfiguration;
import com.sybero.util.AppletUtilities;
import com.sybero.util.concurrent.DaemonThreadFactory;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * An encrypted SSH tunnel with credentialed IIOP ports.
 */
/* *********************************************************************
 * Protocol:
 *  Client: exec /sybero/bin/iioptunnel <server port>
 *  Server: <iiop port>
 *  Client: forward a local port to <iiop port> and send <local port>
 *  Client: Q                            at termination
 */
class EncryptedTunnel implements Closeable, Runnable {
    /**
     * Loopback address used both as the remote forwarding destination and in the IOR, so forwarded
     * traffic reaches the server's own loopback interface.
     */
    private static final String LOCALHOST = "127.0.0.1";

    /**
     * Optional per-thread diagnostics sink: while set, the constructor adds entries as it
     * progresses (host, authenticate, serverport, user, privatekey, proxy, connect, naio, iiop),
     * so a partly filled builder shows how far construction got.
     */
    private static final ThreadLocal<JsonObjectBuilder> external = new ThreadLocal<JsonObjectBuilder>();
    /**
     * Installs the builder for the current thread only; the returned Closeable removes it, so it
     * fits a try-with-resources block around the constructor call.
     */
    public static Closeable set(final JsonObjectBuilder builder) {
        external.set(builder);
        return () -> external.remove();
    }
    
    /**
     * Not final because it is assigned late in the constructor; it is still null if construction
     * fails earlier, which close checks.
     */
    private ScheduledThreadPoolExecutor executor = null;
    private final int localIIOPPort, serverPort, remoteIIOPPort;
    private final int localNAIOPort, remoteNAIOPort;
    private final String host;
    private final String ior;
    private final Session session;
    private final Channel channel;
    private final DataOutputStream out;
    @SuppressWarnings("unused")
    private final InputStream inStr;
    /**
     * Guards close so only its first caller tears down; atomic because close can run on the
     * scheduler thread as well as on caller threads.
     */
    private AtomicBoolean tunnelClosed = new AtomicBoolean( false ); 
    /**
     * Once set, close skips writing the quit message to the helper, because the link is already
     * known to be broken.
     */
    private AtomicBoolean tunnelErrorSeen = new AtomicBoolean( false );
    /**
     * Handle of the periodic keep-alive run, cancelled by close and by run once the tunnel is
     * closed.
     */
    private final ScheduledFuture<?> task;
    private final BufferedReader reader;
    
    /**
     * @param host the target host specified by the user
     * @param portqueryText the server port passed to iioptunnel
     * @param user the SSH login name; if <code>null</code>, the username of the credentials is used
     * @param cred the credentials to be used, which must not be <code>null</code>
     * @param khr the SSH hostkey handler
     * @param proxyHost is the proxy's FQDN/IP
     * @param proxyPort is the proxy's port
     * @param authenticate determines if credentialed access is to be provided to the proxy
     * @exception SSHTunnelException if an error occurs
     */
    public EncryptedTunnel(final String host, final String portqueryText, String user, Credentials cred, final HostKeyHandler khr, final String proxyHost, final int proxyPort, final boolean authenticate) throws IOException {
        // An unbracketed IPv6 literal such as ::1 becomes [::1]; hosts already bracketed and
        // non-IPv6 hosts are kept unchanged, and this form is used for SSH, HTTP and the JSON
        // output.
        this.host = (AppletUtilities.isIpV6(host) && !host.startsWith("[")) ? "[" + host + "]" : host;
        Optional.ofNullable(EncryptedTunnel.external.get()).ifPresent(external -> {
            external.add("host", this.host);
            external.add("authenticate", authenticate);
            Optional.ofNullable(portqueryText).ifPresent(portqueryString -> external.add("serverport", portqueryText));
            Optional.ofNullable(user).ifPresent(usr -> external.add("user", user));
        });
        try {
            final JSch jsch = new JSch();
            final String kh = khr.getKnownHostsFileName();
            if (kh != null) jsch.setKnownHosts(kh);
            URL url = null;
            String login = user;
            // Without an explicit login, the credentials' username is used and no key or URL is
            // fetched, so no proxy authentication can be requested later; this path needs
            // UsernamePasswordCredentials.
            if (login == null) {
                login = ((UsernamePasswordCredentials) cred).getUsername();
            } else {
                HttpURLConnection huc = null;
                try {
                    // Fetches a private key page with the credentials and registers it as an
                    // identity under the login name; any failure is swallowed so password
                    // authentication can still be tried.
                    huc = SybeRo.connect(this.host, "/sshkey.txt", cred);
                    url = huc.getURL();
                    final String key = SybeRo.NAGetPage(huc, true, true);
                    Optional.ofNullable(EncryptedTunnel.external.get()).ifPresent(external -> external.add("privatekey", "found"));
                    jsch.addIdentity(login, key.getBytes("UTF8"), null, null);
                } catch (final Exception ignore) {
                    // ignore any exception here, will fail below if cred can't be used
                }
                // huc is null only if the first connect failed; the second page is fetched just to
                // obtain a URL to pass to the proxy authenticator.
                if (huc == null) {
                    // obtain a URL for proxy authentication
                    try {
                        huc = SybeRo.connect(this.host, "/natestp.txt", cred);
                        url = huc.getURL();
                    } catch (final Exception ignore) {
                        // ignore any exception here, will fail below if cred can't be used
                    }
                }
            }
            // SSH always goes to port 22 of the host.
            session = jsch.getSession(login, this.host, 22);
            if (proxyHost != null) {
                final String decoded = IPAddressUtil.escape(proxyHost);
                final ProxyHTTP proxy = new ProxyHTTP(decoded, proxyPort);
                final JsonObjectBuilder job = Json.createObjectBuilder();
                if (decoded != null) {
                    job.add("host", decoded);
                }
                job.add("port", proxyPort);
                // Proxy credentials are requested from the installed Authenticator only when both
                // authenticate is set and a URL was obtained above; a null answer leaves the proxy
                // unauthenticated.
                if (authenticate && url != null) {
                    final String realm = "Proxy Authentication Required for " + decoded + ":" + proxyPort;
                    PasswordAuthentication pa = Authenticator.requestPasswordAuthentication(decoded, 
                                                             InetAddress.getByName(decoded), proxyPort,
                                                             url.getProtocol(), realm, "basic",
                                                             url, Authenticator.RequestorType.PROXY);
                    if (pa != null) {
                        job.add("user", pa.getUserName());
                        proxy.setUserPasswd(pa.getUserName(), new String(pa.getPassword()));
                    }
                }
                Optional.ofNullable(EncryptedTunnel.external.get()).ifPresent(external -> external.add("proxy", job.build()));
                session.setProxy(proxy);
            }
            final ShellConfiguration sc = ShellConfiguration.getDefaultShellConfiguration();
            session.setConfig(sc.getConfiguration());
            // Supplies the password from the credentials and delegates host-key decisions to the
            // handler during connect.
            final UserInfo ui = new DelegateUserInfo(cred, khr);
            session.setUserInfo(ui);
            // Daemon threads keep the session from holding the JVM open.
            session.setDaemonThread(true);
            session.connect();
            Optional.ofNullable(EncryptedTunnel.external.get()).ifPresent(external -> {
                external.add("connect", "success");
            });
        } catch ( final JSchException e ) {
            // A JSchException caused by an IOException is rethrown with only that cause; other
            // failures keep their message under a session-creation prefix.
            final Throwable t = e.getCause();
            if ( t instanceof IOException ) throw new SSHTunnelException(t);
            throw new SSHTunnelException("Error creating SSH session: " + e.getMessage(), e);
        }
        
        try {
            channel = session.openChannel("exec");
            // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, e.g. 0x1F90
            // gives 8080; a null or malformed value throws a RuntimeException, which the catch
            // below turns into a hard close.
            serverPort = Integer.decode(portqueryText);
            final String c = "/sybero/bin/iioptunnel " + portqueryText;
            ((ChannelExec) channel).setCommand(c);
            inStr = channel.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inStr));
            out = new DataOutputStream(channel.getOutputStream());
            channel.connect();
            // Per the protocol, the helper's first output line must be the IIOP port it opened;
            // end of stream means it sent nothing.
            String portchoice = reader.readLine();
            if (portchoice == null) {
                throw new SSHTunnelException("SSH tunnel failed to open, no response from server");
            }
            try {
                remoteIIOPPort = Integer.decode(portchoice);
            } catch (final RuntimeException e0) {
                // When the first line is not a number, the rest of the output is read to end of
                // stream so that the helper's error can be reported.
                final LinkedList<String> ll = new LinkedList<String>();
                ll.add(portchoice);
                String extra;
                while ((extra = reader.readLine()) != null) {
                    ll.add(extra);
                }
                // report the last response line that is not a login banner
                if (!ll.isEmpty()) {
                    portchoice = null;
                    // Scans from the last line backwards for one not containing "last login",
                    // case-insensitively; for lines [Last login: ..., access denied] it reports
                    // access denied, and if only banner lines remain the generic message below is
                    // used.
                    for (final Iterator<String> iter = ll.descendingIterator(); iter.hasNext() && portchoice == null; ) {
                        final String s = iter.next();
                        if (!s.toLowerCase().trim().contains("last login")) portchoice = s;
                    }
                    if (portchoice != null) {
                        throw new SSHTunnelException(portchoice);
                    }
                }
                throw new SSHTunnelException("SSH tunnel failed to open, invalid response from server", e0);
            }
            // Fixed remote port forwarded alongside the IIOP port; unlike that port, it is not
            // negotiated with the helper.
            remoteNAIOPort = 3000;
            // Local port 0 lets JSch bind any free local port and return the number it chose.
            localIIOPPort = session.setPortForwardingL( 0, LOCALHOST, remoteIIOPPort );
            localNAIOPort = session.setPortForwardingL( 0, LOCALHOST, remoteNAIOPort );
            Optional.ofNullable(EncryptedTunnel.external.get()).ifPresent(external -> {
                external.add("naio", Json.createObjectBuilder().add("local", this.localNAIOPort).add("remote", this.remoteNAIOPort));
                external.add("iiop", Json.createObjectBuilder().add("local", this.localIIOPPort).add("remote", this.remoteIIOPPort));
            });
            final String localPort = String.valueOf(localIIOPPort);
            final String s = localPort + '\n';
            // Completes the handshake by sending the chosen local IIOP port as a decimal line,
            // e.g. 50123 followed by a newline.
            out.writeBytes(s);
            out.flush();
            // One daemon thread, named after the host, runs the keep-alive checks.
            executor = new ScheduledThreadPoolExecutor(1,
                    new DaemonThreadFactory("sshtunnel-" + this.host + "-pool-thread-")) {
                protected void finalize() {this.shutdown();super.finalize();}
            };
            // The first check runs after 5 seconds, then 10 seconds after each previous run ends.
            task = executor.scheduleWithFixedDelay(this, 5, 10, TimeUnit.SECONDS);
            ior = "corbaloc::1.2@" + LOCALHOST + ":" + localPort + "/NameService";
        } catch (final RuntimeException re) {
            // Any failure after login marks the error, tears everything down and rethrows; runtime
            // exceptions keep their type, while IO and JSch exceptions are wrapped in
            // SSHTunnelException.
            throw hardClose(re);
        } catch ( final IOException ioe ) {
            throw hardClose(new SSHTunnelException(ioe.getLocalizedMessage(), ioe));
        } catch ( final JSchException jse ) {
            throw hardClose(new SSHTunnelException("SSH tunnel exception: " + jse.getMessage(), jse));
        }
    }

    /**
     * Stops its own future once the tunnel is closed, closes the tunnel if the channel or session
     * has dropped, and otherwise sends a keep-alive.
     */
    public void run() {
        if( isClosed() ) {
            if(task != null)task.cancel(true);
        } else if(channel.isClosed() || !session.isConnected()) {
            close();
        } else if(reader != null) {
            try {
                // A failed keep-alive counts as a dead link; the error flag is set first so close
                // does not try to write to the helper.
                session.sendKeepAliveMsg();
            } catch(Exception e) {
                tunnelErrorSeen.set( true );
                close();
            }
        }
    }
    
    public Session getSession() { return session;}

    public boolean isConnected() { return session.isConnected();}

    public String getIOR() {return ior;}

    public int getLocalPort() {return localIIOPPort;}
    
    public int getServerPort() {return serverPort;}

    public int getRemotePort() {return remoteIIOPPort;}

    public int getLocalNAIOPort() {return localNAIOPort;}

    public int getRemoteNAIOPort() {return remoteNAIOPort;}

    public boolean isClosed() {return tunnelClosed.get();}
    
    public void close() {
        // Only the first caller proceeds; later calls return at once.
        if( tunnelClosed.compareAndSet(false, true)) {
            try{
                // task is still null when close runs from a failed constructor, so any exception
                // from cancel is swallowed.
                task.cancel(true);
            }catch(final Exception e){
                // ignored
            }
            if (executor != null) executor.shutdownNow();
            // The helper is told to quit only while no error has been seen and the channel and
            // session are still up; a failed write marks the error.
            if (!tunnelErrorSeen.get()) {
                if (!channel.isClosed() && session.isConnected()) {
                    // interrupt the server loop
                    try {
                        out.writeBytes("Q");
                        out.flush();
                    } catch (final Exception ignore) {
                        tunnelErrorSeen.set(true);
                    }
                }
            }
            try {
                channel.disconnect();
            }catch(final Exception e) {
                // ignored
            }
            // Both forwards are removed by local port; removal failures are ignored so that the
            // session is still disconnected.
            delPortForwardingL(getLocalPort());
            delPortForwardingL(getLocalNAIOPort());
            try{
                session.disconnect();
            }catch(final Exception e){
                // ignored
            }
        }
    }
    
    /**
     * The generic return lets callers write throw hardClose(e), keeping the exception's type; the
     * flag is set before close so no quit message is sent.
     */
    private <T extends Exception> T hardClose(final T t) throws T{
        tunnelErrorSeen.set(true);
        close();
        return t;
    }
    
    private void delPortForwardingL(final int localPort) {
      try{session.delPortForwardingL(LOCALHOST, localPort);}catch(final JSchException e){}
    }

    public String toString() {
      return getJsonValue().toString();
    }
    
    public JsonObject getJsonValue() {
        return Json.createObjectBuilder()
                .add("host", host)
                .add("connected", isConnected())
                .add("closed", isClosed())
                .add("errorseen", tunnelErrorSeen.get())
                .add("ports", Json.createObjectBuilder()
                      .add("iiop", Json.createObjectBuilder()
                              .add("local", localIIOPPort)
                              .add("remote", remoteIIOPPort))
                      .add("naio", Json.createObjectBuilder()
                              .add("local", localNAIOPort)
                              .add("remote", remoteNAIOPort)))
                .build();
    }
    
    /**
     * Bridges JSch's prompts to the supplied credentials and host-key handler rather than to an
     * interactive user.
     */
    static class DelegateUserInfo implements UserInfo {
        private final Credentials cred;
        private final HostKeyHandler khr;
        public DelegateUserInfo(Credentials c, HostKeyHandler khr) {
            super();
            this.cred = c;
            this.khr = khr;
        }
        public boolean promptPassphrase(String message){return false;}
        public String getPassphrase(){return null;}

        /**
         * Always accepts the password prompt; getPassword yields null for anything other than
         * UsernamePasswordCredentials, while passphrase prompts are always refused.
         */
        public boolean promptPassword(String message){ return true; }
        public String getPassword() {
            String password;
            if(cred instanceof UsernamePasswordCredentials) {
                UsernamePasswordCredentials userCreds = (UsernamePasswordCredentials)cred;
                password = userCreds.getPassword();
            } else {
                password = null;
            }
            return password;
        }

        /**
         * Host-key questions, such as accepting an unknown key, go to the handler; with no handler
         * the key is rejected and connect fails.
         */
        public boolean promptYesNo(String message) {
            return khr != null ? khr.isHostKeyAccepted(message) : false;
        }
        
        /**
         * JSch messages are only logged at INFO level, never shown to a user.
         */
        public void showMessage(String message) {
            CORBAUtils.getDefaultLogger().log(Level.INFO, message);
        }
    }
}
