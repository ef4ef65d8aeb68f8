/*
 * Static entry points for a Unity game, each forwarding to SocialManager's login or share manager.
 * init stores the game activity and, on the SDK handler, installs a share listener. That listener
 * posts each success or failure back to the same handler before calling the caller's listener.
 * login and showDebugView depend on the stored activity and fail or do nothing without init. The
 * other calls pass their login type or platform int straight through.
 */
package com.velsavan.social.wrapper;

import android.app.Activity;
import android.util.Log;

import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.social.SocialManager;
import com.velsavan.social.login.SocialCallback;
import com.velsavan.social.share.ShareListener;

public class UnityWrapper {
    // Activity from unity
    public static Activity gameActivity = null;

    public static void init(Activity activity, final ShareListener listener) {
        LogTool.e("UnityWrapper", "UnityWrapper init SocialManager");
        Log.e("UnityWrapper", "setGameActivity: " + activity);
        gameActivity = activity;

        // The share listener is installed only once this posted task runs on the SDK handler, not
        // during init itself.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                SocialManager.getInstance().getShareManager().setShareListener(new ShareListener() {
                    @Override
                    public void shareFailedCallback() {
                        // With a null listener, results are dropped, but the wrapper listener is
                        // still installed.
                        if(listener == null)
                            return;

                        // Each result is posted to the SDK handler, whatever thread the share
                        // manager reports it on.
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                listener.shareFailedCallback();
                            }
                        };

                        ZenApp.INSTANCE.getSDKHandler().post(task);
                    }

                    @Override
                    public void shareSuccessCallback() {
                        if(listener == null)
                            return;

                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                listener.shareSuccessCallback();
                            }
                        };

                        ZenApp.INSTANCE.getSDKHandler().post(task);
                    }
                });
            }
        };

        ZenApp.INSTANCE.getSDKHandler().post(task);
    }

    // Login
    public static boolean isLoggedIn(int loginType) {
        return SocialManager.getInstance().getLoginManager().isLoggedIn(loginType);
    }

    public static boolean isSupportLogin(int loginType) {
        return SocialManager.getInstance().getLoginManager().isSupport(loginType);
    }

    public static String getUserId(int loginType) {
        return SocialManager.getInstance().getLoginManager().getUserId(loginType);
    }

    public static void login(int loginType, SocialCallback listener) {
        // Without init, the callback receives failure with an explanatory message right away, so
        // listener must not be null here.
        if(gameActivity == null) {
            LogTool.e("UnityWrapper", "login failed, no valid activity.");
            listener.onOperationFinished(false, "no valid activity, init must be called first.");
            return;
        }

        SocialManager.getInstance().getLoginManager().login(loginType, listener, gameActivity);
    }

    public static void logout(int loginType) {
        SocialManager.getInstance().getLoginManager().logout(loginType);
    }

    public static void getUserInfo(int loginType, SocialCallback listener) {
        SocialManager.getInstance().getLoginManager().getUserInfo(loginType, listener);
    }

    public static void getFriendsInfo(int loginType, SocialCallback listener) {
        SocialManager.getInstance().getLoginManager().getFriendsInfo(loginType, listener);
    }

    public static String getLoginData(int loginType) {
        return SocialManager.getInstance().getLoginManager().getLoginData(loginType);
    }

    // Share
    public static boolean isInstall(int platform) {
        return SocialManager.getInstance().getShareManager().isInstall(platform);
    }

    public static boolean isSupport(int platform) {
        return SocialManager.getInstance().getShareManager().isSupport(platform);
    }

    public static void shareToAll(String title, String text, String url, String imagePath) {
        SocialManager.getInstance().getShareManager().shareToAll(title, text, url, imagePath);
    }
    /**
     * The text doubles as the title: shareToPlatform(p, "hi", path) shares with title "hi" and
     * text "hi".
     */
    public static void shareToPlatform(int platform, String text, String imagePath) {
        shareToPlatform(platform, text, text, imagePath);
    }

    public static void shareToPlatform(int platform, String title, String text, String imagePath) {
        SocialManager.getInstance().getShareManager().shareToPlatform(platform, title, text, imagePath);
    }

    public static void showDebugView() {
        // The local copy serves the null check and the choice of thread that runs the task.
        Activity activity = gameActivity;
        if(activity == null) {
            LogTool.e("UnityWrapper", "showDebugView failed, no valid activity.");
            return;
        }

        // Showing the debug view is view work, so it is posted to the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialManager.getInstance().getShareManager().showDebugView(gameActivity);
            }
        });
    }
}
