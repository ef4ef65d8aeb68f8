/*
 * Base class for channel integrations that ChannelManager creates by reflection and drives.
 * Subclasses must implement pay; the other hooks do nothing by default. callFunction and its
 * variants call methods by name through ChannelWrapper.callFunctionObject, and isSupportFunction
 * lets callers check a name first. Subclasses set m_Init and m_IsLogin; checkInit and isLogin
 * report those flags.
 */
package com.tortanix.channel.framework;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ChannelProtocol {
    protected Activity m_Activity;
    protected boolean m_Init = false;
    protected boolean m_IsLogin = false;

    /**
     * A non-empty sub-channel name takes priority over the channel name.
     */
    public String getChannelName() {
        String subName = ChannelWrapper.getChannelInfo().getSubChannelName();
        if (TextUtils.isEmpty(subName)) {
            return ChannelWrapper.getChannelInfo().getChannelName();
        }
        return subName;
    }

    /**
     * m_Activity is only assigned here, so a subclass override that skips super.init leaves it
     * null.
     */
    public void init(Activity activity) {
        m_Activity = activity;
    }

    public void initApplication(Application application) {

    }

    public void enterMain() {

    }

    /**
     * Reports the current m_Init flag through the listener and does not start initialization
     * itself.
     */
    public void checkInit() {
        if (m_Init) {
            ChannelManager.getInstance().onInitFinish(ChannelResult.INIT_SUCCESS, new BuilderData().setMsg("init success"));
        } else {
            ChannelManager.getInstance().onInitFinish(ChannelResult.INIT_FAIL, new BuilderData().setMsg("init fail"));
        }
    }

    /**
     * Searches public methods, including inherited ones such as pay or toString, by name only.
     * Because parameter types are ignored, true does not show which overload exists.
     */
    public boolean isSupportFunction(String functionName) {
        Method[] methods = this.getClass().getMethods();

        for (int i = 0; i < methods.length; ++i) {
            if (methods[i].getName().equals(functionName)) {
                return true;
            }
        }

        return false;
    }

    public void callFunction(String functionName) {
        ChannelWrapper.callFunctionObject(this, functionName, null, null);
    }

    /**
     * The JSON string is converted to a map and passed with Map.class as the parameter type, so
     * the target method must take a single Map.
     */
    public void callFunctionMap(String functionName, String params) {
        callFunctionMap(functionName, Utils.jsonStrToMap(params));
    }

    public void callFunctionMap(String functionName, Map<String, String> params) {
        ChannelWrapper.callFunctionObject(this, functionName, Map.class, params);
    }

    public Object callFunctionReturn(String functionName) {
        return ChannelWrapper.callFunctionObject(this, functionName, null, null);
    }

    public boolean isLogin() {
        return m_IsLogin;
    }

    public abstract void pay(PayType payType, Map<String, String> payParams);

    public void logout() {
        m_IsLogin = false;
    }
    public  void  requestProducts(String[] mSkuArray){
    }

    public  void consume(final String purchaseToken){

    }

    public void  getUnverifiedReceiptList(){

    }

    public void tryUpdate(String gameIGCPath) {
    }
}
