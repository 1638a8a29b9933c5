package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Reads the account: its billing account and all its devices with their groups.
 */
public class AccountDetailsRequest extends SpiceRequest<String> {

    private String accountId;

    public AccountDetailsRequest(String accountId) {
        super(String.class);
        this.accountId = accountId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(14, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RONS, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }

    public String createCacheKey() {
        return "ACCOUNT_DETAILS" + accountId;
    }
}
