/*
 * Works out whether a server needs authentication, and whether by certificate or password, by
 * requesting /natestp.txt first without credentials and, when retryWithAuth allows, again with the
 * server's stored ones. respond turns each HTTP status and the URL's protocol into the
 * authRequired and authDetermined flags and sets the server's authentication type, while a numeric
 * response body sets the permission. The static detect uses one detector per probe, so flags carry
 * over from the first request to the retry. It also stores the result as a hint, maps connection
 * failures to OfflineException or HttpsDroppedException, and updates the base URL when the
 * protocol changed.
 */
package com.sybero.desktop.security;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.net.HttpsDroppedException;
import com.sybero.desktop.net.OfflineException;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.net.WebResponse;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.ProbeTask;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonValue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.logging.Level;

public class AuthDetector
{

	/**
	 * Uses reflection on the JDK's internal HttpURLConnection to blank each "Authorization" entry
	 * in its EXCLUDE_HEADERS and EXCLUDE_HEADERS2 arrays. The header is then no longer hidden when
	 * request properties are read back, as respond does with getRequestProperty. The arrays are
	 * edited in place, and any failure, such as a missing field, is silently ignored.
	 */
	public static void adjustExclude()
	{
		try
		{
			Class clazz = Class.forName("sun.net.www.protocol.http.HttpURLConnection");
			Field exclude = clazz.getDeclaredField("EXCLUDE_HEADERS");
			exclude.setAccessible(true);
			String[] exclueHeaders = (String[]) exclude.get(null);
			for (int i = 0; i < exclueHeaders.length; i++)
			{
				if (exclueHeaders[i].equals("Authorization"))
					exclueHeaders[i] = "";
			}
			Field exclude2 = clazz.getDeclaredField("EXCLUDE_HEADERS2");
			exclude2.setAccessible(true);
			String[] exclueHeaders2 = (String[]) exclude2.get(null);
			for (int i = 0; i < exclueHeaders2.length; i++)
			{
				if (exclueHeaders2[i].equals("Authorization"))
					exclueHeaders2[i] = "";
			}
		}
		catch (Exception exc)
		{
		}
	}

	public static enum AuthRequirement
	{
		Yes, No, Indeterminate;

		/**
		 * True for Yes and Indeterminate, so an undetermined server is treated as possibly needing
		 * authentication.
		 */
		public boolean maybe()
		{
			return this != No;
		}
	}

	public static class AuthDetectResult implements JsonSupplier
	{
		public final AuthRequirement Requirement;
		public final Authenticator.Permission Level;
		public final URL Url;
		public final AuthenticationType Type;
		public final boolean AuthAttached;

		/**
		 * When determined is false the requirement is Indeterminate whatever requires says;
		 * otherwise requires picks Yes or No.
		 */
		public AuthDetectResult(boolean attached, boolean requires, boolean determined, Authenticator.Permission level, URL url, AuthenticationType type)
		{
			this.Requirement = determined ? (requires ? AuthRequirement.Yes : AuthRequirement.No) : AuthRequirement.Indeterminate;
			this.AuthAttached = attached;
			this.Level = level;
			this.Url = url;
			this.Type = type;
		}
		
		public AuthDetectResult(AuthRequirement requires, Authenticator.Permission level, URL url, AuthenticationType type, boolean attached)
		{
			this.Requirement = requires;
			this.Level = level;
			this.Url = url;
			this.Type = type;
			this.AuthAttached = attached;
		}

		/**
		 * Returns the same builder so callers can keep chaining onto it.
		 */
		public LogMessageBuilder populate(LogMessageBuilder builder)
		{
			builder.add("require", Requirement);
			builder.add("premissions", Level);
			builder.add("type", Type);
			builder.add("attached", AuthAttached);
			builder.add("url", Url);
			return builder;
		}

		@Override
		public JsonValue getJsonValue()
		{
			return JsonUtils.createObjectBuilder()
							.add("attached", AuthAttached)
							.add("required", Requirement)
							.add("permissions", Level)
							.add("type", Type)
							.add("url", Url)
							.build();
		}

		@Override
		public String toString()
		{
			// Reuses the JSON form, so log output and toString share one layout.
			return getJsonValue().toString();
		}

		/**
		 * Indeterminate, permission NONE, not attached, and with no URL or type.
		 */
		public static AuthDetectResult Unknown = new AuthDetectResult(false, false, false, Authenticator.Permission.NONE, null, null);

	}

	/**
	 * Passed as the alternate credentials when probing without the server's own credentials.
	 */
	public final static Credentials.BasicAuthCredentials VoidCredentials = new EmptyBasicAuthCredentials();

	public static class EmptyBasicAuthCredentials implements Credentials.BasicAuthCredentials
	{

		@Override
		public String getAuthorization()
		{
			return "";
		}

		public String getUsername()
		{
			return "admin";
		}

		@Override
		public String toString()
		{
			return "AdminBasicAuthCredentials";
		}

	}
	
	private static final Level AUTH = LevelInfo.AUTH.level();

	/**
	 * Order matters here. The requirement hint is stored before the first task.test call, and
	 * handleURL runs only after the second, so the base URL stays untouched if either call throws.
	 */
	public static AuthDetectResult detect(GenesisServer server, URL base, ProbeTask task) throws CancellationException, TimeoutException, OfflineException, HttpsDroppedException, IOException
	{
		AuthDetector detector = new AuthDetector(server);
		AuthDetectResult result = null;
		try
		{
			result = detector.detect();
			server.setHint("hintAuthRequirement", result.Requirement);
			task.test();
		}
		catch (SybeRo.NAServiceUnavailableException exc)
		{
			throw new OfflineException(exc);
		}
		catch (TimeoutException exc)
		{
			throw exc;
		}
		catch (ConnectException exc)
		{
			// This catches https dropped features
			// The exception message will look something like
			// java.net.ConnectException: Connection refused: connect. 
			if (((Predicate<String>) UrlUtils::isHttps).test(base.getProtocol()) &&
					exc.toString()
						.toLowerCase()
						.matches(".*connection refused.*connect.*"))
				throw new HttpsDroppedException(base);

			throw exc;
		}
		task.test();
		handleURL(result, base, server);
		return result;
	}

	private final Predicate<String> https = UrlUtils::isHttps;
	private final GenesisServer server;
	private final Credentials currentCreds;
	/**
	 * Shared by both requests of one detector: a retry starts from whatever the first request
	 * left, and respond overwrites only the flags its case touches.
	 */
	private boolean authRequired = false;
	private boolean authDetermined = false;
	private Authenticator.Permission permission = Authenticator.Permission.NONE;

	private static final ServerVersion V8 = ServerVersion.of(8);
	/**
	 * Compared with the Authorization header actually sent, in respond's branch for older servers.
	 */
	private static final String DEFAULT_AUTH_FIELD = "Basic " + NullCredentials.Singleton.getAuthorization();

	private AuthDetector(GenesisServer server)
	{
		this.server = server;
		currentCreds = server.getCredentials();
	}

	/**
	 * A 401 that escapes detectImpl is retried with credentials only when an unauthenticated
	 * result already exists; with no result yet, or for any other status, the exception is
	 * rethrown.
	 */
	private AuthDetectResult detect() throws CancellationException, SybeRo.NAServiceUnavailableException, PageReader.HttpException, IOException, TimeoutException
	{
		AuthDetectResult result = null;
		try
		{
			result = detectImpl(false);
			if (retryWithAuth(result))
				result = detectImpl(true);
		}
		catch (PageReader.HttpException exc)
		{
			switch (exc.getCode())
			{
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					/*
					 * unauthorized without credentials attached, retry with them
					 */
					if (result != null && !result.AuthAttached)
						result = detectImpl(true);
					else
						throw exc;
					break;
				default:
					throw exc;
			}
		}
		return result;
	}

	private AuthDetectResult detectImpl(boolean withAuth) throws CancellationException, SybeRo.NAServiceUnavailableException, PageReader.HttpException, IOException, TimeoutException
	{
		AuthDetectResult result = null;
		LogMessageBuilder builder = LogMessageBuilder.create(AUTH)
				.operation("detect")
				.debug()
				.enabled(DesktopUtils::isDebug);
		// Every probe reads the same path; withAuth decides whether the server's credentials go
		// with the request.
		PageReader reader = new PageReader(server, "/natestp.txt", withAuth);
		String attached = withAuth ? ((Credentials.BasicAuthCredentials) server.getCredentials()).getAuthorization() : VoidCredentials.getAuthorization();
		if (!withAuth)
			// if not attached use emptyCreds, don't use GuestCreds
			reader.alternate(Optional.of(VoidCredentials));

		WebResponse info;
		Instant start = Instant.now();
		URL requested = null;
		try
		{
			// Waits at most the server's ping timeout.
			info = reader.read(server.getPingTimeout());
			requested = reader.getUrl();
			// A null response marks the outcome undetermined, so the result is Indeterminate,
			// while earlier values of the other flags are kept.
			if (info == null)
			{
				authDetermined = false;
			}
			else
			{
				// The response's own URL replaces the reader's, and it is what handleURL later
				// compares with the base URL.
				requested = info.Url;
				Certificate[] certificates = info.getLocalCertificates();
				respond(withAuth, requested, Optional.of(info), info.ResponseCode, certificates);
				try
				{
					// The body is read as a permission number, and any RuntimeException from
					// parsing or converting it is ignored, keeping the previous permission. A NONE
					// permission marks authentication as required.
					permission = Authenticator.Permission.valueOf(ComponentUtils.NumberUtils.parseInteger(info.Response));
					if (permission == Authenticator.Permission.NONE)
						authRequired = true;
				}
				catch (RuntimeException ignore)
				{
				}
			}
			result = new AuthDetectResult(withAuth, authRequired, authDetermined, permission, requested, server.getAuthenticationType());
			result.populate(builder);
		}
		catch (PageReader.HttpException exc)
		{
			// Statuses that respond recognises become a normal result, logged with the error.
			// requested is still null here, so the result has no URL and handleURL leaves the base
			// URL alone. Unrecognised statuses are rethrown.
			if (respond(withAuth, exc.getUrl(), Optional.empty(), exc.getCode(), exc.getLocalCertificates()))
			{
				result = new AuthDetectResult(withAuth, authRequired, authDetermined, permission, requested, server.getAuthenticationType());
				result.populate(builder)
						.error(exc);
			}
			else
				throw exc;
		}
		catch (InterruptedException exc)
		{
			// An interrupted read is reported as a CancellationException.
			throw builder.process(new CancellationException());
		}
		finally
		{
			// Logs in every outcome, including thrown errors, together with the request's elapsed
			// time.
			builder.add("elapsed", Duration.between(start, Instant.now()))
					.log();
		}
		return result;
	}

	/**
	 * Returns true when the status settles the probe. False means an unhandled status: over HTTPS
	 * no flag or type is changed, while over HTTP the type has already been set to Password.
	 */
	private boolean respond(boolean withAuth,
							URL url,
							Optional<WebResponse> info,
							int code,
							Certificate... certificates)
	{
		if (https.test(url.getProtocol()))
		{
			switch (code)
			{
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_NOT_FOUND:
					// Client certificates in use mean certificate authentication. authDetermined
					// is not set here, so a fresh detector still gives an Indeterminate result.
					if (certificates.length > 0)
					{
						// most direct determination
						server.setAuthenticationType(AuthenticationType.Certificate);
						authRequired = true;
					}
					else
					{
						if (server.session().isPresent())
						{
							// they're logged in, we're good
							authRequired = true;
							authDetermined = true;
						}
						else
						{
							if (withAuth)
							{
								// |not| logged in, we're trying again
								authRequired = true;
								authDetermined = false;
							}
							else
							{
								// |not| logged in, could be default creds
								authRequired = false;
								authDetermined = true;
							}
						}
						server.setAuthenticationType(AuthenticationType.Password);
					}
					return true;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					// correct response code for password authentication
					server.setAuthenticationType(AuthenticationType.Password);
					authDetermined = true;
					authRequired = true;
					// could be a global/user/role issue, we don't distinguish
					permission = Authenticator.Permission.NONE;
					return true;
				case HttpURLConnection.HTTP_FORBIDDEN:
					// failed if you're using a certificate
					permission = Authenticator.Permission.NONE;
					server.setAuthenticationType(AuthenticationType.Certificate);
					authDetermined = true;
					authRequired = true;
					return true;
				default:
					return false;
			}
		}
		else
		{
			// *never* use certificates on http
			server.setAuthenticationType(AuthenticationType.Password);
			switch (code)
			{
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_NOT_FOUND:
					// With credentials attached, a success cannot show whether they were needed,
					// so the result stays undetermined.
					if (withAuth)
					{
						authRequired = true;
						authDetermined = false;
					}
					else
					{
						authRequired = false;
						authDetermined = true;
						// on older servers auth is required unless the default credentials were sent
						if (info.isPresent() && info.get().Connection.isPresent())
						{
							ServerVersion version = server.getVersion();
							// Example: for a version 7 server whose request carried an
							// Authorization header other than DEFAULT_AUTH_FIELD, authentication
							// is marked required. With the default header, a null header, version
							// 8 or an undefined version, the not-required answer stands.
							if (version.isDefined() && version.compareTo(V8) < 0)
							{
								String auth = info.get().Connection.get().getRequestProperty("Authorization");
								if (auth != null)
									authRequired = !DEFAULT_AUTH_FIELD.equals(auth);
							}
						}
					}
					// we got in, there's no way to distinguish a privilege
					// or user level at this point.
					return true;
				// Over plain HTTP both statuses are handled alike and, unlike on HTTPS, leave the
				// permission unchanged.
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					// failed if you're using a password
				case HttpURLConnection.HTTP_FORBIDDEN:
					// failed if you're using a certificate
					authDetermined = true;
					authRequired = true;
					return true;
				default:
					return false;
			}
		}
	}

	/**
	 * Example: an HTTPS 401 without credentials gives Yes, Password, NONE and not attached, so a
	 * retry follows unless the stored credentials are the default password ones or certificate
	 * credentials.
	 */
	private boolean retryWithAuth(AuthDetectResult result)
	{
		/*
		 * Retry allows "attempting" to use the prior user's credentials
		 */
		return (
					result.Requirement == AuthRequirement.Yes
					&& result.Type == AuthenticationType.Password
					&& result.Level == Authenticator.Permission.NONE
					&& !result.AuthAttached
					&& !CredentialsStore.isDefaultPasswordAuth(currentCreds)
					&& !CertificateCredentials.isCertificateCredentials(currentCreds)
				);
	}

	/**
	 * Does nothing when the result has no URL; adopts the new URL when there was none before or
	 * when the protocol changed. Example: an HTTPS base with an HTTP result updates the base URL
	 * and then throws HttpsDroppedException, while an HTTP base with an HTTPS result updates
	 * without throwing.
	 */
	private static void handleURL(AuthDetectResult result, URL old, GenesisServer server) throws HttpsDroppedException
	{
		if (result.Url != null)
		{
			if (old == null)
				server.updateBaseURL(result.Url);
			else if (!Objects.equals(old.getProtocol(), result.Url.getProtocol()))
			{
				server.updateBaseURL(result.Url);
				if (!((Predicate<String>) UrlUtils::isHttps).test(result.Url.getProtocol()))
					throw new HttpsDroppedException(old);
			}
		}

	}

}
