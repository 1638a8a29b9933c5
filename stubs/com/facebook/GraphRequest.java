// Stand-in for the Facebook SDK's GraphRequest, not the vendor's code: the Graph service is not
// reached; a request completes with the profile of the user that FacebookSdk names when the
// token is that user's, and with an empty profile otherwise.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String[] PROFILE_FIELDS = {"id", "first_name", "last_name", "email"};

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    Map<String, String> fields = new HashMap<String, String>();
                    String[] user = FacebookSdk.namedUser();
                    if (user != null && accessToken != null && user[0].equals(accessToken.getToken())) {
                        for (int i = 1; i < user.length && i <= PROFILE_FIELDS.length; i++) {
                            fields.put(PROFILE_FIELDS[i - 1], user[i]);
                        }
                    }
                    JSONObject profile = new JSONObject(fields);
                    callback.onCompleted(profile, new GraphResponse(profile));
                }
            }
        });
    }
}
