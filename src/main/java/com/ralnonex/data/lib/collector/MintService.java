/*
 * Gives subclassing Android services a Mint session that opens in onCreate and closes in
 * onDestroy, each only when the boolean resource flag is set.
 */
package com.ralnonex.data.lib.collector;

import android.app.Service;

import com.splunk.mint.Mint;

public abstract class MintService extends Service{


    /**
     * Init mint.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if(getResources().getBoolean(R.bool.config_data_mint_enabled)) {
            Mint.initAndStartSession(this, getString(R.string.config_data_mint_key));
        }
    }

    @Override
    public void onDestroy() {

        // Checks the same flag as onCreate, so a session is only closed when one was started.
        if(getResources().getBoolean(R.bool.config_data_mint_enabled)) {
            Mint.closeSession(this);
        }
        super.onDestroy();
    }
}
