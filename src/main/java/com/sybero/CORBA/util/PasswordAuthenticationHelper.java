/*
 * Changes a user's password on a server by a method chosen from the server version. getHandler
 * picks the HTTP handler for versions 8.8 and above, or for undefined versions, and the CORBA
 * handler otherwise. The HTTP handler posts JSON to a CGI endpoint and falls back to the CORBA
 * handler on 404 or 501. The CORBA handler tries NA_UserManager first and switches to
 * NA_ObjectFactory, using the login credentials, when the user/user object is missing. Failures go
 * through process to become RemotingException. Helpers also detect a change-password HTML page and
 * read a page with alternate credentials.
 */
package com.sybero.CORBA.util;

import com.sybero.CORBA.NA_AUTH.NA_ObjectFactory;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_USER.NA_UserManager;
import com.sybero.NAServer;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.RemotingException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.net.WebResponse;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.stream.JsonParsingException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.security.auth.login.CredentialException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;

/**
 * A special class to handle password changes in version aware fashion,
 * regardless of host server capabilities.
 * 
 */
public class PasswordAuthenticationHelper {
	/**
	 * asPredicate uses find, so this matches "<html" anywhere in the page in any case; for example
	 * "<!DOCTYPE html><HTML>" matches.
	 */
	private static final Predicate<String> html = Pattern.compile(".*<html", Pattern.CASE_INSENSITIVE).asPredicate();
	/**
	 * Needs "change" followed later by "password". For example, "Change Your Password" matches,
	 * while "Password change" does not.
	 */
	private static final Predicate<String> changePassword = Pattern.compile(".*change.*password.*", Pattern.CASE_INSENSITIVE).asPredicate();

	/**
	 * Parses the page with Jsoup only after the cheap html check passes. Returns true only when
	 * the title also matches.
	 */
	public static boolean isPasswordChangePage(final String page) {
		boolean output = false;
		if (html.test(page)) {
			final Document document = Jsoup.parse(page);
			final String title = document.title();
			if (title != null) {
				if (changePassword.test(title)) {
					output = true;
				}
			}
		}

		return output;
	}

	/**
	 * The finally block records the URL the reader ended on in the server's base URL, even when
	 * the read throws.
	 */
	static WebResponse fetchPage(final PasswordAuthentication next, final GenesisServer server, final String path) throws IOException, SybeRo.NAServiceUnavailableException, PageReader.HttpException {
		final PageReader reader = new PageReader(server, path).alternate(Optional.of(NAServer.convert(next)));
		try {
			return reader.read();
		} finally {
			server.updateBaseURL(reader.getUrl());
		}

	}

	/**
	 * For example, version 8.7 gets the CORBA handler, while 8.8 or 9.0 gets the HTTP handler.
	 */
	public static AuthChangeHandler getHandler(final GenesisServer server, final PasswordAuthentication original) throws PageReader.HttpException, IOException {
		final ServerVersion version = server.getVersion();
		AuthChangeHandler output = null;
		
		if (version.isDefined()) {
			if (version.compareTo(ServerVersion.of(8, 8)) >= 0) {
				output = new HttpAuthChangeHandler(original);
			}
			else {
				output = new CorbaAuthChangeHandler(original);
			}
		}
		else {
			// Unknown versions are assumed to support the HTTP interface.
			output = new HttpAuthChangeHandler(original);
		}
		
		return output;
	}

	public interface AuthChangeHandler {
		void changeAuthentication(GenesisServer server, PasswordAuthentication next, String current) throws RemotingException;
	}

	private static class CorbaAuthChangeHandler implements AuthChangeHandler {
		private final PasswordAuthentication loginAuth;
		
		CorbaAuthChangeHandler(final PasswordAuthentication loginAuth) {
			this.loginAuth = loginAuth;
		}
		@Override
		public void changeAuthentication(final GenesisServer server, final PasswordAuthentication next, final String current) throws RemotingException {
			LogMessageBuilder builder = LogMessageBuilder.create()
				.debug()
				.operation("changeAuthentication")
				.add(server)
				.add("type", "corba")
				;
			
			try {
				// The builder records which API was reached, so the log entry shows whether the
				// factory path was taken.
				final NA_UserManager manager = server.getUserManager();
				builder.add("api", "NA_UserManager");
				new UserManagerHandler(manager).changeAuthentication(server, next, current);
			}
			catch (final OBJECT_NOT_EXIST ex) {
				// A missing user/user object routes the change through NA_ObjectFactory with the
				// login credentials. Any other missing object logs a warning and fails the
				// change.
				if (ex.toString().toLowerCase().matches(".*could not find.*user/user.*")) {
					builder.add("api", "NA_ObjectFactory");
					new UserFactoryHandler(server.getFactory(), loginAuth).changeAuthentication(server, next, current);
				}
				else {
					LoggingManager.getDefault().standard().log(Level.WARNING, "Could not determine means to change password");
					throw process(ex, server);
				}
			}
			catch (final RuntimeUnauthorizedCredentialException | RemotingException.RuntimeRemotingException ex) {
				// These runtime failures are converted through process like every other failure.
				throw process(ex, server);
			}
			finally {
				// Logs once per attempt in finally, whether the change succeeded or failed.
				builder.log();
			}
			
			
		}

	}

	private static class UserManagerHandler implements AuthChangeHandler {
		private final NA_UserManager manager;

		public UserManagerHandler(final NA_UserManager manager) {
			this.manager = manager;
		}

		@Override
		public void changeAuthentication(final GenesisServer server, final PasswordAuthentication next, final String current) throws RemotingException {
			// When a current value is given, it is joined to the user name with a colon; for
			// example, user "admin" and current "old" give "admin:old".
			String name = null;
			if (current != null) {
				name = next.getUserName() + ":" + current;
			}
			else {
				name = next.getUserName();
			}
			try {
				manager.ChangePassword(name, new String(next.getPassword()));
			}
			catch (final NA_Exception | SystemException ex) {
				throw process(ex, server);
			}
		}

	}

	private static class UserFactoryHandler implements AuthChangeHandler {
		private final NA_ObjectFactory manager;
		private final PasswordAuthentication loginAuth;

		public UserFactoryHandler(final NA_ObjectFactory manager, final PasswordAuthentication loginAuth) {
			this.manager = manager;
			this.loginAuth = loginAuth;
		}

		@Override
		public void changeAuthentication(final GenesisServer server, final PasswordAuthentication next, final String current) throws RemotingException {
			UsernamePasswordCredentials login = null;
			// The factory call needs the login identity's authorization, not the new user's
			// credentials.
			login = new UsernamePasswordCredentials(loginAuth.getUserName(), new String(loginAuth.getPassword()));
			String name = null;
			if (current != null) {
				name = next.getUserName() + ":" + current;
			}
			else {
				name = next.getUserName();
			}

			try {
				manager.ChangePassword(login.getAuthorization(), name, new String(next.getPassword()));
			}
			catch (final NA_Exception | SystemException ex) {
				throw process(ex, server);
			}
		}

	}

	private static class HttpAuthChangeHandler implements AuthChangeHandler {
		private final PasswordAuthentication loginAuth;
		
		HttpAuthChangeHandler(final PasswordAuthentication loginAuth) {
			this.loginAuth = loginAuth;
		}
		@Override
		public void changeAuthentication(final GenesisServer server, final PasswordAuthentication next, final String current) throws RemotingException {
			final String username = next.getUserName();
			
			final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, new String(next.getPassword()));
			final URL base = server.getBaseURL(); 

			final JsonObjectBuilder builder = JsonUtils.createObjectBuilder();
			// When current is null, the login password is sent as the old password.
			final String getCurrent = Optional.ofNullable(current).orElse(new String(loginAuth.getPassword()));

			final byte[] out = builder.add("username", username)
				.add("oldpassword", getCurrent)
				.add("newpassword", credentials.getPassword())
				.build().toString()
				.getBytes(StandardCharsets.UTF_8);

			try {
				// Keeps the base URL's protocol and host but always uses the fixed passwd.cgi
				// path.
				URL url = UrlUtils.create().protocol(base).host(base).file("/cgi-bin/passwd.cgi").url();
				final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// With redirects not followed, a 3xx response reaches the default branch and is
				// reported as an error.
				connection.setInstanceFollowRedirects(false);
				connection.setUseCaches(false);
				connection.setAllowUserInteraction(false);

				final UsernamePasswordCredentials oldCredentials = new UsernamePasswordCredentials(username, getCurrent);
				// Authenticates with the old password. The same Basic header is also sent as
				// X-Set-Cred.
				final String header = new StringBuilder().append("Basic ").append(oldCredentials.getAuthorization()).toString();
				connection.setRequestProperty( "Authorization", header );
				connection.setRequestProperty( "X-Set-Cred", header );
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestMethod("POST");
				connection.setRequestProperty("charset", "utf-8");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setReadTimeout(30000);

				// The body has to be written before getResponseCode, which completes the request.
				try (DataOutputStream oos = new DataOutputStream(connection.getOutputStream())) {
					oos.write(out);
				}

				final int code = connection.getResponseCode();

				switch (code) {
				case HttpURLConnection.HTTP_FORBIDDEN: {
					throw new RemotingException(new CredentialException("Unauthorized: Credentials invalid. Certificate not accepted."));
				}
				case HttpURLConnection.HTTP_UNAUTHORIZED: {
					throw new RemotingException(new CredentialException("Unauthorized: Credentials invalid. Please check user name and password."));
				}
				case HttpURLConnection.HTTP_BAD_REQUEST: {
					// The error body is tried as JSON, using its "error" field or else the whole
					// object. For example, {"error":"EOF"} gives "EOF" and leads to the
					// shell-permissions message.
					final String string = read(connection.getErrorStream());
					String message = string;
					try (final JsonReader reader = Json.createReader(new StringReader(string))) {
						final JsonObject object = reader.readObject();

						message = object.getString("error", object.toString());
					} catch (final JsonParsingException jpe) {
						// Not JSON; the raw body is kept as the message.
					}
					final String msg = message;
					final PageReader.HttpException httpEx = new PageReader.HttpException(url, code, msg);
					if (message.toLowerCase().contains("eof")) {
						// An end of file points to missing shell permissions.
						throw new RemotingException("User lacks shell permissions, password change required but unable to change password.", httpEx);
					}
					throw new RemotingException("Unable to change password: " + message, httpEx);
				}
				case HttpURLConnection.HTTP_OK:
					break;
				case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
				// Older servers without the endpoint are retried through CORBA with the same login
				// credentials.
				case HttpURLConnection.HTTP_NOT_FOUND: {
					// Try the older method by CORBA.
					new CorbaAuthChangeHandler(loginAuth).changeAuthentication(server, next, current);
					break;
				}
				default: {
					// Any other status, such as 500, raises its JSON error text, or the raw body
					// when it is not JSON.
					final String string = read(connection.getErrorStream());
					try (final JsonReader reader = Json.createReader(new StringReader(string))) {
						final JsonObject object = reader.readObject();
						final String message = object.getString("error", object.toString());

						throw new RemotingException(message, new IllegalArgumentException(message));
					} catch (final JsonParsingException jpe) {
						throw new RemotingException(string, new IllegalArgumentException(string));
					}
				}
				}
			} catch (final IOException ioe) {
				throw process(ioe, server);
			}
		}


	}

	/**
	 * Only static members are used, so no instances are made.
	 */
	private PasswordAuthenticationHelper() {

	}

	/**
	 * Appends '\n' after each line and decodes with the platform default charset. A null stream
	 * gives an empty string.
	 */
	private static String read(final InputStream inputStream) throws IOException {
		final StringBuilder builder = new StringBuilder();
		if (inputStream != null) {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			while (null != (line = reader.readLine())) {
				builder.append(line).append('\n');
			}
		}

		return builder.toString();

	}

	/**
	 * Returns the factory's result as is when it is already a RemotingException, and wraps it
	 * otherwise.
	 */
	private static RemotingException process(final Exception ex, final GenesisServer server) {
		final Exception out = ExceptionFactory.getSingleton().generateException(ex, server);
		if (out instanceof RemotingException) {
			return (RemotingException) out;
		}
		else {
			return new RemotingException(out);
		}
	}
}
