package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.TagDetails;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestPushNotificationPreference;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.util.ArrayList;

/**
 * Stores, per device of the account, whether it gets push notifications.
 */
public class SetPushNotificationPreferenceRequest extends SpiceRequest<String> {

    private int accountId;
    private ArrayList<TagDetails> prefTagList;

    public SetPushNotificationPreferenceRequest(int accountId, ArrayList<TagDetails> prefTagList) {
        super(String.class);
        this.accountId = accountId;
        this.prefTagList = prefTagList;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(34, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId);
        RequestPushNotificationPreference body = new RequestPushNotificationPreference();
        RequestPushNotificationPreference.PushNotificationPreference in = new RequestPushNotificationPreference.PushNotificationPreference();
        in.setPreferences(prefTagList);
        body.setRequest(in);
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
