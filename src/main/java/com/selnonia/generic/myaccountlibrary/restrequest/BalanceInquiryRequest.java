package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Starts a balance inquiry for a device; the answer carries the transaction id to fetch.
 */
public class BalanceInquiryRequest extends SpiceRequest<String> {

    private String min;
    private String esn;

    public BalanceInquiryRequest(String min, String esn) {
        super(String.class);
        this.min = min;
        this.esn = esn;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(21, GlobalLibraryValues.getBrand());
        url = String.format(url, (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(GlobalOauthValues.isLoggedIn() ? SetupHttpURLConnection.OAUTH_TYPE_RONS : SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "POST", null, this.getClass().toString());
        return execConnection.executeRequest();
    }

    /** The cache key: BALANCE_INQUIRY followed by the ESN, or the MIN when there is no ESN. */
    public String createCacheKey() {
        return getCacheKey((esn != null && !esn.isEmpty()) ? esn : min);
    }

    /** The cache key of the inquiry for a device, by its ESN (or its MIN when it has none). */
    public static String getCacheKey(String id) {
        return "BALANCE_INQUIRY" + id;
    }
}
