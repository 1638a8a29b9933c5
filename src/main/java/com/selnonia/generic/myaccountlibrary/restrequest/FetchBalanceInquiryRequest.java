package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Fetches the balance of a started inquiry (answers "pending" until the back end has it).
 */
public class FetchBalanceInquiryRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private int transactionId;

    public FetchBalanceInquiryRequest(String min, String esn, int transactionId) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.transactionId = transactionId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(22, GlobalLibraryValues.getBrand());
        url = String.format(url, (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min, transactionId);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(GlobalOauthValues.isLoggedIn() ? SetupHttpURLConnection.OAUTH_TYPE_RONS : SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }

    /** The cache key: FETCH_BALANCE_INQUIRY followed by the ESN, or the MIN when there is no ESN. */
    public String createCacheKey() {
        return getCacheKey((esn != null && !esn.isEmpty()) ? esn : min);
    }

    /** The cache key of the inquiry for a device, by its ESN (or its MIN when it has none). */
    public static String getCacheKey(String id) {
        return "FETCH_BALANCE_INQUIRY" + id;
    }
}
