package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Validates a device by its SIM, ESN or MIN (in that order of preference) and returns it with
 * its plan, status and account.
 */
public class ValidateDeviceRequest extends SpiceRequest<String> {

    private String sim;
    private String min;
    private String esn;

    public ValidateDeviceRequest(String sim) {
        super(String.class);
        this.sim = sim;
    }

    public ValidateDeviceRequest(String min, String esn) {
        super(String.class);
        this.min = min;
        this.esn = esn;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(25, GlobalLibraryValues.getBrand());
        if (sim != null && !sim.isEmpty()) {
            url = String.format(url, "sim/" + sim);
        } else {
            url = String.format(url, device());
        }
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "GET", null, this.getClass().toString());
        return execConnection.executeRequest();
    }

    private String device() {
        return (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min;
    }

    /**
     * The key the callers cache the answer under: "VALIDATE_DEVICE" followed by the SIM, else the
     * ESN, else the MIN.
     */
    public String createCacheKey() {
        if (sim != null && !sim.isEmpty()) {
            return "VALIDATE_DEVICE" + sim;
        }
        return "VALIDATE_DEVICE" + ((esn != null && !esn.isEmpty()) ? esn : min);
    }
}
