package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestRedeemPinCard;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Redeems the top PIN card of the reserve (now or at the due date).
 */
public class RedeemPinCardFromReserveRequest extends SpiceRequest<String> {

    private String min;
    private String esn;
    private boolean redeemNow;

    public RedeemPinCardFromReserveRequest(String min, String esn, boolean redeemNow) {
        super(String.class);
        this.min = min;
        this.esn = esn;
        this.redeemNow = redeemNow;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(53, GlobalLibraryValues.getBrand());
        // The ESN is used whenever present, otherwise the MIN
        String device = (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min;
        url = String.format(url, device);
        RequestRedeemPinCard body = new RequestRedeemPinCard();
        RequestRedeemPinCard.RedeemRequest redeemRequest = new RequestRedeemPinCard.RedeemRequest();
        redeemRequest.setEsn(esn);
        redeemRequest.setMin(min);
        redeemRequest.setRedeemNow(redeemNow);
        body.setRequest(redeemRequest);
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
