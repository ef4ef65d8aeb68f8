/*
 * Runs the game's main Activity on top of BaseMain and wires the channel framework into it.
 * onCreate sets up the display cutout, the support SDK, ChannelWrapper, ChannelManager and
 * PlatformController before BaseMain's own onCreate. It then creates the orientation helper and
 * registers ChannelCallBack for channel results. Each later lifecycle callback runs the superclass
 * first and then forwards to ChannelWrapper, and static helpers open HTML dialogs and report their
 * outcome to JavaScript on the GL thread.
 */
package com.ralrilia.cooking.madness;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.prilevio.BaseMain;
import com.prilevio.gallery.NativeGallery;
import com.prilevio.platform.PlatformController;
import com.velsavan.core.ZenHTMLListener;
import com.velsavan.core.ui.ZenHTMLActivity;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelWrapper;
import com.tortanix.channel.framework.IChannelListener;
import com.brilano.paymentsmall.ZenPaymentChannelConfig;
import com.brilano.paymentsmall.ZenPaymentChannelManagerConfig;
import com.brilano.tortanix.TortaNix;

import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends BaseMain {

    private static String TAG = "CookingMadness_cn Activity";
    private static OrientationHelper mOrientationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //~ 在Android Pie (即Android 9.0 API Level 28)全屏或刘海屏显示设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the window may draw into the display cutout on the short edges, so the
            // game fills notched screens.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        AIHelpSupport.init(this, "YOUR_AIHELP_APP_KEY",
                "helpdesk.example",
                "YOUR_AIHELP_APP_ID", "zh-CN");
        //init in onCreate

        ChannelWrapper.init(this);
        ChannelManager.getInstance().init(this);


        // ChannelName is read only after ChannelManager's init, and that name selects the store
        // links in PlatformController.
        PlatformController.initPlatformController(this, ChannelManager.getInstance().ChannelName());
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Creating the helper registers its sensor listener at once; onPause and onResume rely on
        // this field being set here.
        mOrientationHelper = new OrientationHelper(this);
        IChannelListener channelListener = new ChannelCallBack();
        ChannelManager.getInstance().setChannelListener(channelListener);

    }


    @Override
    protected ZenPaymentChannelManagerConfig CreateZenPaymentChannelManagerConfig() {
        ZenPaymentChannelManagerConfig config = new ZenPaymentChannelManagerConfig();
        config.enable = true;
        config.context = this;
        ZenPaymentChannelConfig channelConfig = new ZenPaymentChannelConfig();
        // The payment channel is named by a fully qualified class string, so renaming that class
        // means changing this string.
        channelConfig.channel_class_name = "com.ralrilia.cooking.madness.ZenPaymentChannelCn";
        channelConfig.selected = true;
        channelConfig.device_id = TortaNix.getAndroidId();
        config.AddChannelConfig(channelConfig);
        return config;
    }


    public void onPause() {
        super.onPause();
        mOrientationHelper.onPause();
        ChannelWrapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOrientationHelper.onResume();
        ChannelWrapper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelWrapper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Results go to both ChannelWrapper and NativeGallery with no filtering by requestCode, so
     * each one receives every result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NativeGallery.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Notification taps reach here when Main is already on top, since LocalNotificationReceiver
     * opens it with SINGLE_TOP and CLEAR_TOP.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelWrapper.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelWrapper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelWrapper.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelWrapper.onDestroy();
    }

    public static void showPrivacyHTMLDialog() {
        String channelName = ChannelManager.getInstance().ChannelName();
        String htmlFile = "dialog/html_privacy.html";
        // The match is exact and case-sensitive: only the channels "XiaoMi" and "HuaWei" get the
        // alternate privacy page.
        if (channelName.equals("XiaoMi") || channelName.equals("HuaWei")) {
            htmlFile = "dialog/html_privacy_nozenjoy.html";
        }
        ZenHTMLActivity.showHTMLDialog(Main.getInstance(), true, htmlFile, new ZenHTMLListener() {

            @Override
            public void onHTMLResult(String method, Activity activity) {
                // Only "accept" closes the dialog Activity; other methods and failures leave it
                // open and report nothing.
                if ("accept".equals(method)) {
                    activity.finish();
                }
            }

            @Override
            public void onFailure(String err) {
            }
        });
    }

    public static void showHTMLDialog1(String data) {
        String url;
        boolean isNeedTitlebar;
        // data must be a JSON object with a "url" entry; if parsing fails or the entry is missing,
        // no dialog opens and JavaScript receives no callback.
        try {
            JSONObject json = new JSONObject(data);
            url = (String)json.get("url");
            isNeedTitlebar = "true".equals(json.get("isLocal")) ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The outcome reaches JavaScript as one word: "success" when the page loads, "failed" on
        // error, and "close" just before the dialog closes.
        ZenHTMLActivity.showWebDialog(Main.getInstance(), true, url, new ZenHTMLListener() {

            @Override
            public void onHTMLResult(String method, Activity activity) {
                if ("close".equals(method)) {
                    Main.callHTMLDialog1(method);
                    ZenHTMLActivity.closeHTMLDialog();
                }
            }

            @Override
            public void onFailure(String err) {
                Log.d(TAG, err);
                Main.callHTMLDialog1("failed");
            }

            @Override
            public void onLoadFinish(String url) {
                Main.callHTMLDialog1("success");
            }
        });

        ZenHTMLActivity.setIsCanGoBack(true);
    }

    /**
     * The background thread only posts to the GL thread, where the JS is evaluated. method is
     * placed verbatim inside the quoted JS argument; the callers here pass only "close", "failed"
     * and "success".
     */
    public static void callHTMLDialog1(final String method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TortaNix.AsyncRunOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String jsStr = String.format("if (ck.Util.callWebView) ck.Util.callWebView(\"%s\");" +
                                    " else cc.log(\"JS callback failed because callWebView does not exist\");", method);
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Exception in Main callHTMLDialog1: " + e.toString());
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected boolean supportPayment() {
        return true;
    }

}
