/*
 * Manages one lazily created, reused SSHConnection per server. getConnection builds it from the
 * server's hostname and credentials, switches to key authentication when the server uses
 * certificate credentials, opens it if needed, and rewrites JSch "auth fail" errors into clearer
 * messages. close disconnects it and drops it, so the next getConnection starts afresh. Whether
 * connections persist comes from the ssh.persistent system property or, when that is absent, from
 * a global setting.
 */
package com.sybero.desktop.net;

import com.jcraft.jsch.JSchException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.security.AuthDetector;
import com.sybero.desktop.security.CertificateCredentials;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;

import java.net.PasswordAuthentication;
import java.util.Objects;

public interface SSHConnectionHandler extends DesktopUtils.SafeCloseable {

	static boolean isSshConnectionPersistent() {
		return SSHManagerImpl.persistent;
	}

	static boolean isSshConnectionPersistenceConfigurable() {
		return SSHManagerImpl.configurable;
	}

	SSHConnection getConnection() throws JSchException;

	@Override
	void close();

	class SSHManagerImpl implements SSHConnectionHandler {

		private static boolean persistent;
		private static boolean configurable;

		static {
			// When the property is present, it overrides the setting and makes persistence
			// non-configurable. Boolean.valueOf gives true only for "true", ignoring case.
			String sshPersistent = System.getProperty("ssh.persistent");
			if (sshPersistent == null) {
				configurable = true;
				persistent = GlobalSettings.getBoolean("Network.SSH..Persistent");
			} else {
				configurable = false;
				persistent = Boolean.valueOf(sshPersistent);
			}
		}

		private final GenesisServer svr;
		private SSHConnection ssh = null;
		private boolean sshOpen = false;

		public SSHManagerImpl(GenesisServer svr) {
			this.svr = Objects.requireNonNull(svr);
		}

		@Override
		public synchronized SSHConnection getConnection() throws JSchException {
			// A server that requires no authentication fails at once, before any connection is
			// created.
			AuthDetector.AuthRequirement live = svr.getAuthRequirement();
			if (live == AuthDetector.AuthRequirement.No) {
				throw new JSchException("Authentication failure. No authentication configured.");
			}

			final String sshKey = svr.getSSHKey();
			if (ssh == null) {
				ssh = new SSHConnection(svr.getHostname());
				ssh.setPasswordAuthentication(svr.getAuthentication());
				LogMessageBuilder.create().debug().operation("open").add("connection", ssh).add(svr).log();
			}
			// Certificate credentials require a key. When the key differs from the connection's
			// current one, any open session is closed and the credentials are reset to the
			// username with an empty password, so the next open authenticates with the key.
			if (svr.getCredentials() instanceof CertificateCredentials) {
				if (sshKey == null) {
					throw new JSchException("No SSH Key found.");
				}
				// a changed key requires reconnecting with the key identity
				if (!Objects.equals(sshKey, ssh.getSshKey())) {
					if (this.sshOpen) {
						ssh.close();
						this.sshOpen = false;
					}
					String username = svr.getUsername();
					PasswordAuthentication pa = new PasswordAuthentication(username, new char[0]);
					ssh.setPasswordAuthentication(pa);
					ssh.setSshKey(sshKey);
				}
			} else {
				// Other credentials clear any key, so open authenticates by password alone.
				ssh.setSshKey(null);
			}
			if (!this.sshOpen) {
				try {
					ssh.open();
				} catch (JSchException ex) {
					// JSch's message is matched ignoring case. The error says "Authentication
					// failure" when real credentials look configured; otherwise it reports that no
					// authentication is configured.
					if (ex.toString().toLowerCase().contains("auth fail")) {
						if (live != AuthDetector.AuthRequirement.No && !CredentialsStore.isDefaultPasswordAuth(svr.getAuthentication())) {
							ex = new JSchException("Authentication failure", ex);
						} else {
							ex = new JSchException("Authentication failure. No authentication configured.", ex);
						}
					}
					throw ex;
				}
				// Set only after open succeeds, so a failed open is retried on the next call.
				this.sshOpen = true;
			}
			return ssh;
		}

		@Override
		public synchronized void close() {
			if (ssh != null) {
				// Setting ssh to null makes the next getConnection build a new connection from the
				// server's current settings.
				sshOpen = false;
				LogMessageBuilder.create().debug().operation("close").add("connection", ssh).add(svr).log();
				ssh.close();
				ssh = null;
			}
		}

	}
}
