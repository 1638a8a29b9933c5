package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Lists the service transactions of a device.
 */
public class TransactionHistoryRequest extends SpiceRequest<String> {

    private String esn;

    public TransactionHistoryRequest(String esn) {
        super(String.class);
        this.esn = esn;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(30, GlobalLibraryValues.getBrand());
        url = String.format(url, esn);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
