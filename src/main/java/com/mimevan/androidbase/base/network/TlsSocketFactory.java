/*
 * Adapts a TLS SSLContext to Apache's SSLSocketFactory, so Apache-style connection code gets
 * sockets from the platform's default TLS setup with browser-compatible hostname checks.
 * createDefault builds one on an empty truststore and returns null if construction throws.
 */
package com.mimevan.androidbase.base.network;

import com.mimevan.androidbase.base.util.LogUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
	private SSLContext sslContext;
	public TlsSocketFactory(KeyStore truststore) throws Throwable {
		super(truststore);
		try {
			sslContext = SSLContext.getInstance("TLS");
			// platform default trust managers verify the server's certificate chain
			sslContext.init(null, null, null);
			this.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
		}
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		// Both socket overrides skip the truststore given to the superclass and use the context's
		// own socket factory.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

    public static SSLSocketFactory createDefault(){
        SSLSocketFactory sf = null;
        try {
            KeyStore trustStore=KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty keystore.
            trustStore.load(null,null);
            sf = new TlsSocketFactory(trustStore);
        } catch (Throwable t) {
            LogUtils.logError(t.getMessage());
            t.printStackTrace();
        }
        return sf;
    }
}
