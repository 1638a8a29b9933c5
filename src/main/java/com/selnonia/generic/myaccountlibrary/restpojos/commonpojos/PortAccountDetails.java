package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Account details at the carrier the number is ported from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PortAccountDetails {

    private String currentAccountNumber;
    private String currentPin;
    private String currentVKey;
    private String currentFullName;
    private String ssnLast4Digits;
    private String contactPhone;

    public String getCurrentAccountNumber() {
        return currentAccountNumber;
    }

    public void setCurrentAccountNumber(String currentAccountNumber) {
        this.currentAccountNumber = currentAccountNumber;
    }

    public String getCurrentPin() {
        return currentPin;
    }

    public void setCurrentPin(String currentPin) {
        this.currentPin = currentPin;
    }

    public String getCurrentVKey() {
        return currentVKey;
    }

    public void setCurrentVKey(String currentVKey) {
        this.currentVKey = currentVKey;
    }

    public String getCurrentFullName() {
        return currentFullName;
    }

    public void setCurrentFullName(String currentFullName) {
        this.currentFullName = currentFullName;
    }

    public String getSsnLast4Digits() {
        return ssnLast4Digits;
    }

    public void setSsnLast4Digits(String ssnLast4Digits) {
        this.ssnLast4Digits = ssnLast4Digits;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }
}
