// Stand-in for Google Play services' Smart Lock credential request, not the vendor's code.
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {

    private final boolean supportsPasswordLogin;

    CredentialRequest(boolean supportsPasswordLogin) {
        this.supportsPasswordLogin = supportsPasswordLogin;
    }

    public static class Builder {
        private boolean supportsPasswordLogin;

        public Builder setSupportsPasswordLogin(boolean supportsPasswordLogin) {
            this.supportsPasswordLogin = supportsPasswordLogin;
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(supportsPasswordLogin);
        }
    }
}
