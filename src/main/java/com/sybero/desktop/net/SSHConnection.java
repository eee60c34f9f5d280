/*
 * Runs commands on one host over a JSch SSH session on port 22. It authenticates by password or,
 * when an SSH key is set, adds that key as an identity, and it refers host-key questions to a
 * shared HostKeyHandler. The expected order is to set credentials and key, call open, call
 * runCommand as often as needed, then call close. Each command gets its own exec channel: its
 * standard output is returned, while its exit status and error text are kept for getLastExitResult
 * and getLastErrorOuput. The error stream is also watched for a username/password dialogue, which
 * is answered from the stored credentials.
 */
package com.sybero.desktop.net;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.security.DesktopHostKeyHandler;
import com.sybero.security.HostKeyHandler;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.PasswordAuthentication;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSHConnection implements Closeable {

	/**
	 * Shared by all instances: it supplies the known-hosts file name and decides whether to accept
	 * unknown host keys.
	 */
	final static HostKeyHandler KnownHostsHandler = new DesktopHostKeyHandler();

	private Session session;

	/**
	 * Answers JSch's prompts. It offers no key passphrase, agrees to password prompts using the
	 * stored password, refers yes/no host-key questions to the handler, and prints messages to
	 * standard output.
	 */
	private static class DelegateUserInfo implements UserInfo {

		private final UsernamePasswordCredentials cred;
		private final HostKeyHandler handler;

		public DelegateUserInfo(UsernamePasswordCredentials cred, HostKeyHandler handler) {
			this.cred = cred;
			this.handler = handler;
		}

		public boolean promptPassphrase(String message) {
			return false;
		}

		public String getPassphrase() {
			return null;
		}

		/**
		 * Returning true lets JSch go ahead with password authentication, using getPassword.
		 */
		public boolean promptPassword(String message) {
			return true;
		}

		public String getPassword() {
			return cred.getPassword();
		}

		public boolean promptYesNo(String message) {
			return handler.isHostKeyAccepted(message);
		}

		public void showMessage(String message) {
			System.out.println(message);
		}

	}

	/**
	 * Tracks how far getChannelOutput has got through the login dialogue on a command's error
	 * stream.
	 */
	private enum LoginStateEnum {

		INIT,
		NAME_SENT,
		PASSWORD_SENT,
		OK
	};
	private String username = "user";
	private String password = "password";
	private String hostname = "myhost";
	private String sshKey = null;

	public SSHConnection() {
	}

	public SSHConnection(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * Copies the password characters into a String; pa must not be null.
	 */
	public void setPasswordAuthentication(PasswordAuthentication pa) {
		this.username = pa.getUserName();
		this.password = new String(pa.getPassword());
	}

	public PasswordAuthentication getPasswordAuthentication() {
		// A null password is returned as an empty character array.
		return new PasswordAuthentication(username, password == null ? new char[0] : password.toCharArray());
	}

	public String getSshKey() {
		return sshKey;
	}

	public void setSshKey(String sshKey) {
		this.sshKey = sshKey;
	}

	public void open() throws JSchException {
		open(hostname, username, password);
	}

	/**
	 * Each call creates a new JSch instance and session, replacing the session field. Host keys
	 * are checked against the handler's known-hosts file, and any SSH key is registered before
	 * connecting.
	 */
	public void open(String hostname, String username, String password)	throws JSchException {
		String host = hostname;
		JSch jsch = new JSch();
		jsch.setKnownHosts(KnownHostsHandler.getKnownHostsFileName());
		session = jsch.getSession(username, host, 22);
		Properties cfg = new Properties();
		cfg.put("MaxAuthTries", "1");
		session.setConfig(cfg);

		session.setUserInfo(new DelegateUserInfo(new UsernamePasswordCredentials(username, password), KnownHostsHandler));
		// A daemon thread keeps the session from holding the JVM open at exit.
		session.setDaemonThread(true);

		String key = getSshKey();
		if (key != null) {
			try {
				// The key text is passed as UTF-8 bytes under an identity named after the
				// username, with no public key and no passphrase.
				jsch.addIdentity(username, key.getBytes("UTF8"), null, null);
			} catch (UnsupportedEncodingException ex) {
				getLogger().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
		}

		getLogger().log(Level.FINE, "connecting SSH to: {0}...", host);
		session.connect();
	}

	public String runCommand(String command) throws JSchException, IOException {
		// open must have been called first; before any open, the session field is null.
		if (!session.isConnected()) {
			throw new RuntimeException("Not connected to an open session.");
		}

		String result;

		ChannelExec channel = (ChannelExec) session.openChannel("exec");
		channel.setCommand(command);

		// The command gets no standard input stream; getChannelOutput writes login answers through
		// the channel's output stream instead.
		channel.setInputStream(null);
		InputStream in = channel.getInputStream();
		InputStream err = channel.getExtInputStream();

		channel.connect();

		result = getChannelOutput(channel, in, err, true);
		// Read only after getChannelOutput has returned, which normally happens once the channel
		// has closed and its streams are drained.
		lastExitResult = channel.getExitStatus();
		channel.disconnect();

		if (result.trim().isEmpty()) {
			getLogger().log(Level.FINE, "sent '{0}' command over SSH to: '{1}'", new Object[]{command, hostname});
		} else {
			getLogger().log(Level.FINE, "sent '{0}' command over SSH to: '{1}', result: '{2}'", new Object[]{command, hostname, result.trim()});
		}

		return result;
	}

	/**
	 * Stays -1 until the first command completes.
	 */
	private int lastExitResult = -1;

	public int getLastExitResult() {
		return lastExitResult;
	}

	private String lastErrorOutput = null;

	public String getLastErrorOuput() {
		return lastErrorOutput;
	}

	@Override
	public void close() {
		if (session.isConnected()) {
			session.disconnect();
			getLogger().log(Level.FINE, "...disconnected SSH session from: {0}", hostname);
		}
	}

	/**
	 * Polls both streams in a loop until the channel closes and neither has data left, appending
	 * standard output to the result. With loginIfRequested set, each error-stream chunk drives a
	 * small state machine. In INIT, a chunk starting with "Enter username:" is answered with the
	 * username; in NAME_SENT, a chunk containing "Password for " is answered with the password.
	 * The next chunk either starts with "authentication failed", which is stored and ends the read
	 * early with the output so far, or moves the state to OK. Any other chunk is collected as
	 * error text.
	 */
	private String getChannelOutput(Channel channel, InputStream x, InputStream e, boolean loginIfRequested) throws IOException {
		LoginStateEnum logon = LoginStateEnum.INIT;
		// Reads in chunks of up to 10000 bytes, decoded with the default charset. Prompts are
		// matched against whole chunks as they arrive.
		byte[] tmp = new byte[10000];
		StringBuilder result = new StringBuilder();
		StringBuilder error = new StringBuilder(40);
		// Auto-flush sends each answer at once. try-with-resources closes the channel's output
		// stream when reading ends.
		try (PrintStream out = new PrintStream(channel.getOutputStream(), true)) {
			while (true) {
				while (x.available() > 0) {
					int i = x.read(tmp, 0, 10000);
					if (i < 0) {
						break;
					}
					result.append(new String(tmp, 0, i));
				}
				while (e.available() > 0) {
					int i = e.read(tmp, 0, 10000);
					if (i < 0) {
						break;
					}
					String line = new String(tmp, 0, i);
					if (loginIfRequested) {
						switch (logon) {
							case INIT:
								if (line.startsWith("Enter username:")) {
									out.print(username);
									out.print('\n');
									logon = LoginStateEnum.NAME_SENT;
								} else {
									error.append(line);
								}
								break;
							case NAME_SENT:
								if (line.contains("Password for ")) {
									out.print(password);
									out.print('\n');
									logon = LoginStateEnum.PASSWORD_SENT;
								} else {
									error.append(line);
								}
								break;
							case PASSWORD_SENT:
								if (line.startsWith("authentication failed")) {
									lastErrorOutput = line;
									return result.toString();
								}
								// After a successful password, the chunk that followed it is
								// dropped and any error text collected before it is cleared.
								error = new StringBuilder();
								logon = LoginStateEnum.OK;
								break;
							case OK:
								error.append(line);
								break;
						}
					} else {
						error.append(line);
					}
				}
				// After the channel closes, loops again while either stream still holds data, so
				// trailing output is not lost.
				if (channel.isClosed()) {
					if (x.available() > 0 || e.available() > 0) {
						continue;
					}
					break;
				}
			}
		}
		// Null when the command wrote no error text.
		this.lastErrorOutput = error.length() > 0 ? error.toString() : null;
		return result.toString();
	}

	private Logger getLogger() {
		return LoggingManager.getDefault().standard();
	}

}
