package epic.mychart.customobjects;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps Android's default SSL socket factory so that additional parameters can be configured on each socket it
 * creates (e.g., enabling later versions of the TLS protocol and removing insecure ones).
 */
public class WPSSLSocketFactory extends SSLSocketFactory {

    private static final String PROTOCOL_SSLV3 = "SSLv3";

    private static final List<String> INSECURE_PROTOCOLS = Arrays.asList(PROTOCOL_SSLV3);

    //Reuse the same factory on every call.
    private static WPSSLSocketFactory singleton = null;

    private final SSLContext context;

    /**
     * synchronized so concurrent first calls build only one instance. After a failure the field
     * stays null, so each later call retries and may return null.
     */
    public static synchronized WPSSLSocketFactory getSingleton(){
        if (singleton == null) {
            try {
                singleton = new WPSSLSocketFactory();
            } catch (NoSuchAlgorithmException e) {

                //If the default SSL context isn't available, we can't use any SSL connection: returning null if that happens
                Log.d("SSL", "No Such Algorithm");
            }
        }
        return singleton;
    }

    /**
     * getDefault() throws NoSuchAlgorithmException when no default context is available.
     */
    private WPSSLSocketFactory() throws NoSuchAlgorithmException {

        //Create an SSLContext using the default SSL protocol...
        context = SSLContext.getDefault();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException{
        // Every createSocket overload passes its socket through modifyDefaultSocket, so all
        // sockets get the same protocol set.
        Socket socket = context.getSocketFactory().createSocket(host, port);
        modifyDefaultSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = context.getSocketFactory().createSocket(host, port, localHost, localPort);
        modifyDefaultSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket; autoClose decides whether closing it also closes the
        // underlying one.
        Socket wrapped = context.getSocketFactory().createSocket(socket, host, port, autoClose);
        modifyDefaultSocket(wrapped);
        return wrapped;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = context.getSocketFactory().createSocket(host, port);
        modifyDefaultSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket socket = context.getSocketFactory().createSocket(address, port, localAddress, localPort);
        modifyDefaultSocket(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {

        //Pass it through to the original socket factory...
        return context.getSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {

        //Pass it through to the original socket factory...
        return context.getSocketFactory().getSupportedCipherSuites();
    }

    /** Sets up the enabled protocols on the socket if it is an SSL socket. */
    private void modifyDefaultSocket(Socket socket){

        //If we're passed a socket type that doesn't implement the SSL layer, we can't do anything with it...
        if(socket instanceof SSLSocket){
            SSLSocket sslSocket = (SSLSocket)socket;

            setEnabledProtocols(sslSocket);
        }
    }

    private void setEnabledProtocols(SSLSocket socket) {
        // Starts from the supported protocols, not the enabled ones, so every supported version
        // except SSLv3 ends up enabled.
        HashSet<String> supportedProtocols = new HashSet<>(Arrays
                .asList(socket.getSupportedProtocols()));

        //We don't need SSL v3 because it isn't secure
        removeInsecureProtocols(supportedProtocols);

        //Always enable TLSv1.1 and TLSv1.2
        supportedProtocols.add("TLSv1.1");
        // setEnabledProtocols throws IllegalArgumentException for any name the socket does not
        // support.
        supportedProtocols.add("TLSv1.2");

        // HashSet order is unspecified, so the order of this array is arbitrary.
        String[] updatedProtocols = new String[supportedProtocols.size()];
        supportedProtocols.toArray(updatedProtocols);
        socket.setEnabledProtocols(updatedProtocols);
    }

    /** Removes any known insecure protocols from the list. */
    private void removeInsecureProtocols(HashSet<String> protocolList){
        // removeAll matches exact names only, so "SSLv3" must be spelled as the socket reports it.
        protocolList.removeAll(INSECURE_PROTOCOLS);
    }
}
