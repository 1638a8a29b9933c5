/*
 * Holds a validated-device server response bound by Jackson: a status object from "status" and a
 * Device from "response". After deserialization, validateValidatedDevice checks that each of
 * thirteen Device getters returns non-null, and throws MyAccountServiceException if any returns
 * null.
 */
package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;
import com.selnonia.generic.myaccountlibrary.retryService.ResponseStatusInterface;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseValidatedDevice implements ResponseStatusInterface {


    /**
	 * @return the common
	 */
	public ResponseStatus getCommon() {
		return status;
	}

	/**
	 * @param common the common to set
	 */
	public void setCommon(ResponseStatus common) {
		this.status = common;
	}

	/**
	 * @return the response
	 */
	public Device getResponse() {
		return device;
	}

	/**
	 * @param device the response to set
	 */
	public void setResponse(Device device) {
		this.device = device;
	}
	
    

	/**
	 * Bound from JSON "status"; getCommon and setCommon read and write this field under a
	 * different name.
	 */
	@JsonProperty("status")
	private ResponseStatus status;
	
	/**
	 * Bound from JSON "response"; validateValidatedDevice needs this non-null, since it calls
	 * Device getters on it without a check.
	 */
	@JsonProperty("response")
	private Device device;
	

    
	/**
	 * All thirteen checks run before the single throw. Only a null return fails, so a getter
	 * returning an empty string passes.
	 */
	public void validateValidatedDevice() throws MyAccountServiceException {
		boolean success = true;
		
		if (device.getDeviceEsn() == null) {
			success = false;
		}
		if (device.getDeviceMin() == null) {
			success = false;
		}
		if (device.getDeviceStatus() == null) {
			success = false;
		}
		if (device.getServicePlanName() == null) {
			success = false;
		}
		if (device.getServicePlanDescription() == null) {
			success = false;
		}
		if (device.getServicePlanDescription2() == null) {
			success = false;
		}
		if (device.getServicePlanDescription3() == null) {
			success = false;
		}
		if (device.getServicePlanDescription4() == null) {
			success = false;
		}
		if (device.getLastDayService() == null) {
			success = false;
		}
		if (device.getValidatedDeviceAccountStatus() == null) {
			success = false;
		}
		if (device.getDeviceNickName() == null) {
			success = false;
		}
		if (device.getDevicePartClass() == null) {
			success = false;
		}
		if (device.getDeviceType() == null) {
			success = false;
		}
		if (success == false) {
			throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
		}
	}
	
}
