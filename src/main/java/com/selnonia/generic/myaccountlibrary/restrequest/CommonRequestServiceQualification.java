package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Location;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PostalAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.util.ArrayList;

/**
 * Service qualification: TECHNOLOGY (SIM and phone fit), SERVICE_COMPATIBILITY (PIN fits),
 * ACTIVATION (which activation scenario), PHONE_UPGRADE or PORT_COVERAGE, about the resources set.
 */
public class CommonRequestServiceQualification extends SpiceRequest<String> {

    private RequestServiceQualification.ServiceQualification qualification = new RequestServiceQualification.ServiceQualification();

    public CommonRequestServiceQualification() {
        super(String.class);
    }

    /**
     * Sets the kind of check, and the place when a zip code is given.
     */
    public void requestBuilderforServiceQualification(String zipCode, String type) {
        qualification.setType(type);
        if (zipCode != null) {
            PostalAddress postalAddress = new PostalAddress();
            postalAddress.setZipcode(zipCode);
            Location location = new Location();
            location.setPostalAddress(postalAddress);
            qualification.setLocation(location);
        }
    }

    public void setLocation(Location location) {
        qualification.setLocation(location);
    }

    public void setRelatedResources(ArrayList<RelatedResources> relatedResources) {
        qualification.setRelatedResources(relatedResources);
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(61, GlobalLibraryValues.getBrand());
        RequestServiceQualification body = new RequestServiceQualification();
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
