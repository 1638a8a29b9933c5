package com.selnonia.generic.myaccountlibrary.restpojos;

/**
 * Body of CheckLinkStatusRequest and LinkAccountRequest: the Facebook sign-in token.
 */
public class RequestFacebookLink {

    private RequestCommon common;
    private FacebookLink request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public FacebookLink getRequest() { return request; }
    public void setRequest(FacebookLink request) { this.request = request; }

    public static class FacebookLink {
        private String facebookToken;

        public String getFacebookToken() { return facebookToken; }
        public void setFacebookToken(String facebookToken) { this.facebookToken = facebookToken; }
    }
}
