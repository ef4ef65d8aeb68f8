/*
 * Prepares the channel framework when the process starts: channel info is parsed from the
 * application context, then the channel protocols are loaded.
 */
package com.ralrilia.cooking.madness;

import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelWrapper;
import com.tortanix.connect.ZenMultiDexApplication;

public class MainApplication extends ZenMultiDexApplication {

    private static String TAG = "CookingMadness_cn MainApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // A failed parse is only printed, so protocol loading still runs.
        try {
            ChannelWrapper.analysisChannelInfo(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ChannelManager.getInstance().loadProtocolsApplication(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ChannelWrapper.onTerminate();
    }
}
