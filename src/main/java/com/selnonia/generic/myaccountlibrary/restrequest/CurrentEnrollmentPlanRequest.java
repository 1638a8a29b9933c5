package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * The Class CurrentEnrollmentPlanRequest.
 */
public class CurrentEnrollmentPlanRequest extends SpiceRequest<String> {

    private String min;
    private String esn;

    /**
     * Instantiates a new current enrollment plan request.
     *
     * @param min the Mobile Identification Number of the account
     * @param esn the min's ESN
     */
    public CurrentEnrollmentPlanRequest(String min, String esn) {
        super(String.class);
        this.min = min;
        this.esn = esn;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.octo.android.robospice.request.SpiceRequest#loadDataFromNetwork ()
     */
    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(49, GlobalLibraryValues.getBrand());
        // The ESN is used whenever present, otherwise the MIN
        if (esn != null && !esn.isEmpty()) {
            url = String.format(url, "esn/" + esn);
        } else {
            url = String.format(url, "min/" + min);
        }


        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "GET", null, this.getClass().toString());
        String response = execConnection.executeRequest();
        return response;
    }

}
