package com.selnonia.generic.myaccountlibrary;

/**
 * Base of the library's own checked exceptions.
 */
public class CustomException extends Exception {

    public CustomException(String msg) {
        super(msg);
    }
}
