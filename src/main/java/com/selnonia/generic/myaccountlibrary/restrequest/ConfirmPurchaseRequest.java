package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestPurchase;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.VasPlans;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.util.List;

/**
 * Buys a plan (and value-added services) with a stored card.
 */
public class ConfirmPurchaseRequest extends SpiceRequest<String> {

    private String partNumber;
    private String paymentSourceId;
    private String min;
    private String esn;
    private String accountId;
    private String cvvNumber;
    private boolean redeemNow;
    private String servicePlanId;
    private boolean ildVasFlag;
    private String promoCode;
    private List<VasPlans> vasPlansList;

    public ConfirmPurchaseRequest(String partNumber, String paymentSourceId, String min, String esn, String accountId, String cvvNumber, boolean redeemNow, String servicePlanId, boolean ildVasFlag, String promoCode, List<VasPlans> vasPlansList) {
        super(String.class);
        this.partNumber = partNumber;
        this.paymentSourceId = paymentSourceId;
        this.min = min;
        this.esn = esn;
        this.accountId = accountId;
        this.cvvNumber = cvvNumber;
        this.redeemNow = redeemNow;
        this.servicePlanId = servicePlanId;
        this.ildVasFlag = ildVasFlag;
        this.promoCode = promoCode;
        this.vasPlansList = vasPlansList;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(44, GlobalLibraryValues.getBrand());
        RequestPurchase body = new RequestPurchase();
        RequestPurchase.Purchase purchase = new RequestPurchase.Purchase();
        purchase.setAccountId(accountId);
        purchase.setPaymentSourceId(paymentSourceId);
        purchase.setCvv(cvvNumber);
        purchase.setMin(min);
        purchase.setEsn(esn);
        purchase.setPartNumber(partNumber);
        purchase.setServicePlanId(servicePlanId);
        purchase.setRedeemNow(redeemNow);
        purchase.setIldVasFlag(ildVasFlag);
        if (promoCode != null && !promoCode.isEmpty()) {
            purchase.setPromoCode(promoCode);
        }
        purchase.setVasPlans(vasPlansList);
        body.setRequest(purchase);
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
