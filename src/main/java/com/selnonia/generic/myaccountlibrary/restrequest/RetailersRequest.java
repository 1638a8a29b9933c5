package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Lists the retailers near a place given as text (zip code, city) or as a point.
 */
public class RetailersRequest extends SpiceRequest<String> {

    private String place;

    public RetailersRequest(String location) {
        super(String.class);
        try {
            this.place = "location/" + URLEncoder.encode(location, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public RetailersRequest(double latitude, double longitude) {
        super(String.class);
        this.place = String.format(Locale.US, "near/%.6f,%.6f", latitude, longitude);
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(32, GlobalLibraryValues.getBrand());
        url = String.format(url, place);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
