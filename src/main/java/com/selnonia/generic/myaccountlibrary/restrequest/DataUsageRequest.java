package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Reads the data used and left in the service period of a device.
 */
public class DataUsageRequest extends SpiceRequest<String> {

    private String min;
    private String esn;

    public DataUsageRequest(String min, String esn) {
        super(String.class);
        this.min = min;
        this.esn = esn;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(24, GlobalLibraryValues.getBrand());
        url = String.format(url, (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(GlobalOauthValues.isLoggedIn() ? SetupHttpURLConnection.OAUTH_TYPE_RONS : SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }

    /** The cache key: DATA_USAGE followed by the ESN, or the MIN when there is no ESN. */
    public String createCacheKey() {
        return "DATA_USAGE" + ((esn != null && !esn.isEmpty()) ? esn : min);
    }
}
