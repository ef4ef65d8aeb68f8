/*
 * Exercises the social module on the bundled sdk_config.json. It covers start-up wiring and
 * validation, shares started from the game bridge ZenSocialCocosWrapper, install and support
 * queries, logins through LoginManager, and the debug screens. Before every test, the @Before
 * method clears the installed-platform list, runs ZenApp.init, hands SocialManager a fresh
 * activity and waits for the SDK handler's queue to drain. UMShareAPI.setInstalledPlatforms
 * decides which share targets count as installed, so tests set it before sharing or querying.
 * Results are read from listeners, from log lines tagged ZSOCIAL: and from activities captured by
 * shadows.
 */
package com.velsavan.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilano.tortanix.TortaNix;
import com.brilano.tortanix.ZenGameListener;
import com.google.gson.JsonParser;
import com.tortanix.zensocialconnect.ZenSocialCocosWrapper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenConfigManager;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.social.cn.UMengShareProvider;
import com.velsavan.social.cn.ui.CNShareDebugActivity;
import com.velsavan.social.login.LoginInstance;
import com.velsavan.social.login.LoginManager;
import com.velsavan.social.login.facebook.FacebookLoginInstance;
import com.velsavan.social.login.SocialCallback;
import com.velsavan.social.share.ShareListener;
import com.velsavan.social.ui.SocialDebugActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The social jobs of issue 6, each from its start, on the config of assets/sdk_config.json. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * A fresh activity for each test, which SocialManager keeps as its current activity.
     */
    private Activity game;

    /** The main activity starts the modules: ZenApp.init, then SocialManager.initOnActivityCreated. */
    @Before
    public void startSocial() throws Exception {
        ShadowLog.stream = System.out;
        // Called with no arguments, so every test starts with no share platform installed.
        UMShareAPI.setInstalledPlatforms();
        ZenApp.INSTANCE.init(RuntimeEnvironment.getApplication(), false, true, false, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SocialManager.getInstance().initOnActivityCreated(game);
        // A countdown posted to the SDK handler, with a wait of up to 10 seconds, lets init work
        // queued there finish before any test runs.
        CountDownLatch done = new CountDownLatch(1);
        ZenApp.INSTANCE.getSDKHandler().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void socialStartLoadsConfigProviderAndLoginsAndValidates() {
        SocialManager social = SocialManager.getInstance();
        // The share config's version field proves that the share section was loaded.
        assertEquals(2, social.getShareManager().getConfig().get("version").getAsInt());
        assertTrue(social.getShareManager().provider instanceof UMengShareProvider);
        assertEquals(game, social.getShareManager().getActivity());
        // Login type 1003 resolves to FacebookLoginInstance.
        assertTrue(social.getLoginManager().getLoginInstance(1003) instanceof FacebookLoginInstance);
        assertEquals("no issues", social.validateModule().toString());
        assertTrue(UMConfigure.getInitStatus());

        // A second, unregistered manager collects the validation failures without disturbing the
        // started one.
        SocialManager broken = new SocialManager();
        // java.lang.Object loads as a class but is not a ShareProvider, and validateModule reports
        // it by name.
        broken.shareManager.initShareProvider(JsonParser.parseString("{\"shareProviderClass\":\"java.lang.Object\"}").getAsJsonObject());
        assertTrue(broken.validateModule().toString().contains("java.lang.Object is not a subclass of ShareProvider"));
        // The added entry changes the config that broken.loginManager.init reads next; type 1234
        // matches no login platform.
        ZenConfigManager.getInstance().getConfig(SDKModule.ModuleType.ZENSocial).getAsJsonObject("login_config")
                .getAsJsonArray("platforms").add(JsonParser.parseString("{\"type\":1234}"));
        broken.loginManager.init(game);
        assertTrue(broken.validateModule().toString().contains("loginManager unknown platform: 1234"));
    }

    @Test
    public void shareFromGameEndsInShareListener() throws Exception {
        final List<String> results = new ArrayList<>();
        SocialManager.getInstance().getShareManager().setShareListener(new ShareListener() {
            @Override public void shareSuccessCallback() { results.add("success"); }
            @Override public void shareFailedCallback() { results.add("failed"); }
        });
        // The listener runs every task inline on the calling thread, so bridge calls do their work
        // before returning.
        TortaNix.Initialize(game, new ZenGameListener() {
            @Override public FrameLayout getFrameLayout() { return null; }
            @Override public void runOnJavaThread(Runnable runnable) { runnable.run(); }
            @Override public void runOnGLThread(Runnable runnable) { runnable.run(); }
        }, null);
        File image = new File(game.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // No platform is installed yet, so the first share reports failed.
        ZenSocialCocosWrapper.shareToPlatform(5, "content", image.getPath());
        assertEquals(Collections.singletonList("failed"), results);
        // A share asks only for the storage it reads the image from.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);

        // With WEIXIN, WEIXIN_CIRCLE and WEIXIN_FAVORITE installed, platforms 1, 2 and 3 succeed
        // while 0 and 4 fail. Their results are appended after the first failure.
        UMShareAPI.setInstalledPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE);
        ZenSocialCocosWrapper.shareToPlatform(1, "content", image.getPath());
        // The four-argument overload also passes a subject.
        ZenSocialCocosWrapper.shareToPlatform(2, "subject", "content", image.getPath());
        ZenSocialCocosWrapper.shareToPlatform(3, "content", image.getPath());
        ZenSocialCocosWrapper.shareToPlatform(0, "content", image.getPath());
        ZenSocialCocosWrapper.shareToPlatform(4, "content", image.getPath());
        // Idled so that results delivered through the main looper are in before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed", "success", "success", "success", "failed", "failed"), results);
    }

    @Test
    public void shareQueriesAnswerPerPlatform() {
        // With only QQ installed, platform 4 is installed and supported, 0 is not installed and 1
        // is not supported. The unknown 99 answers false instead of throwing.
        UMShareAPI.setInstalledPlatforms(SHARE_MEDIA.QQ);
        assertTrue(ZenSocialCocosWrapper.isInstall(4));
        assertTrue(ZenSocialCocosWrapper.isSupport(4));
        assertFalse(ZenSocialCocosWrapper.isInstall(0));
        assertFalse(ZenSocialCocosWrapper.isSupport(1));
        assertFalse(ZenSocialCocosWrapper.isInstall(99));
    }

    @Test
    public void loginManagerAnswersThroughConfiguredInstances() {
        LoginManager login = SocialManager.getInstance().getLoginManager();
        final List<String> answers = new ArrayList<>();
        SocialCallback callback = (success, message) -> answers.add(success + ":" + message);

        // login returns true because the platform exists, although sign-in fails and the callback
        // gets false with a message.
        assertTrue(login.login(1003, callback, game));
        assertFalse(login.isLoggedIn(1003));
        // Makes the next login succeed as user u1.
        FacebookLoginInstance.setSignInUser("u1");
        assertTrue(login.login(1003, callback, game));
        assertTrue(login.isLoggedIn(1003));
        assertEquals("u1", login.getUserId(1003));
        assertEquals("{\"userId\":\"u1\"}", login.getLoginData(1003));
        // Both answer through the callback: the login data, then an empty friends array.
        login.getUserInfo(1003, callback);
        login.getFriendsInfo(1003, callback);
        assertEquals(Arrays.asList("false:Facebook is not available", "true:u1", "true:{\"userId\":\"u1\"}", "true:[]"), answers);
        login.logout(1003);
        assertFalse(login.isLoggedIn(1003));

        // Type 5 has no login instance, so login returns false and the getters return null.
        assertFalse(login.login(5, callback, game));
        assertFalse(login.isLoggedIn(5));
        assertNull(login.getUserId(5));
        assertNull(login.getLoginData(5));
    }

    @Test
    public void debugScreensShowLoginShareAndCnShare() throws Exception {
        LoginInstance facebook = SocialManager.getInstance().getLoginManager().getLoginInstance(1003);
        FacebookLoginInstance.setSignInUser("u1");

        // Starts SocialDebugActivity from the game activity, and the test builds it from the
        // captured intent.
        ZenSocialCocosWrapper.showDebugView();
        Intent intent = shadowOf(game).getNextStartedActivity();
        SocialDebugActivity debug = Robolectric.buildActivity(SocialDebugActivity.class, intent).setup().get();
        ListView list = debug.findViewById(R.id.list_login_debug);
        // One row, for the only login instance that validation accepted.
        assertEquals(1, list.getAdapter().getCount());

        // "Open" on the Facebook row: the detail screen lists the instance's properties and follows its state.
        SocialManager.getInstance().getLoginManager().getDebugItems().get(0).action.call(list, debug);
        shadowOf(Looper.getMainLooper()).idle();
        ListView details = debug.findViewById(R.id.list_detail_items);
        assertEquals(1, details.getAdapter().getCount());
        // The adapter reference is kept, so a change of state shows up as a new adapter.
        Object before = details.getAdapter();
        facebook.login((success, message) -> { }, debug);
        shadowOf(Looper.getMainLooper()).idle();
        // Logging in replaced the detail adapter, which shows the screen follows the instance's
        // state.
        assertTrue(details.getAdapter() != before);

        // Switches tabs by button text; each click idles the main looper before the next line
        // runs.
        click(debug, "Login list");
        click(debug, "Share config");
        TextView config = debug.findViewById(R.id.share_config);
        assertTrue(config.getText().toString().contains("com.velsavan.social.cn.UMengShareProvider"));

        debug.findViewById(R.id.share_debug).performClick();
        Intent cnIntent = shadowOf(debug).getNextStartedActivity();
        assertEquals(CNShareDebugActivity.class.getName(), cnIntent.getComponent().getClassName());

        // Set before the CN screen is built, so its install texts reflect QQ only.
        UMShareAPI.setInstalledPlatforms(SHARE_MEDIA.QQ);
        CNShareDebugActivity cn = Robolectric.buildActivity(CNShareDebugActivity.class, cnIntent).setup().get();
        assertEquals("已安装/支持", ((TextView) cn.findViewById(com.velsavan.social.cn.R.id.qq_desc)).getText().toString());
        assertEquals("未安装/不支持", ((TextView) cn.findViewById(com.velsavan.social.cn.R.id.sina_desc)).getText().toString());
        assertTrue(((TextView) cn.findViewById(com.velsavan.social.cn.R.id.social_config)).getText().toString().contains("\"share_config\": {"));
        click(cn, "QQ");
        click(cn, "Sina");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shares = new ArrayList<>();
        // Share outcomes from the CN screen are read from the log, keeping only the two result
        // messages under the ZSOCIAL: tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZSOCIAL:")) {
            if (item.msg.equals("Share success") || item.msg.equals("Share failed")) {
                shares.add(item.msg);
            }
        }
        // QQ is installed and succeeds; Sina is not installed and fails.
        assertEquals(Arrays.asList("Share success", "Share failed"), shares);
        click(cn, "Close");
        assertTrue(cn.isFinishing());
    }

    /**
     * findViewsWithText matches text fragments without regard to case. The exact-text check stops
     * a search for "Login" from also hitting "Login list". Every exact match is clicked, then the
     * main looper is idled.
     */
    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
