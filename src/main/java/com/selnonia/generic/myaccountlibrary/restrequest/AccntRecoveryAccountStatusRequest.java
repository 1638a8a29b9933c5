package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Account recovery: what kind of account a phone number has and which checks it offers.
 */
public class AccntRecoveryAccountStatusRequest extends SpiceRequest<String> {

    private String min;

    public AccntRecoveryAccountStatusRequest(String min) {
        super(String.class);
        this.min = min;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(11, GlobalLibraryValues.getBrand());
        url = String.format(url, min);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
