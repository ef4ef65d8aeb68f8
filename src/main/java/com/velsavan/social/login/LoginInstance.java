/*
 * Contract that every platform login implements: init with its config, then login, logout and
 * state queries. It also covers an optional social graph, activity results and the rows for the
 * debug list.
 */
package com.velsavan.social.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.SocialConstant.LoginPlatform;

import java.util.List;

/**
 * One platform's login, created by LoginManager from the class named in login_config (so it needs
 * a public no-arg constructor). It posts LoginEvents.LoginStatusChanged on EventBus whenever its
 * state changes.
 */
public abstract class LoginInstance {

    public abstract LoginPlatform getPlatform();

    /** Called once with the platform's login_config entry. */
    public abstract void init(Context context, JsonObject config);

    /** The outcome arrives through callback. */
    public abstract void login(SocialCallback callback, Activity activity);

    public abstract void logout();

    public abstract boolean isLoggedIn();

    public abstract String getUserId();

    /** The platform's login data (token and the like) as text, null when logged out. */
    public abstract String getLoginData();

    /** The social graph of the platform, null when it has none. */
    public Sns getSns() {
        return null;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Properties for the debug list; ListItem.createItemsFromProperties turns them into rows.
     */
    public abstract List<ZenListProperty> getDebugProperties();

    @Override
    public String toString() {
        // Calls three abstract methods, so the text shows the subclass's state at the moment of
        // the call.
        return getPlatform() + " loggedIn: " + isLoggedIn() + " userId: " + getUserId();
    }
}
