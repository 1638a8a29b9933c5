/*
 * Installs a custom socket factory on HTTPS connections. The factory turns on TLS 1.1 and 1.2 for
 * Android API levels 16 through 20, and it puts server chains in order before they are validated.
 * disableCertChecks gives the connection a TlsSocketFactory, whose constructor builds its own TLS
 * context around a ChainTrustManager, and each socket it creates passes through enableTls.
 * ChainTrustManager sorts the presented chain so that each certificate is followed by its issuer,
 * can cut off an expired self-signed root at the end, and then hands the result to the platform's
 * default X509 trust manager. getSslContext builds a second context the same way and caches it in
 * sslContext.
 */
package com.rallerix.library;

import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ConnectionPreparer {
	/**
	 * Filled by getSslContext on its first call and then reused, so the trust manager setup runs
	 * once per instance.
	 */
	private SSLContext sslContext = null;
	
	public ConnectionPreparer() {
	}

	// Set up the socket factory for HTTPS connections; certificate and host name checks use the platform defaults
	public void disableCertChecks(HttpURLConnection connection) {
		// Connections that are not HTTPS pass through unchanged; anything thrown while installing
		// the factory is logged instead of reaching the caller.
		try {			
			if (connection instanceof HttpsURLConnection) {
				HttpsURLConnection httpsCon = (HttpsURLConnection) connection;

				// Must happen before the connection opens, because the factory is only consulted
				// when the socket is created.
				httpsCon.setSSLSocketFactory(new TlsSocketFactory());
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Every call goes to a factory from a private TLS context whose only trust manager is
	 * ChainTrustManager, and every socket created is passed through enableTls before it is
	 * returned.
	 */
	private class TlsSocketFactory extends SSLSocketFactory {
		private SSLSocketFactory delegate;
		
		public TlsSocketFactory() throws KeyManagementException,
			NoSuchAlgorithmException {
			try {
			    // No key managers are given, so no client certificate is offered; the null secure
			    // random lets the provider choose its default.
			    SSLContext mysslcontext = SSLContext.getInstance("TLS");
			    TrustManager[] trustManagers = new TrustManager[] {new ChainTrustManager(null)};
		        mysslcontext.init(null, trustManagers, null); 
				delegate = mysslcontext.getSocketFactory();
			} catch (Throwable ex) {
	            Logger.error(ex, false);
			}
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return delegate.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return delegate.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket(Socket s, String host, int port,
				boolean autoClose) throws IOException {
			// The layered form puts TLS over an already connected socket for the given host and
			// port, and it gets the same protocol treatment as the direct forms.
			return enableTls(delegate.createSocket(s, host, port, autoClose));
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException,
				UnknownHostException {
			return enableTls(delegate.createSocket(host, port));
		}

		@Override
		public Socket createSocket(String host, int port,
				InetAddress localHost, int localPort) throws IOException,
				UnknownHostException {
			return enableTls(delegate.createSocket(host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port)
				throws IOException {
			return enableTls(delegate.createSocket(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port,
				InetAddress localAddress, int localPort) throws IOException {
			return enableTls(delegate.createSocket(address, port, localAddress,
					localPort));
		}

		/**
		 * The range covers API 16 up to and including 20, because LOLLIPOP is 21. The socket comes
		 * back as created on other versions, and also when setting the protocols throws, in which
		 * case it keeps its defaults.
		 */
		private Socket enableTls(Socket socket) {
			try {
				// Enable TLS v1.1 and v1.2 for HTTPS connections on older android devices
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
					Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP) {
					if ((socket != null) && (socket instanceof SSLSocket)) {
						((SSLSocket) socket).setEnabledProtocols(new String[] {
								"TLSv1", "TLSv1.1", "TLSv1.2" });
					}
				}
			} catch (Throwable e) {
				Logger.error(e, false);
			}
			return socket;
		}
	}

	/**
	 * Any failure from building or reading the cached context surfaces as an IOException that
	 * carries only the original message.
	 */
	private SSLSocketFactory getSocketFactory() throws IOException  {
		try {
            return getSslContext().getSocketFactory();
        }
        catch (Exception e) {
			throw new IOException(e.getMessage());
		}

	}
	
	/**
	 * Builds and initialises the context on the first call only and then returns the same
	 * instance; checked exceptions become IOException.
	 */
	private SSLContext getSslContext() throws IOException  {
		try { 
			if(sslContext == null) {
				sslContext = SSLContext.getInstance("TLS");
		        TrustManager[] trustManagers = new TrustManager[] {new ChainTrustManager(null)};
		        sslContext.init(null, trustManagers, null); 
			}
			return sslContext;
		}
        catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Client checks and the accepted issuer list go straight to the platform manager; only
	 * checkServerTrusted does extra work.
	 */
	private class ChainTrustManager implements X509TrustManager {
		private X509TrustManager delegate = null;

		/**
		 * A null KeyStore makes the factory load the platform's default trust anchors. The first
		 * manager returned is cast to X509TrustManager, and an empty result is reported as
		 * NoSuchAlgorithmException.
		 */
		public ChainTrustManager(KeyStore ks) throws NoSuchAlgorithmException, KeyStoreException {
			TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(ks);
			TrustManager[] x509TrustManagers = factory
				.getTrustManagers();
			if (x509TrustManagers.length == 0) {
				throw new NoSuchAlgorithmException("no trust manager found");
			}
			delegate = (X509TrustManager) x509TrustManagers[0];
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			delegate.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] xcs, String string)
				throws CertificateException {
			// Starts as the full chain size and shrinks only when an expired self-signed
			// certificate ends the chain.
			int length = xcs.length;
			// A chain of one certificate is validated exactly as presented.
			if (xcs.length > 1) {
				int index = 0;
				// For each position i, searches the later positions for i's issuer and swaps it
				// into i+1, which sorts the caller's own array in place. Example: with [leaf,
				// root, intermediate], i=0 finds the intermediate at j=2 and swaps, giving [leaf,
				// intermediate, root]; i=1 finds the root already at i+1.
				for (int i = 0; i < xcs.length; i++) {
					boolean found = false;
					for (int j = i + 1; j < xcs.length; j++) {
						if (xcs[i].getIssuerDN().equals(xcs[j].getSubjectDN())) {
							// Found next certificate in chain
							found = true;
							if (j != i + 1) {
								// Reorder the chain for Java
								X509Certificate cert = xcs[j];
								xcs[j] = xcs[i + 1];
								xcs[i + 1] = cert;
								Logger.info("SSL certificates re-ordered");
							}
							break;
						}
					}
					// When nothing later issued position i, that certificate is treated as the
					// end, and the walk stops even if other certificates follow it. Example: for
					// [leaf, intermediate, root] with a self-signed root past its notAfter date,
					// the walk stops at i=2, index becomes 3 and length becomes 2, so only leaf
					// and intermediate are checked.
					if (!found) {
						// End of the chain: check whether the last
						// certificate is an expired self-signed root
						index = i + 1;
						X509Certificate cert = xcs[index - 1];
						Date now = new Date();
						if (cert.getSubjectDN().equals(
								cert.getIssuerDN())
								&& now.after(cert.getNotAfter())) {
							length = index - 1;
						}
						break;
					}
				}
			}
			try {
				// The platform check sees the reordered array, shortened when an expired root was dropped.
				X509Certificate[] chain = (length > 0 && length < xcs.length) ? Arrays.copyOf(xcs, length) : xcs;
				delegate.checkServerTrusted(chain, string);
			}
			catch (CertificateException cEx) {
				// Rethrown unchanged, so the handshake fails with the platform's own reason.
				throw cEx;
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}
}
