// Stand-in for Google Play services' Api (the key naming an API for GoogleApiClient), not the vendor's code.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
