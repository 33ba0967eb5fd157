// Stand-in for the ad-tracking server (not to be had here): accepts each event the module posts over HTTPS on this machine and prints it.
package com.kakao.ad.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: TrackingServer [port [keystore]], by default 8765 and target/tracking-server.p12. A
 * missing keystore is made with the JDK's keytool: a certificate for localhost, password
 * "changeit". A client trusts the server by taking that keystore as its trust store.
 */
public final class TrackingServer {
    private static final String PASSWORD = "changeit";

    private TrackingServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File keyStoreFile = new File(args.length > 1 ? args[1] : "target/tracking-server.p12");
        if (!keyStoreFile.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", keyStoreFile.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "365").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean accepted = "POST".equals(exchange.getRequestMethod()) && body.trim().startsWith("{");
            System.out.println((accepted ? "event " : "refused ") + exchange.getRequestMethod() + " "
                    + exchange.getRequestURI() + " " + body);
            byte[] answer = (accepted ? "{}" : "{\"error\":\"expected a POSTed JSON event\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(accepted ? 200 : 400, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Tracking server on https://localhost:" + port + "/, certificate in " + keyStoreFile);
    }
}
