// Stand-in for Google Play services' Smart Lock for Passwords, not the vendor's code: the
// credentials are kept on this device (the client's app preferences); a request finds the one
// saved credential, or nothing when none is saved.
package com.google.android.gms.auth.api.credentials;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class CredentialsApi {

    private static final String PREFS = "com.google.android.gms.auth.api.credentials.standin";

    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        SharedPreferences store = store(client);
        final Credential found = store.contains("id")
                ? new Credential.Builder(store.getString("id", null)).setPassword(store.getString("password", null)).build()
                : null;
        final Status status = found != null ? new Status(CommonStatusCodes.SUCCESS, null)
                : new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no saved credential");
        return new PendingResult<CredentialRequestResult>(new CredentialRequestResult() {
            @Override
            public Credential getCredential() {
                return found;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        store(client).edit().putString("id", credential.getId()).putString("password", credential.getPassword()).commit();
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS, null));
    }

    public PendingResult<Status> delete(GoogleApiClient client, Credential credential) {
        SharedPreferences store = store(client);
        if (!credential.getId().equals(store.getString("id", null))) {
            return new PendingResult<Status>(new Status(CommonStatusCodes.ERROR, "no such credential"));
        }
        store.edit().clear().commit();
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS, null));
    }

    private static SharedPreferences store(GoogleApiClient client) {
        return client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
