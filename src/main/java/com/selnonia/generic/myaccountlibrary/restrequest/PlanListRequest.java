package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Plans a device can buy.
 */
public class PlanListRequest extends SpiceRequest<String> {

    private String min;
    private String esn;

    public PlanListRequest(String min, String esn) {
        super(String.class);
        this.min = min;
        this.esn = esn;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(37, GlobalLibraryValues.getBrand());
        // The ESN is used whenever present, otherwise the MIN
        String device = (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min;
        url = String.format(url, device);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }

    public String createCacheKey() {
        return "PLANS" + ((esn != null && !esn.isEmpty()) ? esn : min);
    }
}
