package cloudstub;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's cloud back end, whose servers can't be had here: one server on loopback that
 * answers every HTTP API the app calls, on port 80 (http) and 443 (https, with the certificate that
 * build/stub-tls.sh makes for the hosts in stubs/hosts), and the cloud message channel (CloudChannel).
 * The app's own URLs reach it through stubs/hosts, given to the JVM as jdk.net.hosts.file. Each area of the
 * back end is one class, listed in areas(). start() from a test or the app's start command; stop() ends the HTTP
 * servers, and a later start() answers with fresh areas. The cloud message channel, once started, runs until the
 * JVM ends, so that the app's connection to it outlives a restart.
 */
public final class CloudStub {
    private static HttpServer http;
    private static HttpsServer https;
    private static CloudChannel channel;

    /** One line per area of the back end. */
    private static Area[] areas() {
        KitArea kit = new KitArea();
        return new Area[]{
                kit,               // SDK: channel config, device connect, first-frame report
                new CollectArea(), // analytics
                new GameArea(kit), // play screen: game info, exit list, app config, APKs, images
                new PodArea(),     // cloud-phone OpenAPI: PodStart
                new AppArea(),     // app shell: game SDK's purchase-report limit, public-IP echo
                new GameBoxArea(kit), // the game-box SDK under the BDAI pass library
        };
    }

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (Area area : areas()) {
                for (String path : area.paths) {
                    for (HttpServer server : new HttpServer[]{http, https}) {
                        server.createContext(path, ex -> {
                            try {
                                area.handle(ex);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ex.sendResponseHeaders(500, -1);
                            }
                            ex.close();
                        });
                    }
                }
            }
            http.start();
            https.start();
            if (channel == null) {
                channel = new CloudChannel();
                channel.start();
            }
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    /** A test's own call only: the cloud device answers each message this many milliseconds later. */
    public static void setLatency(long milliseconds) {
        CloudChannel.latency = milliseconds;
    }

    public static synchronized void stop() throws Exception {
        for (HttpServer server : new HttpServer[]{http, https}) {
            if (server != null) {
                server.stop(0);
            }
        }
        http = null;
        https = null;
    }

    /**
     * TLS with the key in the store that the run trusts (build/stub-tls.sh), from the first provider. The
     * JDK's, when first, is set up at once: Robolectric installs its own providers later, and the JDK's
     * would then fail to set up.
     */
    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        tls.createSSLEngine();
        return tls;
    }
}
