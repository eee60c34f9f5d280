/*
 * Checks that SSLManager's alias selector is asked for a client alias when a TLS server demands a
 * client certificate. One keytool-made EC key pair serves as the server identity and as the trust
 * store for both sides, and, copied into a store with an empty key password, as the client
 * identity. A server thread accepts one connection and handshakes while the test connects through
 * SSLManager's socket factory; the thread is joined before the selector's calls are checked.
 */
package com.sybero.net.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientAliasChoiceTest
{
    @TempDir
    Path dir;

    /** A server asking for a client certificate: the alias selector is asked for a client alias. */
    @Test
    void clientHandshakeAsksTheSelectorForAClientAlias() throws Exception
    {
        Path file = dir.resolve("id.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-J-XX:TieredStopAtLevel=1", "-genkeypair", "-alias", "me", "-keyalg", "EC", "-groupname", "secp256r1",
            "-dname", "CN=me", "-validity", "2", "-keystore", file.toString(), "-storetype", "PKCS12",
            "-storepass", "changeit").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor(), new String(keytool.getInputStream().readAllBytes()));
        KeyStore store = KeyStore.getInstance(file.toFile(), "changeit".toCharArray());
        // SSLManager reads the identity store's keys with an empty password
        KeyStore identity = KeyStore.getInstance("PKCS12");
        // load(null, null) makes an empty PKCS12 store that accepts entries without a file.
        identity.load(null, null);
        identity.setKeyEntry("me", store.getKey("me", "changeit".toCharArray()), new char[0], store.getCertificateChain("me"));
        SSLManager.setDefaultTrustStore(store);
        SSLManager.setDefaultIdentityStore(identity);
        List<Boolean> asked = new CopyOnWriteArrayList<>();
        SSLManager manager = new SSLManager();
        // Records the client flag of every call and answers with the first offered alias.
        manager.setAliasSelector((client, keyStore, socket, aliases) -> { asked.add(client); return aliases[0]; });

        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(store);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Port 0 takes any free loopback port, with a backlog of one connection.
        try (ServerSocket listener = server.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            ((SSLServerSocket)listener).setNeedClientAuth(true);
            Thread peer = new Thread(() ->
            {
                try (SSLSocket accepted = (SSLSocket)listener.accept())
                {
                    accepted.startHandshake();
                }
                catch (Exception ignored)
                {
                }
            });
            peer.start();
            try (SSLSocket socket = (SSLSocket)manager.createSocketFactory().createSocket(InetAddress.getLoopbackAddress(), listener.getLocalPort()))
            {
                socket.startHandshake();
            }
            // Joining first ensures the handshake has finished on both sides before the recorded
            // calls are read.
            peer.join();
        }
        // Exactly one call with the client flag true; a server-alias call or a repeated call would
        // change the list.
        assertEquals(List.of(true), asked);
    }
}
