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
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public final class StubServers {

    public static final int PORT = 443;
    /** Key store with the server's key and self-signed certificate (PKCS12). */
    public static final String KEYSTORE_PROPERTY = "stubs.keystore";
    public static final String DEFAULT_KEYSTORE = "stubs/replacement/stub-keystore.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";
    /**
     * The running server is also kept in the system properties, so that a copy of this class
     * loaded by another class loader (Robolectric loads one per sandbox) can stop it and bind the
     * port itself.
     */
    private static final String RUNNING_SERVER_KEY = "replacement.StubServers.server";

    private static HttpsServer server;
    private static ExecutorService executor;

    private StubServers() {
    }

    /**
     * Starts the server with every service's paths; does nothing if this class already started it.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        stopServerOfOtherClassLoader();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers(), null, null);

            HttpsServer httpsServer = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), PORT), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
                @Override
                public void configure(HttpsParameters params) {
                    // TLS 1.2: the JDK's HTTPS server stalls in TLS 1.3 handshakes with the
                    // Conscrypt client that Robolectric installs.
                    SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
                    sslParameters.setProtocols(new String[]{"TLSv1.2"});
                    params.setSSLParameters(sslParameters);
                }
            });
            ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-servers");
                thread.setDaemon(true);
                return thread;
            });
            httpsServer.setExecutor(pool);

            ConfigService.register(httpsServer);
            OrionService.register(httpsServer);
            PortalService.register(httpsServer);

            httpsServer.start();
            server = httpsServer;
            executor = pool;
            System.getProperties().put(RUNNING_SERVER_KEY, httpsServer);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Could not start the server replacements on 127.0.0.1:" + PORT, e);
        }
    }

    /**
     * Stops the server and frees the port; does nothing if it is not running.
     */
    public static synchronized void stop() {
        if (server == null) {
            stopServerOfOtherClassLoader();
            return;
        }
        System.getProperties().remove(RUNNING_SERVER_KEY, server);
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    private static void stopServerOfOtherClassLoader() {
        Object running = System.getProperties().remove(RUNNING_SERVER_KEY);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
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
