package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestNickName;

/**
 * Renames a device of the account.
 */
public class EditNickNameRequest extends SpiceRequest<String> {

    private String esn;
    private String min;
    private String nickName;
    private String accountId;

    public EditNickNameRequest(String esn, String min, String nickName, String accountId) {
        super(String.class);
        this.esn = esn;
        this.min = min;
        this.nickName = nickName;
        this.accountId = accountId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(19, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId, (esn != null && !esn.isEmpty()) ? "esn/" + esn : "min/" + min);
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
