package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Role of a resource in an order (e.g. "BRANDING").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Association {

    private String role;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

}
