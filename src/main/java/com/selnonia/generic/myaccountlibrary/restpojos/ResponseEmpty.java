package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An answer that carries only its status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseEmpty {

    @JsonProperty("status")
    private ResponseStatus status;

    public ResponseEmpty() {
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }
}
