/*
 * Checks host name and address matching against X.509 certificates, through
 * SSLManager.NaHostnameVerifier and through NetworkUtilities.compare. Three self-signed EC
 * certificates are made once per class with the JDK's keytool: one with DNS and IP alternative
 * names including a wildcard, one with only a common name, and one whose common name differs from
 * its single DNS alternative name. Sessions are faked with a dynamic proxy that answers only
 * getPeerCertificates.
 */
package com.sybero.net;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybero.net.ssl.SSLManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkUtilitiesTest
{
    @TempDir
    static Path dir;

    static X509Certificate named;
    static X509Certificate commonNameOnly;
    static X509Certificate commonNameAndOtherDnsName;

    @BeforeAll
    static void makeCertificates() throws Exception
    {
        named = selfSigned("named", "CN=server", "san=dns:localhost,dns:*.example.com,ip:127.0.0.1");
        commonNameOnly = selfSigned("cn", "CN=host.example.com", null);
        commonNameAndOtherDnsName = selfSigned("cnsan", "CN=host.example.com", "san=dns:other.example.com");
    }

    /** The JDK's keytool makes the certificate, in the test's temporary folder. */
    static X509Certificate selfSigned(String alias, String subject, String extension) throws Exception
    {
        Path store = dir.resolve(alias + ".p12");
        List<String> command = new ArrayList<>(Arrays.asList(
            Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-J-XX:TieredStopAtLevel=1",
            "-genkeypair", "-alias", alias, "-keyalg", "EC", "-groupname", "secp256r1", "-dname", subject,
            "-validity", "2", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "changeit"));
        // Without an extension the certificate carries no subject alternative names, so only its
        // common name names a host.
        if (extension != null)
            command.addAll(Arrays.asList("-ext", extension));
        // Error output is merged into standard output and read to the end before waitFor, so
        // keytool cannot stall on a full pipe; the text becomes the assertion message on a nonzero
        // exit.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile()))
        {
            keyStore.load(in, "changeit".toCharArray());
        }
        return (X509Certificate)keyStore.getCertificate(alias);
    }

    static SSLSession sessionPresenting(X509Certificate certificate)
    {
        return (SSLSession)Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[] {SSLSession.class},
            (proxy, method, args) ->
            {
                if (method.getName().equals("getPeerCertificates"))
                    return new Certificate[] {certificate};
                // Any other SSLSession call throws, so a test fails loudly if the code under test
                // needs more than the peer certificates.
                throw new UnsupportedOperationException(method.getName());
            });
    }

    @Test
    void verifierTakesHostsTheCertificateNamesWhereItsDelegateRefuses()
    {
        // The delegate refuses every host, so a true result can come only from the verifier's own
        // check of the certificate's names.
        SSLManager.NaHostnameVerifier verifier = new SSLManager.NaHostnameVerifier((host, session) -> false);

        assertTrue(verifier.verify("localhost", sessionPresenting(named)));
        assertFalse(verifier.verify("otherhost", sessionPresenting(named)));
    }

    @Test
    void wildcardStandsForTheLeftmostLabelOnly()
    {
        NetworkUtilities checker = NetworkUtilities.getTLSInstance();

        assertDoesNotThrow(() -> checker.compare("www.example.com", named, true));
        // The wildcard covers exactly one label: a.b.example.com puts two labels before
        // example.com and example.com puts none, so both are refused.
        assertThrows(CertificateException.class, () -> checker.compare("a.b.example.com", named, true));
        assertThrows(CertificateException.class, () -> checker.compare("example.com", named, true));
    }

    @Test
    void addressIsMatchedAgainstIpAlternativeNames()
    {
        NetworkUtilities checker = NetworkUtilities.getTLSInstance();

        assertDoesNotThrow(() -> checker.compare("127.0.0.1", named, false));
        assertThrows(CertificateException.class, () -> checker.compare("127.0.0.2", named, false));
    }

    @Test
    void commonNameCountsOnlyWithoutDnsAlternativeNames()
    {
        NetworkUtilities checker = NetworkUtilities.getTLSInstance();

        assertDoesNotThrow(() -> checker.compare("host.example.com", commonNameOnly, false));
        // The common name matches the host, yet it is refused once a DNS alternative name is
        // present.
        assertThrows(CertificateException.class, () -> checker.compare("host.example.com", commonNameAndOtherDnsName, false));
    }
}
