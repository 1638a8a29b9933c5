package com.selnonia.generic.myaccountlibrary.restserviceconnection;

import javax.net.ssl.HttpsURLConnection;

public class InitializeHttpConnection {

    /**
     * Create the https connection for the given url
     *
     * @param urlString the url to connect to
     * @return the configured connection
     */
    private static HttpsURLConnection setHttpsConnection(String urlString) {
        HttpsEstablishProdutionServerConnection httpsProdServerConnection;
        httpsProdServerConnection = new HttpsEstablishProdutionServerConnection();
        HttpsURLConnection urlConnection = httpsProdServerConnection.SetupConnection(urlString);
        return urlConnection;
    }
}
