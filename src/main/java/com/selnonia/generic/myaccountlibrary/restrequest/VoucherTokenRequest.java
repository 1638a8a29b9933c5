package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Asks for a voucher that opens a rewards benefit on the partner site.
 */
public class VoucherTokenRequest extends SpiceRequest<String> {

    private String subscriberId;
    private String benefitType;

    public VoucherTokenRequest(String subscriberId, String benefitType) {
        super(String.class);
        this.subscriberId = subscriberId;
        this.benefitType = benefitType;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(3, GlobalLibraryValues.getBrand());
        url = String.format(url, subscriberId, benefitType);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
