package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestPurchase;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.VasPlans;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.util.List;

/**
 * Buys a plan (and value-added services) with a card given only for this purchase.
 */
public class GuestPurchaseRequest extends SpiceRequest<String> {

    private String partNumber;
    private String esn;
    private PaymentMean guestCreditCard;
    private boolean redeemNow;
    private String servicePlanId;
    private boolean ildVasFlag;
    private String promoCode;
    private List<VasPlans> vasPlansList;

    public GuestPurchaseRequest(String partNumber, String esn, PaymentMean guestCreditCard, boolean redeemNow, String servicePlanId, boolean ildVasFlag, String promoCode, List<VasPlans> vasPlansList) {
        super(String.class);
        this.partNumber = partNumber;
        this.esn = esn;
        this.guestCreditCard = guestCreditCard;
        this.redeemNow = redeemNow;
        this.servicePlanId = servicePlanId;
        this.ildVasFlag = ildVasFlag;
        this.promoCode = promoCode;
        this.vasPlansList = vasPlansList;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(45, GlobalLibraryValues.getBrand());
        RequestPurchase body = new RequestPurchase();
        RequestPurchase.Purchase purchase = new RequestPurchase.Purchase();
        purchase.setGuestCreditCard(guestCreditCard);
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

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "POST", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
