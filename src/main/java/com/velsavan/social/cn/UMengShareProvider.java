/*
 * Adapts the UMeng social SDK to the ShareProvider contract. init stores the host activity, starts
 * the SDK, and registers per-platform keys read from a JSON config. Every later query or share
 * call reads that stored activity and returns false or reports failure when it is null, so init
 * must run first. SocialConstant platform codes are mapped to SHARE_MEDIA values, and the three
 * WeChat codes share the WEIXIN app for install and support checks. Share outcomes arrive
 * asynchronously through shareCallback, which forwards them to shareListener.
 */
package com.velsavan.social.cn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.velsavan.core.LogTool;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.SocialManager;
import com.velsavan.social.cn.ui.CNShareDebugActivity;
import com.velsavan.social.share.ShareListener;
import com.velsavan.social.share.ShareProvider;

public class UMengShareProvider extends ShareProvider {

    /**
     * Prefix for each log line written here; the debug screen logs with the same literal.
     */
    private static final String TAG = "ZSOCIAL:";

    /**
     * Host activity set by init. While it is null, each query returns false and each share reports
     * failure.
     */
    public Activity activity;

    public final Activity getActivity()
    {
        return activity;
    }

    @Override
    public void init(Activity activity , JsonObject config)
    {
        // Stored before the platform setup below because initPlatforms reads the package name from
        // this activity to build the file-provider authority.
        this.activity = activity;

        // The SDK starts before the platform keys are set. Each step catches its own exceptions,
        // so a malformed section only logs and the other step still runs.
        initSdks(activity, config);

        initPlatforms(config);
    }

    @Override
    public boolean isInstall(int platform) {
        Activity mActivity = getActivity();
        if (mActivity == null)
            return false;

        boolean isInstall = false;

        // Any code not listed leaves the result false. The session, timeline and favorite codes
        // all check the same WEIXIN app.
        switch (platform) {
            case SocialConstant.SHARE_PLATFORM_SINA:
                isInstall = UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.SINA);
                break;
            case SocialConstant.SHARE_PLATFORM_WECHAT_SESSION:
            case SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE:
            case SocialConstant.SHARE_PLATFORM_WECHAT_FAVORITE:
                isInstall = UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.WEIXIN);
                break;
            case SocialConstant.SHARE_PLATFORM_QQ:
                isInstall = UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.QQ);
                break;
        }

        return isInstall;
    }

    @Override
    public boolean isSupport(int platform) {
        Activity mActivity = getActivity();
        if (mActivity == null)
            return false;

        boolean isSupport = false;

        // Same mapping as isInstall, but asks the SDK whether the platform is supported rather
        // than installed.
        switch (platform) {
            case SocialConstant.SHARE_PLATFORM_SINA:
                isSupport = UMShareAPI.get(mActivity).isSupport(mActivity, SHARE_MEDIA.SINA);
                break;
            case SocialConstant.SHARE_PLATFORM_WECHAT_SESSION:
            case SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE:
            case SocialConstant.SHARE_PLATFORM_WECHAT_FAVORITE:
                isSupport = UMShareAPI.get(mActivity).isSupport(mActivity, SHARE_MEDIA.WEIXIN);
                break;
            case SocialConstant.SHARE_PLATFORM_QQ:
                isSupport = UMShareAPI.get(mActivity).isSupport(mActivity, SHARE_MEDIA.QQ);
                break;
        }

        return isSupport;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Activity mActivity = getActivity();
        if (mActivity == null)
            return;

        // Hands the host's activity result to the SDK so it can complete a share flow that went
        // through another activity.
        UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void shareToAll(String title, String content, String url, String logoUrl) {
        LogTool.e(TAG, "Not implemented in CN.");
    }

    /**
     * The result arrives later through shareCallback, not from this call.
     */
    @Override
    public void shareToPlatform(final int platform, String title, String text, String imagePath) {

        Activity mActivity = getActivity();
        // Without init there is no activity to launch the share from, so the listener is told of
        // failure at once and nothing else runs.
        if (mActivity == null){
            if (shareListener != null)
                shareListener.shareFailedCallback();

            LogTool.e(TAG, "Share failed, init social manager first");
            return;
        }

        //needs Android M permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is only fired. The share continues in this same call without waiting for
            // the user's answer, which comes back under REQUEST_SHARE_PERMISSION.
            ActivityCompat.requestPermissions(mActivity,new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_SHARE_PERMISSION);
        }

        final SHARE_MEDIA shareMedia;

        // Unlike the checks above, each WeChat code maps to its own target: session to WEIXIN,
        // timeline to WEIXIN_CIRCLE and favorite to WEIXIN_FAVORITE.
        switch (platform) {
            case SocialConstant.SHARE_PLATFORM_SINA:
                shareMedia = SHARE_MEDIA.SINA;
                break;
            case SocialConstant.SHARE_PLATFORM_WECHAT_SESSION:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case SocialConstant.SHARE_PLATFORM_WECHAT_FAVORITE:
                shareMedia = SHARE_MEDIA.WEIXIN_FAVORITE;
                break;
            case SocialConstant.SHARE_PLATFORM_QQ:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            default:
                shareMedia = null;
                break;
        }

        // decodeFile returns null when the file cannot be decoded, for example when it is missing.
        // The image is decoded even for an unmapped platform that then fails below.
        Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);

        UMImage image = new UMImage(mActivity, imageBitmap);
        // Only the five mapped targets reach the SDK. A null shareMedia from the default case
        // falls through to the failure branch.
        if (SHARE_MEDIA.SINA == shareMedia) {
            // Each branch builds the same action. The SDK later reports start, success, error or
            // cancel through shareCallback.
            new ShareAction(mActivity)
                    .withSubject(title)
                    .withText(text)
                    .withMedia(image)
                    .setPlatform(shareMedia)
                    .setCallback(shareCallback)
                    .share();
        } else if (SHARE_MEDIA.WEIXIN == shareMedia || SHARE_MEDIA.WEIXIN_FAVORITE == shareMedia) {
            new ShareAction(mActivity)
                    .withSubject(title)
                    .withText(text)
                    .withMedia(image)
                    .setPlatform(shareMedia)
                    .setCallback(shareCallback)
                    .share();
        } else if (SHARE_MEDIA.WEIXIN_CIRCLE == shareMedia) {
            new ShareAction(mActivity)
                    .withSubject(title)
                    .withText(text)
                    .withMedia(image)
                    .setPlatform(shareMedia)
                    .setCallback(shareCallback)
                    .share();
        }else if (SHARE_MEDIA.QQ == shareMedia) {
            new ShareAction(mActivity)
                    .withSubject(title)
                    .withText(text)
                    .withMedia(image)
                    .setPlatform(shareMedia)
                    .setCallback(shareCallback)
                    .share();
        }else {

            if (shareListener != null)
                shareListener.shareFailedCallback();

            LogTool.e(TAG, "Share failed, not support platform.");
        }
    }

    @Override
    public void showDebugView(final Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(activity, CNShareDebugActivity.class);
                activity.startActivity(it);
            }
        });
    }

    /**
     * Reduces the SDK's four events to the listener's two outcomes. Only onResult counts as
     * success; both onError and onCancel report failure, and onStart only logs.
     */
    public UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
            LogTool.e(TAG, "Start share to : " + platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            LogTool.e(TAG, "Share success to : " + platform);

            if (shareListener != null)
                shareListener.shareSuccessCallback();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            LogTool.e(TAG, "Share failed to : " + platform + " with error : " + t.getLocalizedMessage());

            if (shareListener != null)
                shareListener.shareFailedCallback();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            LogTool.e(TAG, "Share canceled to : " + platform);

            if (shareListener != null)
                shareListener.shareFailedCallback();
        }
    };

    /**
     * Needs a top-level "sdks" object. The SDK starts only when that object has a "umeng" entry
     * containing "appKey". If "sdks" is not an object, getAsJsonObject throws, and the catch below
     * only logs it. Verbose SDK logging is on exactly when SocialManager is not in production.
     */
    public final void initSdks(Context context, JsonObject config)
    {
        try {

            if (config == null || !config.has("sdks")) {
                LogTool.e(TAG, "Parse social config json failed initSdks.");
                return;
            }

            if(config.get("sdks").getAsJsonObject().has("umeng")) {

                if (!config.get("sdks").getAsJsonObject().get("umeng").getAsJsonObject().has("appKey")) {
                    LogTool.e(TAG, "Parse social config json failed, umeng appKey is not set.");
                    return ;
                }

                UMConfigure.setLogEnabled(!SocialManager.getInstance().isProduction());

                UMConfigure.preInit(context, null, null);
                UMConfigure.init(context,UMConfigure.DEVICE_TYPE_PHONE,null);
            }

        }catch (Exception e){

            e.printStackTrace();
            LogTool.e(TAG, "Parse social json failed : " + e.getLocalizedMessage());
        }

    }

    /**
     * Walks the "platforms" array in order. A missing or wrong-typed key throws, and the single
     * catch then ends the whole loop, so later entries stay unregistered. Within the accepted
     * range only types 0, 1 and 4 register keys; any other type, such as 2, is only logged.
     */
    public final void initPlatforms(JsonObject config)
    {
        try {

            if (config == null || !config.has("platforms")) {
                LogTool.e(TAG, "Parse social config json failed initPlatforms.");
                return;
            }

            JsonArray platforms = config.get("platforms").getAsJsonArray();

            for (int i = 0; i < platforms.size(); i++) {

                JsonObject platform = platforms.get(i).getAsJsonObject();

                String platName = platform.get("name").getAsString();
                int platType = platform.get("type").getAsInt();

                //only support 0~999
                if (platType< 0 || platType >= 1000)
                    continue;

                // These three keys are read for every in-range entry before the type is matched,
                // so even an entry that registers nothing must carry all of them.
                String appID = platform.get("appKey").getAsString();
                String appSecret = platform.get("appSecret").getAsString();
                String redirectURL = platform.get("redirectURL").getAsString();

                Activity mActivity = getActivity();
                // Stays null when init has not set an activity. The file-provider registrations
                // below are then skipped, but the keys are still set.
                String package_name = null;
                if (mActivity != null)
                    package_name = mActivity.getPackageName();

                //necessary config
                if(0 == platType) { // Sina Weibo
                    PlatformConfig.setSinaWeibo(appID,appSecret,redirectURL);
                    //optional config
                    if (package_name != null)
                        PlatformConfig.setSinaFileProvider(package_name + ".fileprovider");
                }
                else if(1 == platType) { // WeChat
                    PlatformConfig.setWeixin(appID,appSecret);
                    if (package_name != null)
                        PlatformConfig.setWXFileProvider(package_name + ".fileprovider");
                }
                else if(4 == platType) { // QQ
                    Tencent.setIsPermissionGranted(true);
                    PlatformConfig.setQQZone(appID,appSecret);
                    if (package_name != null)
                        PlatformConfig.setQQFileProvider(package_name + ".fileprovider");
                }

                LogTool.e(TAG, "Init social platform... " + platName);
            }

        }catch (Exception e){

            e.printStackTrace();
            LogTool.e(TAG, "Parse rewardedVideo json failed : " + e.getLocalizedMessage());
        }
    }

}
