package com.selnonia.generic.myaccountlibrary.restpojos;

/**
 * Body of AddDeviceAccountRequest: the device to add and the group it joins.
 */
public class RequestAddDevice {

    private RequestCommon common;
    private AddDevice request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public AddDevice getRequest() { return request; }
    public void setRequest(AddDevice request) { this.request = request; }

    public static class AddDevice {
        private String min;
        private String esn;
        private String groupId;
        private int groupPlanId;

        public String getMin() { return min; }
        public void setMin(String min) { this.min = min; }
        public String getEsn() { return esn; }
        public void setEsn(String esn) { this.esn = esn; }
        public String getGroupId() { return groupId; }
        public void setGroupId(String groupId) { this.groupId = groupId; }
        public int getGroupPlanId() { return groupPlanId; }
        public void setGroupPlanId(int groupPlanId) { this.groupPlanId = groupPlanId; }
    }
}
