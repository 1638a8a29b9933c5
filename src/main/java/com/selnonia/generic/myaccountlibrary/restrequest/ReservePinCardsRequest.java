/*
 * Fetches the resource at URL template 7 for the current brand, addressed by the device's esn or
 * min. It sends a GET through SetupHttpURLConnection and returns the raw response body as the
 * String result of this RoboSpice request.
 */
package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * This class will call the restful webservice to get reserve pin cards.
 *
 */
public class ReservePinCardsRequest extends SpiceRequest<String> {


    private String min;
    private String esn;

    public ReservePinCardsRequest(String min, String esn) {
        super(String.class);
        this.min = min;
        this.esn = esn;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {

        String url = RestfulURL.getUrl(7, GlobalLibraryValues.getBrand());
        // Any non-empty esn takes precedence. min is used only when esn is null or empty: esn ""
        // and min "5551234" give the segment "min/5551234".
        if (esn == null || esn.isEmpty()) {
            url = String.format(url, "min/" + min);
        } else if (min == null || min.isEmpty()) {
            url = String.format(url, "esn/" + esn);
        } else if ((!min.isEmpty()) && (!esn.isEmpty())) {
            url = String.format(url, "esn/" + esn);
        }
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RONS,
                url, "GET", null, this.getClass().toString());
        // executeRequest performs the GET with no body, and its String becomes this request's
        // result.
        return execConnection.executeRequest();
    }
}
