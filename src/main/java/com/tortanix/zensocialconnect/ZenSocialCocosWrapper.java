/*
 * Static entry points for sharing. The two shareToPlatform overloads forward to the SocialManager
 * share manager, while isInstall and isSupport answer synchronously for a platform code.
 */
package com.tortanix.zensocialconnect;

import android.app.Activity;

import com.velsavan.social.SocialManager;
import com.brilano.tortanix.TortaNix;

public class ZenSocialCocosWrapper {
    private static final String TAG = "ZenSocial, CocosWrapper(CN)";

    public static void shareToPlatform(final int platform,final String content, final String filePath) {
        // The share call is wrapped in a Runnable handed to TortaNix.AsyncRunOnGLThread rather
        // than made here, and this overload sends an empty subject.
        TortaNix.AsyncRunOnGLThread(new Runnable() {
            @Override
            public void run() {
                SocialManager.getInstance().getShareManager().shareToPlatform(platform,"",content,filePath);
            }
        });
    }

    public static void shareToPlatform(final int platform,final String subject, final String content, final String filePath) {
        TortaNix.AsyncRunOnGLThread(new Runnable() {
            @Override
            public void run() {
                SocialManager.getInstance().getShareManager().shareToPlatform(platform,subject,content,filePath);
            }
        });
    }

    public static boolean isInstall(final int platform) {
        return SocialManager.getInstance().getShareManager().isInstall(platform);
    }

    public static boolean isSupport(final int platform) {
        return SocialManager.getInstance().getShareManager().isSupport(platform);
    }

    public static void showDebugView() {
        // The debug view needs the share manager's activity, so it is skipped when that activity
        // is null.
        Activity activity = SocialManager.getInstance().getShareManager().getActivity();
        if( activity != null) {
            SocialManager.getInstance().showDebugView(activity);
        }
    }
}
