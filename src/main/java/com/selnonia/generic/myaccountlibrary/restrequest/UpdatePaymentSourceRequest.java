package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestUpdatePaymentSource;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Changes a stored card's expiry, nickname, type or default flag.
 */
public class UpdatePaymentSourceRequest extends SpiceRequest<String> {

    private String paymentSourceId;
    private String expirationMonth;
    private String expirationYear;
    private String nickName;
    private boolean defaultSource;
    private String accountId;
    private String ccType;

    public UpdatePaymentSourceRequest(String paymentSourceId, String expirationMonth, String expirationYear, String nickName, boolean defaultSource, String accountId, String ccType) {
        super(String.class);
        this.paymentSourceId = paymentSourceId;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.nickName = nickName;
        this.defaultSource = defaultSource;
        this.accountId = accountId;
        this.ccType = ccType;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(41, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId, paymentSourceId);
        RequestUpdatePaymentSource body = new RequestUpdatePaymentSource();
        RequestUpdatePaymentSource.UpdatePaymentSource card = new RequestUpdatePaymentSource.UpdatePaymentSource();
        card.setCcExpirationMonth(expirationMonth);
        card.setCcExpirationYear(expirationYear);
        card.setCcNickName(nickName);
        card.setCcType(ccType);
        card.setDefaultSource(defaultSource);
        body.setRequest(card);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        body.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(body);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "PUT", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
