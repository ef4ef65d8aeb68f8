/*
 * Builds a registry of per-platform login implementations from the social configuration and routes
 * every login, query and activity-result call to the one registered for the requested platform.
 * init reads the module config from ZenConfigManager, falling back to social_config.json. For each
 * entry under login_config.platforms it creates the class named in that entry by reflection,
 * registers it and initialises it with that entry. Every public call converts its int type with
 * LoginPlatform.fromInt and looks the platform up in loginInstances, so calls made before init, or
 * for platforms that failed to load, only log an error and return null, false or nothing. Problems
 * met during init collect in initResult and are handed out through validateModule.
 */
package com.velsavan.social.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenConfigManager;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.R;
import com.velsavan.social.SocialConstant.LoginPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {
    /**
     * Holds at most one instance per platform, because registerLoginInstance keeps the first
     * instance registered for a key and never replaces it.
     */
    public Map<LoginPlatform,LoginInstance> loginInstances = new HashMap<>();
    public JsonObject config;
    /**
     * Gathers every issue found by init. It is created with the manager and never reset, so
     * running init twice adds the second run's issues to the first's.
     */
    public ZenModuleValidationResult initResult = new ZenModuleValidationResult();

    /**
     * Keys the instance by its own getPlatform, not by any configured type. A null instance is the
     * only case that returns false. A duplicate platform logs a warning and still returns true
     * while the earlier instance stays registered, so the result does not tell a duplicate from a
     * fresh registration.
     */
    public final boolean registerLoginInstance(LoginInstance loginInstance){
        if (loginInstance != null){
            if (loginInstances.containsKey(loginInstance.getPlatform())){
                LogTool.w("ZSOCIAL:", "duplicate register login instance: %s", loginInstance.getPlatform().toString());
                return true;
            }

            loginInstances.put(loginInstance.getPlatform(), loginInstance);
            LogTool.i("ZSOCIAL:", "login instance %s registered.", loginInstance.getPlatform().toString());
            return true;
        }

        LogTool.e("ZSOCIAL:", "LoginManager.registerLoginInstance failed, invalid loginInstance passed in.");
        return false;
    }

    public JsonObject getConfig(){ return this.config; }

    /**
     * Builds one debug row per registered platform, titled with the platform name. The isLoggedIn
     * text is read once while the list is built, so the row does not follow later login changes.
     * The row's callable expects a View inside a navigation host as its first argument, and opens
     * the login detail screen with the platform's int value under loginType.
     */
    public List<ZenListProperty> getDebugItems(){
        List<ZenListProperty> retVal = new ArrayList<>();

        for (final Map.Entry<LoginPlatform,LoginInstance> entry : loginInstances.entrySet()){
            retVal.add(new ZenListProperty(
                        entry.getKey().toString(),
                        "isLoggedIn: " + entry.getValue().isLoggedIn(),
                        "Open",
                        new ZenCallable() {
                            @Override
                            public Object call(Object viewArg, Object activityArg) {
                                View view = (View) viewArg;
                                Activity activity = (Activity) activityArg;

                                LoginInstance loginInstance = entry.getValue();
                                LogTool.i("ZSOCIAL:", "edit: login instance %s", loginInstance.toString());
                                Bundle data = new Bundle();
                                data.putInt("loginType", loginInstance.getPlatform().getValue());
                                Navigation.findNavController(view).navigate(R.id.fragment_login_detail, data);
                                return null;
                            }
                        }
                    )
            );
        }

        return retVal;
    }

    /**
     * Hands the request to the instance's getSns helper. Each of the three guards below logs and
     * returns without calling the callback, so a caller waiting on it gets no reply when the
     * platform is unregistered, the callback is null or getSns is null.
     */
    public void getFriendsInfo(int type, SocialCallback callback){
        LoginPlatform platform = LoginPlatform.fromInt(type);
        LoginInstance loginInstance = getLoginInstance(type);

        if (loginInstance == null){
            LogTool.e("ZSOCIAL:", "getFriendsInfo failed because " + platform + " not init.");
            return;
        }

        if (callback == null){
            LogTool.e("ZSOCIAL:", "getFriendsInfo failed because callback is empty.");
            return;
        }

        if (loginInstance.getSns() == null){
            LogTool.e("ZSOCIAL:", "getFriendsInfo failed because platform not support.");
            return;
        }

        loginInstance.getSns().getFriendsInfo(callback);
    }

    /**
     * Returns null when the platform is not registered, and a null from the instance itself looks
     * the same to callers; getUserId follows the same rule.
     */
    public String getLoginData(int type){
        LoginPlatform platform = LoginPlatform.fromInt(type);
        LoginInstance loginInstance = getLoginInstance(type);

        if (loginInstance == null) {
            LogTool.e("ZSOCIAL:", "getLoginData failed because " + platform + " not init.");
            return null;
        }

        return loginInstance.getLoginData();
    }

    public LoginInstance getLoginInstance(int type){
        LoginPlatform platform = LoginPlatform.fromInt(type);
        if (loginInstances.containsKey(platform)){
            return loginInstances.get(platform);
        }

        return null;
    }

    public String getUserId(int type){
        LoginPlatform platform = LoginPlatform.fromInt(type);
        LoginInstance loginInstance = getLoginInstance(type);

        if (loginInstance == null) {
            LogTool.e("ZSOCIAL:", "getUserId failed because " + platform + " not init.");
            return null;
        }

        return loginInstance.getUserId();
    }

    /**
     * Runs the same three guards as getFriendsInfo, in the same order, and likewise leaves the
     * callback uncalled when any of them fails.
     */
    public void getUserInfo(int type, SocialCallback callback){
        LoginPlatform platform = LoginPlatform.fromInt(type);
        LoginInstance loginInstance = getLoginInstance(type);

        if (loginInstance == null) {
            LogTool.e("ZSOCIAL:", "getUserInfo failed because " + platform + " not init.");
            return;
        }

        if (callback == null){
            LogTool.e("ZSOCIAL:", "getUserInfo failed because callback is empty.");
            return;
        }

        if (loginInstance.getSns() == null){
            LogTool.e("ZSOCIAL:", "getUserInfo failed because platform not support.");
            return;
        }

        loginInstance.getSns().getUserInfo(callback);
    }

    /**
     * Any exception inside the try stops the loop at that entry: a missing key, an unknown class
     * name or a class that is not a LoginInstance are examples. Instances from earlier entries
     * stay registered, later entries are never read, and one issue with the exception message is
     * recorded.
     */
    public void init(Context context){
        try {
            config = ZenConfigManager.getInstance().getConfig(SDKModule.ModuleType.ZENSocial);
            if (config == null || config.size() == 0){
                LogTool.e("ZSOCIAL:", "Load login config from social_config.json file.");
                config = ZenConfigManager.loadConfigFromFile("social_config.json");
            }

            if (config == null || config.size() == 0){
                LogTool.e("ZSOCIAL:", "LoginManager init failed : login config is empty.");
                initResult.addIssue("LoginManager init Exception", "login config is empty.");
                return;
            }

            // Expects login_config.platforms to be an array of objects, each with an int type and
            // a string class; a missing key makes get return null and the chained call throws into
            // the catch below.
            JsonArray loginConfigs = config.get("login_config").getAsJsonObject()
                    .get("platforms").getAsJsonArray();
            for (int i=0; i < loginConfigs.size(); i++){
                JsonObject loginConfig = loginConfigs.get(i).getAsJsonObject();
                int loginType = loginConfig.get("type").getAsInt();
                LoginPlatform platform = LoginPlatform.fromInt(loginType);
                // Entries whose type maps to Unkonwn are recorded and skipped before any class is
                // loaded, and the loop goes on.
                if (platform == LoginPlatform.Unkonwn){
                    LogTool.e("ZSOCIAL:", "Unkonwn login platform: %s", loginConfig.toString());
                    initResult.addIssue(
                            String.format("loginManager unknown platform: %d", loginType),
                            String.format("Unknown login platform: %s", loginConfig.toString())
                    );
                    continue;
                }

                if (loginConfig.has("class") && loginConfig.get("class").isJsonPrimitive()){
                    // The login implementation is created by reflection from its configured class name.
                    String classPath = loginConfig.get("class").getAsString();
                    Class<?> loginInstanceClass = Class.forName(classPath);

                    // newInstance needs a public no-argument constructor; a class that is not a
                    // LoginInstance fails this cast and lands in the catch.
                    LoginInstance loginInstance = (LoginInstance) loginInstanceClass.newInstance();
                    if (registerLoginInstance(loginInstance)){
                        // Looks up the configured platform, not the new object's getPlatform. The
                        // new object is initialised only when its getPlatform equals the
                        // configured type and that key was free. Otherwise whatever instance
                        // already holds the key gets this entry's init, and nothing is initialised
                        // when the key is empty.
                        if (loginInstances.get(platform) != null){
                            loginInstances.get(platform).init(context, loginConfig);
                            LogTool.i("ZSOCIAL:", "init login instance for platform: %s", platform.toString());
                        }
                    }else{
                        initResult.addIssue(
                                String.format("Failed to register login instance for class: %s", classPath),
                                "register LoginInstance failed."
                        );
                    }
                }else{
                    LogTool.e("ZSOCIAL:", String.format("Invalid login config, expecting .class field in: %s", loginConfig.toString()));
                    initResult.addIssue(
                            String.format("platform: %d missing .class field in config", platform.getValue()),
                            String.format("Invalid login config, expecting .class field in: %s", loginConfig.toString())
                    );
                }
            }
            LogTool.i("ZSOCIAL:", "LoginManager init finished.");
        }catch (Exception e){
            LogTool.e("ZSOCIAL:", "LoginManager init failed : " + e.getLocalizedMessage());
            initResult.addIssue("LoginManager init failed", e.getLocalizedMessage());
        }
    }

    /**
     * Returns false both for an unregistered platform and for a logged-out one, so the result does
     * not separate the two.
     */
    public boolean isLoggedIn(int type){
        LoginPlatform platform = LoginPlatform.fromInt(type);
        LoginInstance loginInstance = getLoginInstance(type);

        if (loginInstance == null) {
            LogTool.e("ZSOCIAL:", "Check isLoggedIn failed because " + platform + " not init.");
            return false;
        }

        boolean isLoggedIn = loginInstance.isLoggedIn();
        LogTool.i("ZSOCIAL:", platform + " logged in : " + isLoggedIn);
        return isLoggedIn;
    }

    public boolean isSupport(int type){
        LoginPlatform platform = LoginPlatform.fromInt(type);
        if (loginInstances.containsKey(platform)){
            LogTool.i("ZSOCIAL:", platform + " login is supported.");
            return true;
        }

        return false;
    }

    /**
     * True means the call was handed to the instance, not that login succeeded; the outcome
     * reaches the caller only through callback. False means no instance is registered, and the
     * callback is not called.
     */
    public boolean login(int type, SocialCallback callback, Activity activity){
        LoginInstance loginInstance = getLoginInstance(type);

        if (loginInstance == null){
            LogTool.e("ZSOCIAL:", "Failed to find login instance with key: %s", LoginPlatform.fromInt(type).toString());
            return false;
        }

        loginInstance.login(callback, activity);
        LogTool.d("ZSOCIAL:", "LoginManager, login for platform: %d", type);
        return true;
    }

    public void logout(int type){
        LoginPlatform platform = LoginPlatform.fromInt(type);
        LoginInstance loginInstance = getLoginInstance(type);

        if (loginInstance == null) {
            LogTool.e("ZSOCIAL:", "logout failed because " + platform + " not init.");
            return;
        }

        loginInstance.logout();
    }

    /**
     * Every registered instance receives every result whatever its request code, so each must skip
     * codes it did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        for (Map.Entry<LoginPlatform,LoginInstance> entry : loginInstances.entrySet()){
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showDebugView(Activity activity){
    }

    /**
     * initResult is set when the manager is built, so the null branch is taken only if the public
     * field was reassigned to null; otherwise all issues gathered so far are merged into result.
     */
    public void validateModule(ZenModuleValidationResult result){
        if (initResult == null){
            result.addIssue("no initResult exist.", "LoginManager is not initialized properly.");
        }else{
            result.mergeResult(initResult);
        }
    }
}
