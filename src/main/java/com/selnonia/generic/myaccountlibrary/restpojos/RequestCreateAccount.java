package com.selnonia.generic.myaccountlibrary.restpojos;

/**
 * Body of CreateAccountRequest.
 */
public class RequestCreateAccount {

    private RequestCommon common;
    private NewAccount request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public NewAccount getRequest() { return request; }
    public void setRequest(NewAccount request) { this.request = request; }

    public static class NewAccount {
        private String email;
        private String password;
        private String securityQuestionId;
        private String securityAnswer;
        private String securityPin;
        private String min;
        private String esn;
        private String sim;
        private String zipcode;
        private String accountId;

        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
        public String getSecurityQuestionId() { return securityQuestionId; }
        public void setSecurityQuestionId(String securityQuestionId) { this.securityQuestionId = securityQuestionId; }
        public String getSecurityAnswer() { return securityAnswer; }
        public void setSecurityAnswer(String securityAnswer) { this.securityAnswer = securityAnswer; }
        public String getSecurityPin() { return securityPin; }
        public void setSecurityPin(String securityPin) { this.securityPin = securityPin; }
        public String getMin() { return min; }
        public void setMin(String min) { this.min = min; }
        public String getEsn() { return esn; }
        public void setEsn(String esn) { this.esn = esn; }
        public String getSim() { return sim; }
        public void setSim(String sim) { this.sim = sim; }
        public String getZipcode() { return zipcode; }
        public void setZipcode(String zipcode) { this.zipcode = zipcode; }
        public String getAccountId() { return accountId; }
        public void setAccountId(String accountId) { this.accountId = accountId; }
    }
}
