package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestRetentionMatrix;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * What may be done with a plan or PIN in a given context.
 */
public class RetentionMatrixRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private String retentionContext;
    private String servicePlanId;
    private String pin;

    public RetentionMatrixRequest(String min, String esn, String retentionContext, String servicePlanId, String pin) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.retentionContext = retentionContext;
        this.servicePlanId = servicePlanId;
        this.pin = pin;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(55, GlobalLibraryValues.getBrand());
        // The ESN is used whenever present, otherwise the MIN
        String device = (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min;
        url = String.format(url, device);
        RequestRetentionMatrix body = new RequestRetentionMatrix();
        RequestRetentionMatrix.RetentionMatrixSelection selection = new RequestRetentionMatrix.RetentionMatrixSelection();
        selection.setEsn(esn);
        selection.setMin(min);
        selection.setRetentionContext(retentionContext);
        selection.setServicePlanId(servicePlanId);
        selection.setPinCard(pin);
        body.setRequest(selection);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        body.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(body);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "POST", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
