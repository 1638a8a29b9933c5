/*
 * Checked exception for local-notification failures, with a shared message constant for
 * date-parsing errors.
 */
package com.selnonia.generic.myaccountuilibrary.LocalNotification;

public class LocalNotifException extends Exception {

    public static final String EXCEPTION_DATE_PARSING = "Date parsing exception";

    public LocalNotifException() {}

    public LocalNotifException(String s) {
        super(s);
    }
}
