/*
 * Debug screen that exercises the shared ShareManager by hand. onCreate installs a listener that
 * only logs, prints the share config as pretty JSON, and fills one status line per platform. Each
 * share handler captures the current window to a JPEG in the external cache and passes that path,
 * with fixed test text, to shareToPlatform. Activity results are forwarded to the manager so flows
 * launched from here can report back.
 */
package com.velsavan.social.cn.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.SocialManager;
import com.velsavan.social.cn.R;
import com.velsavan.social.share.ShareListener;
import com.velsavan.social.share.ShareManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CNShareDebugActivity extends AppCompatActivity {

    /**
     * Taken from SocialManager in onCreate. Every other method uses it, so none of them may run
     * before onCreate.
     */
    public ShareManager shareManager;
    /**
     * Writes install and support state into the given TextView. For example, an installed but
     * unsupported platform gives "已安装/不支持".
     */
    public final void showPlatformStatus(int textViewId, int platType){

        boolean is_install = shareManager.isInstall(platType);
        boolean is_support = shareManager.isSupport(platType);

        String str = "";
        if (is_install)
            str += "已安装";
        else
            str += "未安装";
        str += "/";
        if (is_support)
            str += "支持";
        else
            str += "不支持";

        TextView tv = findViewById(textViewId);
        tv.setText(str);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to the manager so a share started from this screen can reach its
        // listener.
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onClose(View v){
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_social_cn_debug);

        shareManager = SocialManager.getInstance().getShareManager();
        // The outcome is only written to the log; nothing changes on screen.
        shareManager.setShareListener(new ShareListener() {
            @Override
            public void shareFailedCallback() {
                Log.e("ZSOCIAL:", "Share failed");
            }

            @Override
            public void shareSuccessCallback() {
                Log.e("ZSOCIAL:", "Share success");
            }
        });

        final TextView social_config = findViewById(R.id.social_config);
        JsonObject config = SocialManager.getInstance().getShareManager().getConfig();
        // A null or empty config object shows "no config" rather than an empty JSON object.
        if (config != null && config.size() > 0){

            GsonBuilder builder = new GsonBuilder().setPrettyPrinting();
            Gson gson = builder.create();
            social_config.setText(gson.toJson(config));
        } else {
            social_config.setText("no config");
        }

        // Lets the long JSON text scroll inside its TextView.
        social_config.setMovementMethod(new ScrollingMovementMethod());

        //显示支持的分享渠道
        {
            // Four platform codes get a status line; the favorite code has none.
            showPlatformStatus(R.id.sina_desc , SocialConstant.SHARE_PLATFORM_SINA);
            showPlatformStatus(R.id.qq_desc , SocialConstant.SHARE_PLATFORM_QQ);
            showPlatformStatus(R.id.wechat_desc , SocialConstant.SHARE_PLATFORM_WECHAT_SESSION);
            showPlatformStatus(R.id.wechat_tl_desc , SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE);
        }

    }

    public void shareToQQ(View v){

        // The screen is captured before sharing, so the image shows this debug screen. A failed
        // capture passes a null path on.
        String path = saveScreenshot();

        String title = "#测试分享# ";
        String content = "分享内容";

        shareManager.shareToPlatform(SocialConstant.SHARE_PLATFORM_QQ,
                title,
                content,
                path
                );
    }

    public void shareToSina(View v){

        String path = saveScreenshot();

        String title = "#测试分享# ";
        String content = "分享内容";

        shareManager.shareToPlatform(SocialConstant.SHARE_PLATFORM_SINA,
                title,
                content,
                path
        );
    }

    public void shareToWechatSession(View v){

        String path = saveScreenshot();

        String title = "#测试分享# ";
        String content = "分享内容";

        shareManager.shareToPlatform(SocialConstant.SHARE_PLATFORM_WECHAT_SESSION,
                title,
                content,
                path
        );
    }

    public void shareToWechatTimeline(View v){

        String path = saveScreenshot();

        String title = "#测试分享# ";
        String content = "分享内容";

        shareManager.shareToPlatform(SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE,
                title,
                content,
                path
        );
    }

    /**
     * Reuses one file name in the external cache and deletes any earlier copy first, so each
     * capture replaces the last. The root view's drawing cache is copied into a new bitmap and
     * written as JPEG at quality 100. Any Throwable in these steps returns null, and the stream is
     * closed in finally either way.
     */
    public final String saveScreenshot() {

        Bitmap bitmap = null;
        FileOutputStream imageFile = null;
        String screenShotFilePath = null;

        String strCacheDir = this.getExternalCacheDir().getAbsolutePath();
        File f = new File(strCacheDir, "zen_social_test.jpg");
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();

            View view = getWindow().getDecorView().getRootView();
            view.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            imageFile = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageFile);
            imageFile.flush();

            LogTool.e("ZSOCIAL:", "Cache dir : " + strCacheDir);

            screenShotFilePath = f.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
            screenShotFilePath = null;
        } finally {
            if (imageFile != null) {
                try {
                    imageFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return screenShotFilePath;
    }

}
