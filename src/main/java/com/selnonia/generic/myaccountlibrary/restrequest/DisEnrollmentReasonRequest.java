package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Reasons offered when leaving auto refill.
 */
public class DisEnrollmentReasonRequest extends SpiceRequest<String> {

    private String accountId;

    public DisEnrollmentReasonRequest(String accountId) {
        super(String.class);
        this.accountId = accountId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(52, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }

    public String createCacheKey() {
        return "DE_ENROLL_REASONS" + accountId;
    }
}
