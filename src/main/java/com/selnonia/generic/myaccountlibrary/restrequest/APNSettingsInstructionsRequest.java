package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Reads the APN settings of a device for an operating system (all systems' names when none is given).
 */
public class APNSettingsInstructionsRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private String operatingSystemId;

    public APNSettingsInstructionsRequest(String min, String esn, String operatingSystemId) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.operatingSystemId = operatingSystemId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(28, GlobalLibraryValues.getBrand());
        url = String.format(url, (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min, operatingSystemId == null || operatingSystemId.isEmpty() ? "any" : operatingSystemId);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
