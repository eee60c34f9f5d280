/*
 * Acts as the window object given to applet code that asks for JavaScript access, and answers only
 * a small set of requests: cookie reads and writes, credential lookups, permission queries, logout
 * and a restricted-page check. Each request finds the connected server lazily. getApplet wraps the
 * container in an AppletShim, and getServer asks that shim's applet context for the server. When
 * the context is not a ServerContext, the server is null and every path falls back to a neutral
 * answer. Cookies are kept under the server's hostname, or under "global" when there is no server.
 */
package netscape.javascript;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.CertificateCredentials;
import com.sybero.desktop.ui.InternalAppletFrame;
import com.sybero.desktop.util.PageLink;
import com.sybero.desktop.util.applet.AppletDescriptor;
import com.sybero.desktop.util.applet.AppletShim;
import com.sybero.desktop.util.cookies.DesktopCookieManager;
import com.sybero.util.Authenticator;
import com.sybero.util.Base64;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieFormat;

import java.applet.AppletContext;
import java.awt.Container;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import javax.security.auth.AuthPermission;

/**
 * JavaScript handling.
 */
public class DesktopJSObject extends JSHandler {

    private static final String COOKIE = "cookie";
    private static final String DOCUMENT = "document";
    private static final String WINDOW = "window";

    /**
     * Name of the pseudo-cookie that readCookies puts first; it carries the Basic authorization
     * value for the current server.
     */
    private static final String CREDENTIALS_TOKEN = "cred";

    /**
     * Parses the cookie text in setMember; each handler object has its own instance.
     */
    private final CookieFormat format = new CookieFormat();

    /**
     * Created on first use by the synchronized getApplet and reused afterwards.
     */
    private AppletShim shim = null;

    protected DesktopJSObject(Container container) {
	super(container);
    }

    /**
     * Evaluate a script. Only cookie lookups are supported.
     *
     * @param script the script text
     * @return the result of the evaluation, or null if the script is not supported
     * @throws JSException
     */
    @Override
    public Object eval(String script) throws JSException {

	if (script != null) {
	    // Lowercased copy, so matching ignores case: "$.Cookie('x')" becomes "$.cookie('x')" and
	    // takes the first branch.
	    String s = script.toLowerCase();

	    String result;
	    // matches must cover the whole string, so only scripts that start with "$.cookie" get the
	    // bare authorization value. Any other script that mentions cookie, such as
	    // "document.cookie", gets the full cookie string built by readCookies.
	    if (s.matches("\\$\\.cookie.*")) {
		result = getAuthorizationPayload();
	    }
	    else if (s.contains(COOKIE)) {
		result = readCookies();
	    }
	    else {
		result = null;
	    }
	    return result;
	}
	else {
	    return null;
	}
    }

    /**
     * Get the value of a named member.
     */
    @Override
    public Object getMember(String name) throws JSException {

        // Names are compared with case here, unlike in eval. An unknown name returns this same
        // object, so chained lookups such as window then document keep reaching this handler.
        switch (name) {

            case COOKIE:
                return readCookies();

            default:
                return this;

        } // switch
    }

    /**
     * Parses text in the form Date.toString produces: day name, month name, day, time, zone and
     * year.
     */
    private static final SimpleDateFormat ConverterFormat;
    static {
	ConverterFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
    }

    /**
     * Target expiry form for stored cookies: short day name, day, numeric month, four-digit year
     * and time, with no zone.
     */
    private static final SimpleDateFormat CookieDateFormat;
    static {
	CookieDateFormat = new SimpleDateFormat("E, d-MM-yyyy HH:mm:ss");
    }

    /**
     * Set the value of a named member.
     */
    @Override
    public void setMember(String name, Object value) throws JSException {

	switch (name) {

            case COOKIE:

                if (value != null) {
		    // A null value skips the whole block, so nothing is written.
		    DesktopCookieManager manager = DesktopCookieManager.getDefault();

		    String cookieText = String.valueOf(value);
		    // The split is used only to find the expiry. The text that gets parsed and stored is
		    // the original cookie text, with at most the date replaced.
		    String[] parts = cookieText.split(";");

		    // The second part may carry a time value; convert it to the
		    // cookie date form if it is not already in that form.
		    if(parts.length > 1) {
			// Only the second segment is examined. In "a=1; expires=..." the date is checked,
			// while in "a=1; path=/; expires=..." it is passed through unchanged.
			String[] expiration = parts[1].split("=");
			if(expiration.length > 1 && expiration[0].trim().equalsIgnoreCase("expires")) {
			    String timeString = expiration[1];

			    try {
				// check for an already valid cookie date
				CookieDateFormat.parse(timeString);

			    } catch (ParseException e) {
				// not a cookie date, try the converter date form
				try {
				    Date date = ConverterFormat.parse(timeString);

				    // replace the converter date with the cookie date
				    cookieText =
					cookieText.replace(timeString, CookieDateFormat.format(date));

				} catch (ParseException ex) {
				    // If the date fits neither form, no cookie is written and the caller gets a
				    // JSException.
				    throw new JSException("Failed to convert cookie time.");
				}
			    }
			}
		    }

		    // Parse the received string into a Cookie
		    Cookie cookie = format.parse(cookieText);

		    // Call the storage mechanism that knows how to store the cookie
                    manager.write(getContext(), cookie);
                }
                break;

            // Writes to window, to document and to any other name are accepted and have no effect.
            case WINDOW:
                break;

            case DOCUMENT:
                break;

            default:
                break;
        } // switch
    }

    /**
     * Call a named function.
     */
    @Override
    public Object call(String methodName, Object... args) throws JSException {

        Object result = null;

        // A null method name returns null and writes no log entry.
        if (methodName == null) {
        }
        else {
	    // One log entry is built for each call and emitted at the end together with the result, or
	    // with "<void>" when the result is null.
	    LogMessageBuilder builder =
		LogMessageBuilder.create(LevelInfo.JAVASCRIPT).context("javascript").debug().operation("call").add("method", methodName);
            // This outer switch compares with case, so only the exact name "setmodified" is
            // skipped. The inner switch lowercases, so "getUserName" and "getusername" behave
            // alike. Names that match neither switch return null.
            switch (methodName) {

                case "setmodified":
                    // nothing to do
		    break;

                default :

		    GenesisServer server = getServer();
		    Optional.ofNullable(server).ifPresent(possible -> builder.add(possible));

		    try {
                        switch (methodName.toLowerCase()) {

                            case "getpasswordauthentication":
				result = getPasswordAuthentication(server);
				break;

			    case "getauthpermission":

				// Without a server the permission is NONE. getOrDefault also turns any enum value
				// missing from the table into NONE.
				Authenticator.Permission permission =
				    (server == null) ? Authenticator.Permission.NONE : server.getPermissions();
				result = perms.getOrDefault(permission, NONE);
				break;

			    case "changecredentials":

				// args[0] must be Base64 text of "user:password". If it fails to decode or has no
				// colon, the current authentication is kept, and exceptions are logged rather than
				// thrown.
				if (server != null && args.length > 0) {

                                    String credentialText = String.valueOf(args[0]);

				    try {
					PasswordAuthentication authentication = convert(credentialText);
					if (authentication != null) {
					    server.setAuthentication(authentication);
					}
				    }
				    catch (Exception e) {
					builder.error(e);
				    }
				}
				break;

			    case "getusername":
				result = (server == null) ? "" : server.getUsername();
				break;

			    case "enablecertificateauthentication" :
                            // Both names log out of the server and raise the log entry to warning
                            // level.
                            case "logout":
				if (server != null) {
				    builder.level(Level.WARNING);
				    server.doLogout();
				}
				break;

                            case "isrestrictedpage":
				// The result is the page link's hintRestricted value, which defaults to false. It
				// stays null when the context is not an InternalAppletFrame, has no descriptor, or
				// has no link for the page.
				AppletContext appletContext = getApplet().getAppletContext();
				if (appletContext instanceof InternalAppletFrame) {
				    InternalAppletFrame frame = (InternalAppletFrame) appletContext;
				    AppletDescriptor appletDescriptor = frame.getAppletDescriptor();
				    if (appletDescriptor == null) {
					builder.message("no applet desriptor");
				    }
				    else {
					String relativePage = appletDescriptor.getRelativePage();
					PageLink.PageInfo info = (server == null) ? null : server.getLink(relativePage);
					if (info == null) {
					    builder.message("no link for URLs " + Arrays.toString(appletDescriptor.getURLs().toArray()));
					}
					else {
					    result = info.getValue("hintRestricted", false);
					}
				    }
				}
				break;
                        }
                    }
		    catch (RuntimeException ex) {
			// A runtime failure in any branch is logged, and the call returns whatever result held
			// before the failure.
			builder.error(ex);
                    }
                    break;
            }

	    if (result == null) {
		builder.add("result", "<void>");
	    }
	    else {
		builder.add("result", result);
	    }
	    builder.log();
        }

        return result;
    }

    /**
     * Maps the permissions of an Authenticator to the equivalent classes
     * used for expressing Java permissions.
     *
     * @see com.sybero.util.Authenticator.Permission
     */
    private static final AuthPermission NONE = new AuthPermission(Authenticator.Permission.NONE.toString());
    /**
     * Each AuthPermission is named after its enum constant's toString text; the table is
     * unmodifiable once built.
     */
    private static final Map<Authenticator.Permission,AuthPermission> perms;
    static {
	Map<Authenticator.Permission,AuthPermission> maps =
	    new EnumMap<>(Authenticator.Permission.class);
	maps.put(Authenticator.Permission.NONE, NONE);
	maps.put(Authenticator.Permission.READ_ONLY, new AuthPermission(Authenticator.Permission.READ_ONLY.toString()));
	maps.put(Authenticator.Permission.READ_WRITE, new AuthPermission(Authenticator.Permission.READ_WRITE.toString()));
	maps.put(Authenticator.Permission.READ_WRITE_MANAGE, new AuthPermission(Authenticator.Permission.READ_WRITE_MANAGE.toString()));

	perms = Collections.unmodifiableMap(maps);
    }

    /**
     * Remove a named member.
     */
    @Override
    public void removeMember(String name) throws JSException {
    }

    /**
     * Get the value of an indexed member.
     */
    @Override
    public Object getSlot(int index) throws JSException {
        return null;
    }

    /**
     * Set the value of an indexed member.
     */
    @Override
    public void setSlot(int index, Object value) throws JSException {
    }

    /**
     * Get a printable version (a String) to describe this object.
     */
    @Override
    public String toString() {
        // Creates the applet shim if it does not exist yet.
        return "JavaScipt handling for " + getApplet().getAppletStub().getDocumentBase();
    }

    /**
     * Return the applet
     */
    private synchronized AppletShim getApplet() {
        // Lazy creation inside a synchronized method, so concurrent callers share a single shim.
        if (shim == null)
            shim = new AppletShim(getContainer());
        return shim;
    }

    /**
     * Get the server that this JavaScript is associated with
     */
    private GenesisServer getServer() {

	GenesisServer server = null;

	AppletShim applet = getApplet();
	try {
            AppletContext appletContext = applet.getAppletContext();
            if (appletContext != null) {
                // Only a ServerContext supplies a server. Any other non-null context is logged at
                // warning level with its class and yields null, while a null context yields null
                // without a log entry.
                if (appletContext instanceof ServerContext) {
                    server = ((ServerContext)appletContext).getServer();
		    if (server == null) {
			LogMessageBuilder.create(LevelInfo.JAVASCRIPT.level(Level.WARNING)).operation("appletContext.getServer").add("server", "null").debug().log();
		    }
		}
		else {
		    LogMessageBuilder.create(LevelInfo.JAVASCRIPT.level(Level.WARNING)).operation("getAppletContext").add("getAppletContext", (appletContext == null) ? "null" : (Object) appletContext.getClass()).debug().log();
		}
	    }
	}
	catch (RuntimeException ex) {
	    // Any runtime failure while finding the server is logged and treated as having no server.
	    LogMessageBuilder.create(LevelInfo.JAVASCRIPT.level(Level.WARNING)).operation("server").error(ex).debug().log();
	    server = null;
	}

	return server;
    }

    /**
     * Get the password agreed on for this connection
     */
    private PasswordAuthentication getPasswordAuthentication(GenesisServer server) {

	// This is the value returned when there is no server, or when the authentication type is
	// neither Password nor Certificate.
	PasswordAuthentication authentication = NullCredentials.Singleton.getAuthentication();

	if (server != null) {

	    PasswordAuthentication serverAuthentication = server.getAuthentication();

            // Check if the server has a current session.
	    if (server.session().isPresent()) {

		// With a live session, the username comes from server.getUsername and is paired with the
		// stored password.
		authentication =
		    new PasswordAuthentication(server.getUsername(), serverAuthentication.getPassword());

	    }
	    else {

		AuthenticationType authenticationType = server.getAuthenticationType();
		switch (authenticationType) {

		    case Password:
			authentication = serverAuthentication;
			break;

		    case Certificate:
			authentication =
			    new PasswordAuthentication(server.getUsername(), serverAuthentication.getPassword());
			break;

		    default:
			// do nothing, NullCredentials is returned by default
			break;
		}
	    }
        }

	return authentication;
    }

    /**
     * Convert the PasswordAuthentication into a javascript payload string.  It is up
     * to the consumer of this authentication to include it correctly.
     */
    private String getAuthorizationPayload() {

	GenesisServer server = getServer();
	PasswordAuthentication authentication = getPasswordAuthentication(server);
	// convert gives back the store's default credentials when the authentication is the default
	// one or certificate-based; otherwise it builds new credentials from the name and password.
	Credentials.BasicAuthCredentials converted = convert(authentication);
	return converted.getAuthorization();
    }

    private String readCookies() throws JSException {

		 List<Cookie> cookies = DesktopCookieManager.getDefault().read(getContext());

		 StringBuilder builder = new StringBuilder();

	// With a server and one cookie a=1, the result is "cred=<payload>;a=1;". With no server and no
	// cookies, the result is ";".
	if (getServer() != null) {
			String authorizationPayload = getAuthorizationPayload();
			builder.append(CREDENTIALS_TOKEN).append("=").append(authorizationPayload);
		}

		cookies.forEach((cookie) -> {
			builder.append(';')
			.append(cookie.getName()).append("=").append(cookie.getContent());
		});

		builder.append(';');

		return builder.toString();
    }

    /**
     * Returns a context string that can be used to identify a server
     */
    private String getContext() {
	// "global" is the shared cookie key used when no server can be found.
	String context = "global";

	GenesisServer server = getServer();
	if (server != null) {
	    context = server.getHostname();
	}

	return context;
    }

    /**
     * Convert a PasswordAuthentication instance to a Credentials.BasicAuthCredentials subclass.
     */
    private static Credentials.BasicAuthCredentials convert(PasswordAuthentication authentication) {

	UsernamePasswordCredentials defaultPasswordCredentials =
	    CredentialsStore.getDefaultPasswordCredentials();

	// Explicit user credentials become new UsernamePasswordCredentials, and the other cases keep
	// the store default. The result is then cast to the Basic form.
	if (!CredentialsStore.isDefaultPasswordAuth(authentication)
		&& !CertificateCredentials.isCertificateCredentials(authentication)) {
	    defaultPasswordCredentials =
		new UsernamePasswordCredentials(authentication.getUserName(), new String(authentication.getPassword()));
	}

	return (Credentials.BasicAuthCredentials) defaultPasswordCredentials;
    }

    /**
     * Convert a base64 encoded String into a PasswordAuthentication instance
     */
    private static PasswordAuthentication convert(String encoded) {

	PasswordAuthentication authentication = null;

	try {
	    // Decoded with the platform default charset. Splitting at the first colon lets the
	    // password contain colons: "u:p:q" gives user "u" and password "p:q". Text with no colon
	    // gives null.
	    String decoded = new String(Base64.decode(encoded));
	    int index = decoded.indexOf(':');
	    if (index >= 0 && index < decoded.length()) {
		String user = decoded.substring(0, index);
		String password = decoded.substring(index+1);
		authentication = new PasswordAuthentication(user, password.toCharArray());
	    }
	}
	catch (IOException ex) {
	    // A decoding failure is logged and null is returned; changecredentials treats null as
	    // "keep the current authentication".
	    LogMessageBuilder.create(LevelInfo.JAVASCRIPT.level(Level.WARNING)).operation("convert").error(ex).debug().log();
	}

	return authentication;
    }

    public static JSObject getWindow(Container container) throws JSException {
        // Each call builds a new handler, so handlers do not share a lazily created shim.
        return new DesktopJSObject(container);
    }
}
