/*
 * Stand-in for the NA server's web server: the login form and session cookie, the permission,
 * token and name service files the client reads (/natestp.txt, /token.txt, /nsior.txt), the SSH
 * key of the tunnel mode (/sshkey.txt), the move of the HTTP pages to HTTPS (--encrypt true), the
 * password change (/cgi-bin/passwd.cgi), the HTTP
 * registry (/config/naregedt.htm), reboot (/config/nareboot.htm), the system log (/nalog.html),
 * the pre-boot probe (/pba-probe), the banner style sheet, the pages the home page links name and
 * the page of an example configuration screen (/config/example.htm, its applet ExampleApplet.Host)
 * and the telemetry map editor's page (/config/maps.htm, its applet TelemetryMapApplet.Host).
 * In the client-certificate mode (start option --clientca, the issuer's certificate file) its
 * HTTPS asks for a client certificate of that issuer, whose CN names the user it logs in; a
 * request without one is answered 403.
 * Every answer is computed from the stand-in's registry, users and entities.
 */
package com.sybero.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.security.KeyStoreManager;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

public class StandInWeb {

	static final String SESSION_COOKIE = "sessionid";
	static final String USERS = StandInUsers.USERS;
	static final String HOMEPAGE = "/netacq/server/dispatch/www/homepage";
	/** Lines kept by the system log page. */
	static final int LOG_LINES = 500;

	/**
	 * The stand-in's logger: a plain JUL logger of its own, whose handlers are called under any
	 * logging manager (log4j's, which bin/run sets, passes named loggers' records to log4j only).
	 */
	static final Logger LOG = Logger.getAnonymousLogger();
	private static final Logger logger = LOG;

	/** A logged in user: name, permission level and CORBA token. */
	static final class Session {
		final String user;
		final int level;
		final String token;

		Session(String user, int level, String token) {
			this.user = user;
			this.level = level;
			this.token = token;
		}
	}

	private final StandInRegistry registry;
	private final StandInUsers users;
	private final StandInEntity control;
	private final String nameServiceIOR;
	private final HttpServer server;
	private final HttpServer secureServer;
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** Tokens of users who authenticate on each request (HTTP basic authentication). */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final Deque<String> log = new ArrayDeque<>();
	private final Handler logHandler;
	/** The issuer of the client certificates that log in (client-certificate mode), or null. */
	private final X509Certificate clientIssuer;

	/**
	 * @param secureAddress where to serve HTTPS too (with a self-signed certificate made at
	 *        start), or null
	 */
	public StandInWeb(InetSocketAddress address, InetSocketAddress secureAddress, StandInRegistry registry, StandInUsers users, StandInEntity control, String nameServiceIOR) throws IOException, GeneralSecurityException, InterruptedException {
		this.registry = registry;
		this.users = users;
		this.control = control;
		this.nameServiceIOR = nameServiceIOR;
		this.logHandler = new Handler() {
			@Override public void publish(LogRecord record) {
				if (isLoggable(record))
					synchronized (log) {
						log.addLast(getFormatter().format(record).trim());
						while (log.size() > LOG_LINES)
							log.removeFirst();
					}
			}
			@Override public void flush() {}
			@Override public void close() {}
		};
		logHandler.setFormatter(new SimpleFormatter());
		logHandler.setLevel(Level.INFO);
		LOG.addHandler(logHandler);
		String issuer = System.getProperty("standin.clientca", "");
		if (issuer.isEmpty()) {
			clientIssuer = null;
		} else {
			try (InputStream in = Files.newInputStream(Paths.get(issuer))) {
				clientIssuer = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
			}
			// a server that logs in by certificate asks every client for one
			registry.put("/netacq/server/security_access_mode", "1");
		}
		server = start(HttpServer.create(address, 50));
		if (secureAddress == null) {
			secureServer = null;
		} else {
			HttpsServer https = HttpsServer.create(secureAddress, 50);
			https.setHttpsConfigurator(new HttpsConfigurator(selfSigned(secureAddress.getAddress())) {
				@Override public void configure(HttpsParameters params) {
					SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
					// wanted, not needed: a request without a certificate gets its 403
					ssl.setWantClientAuth(clientIssuer != null);
					// TLS 1.2: the client's keys in its NSS store sign no RSA-PSS, which TLS 1.3 needs to prove a certificate
					if (clientIssuer != null)
						ssl.setProtocols(new String[] {"TLSv1.2"});
					params.setSSLParameters(ssl);
				}
			});
			secureServer = start(https);
		}
	}

	private HttpServer start(HttpServer http) {
		http.createContext("/", this::handle);
		http.createContext("/cgi-bin/passwd.cgi", this::passwd);
		http.setExecutor(daemons("StandInWeb"));
		http.start();
		return http;
	}

	/** Threads for a web server that do not keep the JVM running. */
	static java.util.concurrent.Executor daemons(String name) {
		return java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		});
	}

	/** A key and self-signed certificate for the address, made by the JDK's keytool. */
	private SSLContext selfSigned(InetAddress host) throws IOException, GeneralSecurityException, InterruptedException {
		Path dir = Files.createTempDirectory("standin");
		Path store = dir.resolve("standin.p12");
		byte[] secret = new byte[16];
		random.nextBytes(secret);
		char[] password = java.util.HexFormat.of().formatHex(secret).toCharArray();
		try {
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
				"-dname", "CN=" + host.getHostAddress(), "-ext", "SAN=ip:" + host.getHostAddress() + ",dns:localhost",
				"-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", new String(password), "-keypass", new String(password))
				.redirectErrorStream(true).start();
			keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed to make the certificate");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				keys.load(in, password);
			}
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			TrustManagerFactory trust = null;
			if (clientIssuer != null) {
				KeyStore issuers = KeyStore.getInstance("PKCS12");
				issuers.load(null, null);
				issuers.setCertificateEntry("issuer", clientIssuer);
				trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trust.init(issuers);
			}
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), trust == null ? null : trust.getTrustManagers(), null);
			return context;
		} finally {
			Files.deleteIfExists(store);
			Files.delete(dir);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** @return the HTTPS port, or -1 if there is none */
	public int getSecurePort() {
		return secureServer == null ? -1 : secureServer.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
		if (secureServer != null)
			secureServer.stop(0);
		LOG.removeHandler(logHandler);
	}

	// ---------------------------------------------------------------- requests

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// a request sent through a proxy names the whole URL; only its path and query count
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod()))
				query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if ((byCertificate() || Boolean.getBoolean("standin.encrypt")) && !(exchange instanceof HttpsExchange) && secureServer != null) {
				// a certificate, or an encrypted API, comes over HTTPS only: plain HTTP is sent there
				encrypted(exchange);
				return;
			}
			switch (path == null || path.isEmpty() ? "/" : path) {
			case "/": home(exchange, query); break;
			case "/logout": logout(exchange); break;
			case "/natestp.txt": permission(exchange); break;
			case "/token.txt": token(exchange); break;
			case "/nsior.txt": nameService(exchange); break;
			case "/sshkey.txt": sshKey(exchange); break;
			case "/config/naregedt.htm": registry(exchange, query); break;
			case "/config/nareboot.htm": reboot(exchange, query); break;
			case "/nalog.html": systemLog(exchange, query); break;
			case "/nastatus.html": status(exchange); break;
			case "/pba-probe": probe(exchange); break;
			case "/css/banner.css": banner(exchange); break;
			case "/config/example.htm": example(exchange); break;
			case "/config/maps.htm": maps(exchange); break;
			default: send(exchange, 404, "text/html", page("404 Not Found", "<p>" + escape(path) + " was not found.</p>"));
			}
		} catch (RuntimeException e) {
			logger.log(Level.WARNING, "request failed: " + exchange.getRequestURI(), e);
			send(exchange, 500, "text/html", page("500 Internal Server Error", escape(e.toString())));
		} finally {
			exchange.close();
		}
	}

	/**
	 * The session of the request: its session cookie's, else the user of its basic authentication
	 * when it has one (none if that is wrong), else the anonymous full access a server grants
	 * while its security access mode is 0; null if none.
	 */
	private Session session(HttpExchange exchange) {
		Session known = cookieSession(exchange);
		return known != null ? known : basicSession(exchange);
	}

	/** Whether the server logs in by client certificate only (the client-certificate mode). */
	private boolean byCertificate() {
		return clientIssuer != null && isSecured();
	}

	/**
	 * The session of the request's client certificate (client-certificate mode): the user its CN
	 * names, or null without a certificate or such a user.
	 */
	private Session certificateSession(HttpExchange exchange) {
		if (!(exchange instanceof HttpsExchange))
			return null;
		try {
			Certificate[] chain = ((HttpsExchange) exchange).getSSLSession().getPeerCertificates();
			String user = KeyStoreManager.getCommonName((X509Certificate) chain[0]);
			int level = users.permission(user);
			return level < 0 ? null : new Session(user, level, tokens.computeIfAbsent(user, this::newToken));
		} catch (SSLPeerUnverifiedException e) {
			return null;
		}
	}

	/**
	 * The session of the request's basic authentication (none if that is wrong), else the
	 * anonymous access of security access mode 0; null if none. Session cookies do not count.
	 */
	private Session basicSession(HttpExchange exchange) {
		if (byCertificate())
			return certificateSession(exchange);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			String[] credentials;
			try {
				credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			} catch (IllegalArgumentException e) {
				return null;
			}
			int level = users.authenticate(credentials[0], credentials.length > 1 ? credentials[1] : "");
			return level < 0 ? null : new Session(credentials[0], level, tokens.computeIfAbsent(credentials[0], this::newToken));
		}
		return isSecured() ? null : new Session(null, 3, null);
	}

	/** The session of the request's session cookie, or null. */
	private Session cookieSession(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1]))
					return sessions.get(pair[1]);
			}
		return null;
	}

	/**
	 * Whether a CORBA request with this authorization (see StandInSecurity) is accepted: a session
	 * id, a token handed out, or the basic authorization of a user; no authorization only while
	 * the server is open to anyone.
	 */
	boolean accepts(String authorization) {
		if (authorization == null || authorization.isEmpty())
			return !isSecured();
		if (sessions.containsKey(authorization) || tokens.containsValue(authorization))
			return true;
		for (Session session : sessions.values())
			if (authorization.equals(session.token))
				return true;
		try {
			String[] credentials = new String(Base64.getDecoder().decode(authorization), StandardCharsets.UTF_8).split(":", 2);
			return credentials.length == 2 && users.authenticate(credentials[0], credentials[1]) >= 0;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private boolean isSecured() {
		String mode = registry.get("/netacq/server/security_access_mode");
		return mode != null && !mode.trim().equals("0");
	}

	private String newToken(String user) {
		byte[] secret = new byte[12];
		random.nextBytes(secret);
		String plain = user + ":" + Base64.getEncoder().encodeToString(secret);
		return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Answers 401 with the login form (403 in the client-certificate mode) when the request has
	 * no session; returns the session otherwise.
	 */
	private Session require(HttpExchange exchange) throws IOException {
		Session session = session(exchange);
		if (session == null)
			refuse(exchange);
		return session;
	}

	private void refuse(HttpExchange exchange) throws IOException {
		if (byCertificate())
			send(exchange, 403, "text/html", page("403 Forbidden", "<p>A client certificate issued by "
				+ escape(clientIssuer.getSubjectX500Principal().getName()) + " is required.</p>"));
		else
			send(exchange, 401, "text/html", loginForm("Log in to continue."));
	}

	private void home(HttpExchange exchange, Map<String, String> form) throws IOException {
		// in the client-certificate mode the certificate logs in (a session as a password's), the form does not
		boolean certificateLogin = byCertificate() && !form.containsKey("logout") && cookieSession(exchange) == null;
		Session certified = certificateLogin ? certificateSession(exchange) : null;
		if (certificateLogin && certified == null) {
			logger.log(Level.INFO, "login without a client certificate refused");
			refuse(exchange);
			return;
		}
		if (certified != null || ("Login".equals(form.get("login")) && !byCertificate())) {
			String user = certified != null ? certified.user : form.getOrDefault("httpd_username", "");
			int level = certified != null ? certified.level : users.authenticate(user, form.getOrDefault("httpd_password", ""));
			if (level < 0) {
				logger.log(Level.INFO, "login of {0} refused", user);
				send(exchange, 401, "text/html", loginForm("Login failed: wrong user name or password."));
				return;
			}
			byte[] id = new byte[16];
			random.nextBytes(id);
			String sessionId = java.util.HexFormat.of().formatHex(id);
			sessions.put(sessionId, new Session(user, level, newToken(user)));
			logger.log(Level.INFO, certified != null ? "{0} logged in with a client certificate" : "{0} logged in", user);
			exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/; HttpOnly");
			send(exchange, 200, "text/html", homePage(user));
			return;
		}
		if (form.containsKey("logout")) {
			logout(exchange);
			return;
		}
		// the home page is the login form: a login there is a session of its own (with a token of
		// its own, ended by logging out), so basic authentication does not open it
		Session session = cookieSession(exchange);
		if (session == null && !isSecured())
			session = new Session(null, 3, null);
		if (session == null)
			send(exchange, 401, "text/html", loginForm("Log in to continue."));
		else
			send(exchange, 200, "text/html", homePage(session.user));
	}

	/** Moves an HTTP page to HTTPS: the server's Encrypt API option (StandIn --encrypt true) and the client-certificate mode. */
	private void encrypted(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? exchange.getLocalAddress().getAddress().getHostAddress() : host.replaceFirst(":\\d+$", "");
		exchange.getResponseHeaders().set("Location", "https://" + host
			+ (getSecurePort() == 443 ? "" : ":" + getSecurePort()) + exchange.getRequestURI().getRawPath()
			+ (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
		send(exchange, 301, "text/html", page("301 Moved Permanently", "<p>Use HTTPS.</p>"));
	}

	private void logout(HttpExchange exchange) throws IOException {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
					Session session = sessions.remove(pair[1]);
					if (session != null)
						logger.log(Level.INFO, "{0} logged out", session.user);
				}
			}
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
		send(exchange, 200, "text/html", loginForm("Logged out."));
	}

	/**
	 * The permission level of the request's basic authentication: the client sends none to learn
	 * whether the server requires a login, so the session cookie does not count here.
	 */
	private void permission(HttpExchange exchange) throws IOException {
		Session session = basicSession(exchange);
		if (session == null)
			refuse(exchange);
		else if (users.mustChange(session.user))
			// a user flagged to change the password gets the change page instead (see StandInUsers)
			send(exchange, 200, "text/html", page("Change Password", "<p>Change the password of " + escape(session.user) + " to continue.</p>"));
		else
			send(exchange, 200, "text/plain", session.level + "\n");
	}

	/**
	 * The password change the client posts: a JSON object with username, oldpassword and
	 * newpassword; refused (401) unless the old password is the user's.
	 */
	private void passwd(HttpExchange exchange) throws IOException {
		try (JsonReader reader = Json.createReader(exchange.getRequestBody())) {
			JsonObject change = reader.readObject();
			String user = change.getString("username", "");
			if (users.authenticate(user, change.getString("oldpassword", "")) < 0) {
				send(exchange, 401, "application/json", "{\"error\":\"wrong user name or password\"}");
				return;
			}
			users.ChangePassword(user, change.getString("newpassword"));
			logger.log(Level.INFO, "password of {0} changed", user);
			send(exchange, 200, "application/json", "{}");
		} catch (NA_Exception | RuntimeException e) {
			send(exchange, 400, "application/json", Json.createObjectBuilder().add("error", e.toString()).build().toString());
		} finally {
			exchange.close();
		}
	}

	private void token(HttpExchange exchange) throws IOException {
		Session session = require(exchange);
		if (session == null)
			return;
		// a login session is itself the CORBA credential (its id); tokens are for basic authentication,
		// and in the SSH tunnel mode name a login session's user too, whom the client logs in over SSH
		if (session.token == null || cookieSession(exchange) != null && System.getProperty("standin.sshkey", "").isEmpty())
			send(exchange, 404, "text/html", page("404 Not Found", "<p>No token for anonymous access or a login session.</p>"));
		else
			send(exchange, 200, "text/plain", session.token + "\n");
	}

	private void nameService(HttpExchange exchange) throws IOException {
		if (require(exchange) != null)
			send(exchange, 200, "text/plain", nameServiceIOR + "\n");
	}

	/** The private key a user logs in with over SSH in the SSH tunnel mode (StandIn --sshkey). */
	private void sshKey(HttpExchange exchange) throws IOException {
		String file = System.getProperty("standin.sshkey", "");
		if (require(exchange) == null)
			return;
		if (file.isEmpty())
			send(exchange, 404, "text/html", page("404 Not Found", "<p>No SSH tunnel mode.</p>"));
		else
			send(exchange, 200, "text/plain", Files.readString(Paths.get(file)));
	}

	/**
	 * The HTTP registry as com.sybero.SybeRo.Registry uses it: RegField (a key such as
	 * \netacq\server\network\0\ip), OperationRadio (Read, Write, Create, Delete, List), RegValue
	 * and optionally Reboot.
	 */
	private void registry(HttpExchange exchange, Map<String, String> form) throws IOException {
		Session session = require(exchange);
		if (session == null)
			return;
		String field = form.get("RegField");
		String operation = form.getOrDefault("OperationRadio", "");
		if (field == null) {
			send(exchange, 200, "text/html", page("Registry Editor",
				"<form method=\"get\" action=\"/config/naregedt.htm\">Key <input name=\"RegField\" value=\"\\netacq\\server\\\"> Value <input name=\"RegValue\">"
				+ " <input type=\"radio\" name=\"OperationRadio\" value=\"Read\" checked>Read <input type=\"radio\" name=\"OperationRadio\" value=\"List\">List"
				+ " <input type=\"radio\" name=\"OperationRadio\" value=\"Write\">Write <input type=\"radio\" name=\"OperationRadio\" value=\"Create\">Create"
				+ " <input type=\"radio\" name=\"OperationRadio\" value=\"Delete\">Delete <input type=\"submit\" value=\"Submit\"></form>"));
			return;
		}
		String key = StandInRegistry.normalize(field);
		boolean reading = operation.equals("Read") || operation.equals("List");
		int needed = key.startsWith(USERS) ? 3 : reading ? 1 : 2;
		String result;
		try {
			if (session.level < needed)
				throw new NA_Exception(-1, "permission denied");
			switch (operation) {
			case "Read": result = registry.GetString(key, false); break;
			case "List": result = String.join("\n", registry.GetList(key)); break;
			case "Write": registry.SetString(key, form.getOrDefault("RegValue", "")); result = ""; break;
			case "Create": registry.CreateString(key, form.getOrDefault("RegValue", "")); result = ""; break;
			case "Delete": registry.Remove(key); result = ""; break;
			default: throw new NA_Exception(-1, "unknown operation " + operation);
			}
		} catch (NA_Exception e) {
			send(exchange, 200, "text/html", page("Registry Editor", "<p>Regedit attempt failed: " + escape(e.sMsg) + "\n</p>"));
			return;
		}
		if (!reading && form.containsKey("Reboot"))
			command("Reboot");
		send(exchange, 200, "text/html", page("Registry Editor",
			"<p>Regedit operation successful</p><pre>" + escape(result) + "\n</pre>"));
	}

	private void reboot(HttpExchange exchange, Map<String, String> query) throws IOException {
		Session session = require(exchange);
		if (session == null)
			return;
		if (session.level < 2) {
			send(exchange, 200, "text/html", page("Reboot", "<p>Reboot failed: permission denied.</p>"));
			return;
		}
		String command = "1".equals(query.get("Restart")) ? "Restart" : "Reboot";
		command(command);
		send(exchange, 200, "text/html", page("Reboot", "<p>" + command + " requested.</p>"));
	}

	private void command(String command) {
		try {
			control.child("system").CommandEntity(command);
		} catch (NA_Exception e) {
			logger.log(Level.WARNING, "{0} failed: {1}", new Object[] {command, e.sMsg});
		}
	}

	private void systemLog(HttpExchange exchange, Map<String, String> query) throws IOException {
		if (require(exchange) == null)
			return;
		StringBuilder lines = new StringBuilder();
		synchronized (log) {
			if (query.containsKey("Clear"))
				log.clear();
			for (String line : log)
				lines.append(escape(line)).append('\n');
		}
		send(exchange, 200, "text/html", page("System Log", "<PRE>\n" + lines + "</PRE>"));
	}

	private void status(HttpExchange exchange) throws IOException {
		if (require(exchange) == null)
			return;
		StringBuilder rows = new StringBuilder("<table>");
		StandInEntity system = control.child("system");
		org.omg.CORBA.IntHolder generation = new org.omg.CORBA.IntHolder();
		com.sybero.CORBA.NA_CONTROL.NA_StatusDescription[] names = system.GetStatusDescriptions(0, generation);
		try {
			com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] values = system.GetStatusValues(0, generation.value);
			for (int i = 0; i < names.length; i++)
				rows.append("<tr><td>").append(escape(names[i].Name)).append("</td><td>").append(StandInEntity.format(values[i])).append("</td></tr>");
		} catch (com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration e) {
			// the generation was just read: cannot happen
		}
		rows.append("<tr><td>state</td><td>").append(escape(system.GetEntityState())).append("</td></tr></table>");
		send(exchange, 200, "text/html", page("Status", rows.toString()));
	}

	/** A server with pre-boot authentication answers the probe; this one only when its registry enables it. */
	private void probe(HttpExchange exchange) throws IOException {
		if ("true".equalsIgnoreCase(String.valueOf(registry.get("/netacq/server/security/pba/enable")).trim()))
			send(exchange, 200, "text/html", page("Pre-boot authentication", "<p>Pre-boot authentication is enabled.</p>"));
		else
			send(exchange, 404, "text/html", page("404 Not Found", "<p>No pre-boot authentication.</p>"));
	}

	/** The page of a configuration screen: its applet tag names ExampleApplet, in the form servers of version 8 and later write. */
	private void example(HttpExchange exchange) throws IOException {
		if (require(exchange) != null)
			send(exchange, 200, "text/html", page("Example Configuration", "<div id=\"configAppletWindow\"><applet id=\"configApplet\""
				+ " code=\"" + ExampleApplet.Host.class.getName() + ".class\" archive=\"/config/jconfig/example.jar\" style=\"width: 720px; height: 480px\">"
				+ "<param name=\"title\" value=\"Example Configuration\"></applet></div>"));
	}

	/** The page of the telemetry map editor: its applet tag names TelemetryMapApplet. */
	private void maps(HttpExchange exchange) throws IOException {
		if (require(exchange) != null)
			send(exchange, 200, "text/html", page("Telemetry Maps", "<div id=\"configAppletWindow\"><applet id=\"configApplet\""
				+ " code=\"" + TelemetryMapApplet.Host.class.getName() + ".class\" archive=\"/config/jconfig/maps.jar\" style=\"width: 900px; height: 600px\">"
				+ "<param name=\"title\" value=\"Telemetry Maps\"></applet></div>"));
	}

	private void banner(HttpExchange exchange) throws IOException {
		send(exchange, 200, "text/css", ".securityBanner {\n  display: "
			+ ("true".equalsIgnoreCase(String.valueOf(registry.get("/netacq/server/security/banner/enable")).trim()) ? "block" : "none")
			+ ";\n  background: #FFFFE0;\n  text-align: center;\n  width: 100%;\n}\n");
	}

	// ---------------------------------------------------------------- pages

	private static String loginForm(String message) {
		// the client recognizes the form by "form ... method ... post ... login" on one line
		return page("Login", "<p>" + escape(message) + "</p>\n"
			+ "<form name=\"login\" method=\"post\" action=\"/\"><input type=\"text\" name=\"httpd_username\"> <input type=\"password\" name=\"httpd_password\"> <input type=\"submit\" name=\"login\" value=\"Login\"></form>");
	}

	/** The home page: the groups and links the registry holds under its homepage key. */
	private String homePage(String user) {
		StringBuilder body = new StringBuilder();
		body.append("<p>").append(user == null ? "Open access" : "Logged in as " + escape(user)).append("</p>\n");
		String[] groups = registry.list(HOMEPAGE + "/groups");
		String[] links = registry.list(HOMEPAGE + "/links");
		for (String group : groups == null ? new String[0] : groups) {
			body.append("<h2>").append(escape(String.valueOf(registry.get(HOMEPAGE + "/groups/" + group + "/name")))).append("</h2>\n<ul>\n");
			for (String link : links == null ? new String[0] : links) {
				String root = HOMEPAGE + "/links/" + link;
				if (group.equals(registry.get(root + "/group")))
					body.append("<li><a href=\"").append(escape(String.valueOf(registry.get(root + "/link")))).append("\">")
						.append(escape(String.valueOf(registry.get(root + "/name")))).append("</a></li>\n");
			}
			body.append("</ul>\n");
		}
		body.append("<form method=\"post\" action=\"/logout\"><input type=\"submit\" name=\"logout\" value=\"Log Out\"></form>");
		return page(String.valueOf(registry.get("/netacq/server/systemid")), body.toString());
	}

	private static String page(String title, String body) {
		return "<html><head><title>" + escape(title) + "</title><link rel=\"stylesheet\" href=\"/css/banner.css\"></head>\n<body>\n"
			+ "<h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Each pair is decoded before it is split at its first '=', so pairs whose '=' is encoded
	 * too (as com.sybero.net.HttpUtils.ParamBuilder sends them) are read as well.
	 */
	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query != null && !query.isEmpty())
			for (String pair : query.split("&")) {
				String[] kv = URLDecoder.decode(pair, StandardCharsets.UTF_8).split("=", 2);
				map.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		return map;
	}

	static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
