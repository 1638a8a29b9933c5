/*
 * A checked exception that carries a message and the NetworkRequest.Type of the request that
 * failed; toString reports both.
 */
package com.ralnonex.data.lib.exception;

import com.ralnonex.data.lib.model.analytics.NetworkRequest;

public class HttpRequestException extends Exception {

    /**
     * Set only by the constructor and read only by toString.
     */
    private NetworkRequest.Type type;


    public HttpRequestException(String msg, NetworkRequest.Type type) {
        super(msg);
        this.type = type;
    }

    @Override
    public String toString() {
        return "HttpRequestException{" +
                "message='" + getMessage() + "'" +
                ", type=" + type +
                '}';
    }
}
