/*
 * SSLSocketFactory that sends each call to a delegate factory; the socket-creating methods pass
 * the delegate's socket through enableTls, and cipher-suite queries return the delegate's answer
 * unchanged.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that wraps every socket created by the delegate factory in a TlsSocket.
 */

public final class TlsSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    /**
     * With no argument, the delegate is the platform's default HTTPS socket factory.
     */
    public TlsSocketFactory(){
        this(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public final SSLSocket enableTls(SSLSocket socket){
        return new TlsSocket(this, socket);
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The cast assumes the delegate returns an SSLSocket; any other socket type throws
        // ClassCastException here.
        SSLSocket socket = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
        return enableTls(socket);
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return enableTls((SSLSocket)delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls((SSLSocket)delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return enableTls((SSLSocket)delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTls((SSLSocket)delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Unconnected socket creation goes through the same enableTls step, so each overload
        // returns the enableTls result.
        return enableTls((SSLSocket)delegate.createSocket());
    }
}
