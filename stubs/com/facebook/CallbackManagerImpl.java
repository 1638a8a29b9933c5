// Stand-in for the Facebook SDK's callback registry, not the vendor's code.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** The request code of the (stand-in) Facebook login screen. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<Integer, FacebookCallback<?>>();

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    /** No Facebook screen runs here: the login signs in the user that FacebookSdk names, or is a cancel. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        String[] user = FacebookSdk.namedUser();
        if (user == null) {
            callback.onCancel();
        } else {
            AccessToken.setCurrentAccessToken(new AccessToken(user[0]));
            ((FacebookCallback<LoginResult>) callback).onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        }
        return true;
    }
}
