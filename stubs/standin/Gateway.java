/*
 * Stand-in for the remote services the code talks to (carrier gateways, config, report and SMS servers):
 * one HTTPS listener on loopback (127.0.0.1, or the setting standin.address), port 443 unless the setting
 * standin.port says otherwise. The hosts the
 * code names are mapped to loopback by the hosts file stubs/hosts (-Djdk.net.hosts.file), and the
 * certificate in stubs/gateway.p12 names them; clients trust it through stubs/trust.p12.
 * Each service registers its handler under its own path with route().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Gateway {
    private static HttpsServer server;

    private Gateway() {
    }

    /** https://localhost[:port] */
    public static synchronized String baseUrl() throws IOException {
        int port = start().getAddress().getPort();
        return "https://localhost" + (port == 443 ? "" : ":" + port);
    }

    public static synchronized void route(String path, HttpHandler handler) throws IOException {
        HttpsServer s = start();
        try {
            s.removeContext(path);
        } catch (IllegalArgumentException ignored) {
            // not routed yet
        }
        s.createContext(path, handler);
    }

    private static HttpsServer start() throws IOException {
        if (server != null) {
            return server;
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/gateway.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            int port = Integer.getInteger("standin.port", 443);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(
                    InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")), port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            server = s;
            return s;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
