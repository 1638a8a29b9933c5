package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Checks a promotion code for a purchase, enrollment or redemption.
 */
public class ValidatePromotionsRequest extends SpiceRequest<String> {

    private String esn;
    private String min;
    private String promotionCode;
    private String transactionType;
    private String transactionAmount;
    private RequestValidatePromotions.ValidatePromotionRequest.Cart cart;

    public ValidatePromotionsRequest(String esn, String min, String promotionCode, String transactionType, String transactionAmount, RequestValidatePromotions.ValidatePromotionRequest.Cart cart) {
        super(String.class);
        this.esn = esn;
        this.min = min;
        this.promotionCode = promotionCode;
        this.transactionType = transactionType;
        this.transactionAmount = transactionAmount;
        this.cart = cart;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(46, GlobalLibraryValues.getBrand());
        RequestValidatePromotions body = new RequestValidatePromotions();
        RequestValidatePromotions.ValidatePromotionRequest promotion = new RequestValidatePromotions.ValidatePromotionRequest();
        promotion.setEsn(esn);
        promotion.setMin(min);
        promotion.setPromoCode(promotionCode);
        promotion.setTransactionType(transactionType);
        promotion.setTransactionAmount(transactionAmount);
        promotion.setCart(cart);
        body.setRequest(promotion);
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
