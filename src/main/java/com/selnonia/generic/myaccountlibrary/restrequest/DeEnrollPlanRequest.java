package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestDeEnrollPlan;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Leaves auto refill.
 */
public class DeEnrollPlanRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private String programId;
    private String reason;

    public DeEnrollPlanRequest(String min, String esn, String programId, String reason) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.programId = programId;
        this.reason = reason;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(51, GlobalLibraryValues.getBrand());
        // The ESN is used whenever present, otherwise the MIN
        String device = (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min;
        url = String.format(url, device, programId);
        RequestDeEnrollPlan body = new RequestDeEnrollPlan();
        RequestDeEnrollPlan.DeEnrollPlan deEnrollPlan = new RequestDeEnrollPlan.DeEnrollPlan();
        deEnrollPlan.setProgramId(programId);
        deEnrollPlan.setReason(reason);
        body.setRequest(deEnrollPlan);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        body.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(body);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "DELETE", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
