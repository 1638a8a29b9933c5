package com.selnonia.generic.myaccountlibrary.restpojos;

/**
 * Body of LoginInformationRequest: new login e-mail, password, security PIN and question (null parts stay).
 */
public class RequestLoginInformation {

    private RequestCommon common;
    private LoginInformation request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public LoginInformation getRequest() { return request; }
    public void setRequest(LoginInformation request) { this.request = request; }

    public static class LoginInformation {
        private String email;
        private String password;
        private String newPassword;
        private String securityPin;
        private String securityQuestionId;
        private String securityAnswer;

        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
        public String getNewPassword() { return newPassword; }
        public void setNewPassword(String newPassword) { this.newPassword = newPassword; }
        public String getSecurityPin() { return securityPin; }
        public void setSecurityPin(String securityPin) { this.securityPin = securityPin; }
        public String getSecurityQuestionId() { return securityQuestionId; }
        public void setSecurityQuestionId(String securityQuestionId) { this.securityQuestionId = securityQuestionId; }
        public String getSecurityAnswer() { return securityAnswer; }
        public void setSecurityAnswer(String securityAnswer) { this.securityAnswer = securityAnswer; }
    }
}
