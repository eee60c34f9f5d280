package com.sybero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybero.standin.StandIn;

/**
 * A server that logs in by client certificate sends plain HTTP on to HTTPS: the login follows it
 * there and, without a certificate, is refused (403) instead of ending on the redirect.
 */
class NAServerCertificateLoginTest
{
    @Test
    void loginFollowsToHttpsAndIsRefusedWithoutCertificate(@TempDir Path dir) throws Exception
    {
        // any issuer will do: no certificate is presented
        KeyStore authorities = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
        Path issuer = Files.write(dir.resolve("issuer.der"),
            ((X509Certificate) authorities.getCertificate(authorities.aliases().nextElement())).getEncoded());
        System.setProperty("standin.clientca", issuer.toString());
        StandIn server;
        try
        {
            server = new StandIn(InetAddress.getByName("127.0.0.1"), 0, 0, 0, 0, "admin", 1000);
        }
        finally
        {
            System.clearProperty("standin.clientca");
        }
        // Keeps the process-wide default, so it can be restored in finally.
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, new TrustManager[] {new X509TrustManager()
        {
            @Override public void checkClientTrusted(X509Certificate[] chain, String type) {}
            @Override public void checkServerTrusted(X509Certificate[] chain, String type) {}
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        // This changes the default for the whole JVM, not just this client.
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        // Points at the plain HTTP port, so the login has to follow the redirect to reach HTTPS.
        NAServer client = new NAServer("127.0.0.1:" + server.getHttpPort(), "admin", "admin");
        try
        {
            LoginException refused = assertThrows(LoginException.class, client::login);
            // The client's address has moved to https, which proves the redirect was followed.
            assertEquals("https", client.uri().get().getScheme());
            // The refusal message begins with the 403 status, not the redirect status.
            assertTrue(refused.getMessage().startsWith("403"), refused.getMessage());
        }
        finally
        {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            server.close();
        }
    }
}
