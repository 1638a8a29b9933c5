// Stand-in for Google Play services' PlaceLikelihoodBuffer, not the vendor's code.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public class PlaceLikelihoodBuffer implements Result, Iterable<PlaceLikelihood> {
    private final Status status;
    private final List<PlaceLikelihood> items;

    public PlaceLikelihoodBuffer(Status status, List<PlaceLikelihood> items) {
        this.status = status;
        this.items = items;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public void release() {
    }

    @Override
    public Iterator<PlaceLikelihood> iterator() {
        return items.iterator();
    }
}
