package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestPhoneBranding;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Resource;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Brands a phone (its SIM) for the app's brand before activation.
 */
public class ActivationPhoneBrandingRequest extends SpiceRequest<String> {

    private RequestPhoneBranding.PhoneBranding branding = new RequestPhoneBranding.PhoneBranding();

    public ActivationPhoneBrandingRequest() {
        super(String.class);
    }

    /**
     * Names the app's brand as the party that asks.
     */
    public void requestBuilderforRelatedParties() {
        List<RequestPhoneBranding.PhoneBranding.RelatedParty> parties = new ArrayList<>();
        RequestPhoneBranding.PhoneBranding.RelatedParty party = new RequestPhoneBranding.PhoneBranding.RelatedParty();
        party.setRole("partner");
        party.setBrand(GlobalLibraryValues.getBrand());
        parties.add(party);
        branding.setRelatedParties(parties);
    }

    public void setResources(Resource resource) {
        branding.setResource(resource);
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(63, GlobalLibraryValues.getBrand());
        RequestPhoneBranding body = new RequestPhoneBranding();
        body.setRequest(branding);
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
