/*
 * Stand-in for Facebook Login, a sign-in service: nobody signs in through it here, so there is
 * nothing to log out of.
 */
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Does nothing here; Facebook's logOut clears the saved access token and profile.
     */
    public void logOut() {
    }
}
