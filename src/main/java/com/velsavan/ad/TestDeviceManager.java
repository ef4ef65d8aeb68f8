/*
 * Keeps a set of test device ids, loaded once from the ad preferences when the singleton is built
 * and written back in full after each add or remove. It also turns the set into debug-list rows
 * whose Remove action deletes the id, saves, and asks the debug view to refresh.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.core.LogTool;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class TestDeviceManager {
    public static final String AD_KEY_TEST_DEVICE = "ad_test_device";

    private final Set<String> testDeviceSet;

    /**
     * The holder class builds the instance when it is first used, and that is when the stored ids
     * are read.
     */
    public static TestDeviceManager getInstance(){return TestDeviceManager.InstanceHolder.getInstance();}

    private Set<String> getLocalStoredTestDevices(){
        // Returns an empty set when nothing is stored yet, so testDeviceSet starts out non-null.
        // A copy: Android writes nothing back when it is handed the same instance it returned.
        return new HashSet<>(AdConfigManager.getInstance().getAdPreferences().getStringSet(AD_KEY_TEST_DEVICE, new HashSet<>()));
    }

    private synchronized void setLocalStoredTestDevices() {
        SharedPreferences.Editor editor = AdConfigManager.getInstance().getAdPreferences().edit();
        if (editor == null){return;}
        // Writes the whole current set under one key; commit() writes synchronously on the calling
        // thread.
        editor.putStringSet(AD_KEY_TEST_DEVICE,testDeviceSet);
        editor.commit();
    }

    public void addTestDevice(String mobileId){
        synchronized (testDeviceSet){
            // A duplicate id leaves the set unchanged but is still saved again.
            testDeviceSet.add(mobileId);
            setLocalStoredTestDevices();
        }
    }

    public List<ZenListProperty> getDebugTestDeviceList(){
        List<ZenListProperty>  result = new ArrayList<>();
        for(String deviceId: testDeviceSet){
            // Each row shows the device id with a Remove action that works on the shared set, so
            // the list must be rebuilt after the RefreshDebugViewMessage it posts.
            result.add(new ZenListProperty(deviceId, "Remove", new ZenCallable<View, Activity>() {
                @Override
                public Object call(View object, Activity param) throws Exception {
                    testDeviceSet.remove(deviceId);
                    setLocalStoredTestDevices();
                    EventBus.getDefault().post(new RefreshDebugViewMessage());
                    return null;
                }
            }));
        }
        return result;
    }

    public List<String> getTestDeviceList(){
        // Returns a copy, so callers can't change the stored set through it.
        return new ArrayList<String>(testDeviceSet);
    }

    public void removeTestDevice(String mobileId){
        synchronized (testDeviceSet){
            testDeviceSet.remove(mobileId);
            setLocalStoredTestDevices();
        }
    }

    public static class InstanceHolder {
        public final static TestDeviceManager instance = new TestDeviceManager();

        public static TestDeviceManager getInstance(){
            return InstanceHolder.instance;
        }
    }

    private TestDeviceManager(){
        testDeviceSet = getLocalStoredTestDevices();
        if(testDeviceSet == null || testDeviceSet.isEmpty()) {
            LogTool.d("ZAD:", "Test device list is empty.");
        }
    }
}
