/*
 * Exception type that only passes its message to CustomException.
 */
package com.selnonia.generic.myaccountlibrary.restserviceconnection;

import com.selnonia.generic.myaccountlibrary.CustomException;

public class UnexpectedException extends CustomException {

    public UnexpectedException(String msg) {
        super(msg);
    }
}
