package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestEnrollManageAutoRefill;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Enrolls a device in auto refill with a stored card (charges it when enrolling now).
 */
public class EnrollAutoRefillRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private String servicePlanProgramId;
    private int paymentSourceId;
    private int accountId;
    private String cvvNumber;
    private boolean enrollNow;
    private int servicePlanId;
    private RequestEnrollManageAutoRefill.EnrollManageAutoRequest.HandsetProtection handsetProtection;

    public EnrollAutoRefillRequest(String min, String esn, String servicePlanProgramId, String paymentSourceId, String accountId, String cvvNumber, boolean enrollNow, String servicePlanId, RequestEnrollManageAutoRefill.EnrollManageAutoRequest.HandsetProtection handsetProtection) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.servicePlanProgramId = servicePlanProgramId;
        this.paymentSourceId = Integer.parseInt(paymentSourceId);
        this.accountId = Integer.parseInt(accountId);
        this.cvvNumber = cvvNumber;
        this.enrollNow = enrollNow;
        this.servicePlanId = Integer.parseInt(servicePlanId);
        this.handsetProtection = handsetProtection;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(50, GlobalLibraryValues.getBrand());
        // The ESN is used whenever present, otherwise the MIN
        String device = (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min;
        url = String.format(url, device, servicePlanProgramId);
        RequestEnrollManageAutoRefill body = new RequestEnrollManageAutoRefill();
        RequestEnrollManageAutoRefill.EnrollManageAutoRequest enrollRequest = new RequestEnrollManageAutoRefill.EnrollManageAutoRequest();
        enrollRequest.setPaymentSourceId(paymentSourceId);
        enrollRequest.setAccountId(accountId);
        enrollRequest.setCvv(cvvNumber);
        enrollRequest.setEnrollNow(enrollNow);
        enrollRequest.setServicePlanId(servicePlanId);
        enrollRequest.setHandsetProtection(handsetProtection);
        body.setRequest(enrollRequest);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        body.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(body);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "POST", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
