package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Removes a stored card.
 */
public class DeletePaymentSourceRequest extends SpiceRequest<String> {

    private String paymentSourceId;
    private String accountId;

    public DeletePaymentSourceRequest(String paymentSourceId, String accountId) {
        super(String.class);
        this.paymentSourceId = paymentSourceId;
        this.accountId = accountId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(42, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId, paymentSourceId);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "DELETE", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
