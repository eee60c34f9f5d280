package com.sybero.net;

import org.apache.commons.validator.routines.InetAddressValidator;

public class IPAddressUtil {

  /**
   * Brackets bare IPv6 literals for use in URLs, so "::1" gives "[::1]". Anything else, including
   * null, is returned unchanged.
   */
  public static String escape(String addr) {

    if (addr == null) {
      return null;
    }

    if (addr.startsWith("[")) {
      return addr;
    }

    if (InetAddressValidator.getInstance().isValidInet6Address(addr)) {
      return "[" + addr + "]";
    }

    return addr;
  }

  private IPAddressUtil() {
    super();
  }
}
