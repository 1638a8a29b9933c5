// Stand-in for Google Play services' PlaceLikelihood, not the vendor's code.
package com.google.android.gms.location.places;

public interface PlaceLikelihood {
    float getLikelihood();

    Place getPlace();
}
