package com.selnonia.generic.myaccountlibrary.restpojos;

/**
 * Body of EditNickNameRequest and EditGroupNickNameRequest.
 */
public class RequestNickName {

    private RequestCommon common;
    private NickName request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public NickName getRequest() { return request; }
    public void setRequest(NickName request) { this.request = request; }

    public static class NickName {
        private String nickName;

        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
    }
}
