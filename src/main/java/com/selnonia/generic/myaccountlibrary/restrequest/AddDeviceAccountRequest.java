package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestAddDevice;

/**
 * Adds a device to the account (and to a group when a group id is given).
 */
public class AddDeviceAccountRequest extends SpiceRequest<String> {

    private String accountId;
    private String min;
    private String esn;
    private String groupId;
    private int groupPlanId;

    public AddDeviceAccountRequest(String accountId, String min, String esn, String groupId, int groupPlanId) {
        super(String.class);
        this.accountId = accountId;
        this.min = min;
        this.esn = esn;
        this.groupId = groupId;
        this.groupPlanId = groupPlanId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(15, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId);
        RequestAddDevice body = new RequestAddDevice();
        RequestAddDevice.AddDevice in = new RequestAddDevice.AddDevice();
        in.setMin(min);
        in.setEsn(esn);
        in.setGroupId(groupId);
        in.setGroupPlanId(groupPlanId);
        body.setRequest(in);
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
