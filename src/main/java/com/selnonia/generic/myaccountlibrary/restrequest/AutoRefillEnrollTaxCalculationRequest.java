package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestAutoRefillEnrollTax;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Taxes of an auto refill enrollment.
 */
public class AutoRefillEnrollTaxCalculationRequest extends SpiceRequest<String> {

    private String paymentSourceId;
    private String programId;
    private String promotionCode;
    private String accountId;
    private String esn;

    public AutoRefillEnrollTaxCalculationRequest(String paymentSourceId, String programId, String promotionCode, String accountId, String esn) {
        super(String.class);
        this.paymentSourceId = paymentSourceId;
        this.programId = programId;
        this.promotionCode = promotionCode;
        this.accountId = accountId;
        this.esn = esn;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(48, GlobalLibraryValues.getBrand());
        RequestAutoRefillEnrollTax body = new RequestAutoRefillEnrollTax();
        RequestAutoRefillEnrollTax.AutoRefillEnrollTax tax = new RequestAutoRefillEnrollTax.AutoRefillEnrollTax();
        tax.setPaymentSourceId(paymentSourceId);
        tax.setProgramId(programId);
        if (promotionCode != null && !promotionCode.isEmpty()) {
            tax.setPromotionCode(promotionCode);
        }
        tax.setAccountId(accountId);
        tax.setEsn(esn);
        body.setRequest(tax);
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
