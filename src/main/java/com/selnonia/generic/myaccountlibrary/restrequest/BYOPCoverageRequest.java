package com.selnonia.generic.myaccountlibrary.restrequest;

import android.net.Uri;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Carriers covering a zip code for a brought phone.
 */
public class BYOPCoverageRequest extends SpiceRequest<String> {

    private String zipCode;
    private String deviceType;
    private String carrier;

    public BYOPCoverageRequest(String zipCode, String deviceType, String carrier) {
        super(String.class);
        this.zipCode = zipCode;
        this.deviceType = deviceType;
        this.carrier = carrier;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(68, GlobalLibraryValues.getBrand());
        url = String.format(url, Uri.encode(zipCode), Uri.encode(deviceType), Uri.encode(carrier));

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
