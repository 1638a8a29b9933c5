package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Removes a device from the account, or only from its group.
 */
public class DeleteDeviceRequest extends SpiceRequest<String> {

    private String esn;
    private String accountId;
    private boolean removeFromGroup;

    public DeleteDeviceRequest(String esn, String accountId, boolean removeFromGroup) {
        super(String.class);
        this.esn = esn;
        this.accountId = accountId;
        this.removeFromGroup = removeFromGroup;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(16, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId, esn);
        url = url + "?removeFromGroup=" + removeFromGroup;
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "DELETE", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
