package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Asks the back end to send a device its pending over-the-air update.
 */
public class OTAPendingRequest extends SpiceRequest<String> {

    private String min;
    private String esn;

    public OTAPendingRequest(String min, String esn) {
        super(String.class);
        this.min = min;
        this.esn = esn;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(26, GlobalLibraryValues.getBrand());
        url = String.format(url, (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RONS, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }

    /** The cache key: OTA_PENDING followed by the ESN, or the MIN when there is no ESN. */
    public String createCacheKey() {
        return "OTA_PENDING" + ((esn != null && !esn.isEmpty()) ? esn : min);
    }
}
