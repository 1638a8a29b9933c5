package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Handset protection programs a line may enroll in.
 */
public class HandsetProtectionProgramsRequest extends SpiceRequest<String> {

    private String min;

    public HandsetProtectionProgramsRequest(String min) {
        super(String.class);
        this.min = min;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(56, GlobalLibraryValues.getBrand());
        url = String.format(url, min);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }

    public String createCacheKey() {
        return "PROTECTION_PLANS" + min;
    }
}
