package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestVASCounter;

/**
 * Counts an add-on event for a device.
 */
public class VASCounterIncrementRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private String eventId;
    private int step;

    public VASCounterIncrementRequest(String min, String esn, String eventId, int step) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.eventId = eventId;
        this.step = step;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(36, GlobalLibraryValues.getBrand());
        url = String.format(url, (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min, eventId);
        RequestVASCounter body = new RequestVASCounter();
        RequestVASCounter.VASCounterStep in = new RequestVASCounter.VASCounterStep();
        in.setStep(step);
        body.setRequest(in);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        body.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(body);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RONS, url, "POST", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
