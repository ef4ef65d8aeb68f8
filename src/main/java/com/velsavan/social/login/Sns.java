/*
 * Social graph queries of a logged-in platform. Both results come back through SocialCallback.
 */
package com.velsavan.social.login;

/**
 * The social graph of a logged-in platform, as LoginInstance.getSns() returns it.
 */
public interface Sns {
    void getUserInfo(SocialCallback callback);

    void getFriendsInfo(SocialCallback callback);
}
