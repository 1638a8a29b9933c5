package com.selnonia.generic.myaccountlibrary.restrequest;

import android.net.Uri;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Port rules of one carrier for one kind of port.
 */
public class ActivationPortCarrierConfig extends SpiceRequest<String> {

    private String serviceProvider;
    private String portType;

    public ActivationPortCarrierConfig(String serviceProvider, String portType) {
        super(String.class);
        this.serviceProvider = serviceProvider;
        this.portType = portType;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(65, GlobalLibraryValues.getBrand());
        // carrier names have spaces and signs ("City Phone Co", "AT&T")
        url = String.format(url, Uri.encode(serviceProvider), Uri.encode(portType));

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
