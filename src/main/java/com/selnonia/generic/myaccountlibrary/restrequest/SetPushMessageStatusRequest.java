package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestSetPushMessageStatus;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.util.ArrayList;

/**
 * Sends the receipt of a push message (its properties and the date it arrived).
 */
public class SetPushMessageStatusRequest extends SpiceRequest<String> {

    private ArrayList<RequestSetPushMessageStatus.SetPushMessageStatus.MessageProperties> msgPropList;

    public SetPushMessageStatusRequest(ArrayList<RequestSetPushMessageStatus.SetPushMessageStatus.MessageProperties> msgPropList) {
        super(String.class);
        this.msgPropList = msgPropList;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(33, GlobalLibraryValues.getBrand());
        RequestSetPushMessageStatus body = new RequestSetPushMessageStatus();
        RequestSetPushMessageStatus.SetPushMessageStatus in = new RequestSetPushMessageStatus.SetPushMessageStatus();
        in.setMessageProperties(msgPropList);
        body.setRequest(in);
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
