package com.selnonia.generic.myaccountlibrary.restpojos;

/**
 * Body of PasswordResetRequest.
 */
public class RequestPasswordReset {

    private RequestCommon common;
    private PasswordReset request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public PasswordReset getRequest() { return request; }
    public void setRequest(PasswordReset request) { this.request = request; }

    public static class PasswordReset {
        private String email;

        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
    }
}
