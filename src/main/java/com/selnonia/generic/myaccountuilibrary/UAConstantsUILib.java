/*
 * Declares a few string constants; as compile-time constants, their values are copied into any
 * class that reads them.
 */
package com.selnonia.generic.myaccountuilibrary;

public class UAConstantsUILib {

    public static final String RESPONSE_DATE = "RESPONSE_DATE";
    public static final String DEVICEID = "DEVICE_ID";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String RECEIPTREQUEST = "RECEIPT_REQUEST";
    /**
     * "Yes" is the same text as ConstantsUILib.YES, and NO_ACCOUNT matches
     * ConstantsUILib.ACC_NO_ACCOUNT, so equals cannot tell either pair apart.
     */
    public static final String RECEIPTRESPONSE = "Yes";
    public static final String ACCOUNT_CREATED = "ACCOUNT_CREATED";
    public static final String MULTI_DEVICE = "MULTI_DEVICE";
    public static final String NO_ACCOUNT = "NO_ACCOUNT";
}
