/*
 * Stands in for the servers the app talks to (the mobile config host, the Orion JSON server, the
 * portal's Interconnect web service): one HTTPS server on 127.0.0.1:443 whose services register
 * their paths. The app keeps its own host names; the JVM maps them to 127.0.0.1 through
 * -Djdk.net.hosts.file=stubs/hosts and trusts this server's certificate through
 * -Djavax.net.ssl.trustStore=stubs/replacement/stub-truststore.p12.
 */
package replacement;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    public static final int PORT = 443;
    /**
     * The same services over plain HTTP, for a server added in the app's server settings
     * (SHCSettingsActivity) on 127.0.0.1 with https off.
     */
    public static final int HTTP_PORT = 80;
    /** The loopback address to listen on; stubs/hosts points the app's host names at it. */
    public static final String ADDRESS = System.getProperty("stubs.address", "127.0.0.1");
    /** Key store with the server's key and self-signed certificate (PKCS12). */
    public static final String KEYSTORE_PROPERTY = "stubs.keystore";
    public static final String DEFAULT_KEYSTORE = "stubs/replacement/stub-keystore.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";
    /**
     * "true" while a copy of this class runs the server. Robolectric loads one copy per sandbox;
     * a second copy finds the port taken and leaves the serving to the first.
     */
    private static final String RUNNING_PROPERTY = "stubs.servers.running";

    private static final java.util.concurrent.atomic.AtomicInteger PLAIN_REQUESTS = new java.util.concurrent.atomic.AtomicInteger();

    private static HttpsServer server;
    private static HttpServer plainServer;
    private static ExecutorService executor;

    private StubServers() {
    }

    /**
     * Starts the server with every service's paths; does nothing if this class already started it.
     * TLS comes from the first security provider at this moment. Under Robolectric call it once
     * Robolectric has set up its providers (from the test or the sandbox), or run with
     * -Drobolectric.conscryptMode=OFF: the JDK's TLS fails once Conscrypt is put before it.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers(), null, null);

            HttpsServer httpsServer;
            try {
                httpsServer = HttpsServer.create(
                        new InetSocketAddress(InetAddress.getByName(ADDRESS), PORT), 0);
            } catch (BindException e) {
                if (Boolean.getBoolean(RUNNING_PROPERTY)) {
                    return;
                }
                throw e;
            }
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-servers");
                thread.setDaemon(true);
                return thread;
            });
            httpsServer.setExecutor(pool);

            ConfigService.register(httpsServer);
            OrionService.register(httpsServer);
            PortalService.register(httpsServer);
            FitService.register(httpsServer);
            MeridianService.register(httpsServer);
            VideoService.register(httpsServer);

            httpsServer.start();
            server = httpsServer;
            try {
                HttpServer plain = HttpServer.create(
                        new InetSocketAddress(InetAddress.getByName(ADDRESS), HTTP_PORT), 0);
                // Counts the exchanges served over plain HTTP (a server added in the app's settings).
                plain.setExecutor(command -> {
                    PLAIN_REQUESTS.incrementAndGet();
                    pool.execute(command);
                });
                ConfigService.register(plain);
                OrionService.register(plain);
                PortalService.register(plain);
                FitService.register(plain);
                MeridianService.register(plain);
                VideoService.register(plain);
                plain.start();
                plainServer = plain;
            } catch (BindException e) {
                // Port 80 taken (or not allowed): the HTTPS server still serves everything.
            }
            executor = pool;
            System.setProperty(RUNNING_PROPERTY, "true");
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Could not start the server replacements on 127.0.0.1:" + PORT, e);
        }
    }

    /** For tests: how many requests the plain HTTP port has served since the start. */
    public static int plainRequests() {
        return PLAIN_REQUESTS.get();
    }

    /**
     * Stops the server and frees the port; does nothing if it is not running.
     */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        System.clearProperty(RUNNING_PROPERTY);
        server.stop(0);
        if (plainServer != null) {
            plainServer.stop(0);
            plainServer = null;
        }
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    private static javax.net.ssl.KeyManager[] keyManagers() throws IOException, GeneralSecurityException {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        return factory.getKeyManagers();
    }
}
