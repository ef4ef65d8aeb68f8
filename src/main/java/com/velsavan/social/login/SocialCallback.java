/*
 * Single callback for login and social requests, carrying a success flag and a message.
 */
package com.velsavan.social.login;

/**
 * Outcome of a login or social-graph request: success, and a message (the data, or why it failed).
 */
public interface SocialCallback {
    void onOperationFinished(boolean success, String message);
}
