package com.selnonia.generic.myaccountlibrary;

/**
 * Thrown by the response data classes' validate methods when a server answer lacks a field.
 */
public class MyAccountServiceException extends Exception {

    public MyAccountServiceException(String msg) {
        super(msg);
    }
}
