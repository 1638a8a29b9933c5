package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Removes a device whose activation was left unfinished from the account.
 */
public class DeleteDeviceActivationRequest extends SpiceRequest<String> {

    private String esn;
    private String accountId;

    public DeleteDeviceActivationRequest(String esn, String accountId) {
        super(String.class);
        this.esn = esn;
        this.accountId = accountId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(17, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId, esn);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "DELETE", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
