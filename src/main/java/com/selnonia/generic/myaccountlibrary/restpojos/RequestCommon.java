package com.selnonia.generic.myaccountlibrary.restpojos;

import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;

import java.util.Locale;

/**
 * The "common" header of every request body.
 */
public class RequestCommon {

    private String brand;
    private String sourceSystem;
    private String clientAppType;
    private String language;

    /** Fills the header from the app's settings. */
    public void setAll() {
        brand = GlobalLibraryValues.getBrand();
        sourceSystem = "APP";
        clientAppType = GlobalLibraryValues.getClientAppType();
        language = Locale.getDefault().getLanguage().equals("es") ? "ES" : "EN";
    }

    public String getBrand() {
        return brand;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public String getClientAppType() {
        return clientAppType;
    }

    public String getLanguage() {
        return language;
    }
}
