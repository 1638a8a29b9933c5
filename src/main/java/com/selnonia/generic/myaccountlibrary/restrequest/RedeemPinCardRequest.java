/*
 * Redeems a PIN card for a line by posting a JSON body to a URL that carries the PIN, and returns
 * the raw response string. The constructor only stores its arguments. loadDataFromNetwork formats
 * the URL, builds the RequestRedeemPinCard body with a common section from setAll, serialises it
 * with Jackson and sends it under the OAUTH_TYPE_CCU scope.
 */
package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestRedeemPinCard;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * The Class RedeemPinCardRequest.
 */
public class RedeemPinCardRequest extends SpiceRequest<String> {

    private String esn;
    private String min;
    private String pin;
    private String promoCode;
    private boolean redeemNow;

    /**
     * Instantiates a new redeem pin card request.
     *
     * @param esn the esn
     * @param min the min
     * @param pin the pin
     * @param promoCode the promo code
     * @param redeemNow the redeem now
     */
    public RedeemPinCardRequest(String esn, String min, String pin, String promoCode, boolean redeemNow) {
        super(String.class);
        this.esn = esn;
        this.min = min;
        this.pin = pin;
        this.promoCode = promoCode;
        this.redeemNow = redeemNow;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.octo.android.robospice.request.SpiceRequest#loadDataFromNetwork ()
     */
    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(6, GlobalLibraryValues.getBrand());
        // The PIN is the only value placed in the URL; both the ESN and the MIN go into the body,
        // with no preference between them.
        url = String.format(url, pin);

        RequestRedeemPinCard redeemPinCard = new RequestRedeemPinCard();

        RequestRedeemPinCard.RedeemRequest redeemRequest = new RequestRedeemPinCard.RedeemRequest();
        redeemRequest.setEsn(esn);
        redeemRequest.setMin(min);
        // The promo code is passed through unchanged: null is dropped by the NON_NULL setting
        // below, but an empty string is still sent.
        redeemRequest.setPromoCode(promoCode);
        redeemRequest.setRedeemNow(redeemNow);
        redeemPinCard.setRequest(redeemRequest);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        redeemPinCard.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(redeemPinCard);

        // Any exception from executeRequest propagates out of loadDataFromNetwork to the caller.
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "POST", jsonString, this.getClass().toString());
        String response = execConnection.executeRequest();
        return response;
    }

}
