package com.selnonia.generic.myaccountlibrary.restpojos;

/**
 * Body of the account recovery checks: what the user entered.
 */
public class RequestAccRecovery {

    private RequestCommon common;
    private AccRecovery request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public AccRecovery getRequest() { return request; }
    public void setRequest(AccRecovery request) { this.request = request; }

    public static class AccRecovery {
        private String verificationCode;
        private String activationZipCode;
        private String securityPin;
        private String securityQuestion;
        private String securityAnswer;
        private String paymentSource;
        private String securityZipCode;

        public String getVerificationCode() { return verificationCode; }
        public void setVerificationCode(String verificationCode) { this.verificationCode = verificationCode; }
        public String getActivationZipCode() { return activationZipCode; }
        public void setActivationZipCode(String activationZipCode) { this.activationZipCode = activationZipCode; }
        public String getSecurityPin() { return securityPin; }
        public void setSecurityPin(String securityPin) { this.securityPin = securityPin; }
        public String getSecurityQuestion() { return securityQuestion; }
        public void setSecurityQuestion(String securityQuestion) { this.securityQuestion = securityQuestion; }
        public String getSecurityAnswer() { return securityAnswer; }
        public void setSecurityAnswer(String securityAnswer) { this.securityAnswer = securityAnswer; }
        public String getPaymentSource() { return paymentSource; }
        public void setPaymentSource(String paymentSource) { this.paymentSource = paymentSource; }
        public String getSecurityZipCode() { return securityZipCode; }
        public void setSecurityZipCode(String securityZipCode) { this.securityZipCode = securityZipCode; }
    }
}
