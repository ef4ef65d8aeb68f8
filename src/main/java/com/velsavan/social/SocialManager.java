/*
 * SDK module for social features that owns one LoginManager and one ShareManager and passes
 * lifecycle work to both. It registers under ModuleType.ZENSocial through getOrCreateModuleByType,
 * names TKManager as its only dependency, and reports the SDK version as its own. When the host
 * activity is created, both managers' init is posted to the SDK handler instead of run inline.
 * Activity results and validation go to both managers, login first, and both write into one shared
 * validation result.
 */
package com.velsavan.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.social.login.LoginManager;
import com.velsavan.social.share.ShareManager;
import com.velsavan.social.ui.SocialDebugActivity;
import com.velsavan.tracking.manager.TKManager;

import java.util.ArrayList;
import java.util.List;

public class SocialManager extends SDKModule {

    public LoginManager loginManager = new LoginManager();

    public ShareManager shareManager = new ShareManager();

    /**
     * The handler is taken from ZenApp when the module is constructed, so the managers' init runs
     * on whatever thread that handler serves.
     */
    public Handler handler = ZenApp.INSTANCE.getSDKHandler();

    public static SocialManager getInstance() {
        return getOrCreateModuleByType(ModuleType.ZENSocial, SocialManager.class);
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENSocial;
    }

    @Override
    public String getModuleVersion() {
        return ZenApp.getSdkVersion();
    }

    @Override
    public List<Class<? extends SDKModule>> getDependencies() {
        List<Class<? extends SDKModule>> list = new ArrayList<>();
        list.add(TKManager.class);
        return list;
    }

    @Override
    public void showDebugView(Activity activity) {
        activity.startActivity(new Intent(activity, SocialDebugActivity.class));
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        ZenModuleValidationResult result = new ZenModuleValidationResult();
        loginManager.validateModule(result);
        shareManager.validateModule(result);
        return result;
    }

    public boolean isProduction() {
        return ZenApp.INSTANCE.isProduction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login sees each result before share, and both receive every request code whatever its
        // source.
        if (loginManager != null) {
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void initOnActivityCreated(final Activity activity) {
        super.initOnActivityCreated(activity);
        // Posting defers init, so the managers may not be initialised yet when
        // initOnActivityCreated returns.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                loginManager.init(activity);
                shareManager.init(activity);
            }
        });
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    /**
     * Opens the application-level private file named by ZSOCIAL_LOCAL_SETTING, so every caller
     * gets the same store whichever activity is current.
     */
    public SharedPreferences getSocialPreferences() {
        return ZenApp.INSTANCE.getApplication().getSharedPreferences(SocialConstant.ZSOCIAL_LOCAL_SETTING, Context.MODE_PRIVATE);
    }
}
