/*
 * Helpers for host strings, server addresses and HTTP connection setup. address() brackets bare
 * IPv6 literals, alone or after a scheme, so that a port can be appended. extractIPv6 and
 * normalize strip brackets and lowercase so that isHostnameMatch can compare hosts. collect reads
 * each online server's network entries from its registry on that server's executor, caches the
 * list as a server hint, and drops the cache when the server goes offline. setConfiguration and
 * getDefaultConnectionSetupHandler share a thread-local consumer that the handler runs after its
 * fixed settings.
 */
package com.sybero.desktop.net;

import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.RemotingException;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry.KeyValue;
import com.sybero.config2.RegistryException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.net.SocketEndpoint;
import com.sybero.util.text.InetSocketAddressFormat;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.omg.CORBA.SystemException;

/**
 * Networking helpers for host address handling, server network address lookups and HTTP connection setup.
 */
public class NetworkUtils {

  /**
   * Read by the enabled supplier in getByName; while false, the DNS debug messages are built but
   * not emitted.
   */
  private static final boolean debugging = false;

  private NetworkUtils() {}// static class

  public static InetAddress getByName(URL url) throws UnknownHostException {
    return getByName(url.getHost());
  }

  /**
   * Resolves the host, logging the request, the result and the elapsed time (debug logging only).
   */
  public static InetAddress getByName(String host) throws UnknownHostException {
    Instant start = Instant.now();
    LogMessageBuilder builder = LogMessageBuilder.create().debug().context("DNS").add("request", host).enabled(() -> NetworkUtils.debugging);
    try (var helper = builder.open()) {
      InetAddress addr = InetAddress.getByName(host);
      builder.add(addr);
      helper.succeeded();
      return addr;
    } catch (UnknownHostException e) {
      // process(e) returns the exception to throw, so the caller sees whatever the builder
      // produces rather than necessarily e itself.
      throw builder.process(e);
    } finally {
      // Runs on both success and failure, so the elapsed time is always added before logging.
      builder.add("elapsed", Duration.between(start, Instant.now())).log();
    }
  }


  /**
   * Matches any string containing "://"; anything before it is treated as a scheme.
   */
  public static final Pattern HTTP_TYPE = Pattern.compile(".*://(?:.*)");
  /**
   * Greedy, so it consumes everything up to the last "://"; element 1 of the split is the rest of
   * the URL.
   */
  public static final Pattern SPEC_SPLIT = Pattern.compile(".*://");
  public static final Pattern SLASH_SPLIT = Pattern.compile("/");
  private static final InetAddressValidator IPVALIDATOR = InetAddressValidator.getInstance();


  public static String address(String host) {

    String corrected = host;

    if (HTTP_TYPE.matcher(corrected).matches()) {
      String[] split = SPEC_SPLIT.split(corrected);
      if (split.length > 1) {

        String[] withouttype = SLASH_SPLIT.split(split[1]);

        // Hosts that are already bracketed, hostnames and IPv4 addresses are left unchanged.
        if (withouttype.length > 0 && !withouttype[0].startsWith("[") && IPVALIDATOR.isValidInet6Address(withouttype[0]))
          corrected = corrected.replace(withouttype[0], "[" + withouttype[0] + "]");
      }
    } else if (!corrected.startsWith("[") && IPVALIDATOR.isValidInet6Address(corrected))
      corrected = "[" + corrected + "]";

    // Without a scheme, "::1" becomes "[::1]" and "example" is returned as given.
    return corrected;
  }

  public static String address(String host, int port) {
    // Example: address("::1", 8080) gives "[::1]:8080"; a hostname gives "host:8080".
    return address(host) + ":" + Integer.toString(port);
  }


  public static SocketEndpoint parse(String address) {
    return InetSocketAddressFormat.parseIPEndpoint(address);
  }

  /**
   * Returns the inner text only when the whole string is bracketed and that text is valid IPv6;
   * null input, an unbracketed literal or a bracketed non-IPv6 string give null.
   */
  public static String extractIPv6(String address) {
    String output = null;
    if (address != null) {
      if (address.startsWith("[") && address.endsWith("]")) {
        String possible = address.substring(1, address.length() - 1);
        output = IPVALIDATOR.isValidInet6Address(possible) ? possible : null;
      }
    }
    return output;
  }

  public static boolean isHostnameMatch(String h0, String h1) {
    // If either host is null the result is false, even when both are null.
    boolean success = h0 != null && h1 != null;
    return success && normalize(h0).equals(normalize(h1));
  }

  /**
   * Null becomes "", "[FE80::1]" becomes "fe80::1", and any other string is only lowercased.
   */
  public static String normalize(String address) {
    String nullSafe = address == null ? "" : address;
    String ipv6 = extractIPv6(nullSafe);
    if (ipv6 != null)
      nullSafe = ipv6;
    return nullSafe.toLowerCase();
  }

  /**
   * The registry entries for one numbered network index; a field stays null when its key was not
   * returned by the read.
   */
  private static class NetInfo {
    private KeyValue ip = null;
    private KeyValue ip6 = null;
    private KeyValue inactive = null;

    NetInfo ip(KeyValue val) {
      ip = val;
      return this;
    }

    Optional<KeyValue> ip() {
      return Optional.ofNullable(ip);
    }

    NetInfo ip6(KeyValue val) {
      ip6 = val;
      return this;
    }

    Optional<KeyValue> ip6() {
      return Optional.ofNullable(ip6);
    }

    NetInfo inactive(KeyValue val) {
      inactive = val;
      return this;
    }

    boolean enabled() {
      // True only when the inactive entry exists and its value trims to "0"; a missing inactive
      // entry counts as disabled, so its addresses are skipped.
      return inactive == null ? false : inactive.getValue().toString().trim().equalsIgnoreCase("0");
    }

  }


  /**
   * Fills addressMap with the network addresses of each online SybeRo server, keyed by the
   * server's InetAddress. Lookups run on each server's executor, and this method blocks until all
   * of them finish. A server whose lookup fails is logged and left out of the map.
   */
  public static void collect(Map<InetAddress, Collection<String>> addressMap) {
    Collection<GenesisServer> servers = GenesisServerManager.getDefault().getServers();
    List<CompletableFuture<Void>> futures = new LinkedList<>();

    for (final GenesisServer server : servers) {
      // Servers that lack the SybeRo hint or are not Online get no entry in addressMap.
      if (server.getHint("hintSybeRoServer", false) && server.getState() == DesktopUtils.ServerState.Online) {
        InetAddress inet = server.getInetAddress();
        @SuppressWarnings("unchecked")
        List<String> lookups = (List<String>) server.getHint("networkLookups");
        // A list cached by an earlier lookup is used directly; only an uncached server is queried,
        // asynchronously on its own executor.
        if (lookups == null) {
          futures.add(CompletableFuture.runAsync(() -> {
            // Checked again because the server may have gone offline before the task ran.
            if (server.getState() == DesktopUtils.ServerState.Online) {
              try {
                final String path = "/netacq/server/network/";
                CorbaRegistry registry = new CorbaRegistry.StubWrapperRegistry(server.getRegistry());

                String[] children = registry.list(path);
                List<Integer> indices = new ArrayList<>();
                outer_loop: for (String str : children) {
                  // Stripping the prefix leaves the index as the first segment; for example
                  // "/netacq/server/network/2/ip" becomes "2/ip", giving index 2.
                  String sub = str.replace(path, "");
                  String[] split = NaPathUtils.split(sub);
                  if (split.length > 0) {
                    try {
                      indices.add(ComponentUtils.NumberUtils.parseInteger(split[0]));
                    } catch (NumberFormatException e) {
                      // Children whose first segment is not a number are skipped.
                      continue outer_loop;
                    }
                  }
                }
                List<String> paths = new ArrayList<>(indices.size());
                for (Integer i : indices) {
                  paths.add(path + i + "/ip");
                  paths.add(path + i + "/ip6");
                  paths.add(path + i + "/inactive");
                }
                // All ip, ip6 and inactive keys for every index are fetched in one batch read.
                KeyValue[] values = registry.read(paths.toArray(new String[0]), false, false);
                Map<String, KeyValue> map = CorbaRegistry.map(values);
                Map<Integer, NetInfo> cache = new HashMap<>();
                // Keys are parsed back to their index; the cache makes sure each index's NetInfo
                // is built once from all three of its keys, whichever key comes first.
                key_loop: for (String key : map.keySet()) {
                  String nub = key.replace(path, "");
                  String split[] = NaPathUtils.split(nub);
                  if (split.length > 0) {
                    try {
                      Integer index = ComponentUtils.NumberUtils.parseInteger(split[0]);
                      NetInfo info = cache.get(index);

                      if (info == null) {
                        info = new NetInfo()//
                            .inactive(map.get(path + index + "/inactive"))//
                            .ip(map.get(path + index + "/ip"))//
                            .ip6(map.get(path + index + "/ip6"));

                        cache.put(index, info);
                      }
                    } catch (NumberFormatException e) {
                      continue key_loop;
                    }
                  }
                }

                // For each enabled index, ip is added before ip6; the order across indices follows
                // HashMap iteration and is unspecified.
                List<String> cases = new ArrayList<>(values.length);
                for (Map.Entry<Integer, NetInfo> entry : cache.entrySet()) {
                  entry: {
                    NetInfo info = entry.getValue();
                    if (!info.enabled())
                      break entry;

                    info.ip().ifPresent(k -> {
                      cases.add(k.getValue().toString());
                    });
                    info.ip6().ifPresent(k -> {
                      cases.add(k.getValue().toString());
                    });
                  }
                }

                // Tasks for several servers may put entries at the same time, so writes to the
                // caller's map are serialized on the map itself.
                synchronized (addressMap) {
                  addressMap.put(inet, cases);
                  // Once this hint is set, later collect calls take the cached branch and skip the
                  // registry.
                  server.setHint("networkLookups", Collections.unmodifiableList(cases));

                  // The marker hint keeps one listener per server; when the server goes Offline
                  // the cache is cleared so the next collect reads the registry again.
                  if (server.getHint("networkLookupsListener") == null) {
                    final PropertyChangeListener cleanListener = new PropertyChangeListener() {
                      @Override
                      public void propertyChange(PropertyChangeEvent event) {
                        DesktopUtils.ServerState newValue = (DesktopUtils.ServerState) event.getNewValue();
                        if (newValue.is(DesktopUtils.ServerState.Offline))
                          server.setHint("networkLookups", null);
                      }
                    };
                    server.setHint("networkLookupsListener", cleanListener);
                    server.addPropertyChangeListener("serverState", cleanListener);
                  }
                }
              } catch (RegistryException | SystemException | RemotingException e) {
                // Registry and CORBA failures are logged with the server's address and that server
                // gets no map entry; other exceptions end the future exceptionally.
                Exception actual = ExceptionFactory.getSingleton().generateException(e, server);
                LogMessageBuilder.create()//
                    .operation("lookup")//
                    .message("looking up network addresses for servers")//
                    .add(inet)//
                    .error(actual)//
                    .log();
              }
            }
          }, server.getThreadPoolExecutor()));
        } else {
          synchronized (addressMap) {
            addressMap.put(inet, lookups);
          }
        }
      }
    }
    try {
      // Blocks until every lookup task finishes; interruption or a task that failed exceptionally
      // is rethrown wrapped in a RuntimeException.
      CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).get();
    } catch (InterruptedException | ExecutionException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Per thread, so a configuration applies only to connections set up on the thread that
   * registered it.
   */
  private static final ThreadLocal<Consumer<HttpURLConnection>> configurationHelper = new ThreadLocal<>();

  /**
   * To make the {@code configuration} be available during all connection setup for a {@code URL.openConnection()} call,
   * invoke this method in a try-block, and call the {@link DesktopUtils.SafeCloseable#close()} method..
   * <p>
   * Example:
   * 
   * 
   * <pre>
   *  try (DesktopUtils.SafeCloseable helper = NetworkUtils.setConfiguration((c)-><em>to apply config</em>)) {
   *    java.net.URLConnection con = new URL("<em>url goes here</em>").openConnection()
   *    con.getInputStream();
   *  }
   * 
   * </pre>
   * 
   * @param configuration the desired connection configuration (HTTP)
   * @return a closable that removes the {@code configuration} at close
   */
  public static DesktopUtils.SafeCloseable setConfiguration(Consumer<HttpURLConnection> configuration) {
    // Closing removes whatever is registered on the calling thread, whether or not a connection
    // used it.
    DesktopUtils.SafeCloseable wrap = () -> configurationHelper.remove();
    // The stored consumer removes itself after running, so it configures at most one connection; a
    // later close is then harmless.
    configurationHelper.set(configuration.andThen(x -> configurationHelper.remove()));
    return wrap;
  }



  /**
   * Returns a new handler on each call; it reads the thread-local when it runs, on the running
   * thread.
   */
  public static Consumer<HttpURLConnection> getDefaultConnectionSetupHandler() {
    Consumer<HttpURLConnection> handler = connection -> {
      try {
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setAllowUserInteraction(false);
        // Runs after the defaults, so a caller's configuration can override them; the
        // IllegalStateException catch also covers it.
        Optional.ofNullable(configurationHelper.get()).ifPresent(handle -> handle.accept(connection));
      } catch (IllegalStateException stateExceped) {
        // suppressed, thrown if the connection is already connected
      }
    };
    return handler;
  }

}
