package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Makes a device the account's default device.
 */
public class MarkDefaultDeviceRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private String accountId;

    public MarkDefaultDeviceRequest(String min, String esn, String accountId) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.accountId = accountId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(20, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId, (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "PUT", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
