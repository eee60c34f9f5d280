package com.sybero.net.ssl;

import com.sybero.SybeRo.NaURL;
import com.sybero.net.NetworkUtilities;
import com.sybero.security.CertificateAcceptor;
import com.sybero.security.CertificatePanel;
import com.sybero.security.KeyStoreManager;
import com.sybero.util.AppletUtilities;
import com.sybero.util.LegacySupport;
import com.sybero.util.LoggingUtilities;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.AllPermission;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.PropertyPermission;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.LoggingPermission;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLPermission;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.SwingUtilities;

/**
 * Assists in configuring SSL for HTTPS network communication: trust and
 * identity stores, installation of the default {@link SSLSocketFactory}
 * and host name verification.
 */
public final class SSLManager
{
   /**
    * Returns the SSL {@link Logger}, named {@code com.sybero.net.ssl.Logger}.
    * @return the {@link Logger} for this class
    */
   public static synchronized Logger getLogger()
   {
      // The logger is created lazily on first request, with WARNING as the level used unless the
      // level property says otherwise.
      if ( logger == null )
      {
         logger = LoggingUtilities.getLogger( LOGGER, new LoggingUtilities.LoggerBuilder( LOGGER, LEVEL, Level.WARNING ) );
      }
      return logger;
   }
   private static final String LOGGER = "com.sybero.net.ssl.Logger";
   private final static String LEVEL = "com.sybero.net.ssl.Level";
   private static Logger logger = null;

   /**
    * Returns the lock used to synchronize installation of the default
    * {@link HostnameVerifier}.
    * @return the {@link Object} that is used for synchronization
    */
   public static Object getSyncLock()
   {
      return SOCKET_LOCK;
   }

   /**
    * The default algorithm of the {@link TrustManagerFactory}.
    */
   public static final String TRUST_ALGORITHM;

   /**
    * The default algorithm of the {@link KeyManagerFactory}.
    */
   public static final String KEY_ALGORITHM;

   /**
    * {@code "TLS"}, the default SSL context type.
    */
   public static final String SSL_CONTEXT = "TLS";

   /**
    * Represents the default {@link CertificateAcceptor} for validating
    * the certificate chain presented by the server.  By default, this
    * value is {@code null}, meaning that no default is used.
    */
   private static CertificateAcceptor defaultVerifier = null;

   /**
    * Represents the default {@link Component} used to provide a GUI
    * context for the {@link #defaultVerifier}, if none has yet been
    * designated by another part of the program. By default, this value
    * is {@code null}, meaning none is used.
    */
   private static WeakReference defaultGraphicContext = new WeakReference( null );

   private static SSLManager singleton = null;

   private static final Object SOCKET_LOCK = new Object();

   // picks the first alias offered, if any
   private static AliasSelector defaultAliasSelector = ( client, store, socket, aliases ) ->
      ( aliases != null && aliases.length > 0 ) ? aliases[0] : null;

   private static KeyStore defaultTrustStore = null;

   private static Supplier<KeyStore> defaultTrustStoreSupplier = null;

   private static KeyStore defaultIdentityStore = null;

   private static Supplier<KeyStore> defaultIdentityStoreSupplier = null;

   /**
    * <p>Returns the {@link AliasSelector} used by a {@link SunX509KeyManagerImpl}
    * when one or more certificate aliases exists, and in either the JSSE-
    * configured {@code javax.net.ssl.keyStore} or the SybeRo
    * overriding {@code com.sybero.net.ssl.keyStore}.</p>
    * <p>The default behavior (when this property
    * is not set) is to choose the first candidate alias offered.</p>
    * @return the {@link AliasSelector} used by a {@link SunX509KeyManagerImpl}
    */
   public static synchronized AliasSelector getDefaultAliasSelector()
   {
      return defaultAliasSelector;
   }

   /**
    * <p>Sets the {@link AliasSelector} used by a {@link SunX509KeyManagerImpl}
    * when one or more certificate aliases exists, and in either the JSSE-
    * configured {@code javax.net.ssl.keyStore} or the SybeRo
    * overriding {@code com.sybero.net.ssl.keyStore}.</p>
    * <p>The default behavior (when this property
    * is not set) is to choose the first candidate alias offered.</p>
    * @param aliasSelector The {@link AliasSelector} to be used a default
    */
   public static synchronized void setDefaultAliasSelector( AliasSelector aliasSelector )
   {
      getLogger().fine( "Using manually-set AliasSelector" );
      defaultAliasSelector = aliasSelector;
   }

   /**
    * Sets the default {@link KeyStore} to be as the trust store.
    * @param trustStore The {@link KeyStore} that is to be consulted whenever
    * a trust decision must be made.
    * @see #setDefaultTrustStore(Supplier)
    */
   public static synchronized void setDefaultTrustStore( KeyStore trustStore )
   {
      getLogger().fine( "Setting default Trust Store" );
      defaultTrustStore = trustStore;
   }

   /**
    * Sets the {@link Supplier} of the default trust store. The supplier
    * is consulted while no default trust store is set.
    * @param trustStoreSupplier The {@link Supplier} to provide the
    * {@link KeyStore} that is to be used for verifying a certificate's
    * trust chain.
    * @see #setDefaultTrustStore(KeyStore)
    */
   public static synchronized void setDefaultTrustStore( Supplier<KeyStore> trustStoreSupplier )
   {
      getLogger().fine( "Setting default Trust Store" );
      defaultTrustStoreSupplier = trustStoreSupplier;
   }

   /**
    * Sets the default {@link KeyStore} to provide the client identity
    * as the identity store for {@link KeyStore}-specified identities.
    * @param identityStore the {@link KeyStore} holding the client identity.
    * @see #setDefaultIdentityStore(Supplier)
    */
   public static synchronized void setDefaultIdentityStore( KeyStore identityStore )
   {
      getLogger().fine( "Setting default Identity Store" );
      defaultIdentityStore = identityStore;
   }

   /**
    * Sets the {@link Supplier} of the default identity store. The supplier
    * is consulted while no default identity store is set.
    * @param identityStore The {@link Supplier} to provide the
    * {@link KeyStore} that is to be used as the client identity.
    * @see #setDefaultIdentityStore(KeyStore)
    */
   public static synchronized void setDefaultIdentityStore( Supplier<KeyStore> identityStore )
   {
      getLogger().fine( "Setting default Identity Store" );
      defaultIdentityStoreSupplier = identityStore;
   }

   private enum StoreChoice { Trust, Identity }

   private static synchronized KeyStore getDefaultKeyStore( StoreChoice storeChoice )
   {
      KeyStore result = null;
      switch( storeChoice )
      {
         case Identity:
            // The supplier is consulted only while no store is cached. A non-null result is kept
            // for later calls, but a null result means the supplier is asked again next time.
            if ( defaultIdentityStore == null
                 && defaultIdentityStoreSupplier != null )
            {
               defaultIdentityStore = defaultIdentityStoreSupplier.get();
            }
            result = defaultIdentityStore;
            break;
         // Any choice other than Identity takes this branch and returns the trust store.
         default:
            if ( defaultTrustStore == null
                 && defaultTrustStoreSupplier != null )
            {
               defaultTrustStore = defaultTrustStoreSupplier.get();
            }
            result = defaultTrustStore;
            break;
      }
      return result;
   }

   private final Object nonswinglock = new Object();
   private final ReentrantLock lock = new ReentrantLock();
   private final ReentrantLock swinglock = new ReentrantLock();

   private KeyStoreManager storeMgr = null;

   /**
    * Observes the {@link KeyStoreManager} so that the current SSL configuration
    * can be updated to reflect changes to its key stores.
    */
   private final Observer keyStoreObserver = new Observer()
   {
      @Override
      public void update( Observable observable, Object source )
      {
         if ( !addingCertificates.get() )
         {
            try
            {
               getLogger().log( Level.FINE, "{0}, KeyStoreManager modified", source );
               // A failure here is only logged, and the previously installed factory stays the
               // default.
               setFactory( createSocketFactory() );
            }
            catch ( Exception e )
            {
               getLogger().log(Level.SEVERE, "{0}, Failed to update SSL Socket Factory after KeyStore changes: {1}", new Object[] {source, e});
            }
         }
      }
   };

   /**
    * Indicates that there is a thread currently adding certificates to
    * the trust store, during which key store change notifications are ignored.
    */
   private AtomicBoolean addingCertificates = new AtomicBoolean( false );

   /**
    * Indicates whether the {@link SSLSocketFactory} from this class was
    * installed as the one to use.
    */
   private AtomicBoolean installed = new AtomicBoolean( false );

   private String sslContextType = SSL_CONTEXT;
   private String trustAlgorithm = TRUST_ALGORITHM;
   private AliasSelector selector = null;
   private Component graphicContext;
   private CertificateAcceptor verifier = null;

   public String getSslContextType()
   {
      return sslContextType;
   }

   public void setSslContextType( String sslContextType )
   {
      this.sslContextType = sslContextType;
   }

   public String getTrustAlgorithm()
   {
      return trustAlgorithm;
   }

   public void setTrustAlgorithm( String trustAlgorithm )
   {
      this.trustAlgorithm = trustAlgorithm;
   }

   SSLManager()
   {
      // The instance captures the default graphic context once. Later calls to
      // setDefaultGraphicContext affect only instances created afterwards.
      graphicContext = (Component)defaultGraphicContext.get();
      // Creating any instance installs the wrapping HostnameVerifier, unless it is disabled by
      // property or already installed.
      configureHostnameVerifier();
   }

   protected synchronized KeyStoreManager getManager()
   {
      // The manager is built once per instance. Default stores set after this first call do not
      // reach an existing manager.
      if ( storeMgr == null )
      {
         KeyStore trustStore = getDefaultKeyStore( StoreChoice.Trust );
         KeyStore identityStore = getDefaultKeyStore( StoreChoice.Identity );
         storeMgr = new KeyStoreManager();
         if ( trustStore != null )
         {
            storeMgr.setTrustStore( trustStore );
         }
         if ( identityStore != null )
         {
            storeMgr.setIdentityStore( identityStore );
         }
         // Every change to the manager's key stores rebuilds and installs the socket factory
         // through keyStoreObserver.
         storeMgr.addObserver( keyStoreObserver );
      }
      return storeMgr;
   }

   private static X509Certificate[] toArray( Certificate[] src )
   {
      // An array that is already X509Certificate[] is returned as is. Otherwise non-X509 entries
      // are dropped, so the result can be shorter than the input.
      X509Certificate[] result = ( src instanceof X509Certificate[] )
         ? (X509Certificate[])src
         : null;
      if ( result == null )
      {
         List certs = new ArrayList( src.length );
         for( Certificate cert : src )
         {
            if ( cert instanceof X509Certificate )
            {
               certs.add(cert);
            }
         }
         result = (X509Certificate[])certs.toArray( new X509Certificate[certs.size()] );
      }
      return result;
   }

   private final Map<String, Certificate[]> chains = Collections.synchronizedMap( new HashMap<>() );

   /**
    * <p>Returns any previously-encountered X509Certificates chain from the server identified
    * by {@code host}, or an empty array, if no such certificates were encountered.</p>
    * @param host The host name identifying the encountered chains
    * @return The chain of {@link X509Certificate}s provided by the server associated with
    * {@code host}, or an empty array, if none are recorded
    */
   public X509Certificate[] getChain( String host )
   {
      Certificate[] chain = chains.getOrDefault( host, EMPTY );
      // Callers get a copy, so changing the returned array leaves the recorded chain untouched.
      // Unknown hosts get the shared empty array.
      return ( chain.length == 0 ) ? EMPTY : toArray( chain.clone() );
   }

   /**
    * asPredicate matches anywhere in the string and ignores case, so both "https" and "HTTPS"
    * pass.
    */
   private final Predicate<String> httpsPredicate = Pattern.compile( "https", Pattern.CASE_INSENSITIVE ).asPredicate();

   /**
    * Records the certificate chain presented by the server of an HTTPS connection,
    * so that it can later be retrieved via {@link #getChain(String) getChain}.
    * In a plugin environment nothing is recorded.
    * @param connection A connected {@link HttpURLConnection}
    * @return The same {@link HttpURLConnection} provided as the {@code connection} parameter
    */
   public HttpURLConnection update( HttpURLConnection connection ) throws SSLPeerUnverifiedException
   {
      if ( !AppletUtilities.isPluginEnvironment() )
      {
         URL url = connection.getURL();
         final String protocol = url.getProtocol();
         if ( httpsPredicate.test( protocol ) )
         {
            try
            { // if connection *is* an HttpsURLConnection, save certificate chain presented by the server
               // This cast throws ClassCastException when an https URL is not served by an
               // HttpsURLConnection. getServerCertificates throws IllegalStateException before
               // connect. Both are RuntimeExceptions and are ignored below, so nothing is recorded
               // for the host.
               HttpsURLConnection https = (HttpsURLConnection)connection;
               String host = url.getHost();
               Certificate[] certs = https.getServerCertificates();
               // The chain is stored per host name, so a later connection to the same host
               // replaces the previous chain.
               chains.put( host, certs );
            }
            catch ( RuntimeException e )
            {
            }
         }
      }
      return connection;
   }

   /**
    * Returns the {@link KeyStoreManager} used by this instance of {@link SSLManager}.
    * @return the {@link KeyStoreManager}
    */
   public KeyStoreManager getKeyStoreManager()
   {
      return getManager();
   }

   /**
    * Returns the {@link Component} involved in this {@link SSLManager} instance's
    * graphic context, which, by default, is the default graphic context at the
    * time this instance was created.
    * @return the {@link Component} denoting the graphic context
    */
   public Component getGraphicContext() { return graphicContext; }

   /**
    * Sets the {@link Component} involved in this {@link SSLManager} instance's
    * graphic context.
    * @param graphicContext the {@link Component} denoting the graphic context
    */
   public void setGraphicContext( Component graphicContext )
   {
      this.graphicContext = graphicContext;
   }

   /**
    * Returns the currently-set {@link AliasSelector}, which, by default, is the most
    * recent response to a {@code setDefaultAliasSelector(...)} method call, and
    *  may itself be {@code null}.
    * @return the currently-set {@link AliasSelector} or {@code null} if none
    */
   public synchronized AliasSelector getAliasSelector()
   {
      if( selector == null )
      {
         selector = getDefaultAliasSelector();
      }
      return selector;
   }

   /**
    * Sets the {@link AliasSelector} to be used for this instance.
    * Providing {@code null} sets the selector from {@link #getDefaultAliasSelector()}.
    * @param aliasSelector the {@link AliasSelector} to be used, or {@code null} to
    * reset from the static default
    */
   public synchronized void setAliasSelector( AliasSelector aliasSelector )
   {
      getLogger().log( Level.FINER, "Set alias selector: {0}", aliasSelector );
      // Passing null copies the current static default. Later changes to the default do not reach
      // this instance.
      selector = ( aliasSelector == null )
         ? getDefaultAliasSelector()
         : aliasSelector;
   }

   /**
    * Returns the {@link CertificateAcceptor} instance for this {@link SSLManager} instance, which, by default
    * is the one set by {@link #setDefaultCertificateAcceptor(CertificateAcceptor)}, or otherwise
    * a {@link com.sybero.security.CertificatePanel CertificatePanel} created on the
    * event dispatch thread.
    * @return the {@link CertificateAcceptor} or the default provider
    */
   public synchronized CertificateAcceptor getVerifier()
   {
      if( verifier == null )
      {
         // The default acceptor is captured on first use. Changing the default afterwards does not
         // affect an instance that already has a verifier.
         verifier = getDefaultCertificateAcceptor();
         if ( verifier == null )
         {
            Runnable accept = () ->
            {
               verifier = new CertificatePanel( getGraphicContext() );
            };
            if( SwingUtilities.isEventDispatchThread() )
            {
               accept.run();
            }
            else
            {
               try
               {
                  // The panel is created on the event dispatch thread while this instance's
                  // monitor is held. If invokeAndWait fails, the verifier stays null and null is
                  // returned.
                  SwingUtilities.invokeAndWait( accept );
               }
               catch ( Exception e )
               {
               }
            }
         }
      }
      return verifier;
   }

   /**
    * Sets the verifier to be used when it is necessary to determine
    * trust level for a certificate chain.
    * @param verifier the {@link CertificateAcceptor} used to determine
    * trust of the certificate chain offered by the server
    * @see com.sybero.security.CertificateAcceptor
    */
   public synchronized void setVerifier( CertificateAcceptor verifier )
   {
      this.verifier = verifier;
   }

   /**
    * Indicates whether the {@link SSLSocketFactory} from this class was
    * installed as the one to use.
    * @return whether the {@link SSLSocketFactory} from this class was installed
    */
   public boolean isInstalled() { return installed.get(); }

   public HttpURLConnection configure( URL serverUrl )
      throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, KeyManagementException
   {
      return configure( (HttpURLConnection)serverUrl.openConnection() );
   }

   /**
    * Configures SSL as needed so that a connection to the URL of the given
    * connection can be established, asking for trust of an unknown server
    * certificate if necessary.
    * @param connection the connection whose URL is to be reached
    * @return the {@link HttpURLConnection} provided in a plugin environment, otherwise
    * a new, connected {@link HttpURLConnection} instance
    * @throws IOException
    * @throws KeyStoreException
    * @throws NoSuchAlgorithmException
    * @throws CertificateException
    * @throws KeyManagementException
    */
   public HttpURLConnection configure( HttpURLConnection connection )
      throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, KeyManagementException
   {
      HttpURLConnection result = null;
      if ( AppletUtilities.isPluginEnvironment() )
      { // nothing to configure in a plugin environment
         result = connection;
      }
      else
      {
         // The event dispatch thread and other threads use separate locks. A background caller can
         // hold lock while it waits for an acceptance that comes from the event dispatch thread,
         // and with a single lock the event dispatch thread would then block behind it.
         if( SwingUtilities.isEventDispatchThread() )
         {
            swinglock.lock();
         }
         else
         {
            lock.lock();
         }
         try
         {
            HttpURLConnection test;
            X509Certificate[] runChain;
            // The test connections and the saved handshake chain are handled under nonswinglock.
            // readCertificates runs after it is released, so a user prompt never holds it.
            synchronized( nonswinglock )
            {
               URL url = connection.getURL();
               test = (HttpURLConnection)url.openConnection();
               SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
               // The current default factory is tried first. This instance's own factory is built
               // and tried only when the default cannot connect.
               if ( isFactoryConfigured( test, defaultFactory ) )
               {
                  result = test;
               }
               else
               {
                  // A fresh connection is opened because a connection that failed to connect
                  // cannot be connected again.
                  test = (HttpURLConnection)url.openConnection();
                  SSLSocketFactory naFactory = createSocketFactory();
                  if ( isFactoryConfigured( test, naFactory ) )
                  {
                     setFactory( naFactory ); // the SSLSocketFactory works
                     result = test;
                  }
               }
               // The chain is read right after the failed attempt and before the lock is released.
               // It is used only when that attempt also failed.
               runChain = ( result == null ) ? X509SavingTrustManager.getChain() : null;
            }
            // This throws IOException for anything but an HTTPS URL, so in practice configure only
            // gets through for HTTPS URLs. The failed test connection is passed in only so its URL
            // and any chain it holds can be read.
            if (( result == null ) && readCertificates( test, runChain ))
            {
               synchronized( nonswinglock )
               {
                  setFactory( createSocketFactory() ); // A new, untrusted certificate was determined as trusted, so a proper SSLSocketFactory is configured
               }
            }
         }
         finally
         {
            // Only the event dispatch thread can have taken swinglock here, so the check guards
            // against unlocking a lock this thread does not own.
            if ( SwingUtilities.isEventDispatchThread() )
            {
               if ( swinglock.isHeldByCurrentThread() )
               {
                  swinglock.unlock();
               }
            }
            else
            {
               lock.unlock();
            }
         }
         // This runs after a newly accepted certificate and also when readCertificates returned
         // false. In either case the connect uses whatever default factory is installed and may
         // throw IOException.
         if ( result == null )
         { // open a fresh connection with the current configuration; the caller is responsible for closing it
            HttpURLConnection test = (HttpURLConnection) connection.getURL().openConnection();
            test.connect();
            result = update( test );
         }
      }
      return result;
   }

   /**
    * <p>Creates an {@link SSLSocketFactory} for use in an {@link HttpsURLConnection},
    * where the properties configured
    * into this instance are used to determine the key stores, the SSL context
    * type and the trust algorithm to use.</p>
    * <p>Key material is taken from the identity store; the {@link AliasSelector}
    * chooses among the key entries that are offered.</p>
    * @return the {@link SSLSocketFactory} to be installed
    * @throws IOException
    * @throws KeyStoreException
    * @throws NoSuchAlgorithmException
    * @throws NoCertificatesException
    * @throws CertificateException
    * @throws KeyManagementException
    */
   public SSLSocketFactory createSocketFactory()
   throws IOException, KeyStoreException, NoSuchAlgorithmException, NoCertificatesException, CertificateException, KeyManagementException
   {
      KeyStoreManager mgr = getManager();
      final KeyStore keystore = mgr.getKeyStore();
      final KeyStore idStore = mgr.getIdentityStore();

      JsonObjectBuilder builder = Json.createObjectBuilder()
         .add( "operation", "Configuring SSLSocketFactory" )
         .add( "context", getSslContextType() )
         .add( "algorithm", getTrustAlgorithm() )
         .add( "keymanager", SunX509KeyManagerImpl.class.getSimpleName() );

      try
      {
         TrustManagerFactory tmf = TrustManagerFactory.getInstance( getTrustAlgorithm() );
         tmf.init( keystore );
         TrustManager[] trustManagers = tmf.getTrustManagers();
         // An empty TrustManager array is reported as NoSuchAlgorithmException, the same as an
         // unknown algorithm.
         if ( trustManagers == null || trustManagers.length < 1 )
         {
            throw new NoSuchAlgorithmException( "No TrustManager found for algorithm " + getTrustAlgorithm() );
         }
         TrustManager[] wrappedTM = X509SavingTrustManager.wrap( trustManagers );
         SSLContext ctx = SSLContext.getInstance( getSslContextType() );
         SunX509KeyManagerImpl keyMgr = new SunX509KeyManagerImpl()
         {
            @Override
            protected String select( boolean client, Socket socket, String[] possibilities )
            {
               try
               {
                  SessionCache.getDefault().cache( socket );
                  return getAliasSelector().selectAlias( client, idStore, socket, possibilities );
               }
               catch ( KeyStoreException kse )
               {
                  getLogger().log( Level.SEVERE, "Alias selection failure: {0}", new Object[] {kse.getLocalizedMessage(), kse} );
                  return null;
               }
            }
         };
         KeyManager[] keyManagers = new KeyManager[] { keyMgr };

         // An empty password is used when neither keyStorePassword property is set.
         keyMgr.load( idStore, get( StoreParam.IdentityStorePassword, "" ) );

         ctx.init( keyManagers, wrappedTM , new SecureRandom() );
         SSLSocketFactory factory = ctx.getSocketFactory();
         builder.add( "result", "success" );
         return factory;
      }
      catch ( UnrecoverableKeyException exc )
      {
         KeyManagementException kme = new KeyManagementException( exc );
         builder.add("result", "failure").add("error", kme.toString());
         throw kme;
      }
      catch ( KeyManagementException | KeyStoreException | NoSuchAlgorithmException exc )
      {
         builder.add("result", "failure").add("error", exc.toString());
         throw exc;
      }
      finally
      {
         Optional<JsonObjectBuilder> contextBuilder = NaURL.getContextBuilder();
         contextBuilder.ifPresent( (ctx) -> ctx.add( "sslsocketfactory", builder.build() ) );
         if ( !contextBuilder.isPresent() )
         {
            getLogger().log( Level.INFO, "{0}", builder.build() );
         }
      }
   }

   /**
    * Installs the {@link SSLSocketFactory} of this instance as the default
    * via {@link #reinstallSocketFactory()}, unless it was already installed
    * or this is a plugin environment.
    * @return True if and only if this call installed the {@link SSLSocketFactory}
    * @throws IOException
    * @throws KeyStoreException
    * @throws NoSuchAlgorithmException
    */
   public boolean installSocketFactory()
   throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, KeyManagementException
   {
      boolean result = false;
      if ( AppletUtilities.isPluginEnvironment() )
      {
         return false; // plugins cannot install / update
      }
      // compareAndSet lets only the first caller install. The flag stays set even if
      // reinstallSocketFactory throws, so later calls return false without trying again.
      if ( installed.compareAndSet( false, true ) )
      {
         reinstallSocketFactory();
         result = true;
      }
      return result;
   }

   /**
    * <p>Creates a new {@link SSLSocketFactory} and installs it as the default.</p>
    * <p>Unlike {@link #installSocketFactory()}, this method
    * overrides any previously-installed {@link SSLSocketFactory}.</p>
    * @return The new, installed {@link SSLSocketFactory} from this instance
    * @throws IOException
    * @throws KeyStoreException
    * @throws NoSuchAlgorithmException
    * @see #installSocketFactory()
    * @see #createSocketFactory()
    */
   public SSLSocketFactory reinstallSocketFactory()
   throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, KeyManagementException
   {
      if ( AppletUtilities.isPluginEnvironment() )
      {
         throw new IllegalStateException( "Install not permitted within plugin environment" );
      }
      // The flag is set before creation, so installSocketFactory will not install again even when
      // this call fails.
      installed.set( true );
      SSLSocketFactory newFactory = createSocketFactory();
      setFactory( newFactory );
      return newFactory;
   }

   private boolean isFactoryConfigured( HttpURLConnection connection, SSLSocketFactory socketFactory )
   {
      // Non-HTTPS URLs return false without any connection attempt.
      if ( httpsPredicate.test( connection.getURL().getProtocol() ) )
      {
         try
         {
            HttpsURLConnection secure = (HttpsURLConnection) connection;
            secure.setSSLSocketFactory( socketFactory );
            // On success the connection is left connected and is handed back to the caller as the
            // result.
            connection.connect();
            update( secure );
            NaURL.getContextBuilder().ifPresent( (builder) -> builder.add( "sslfactorytest", "success" ) );
            return true;
         }
         catch ( IOException ioe )
         {
            Optional<JsonObjectBuilder> builder = NaURL.getContextBuilder();
            builder.ifPresent( (ctx) -> ctx.add( "sslfactorytest", Json.createObjectBuilder()
                                                                   .add( "result", "failure" )
                                                                   .add( "error", ioe.toString() ) )
                  );
            if ( !builder.isPresent() )
            {
               getLogger().log( Level.INFO, "Invalid SSL configuration for {0}", new Object[] { connection, ioe } );
            }
         }
      }
      return false;
   }

   /**
    * An acknowledgement that no {@link java.security.cert.Certificate Certificate} objects
    * were found. If no certificates were presented, an SSL handshake cannot occur.
    *
    */
   public static class NoCertificatesException extends CertificateException
   {
      public NoCertificatesException( String message )
      {
         super( message );
      }
   }

   private static final X509Certificate[] EMPTY = new X509Certificate[0];

   private CompletableFuture<CertificateAcceptor.Acceptance> readCertsFuture = null;

   /**
    * <p>Obtains the certificate chain presented by the server of the given
    * HTTPS connection and, if its certificate is not yet trusted, asks the
    * {@link CertificateAcceptor} returned by {@link #getVerifier()} whether it
    * should be trusted. An accepted certificate is added to the trust store.</p>
    * @param uc The {@link HttpsURLConnection} for the attempted secure
    * connection.
    * @param handshakeChain The chain seen during the failed handshake, used when the
    * connection cannot provide one.
    * @return {@code true} if the certificate was newly accepted as trusted.
    * @throws IOException If any error occurs in attempting to read or
    * accept the certificate chain.
    * @throws NoCertificatesException If the server provides no certificates
    * in the trust chain.
    */
   private boolean readCertificates( HttpURLConnection uc, X509Certificate[] handshakeChain )
      throws IOException, KeyStoreException, NoSuchAlgorithmException, NoCertificatesException, CertificateException
   {
      URL url = uc.getURL();
      final String protocol = url.getProtocol();
      if ( !httpsPredicate.test( protocol ) )
      {
         throw new IOException( "Not an HTTPS connection: " + uc.getURL() );
      }
      JsonObjectBuilder builder = Json.createObjectBuilder()
         .add("readcerts", url.toString() );
      boolean result = false;
      String host = url.getHost();
      try
      {
         HttpsURLConnection conn = (HttpsURLConnection)uc;
         X509Certificate[] chain;
         try
         {
            // getServerCertificates throws an IllegalStateException on a connection that never
            // completed its handshake. In that case the chain recorded during the failed handshake
            // is used instead.
            chain = toArray( conn.getServerCertificates() );
            builder.add("source", conn.getURL().toString() );
            chains.put( host, chain );
         }
         catch ( RuntimeException re )
         {
            chain = handshakeChain;
         }
         // When neither source has a chain, the chain cached for this host by an earlier update is
         // tried last.
         if ( chain == null || chain.length < 1 )
         {
            builder.add( "source", Json.createObjectBuilder().add( "cached", url.toString() ).build() );
            chain =  getChain( host );
         }
         if ( chain == null || chain.length < 1 )
         {
            throw new NoCertificatesException( "No certificate chain was provided by host " + host );
         }
         X509Certificate newCert = chain[0];
         KeyStoreManager mgr = getManager();
         KeyStore truststore = mgr.getTrustStore();
         // Only the server's own certificate at chain[0] is looked up, not the rest of the chain.
         // Finding it in the trust store returns false without asking.
         if ( truststore.getCertificateAlias(newCert) != null )
         {
            result = false;
         }
         else
         {
            CertificateAcceptor handler = getVerifier();
            CertificateAcceptor.Acceptance acceptance = new CertificateAcceptor.Acceptance( false, false );

            if ( handler instanceof CertificateAcceptor.CompletableCertificateAcceptor )
            {
               CertificateAcceptor.CompletableCertificateAcceptor completeHandler = (CertificateAcceptor.CompletableCertificateAcceptor)handler;
               if ( SwingUtilities.isEventDispatchThread() )
               {
                  // On the event dispatch thread, any prompt still pending for a background caller
                  // is cancelled first. That caller then retries once this call releases
                  // swinglock.
                  CompletableFuture cf = readCertsFuture;
                  if ( cf != null && !cf.isDone() )
                  {
                     cf.cancel( true );
                  }
                  acceptance = handler.getAcceptance( host, chain, mgr.getKeyStore() );
               }
               else
               {
                  boolean retry = false;
                  boolean inited = false;
                  try
                  {
                     while ( !inited )
                     {
                        try
                        {
                           try
                           {
                              // The lock is contended when the event dispatch thread or another
                              // caller is already handling a certificate. In that case this thread
                              // waits for it and then retries the connection with the current
                              // default factory before asking again.
                              if( !swinglock.tryLock() )
                              {
                                 retry = true;
                                 swinglock.lock();
                              }
                              // A retry that now connects means the other holder already settled
                              // trust. The InterruptedException only leads to the outer catch,
                              // which leaves the acceptance refused so that no second prompt is
                              // shown.
                              if ( retry && isFactoryConfigured( (HttpURLConnection) url.openConnection(), HttpsURLConnection.getDefaultSSLSocketFactory() ) )
                              {
                                 throw new InterruptedException( EventQueue.class + " already configured" );
                              }
                              readCertsFuture = completeHandler.getCompletableFuture( host, chain, truststore );
                           }
                           finally
                           { // the lock is held here in every case and MUST be released
                              swinglock.unlock();
                           }
                           // This blocks outside swinglock, so the event dispatch thread can take
                           // the lock and cancel this future. A cancellation lands in the catch
                           // below, which sets retry and goes round the loop to request a new
                           // future.
                           acceptance = readCertsFuture.get();
                           readCertsFuture = null;
                           inited = true;
                        }
                        catch ( CancellationException ce )
                        { // canceled from the event dispatch thread; ask again
                           retry = true;
                        }
                     }
                  }
                  catch ( InterruptedException | ExecutionException ite_ee )
                  { // the certificate stays unaccepted
                  }
               }
            }
            else
            {
               acceptance = handler.getAcceptance( host, chain, mgr.getKeyStore() );
            }
            if ( acceptance.Accepted )
            {
               // While the flag is set, the KeyStoreManager observer skips rebuilding the socket
               // factory for this change. The caller rebuilds it afterwards when true is returned.
               addingCertificates.set( true );
               try
               {
                  String originalAlias = KeyStoreManager.getCommonName( newCert );
                  int counter = 0;
                  String alias = originalAlias;
                  // This makes the alias unique. For example, if "host" is taken the alias becomes
                  // "host (1)", and if that is taken too, "host (2)".
                  while ( mgr.getCertificate(alias) != null )
                  {
                     alias = originalAlias + " (" + (++counter) + ")";
                  }
                  mgr.addCertificate( alias, newCert );
               }
               catch ( KeyStoreException kse )
               {
                  // A user cancelling the Windows store prompt is only recorded in the JSON. Every
                  // other KeyStoreException is rethrown.
                  if( truststore.getType().matches( ".*Windows.*" )
                      && kse.toString().toLowerCase().contains( "was canceled by the user" ) )
                  {
                     builder.add( "store", Json.createObjectBuilder().add("addcert", "failure").add("error", kse.toString()) );
                  }
                  else
                  {
                     throw kse;
                  }
               }
               finally
               {
                  addingCertificates.set( false );
               }
               // The trust store is written out only when the acceptance asks for it. Otherwise
               // the certificate stays in the in-memory store only.
               if ( acceptance.Store )
               {
                  mgr.store();
               }
               result = true;
            }
         }
         builder.add( "result", "success" );
      }
      catch ( IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ioe_ksx_nsa_ce )
      {
         builder.add( "result", "failure" ).add( "error", ioe_ksx_nsa_ce.toString() );
         throw ioe_ksx_nsa_ce;
      }
      finally
      {
         // The JSON record goes only to the request context, if one exists. Unlike
         // createSocketFactory, nothing is logged when there is no context.
         NaURL.getContextBuilder().ifPresent((ctx) -> { ctx.add("readcerts", builder.build() ); } );
      }
      return result;
   }

   /**
    * Installs the provided {@link SSLSocketFactory} as the default, unless it
    * is already the default.  In this case, it is obviously already installed.
    * @param factory The {@link SSLSocketFactory} to install as the default.
    */
   private void setFactory( SSLSocketFactory factory )
   {
      if ( !AppletUtilities.isPluginEnvironment() )
      {
         SSLSocketFactory currentSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
         // The factories are compared by identity. Reinstalling the current default skips the
         // permission check and the set.
         if ( factory != currentSSLSocketFactory )
         {
            // The permission check runs before the default is replaced. If it throws
            // SecurityException, the previous default stays in place.
            testPermissions(); // throws a Security Exception
            getLogger().log( Level.FINE, "Setting default socket factory ({0}) for ({1})",
                             new Object[]{factory.getClass().getName(), HttpsURLConnection.class.getName()});
            HttpsURLConnection.setDefaultSSLSocketFactory( factory );
         }
      }
   }

   /**
    * <p>Returns the singleton instance of {@link SSLManager} for potential configuration.
    * @return the singleton instance of {@link SSLManager}
    */
   public static synchronized SSLManager getSingletonInstance()
   {
      if( singleton == null )
      {
         singleton = new SSLManager();
      }
      return singleton;
   }

   /**
    * <p>Sets the default graphic context {@link Component} to be used for some {@link CertificateAcceptor}s.</p>
    * <p>The default graphic context is taken by {@link SSLManager} instances created afterwards.</p>
    * @param context The default {@link Component} to be used a parent for dialogs created by {@code CertificateAcceptor}.
    */
   public static void setDefaultGraphicContext( Component context ) { defaultGraphicContext =  new WeakReference<Component>( context ); }

   /**
    * Returns the default graphic context {@link Component} to be used for some {@link CertificateAcceptor}s.
    * See the documentation for {@link #setDefaultGraphicContext(java.awt.Component)} for more information.
    * @return The currently-assigned default graphic context.
    */
   public static Component getDefaultGraphicContext() { return (Component)defaultGraphicContext.get(); }

   // accepts a host name that the delegate rejects if it matches one of the peer certificates
   public static class NaHostnameVerifier implements HostnameVerifier
   {
      private final NetworkUtilities checker;
      private final HostnameVerifier delegate;

      public NaHostnameVerifier()
      {
         this( null );
      }

      public NaHostnameVerifier( HostnameVerifier delegate )
      {
         checker = NetworkUtilities.getTLSInstance();
         // The delegate is unwrapped from nested NaHostnameVerifiers. Wrapping one whose delegate
         // is X therefore delegates straight to X, so repeated wrapping never builds a chain.
         this.delegate = getVerifier( delegate );
      }

      @Override
      public boolean verify( String hostname, SSLSession session )
      {
         boolean result = false;
         if ( delegate != null )
         {
            result = delegate.verify( hostname, session );
         }
         // The certificate check runs only when the delegate is missing or rejects the host. The
         // host is accepted as soon as any X509 peer certificate passes compare without a
         // CertificateException.
         if ( !result )
         {
            try
            {
               Iterator<Certificate> certs = Arrays.asList( session.getPeerCertificates() ).iterator();
               while( !result && certs.hasNext() )
               {
                  Certificate cert = certs.next();
                  if( cert instanceof X509Certificate )
                  {
                     try
                     {
                        checker.compare( hostname, (X509Certificate)cert, true );
                        result = true;
                     }
                     catch ( CertificateException ce )
                     {
                     }
                  }
               }
            }
            catch ( SSLPeerUnverifiedException spue )
            {
               // peer not verified; the host name stays rejected
            }
         }
         return result;
      }

      @Override
      public String toString()
      {
         return "SybeRo Hostname Verifier";
      }

      private HostnameVerifier getVerifier( HostnameVerifier arg )
      {
         HostnameVerifier result = arg;
         if( arg instanceof NaHostnameVerifier )
         {
            NaHostnameVerifier nahv = (NaHostnameVerifier)arg;
            if( !(nahv.delegate instanceof NaHostnameVerifier) )
            {
               result = nahv.delegate;
            }
            else
            {
               result = getVerifier( (NaHostnameVerifier)nahv.delegate );
            }
         }
         return result;
      }
   }

   /**
    * Representation of a raw connection result prior to internal processing
    */
   static class ConnectResult
   {
      public final URLConnection Connection;
      public final boolean Configured;
      public ConnectResult( URLConnection connection, boolean configured )
      {
         Connection = connection;
         Configured = configured;
      }
   }

   private static boolean hostnameVerifierInited = false;
   private static boolean sslAcccess = true;
   private static boolean sslInit = false;

   static
   {
      { // Configures TLS certificate handling.
         String os = System.getProperty( "os.name", null );
         if ( os != null )
         {
            os = os.toLowerCase().trim();
            final boolean win = os.contains( "windows" );
            final boolean mac = os.contains( "mac" );
            final boolean nss = !win && !mac;
            // Platform defaults apply only when neither the javax.net.ssl property nor the
            // com.sybero property names a store. An explicit setting always wins.
            String trust_store = get( StoreParam.TrustStore, null );
            String keyStore = get( StoreParam.IdentityStore, null );
            if ( trust_store == null )
            {
               if ( win )
               {
                  trust_store = "Windows-ROOT";
               }
               else if ( mac )
               {
                  trust_store = "KeychainStore";
               }
               else if ( nss )
               {
                  // On systems other than Windows and macOS, stores default to PKCS11 backed by
                  // the NSS database under the user's home directory. The database is opened
                  // read-write so accepted certificates can be added.
                  trust_store = "PKCS11";
                  String trustStoreConfig = get( StoreParam.TrustStoreConfig, null );
                  if ( trustStoreConfig == null )
                  {
                     trustStoreConfig = "name = NSS"
                        + "\nnssSecmodDirectory = " + System.getProperty( "user.home" ) + "/.pki/nssdb"
                        + "\nnssDbMode = readWrite"
                        + "\nnssModule = keystore"
                        + "\n";
                  }
                  // The defaults are written back as com.sybero system properties so that
                  // later calls to get() see them. Any javax.net.ssl property set later still
                  // takes precedence.
                  System.setProperty( "com.sybero.net.ssl.trustStoreConfig", trustStoreConfig );
               }
               System.setProperty( "com.sybero.net.ssl.trustStore", trust_store );
            }
            if ( keyStore == null )
            {
               if ( win )
               {
                  keyStore = "Windows-MY";
               }
               else if ( mac )
               {
                  keyStore = "KeychainStore";
               }
               else if ( nss )
               {
                  keyStore = "PKCS11";
                  String keyStoreConfig = get( StoreParam.IdentityStoreConfig, null );
                  if ( keyStoreConfig == null )
                  {
                     keyStoreConfig = "name = NSS"
                        + "\nnssSecmodDirectory = " + System.getProperty( "user.home" ) + "/.pki/nssdb"
                        + "\nnssDbMode = readWrite"
                        + "\nnssModule = keystore"
                        + "\n";
                  }
                  System.setProperty( "com.sybero.net.ssl.keyStoreConfig", keyStoreConfig );
               }
               System.setProperty( "com.sybero.net.ssl.keyStore", keyStore );
            }
         }
      }

      // These are assigned after the store properties, within the same class initialization.
      TRUST_ALGORITHM = TrustManagerFactory.getDefaultAlgorithm();
      KEY_ALGORITHM = KeyManagerFactory.getDefaultAlgorithm();
   }

   @Deprecated
   @LegacySupport(supported=true,since="5.6.0")
   public HttpURLConnection preconfigure( HttpURLConnection connection )
      throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, KeyManagementException
   {
      HttpURLConnection result = null;
      // When the factory is already installed, nothing is configured and null is returned.
      if ( !isInstalled() )
      {
         installSocketFactory();
         result = configure( connection );
      }
      return result;
   }

   @Deprecated
   @LegacySupport(supported=true,since="5.6.0")
   public boolean isInstallEnabled() { return true; }

   @Deprecated
   @LegacySupport
   public static SSLManager getInstance()
   {
      throw new UnsupportedOperationException();
   }

   @Deprecated
   @LegacySupport(supported=true)
   public URLConnection configureSSL( URL serverUrl )
      throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, KeyManagementException
   {
      return configure( (HttpURLConnection)serverUrl.openConnection() );
   }

   @Deprecated
   @LegacySupport
   public KeyStoreManager.TrustStoreInfo getTrustStoreInfo()
   {
      throw new UnsupportedOperationException();
   }

   @Deprecated
   @LegacySupport
   public void setTrustStoreInfo( KeyStoreManager.TrustStoreInfo trustStoreInfo ) { ; }

   @Deprecated
   @LegacySupport
   public static KeyStoreManager.TrustStoreInfo getDefaultTrustStoreInfo()
   {
      throw new UnsupportedOperationException();
   }

   @Deprecated
   @LegacySupport
   public static void setDefaultTrustStoreInfo( KeyStoreManager.TrustStoreInfo defaultTrustStoreInfo ) { ; }

   @Deprecated
   @LegacySupport(supported=true)
   public static synchronized void setDefaultKeyStore( KeyStore keystore ) { setDefaultTrustStore( keystore ); }

   public enum StoreParam { TrustStore, TrustStorePassword, TrustStoreType, TrustStoreConfig, IdentityStore, IdentityStorePassword, IdentityStoreType, IdentityStoreConfig; }

   public static String get( StoreParam param, String defaultValue )
   {
      String result = null;
      switch ( param )
      {
         case TrustStore:
            // The JSSE javax.net.ssl property is checked first and the com.sybero property
            // second. The defaultValue argument is returned only when neither is set.
            result = System.getProperty( "javax.net.ssl.trustStore" );
            if ( result == null )
            {
               result = System.getProperty( "com.sybero.net.ssl.trustStore" );
            }
            break;
         case IdentityStore:
            result = System.getProperty( "javax.net.ssl.keyStore" );
            if ( result == null )
            {
               result = System.getProperty( "com.sybero.net.ssl.keyStore" );
            }
            break;
         case TrustStorePassword:
            result = System.getProperty( "javax.net.ssl.trustStorePassword" );
            if ( result == null )
            {
               result = System.getProperty( "com.sybero.net.ssl.trustStorePassword" );
            }
            break;
         case IdentityStorePassword:
            result = System.getProperty( "javax.net.ssl.keyStorePassword" );
            if ( result == null )
            {
               result = System.getProperty( "com.sybero.net.ssl.keyStorePassword" );
            }
            break;
         case TrustStoreType:
            result = System.getProperty( "javax.net.ssl.trustStoreType" );
            if ( result == null )
            {
               result = System.getProperty( "com.sybero.net.ssl.trustStoreType" );
            }
            break;
         case IdentityStoreType:
            result = System.getProperty( "javax.net.ssl.keyStoreType" );
            if ( result == null )
            {
               result = System.getProperty( "com.sybero.net.ssl.keyStoreType" );
            }
            break;
         case TrustStoreConfig:
            // The Config parameters have no JSSE equivalent and are read only from the
            // com.sybero properties.
            result = System.getProperty( "com.sybero.net.ssl.trustStoreConfig" );
            break;
         case IdentityStoreConfig:
            result = System.getProperty( "com.sybero.net.ssl.keyStoreConfig" );
            break;
      }
      return (result == null) ? defaultValue : result;
   }

   private static void testPermissions()
   {
      if ( !isRuntimeContextPermissionSufficient() )
      {
         throw new SecurityException( "Insufficient Java permissions to configure SSL for HTTPS" );
      }
   }

   public static void configureHostnameVerifier()
   {
      if ( !AppletUtilities.isPluginEnvironment() )
      {
         // This uses the same lock that getSyncLock hands out, so outside code that changes the
         // default HostnameVerifier can synchronize with this installation.
         synchronized ( SSLManager.getSyncLock() )
         {
            String property = System.getProperty( "com.sybero.net.ssl.HostnameVerifier.Install", Boolean.TRUE.toString() );
            // The flag stops the default verifier from being wrapped again each time an SSLManager
            // is created. The property defaults to true, so wrapping happens unless the property
            // is set to false.
            if ( Boolean.parseBoolean( property ) && !hostnameVerifierInited )
            {
               HttpsURLConnection.setDefaultHostnameVerifier( new NaHostnameVerifier( HttpsURLConnection.getDefaultHostnameVerifier() ) );
               hostnameVerifierInited = true;
               getLogger().log( Level.FINE, "Setting {0} as default HostnameVerifier", NaHostnameVerifier.class.getName() );
            }
         }
      }
   }

   public static boolean isRuntimeContextPermissionSufficient()
   {
      return isRuntimeContextPermissionSufficient( false );
   }

   public static boolean isRuntimeContextPermissionSufficient( boolean throwException )
   {
      // The outcome is worked out once and cached in sslAcccess. Later calls return that cached
      // value and never throw, even with throwException true, because the first call has already
      // set sslInit.
      if ( !sslInit )
      {
         SecurityManager sm = System.getSecurityManager();
         try
         {
            if ( sm != null )
            {
               AllPermission permition = new AllPermission();
               try
               {
                  // AllPermission is tried first because it covers everything. Only when it is
                  // refused are the narrower permissions checked, and the first of those to be
                  // refused decides the result as false. With no SecurityManager installed,
                  // nothing is checked and the result is true.
                  sm.checkPermission( permition );
               }
               catch ( Exception e )
               {
                  sm.checkPermission( new PropertyPermission("java.*", "read" ) );
                  sm.checkPermission( new PropertyPermission("com.sybero.*", "read" ) );
                  sm.checkPermission( new RuntimePermission("setFactory" ) );
                  sm.checkPermission( new LoggingPermission( "control", "" ) );
                  sm.checkPermission( new SSLPermission( "setHostnameVerifier" ) );
               }
            }
            sslAcccess = true;
         }
         catch ( SecurityException se )
         {
            sslAcccess = false;
            if ( throwException )
            {
               // This throws only on the first call. Every later call returns false instead.
               throw se;
            }
            else
            {
               getLogger().log( Level.WARNING, "Insufficient permission to configure SSL: {0}", se );
            }
         }
         finally
         {
            sslInit = true;
         }
      }
      return sslAcccess;
   }

   /**
    * <p>Sets the default {@link CertificateAcceptor}, used by {@link SSLManager}
    * instances that have no verifier of their own.</p>
    * @param acceptor the default {@link CertificateAcceptor}; must not be {@code null}
    * @see #getVerifier()
    */
   public static void setDefaultCertificateAcceptor( CertificateAcceptor acceptor )
   {
      // The default cannot be reset to null once set. Instances whose verifier is still unset fall
      // back to a CertificatePanel only while no default has ever been set.
      if ( acceptor == null )
      {
         throw new NullPointerException( "Default CertificateHandler cannot be null" );
      }
      defaultVerifier = acceptor;
   }

   public static CertificateAcceptor getDefaultCertificateAcceptor()
   {
      return defaultVerifier;
   }
}
