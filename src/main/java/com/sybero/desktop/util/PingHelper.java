/*
 * Checks whether a GenesisServer answers by reading a fixed probe page through PageReader within a
 * time limit. probePermissionPage does the read. pingWithTimeout turns the response into a yes/no
 * result while still propagating timeouts and authentication failures. ping wraps that into a
 * plain boolean.
 */
package com.sybero.desktop.util;

import com.sybero.SybeRo.SybeRo;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.WebResponse;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.security.Utils;

import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeoutException;

public class PingHelper {

  private final GenesisServer server;

  public PingHelper(GenesisServer server) {
    this.server = server;
  }

  /**
   * Timeouts and security failures all become false here; an unavailable service already becomes
   * false in pingWithTimeout.
   */
  public boolean ping(long timeoutMillis) {
    boolean r = false;
    try {
      r = pingWithTimeout(Duration.ofMillis(timeoutMillis));
    } catch (TimeoutException | AuthenticationType.AuthenticationFailureException |
        SecurityRequirementException ignore) {
    }
    return r;
  }

  public boolean pingWithTimeout(Duration timeout) throws TimeoutException,
                                                          AuthenticationType.AuthenticationFailureException,
                                                          SecurityRequirementException {
    boolean r = false;
    try {
      WebResponse response = probePermissionPage(timeout);
      // True only when a response arrived and carries a Response value; a null from
      // probePermissionPage after an I/O failure or interruption means false.
      r = response != null
          ? response.Response != null
          : false;
    } catch (TimeoutException | AuthenticationType.AuthenticationFailureException fail) {
      throw fail;
    } catch (SybeRo.NAServiceUnavailableException ignore) {
      // Nothing to do here
    }
    return r;
  }

  WebResponse probePermissionPage(Duration timeout) throws AuthenticationType.AuthenticationFailureException,
                                                           TimeoutException,
                                                           SybeRo.NAServiceUnavailableException,
                                                           SecurityRequirementException {
    // The payload records the timeout in milliseconds. On timeout or unavailable service, the
    // error text is added to this same builder before rethrowing.
    JsonObjectBuilder builder = JsonUtils.createObjectBuilder().add("timeout", timeout.toMillis());
    PageReader pageReader = new PageReader(server, "/natestp.txt", builder);
    WebResponse r = null;
    try {
      r = pageReader.read(timeout);
    } catch (TimeoutException | SybeRo.NAServiceUnavailableException ex) {
      builder.add("error", ex.toString());
      throw ex;
    } catch (IOException ex) {
      // Other I/O failures are handed to Utils.inspectSecurityFailures; if it returns normally,
      // null is returned.
      Utils.inspectSecurityFailures(ex, server);
    } catch (InterruptedException ignore) {
      // Restores the interrupt flag for the caller; null is returned.
      Thread.currentThread().interrupt();
    }
    return r;
  }
}
