// Stand-in for the Facebook SDK's LoginManager, not the vendor's code: nobody is logged in with
// Facebook here, so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
