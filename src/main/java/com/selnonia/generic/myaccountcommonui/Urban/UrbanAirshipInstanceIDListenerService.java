package com.selnonia.generic.myaccountcommonui.Urban;

import com.rallerix.library.BxLibrary;
import com.google.android.gms.iid.InstanceID;
import com.selnonia.generic.myaccountcommonui.BxUtilities;
import com.selnonia.generic.myaccountcommonui.R;
import com.urbanairship.push.UAInstanceIDListenerService;

import java.io.IOException;

public class UrbanAirshipInstanceIDListenerService extends UAInstanceIDListenerService {


    /*
    This function passes the refreshed GCM token to the RalleRix library.
     */

    @Override
    public void onTokenRefresh() {
        // Airship refreshes its own registration first; the RalleRix token is fetched
        // afterwards.
        super.onTokenRefresh();

        InstanceID instanceID = InstanceID.getInstance(this);
        String token = null;
        try {
            token = instanceID.getToken(getApplicationContext().getResources().
                            getString(R.string.bx_sender_id),
                    "GCM", null);

            // RalleRix is updated only when its library is initialised; if getToken throws, it
            // keeps its previous device id.
            if(BxUtilities.getBxLibrary() != null) {
                BxLibrary bx = BxUtilities.getBxLibrary();
                bx.setGcmDeviceId(token);
            }

        } catch (IOException e) {
            // Token could not be fetched; nothing to update.
        }
    }
}
