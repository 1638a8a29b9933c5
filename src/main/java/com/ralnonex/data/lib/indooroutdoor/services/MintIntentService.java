/*
 * Abstract IntentService base that passes its worker thread name upward.
 */
package com.ralnonex.data.lib.indooroutdoor.services;

import android.app.IntentService;

public abstract class MintIntentService extends IntentService {
    public MintIntentService(String name) {
        super(name);
    }
}
