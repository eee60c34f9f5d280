/*
 * Tests CertificateVerifier and CertificatePanel.isTrusted with two certificates made once for the
 * class by the JDK's keytool. One is a self-signed EC root marked as a CA, the other a leaf for
 * localhost that the root signs. Setup writes a PKCS12 store and a signing request in a JUnit
 * temporary folder. It reads the root back from the store and the signed leaf from its own file.
 * The tests cover self-signed detection, path building to a given anchor, the flag that lets a
 * self-signed certificate stand alone, and trust through a store holding the root.
 */
package com.sybero.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateVerifierTest
{
    @TempDir
    static Path dir;

    static X509Certificate root;
    static X509Certificate leaf;

    /** The JDK's keytool makes a root and a server certificate it signs, in the temporary folder. */
    @BeforeAll
    static void makeCertificates() throws Exception
    {
        Path store = dir.resolve("keys.p12");
        // bc:c sets basic constraints to CA, so the root may sign other certificates, and each
        // certificate lasts two days.
        keytool("-genkeypair", "-alias", "root", "-dname", "CN=Test Root", "-ext", "bc:c", "-keyalg", "EC", "-validity", "2", "-keystore", store.toString());
        keytool("-genkeypair", "-alias", "leaf", "-dname", "CN=localhost", "-keyalg", "EC", "-validity", "2", "-keystore", store.toString());
        // The leaf's key pair is turned into a request that the root then signs, so leaf.cer has
        // the root as its issuer.
        keytool("-certreq", "-alias", "leaf", "-file", dir.resolve("leaf.csr").toString(), "-keystore", store.toString());
        keytool("-gencert", "-alias", "root", "-infile", dir.resolve("leaf.csr").toString(),
            "-outfile", dir.resolve("leaf.cer").toString(), "-validity", "2", "-keystore", store.toString());

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile()))
        {
            // changeit is the password that every keytool call passes, so the store opens with it.
            keyStore.load(in, "changeit".toCharArray());
        }
        root = (X509Certificate)keyStore.getCertificate("root");
        try (InputStream in = new FileInputStream(dir.resolve("leaf.cer").toFile()))
        {
            // The leaf is read from leaf.cer, because the store's leaf entry still holds the
            // self-signed certificate from genkeypair.
            leaf = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    static void keytool(String... arguments) throws Exception
    {
        List<String> command = new ArrayList<>();
        // Runs the keytool of the JDK running the tests.
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        // -J hands the option to keytool's own JVM, where stopping at the first compiler tier
        // shortens its start-up.
        command.add("-J-XX:TieredStopAtLevel=1");
        command.addAll(Arrays.asList(arguments));
        command.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", "changeit"));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        // A non-zero exit fails setup with keytool's merged output as the message; the output is
        // read before waitFor so a full pipe cannot stall the process.
        assertEquals(0, process.waitFor(), output);
    }

    @Test
    void selfSignedCertificateIsToldFromOneSignedByAnother() throws Exception
    {
        assertTrue(CertificateVerifier.isSelfSigned(root));
        assertFalse(CertificateVerifier.isSelfSigned(leaf));
    }

    @Test
    void pathLeadsFromTheCertificateToTheRootAmongTheGivenOnes() throws Exception
    {
        PKIXCertPathBuilderResult result = CertificateVerifier.verifyCertificate(leaf, Set.of(root), false);

        assertEquals(root, result.getTrustAnchor().getTrustedCert());
        // With no candidate roots no path exists, so verification throws.
        assertThrows(CertificateVerificationException.class, () -> CertificateVerifier.verifyCertificate(leaf, Collections.emptySet(), false));
    }

    @Test
    void selfSignedCertificatePassesOnlyWhereAllowed() throws Exception
    {
        // A lone self-signed certificate fails unless the last argument allows it, and then it is
        // its own anchor.
        assertThrows(CertificateVerificationException.class, () -> CertificateVerifier.verifyCertificate(root, Collections.emptySet(), false));
        assertEquals(root, CertificateVerifier.verifyCertificate(root, Collections.emptySet(), true).getTrustAnchor().getTrustedCert());
    }

    /** The certificate prompt counts a chain as trusted when its root is in the store. */
    @Test
    void promptTrustsAChainOfAStoredRoot() throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null makes an empty in-memory store.
        store.load(null, null);
        store.setCertificateEntry("root", root);
        assertTrue(CertificatePanel.isTrusted(List.of(leaf), store));
    }
}
