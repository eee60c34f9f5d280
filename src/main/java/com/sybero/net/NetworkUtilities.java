/*
 * Decides whether a server certificate names the host that was connected to, and throws
 * CertificateException when it does not. compare strips IPv6 brackets and sends address literals
 * to compareAddress, which looks only at IP address alternative names. It sends host names to
 * compareName, which tries the DNS alternative names and falls back to the subject's common name
 * only when there are none. Both sides pass through normalize before isMatched compares them,
 * either exactly or through a leftmost-label wildcard. No state is kept, and the one instance is
 * shared through getTLSInstance.
 */
package com.sybero.net;

import java.net.IDN;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Checks host names against the certificates that servers present, by the rules TLS gives for
 * them (RFC 2818, RFC 6125).
 */
public class NetworkUtilities {
    /**
     * These are the type tags that X509Certificate.getSubjectAlternativeNames puts first in each
     * entry: 2 marks a DNS name and 7 an IP address.
     */
    private static final int ALT_DNS_NAME = 2;
    private static final int ALT_IP_ADDRESS = 7;

    private static final NetworkUtilities TLS = new NetworkUtilities();

    /**
     * @return the checker with the TLS rules
     */
    public static NetworkUtilities getTLSInstance() {
        return TLS;
    }

    private NetworkUtilities() {
    }

    /**
     * Returns normally when the certificate names the host. An address literal must be one of the
     * certificate's IP address alternative names. A host name must match one of its DNS
     * alternative names or, when it has none, the most specific common name of its subject. A
     * wildcard stands for a part of the leftmost label only ("*.example.com" names
     * "www.example.com", not "example.com" nor "a.b.example.com").
     *
     * @param host the host name or address literal that was connected to
     * @param certificate the server's certificate
     * @param chainsToPublicCA true for a certificate issued by a public authority, whose wildcard
     * may then not stand for a whole top-level domain ("*.com")
     * @throws CertificateException when the certificate does not name the host
     */
    public void compare(String host, X509Certificate certificate, boolean chainsToPublicCA) throws CertificateException {
        // A null or empty host can match nothing, so it fails at once instead of reaching the name
        // rules.
        if (host == null || host.isEmpty())
            throw new CertificateException("No host name given to match the certificate against");
        String name = host;
        // A bracketed literal such as "[::1]" becomes "::1" before the literal test. A string with
        // only one of the brackets is left as it is and judged as a host name.
        if (name.startsWith("[") && name.endsWith("]"))
            name = name.substring(1, name.length() - 1);
        if (IPAddressUtil.isIPv4LiteralAddress(name) || IPAddressUtil.isIPv6LiteralAddress(name))
            compareAddress(name, certificate);
        else
            compareName(name, certificate, chainsToPublicCA);
    }

    private static void compareAddress(String address, X509Certificate certificate) throws CertificateException {
        // The host literal is parsed once here so each candidate can be compared with it in parsed
        // form. An unparsable literal fails at this point.
        InetAddress expected = toAddress(address);
        Collection<List<?>> alternatives = getAlternativeNames(certificate);
        // Addresses are never checked against the common name, so a certificate with no
        // alternative names cannot match an address.
        if (alternatives == null)
            throw new CertificateException("No subject alternative names present");
        for (List<?> alternative : alternatives) {
            if (((Integer)alternative.get(0)) == ALT_IP_ADDRESS) {
                String candidate = (String)alternative.get(1);
                // The text test catches identical spellings. Parsing the candidate also matches
                // other spellings of the same address, such as "::1" and "0:0:0:0:0:0:0:1".
                if (address.equalsIgnoreCase(candidate) || expected.equals(toAddress(candidate)))
                    return;
            }
        }
        throw new CertificateException("No subject alternative names matching IP address " + address + " found");
    }

    private static void compareName(String host, X509Certificate certificate, boolean chainsToPublicCA) throws CertificateException {
        String name = normalize(host);
        Collection<List<?>> alternatives = getAlternativeNames(certificate);
        // anyDns records whether any DNS name exists, matched or not, because that alone decides
        // whether the common name may be used.
        boolean anyDns = false;
        if (alternatives != null) {
            for (List<?> alternative : alternatives) {
                if (((Integer)alternative.get(0)) == ALT_DNS_NAME) {
                    anyDns = true;
                    if (isMatched(name, normalize((String)alternative.get(1)), chainsToPublicCA))
                        return;
                }
            }
        }
        // When DNS names exist and all of them fail, the certificate is rejected even if its
        // common name would match. A certificate with only IP address names falls through to the
        // common name.
        if (anyDns)
            throw new CertificateException("No subject alternative DNS name matching " + host + " found.");
        String cn = getMostSpecificCommonName(certificate);
        if (cn != null && isMatched(name, normalize(cn), chainsToPublicCA))
            return;
        throw new CertificateException("No name matching " + host + " found");
    }

    private static Collection<List<?>> getAlternativeNames(X509Certificate certificate) throws CertificateException {
        try {
            return certificate.getSubjectAlternativeNames();
        } catch (CertificateParsingException e) {
            throw new CertificateException("Unable to parse the subject alternative names", e);
        }
    }

    private static InetAddress toAddress(String literal) throws CertificateException {
        try {
            // an address literal is parsed, not looked up
            return InetAddress.getByName(literal);
        } catch (UnknownHostException e) {
            throw new CertificateException("Invalid address " + literal, e);
        }
    }

    /**
     * The subject's common names are listed leftmost (most specific) first in its RFC 2253 form.
     */
    private static String getMostSpecificCommonName(X509Certificate certificate) {
        try {
            List<Rdn> rdns = new LdapName(certificate.getSubjectX500Principal().getName()).getRdns();
            // LdapName lists the RDNs right to left, so walking from the end reaches the leftmost
            // one first: "CN=a,CN=b,O=x" gives "a".
            for (int i = rdns.size() - 1; i >= 0; i--) {
                if ("CN".equalsIgnoreCase(rdns.get(i).getType()))
                    return rdns.get(i).getValue().toString();
            }
        } catch (InvalidNameException e) {
            // no readable subject, so no common name
        }
        return null;
    }

    /**
     * Lower case ASCII form without a trailing dot; names that are no valid international domain
     * name are compared as given.
     */
    private static String normalize(String name) {
        String result = name;
        try {
            // Unicode labels are turned into their ASCII form so both sides compare alike. Input
            // that IDN rejects keeps its own spelling.
            result = IDN.toASCII(name);
        } catch (IllegalArgumentException e) {
        }
        // One trailing dot is dropped before lower-casing, so "Example.COM." becomes
        // "example.com".
        if (result.endsWith("."))
            result = result.substring(0, result.length() - 1);
        return result.toLowerCase(Locale.ROOT);
    }

    private static boolean isMatched(String name, String template, boolean chainsToPublicCA) {
        if (template.indexOf('*') < 0)
            return name.equals(template);
        // The limit -1 keeps empty labels, so a name with doubled dots counts its labels the same
        // way as the template does.
        String[] names = name.split("\\.", -1);
        String[] templates = template.split("\\.", -1);
        // a wildcard is allowed in the leftmost label only, and not in the last label
        if (templates.length < 2 || names.length != templates.length)
            return false;
        for (int i = 1; i < templates.length; i++) {
            if (templates[i].indexOf('*') >= 0 || !templates[i].equals(names[i]))
                return false;
        }
        // For a public authority, a two-label template such as "*.com" is refused even though its
        // shape passed the checks above.
        if (chainsToPublicCA && templates.length == 2)
            return false;
        String label = templates[0];
        // At most one '*' is allowed, and the name's leftmost label must not be empty, so
        // "*.example.com" does not name ".example.com".
        if (label.indexOf('*') != label.lastIndexOf('*') || names[0].isEmpty())
            return false;
        // The text around the '*' is quoted and the '*' becomes "[^.]*". For "w*.example.com" the
        // leftmost pattern is a quoted "w", then "[^.]*", then an empty suffix, so it matches
        // "www" and also plain "w".
        String regex = Pattern.quote(label.substring(0, label.indexOf('*'))) + "[^.]*" + Pattern.quote(label.substring(label.indexOf('*') + 1));
        return names[0].matches(regex);
    }
}
