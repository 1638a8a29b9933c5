package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestNickName;

/**
 * Renames a group of the account.
 */
public class EditGroupNickNameRequest extends SpiceRequest<String> {

    private String nickName;
    private String groupId;
    private String accountId;

    public EditGroupNickNameRequest(String nickName, String groupId, String accountId) {
        super(String.class);
        this.nickName = nickName;
        this.groupId = groupId;
        this.accountId = accountId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(18, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId, groupId);
        RequestNickName body = new RequestNickName();
        RequestNickName.NickName in = new RequestNickName.NickName();
        in.setNickName(nickName);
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
