/*
 * Opens an HttpsURLConnection for a URL and gives it an SSL socket factory built around
 * MyCustomTrustManager. A global flag chooses between the TLSv1.2 protocol and the generic TLS
 * protocol. The method then sets connect and read timeouts, and the connection is also kept in the
 * public field.
 */
package com.selnonia.generic.myaccountlibrary.restserviceconnection;

import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.ssl.MyCustomTrustManager;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpsEstablishProdutionServerConnection {

    /**
     * Holds the connection most recently opened by SetupConnection.
     */
    public HttpsURLConnection httpsConnection = null;

    public HttpsURLConnection SetupConnection(String urlString) {

        try {
            final TrustManager[] tm = {new MyCustomTrustManager()};
            assert tm != null;

            SSLContext sc;
            if (GlobalOauthValues.getIsTLS12()) {
                sc = SSLContext.getInstance("TLSv1.2");
            } else {
                sc = SSLContext.getInstance("TLS");
            }
            assert sc != null;

            // Null key managers and a null SecureRandom leave key material and randomness at their
            // defaults. Only the trust checking is replaced.
            sc.init(null, tm, null);
            URL url = new URL(urlString);
            httpsConnection = (HttpsURLConnection) url.openConnection();
            assert httpsConnection != null;

            if (httpsConnection instanceof HttpsURLConnection) {
                httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
            }
        } catch (Exception ignored) {

        }
        // These lines sit outside the try, so they run even after an exception there. The timeouts
        // are 60 * 1000 = 60000 ms to connect and 40 * 1000 = 40000 ms per read.
        httpsConnection.setConnectTimeout(60 * 1000);
        httpsConnection.setReadTimeout(40 * 1000);
        return httpsConnection;
    }
}
