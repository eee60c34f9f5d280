/*
 * Creates ORBs and finds remote CORBA objects on hosts. An object is looked up through a cached
 * per-host object factory, then a cached authorizing factory, or directly in the host's naming
 * context. That context's reference is fetched over HTTP and, when the page holds no plain IOR,
 * reached through an encrypted tunnel. Process-wide caches keyed by host address and ORB hold the
 * root objects, a per-ORB map holds tunnels by host, and a weak-keyed map ties credentials to
 * CORBA objects. A global lock guards the caches and tunnel maps, and per-host locks serialize
 * tunnel creation and closing; where both are held, the host lock is taken first.
 */
package com.sybero.CORBA.util;

import com.sybero.CORBA.NA_AUTH.NA_ObjectFactory;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_USER.NA_Factory;
import com.sybero.CORBA.util.ExceptionFactory.CommunicationsFailure;
import com.sybero.CORBA.util.ExceptionFactory.DefaultSocketFactoryImplException;
import com.sybero.CORBA.util.ExceptionFactory.TokenExpiredException;
import com.sybero.CORBA.util.TokenCredentials.SessionCredentials;
import com.sybero.CORBA.util.TokenCredentials.UsernameTokenCredentials;
import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.Credentials.BasicAuthCredentials;
import com.sybero.SybeRo.Credentials.UsernameCredentials;
import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.SybeRo.NAServiceUnavailableException;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.RemotingException;
import com.sybero.net.NACookieManager;
import com.sybero.security.HostKeyHandler;
import com.sybero.unc.NaUNC;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.RTIException;
import com.sybero.util.TransientKey;
import com.sybero.util.WeakContainer;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.applet.Applet;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.security.auth.login.CredentialException;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated.
 */
public class CORBAUtils {

    /**
     * Path that readFromURL always requests from the host to obtain the naming-service reference.
     */
    public static final String NAME_SERVICE_FILENAME = "/nsior.txt";
    private static final String LOGGER = "com.sybero.corba.Logger";
	private static final String LEVEL = "com.sybero.corba.Level";

	private CORBAUtils() {
	}

	/**
	 * Class-wide logger obtained from LoggingUtilities with the two property names above and
	 * Level.WARNING; the log helpers below and getContextualLogger's fallback all use it.
	 */
	final static Logger logger = LoggingUtilities.getLogger(LOGGER, new LoggingUtilities.LoggerBuilder(LOGGER, LEVEL, Level.WARNING));

    public static Logger getDefaultLogger() {
        return logger;
    }

    /**
     * Source of the global lock and the per-host locks used throughout the class; see Vault.
     */
    final static Vault vault = new Vault();

    /**
     * Root-object caches keyed by host address and ORB. Weak keys let an entry drop once its key
     * is unreachable elsewhere. flush and flushRootObjects clear all four together for one key.
     * getAuth and getFactory fill auths and factories, and setRoot fills geRoots.
     */
    final static Map<CacheKey, NA_ObjectFactory> auths = new WeakHashMap<>();
    final static Map<CacheKey, NA_GenericEntity> geRoots = new WeakHashMap<>();
    final static Map<CacheKey, NA_Factory> factories = new WeakHashMap<>();
    final static Map<CacheKey, org.omg.CORBA.Object> nameServices = new WeakHashMap<>();

    /**
     * Tunnels per ORB, then per host string as passed to findTunnel. Every read and change in this
     * class happens under the global lock. A collected ORB key makes its whole entry disappear
     * from this map.
     */
    final static Map<ORB, Map<String, EncryptedTunnel>> orbTunnels = new WeakHashMap<>();
    /**
     * Ties credentials to CORBA objects; written by setCredentials and read by getCredentials,
     * getMappedCredentials and conferCredentials.
     */
    final static CredentialsMap credentialsMap = new CredentialsMap();

    /**
     * Builds the properties that every newORB call passes to ORB.init. They hold the standard
     * PortableInterceptor key that registers SecurityORBInitializer, plus the com.sun.CORBA
     * read-timeout setting. A fresh Properties object is returned on each call.
     */
    public static Properties getSybeRoProperties() {
        Properties properties = new Properties();
        properties.put("org.omg.PortableInterceptor.ORBInitializerClass." + SecurityORBInitializer.class.getName(), "");
        properties.put("com.sun.CORBA.transport.ORBTCPReadTimeouts", "1:60000:300:1");
        return properties;
    }

    /**
     * Always throws UnsupportedOperationException; no credential check is made.
     */
    public static boolean verifyCredentials(Credentials credentials, String host, ORB orb) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Every ORBDelegate made by initORB; lookup searches it, and closeTunnels removes a delegate
     * from it.
     */
    final static WeakContainer<ORBDelegate> orbs = new WeakContainer<>();

    /**
     * Creates an ORB from command-line style arguments, wraps it in an ORBDelegate and registers
     * it, all under the global lock. The callback handed to the delegate calls closeTunnels. An
     * interruption while closing is logged at INFO and swallowed, since a BiConsumer cannot throw
     * checked exceptions.
     */
    public static ORBDelegate initORB(String... args) {
        vault.get().lock();
        try {
            Logger logger = getContextualLogger(null);
            BiConsumer<ORBDelegate, ORB> f = (delegate, orb) -> {
                try {
                    closeTunnels(delegate, orb);
                } catch (InterruptedException e) {
                    logger.log(Level.INFO, "Tunnel closing interrupted");
                }
            };
            ORBDelegate delegate = new ORBDelegate(newORB(args), getContextualLogger(null), f, args);
            orbs.add(delegate);
            return delegate;
        } finally {
            vault.get().unlock();
        }
    }

	/**
	 * Same as the String variant, but builds the ORB from the applet and takes the logger from the
	 * applet when it offers a public getLogger(). No arguments are handed to the delegate.
	 */
	public static ORBDelegate initORB(Applet applet) {
        vault.get().lock();
		try {
            Logger logger = getContextualLogger(applet);
            BiConsumer<ORBDelegate, ORB> f = (delegate, orb) -> {
                try {
                    closeTunnels(delegate, orb);
                } catch (InterruptedException e) {
                    logger.log(Level.INFO, "Tunnel closing interrupted");
                }
            };
			ORBDelegate delegate = new ORBDelegate(newORB(applet), getContextualLogger(applet), f);
            orbs.add(delegate);
            return delegate;
        } finally {
            vault.get().unlock();
        }
	}

    /**
     * Calls a public no-argument getLogger() by reflection. A null argument, a missing method, a
     * failing call or a result of another type all end in the default logger.
     */
    private static Logger getContextualLogger(Object applet) {
        if (applet != null) {
            Class<?> clazz = applet.getClass();
            try {
                Method method = clazz.getMethod("getLogger");
                return (Logger)method.invoke(applet);
            } catch (Exception e) {
                // no usable getLogger(): fall back to the default
            }
        }
        return getDefaultLogger();
    }

    /**
     * Maps any ORB, raw or delegate, to the registered ORBDelegate that contains it. A delegate is
     * first unwrapped to its initial ORB, then each registered delegate's ORBs are compared by
     * identity. Returns null with a warning when none holds it; locateInitialReference then uses
     * the ORB it was given.
     */
    private static ORBDelegate lookup(ORB orb) {
        vault.get().lock();
        try {
            ORBDelegate delegate = null;

            ORB init = (orb instanceof ORBDelegate) ? ((ORBDelegate)orb).getInitial() : orb;

            Iterator<ORBDelegate> i = orbs.contents().iterator();
            while (i.hasNext() && delegate == null) {
                ORBDelegate del = i.next();
                Iterator<ORB> o = del.iterator();
                while (o.hasNext() && delegate == null) {
                    ORB next = o.next();
                    if (next == init) {
                        delegate = del;
                    }
                }
            }
            if (delegate == null) {
                logger.log(Level.WARNING, "ORBDelegate for ({0}, identity-hashcode[{1}]) not found.", new Object[] {orb, System.identityHashCode(orb)});
            }
            return delegate;
        } finally {
            vault.get().unlock();
        }
    }

	/**
	 * Both newORB variants go through ORB.init with getSybeRoProperties, so every ORB made here
	 * registers the security initializer.
	 */
	static ORB newORB(String... args) {
        return ORB.init(args, getSybeRoProperties());
	}

	static ORB newORB(Applet applet) {
        return ORB.init(applet, getSybeRoProperties());
	}

    /**
     * Finds a CORBA object by navigating with an implied extension of getAuth() method.
     */
	public static org.omg.CORBA.Object find(String hostname, String[] names, ORB orb, Credentials credentials)
		throws RuntimeCredentialException, SSHTunnelException {
		// retVal is never assigned, so any failure that is logged rather than thrown makes this
		// method return null.
		org.omg.CORBA.Object retVal = null;
        // Saved so the finally block can put back the caller's value. While the lookups below run,
        // getCredentials can hand the credentials set here to objects that have no mapped
        // credentials.
        final Credentials initial = getInitializationCredentials();
        try {
            setInitializationCredentials(credentials);

            String host = InetAddress.getByName(hostname).getHostAddress();
            NamingContext inc = CORBAUtils.getNameServiceObj(hostname, credentials, orb);
            return find(host, names, inc, orb, credentials);
        } catch (CredentialException e) {
            throw new RuntimeUnauthorizedCredentialException(credentials, e);
        } catch (NAServiceUnavailableException | DefaultSocketFactoryImplException e) {
            log(Level.INFO, hostname, "find(1)", e, names);
        } catch (SSHTunnelException e) {
            log(Level.WARNING, hostname, "find(1)", e, names);
            throw e;
        } catch (org.omg.CORBA.SystemException e) {
            // testSecurity throws for credential-related system exceptions; only other system
            // exceptions are converted, logged and turned into a null result.
            testSecurity(e);
            Exception e2 = ExceptionFactory.getSingleton().generateException(e, orb);
            log(Level.INFO, hostname, "find(1)", e2, names);
	    } catch (Exception e) {
            Exception e2 = ExceptionFactory.getSingleton().generateException(e, orb);
            log(Level.WARNING, hostname, "find(1)", e2, names);
        } finally {
            setInitializationCredentials(initial);
        }
        return retVal;
	}

    /**
     * Each log helper writes one JSON object as the message parameter, with the names joined by
     * Arrays.toString, e.g. {"a","b"} gives "[a, b]".
     */
    static void log(Level level, String hostname, String corbaUtilsMethodName, Exception e, String... names) {
        logger.log(level, "{0}", Json.createObjectBuilder()
                .add("host", hostname)
                .add("name", Arrays.toString(names))
                .add("failure", e.toString())
                .add("method", corbaUtilsMethodName)
                .build());
    }

    /**
     * Same as above with an extra "message" field placed before the failure text.
     */
    static void log(Level level, String hostname, String corbaUtilsMethodName, String message, Exception e, String... names) {
        logger.log(level, "{0}", Json.createObjectBuilder()
                .add("host", hostname)
                .add("name", Arrays.toString(names))
                .add("message", message)
                .add("failure", e.toString())
                .add("method", corbaUtilsMethodName)
                .build());
    }

    /**
     * Same layout, but carries an arbitrary JSON value under "details" in place of an exception.
     */
    static void log(Level level, String hostname, String corbaUtilsMethodName, JsonValue json, String... names) {
        logger.log(level, "{0}", Json.createObjectBuilder()
                .add("host", hostname)
                .add("name", Arrays.toString(names))
                .add("details", json)
                .add("method", corbaUtilsMethodName)
                .build());
    }

    /**
     * Turns system exceptions that signal rejected credentials into
     * RuntimeUnauthorizedCredentialException and returns normally for all others. A BAD_PARAM
     * caused by a CredentialException is wrapped, and a BAD_PARAM with the security-failure minor
     * code is rethrown unchanged. Any exception with minor code 401 or 403 is wrapped, with the
     * credentials attached when present; 403 also adds the "Credentials invalid" message.
     */
    public static void testSecurity(SystemException e, Optional<Credentials> credentials) {
        if (e instanceof BAD_PARAM) {
            if (e.getCause() instanceof CredentialException) {
                throw new RuntimeUnauthorizedCredentialException((CredentialException)e.getCause());
            } else {
                if (e.minor == ExceptionFactory.OMGVMCID_SECURITY_FAILURE) {
                    throw e;
                }
            }
        }
		switch (e.minor) {
		case 401:
			throw new RuntimeUnauthorizedCredentialException((credentials.isPresent())
				? 
                new UnauthorizedCredentialException(credentials.get(), e)
				:
                new UnauthorizedCredentialException(e));
		case 403:
            throw new RuntimeUnauthorizedCredentialException((credentials.isPresent())
                ?
                new UnauthorizedCredentialException("Unauthorized: Credentials invalid.", credentials.get(), e)
                :
                new UnauthorizedCredentialException(e));
		}
	}

	/**
	 * Same checks, with no credentials to attach to the thrown exception.
	 */
	public static void testSecurity(SystemException e) {
		testSecurity(e, Optional.empty());
	}

    @Deprecated
	public static org.omg.CORBA.Object find(String host, String[] names, NamingContext inc, ORB orb, String username) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("use: find(String  String[], ORB, NamingContext, Credentials)");
	}

    /**
     * Finds a CORBA object by navigating with an implied extension of getAuth() method.
     */
    public static org.omg.CORBA.Object find(String hostname, String[] names, NamingContext inc, ORB orb, Credentials credentials) throws SSHTunnelException {
        // Resolves the object in three stages. It tries the cached object factory first, then on
        // NotFound the cached authorizing factory, then on NotFound from that the naming context
        // through find(host, names, inc, orb). Failures other than tunnel errors are logged and
        // give null.
        org.omg.CORBA.Object retVal = null;
        // A null ORB or context is logged at SEVERE and gives null before any credentials are
        // touched.
        if (orb == null) {
            logger.log(Level.SEVERE, "CORBAUtils.find(2) Parameter 'orb' (ORB) is null.");
            return retVal;
        }
        if (inc == null) {
            logger.log(Level.SEVERE, "CORBAUtils.find(2) Parameter 'inc' (root naming context) is null.");
            return retVal;
        }
        final Credentials initial = getInitializationCredentials();
        try {
            setInitializationCredentials(credentials);

            // A null names array skips the object factory; the authorizing factory itself is then
            // returned below.
            if (names != null) {
                try {
                    NA_Factory factory = getFactory(hostname, orb, credentials, inc);
                    // A single empty name stands for the root path and is answered by the factory
                    // itself. Otherwise the loop joins names {"a","b","c"} into "a/b/c", with no
                    // slash after the last element.
                    if (names.length == 1 && names[0].isEmpty()) {
                        // this is for path "/"
                        retVal = factory;
                    } else {
                        // UNC only gives full path
                        String tempString = "";
                        for (int i = 0; i < names.length; ++i) {
                            if (i == names.length - 1) {
                                tempString += names[i];
                            } else {
                                tempString += names[i] + '/';
                            }
                        }
                        retVal = factory.GetObject(tempString);
                        // The found object inherits whatever credentials are mapped to the
                        // factory, if any.
                        conferCredentials(factory, retVal);
                    }
                    return retVal;
                } catch (NotFound ignored) {
                    // fall through to the auth lookup
                    if (names.length == 1 && names[0].isEmpty()) {
                        // not found is ok for path "/"
                        return retVal;
                    }
                }
            }
            NA_ObjectFactory auth = getAuth(hostname, orb, credentials, inc);
            // A null or empty names array returns the authorizing factory itself.
            if (names == null || names.length == 0) {
                retVal = auth;
            } else {
                // UNC only gives full path
                String tempString = "";
                for (int i = 0; i < names.length; ++i) {
                    if (i == names.length - 1) {
                        tempString += names[i];
                    } else {
                        tempString += names[i] + '/';
                    }
                }
                // Only BasicAuthCredentials supply their own authorization string; every other
                // credential type is sent with the NullCredentials authorization.
                if (credentials instanceof BasicAuthCredentials) {
                    BasicAuthCredentials basicAuthCredentials = ((BasicAuthCredentials)credentials);
                    retVal = auth.GetObject(tempString, basicAuthCredentials.getAuthorization());
                } else {
                    retVal = auth.GetObject(tempString, NullCredentials.Singleton.getAuthorization());
                }
                conferCredentials(auth, retVal);
            }
        } catch (DefaultSocketFactoryImplException e) {
            log(Level.FINER, hostname, "find(2)", e, names);
            retVal = null;
        } catch (NotFound ignored) {			// auth(s) creation failure
            retVal = find(hostname, names, inc, orb);
            conferCredentials(inc, retVal);
        } catch (NA_Exception e) {
            // error code -13001 is logged at the lowest level only
            Level l = ((
                e.lErrorCode == -13001)
                ?
                Level.FINEST
                :
                Level.WARNING
            );
            // The NA_Exception is converted by ExceptionFactory before logging, and null is
            // returned at either level.
            log(l, hostname, "find(2)", ExceptionFactory.getSingleton().generateException(e, orb), names);
            retVal = null;
        } catch (SSHTunnelException e) {
            log(Level.WARNING, hostname, "find(2)", e, names);
            throw e;
        } catch (COMM_FAILURE e) {
            log5838(e);
            retVal = null;
        } catch (NAServiceUnavailableException e) {
            log(Level.FINER, hostname, "find(2)", e, names);
            retVal = null;
        } catch (Exception e) {
            Exception d = ExceptionFactory.getSingleton().generateException(e, orb);
            log(Level.WARNING, hostname, "find(2)", d, names);
            retVal = null;
        } finally {
            // Restores the caller's initialization credentials on every path, including the
            // rethrown tunnel failure.
            setInitializationCredentials(initial);
        }

        return retVal;
    }

    /**
     * Finds a CORBA object directly from the naming service.
     */
    public static org.omg.CORBA.Object find(String host, String[] names, NamingContext inc, ORB orb) throws SSHTunnelException {
        // Resolves the object directly from the naming context, with the host as first name
        // component. On NotFound an anonymous authorizing-factory lookup is tried. If it succeeds,
        // the whole search is repeated with NullCredentials; otherwise the miss is logged and null
        // returned.
        org.omg.CORBA.Object retVal = null;
        if (orb == null) {
            logger.log(Level.SEVERE, "CORBAUtils.find(3) Parameter 'orb' (ORB) is null.");
            return retVal;
        }
        if (inc == null) {
            logger.log(Level.SEVERE, "CORBAUtils.find(3) Parameter 'inc' (root naming context) is null.");
            return retVal;
        }

        // A null names array is treated as empty, which resolves the host's own entry.
        if (names == null) {
            names = new String[0];
        }
        // Components are the host followed by each name, all with an empty kind: host "h" and
        // names {"x","y"} give [h, x, y].
        NameComponent nc[] = new NameComponent[names.length + 1];
        nc[0] = new NameComponent(host, "");
        for (int i = 0; i < names.length; ++i) {
            nc[i + 1] = new NameComponent(names[i], "");
        }

        try {
            retVal = inc.resolve(nc);
        }
        catch (NotFound e) {
            boolean credentialOverride;
            try {
                // A successful call also leaves the anonymous authorizing factory cached by
                // getAuth for this host and ORB.
                getAuth(host, orb, NullCredentials.Singleton, inc);
                credentialOverride = true;
            } catch (Exception ignored) {
                credentialOverride = false;
            }
            if (credentialOverride) {
                // credentialOverride probabilistically indicates that attempting to get the auth
                // would've succeeded when the NullCredential was presented.
                retVal = find(host, names, inc, orb, NullCredentials.Singleton);
            } else {
                // NaUNC.format turns the names into the path text for the logged
                // RemotingException.
                String pathAndFile = NaUNC.format(names);
                log(Level.WARNING, host, "find(3)", new RemotingException("Could not find " + pathAndFile, e), names);
            }
        } catch (SSHTunnelException e) {
            log(Level.WARNING, host, "find(3)", e, names);
            throw e;
        } catch (DefaultSocketFactoryImplException e) {
            log(Level.FINER, host, "find(3)", e, names);
        } catch (COMM_FAILURE e) {
            log5838(e);
        } catch (Exception e) {
            Exception d = ExceptionFactory.getSingleton().generateException(e, orb);
            log(Level.WARNING, host, "find(3)", d, names);
        }

        return retVal;
    }

    /**
     * Returns the host's root naming context. The given credentials serve as this thread's
     * initialization credentials during the lookup and are restored afterwards. Rejected
     * credentials throw; other failures are logged by kind with the name "nameservice", and null
     * is returned since nc is never assigned.
     */
    public static NamingContext findNamingRoot(String host, Credentials credentials, ORB orb) throws RuntimeCredentialException, SSHTunnelException {
        NamingContext nc = null;
        final Credentials initial = getInitializationCredentials();
        try {
            setInitializationCredentials(credentials);
            return getNameServiceObj(host, credentials, orb);
        } catch (CredentialException e) {
            throw new RuntimeUnauthorizedCredentialException(credentials, e);
        } catch (DefaultSocketFactoryImplException e) {
            Exception d = ExceptionFactory.getSingleton().generateException(e, orb);
            log(Level.FINER, host, "find(4)", d, "nameservice");
        } catch (MalformedURLException e) {
            Exception d = ExceptionFactory.getSingleton().generateException(e, orb);
            log(Level.WARNING, host, "find(4)", "Unsupported URL format", d, "nameservice");
        } catch (IOException e) {
            Exception d = ExceptionFactory.getSingleton().generateException(e, orb);
            log(Level.WARNING, host, "find(4)", "Cannot connect to URL", d, "nameservice");
        } catch (Exception e) {
            Exception d = ExceptionFactory.getSingleton().generateException(e, orb);
            log(Level.WARNING, host, "find(4)", "Could not find naming root", d, "nameservice");
        } finally {
            setInitializationCredentials(initial);
        }
        return nc;
    }

    /**
     * Writes the object's stringified IOR and a line separator to path, replacing any existing
     * file; the writer is closed even when writing fails.
     */
    public static void writeToFile(String path, org.omg.CORBA.Object object, ORB orb) throws IOException {
        String ior = orb.object_to_string(object);

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
            writer.write(ior);
            writer.newLine();
        }
    }

	/**
	 * Form without a proxy: a null proxy and port 0 are passed on to createTunnel.
	 */
	private static EncryptedTunnel findTunnel(ORB orb, String host, String ior, String username, Credentials credentials) throws IOException, InterruptedException {
        return findTunnel(orb, host, ior, username, credentials, null, 0);
	}

	/**
	 * Returns a live tunnel for this ORB and host, creating one when none is cached and replacing
	 * one that is closed or disconnected. The check-and-create runs under the host lock, so only
	 * one thread builds a tunnel for a given host string across all ORBs. The global lock is taken
	 * only briefly for map access. The search outcome is logged as JSON at CONFIG.
	 */
	private static EncryptedTunnel findTunnel(ORB orb, String host, String ior, String username, Credentials credentials, String proxy, int port) throws IOException, InterruptedException {
        JsonObjectBuilder json = Json.createObjectBuilder();

        boolean flipOut = false;

        vault.get().lock();
        Map<String, EncryptedTunnel> tunnels = null;
        try {
            // The per-ORB map is created on first use under the global lock, so two threads cannot
            // install different maps for one ORB.
            tunnels = orbTunnels.get(orb);
            if (tunnels == null) {
                tunnels = new HashMap<>();
                orbTunnels.put(orb, tunnels);
            }
        } finally {
            vault.get().unlock();
        }

        EncryptedTunnel tunnel = null;
        Optional<JsonObjectBuilder> creation = Optional.empty();

        ReentrantLock hostLock = vault.get(host);
        // lockInterruptibly lets a waiting thread leave with InterruptedException; since it sits
        // before the try, unlock runs only once the lock is actually held.
        hostLock.lockInterruptibly();				// host specific lock
        try {
            vault.get().lock();
            try {
                tunnel = tunnels.get(host);
            } finally {
                vault.get().unlock();
            }
            if (tunnel == null) {
                json.add("search", "none");
                JsonObjectBuilder jsonCreation = Json.createObjectBuilder();
                creation = Optional.of(jsonCreation);
                tunnel = createTunnel(orb, host, ior, username, credentials, proxy, port, jsonCreation);
            } else if (tunnel.isClosed() || ! tunnel.isConnected()) {
                // if the tunnel was closed or is for other reasons not connected,
                // then replace it with a new tunnel
                flipOut = true;
                // The dead tunnel is closed before its replacement is built.
                tunnel.close();
                json.add("search", "dead");
                JsonObjectBuilder jsonCreation = Json.createObjectBuilder();
                creation = Optional.of(jsonCreation);
                tunnel = createTunnel(orb, host, ior, username, credentials, proxy, port, jsonCreation);
            } else {
                json.add("search", "live");
            }
            json.add("result", "success");
        } catch (IOException | RuntimeException e) {
            json.add("result", "failure").add("error", e.toString());
            logger.log(Level.CONFIG, "{0}", json.build());
            throw e;
        } finally {
            hostLock.unlock(); }

        vault.get().lock();
        try {
            // Runs even when the cached tunnel was live, so every call clears this host's root
            // objects for this ORB and later lookups fetch them again.
            flushRootObjects(host, orb);
            if (flipOut) {
                tunnels.remove(host); }
            // put the tunnel in the cache
            tunnels.put(host, tunnel); } finally {
            vault.get().unlock(); }

        // Creation details appear only when a tunnel was built in this call; the tunnel's own JSON
        // is added under "result".
        JsonObjectBuilder tunnelBuilder = Json.createObjectBuilder();
        creation.ifPresent(object -> {
            JsonObject jsonCreation = object.build();
            tunnelBuilder.add("creation", jsonCreation);
        });

        if (tunnel != null) {
            JsonValue value = tunnel.getJsonValue();
            tunnelBuilder.add("result", value);
        }
        json.add("tunnel", tunnelBuilder.build());
        logger.log(Level.CONFIG, "{0}", json.build());
        return tunnel;
	}

    private static EncryptedTunnel createTunnel(ORB orb, String host, String ior, String username, Credentials credentials, String proxy, int port, JsonObjectBuilder jsonCreation) throws IOException {
        EncryptedTunnel tunnel;
        String sep = "corbaloc::1.2@127.0.0.1:";
        int idx = ior.indexOf(sep);
        if (idx < 0) {
            throw new IOException("Malformed ior");
        }
        // Skips to the separator, then past it; with no slash after it, the remaining text is used
        // whole.
        String cut = ior.substring(idx).substring(sep.length());
        if ((idx = cut.indexOf('/')) >= 0) {
            cut = cut.substring(0, idx);
        }
        String tunnelHost = cut;
        HostKeyHandler handler = null;
        if (orb instanceof ORBDelegate) {
            handler = ((ORBDelegate) orb).getKeyHandler();
        }
        if (handler == null) {
            handler = defaultKeyHandler;
        }
        // Both construction attempts run while the Closeable from EncryptedTunnel.set is open; it
        // is closed on leaving the block, whether or not a tunnel was built.
        try (Closeable ignored = EncryptedTunnel.set(jsonCreation)) {
            try {
                tunnel = new EncryptedTunnel(host, tunnelHost, username, credentials, handler, proxy, port, false);
            } catch (IOException e) {
                // A failure whose text mentions "Proxy Authentication Required", in any letter
                // case, is retried once with the last constructor flag true. Any other
                // IOException, or a failed retry, propagates.
                if (e.toString().toLowerCase().contains("Proxy Authentication Required".toLowerCase())) {
                    tunnel = new EncryptedTunnel(host, tunnelHost, username, credentials, handler, proxy, port, true);
                } else {
                    throw e;
                }
            }
        }
        return tunnel;
    }

    /**
     * Drops the delegate from the registry and closes every host tunnel recorded for it. The host
     * keys are copied under the global lock because close removes entries from the tunnel maps
     * while this loop runs without that lock.
     */
    private static void closeTunnels(ORBDelegate delegate, ORB orb) throws InterruptedException {
        Collection<String> keys;
        vault.get().lock();
        try {
            orbs.remove(delegate);									// remove unclosed ORB from delegation
            Map<String, EncryptedTunnel> tunnels = orbTunnels.get(delegate);
            keys = ((tunnels == null) ? Collections.emptySet() : new ArrayList<>(tunnels.keySet()));
        } finally {
            vault.get().unlock();
        }
        for (String host : keys) {
            close(host, delegate);
        }
    }

	/**
	 * Closes the tunnel for host on each ORB inside a delegate, or on the single ORB given, all
	 * under the host lock. Each ORB's entry is removed and its root objects are flushed under the
	 * global lock. tunnel.close() runs after the global lock is released, so a slow close does not
	 * hold up other users of that lock.
	 */
	private static void close(String host, ORB orb) throws InterruptedException {
        ReentrantLock global = vault.get();
        ReentrantLock lock = vault.get(host);
		lock.lockInterruptibly();							// host specific lock
		try {
            EncryptedTunnel tunnel;
            List<ORB> orbs = new LinkedList<>();
            if (orb instanceof ORBDelegate) {
                ((ORBDelegate)orb).forEach(orbs::add);
            } else {
                orbs.add(orb);
            }
            for (ORB o : orbs) {
                global.lock();
                try {
                    Map<String, EncryptedTunnel> tunnels = orbTunnels.get(o);
                    if (tunnels == null) {
                        tunnel = null;
                    } else {
                        tunnel = tunnels.get(host);
                        tunnels.remove(host);
                    }
                    flushRootObjects(host, o);
                } finally {
                    global.unlock();
                }
                if (tunnel != null) {
                    tunnel.close();
                }
            }
		} finally {
			lock.unlock(); }
	}

    /**
     * Gets token credentials for host. A "sessionid" cookie stored for the https or http URI wins;
     * otherwise UsernameTokenCredentials.read is asked. Every failure surfaces as
     * RemotingException.
     */
    public static TokenCredentials lookupToken(String host, Credentials credentials) throws RemotingException {
        try {
            URI uriHTTPS = new URI(NaURL.fixIpv6URL("https://" + host));
            URI uriHTTP = new URI(NaURL.fixIpv6URL("http://" + host));

            try {
                java.net.HttpCookie cookieWithUserName = NACookieManager.find("sessionid", uriHTTPS, uriHTTP);
                if (cookieWithUserName != null) {
                    return TokenCredentials.getCredentials(cookieWithUserName);
                }
                return UsernameTokenCredentials.read(host, credentials);
            } catch (RTIException.WebException webException) {
                // Math.abs lets a negative error number match the same status, e.g. -401 is
                // handled as 401. A 401 whose text mentions "form" in any case becomes a
                // LoginException "Login required". For any other status, a sessionid cookie found
                // on this second look still yields credentials.
                switch (Math.abs(webException.getNumber())) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        if (Pattern.compile(".*form.*", Pattern.CASE_INSENSITIVE).asPredicate().test(webException.toString())) {
                            LoginException loginException = new LoginException("Login required");
                            loginException.initCause(webException);
                            throw new RemotingException(loginException);
                        }
                        throw new RemotingException(webException);
                    default:
                        java.net.HttpCookie cookie = NACookieManager.find("sessionid", uriHTTPS, uriHTTP);
                        if (cookie == null) {
                            throw new RemotingException(webException);
                        }
                        return TokenCredentials.getCredentials(cookie);
                }
            }
        } catch (IOException | RTIException | URISyntaxException e) {
            throw new RemotingException(e);
        }
    }

    /**
     * Looks up new token credentials from <code>host</code> in place of those of an expired token.
     *
     * @return <code>TokenCredentials</code> for a new session.
     */
    public static TokenCredentials renewToken(String host, Credentials credentials, TokenExpiredException expired) throws RemotingException {
        // A null exception is rejected before any host contact; otherwise its token credentials go
        // to the overload below.
        if (expired == null) {
            throw new IllegalArgumentException("'expired' exception cannot be null");
        }
        return renewToken(host, credentials, expired.getTokenCredentials());
    }

    /**
     * Looks up new token credentials from <code>host</code> and transfers the expired credentials to them.
     *
     * @return <code>TokenCredentials</code> for a new session.
     */
    public static TokenCredentials renewToken(String host, Credentials credentials, TokenCredentials expired) throws RemotingException {
        // lookupToken runs first, so a lookup failure throws before anything is transferred.
        // TokenCredentials.transfer then moves the expired credentials onto the fresh ones, which
        // are returned.
        if (expired == null) {
            throw new IllegalArgumentException("'expired' credentials cannot be null");
        }
        TokenCredentials current = CORBAUtils.lookupToken(host, credentials);
        TokenCredentials.transfer(expired, current);
        return current;
    }

    /**
     * Fetches path from host and turns the page into a CORBA object. When the page holds "IOR",
     * the text from there on is converted directly; otherwise the page is used as tunnel data and
     * the object comes from the tunnel's IOR. Token credentials found for the host are set as this
     * thread's initialization credentials and mapped onto the result.
     */
    public static org.omg.CORBA.Object locateInitialReference(String host, String path, Credentials credentials, ORB orb) throws NAServiceUnavailableException, IOException, RTIException {
        org.omg.CORBA.Object object;

        HttpURLConnection connection;
        try {
            connection = SybeRo.connect(host, path, credentials);
            // Captured now because the proxy attempts below depend on whether this connection went
            // through a proxy.
            boolean proxyExists = connection.usingProxy();
            String ior = SybeRo.NAGetPage(connection, true, true).trim();

            TokenCredentials sessionCredentials = null;
            try {
                // this may actually contact the host with an attempt to login, if an object is subsequently looked up
                sessionCredentials = CORBAUtils.lookupToken(host, credentials);
                setInitializationCredentials(sessionCredentials);
            } catch (RemotingException ignored) {
                // if we can create a tunnel, then lets attempt it
            }

            String hexIor;
            // Text before "IOR" is dropped. string_to_object runs on the registered delegate when
            // lookup finds one, otherwise on the given ORB.
            int iorIndex = ior.indexOf("IOR");
            if (iorIndex >= 0) {
                hexIor = ior.substring(iorIndex);
                object = Optional.<ORB>ofNullable(lookup(orb)).orElse(orb).string_to_object(hexIor);
                if (sessionCredentials != null) {
                    setCredentials(object, sessionCredentials);
                }
                return object;
            }

            // we need to tunnel to access object
            try {
                // With no token, the credentials must be UsernameCredentials and supply the
                // username. A SessionCredentials token has its username read from the host, and
                // any other token supplies its own.
                String username = null;
                if (sessionCredentials == null) {
                    if (credentials instanceof UsernameCredentials) {
                        UsernameCredentials usernameCredentials = (UsernameCredentials)credentials;
                        username = usernameCredentials.getUsername();
                    } else {
                        throw new IOException("Secure CORBA needs authenticated user");
                    }
                } else if (sessionCredentials instanceof SessionCredentials) {
                    username = UsernameTokenCredentials.read(host, credentials).getUsername();
                } else {
                    username = sessionCredentials.getUsername();
                }
                EncryptedTunnel tunnel = null;
                // Each HTTP proxy with an InetSocketAddress is tried in turn, a failure being
                // logged at WARNING. The loop does not stop at a success, so the tunnel from the
                // last proxy that succeeded is kept. The address text is preferred, and the host
                // name is used when the address is unresolved.
                if (proxyExists) {
                    try {
                        // List the available proxies
                        List<java.net.Proxy> proxylist = java.net.ProxySelector.getDefault().select(connection.getURL().toURI());
                        for (java.net.Proxy proxy : proxylist) {
                            if (proxy.type() == java.net.Proxy.Type.HTTP) {
                                // Connection among the proxies
                                java.net.SocketAddress address = proxy.address();
                                if (address instanceof java.net.InetSocketAddress) {
                                    int proxyPort = ((java.net.InetSocketAddress) address).getPort();
                                    InetAddress inetAddress = ((java.net.InetSocketAddress) address).getAddress();
                                    String proxyHost = (inetAddress == null) ? ((java.net.InetSocketAddress) address).getHostName() : inetAddress.getHostAddress();
                                    try {
                                        // Connection via proxy server : proxyHost : proxyPort
                                        tunnel = findTunnel(orb, host, ior, username, credentials, proxyHost, proxyPort);
                                    } catch (Exception e) {
                                        logger.log(Level.WARNING, "Connection via proxy server {0}:{1} failed: {2}", new Object[]{proxyHost, proxyPort, e.getLocalizedMessage(), e});
                                    }
                                }
                            }
                        }
                    } catch (URISyntaxException e) {
                        logger.log(Level.WARNING, "Proxy not tried because of invalid URI.");
                    }
                }
                // Without a proxy, or when no proxy attempt succeeded, the tunnel is made
                // directly.
                if (tunnel == null) {
                    tunnel = findTunnel(orb, host, ior, username, credentials);
                }
                ORB orb2 = Optional.<ORB>ofNullable(lookup(orb)).orElse(orb);
                object = orb2.string_to_object(tunnel.getIOR());
                if (sessionCredentials != null) {
                    setCredentials(object, sessionCredentials);
                }
                return object;
            } catch (InterruptedException e) {
               throw new IOException("findTunnel() interrupted for " + host, e);
            }
        } catch (RTIException e) {
            if (ExceptionFactory.isAuthFailure(e)) {
                String reason = getBody(e.toString());
                throw new RTIException("Unauthorized: Credentials invalid. " + reason, e.getNumber());
            }
            throw e;
        }
    }

    /**
     * Returns the text inside the first <body> element, matched in any case, or everything after
     * it when no closing tag follows; without a <body> tag the input is returned as is. For
     * "<p><BODY>No</BODY>", <body> is found at 3, so begin is 9 and end is 11, giving "No".
     */
    static String getBody(String html) {
        String output = html.toLowerCase();
        String BODY = "<body>";
        String BODY_ENDING = "</body>";
        int begin = output.indexOf(BODY);
        if (0 <= begin) {
            begin += BODY.length();
            int end = output.indexOf(BODY_ENDING);
            if (0 <= end && end >= begin) {
                output = html.substring(begin, end);
            } else {
                output = html.substring(begin).trim();
            }
        }
        // When no tag was found, output is still the lowercased copy of equal length, so the
        // original is put back to keep its letter case.
        if (output.length() == html.length()) {
            output = html;
        }
        return output;
    }


    /**
     * Finds an initial root object by name, for example SybeRo credentials authorization root.
     *
     * @throws IOException This is thrown to indicate failure to connect to the
     * specified host <code>host</code>; most likely, the host is not
     * available on the network.
     */
    public static org.omg.CORBA.Object readFromURL(String host, String ignored, Credentials credentials, ORB orb) throws NAServiceUnavailableException, IOException, RTIException, RuntimeCredentialException {
        // The second argument is not used; the path is always NAME_SERVICE_FILENAME. HTTP 401 and
        // 403 become RuntimeUnauthorizedCredentialException, the 403 one with the "Credentials
        // invalid" message; other RTIExceptions are rethrown.
        try {
            return locateInitialReference(host, CORBAUtils.NAME_SERVICE_FILENAME, credentials, orb);
        } catch (RTIException e) {
            switch(e.getNumber()) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new RuntimeUnauthorizedCredentialException(
                        new UnauthorizedCredentialException(credentials, e));
                case HttpURLConnection.HTTP_FORBIDDEN:
                    throw new RuntimeUnauthorizedCredentialException(
                        new UnauthorizedCredentialException("Unauthorized: Credentials invalid.", credentials, e));
                default:
                    throw e;
            }
        }
    }

	private static NamingContext getNameServiceObj(final String host, Credentials credentials, final ORB orb) throws IOException, RemotingException, UserException, GeneralSecurityException {
        // The attempt count of 3 is handed to the worker, which performs the lookup.
        int attempt = 3;
        LookupWorker.NamingContextWorker worker = new LookupWorker.NamingContextWorker(host, credentials, orb, attempt);
        return worker.execute();
    }

    @Deprecated
	public static String encode(Credentials credentials) throws IllegalArgumentException {
		if (credentials instanceof BasicAuthCredentials) {
			BasicAuthCredentials basicAuthCredentials = (BasicAuthCredentials) credentials;
			return basicAuthCredentials.getAuthorization();
		} else if (credentials == null) {
			throw new IllegalArgumentException("credentials cannot be null");
		}
		throw new UnsupportedOperationException("Unable to determine Basic Authentication for type " + credentials.getClass());
	}

	/**
	 * Credentials the current thread uses for an ongoing lookup. The find methods and
	 * findNamingRoot set and restore it, and getCredentials reads it before recentCredentials.
	 */
	private static final ThreadLocal<Credentials> initializationCredentials = new ThreadLocal<Credentials>() {
		protected Credentials initialValue() {
			return null;
		}
	};

	/**
	 * Last credentials set or found on this thread; the final fallback in getCredentials.
	 */
	private static final ThreadLocal<Credentials> recentCredentials = new ThreadLocal<Credentials>() {
		protected Credentials initialValue() {
			return null;
		}
	};

	/**
	 * Token credentials are replaced by their getCurrent() value; any other credentials, and null,
	 * pass through unchanged.
	 */
	static Credentials getCurrent(Credentials credentials) {
        Credentials current = credentials;
        if (credentials instanceof TokenCredentials) {
            current = ((TokenCredentials)credentials).getCurrent();
        }
        return current;
    }

    /**
     * Looks up credentials for an object from the credentials map, then this thread's
     * initialization credentials, then its recent credentials. A value found by fallback is stored
     * for the object, so later calls hit the map. A mapped value becomes the thread's recent
     * credentials. A null object gives null.
     */
    public static Credentials getCredentials(org.omg.CORBA.Object corbaObject) {
        Credentials credentials;
        if (corbaObject == null) {
            credentials = null;
        } else {
            credentials = getMappedCredentials(corbaObject);
            if (credentials == null) {
                credentials = getInitializationCredentials();
                if (credentials == null) {
                    credentials = getRecentCredentials();
                    if (credentials == null) {
                        credentials = null;
                    } else {
                        setCredentials(corbaObject, credentials);
                    }
                } else {
                    setCredentials(corbaObject, credentials);
                }
            } else {
                setRecentCredentials(credentials);
            }
        }
        return credentials;
    }

    /**
     * Reads the map only, with no fallbacks or side effects, resolving a token to its current
     * form.
     */
    static public Credentials getMappedCredentials(org.omg.CORBA.Object corbaObject) {
        Credentials credentials = credentialsMap.get(corbaObject);
        return getCurrent(credentials);
    }

    /**
     * Copies the current credentials of from onto onto; nothing happens when from has none mapped.
     */
    public static void conferCredentials(org.omg.CORBA.Object from, org.omg.CORBA.Object onto) {
        Optional.ofNullable(getCurrent(credentialsMap.get(from))).ifPresent(credentials -> setCredentials(onto, credentials));
    }

    /**
     * Also lets TokenCredentials record the object through key(), and makes these the thread's
     * recent credentials.
     */
    static public void setCredentials(org.omg.CORBA.Object object, Credentials credentials) {
        credentialsMap.put(object, credentials);
        if (credentials instanceof TokenCredentials) {
            ((TokenCredentials)credentials).key(object);
        }
        setRecentCredentials(credentials);
    }

	/**
	 * Sets both thread-local slots, so the recent credentials follow each set and each restore,
	 * including a restore to null.
	 */
	static private void setInitializationCredentials(Credentials credentials) {
		initializationCredentials.set(credentials);
		setRecentCredentials(credentials);
	}

	static private Credentials getInitializationCredentials() {
		return getCurrent(initializationCredentials.get());
	}

	static private void setRecentCredentials(Credentials credentials) {
		recentCredentials.set(credentials);
	}

	static private Credentials getRecentCredentials() {
		return getCurrent(recentCredentials.get());
	}

    /**
     * Records whether silenceRPCWarnings has already turned the "rpc" loggers off; it is not
     * guarded by a lock.
     */
    private static boolean silenced = false;

    /**
     * Turns off the "rpc" loggers, once.
     */
    private static void silenceRPCWarnings() {
        if (! silenced) {
            LoggingUtilities.setLevels("rpc", Level.OFF);
            silenced = true;
        }
    }

    /**
     * Returns the cached authorizing factory for the host address and ORB. When the cached one is
     * missing or judged expired by isExpired, a new one is fetched through a worker given 3
     * attempts and replaces the cache entry. An unresolvable host throws UnknownHostException, and
     * worker failures propagate.
     */
    private static NA_ObjectFactory getAuth(String host, ORB orb, Credentials credentials, NamingContext ref) throws Exception {
        silenceRPCWarnings();
        CacheKey key = key(host, orb);
        NA_ObjectFactory auth = auths.get(key);
        if (isExpired(key, auth, "AUTH")) {
            auths.remove(key);
            int attempt = 3;
            LookupWorker.NA_ObjectFactoryWorker worker = new LookupWorker.NA_ObjectFactoryWorker(ref, host, credentials, key, attempt);
            auth = worker.execute();
            auths.put(key, auth);
        }
        return auth;
    }

    /**
     * Same pattern as getAuth, for the object-factory cache.
     */
    private static NA_Factory getFactory(String host, ORB orb, Credentials credentials, NamingContext ref) throws Exception {
        silenceRPCWarnings();
        CacheKey key = key(host, orb);
        NA_Factory factory = factories.get(key);
        if (isExpired(key, factory, "ObjectFactory")) {
            factories.remove(key);
            int attempt = 3;
            LookupWorker.NA_FactoryWorker worker = new LookupWorker.NA_FactoryWorker(ref, host, credentials, key, attempt);
            factory = worker.execute();
            factories.put(key, factory);
        }
        return factory;
    }

    /**
     * Flushes all ORB root objects on specific <code>host</code>.
     */
    public static void flushRootObjects(String host, ORB orb) {
        try {
            flush(key(host, orb));
        } catch (UnknownHostException ignored) {
            // unresolvable host: nothing is cached for it
        }
    }

    /**
     * Flushes all assigned <code>ORB</code> root objects of the <code>server</code>.
     */
    public static void flushRootObjects(NAServer server) {
        // Does nothing when the server has no ORB.
        server.orb().ifPresent(orb -> flushRootObjects(server.getHostname(), orb));
    }

    /**
     * Removes the key from all four root caches together under the global lock.
     */
    static void flush(CacheKey key) {
        vault.get().lock();
        try {
            geRoots.remove(key);
            auths.remove(key);
            factories.remove(key);
            nameServices.remove(key);
        } finally {
            vault.get().unlock();
        }
    }

    /**
     * INTERNAL: Clears all cached references for this <code>orb</code>.
     */
    static void flush(ORB orb) {
        vault.get().lock();
        try {
            // Only the first key that find(ORB) locates for this ORB is removed; entries under
            // other keys of the same ORB stay cached.
            find(orb).ifPresent(key -> {
                geRoots.remove(key);
                auths.remove(key);
                factories.remove(key);
                nameServices.remove(key);
            });
        } finally {
            vault.get().unlock();
        }
    }

    /**
     * INTERNAL: Gets cache key assigned to <code>orb</code>.
     *
     * @return Cache key using this <code>orb</code>.
     */
    static Optional<CacheKey> find(ORB orb) {
        // Searches geRoots, then auths, factories and nameServices for the first key whose ORB has
        // the same identity hash code as orb. The lock is reentrant, so flush(ORB) can call this
        // while already holding it.
        vault.get().lock();
        Optional<CacheKey> match = Optional.empty();
        try {
            Function<Set<CacheKey>, Optional<CacheKey>> find = keys -> {
                Optional<CacheKey> reply = Optional.empty();
                for (Iterator<CacheKey> i = keys.iterator(); i.hasNext() && ! reply.isPresent();) {
                    CacheKey key = i.next();
                    int hash = System.identityHashCode(key.getORB());
                    int hashTo = System.identityHashCode(orb);
                    if (hash == hashTo) {
                        reply = Optional.of(key);
                    }
                }
                return reply;
            };
            Set<CacheKey> keys = geRoots.keySet();
            match = find.apply(keys);
            if (! match.isPresent()) {
                keys = auths.keySet();
                match = find.apply(keys);
                if (! match.isPresent()) {
                    keys = factories.keySet();
                    match = find.apply(keys);
                    if (! match.isPresent()) {
                        keys = nameServices.keySet();
                        match = find.apply(keys);
                    }
                }
            }
        } finally {
            vault.get().unlock();
        }
        return match;
    }

    /**
     * Reads the generic-entity root under the global lock; null when none is cached for the key.
     */
    public static NA_GenericEntity getRoot(CacheKey key) throws UnknownHostException {
        NA_GenericEntity root;
        vault.get().lock();
        try {
            root = geRoots.get(key);
        } finally {
            vault.get().unlock();
        }
        return root;
    }

    /**
     * INTERNAL: Sets the <code>NA_GenericEntity</code> cache.
     */
    public static void setRoot(CacheKey key, NA_GenericEntity root) { // no throw
        // Stores the root under the global lock; the entry lasts only while the key stays strongly
        // reachable elsewhere.
        vault.get().lock();
        try {
            geRoots.put(key, root);
        } finally {
            vault.get().unlock();
        }
    }

    /**
     * Exposes the per-host lock that findTunnel and close take, so callers can hold off tunnel
     * changes for that host string.
     */
    public static Lock getLock(String host) {
        return vault.get(host);
    }

    /**
     * Decides whether a cached root must be refetched: true for null, otherwise the object's
     * _non_existent() answer. A COMM_FAILURE with a connection-abort or connect-failure minor code
     * counts as expired when the ORB has tunnels. Any other COMM_FAILURE propagates, and other
     * system exceptions count as not expired.
     */
    static boolean isExpired(CacheKey key, org.omg.CORBA.Object object, String... names) {
        boolean alive = false;
        if (object == null) {
            alive = true;
        } else {
            try {
                alive = object._non_existent();
            } catch (COMM_FAILURE e) {
                // this might imply the tunnel is dead or no longer exists
                if (isTunnelling(key) && (e.minor == ExceptionFactory.OMGVMCID_CONNECTION_ABORT || e.minor == ExceptionFactory.OMGVMCID_CONNECT_FAILURE)) {
                    return true;
                }
                throw e;
            } catch (SystemException e) {
                // other system failures are not treated as expiry
            }
        }
        return alive;
    }

    public static boolean is5838(COMM_FAILURE e) {
        // Refines the exception through ExceptionFactory and compares its minor code with
        // DefaultSocketFactoryImplException.ORACLE_BUG_REF.
        SystemException refined = ExceptionFactory.getSingleton().refineSunImplErrors(e);
        return refined.minor == DefaultSocketFactoryImplException.ORACLE_BUG_REF;
    }

    public static void process5838(COMM_FAILURE e, NAServer server) throws SSHTunnelIOException, DefaultSocketFactoryImplException, SystemException {
        // Does nothing when the server has no ORB; otherwise it ends by throwing, as the ORB
        // overload always does.
        Optional<ORB> orb = server.orb();
        if (orb.isPresent()) {
            process5838(e, orb.get());
        }
    }

    public static void process5838(COMM_FAILURE e, ORB orb) throws DefaultSocketFactoryImplException, SystemException {
        // Always throws. On a match, the ORB's cached roots are flushed, its delegate is
        // reinitialized and DefaultSocketFactoryImplException is thrown. With no match, or no
        // registered delegate, the refined exception is thrown.
        SystemException refined = ExceptionFactory.getSingleton().refineSunImplErrors(e);
        if (is5838(e)) {
            vault.get().lock();
            try {
                // re-initialization must follow flushing of 5838 affected ORB reference(s)
                flush(orb);
                ORBDelegate delegate = lookup(orb);
                if (delegate != null) {
                    delegate.reinitialize();
                    throw new DefaultSocketFactoryImplException(e);
                }
            } finally {
                vault.get().unlock();
            }
        }
        throw refined;
    }

    // tests for a broken CORBA object, which is then thrown, and handled upstream in order to dispose and renew
    static void testExists(CacheKey key, org.omg.CORBA.Object object, String... names) throws NotFound, CommunicationsFailure, DefaultSocketFactoryImplException {
        try {
            // A null or non-existent object becomes a NotFound built from names; a non-null object
            // is released first in the finally block.
            if (object == null || object._non_existent()) {
                try {
                    NotFound notFound = ExceptionFactory.create(names);
                    throw notFound;
                } finally {
                    if (object != null) {
                        object._release(); } } }
        } catch (COMM_FAILURE e) {
            // Abort or connect failure while the key's ORB tunnels becomes SSHTunnelIOException.
            // The ORACLE_BUG_REF code flushes the key's caches and reinitializes its delegate.
            // Every other case, including connection failures without a tunnel and a missing
            // delegate, rethrows the refined exception.
            SystemException refined = ExceptionFactory.getSingleton().refineSunImplErrors(e);
            // this might imply the tunnel is dead or no longer exists
            boolean communications = (refined.minor == ExceptionFactory.OMGVMCID_CONNECTION_ABORT || refined.minor == ExceptionFactory.OMGVMCID_CONNECT_FAILURE);
            if (communications) {
                boolean tunnelling = isTunnelling(key);
                if (tunnelling) {
                    throw new SSHTunnelIOException(e, names);
                }
            } else if (refined.minor == DefaultSocketFactoryImplException.ORACLE_BUG_REF) {
                vault.get().lock();
                try {
                    // re-initialization must follow flushing of 5838 affected ORB reference(s)
                    flush(key);
                    ORBDelegate delegate = lookup(key.getORB());
                    if (delegate != null) {
                        delegate.reinitialize();
                        throw new DefaultSocketFactoryImplException(e);
                    }
                } finally {
                    vault.get().unlock();
                }
            }
            throw refined;
        }
    }

    static boolean isTunnelling(CacheKey key) {
        // Tests the ORB held in the key.
        return isTunnelling(key.getORB());
    }

    /**
     * True when the ORB has at least one tunnel recorded. For a delegate with none under itself,
     * its current ORB is checked instead.
     */
    public static boolean isTunnelling(ORB orb) {
        vault.get().lock();
        try {
            Map<String, EncryptedTunnel> tunnels = orbTunnels.get(orb);
            if (tunnels == null || tunnels.isEmpty()) {
                if (orb instanceof ORBDelegate) {
                    orb = ((ORBDelegate) orb).current().orElse(orb);
                    tunnels = orbTunnels.get(orb);
                }
            }
            return tunnels != null && ! tunnels.isEmpty();
        } finally {
            vault.get().unlock();
        }
    }

    /**
     * Accesses the NAIO atom local tunnel port associated with this <code>ORB</code> reference,
     * or 3000 when the <code>ORB</code> has no tunnels.
     */
    public static int getNAIOPort(ORB orb, String host) {
        vault.get().lock();
        try {
            Map<String, EncryptedTunnel> tunnels = orbTunnels.get(orb);
            if (tunnels == null || tunnels.isEmpty()) {
                return 3000; }
            // Also returns 3000 when the ORB has tunnels but none for this host string.
            EncryptedTunnel tunnel = tunnels.get(host);
            return (tunnel == null) ? 3000 : tunnel.getLocalNAIOPort(); } finally {
            vault.get().unlock(); }
    }

	/**
	 * Carries a COMM_FAILURE as a DefaultSocketFactoryImplException.
	 */
	public static class CommFailureWrapperException extends DefaultSocketFactoryImplException {

        public CommFailureWrapperException(COMM_FAILURE e) {
            super(e);
        }
    }

    /**
     * Logs without throwing or reinitializing. A COMM_FAILURE caused by NullPointerException gets
     * a WARNING with the socket-factory message and the reinitializing note. Anything else gets a
     * SEVERE communications error, the exception riding as an extra parameter.
     */
    static void log5838(COMM_FAILURE e) throws org.omg.CORBA.SystemException {
        if (e.getCause() instanceof NullPointerException) {
            DefaultSocketFactoryImplException socketError = new DefaultSocketFactoryImplException(e);
            logger.log(Level.WARNING, "{0}, Reinitializing CORBA ORB", new Object[]{socketError.getLocalizedMessage(), e});
        } else {
            logger.log(Level.SEVERE, "Communications error: {0}", new Object[]{e.getLocalizedMessage(), e});
        }
    }


    /**
     * Resolves host with InetAddress.getByName, so an unresolvable name throws
     * UnknownHostException before any cache is touched.
     */
    public static CacheKey key(String host, ORB orb) throws UnknownHostException {
        return new CacheKey(host, orb);
    }

    public static CacheKey key(InetAddress address, ORB orb) {
        return new CacheKey(address, orb);
    }

	/**
	 * Cache key pairing a host address with an ORB, built on TransientKey; toString shows only the
	 * address text.
	 */
	public final static class CacheKey extends TransientKey<InetAddress, ORB> {

		private CacheKey(String host, ORB orb) throws UnknownHostException {
            this(InetAddress.getByName(host), orb);
		}

        private CacheKey(InetAddress address, ORB orb) {
            super(address, orb);
        }

        public ORB getORB() {
            return getIdentityKey();
        }

		public InetAddress getAddress() {
			return getGeneralKey();
		}

		@Override
		public String toString() {
			return getAddress().getHostAddress();
		}
	}

    /**
     * Decides on the host keys of tunnels whose ORB has no handler of its own. Unless the program
     * sets its own, only the keys in the user's ~/.ssh/known_hosts are accepted.
     */
    static volatile HostKeyHandler defaultKeyHandler = new HostKeyHandler() {

        // Always answers false, so this handler never accepts a host key through this method.
        @Override
        public boolean isHostKeyAccepted(String host) {
            return false;
        }

        // The known-hosts path is built from the user.home system property each time it is asked
        // for.
        @Override
        public String getKnownHostsFileName() {
            return System.getProperty("user.home") + "/.ssh/known_hosts";
        }
    };

    /**
     * The field is volatile, so a handler set here is seen by threads that create tunnels later.
     * It applies only to ORBs without a handler of their own.
     */
    public static void setDefaultKeyHandler(HostKeyHandler handler) {
        defaultKeyHandler = handler;
    }

    /**
     * Makes ReentrantLock's protected getOwner public, so Vault.toString can print the owning
     * thread's stack.
     */
    static class Padlock extends ReentrantLock {

        @Override
        public Thread getOwner() {
            return super.getOwner(); }
    }

    /**
     * One global lock, plus one lock per host string created on first request and kept for the
     * life of the vault. get(host) is synchronized, so two threads asking for the same host get
     * the same lock. A host name and its address are different strings and get different locks.
     */
    static class Vault {

        private final Padlock singleton = new Padlock();
        private final Map<String, Padlock> vault = new HashMap<>();

        public ReentrantLock get() {
            return singleton; }

        public synchronized ReentrantLock get(String host) {
            Padlock lock = vault.get(host);
            if (lock == null) {
                lock = new Padlock();
                vault.put(host, lock); }
            return lock; }

        @Override
        public String toString() {
            // Debug dump listing each lock and, when a lock is held, the owner thread's stack; the
            // host map is read while synchronized on the vault.
            StringBuilder buffer = new StringBuilder(CORBAUtils.class.getSimpleName() + ".Vault {" + "\n");
            synchronized (this) {
                Thread t;
                String h;
                Padlock l;
                t = singleton.getOwner();
                buffer.append('\n').append("global").append(" :").append(singleton).append('\n');
                if (singleton.isLocked() && t != null) for (StackTraceElement e : t.getStackTrace()) {
                    buffer.append("\t\t").append(e).append('\n'); }
                for (Map.Entry<String, Padlock> entry : vault.entrySet()) {
                    h = entry.getKey();
                    l = entry.getValue();
                    t = l.getOwner();
                    buffer.append('\n').append(h).append(" :").append(l).append('\n');
                    if (l.isLocked() && t != null) for (StackTraceElement e : t.getStackTrace()) {
                        buffer.append("\t\t").append(e).append('\n'); } } }
            return buffer.append("}").toString(); }
    }

    /**
     * Map key that holds its object weakly, so the credentials map does not keep objects alive.
     * Two keys are equal when the hashCode values taken at construction match. The identity hash
     * is kept only for toString.
     */
    static class CorbaObjectKey {

        private final WeakReference<org.omg.CORBA.Object> object;
        private final int hashCode;
        private final int systemId;

        public CorbaObjectKey(org.omg.CORBA.Object object) {
            this.object = new WeakReference<>(object);
            this.hashCode = object.hashCode();
            this.systemId = System.identityHashCode(object); }

        public org.omg.CORBA.Object get() {
            return object.get(); }

        @Override
        public boolean equals(Object that) {
            if (that instanceof CorbaObjectKey) {
                CorbaObjectKey them = (CorbaObjectKey)that;
                return (this.hashCode == them.hashCode); }
            return false; }

        @Override
        public int hashCode() {
            return hashCode; }

        @Override
        public String toString() {
            return "id=" + systemId + ", hashCode=" + hashCode + ", alive=" + (get() != null); }
    }

    /**
     * Synchronized map from objects to credentials. Every put first prunes entries whose objects
     * have been collected, while get does not prune. A null object reads as null and is never
     * stored.
     */
    static class CredentialsMap {

        private final Map<CorbaObjectKey, Credentials> credentialsMap = new HashMap<>();

        public synchronized Credentials get(org.omg.CORBA.Object object) {
            if (object != null) {
                CorbaObjectKey key = new CorbaObjectKey(object);
                return credentialsMap.get(key); }
            return null; }

        public synchronized Credentials put(org.omg.CORBA.Object object, Credentials credentials) {
            prune();
            if (object != null) {
                CorbaObjectKey key = new CorbaObjectKey(object);
                Credentials previous = credentialsMap.put(key, credentials);
                return previous; }
            return null; }

        /**
         * Dead keys are collected first and removed after the loop, since removing while iterating
         * the entry set would throw ConcurrentModificationException.
         */
        private void prune() {
            Optional<List<CorbaObjectKey>> deadOnes = Optional.empty();
            for (Map.Entry<CorbaObjectKey, Credentials> entry : credentialsMap.entrySet()) {
                CorbaObjectKey key = entry.getKey();
                org.omg.CORBA.Object object = key.get();
                if (object == null) {
                    List<CorbaObjectKey> list = deadOnes.orElseGet(()->new LinkedList<>());
                    list.add(key);
                    deadOnes = Optional.of(list); } }
            deadOnes.ifPresent(list->list.forEach(credentialsMap::remove)); }
    }
}
