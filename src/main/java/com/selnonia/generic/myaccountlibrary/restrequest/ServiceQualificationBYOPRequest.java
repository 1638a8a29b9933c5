package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestServiceQualificationBYOP;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Qualifies a brought phone at its carrier.
 */
public class ServiceQualificationBYOPRequest extends SpiceRequest<String> {

    private String imeiMeid;
    private String zipCode;
    private String carrier;

    public ServiceQualificationBYOPRequest(String imeiMeid, String zipCode, String carrier) {
        super(String.class);
        this.imeiMeid = imeiMeid;
        this.zipCode = zipCode;
        this.carrier = carrier;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(62, GlobalLibraryValues.getBrand());
        RequestServiceQualificationBYOP body = new RequestServiceQualificationBYOP();
        RequestServiceQualificationBYOP.ServiceQualificationBYOP qualification = new RequestServiceQualificationBYOP.ServiceQualificationBYOP();
        qualification.setImeiMeid(imeiMeid);
        qualification.setZipCode(zipCode);
        qualification.setCarrier(carrier);
        body.setRequest(qualification);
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
