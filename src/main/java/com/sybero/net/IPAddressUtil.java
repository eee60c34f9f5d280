package com.sybero.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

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

  public static boolean isIPv4LiteralAddress(String addr) {
    return textToNumericFormatV4(addr) != null;
  }

  public static boolean isIPv6LiteralAddress(String addr) {
    return textToNumericFormatV6(addr) != null;
  }

  /**
   * The four bytes of a dotted-decimal IPv4 literal such as "10.0.0.1", or null when the text is
   * not one.
   */
  public static byte[] textToNumericFormatV4(String addr) {

    if (addr == null || !InetAddressValidator.getInstance().isValidInet4Address(addr)) {
      return null;
    }

    String[] parts = addr.split("\\.");
    byte[] bytes = new byte[4];
    for (int i = 0; i < 4; i++) {
      bytes[i] = (byte) Integer.parseInt(parts[i]);
    }
    return bytes;
  }

  /**
   * The sixteen bytes of an IPv6 literal such as "fe80::1" (a "%zone" suffix is ignored), four
   * bytes for an IPv4-mapped one, or null when the text is not an IPv6 literal.
   */
  public static byte[] textToNumericFormatV6(String addr) {

    if (addr == null) {
      return null;
    }

    int zone = addr.indexOf('%');
    String literal = zone < 0 ? addr : addr.substring(0, zone);

    if (!InetAddressValidator.getInstance().isValidInet6Address(literal)) {
      return null;
    }

    try {
      // Only a validated literal gets here, so no name lookup takes place.
      return InetAddress.getByName(literal).getAddress();
    } catch (UnknownHostException e) {
      return null;
    }
  }

  private IPAddressUtil() {
    super();
  }
}
