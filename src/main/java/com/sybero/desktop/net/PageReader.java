package com.sybero.desktop.net;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo.NAServiceUnavailableException;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.net.ssl.SSLManager;

import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class PageReader extends ReaderBase {

  private final Predicate<String> httpsPredicate = UrlUtils::isHttps;
  /**
   * asPredicate uses find, so any Server header that contains "microweb" in any letter case
   * matches.
   */
  private final Predicate<String> microwebPredicate = Pattern.compile("microweb.*", Pattern.CASE_INSENSITIVE).asPredicate();

  /**
   * These markers let a timed read tell a worker blocked in a certificate, proxy or hostname
   * prompt from a stalled one.
   */
  private final DeadlockUtils.BasicProblemInfo certUI = new DeadlockUtils.CertificateAcceptanceUIActive();
  private final DeadlockUtils.BasicProblemInfo proxyAuthUI = new DeadlockUtils.ProxyAuthUIActive();
  private final DeadlockUtils.BasicProblemInfo certSelectUI = new DeadlockUtils.CertificateSelectUIActive();
  private final DeadlockUtils.BasicProblemInfo hostnameVerifierUI = new DeadlockUtils.HostnameVerifierUIActive();
  /**
   * Used to recognise a hostname verification failure from its stack frames.
   */
  private final DeadlockUtils.BasicProblemInfo hostnameWrong = new DeadlockUtils.HttpsClientHostnameWrong();

  public static class HttpException extends WebException {
    public HttpException(URL url, int status, String message) {
      super(url, status, message);
    }

    public HttpException(URL url, int status, String message, Throwable cause) {
      super(url, status, message, cause);
    }
  }

  private final GenesisServer server;
  private final String relatvivePage;
  private final boolean authorizing;
  private URL url = null;
  /**
   * Used only when authorizing.
   */
  private Optional<Credentials> alternateAuth = Optional.empty();

  /**
   * CTOR without an information builder, authorizing mode is on
   * 
   * @param server the server to read page from
   * @param relativePage the relative page to obtain from the server
   */
  public PageReader(GenesisServer server, String relativePage) {
    this(server, relativePage, true);
  }

  /**
   * CTOR without an information builder
   * 
   * @param server the server to read page from
   * @param relativePage the relative page to obtain from the server
   * @param authorize true if credentials should be used if unauthorized response, false otherwise
   */
  public PageReader(GenesisServer server, String relativePage, boolean authorize) {
    this(server, relativePage, authorize, null);
  }

  /**
   * CTOR, when authorization is in affect
   * 
   * @param server the server to read page from
   * @param relativePage the relative page to obtain from the server
   * @param builder a JSON object builder to hold information being garnered
   */
  public PageReader(GenesisServer server, String relativePage, JsonObjectBuilder builder) {
    this(server, relativePage, true, builder);
  }

  /**
   * Super CTOR where authentication and information gathering can be controlled
   * 
   * @param server the server to read page from
   * @param relativePage the relative page to obtain from the server
   * @param authorize true if credentials should be used if unauthorized response, false otherwise
   * @param builder a JSON object builder to hold information being garnered
   */
  public PageReader(GenesisServer server, String relativePage, boolean authorize, JsonObjectBuilder builder) {
    // The builder may be null, as the shorter constructors pass.
    super(builder);
    this.server = server;
    relatvivePage = relativePage;
    authorizing = authorize;
  }

  /**
   * The fully hydrated URL for the page
   * 
   * @return the url that was fully built and requested
   */
  public URL getUrl() {
    return url;
  }

  /**
   * the relative portion of the URL
   * 
   * @return the relatvive portion of the URL ( server.example:8080/<em>foo/bar.html</em> )
   */
  public String getRelativePage() {
    return relatvivePage;
  }

  /**
   * Get the server the reader is interacting with
   * 
   * @return the server to read the page from
   */
  public GenesisServer getServer() {
    return server;
  }

  /**
   * Sets alternate credentials instead of using the server's current credentials. Only applies if authorication is to be done.
   * 
   * @param optional the credentaials to use
   * @return this object for chaining
   */
  public PageReader alternate(Optional<Credentials> optional) {
    alternateAuth = optional;
    return this;
  }

  @Override
  public PageReader connector(Connector connector) {
    super.connector(connector);
    return this;
  }

  /**
   * Reads the page, recording on the server whether an SSL handshake failure occurred
   * 
   * @return the response from the server
   */
  public WebResponse read() throws NAServiceUnavailableException, SSLException, HttpException, IOException {
    // The SSL failure hint is set only when the handshake exception has a handshake cause. The
    // hostname failure that readImpl rethrows has no cause, so it clears the hint.
    try {
      WebResponse response = readImpl();
      getServer().setHint("hintSSLFailure", false);
      getServer().updateBaseURL(response.Url);
      return response;
    } catch (SSLHandshakeException e) {
      if (e.getCause() instanceof SSLHandshakeException) {
        getServer().setHint("hintSSLFailure", true);
      } else {
        getServer().setHint("hintSSLFailure", false);
      }
      throw e;
    }
  }

  /**
   * Converted to milliseconds, so precision below a millisecond is dropped.
   */
  public WebResponse read(Duration timeout)
      throws NAServiceUnavailableException, SSLException, HttpException, IOException, TimeoutException, InterruptedException {
    return read(timeout.toMillis(), TimeUnit.MILLISECONDS);
  }

  /**
   * Each time the wait expires while the worker sits in a certificate or proxy prompt, a new full
   * wait begins. The total time is unbounded while a prompt stays open.
   */
  public WebResponse read(long timeout, TimeUnit unit)
      throws NAServiceUnavailableException, SSLException, HttpException, IOException, TimeoutException, InterruptedException {
    final DesktopUtils.Wrapper<Thread> thread = new DesktopUtils.Wrapper<Thread>();
    ThreadPoolExecutor pool = getServer().getThreadPoolExecutor();
    CompletableFuture<WebResponse> read = CompletableFuture.supplyAsync(() -> {
      // The worker thread is captured so the timeout branch can check what it is blocked on.
      thread.accept(Thread.currentThread());
      try {
        WebResponse response = readImpl();
        getServer().updateBaseURL(response.Url);
        return response;
      } catch (IOException suppressed) {
        // The supplier cannot throw checked exceptions. process unwraps the cause again.
        throw new CompletionException(suppressed);
      }
    }, pool);
    WebResponse response = null;
    boolean runLoop = true;
    while (runLoop) {
      Instant loopStart = Instant.now();

      try {
        response = read.get(timeout, unit);

        runLoop = false;
        getServer().setHint("hintSSLFailure", false);

      } catch (ExecutionException | CompletionException e) {
        Throwable cause = e.getCause();
        // process always throws, so this path ends the loop.
        process(cause == null ? e : cause);
      } catch (InterruptedException | CancellationException e) {
        getServer().setHint("hintSSLFailure", false);
        throw e;
      } catch (TimeoutException e) {
        runLoop = false;

        Thread worker = thread.get();
        boolean decision = DeadlockUtils.getDefault().exists(worker, certUI, certSelectUI, hostnameVerifierUI, proxyAuthUI);

        if (decision) {
          // a user interface is waiting for input, keep waiting
          runLoop = true;
          getServer().setHint("hintSSLFailure", true);
        } else {
          getServer().setHint("hintSSLFailure", false);

          // The URL is rebuilt locally for the message because the url field belongs to the
          // worker.
          URL url = UrlUtils.create().protocol(server).host(server).file(relatvivePage).url();

          // Measures only the last wait, not the total since the read started.
          Duration elapsed = Duration.between(loopStart, Instant.now());

          TimeoutException exception = new TimeoutException("Timeout, elapsed=" + elapsed.toMillis() + "ms, url=" + (url));
          // Keeps the original timeout's stack trace on the new exception.
          exception.setStackTrace(e.getStackTrace());
          throw exception;
        }

      } finally {
        // stop the pending read once the loop is finished
        if (!runLoop && !read.isDone()) {
          try {
            // CompletableFuture ignores the interrupt flag, so this completes the future but does
            // not stop readImpl.
            read.cancel(true);
          } catch (Exception suppress) {
          }
        }
      }
    }
    return response;
  }

  protected WebResponse readImpl() throws NAServiceUnavailableException, SSLHandshakeException, HttpException, IOException {
    HttpURLConnection con = null;
    Certificate[] pubcerts = null;
    // Replaced by the real response code before any return. Only a 200 produces a response.
    int status = HttpURLConnection.HTTP_CONFLICT; /* 409 error */
    Credentials creds = null;
    if (authorizing)
      creds = alternateAuth.isPresent() ? alternateAuth.get() : server.getCredentials();
    else
      creds = NullCredentials.Singleton;
    String result = null;

    // Authenticator.suppress() is held for the whole read only when not authorizing.
    try (var closeable = authorizing ? Empty : Authenticator.suppress()) {
      URL base = server.getBaseURL();
      // Set before connecting so that errors and getUrl report the requested URL. It is later
      // replaced by the connection's URL.
      url = UrlUtils.create().protocol(server).host(server).file(relatvivePage).url();

      log("url", url);

      try {
        con = (HttpURLConnection) connector().apply(url, creds);
      } catch (IOException e) {
        log("error", e.toString());
        String error = e.toString();
        // Connector failures are classified by the status text in the message. The proxy checks
        // use the base URL, not the requested one.
        if (error.contains("503")) {
          if (httpsPredicate.test(base.getProtocol()) && isProxy(base))
            throw new HttpsDroppedException(url);
        } else if (error.contains("407")) {
          if (isProxy(base))
            throw new HttpException(url, HttpURLConnection.HTTP_PROXY_AUTH, error, e);
        }
        throw e;
      }

      if (httpsPredicate.test(base.getProtocol())) {
        try {
          // Fetching the certificate chain is best effort, and failures are ignored.
          X509Certificate[] certs = SSLManager.getSingletonInstance().getChain(base.getHost());
          if (certs != null)
            server.setHint("hintServerCertChain", certs);
        } catch (RuntimeException suppress) {
        }
      }

      status = con.getResponseCode();

      url = con.getURL();
      log("url", url)//
          .log("code", status)//
          .log("message", con.getResponseMessage());

      getServer().updateBaseURL(url);

      switch (status) {
      case HttpURLConnection.HTTP_OK: {// just read it
        // getLocalCertificates returns the client certificates that were sent, and they are stored
        // in the response.
        result = read(con.getInputStream(), false);
        if (httpsPredicate.test(con.getURL().getProtocol())) {
          try {
            pubcerts = ((HttpsURLConnection) con).getLocalCertificates();
          } catch (Exception suppressError) {
          }
        }
      }
        break;
      case HttpURLConnection.HTTP_UNAVAILABLE: {
        throw create(read(con.getErrorStream(), true));
      }
      case HttpURLConnection.HTTP_NOT_FOUND: {
        if (httpsPredicate.test(con.getURL().getProtocol())) {
          try {
            pubcerts = ((HttpsURLConnection) con).getLocalCertificates();
          } catch (Exception suppressError) {
          }
        }

        result = read(con.getErrorStream(), true);
        String test = result.trim().toLowerCase();
        // A 404 whose body contains "no orb" is reported like a 503.
        if (test.contains("no orb"))// treat this like 503
          throw create(result);
        else {
          WebException e = createException(con);
          if (pubcerts != null)
            e.setLocalCertificates(pubcerts);
          throw e;
        }

      }
      case HttpURLConnection.HTTP_UNAUTHORIZED: {
        // The shared set records hosts whose 401 came from a Server header containing "microweb".
        // It must already exist and allow changes.
        Set<String> ets = (Set<String>) GenesisServerManager.getDefault().getValue("hintETSMicroWeb");
        String webServer = con.getHeaderField("Server");
        if (webServer != null && microwebPredicate.test(webServer)) {
          log("ets", true);
          ets.add(url.getHost());
        } else
          ets.remove(url.getHost());

        String httpResponse = createHttp1Response(status, con.getResponseMessage());
        // A 401 switches the server to password authentication. A 403 below switches it to
        // certificate authentication.
        server.setAuthenticationType(AuthenticationType.Password);

        throw new HttpException(con.getURL(), status, httpResponse);
      }
      case HttpURLConnection.HTTP_FORBIDDEN: {
        String httpResponse = createHttp1Response(status, con.getResponseMessage());
        server.setAuthenticationType(AuthenticationType.Certificate);// enforce certificate auth
        HttpException ex = null;
        ex = new HttpException(con.getURL(), status, httpResponse);
        throw ex;
      }
      default: {
        throw createException(con);
      }
      }

    } catch (MalformedURLException malformed) {
      log("error", malformed);
      throw new HttpException(con == null ? url : con.getURL(), HttpURLConnection.HTTP_NOT_IMPLEMENTED, //
          "Invalid URL " + malformed);
    } catch (IOException e) {
      log("error", e);
      /**
       * A failed hostname verification is detected from the stack trace and reported as an SSL handshake failure
       */
      StackTraceElement[] stackTrace = e.getStackTrace();
      // A hostname verification failure is recognised by its stack frames and rethrown without the
      // original cause.
      boolean certfail = DeadlockUtils.findAny(35, stackTrace, hostnameWrong.getCauses());
      if (certfail)
        throw new SSLHandshakeException(e.getLocalizedMessage());
      else
        throw e;
    } finally {
      // Disconnects on every path, success included. The body has already been read into result.
      if (con != null)
        con.disconnect();
    }

    // EMPTY stands in when no client certificates were obtained.
    return new WebResponse(status, result, url, con, pubcerts == null ? EMPTY : pubcerts);
  }

  /**
   * Always throws. An SSLException sets the SSL hint, and every other cause clears it. Causes that
   * are neither checked types listed here nor runtime exceptions are wrapped in an IOException.
   */
  private void process(Throwable cause) throws NAServiceUnavailableException, SSLException, HttpException, IOException {
    if (cause instanceof SSLException) {
      getServer().setHint("hintSSLFailure", true);
      throw (SSLException) cause;
    }

    getServer().setHint("hintSSLFailure", false);

    if (cause instanceof HttpException)
      throw (HttpException) cause;

    if (cause instanceof NAServiceUnavailableException)
      throw (NAServiceUnavailableException) cause;
    if (cause instanceof IOException)
      throw (IOException) cause;
    if (cause instanceof RuntimeException)
      throw (RuntimeException) cause;

    throw new IOException(cause);
  }

  /**
   * True only when the default selector's first choice is an HTTP proxy. A URI syntax error gives
   * false.
   */
  private boolean isProxy(URL url) {
    boolean proxy = false;
    try {
      List<Proxy> proxies = ProxySelector.getDefault().select(url.toURI());
      if (!proxies.isEmpty()) {
        Proxy first = proxies.get(0);
        proxy = first.type() == Proxy.Type.HTTP;
      }
    } catch (URISyntaxException e) {

    }
    return proxy;
  }

  public static class JsonReader extends PageReader {

    public JsonReader(GenesisServer server, String relativePage, boolean authorizing) {
      super(server, relativePage, authorizing);
    }

    @Override
    protected WebResponse readImpl() throws NAServiceUnavailableException, SSLHandshakeException, HttpException, IOException {
      // The Accept header is set for this thread and applies to the next connection the default
      // setup handler prepares. Closing removes it if no connection used it.
      try (var closeable = NetworkUtils.setConfiguration(x -> x.setRequestProperty("Accept", "application/json"))) {
        return super.readImpl();
      }
    }
  }
}
