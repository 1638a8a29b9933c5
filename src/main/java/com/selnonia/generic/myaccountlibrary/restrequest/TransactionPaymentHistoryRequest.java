package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Lists the payments made for a device of the account.
 */
public class TransactionPaymentHistoryRequest extends SpiceRequest<String> {

    private String accountId;
    private String esn;

    public TransactionPaymentHistoryRequest(String accountId, String esn) {
        super(String.class);
        this.accountId = accountId;
        this.esn = esn;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(31, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId, esn);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
