/*
 * Stand-in for Instagram's API (https://api.instagram.com/v1), which the SDK's Instagram client
 * reads the accounts a player follows from. The API is served over https only, so this opens, once
 * per JVM, a TLS listener on stub.tls.host:stub.tls.port (127.0.0.2:443 unless set; stubs/hosts
 * points api.instagram.com there) in front of the publisher-server stand-in's routes. Its
 * certificate, for that host name and the service panel's https hosts (TshRoutes), is made here with
 * the JDK's keytool, and the JVM's default HTTPS socket factory is set to trust it (no real host is
 * reached in a run).
 * STATE: "instagram.follows.<access token>" -> JSON array of the users ({id, username, full_name,
 * profile_picture}) that the token's owner follows, as Instagram's login would have granted it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class InstagramRoutes {
    private static final String HOST = "api.instagram.com";
    private static final String KEY = "stubs.server.tls";
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private InstagramRoutes() {}

    static void register() throws IOException {
        PublisherServer.route("/v1/users/self/follows", r -> {
            Object follows = PublisherServer.STATE.get("instagram.follows." + r.query.get("access_token"));
            if (follows == null) {
                return new PublisherServer.Reply(400, new JSONObject().put("meta", new JSONObject().put("code", 400)
                        .put("error_type", "OAuthAccessTokenException")).toString());
            }
            return PublisherServer.Reply.json(new JSONObject().put("meta", new JSONObject().put("code", 200))
                    .put("data", new JSONArray(follows.toString())).toString());
        });
        SSLContext context = (SSLContext) System.getProperties().get(KEY);
        if (context == null) {
            try {
                context = listen();
            } catch (Exception e) {
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            System.getProperties().put(KEY, context);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** Starts the TLS listener, handing each exchange to the handler PublisherServer points at. */
    @SuppressWarnings("unchecked")
    private static SSLContext listen() throws Exception {
        File dir = Files.createTempDirectory("stub-tls").toFile();
        File store = new File(dir, "stub.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC", "-groupname",
                "secp256r1", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST + ",dns:*.vendor.example,dns:*.portal.example", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        String host = System.getProperty("stub.tls.host", "127.0.0.2");
        int port = Integer.parseInt(System.getProperty("stub.tls.port", "443"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange ->
                ((AtomicReference<HttpHandler>) System.getProperties().get("stubs.server.handler")).get().handle(exchange));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "publisher-server-tls");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return context;
    }
}
