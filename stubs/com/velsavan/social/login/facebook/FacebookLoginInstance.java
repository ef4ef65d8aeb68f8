// Stand-in for the social module's Facebook login (a sign-in service, not rebuilt here): there is
// no Facebook on this device, so a login fails as it would without the app or an account. Only a
// test's own call (setSignInUser) lets a login succeed.
package com.velsavan.social.login.facebook;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.SocialConstant.LoginPlatform;
import com.velsavan.social.login.LoginEvents;
import com.velsavan.social.login.LoginInstance;
import com.velsavan.social.login.SocialCallback;
import com.velsavan.social.login.Sns;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

public class FacebookLoginInstance extends LoginInstance {
    private static volatile String sSignInUser;
    private String userId;

    /** For tests only: the user a login signs in as; null, the default, makes logins fail. */
    public static void setSignInUser(String userId) {
        sSignInUser = userId;
    }

    @Override
    public LoginPlatform getPlatform() {
        return LoginPlatform.Facebook;
    }

    @Override
    public void init(Context context, JsonObject config) {
    }

    @Override
    public void login(SocialCallback callback, Activity activity) {
        String user = sSignInUser;
        if (user == null) {
            callback.onOperationFinished(false, "Facebook is not available");
            return;
        }
        setUserId(user);
        callback.onOperationFinished(true, user);
    }

    @Override
    public void logout() {
        setUserId(null);
    }

    @Override
    public boolean isLoggedIn() {
        return userId != null;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getLoginData() {
        if (userId == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        return data.toString();
    }

    @Override
    public Sns getSns() {
        return new Sns() {
            @Override
            public void getUserInfo(SocialCallback callback) {
                answer(callback, getLoginData());
            }

            @Override
            public void getFriendsInfo(SocialCallback callback) {
                answer(callback, "[]");
            }
        };
    }

    @Override
    public List<ZenListProperty> getDebugProperties() {
        return Collections.singletonList(new ZenListProperty("userId", String.valueOf(userId)));
    }

    private void answer(SocialCallback callback, String data) {
        if (userId == null) {
            callback.onOperationFinished(false, "not logged in");
        } else {
            callback.onOperationFinished(true, data);
        }
    }

    private void setUserId(String userId) {
        this.userId = userId;
        EventBus.getDefault().post(new LoginEvents.LoginStatusChanged(this));
    }
}
