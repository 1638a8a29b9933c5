/* Stand-in for Google Play services (the network-measurement collector's calls), not the vendor's code. */
package com.google.android.gms.common.api;

/** Names one API that a GoogleApiClient connects to. */
public final class Api<O> {

    /** The options type of an API that takes none. */
    public static final class NoOptions {
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
