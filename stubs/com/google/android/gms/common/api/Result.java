// Stand-in for Google Play services' Result, not the vendor's code.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
