/*
 * Builds and sends an auto-refill enrollment change for one line as a JSON PUT, and returns the
 * raw response body as a string. The constructor stores the device identifiers and converts the
 * numeric ids up front. loadDataFromNetwork then fills a URL template, builds the request body and
 * its common section, and serialises them with Jackson. It hands the result to
 * SetupHttpURLConnection under the OAUTH_TYPE_RO scope.
 */
package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestEnrollManageAutoRefill;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * The Class ManageAutoRefillRequest.
 */
public class ManageAutoRefillRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private String servicePlanProgramId;
    private int paymentSourceId;
    private int accountId;
    private String cvvNumber;
    private boolean enrollNow;
    private int servicePlanId;

    /**
     * Instantiates a new manage auto refill request.
     */
    public ManageAutoRefillRequest(String min, String esn, String servicePlanProgramId, String paymentSourceId, String accountId, String cvvNumber, boolean enrollNow, String servicePlanId) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.servicePlanProgramId = servicePlanProgramId;
        // Each of these three parseInt calls throws NumberFormatException on null or non-numeric
        // text, so a bad id fails at construction before any network work; for example "1024"
        // becomes 1024.
        this.paymentSourceId = Integer.parseInt(paymentSourceId);
        this.accountId = Integer.parseInt(accountId);
        this.cvvNumber = cvvNumber;
        this.enrollNow = enrollNow;
        this.servicePlanId = Integer.parseInt(servicePlanId);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.octo.android.robospice.request.SpiceRequest#loadDataFromNetwork ()
     */
    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(23, GlobalLibraryValues.getBrand());
        // The ESN is used whenever present, otherwise the MIN
        if (esn != null && !esn.isEmpty()) {
            // The template takes two arguments, the identifier path segment and the plan program
            // id; for example esn "123" and program "P1" fill it with "esn/123" and "P1".
            url = String.format(url, "esn/" + esn, servicePlanProgramId);
        } else {
            url = String.format(url, "min/" + min, servicePlanProgramId);
        }

        RequestEnrollManageAutoRefill manageAutoRefill = new RequestEnrollManageAutoRefill();
        RequestEnrollManageAutoRefill.EnrollManageAutoRequest manageRequest = new RequestEnrollManageAutoRefill.EnrollManageAutoRequest();
        manageRequest.setPaymentSourceId(paymentSourceId);
        manageRequest.setAccountId(accountId);
        manageRequest.setCvv(cvvNumber);
        manageRequest.setEnrollNow(enrollNow);
        manageRequest.setServicePlanId(servicePlanId);
        // Set to null so that, with the NON_NULL inclusion below, no handset protection field
        // appears in the JSON body.
        manageRequest.setHandsetProtection(null);
        manageAutoRefill.setRequest(manageRequest);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        manageAutoRefill.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        // NON_NULL drops every null-valued property from the serialised body rather than writing
        // it as JSON null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(manageAutoRefill);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "PUT", jsonString, this.getClass().toString());
        String response = execConnection.executeRequest();
        return response;
    }

}
