/*
 * Runs on WeChat's broadcast and registers the id only when channel info is available.
 */
package com.tortanix.channel.protocol.pay.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortanix.channel.framework.ChannelWrapper;

/**
 * Registers the channel's WeChat app id with WeChat when WeChat asks for it by broadcast. The
 * receiver may run before the game, so it reads the channel info itself when it is not loaded.
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (ChannelWrapper.getChannelInfo() == null) {
                ChannelWrapper.analysisChannelInfo(context.getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If loading the channel info fails, the broadcast is dropped quietly and nothing is
            // registered.
            return;
        }
        // Reached only when channel info was already loaded or was just loaded without throwing. A
        // missing or empty wxAppId skips registration.
        String wxAppId = ChannelWrapper.getChannelInfo().getParam("wxAppId");
        if (!TextUtils.isEmpty(wxAppId)) {
            // The API is created with the receiver's context and the same id that registerApp then
            // registers.
            IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId);
            api.registerApp(wxAppId);
        }
    }
}
