package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Moves a reserved PIN card to the top of the reserve.
 */
public class ReservePinCardToTopRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private String pinCard;

    public ReservePinCardToTopRequest(String min, String esn, String pinCard) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.pinCard = pinCard;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(54, GlobalLibraryValues.getBrand());
        // The ESN is used whenever present, otherwise the MIN
        String device = (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min;
        url = String.format(url, device, pinCard);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "PUT", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
