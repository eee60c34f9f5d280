/*
 * Manages one shared JxBrowser Chromium engine for the application. It creates the engine lazily
 * on the browser executor, configures its proxy, network callbacks and resource interception, and
 * tears it down on close or crash. Callers get the engine through ensureEngine or newBrowser, or
 * run work against an existing engine through configure; creation is checked again under
 * engineLock so concurrent requests share one engine. Per request, the network callbacks ask
 * GenesisServerManager whether to serve bundled stylesheets and scripts, add credentials, answer
 * authentication prompts and accept certificates. Listeners on the inherited PropertyChangeSupport
 * receive closing, closed and crashed events.
 */
package com.sybero.desktop.net.jxbrowser;

import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.desktop.Application;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.GenesisServerManager.LookupOptions;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.URLLogManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.net.ProxyInfo;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.DesktopTrustStoreInfo;
import com.sybero.desktop.ui.InternalBrowserFrame;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.net.ssl.SSLManager;
import com.sybero.security.CertificateUtils;
import com.sybero.security.CertificateVerificationException;
import com.sybero.security.CertificateVerifier;
import com.teamdev.jxbrowser.VersionInfo;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback;
import com.teamdev.jxbrowser.net.callback.CanSetCookieCallback;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback;
import com.teamdev.jxbrowser.net.proxy.CustomProxyConfig;
import com.teamdev.jxbrowser.net.proxy.SystemProxyConfig;
import com.teamdev.jxbrowser.net.tls.Certificate;

import java.beans.PropertyChangeSupport;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JInternalFrame;

/**
 * Extending PropertyChangeSupport lets callers subscribe to the ENGINE_* names with
 * addPropertyChangeListener; the event source passed to super is the class object, not the
 * instance.
 */
public class EngineManager extends PropertyChangeSupport
{
  /**
   * Property names fired through firePropertyChange with a null old value; the new value is the
   * crash event for ENGINE_CRASHED and the affected engine for the other two.
   */
  public static final String ENGINE_CRASHED = "engineCrashed";
  public static final String ENGINE_CLOSING = "engineClosing";
  public static final String ENGINE_CLOSED  = "engineClosed";

  /**
   * Hint keys set on a GenesisServer by the certificate verifier: the received chain
   * (intermediates, then the leaf) when no chain is stored for the host, and an acceptance value
   * that is cleared at the same moment.
   */
  public static final String HINT_VERIFY_CERTIFICATE_CALLBACK_CHAIN       = "hintServerCertChainTemp";
  public static final String HINT_CERTIFICATE_ERROR_CALLBACK_ACCEPTANCE   = "hintCertificateErrorCallbackAcceptance";

  /**
   * Created lazily by getDefault under the class monitor; getCurrent returns it without creating
   * one.
   */
  private static EngineManager singleton = null;

  //  Holds the crash subscription so it can be unsubscribed when the engine goes away
  private final DesktopUtils.Later<Subscription> crashExchanger = new DesktopUtils.Later<>();

  /**
   * Supplies the browser executor for configure; the other async methods call
   * ExecutorServices.getDefault() themselves.
   */
  private final ExecutorServices        srvc;
  /**
   * Guards the engine field in engine, ensureEngine, configure and newEngineAsync; the async tasks
   * use lockInterruptibly so an interrupted browser thread fails the future instead of blocking.
   */
  private final ReentrantLock engineLock;
  /**
   * Receives the URL of every request that the before-transaction callback does not skip as a
   * socket request.
   */
  private final URLLogManager urlLogMgr;

  /**
   * Null until the first successful creation and again after close or a crash; close and crash
   * clear it while holding the monitor of this rather than engineLock.
   */
  private Engine engine;

  /**
   * Private so the only instance comes from getDefault.
   */
  private EngineManager()
  {
    super(EngineManager.class);
    srvc          = ExecutorServices.getDefault();
    engineLock    = new ReentrantLock();
    urlLogMgr     = URLLogManager.getDefault();
    engine        = null;
  }

  /**
   * Gets the current EngineManager, if such a thing exists.
   *
   * @return the current EngineManager
   * @see  Optional
   */
  public static synchronized Optional<EngineManager> getCurrent()
  {
    return Optional.ofNullable(singleton);
  }

  /**
   * Get the application default (singleton) EngineManager for the current Java VM.
   *
   * @return default EngineManager
   */
  public static synchronized EngineManager getDefault()
  {
    if (singleton == null)
      singleton = new EngineManager();

    return singleton;
  }

  /**
   * Request that the Jx-Browser instance to flush it's cache contents asynchronously
   * @return  CompletableFuture for the cache-flush and engine acquisition tasks
   * @see     InternalBrowserFrame#reload
   */
  public CompletableFuture<Void> flushCache()
  {
    // Clearing runs on the browser executor; if no engine exists the task does nothing and the
    // future still completes normally.
    final  ExecutorService browserService = ExecutorServices.getDefault().getBrowserService();
    return CompletableFuture.runAsync(
        () -> EngineManager.getDefault().engine().ifPresent(
            eng -> {
              final LogMessageBuilder msg = LogMessageBuilder.create(LevelInfo.BROWSER).add("flush", "httpCache");
              // The helper marks the log entry successful only when clear returns; a
              // RuntimeException is recorded by process and swallowed, so the returned future
              // never fails because of it.
              try (final LogMessageBuilder.ResultHelper helper = msg.open())
              {
                eng.httpCache().clear();
                helper.succeeded();
              }
              catch (RuntimeException e)
              {
                msg.process(e);
              }
              finally
              {
                msg.log();
              }
            }
        )
        , browserService
    );
  }

  /**
   * Reload every {@link InternalBrowserFrame} that matches the {@link Predicate}
   * @param predicate {@link Predicate} of the {@link InternalBrowserFrame} to be re-loaded
   */
  private void flushAndReload(final Predicate<InternalBrowserFrame> predicate)
  {
    // The search already keeps only InternalBrowserFrame instances; the instanceof check in the
    // loop is what makes the cast below valid.
    final List<JInternalFrame> childFrames = InternalFrameHost.search(InternalFrameHost.SearchParams.all(true)
        .predicate(
            (final JInternalFrame frame) -> frame instanceof InternalBrowserFrame
        ));

    for (final JInternalFrame frame : childFrames)
    {
      if (frame instanceof InternalBrowserFrame && predicate.test((InternalBrowserFrame) frame))
      {
        final InternalBrowserFrame brw = (InternalBrowserFrame) frame;
        brw.reload();
      }
    }
  }

  /**
   * Flush the browser cache and reload the browser frames that belong to the {@link GenesisServer}
   * @param server The server for which the connections should be reloaded
   */
  public void flushAndReload(final GenesisServer server)
  {
    // The reload is chained after the cache flush so reloaded frames fetch fresh content; this
    // method returns at once and the reload happens later.
    final EngineManager mgr = EngineManager.getDefault();
    final CompletableFuture<Void> flushed  = mgr.flushCache();
    flushed.thenRun(
        () -> flushAndReload(
            (final InternalBrowserFrame frame) ->
            {
              final String url = frame.getURL();
              // Each frame's URL is resolved back to a server and compared by identity, so only
              // frames mapping to the same GenesisServer instance reload; a frame mapping to no
              // server yields null and reloads only when server itself is null.
              final GenesisServer check = GenesisServerManager.getDefault().find(LookupOptions.byNameOrURL(url));
              return (check == server);
            }
            ));
  }

  /**
   * Runs configurator against the live engine on the browser executor while holding engineLock. It
   * never creates an engine: when none exists or it is closed, the future fails with
   * IllegalStateException("No engine"), so callers needing one call ensureEngine first.
   * Interruption or a runtime error from the configurator is wrapped once in CompletionException,
   * and an existing CompletionException is rethrown as is.
   */
  public CompletableFuture<Void> configure(final Consumer<Engine> configurator)
  {
    final ExecutorService browserService = srvc.getBrowserService();

    return CompletableFuture.runAsync(
        () -> {
          // Checked before taking the lock so no engine work starts during shutdown.
          if (Application.isShuttingDown())
          {
            throw new IllegalStateException("Rejecting browser engine creation during shutdown.");
          }

          try
          {
            engineLock.lockInterruptibly();

            try
            {
              if (engine == null || engine.isClosed())
              {
                throw new CompletionException(new IllegalStateException("No engine"));
              }
              configurator.accept(engine);
            }
            finally
            {
              engineLock.unlock();
            }
          }
          catch (CompletionException e)
          {
            throw e;
          }
          catch (InterruptedException |RuntimeException e)
          {
            throw new CompletionException(e);
          }
        }
        , browserService
    );
  }

  /**
   * Returns whatever reference is held without creating an engine; the engine may already be
   * closed.
   */
  public Optional<Engine> engine()
  {
    engineLock.lock();

    try
    {
      return Optional.ofNullable(engine);
    }
    finally
    {
      engineLock.unlock();
    }
  }

  /* Retrieves the browser engine, creating it as needed. */
  public CompletableFuture<Engine> ensureEngine()
  {
    engineLock.lock();

    try
    {
      // This check decides between creating and reusing; newEngineAsync checks again on the
      // executor, so two callers that both see no engine still end up sharing one instance.
      if (engine == null || engine.isClosed())
      {
        return newEngineAsync();
      }
      else
      {
        // The lambda reads the field when the task runs, not now, so a close or crash in between
        // can complete this future with null.
        return CompletableFuture.supplyAsync(
            () -> engine
            , ExecutorServices.getDefault().getBrowserService()
        );
      }
    }
    finally
    {
      engineLock.unlock();
    }
  }

  /**
   * Opens a browser in the engine's default profile, creating the engine first when needed; the
   * future fails if creation is refused.
   */
  public CompletableFuture<Browser> newBrowser()
  {
    return ensureEngine().thenApply(
        eng -> eng.profiles().defaultProfile().newBrowser()
    );
  }

  private CompletableFuture<Engine> newEngineAsync()
  {
    return CompletableFuture.supplyAsync(
        () -> {
          // Creation is refused during shutdown or when an external browser was requested; either
          // failure becomes the future's exception.
          if (Application.isShuttingDown())
          {
            throw new IllegalStateException("Rejecting browser engine creation during shutdown.");
          }

          if (com.sybero.desktop.util.Browser.isExternalBrowserRequested())
          {
            throw new IllegalStateException("Using external browser.");
          }

          // Logging starts disabled and is enabled only when this task actually builds the engine,
          // so reusing an existing engine writes no log entry.
          final LogMessageBuilder msg = LogMessageBuilder.create(LevelInfo.BROWSER).add("engine", "create").enabled(() -> false);

          try (final LogMessageBuilder.ResultHelper helper = msg.open())
          {
            engineLock.lockInterruptibly();

            try
            {
              // Second check under the lock: another task may have created the engine after
              // ensureEngine released it.
              if (engine == null || engine.isClosed())
              {
                msg.enabled(() -> true);
                engine = newEngine();
                msg.add("jxbrowser", VersionInfo.version());
                msg.add("chromium", VersionInfo.chromiumVersion());
              }
            }
            finally
            {
              engineLock.unlock();
            }

            helper.succeeded();
          }
          catch (CompletionException e)
          {
            // Every failure is recorded in the log entry and then leaves the future completed
            // exceptionally with a CompletionException, wrapping the cause if it was not one
            // already.
            throw msg.process(e);
          }
          catch (InterruptedException | RuntimeException e)
          {
            throw msg.process(new CompletionException(e));
          }
          finally
          {
            msg.log();
          }

          // Read after the lock is released, returning the engine this or an earlier task created.
          return engine;
        }
        , ExecutorServices.getDefault().getBrowserService()
    );
  }

  /**
   * Applies a proxy to an existing engine through configure; a null proxy changes nothing here,
   * whereas configureProxyImpl switches to system settings. The returned future is discarded, so a
   * missing engine is not reported to the caller.
   */
  public void configureProxy(final ProxyInfo proxy)
  {
    configure((eng) -> {
      if (proxy != null)
      {
        // One host string from ProxyInfo.toString serves all four schemes, with "<local>" as the
        // bypass list. Example: a proxy whose toString is "p:8080" gives
        // "http=p:8080;https=p:8080;ftp=p:8080;socks=p:8080".
        final String proxyRules = "http="  +          proxy.toString() +
                            ";https=" +           proxy.toString() +
                               ";ftp=" +           proxy.toString() +
                            ";socks=" +           proxy.toString() +
                             "";
        eng.proxy().config(CustomProxyConfig.newInstance(proxyRules, "<local>"));
      }
    });
  }

  /**
   * Used while building the engine, before it is published; a null proxy selects the operating
   * system proxy settings.
   */
  private void configureProxyImpl(final ProxyInfo proxy, final Engine engine)
  {
    if (proxy == null)
    {
      engine.proxy().config(SystemProxyConfig.newInstance());
    }
    else
    {
      final String proxyRules = "http="  +          proxy.toString() +
                          ";https=" +           proxy.toString() +
                             ";ftp=" +           proxy.toString() +
                          ";socks=" +           proxy.toString() +
                           "";
      engine.proxy().config(CustomProxyConfig.newInstance(proxyRules, "<local>"));
    }
  }

  /**
   * Returns an already completed future when there is no engine. Otherwise, on the browser
   * executor, it fires ENGINE_CLOSING, drops the crash subscription, authentication callback,
   * cached credentials, cookies and HTTP cache, closes the engine and clears the field. Any
   * exception in that sequence is swallowed, so ENGINE_CLOSED is still fired with the previous
   * engine.
   */
  public CompletableFuture<Void> close()
  {
    if (engine == null)
    {
      return CompletableFuture.completedFuture(null);
    }

    return CompletableFuture.runAsync(
        () -> {
          firePropertyChange(ENGINE_CLOSING, null, engine);

          final Engine prev = engine;

          try
          {
            final LogMessageBuilder msg = LogMessageBuilder.create(LevelInfo.BROWSER).add("engine", "close");

            synchronized(EngineManager.this)
            {
              // take empties crashExchanger, so a later crash or close finds no subscription left
              // to unsubscribe.
              crashExchanger.take().ifPresent(Subscription::unsubscribe);

              // Each cleanup step runs through safely, so a failing step is recorded in msg and
              // the remaining steps still run.
              safely("network.removeAuthenticateCallback", msg, () -> engine.network().remove(AuthenticateCallback.class));
              safely("engine.httpAuthCache", msg, () -> engine.httpAuthCache().clear());
              safely("cookieStore.deleteAll", msg, () -> engine.cookieStore().deleteAll());
              safely("httpCache.clear", msg, () -> engine.httpCache().clear());
              // close is skipped for an engine that already reports itself closed.
              if (!engine.isClosed())
              {
                engine.close();
              }
              engine = null;
            }
          }
          catch (Exception ignore)
          {
          }

          EngineManager.this.firePropertyChange(ENGINE_CLOSED, null, prev);
        }
        , ExecutorServices.getDefault().getBrowserService()
    );
  }

  /**
   * Runs task and adds, under msgName, a JSON object with result "success", or with result
   * "failure" and the exception's localized message; exceptions never propagate to the caller.
   */
  static void safely (final String msgName, final LogMessageBuilder msg, final Runnable task)
  {
    try
    {
      task.run();
      msg.add(msgName, JsonUtils.createObjectBuilder().add("result", "success"));
    }
    catch (Exception e)
    {
      msg.add(msgName, JsonUtils.createObjectBuilder().add("result", "failure").add("error", e.getLocalizedMessage()));
    }
  }

  /**
   * Handles the EngineCrashed subscription. When an engine is held, it unsubscribes, removes the
   * authentication callback, closes the engine if still open and clears the field, ignoring errors
   * at each step. It then logs the exit code at SEVERE and fires ENGINE_CRASHED with the event.
   * With the field already null, nothing is logged or fired.
   */
  private void crash (final EngineCrashed crash)
  {
    if (engine != null)
    {
      synchronized (this)
      {
        crashExchanger.take().ifPresent(Subscription::unsubscribe);

        try
        {
          engine.network().remove(AuthenticateCallback.class);
        }
        catch (Exception ignore)
        {
        }

        try
        {
          if (!engine.isClosed())
          {
            engine.close();
          }
        }
        catch (Exception ignore)
        {
        }
        engine = null;
      }

      LoggingManager.getDefault().standard().log(
          LevelInfo.BROWSER.level(Level.SEVERE)
          , "Engine crashed [{0}]: {1}"
          , new Object[]{crash.exitCode(), crash.engine()}
      );

      this.firePropertyChange(ENGINE_CRASHED, null, crash);
    }
  }

  /**
   * Builds an off-screen, US-English engine with profile data in browser.data under the user data
   * path. Chromium background and optimization-hint traffic is disabled, and all jar, http and
   * https requests pass through urlInterceptor. It then applies the server manager's proxy,
   * subscribes to crashes and installs authentication, header, certificate and cookie callbacks.
   * Only newEngineAsync calls it, holding engineLock, so the engine is stored before other callers
   * can see it.
   */
  private Engine newEngine()
  {
    if (Application.isShuttingDown())
    {
      throw new IllegalStateException("Rejecting browser engine creation during shutdown.");
    }

    //  Get the license key
    final String license = Licensing.licenseKey();

    // Resource text keyed by bundled resource name, shared by every request the interceptor
    // handles for the life of this engine.
    final Map<String, String> cache = new HashMap<>();
    // Lookup keys that the interceptor may serve from bundled resources instead of from the
    // server.
    final Set<String> replacements = new HashSet<>();
    replacements.add("compatibility.js");
    replacements.add("application.css");
    replacements.add("home_styles.css");
    replacements.add("homepage.css");
    replacements.add("menubar.css");
    replacements.add("style.css");
    replacements.add("subpage.css");

    // Alternative bundles for servers at version 8.9 or later; keys missing here keep their own
    // name.
    final Map<String, String> remap1 = new HashMap<>();
    remap1.put("application.css", "application-8.9.0.css");
    remap1.put("subpage.css", "subpage-8.9.0.css");
    remap1.put("homepage.css", "homepage.8.9.0.css");

    // wss lets the header callback pass socket requests untouched, jar selects URLs read through
    // java.net.URL, and ok selects candidate stylesheet and script URLs for replacement.
    final Predicate<String> wss = Pattern.compile("wss.*", Pattern.CASE_INSENSITIVE).asPredicate();
    final Predicate<String> jar = Pattern.compile("jar.*", Pattern.CASE_INSENSITIVE).asPredicate();
    final Predicate<String> ok = Pattern.compile(".*\\.(css$)|(js$)", Pattern.CASE_INSENSITIVE).asPredicate();

    final InterceptUrlRequestCallback urlInterceptor = new InterceptUrlRequestCallback()
    {
      @Override
      public com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback.Response on(final com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback.Params params)
      {
        final String url = params.urlRequest().url();

        LogMessageBuilder ctx = LogMessageBuilder.create(LevelInfo.BROWSER_INTERCEPTOR).debug().operation("replace").context("jxb-interceptor");

        try
        {
          // A URL is replaced only when it passes ok, its key is in replacements and its host
          // maps, without DNS lookup, to a known server; anything else proceeds unless it matches
          // jar.
          if (ok.test(url))
          {
            final String key = NaPathUtils.dir(url).toLowerCase().trim();
            if (replacements.contains(key))
            {
              final GenesisServer server = GenesisServerManager.getDefault().find(LookupOptions.byNameOrURL(url).dns(false));
              if (server != null)
              {
                ctx.add("intercept", url);
                final ServerVersion vers = server.getVersion();
                final String resourceName;
                // Example: for a server at version 9.0, key "application.css" becomes
                // "application-8.9.0.css" while "style.css" stays as is; an undefined version or
                // one below 8.9 always uses the key itself.
                if (vers.isDefined() && vers.compareTo(ServerVersion.of(8, 9)) >= 0)
                {
                  resourceName = remap1.getOrDefault(key, key);
                }
                else
                {
                  resourceName = key;
                }

                ctx.add("replacement", resourceName);

                // A failed read stores null, which get cannot tell from a miss, so the read is
                // tried again on the next request; a null result lets the server's own copy load.
                String data = cache.get(resourceName);
                if (data == null)
                {
                  try
                  {
                    data = readResource(resourceName);
                  }
                  catch (IOException e)
                  {
                    ctx.process(e);
                  }
                  cache.put(resourceName, data);
                }

                if (data == null)
                {
                  return InterceptUrlRequestCallback.Response.proceed();
                }

                // For servers with a defined version below 8, a rule hiding the first cell of the
                // first row of the first table is prepended per response; the cached text stays
                // unchanged.
                if (key.equals("application.css") && vers.isDefined() && vers.compareTo(ServerVersion.of(8)) < 0)
                {
                  final String fix = "table:first-of-type tr:first-child > td:first-child {\n" +
                      "    visibility: hidden;\n" +
                      "    display: none;\n" +
                      "}\n";
                  data = fix + data;
                }

                final String contentType;
                // Keys come from a fixed set of .css and .js names, so anything not ending in js
                // is served as CSS.
                if (key.endsWith("js"))
                {
                  contentType = "text/javascript";
                }
                else
                {
                  contentType = "text/css";
                }

                // The response is built fully in memory: status 200, one Content-Type header, the
                // UTF-8 bytes of the text, then complete before returning intercept.
                final UrlRequestJob job = params.newUrlRequestJob(UrlRequestJob.Options.newBuilder(HttpStatus.OK).addHttpHeader(HttpHeader.of("Content-Type", contentType)).build());
                job.write(data.getBytes(StandardCharsets.UTF_8));
                job.complete();

                return Response.intercept(job);
              }
            }
          }
          else if (jar.test(url))
          {
            // Jar URLs are opened through java.net.URL and served with a type guessed from the
            // extension, defaulting to text/html.
            final String mimeType = getMimeType(url);
            try (final InputStream stream = UrlUtils.create().spec(url).url().openStream())
            {
              final DataInputStream ds = new DataInputStream(stream);
              // The buffer is sized from available() and then filled with readFully.
              final byte[] buffer = new byte[ds.available()];
              ds.readFully(buffer);

              final UrlRequestJob job = params.newUrlRequestJob(
                  UrlRequestJob.Options.newBuilder(HttpStatus.OK).addHttpHeader(HttpHeader.of("Content-Type", mimeType)).build()
              );

              job.write(buffer);
              job.complete();

              return Response.intercept(job);
            }
          }
        }
        catch (Exception e)
        {
          // Any failure is logged through ctx and the request falls through to proceed, so the
          // engine loads the original URL.
          ctx.process(e);
        }
        finally
        {
          ctx.log();
        }

        return InterceptUrlRequestCallback.Response.proceed();
      }
    };

    //  Create the initial browser engine
    final Engine engine = Engine.newInstance(EngineOptions.newBuilder(RenderingMode.OFF_SCREEN)
        .language(Language.ENGLISH_US)
        .userDataDir(FileManager.getDefault().getUserDataPath().resolve("browser.data"))
        .chromiumDir(FileManager.getDefault().getChromiumBinPath())
        .disableChromiumTraffic()
        .addSwitch("--disable-google-traffic")
        .addSwitch("--disable-features=\"OptimizationHints,OptimizationHintsFetching,OptimizationHintsFetchingAnonymousDataConsent,OptimizationHintsFieldTrials\"")
        .addScheme(Scheme.JAR, urlInterceptor)
        .addScheme(Scheme.HTTP, urlInterceptor)
        .addScheme(Scheme.HTTPS, urlInterceptor)
        .licenseKey(license)
        .build());

    //  Apply the proxy configuration of the server manager
    configureProxyImpl(GenesisServerManager.getDefault().getProxyInfo(), engine);

    //  Handle engine crashes
    final Subscription crash = engine.on(EngineCrashed.class, (evt) -> crash(evt));
    // Stored so close or crash can unsubscribe it later.
    crashExchanger.offer(crash);

    //  Provide any callbacks for connections
    final Network network = engine.network();


    // Hosts that matched no known server when a login was requested; the authentication callback
    // skips prompting for them and the header callback skips them. The set lives as long as this
    // engine.
    final Set<String> noServerDomains = new HashSet<String>();

    // Answers HTTP authentication challenges. Proxy challenges use the credentials in the server
    // manager's proxy info. Server challenges go to java.net.Authenticator with the URL and a
    // prompt, resolving the host address only when no known server matches. When no credentials
    // result, including after a malformed URL or unknown host, the finally block cancels;
    // otherwise it authenticates with the returned user name and password.
    final AuthenticateCallback authCallback = new AuthenticateCallback()
    {
      @Override
      public void on(final Params params, final Action action)
      {
        PasswordAuthentication result = null;

        LogMessageBuilder ctx = LogMessageBuilder.create(LevelInfo.AUTH).operation("authenticate").add("browser", "callback");
        try (final LogMessageBuilder.ResultHelper helper = ctx.open())
        {
          final URL url = UrlUtils.create().spec(params.url()).url();
          final String domain = url.getHost();

          final GenesisServerManager mgr = GenesisServerManager.getDefault();

          if (params.isProxy())
          {
            final ProxyInfo proxy = mgr.getProxyInfo();
            if (proxy != null && proxy.Auth != null)
            {
              result = proxy.Auth;
            }
          }
          else if (!noServerDomains.contains(domain))
          {
            PasswordAuthentication auth = null;

            final String host = url.getHost();

            final GenesisServer server = mgr.find(LookupOptions.byNameOrURL(host));
            final InetAddress addr;

            if (server == null)
            {
              addr = NetworkUtils.getByName(host);
            }
            else
            {
              addr = null;
            }

            final String prompt = "Provide login for " + url;

            auth = Authenticator.requestPasswordAuthentication(
                host,
                addr,
                url.getPort(),
                url.getProtocol(),
                prompt,
                "Basic",
                url,
                Authenticator.RequestorType.SERVER
            );

            if (auth != null)
            {
              result = auth;
            }

            // Recording the host after the first prompt means a host unknown to the server manager
            // is prompted for at most once per engine, whatever the answer.
            if (server == null)
            {
              noServerDomains.add(domain);
            }
          }

          helper.succeeded();
        }
        catch (MalformedURLException | UnknownHostException e)
        {
          ctx.process(e);
        }
        finally
        {
          ctx.add("provided", result != null);
          if (result == null)
          {
            ctx.add("response", "cancel");
            action.cancel();
          }
          else
          {
            ctx.add("response", "authenticate");
            action.authenticate(result.getUserName(), new String(result.getPassword()));
          }
          ctx.log();
        }
      }
    };
    network.set(AuthenticateCallback.class, authCallback);

    // A request counts as cockpit traffic when its port equals CockpitLogoutHelper.COCKPIT_PORT or
    // its URL contains "/cockpit", ignoring case.
    final Predicate<String> cockpitPredicate1 = Pattern.compile(".*/cockpit.*", Pattern.CASE_INSENSITIVE).asPredicate();
    final Predicate<URL> cockpitPredicate = (final URL url) ->
        url.getPort() == CockpitLogoutHelper.COCKPIT_PORT || cockpitPredicate1.test(url.toString());

    // Adds credentials to requests for known servers using non-default password authentication.
    // Servers below 8.9 get a Cookie header carrying cred= unless a cookie header already holds
    // one; servers at 9.2 or later get an Authorization Basic header, only on cockpit requests.
    // Versions in between, undefined versions and other authentication types proceed unchanged. A
    // malformed URL is logged and the request proceeds.
    final BeforeStartTransactionCallback btCallback = new BeforeStartTransactionCallback()
    {
      @Override
      public com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback.Response on(final Params params)
      {
        Response ret = Response.proceed();

        try
        {
          final String reqUrlSpec = params.urlRequest().url();
          if (wss.test(reqUrlSpec)) // Do not modify the WSS (socket) requests
          {
            return ret;
          }

          final URL reqUrl = UrlUtils.create().spec(reqUrlSpec).url();
          // Every non-socket request URL reaches the URL log manager before any server lookup.
          urlLogMgr.accept(reqUrl);

          final String host = reqUrl.getHost();

          final GenesisServerManager mgr = GenesisServerManager.getDefault();
          if (!noServerDomains.contains(host))
          {
            final GenesisServer server = mgr.find(LookupOptions.byURL(reqUrl).dns(false));

            if (server != null)
            {
              if (server.getAuthenticationType() == AuthenticationType.Password)
              {
                if (!CredentialsStore.isDefaultPasswordAuth(server.getAuthentication()))
                {
                  final ServerVersion vers = server.getVersion();
                  if (vers.isDefined())
                  {
                    if (vers.compareTo(ServerVersion.of(8, 9)) < 0)
                    {
                      final List<HttpHeader> hdrs = new ArrayList<>(params.httpHeaders());

                      boolean addCredentials = true;
                      // The loop stops at the first header whose name starts with "cookie" and
                      // whose value contains "cred=", ignoring case, so an existing credential
                      // cookie is never added twice.
                      for (final Iterator<HttpHeader> i = hdrs.iterator(); i.hasNext() && addCredentials;)
                      {
                        final HttpHeader header = i.next();

                        if (header.name().toLowerCase().startsWith("cookie") && header.value().toLowerCase().contains("cred="))
                        {
                          addCredentials = false;
                        }
                      }

                      if (addCredentials)
                      {
                        final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(server.getAuthentication());
                        final HttpHeader cookie = HttpHeader.of("Cookie", "cred=" + credentials.getAuthorization());
                        hdrs.add(cookie);

                        // override sends the copied header list, now including the added cookie,
                        // in place of the original headers.
                        ret = Response.override(hdrs);
                      }
                    }
                    else if (vers.compareTo(ServerVersion.of(9, 2)) >= 0)
                    {
                      if (cockpitPredicate.test(reqUrl))
                      {
                        final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(server.getAuthentication());
                        final List<HttpHeader> hdrs = new ArrayList<>(params.httpHeaders());
                        final HttpHeader authorizationHeader = HttpHeader.of("Authorization", "Basic " + credentials.getAuthorization());

                        hdrs.add(authorizationHeader);

                        ret = Response.override(hdrs);
                      }
                    }
                  }
                }
              }
            }
          }
        }
        catch (MalformedURLException e)
        {
          LogMessageBuilder.create(LevelInfo.WARNING).debug().error(e).log();
        }

        return ret;
      }
    };
    network.set(BeforeStartTransactionCallback.class, btCallback);

    // Certificate decisions are delegated to ServerCertificateVerifier.
    final VerifyCertificateCallback sslCallback = new ServerCertificateVerifier();
    network.set(VerifyCertificateCallback.class, sslCallback);

    // Every cookie may be set and read; both callbacks always answer can.
    final CanSetCookieCallback cookieSetCallback = (params) -> {
      final CanSetCookieCallback.Response ret = CanSetCookieCallback.Response.can();
      return ret;
    };
    network.set(CanSetCookieCallback.class, cookieSetCallback);

    final CanGetCookiesCallback cookieGetCallback = (params) -> {
      final CanGetCookiesCallback.Response ret = CanGetCookiesCallback.Response.can();
      return ret;
    };
    network.set(CanGetCookiesCallback.class, cookieGetCallback);

    //  Log uncaught exceptions of the browser threads
    ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
    // The engine's threads are found by name among the active threads of the calling thread's
    // group, here a browser executor thread. enumerate may fill fewer slots than activeCount
    // estimated, so only the first count entries are read; each thread named "browser thread…"
    // (ignoring case) gets a handler that logs uncaught exceptions at SEVERE.
    Thread[] theads = new Thread[threadGroup.activeCount()];
    Arrays.fill(theads, null);
    int count = threadGroup.enumerate(theads);

    for (int index = 0; index < theads.length && index < count; ++index)
    {
      final Thread thread = theads[index];
      if (thread != null)
      {
        if (thread.getName() != null && thread.getName().toLowerCase().matches("browser thread.*"))
          thread.setUncaughtExceptionHandler(
              (final Thread t, final Throwable e) -> {
                LogMessageBuilder.create(Level.SEVERE)
                    .operation("unhandled").debug()
                    .error(e)
                    .add("thread", t.getName())
                    .log();
              }
          );
      }
    }

    return engine;
  }

  /**
   * Chooses the type from the URL's ending only. Example: a URL ending "/x.js" gives
   * text/javascript, while one ending "/img.png" or with a query after ".css" falls back to
   * text/html.
   */
  static String getMimeType(final String url)
  {
    String mimeType = null;
    if (url.endsWith(".html") || url.endsWith(".htm"))
    {
      mimeType = "text/html";
    }
    else if (url.endsWith(".css"))
    {
      mimeType = "text/css";
    }
    else if (url.endsWith(".js"))
    {
      mimeType = "text/javascript";
    }

    return mimeType == null ? "text/html" : mimeType;
  }

  /**
   * Resolves the name inside the bundled web resource folder on the class path, for example
   * "style.css" to that folder's style.css.
   */
  static String readResource(final String resourceName) throws IOException
  {
    final String data = DesktopUtils.readResource("/com/sybero/desktop/resources/web/" + resourceName);

    return data;
  }

  /**
   * Chooses the TLS response for hosts known to GenesisServerManager; other hosts and certificates
   * that cannot become X509 get the engine's default action. A known server's certificate is
   * accepted when it equals the first certificate of the server's hint chain or of the chain
   * SSLManager stores for the host address. With no stored chain, the received chain is saved as a
   * hint and the default action applies. Otherwise the peer is verified against the stored
   * certificates.
   */
  static class ServerCertificateVerifier implements VerifyCertificateCallback
  {
    /**
     * Case-insensitive patterns tested against the issuer OU of a self-signed peer to decide
     * whether to show the hint to add the host as a server.
     */
    private final Predicate<String> NetdevPredicate = Pattern.compile("sybero corporation", Pattern.CASE_INSENSITIVE).asPredicate();
    private final Predicate<String> QuasonixPredicate = Pattern.compile("quasonix.*", Pattern.CASE_INSENSITIVE).asPredicate();

    @Override
    public VerifyCertificateCallback.Response on(final VerifyCertificateCallback.Params params)
    {
      Response ret;

      final Certificate server = params.certificate();
      final List<Certificate> chain = params.intermediateCertificates();
      params.verificationStatuses();
      final String host = params.host().value();
      Optional<X509Certificate> cert = server.toX509Certificate();

      if (cert.isPresent())
      {
        final X509Certificate peer = cert.get();

        final GenesisServerManager mgr = GenesisServerManager.getDefault();
        final SSLManager ssl = SSLManager.getSingletonInstance();

        try
        {
          final GenesisServer genesisServer = mgr.find(LookupOptions.byNameOrURL(host).dns(false));
          if (genesisServer != null)
          {
            // DesktopTrustStoreInfo.EMPTY_CHAIN is the fallback when no hint is stored, so the
            // length check covers both cases.
            final X509Certificate[] hint = genesisServer.getHint("hintServerCertChain", DesktopTrustStoreInfo.EMPTY_CHAIN);

            if (hint.length > 0 && Objects.equals(peer, hint[0]))
            {
              ret = Response.valid();
            }
            else
            {
              final X509Certificate[] storedChain = ssl.getChain(NetworkUtils.address(host));

              if (storedChain.length > 0 && Objects.equals(peer, storedChain[0]))
              {
                ret = Response.valid();
              }
              else if (storedChain.length < 1)
              {
                // chain0 lists the intermediates followed by the peer last; intermediates that
                // cannot convert to X509 are dropped. The acceptance hint is set to null whenever
                // a new chain is recorded.
                final List<X509Certificate> theCerts = new ArrayList<>();

                for (final Certificate interCert : chain)
                {
                  interCert.toX509Certificate().ifPresent(cct -> theCerts.add(cct));
                }

                theCerts.add(peer);

                final X509Certificate[] chain0 = theCerts.toArray(new X509Certificate[theCerts.size()]);
                genesisServer.setHint(HINT_VERIFY_CERTIFICATE_CALLBACK_CHAIN, chain0);

                genesisServer.setHint(HINT_CERTIFICATE_ERROR_CALLBACK_ACCEPTANCE, null);

                ret = Response.defaultAction();
              }
              else if (storedChain.length > 0 && storedChain[storedChain.length - 1] instanceof X509Certificate)
              {
                // Stored certificates are collected from the second-to-last down to index 0,
                // leaving out the last one. Example: a stored chain [A, B, C] yields the ordered
                // set {B, A}.
                final Set<X509Certificate> theCerts = new LinkedHashSet<X509Certificate>();

                for (int i = storedChain.length - 2; i >= 0; --i)
                {
                  if (storedChain[i] instanceof X509Certificate)
                  {
                    theCerts.add(storedChain[i]);
                  }
                }

                try
                {
                  // On success the peer is saved as the server's chain hint and accepted.
                  CertificateVerifier.verifyCertificate(peer, theCerts, false);
                  genesisServer.setHint("hintServerCertChain", peer);
                  ret = Response.valid();
                }
                catch (CertificateVerificationException e)
                {
                  try
                  {
                    // A self-signed peer whose issuer OU matches either pattern triggers a visible
                    // warning to add the host in Server Management; other self-signed peers are
                    // not logged. Failures on other peers are logged at SEVERE, and an error while
                    // checking self-signature logs the verification failure at WARNING. Every path
                    // here ends in the default action.
                    if (CertificateVerifier.isSelfSigned(peer))
                    {
                      final String organization = CertificateUtils.mapIssuer(peer).getOrDefault("OU", null);
                      final boolean magicIssuer = organization != null ? NetdevPredicate.test(organization) || QuasonixPredicate.test(organization) : false;

                      if (magicIssuer)
                      {
                        final VisualLogBuilder vb = VisualLogBuilder.create().message("Use the Server Management window to add "+host+" as a server first.");
                        LoggingManager.getDefault().log(Level.WARNING, vb);
                      }
                    }
                    else
                    {
                      LogMessageBuilder.create(Level.SEVERE).error(e).debug().operation("VerifyCertificateCallback").log();
                    }
                  }
                  catch (CertificateException | NoSuchAlgorithmException | NoSuchProviderException e1)
                  {
                    LogMessageBuilder.create(Level.WARNING).error(e).debug().operation("VerifyCertificateCallback").log();
                  }

                  ret = Response.defaultAction();
                }
              }
              else
              {
                ret = Response.defaultAction();
              }
            }
          }
          else
          {
            ret = Response.defaultAction();
          }
        }
        catch (RuntimeException e)
        {
          // A runtime failure during lookup or verification is logged at WARNING and answered with
          // the default action, so the callback does not throw it.
          LoggingManager.getDefault().standard().log(LevelInfo.BROWSER.level(Level.WARNING), e.getLocalizedMessage(), e);

          ret = Response.defaultAction();
        }
      }
      else
      {
        ret = Response.defaultAction();
      }

      return ret;
    }
  }
}
