/* Stand-in for Google Play services (the network-measurement collector's calls), not the vendor's code. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class ActivityRecognition {

    public static final Api<Api.NoOptions> API = new Api<>("ActivityRecognition.API");

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();
}
