/*
 * Holds the EventBus event classes for login. LoginStatusChanged carries the instance whose state
 * changed, so subscribers can query that instance directly.
 */
package com.velsavan.social.login;

/**
 * EventBus events of the login instances.
 */
public class LoginEvents {

    /** Posted by a login instance whenever its login state changes. */
    public static class LoginStatusChanged {
        public final LoginInstance loginInstance;

        public LoginStatusChanged(LoginInstance loginInstance) {
            this.loginInstance = loginInstance;
        }
    }
}
