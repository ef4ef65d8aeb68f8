/*
 * Routes payment requests to a WeChat or Alipay handler chosen by PayType and handles game updates
 * through TapUpdate. init builds one handler per type, fills m_pays and sets m_Init from the
 * handlers' own init results. pay looks up the handler and hands it the request data; a type with
 * no handler is reported at once as PAY_FAIL. getPay is also used by the WeChat entry activity to
 * find the same WxPay instance. tryUpdate asks TapUpdate to update the game, and if that is
 * cancelled it opens the given URL with an ACTION_VIEW intent.
 */
package com.tortanix.channel.protocol;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;
import com.tortanix.channel.framework.BuilderData;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelProtocol;
import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.PayType;
import com.tortanix.channel.protocol.pay.AliPay;
import com.tortanix.channel.protocol.pay.BasePay;
import com.tortanix.channel.protocol.pay.WxPay;

import java.util.HashMap;
import java.util.Map;

public class OfficialProtocol extends ChannelProtocol {
    /**
     * Filled only in init. Before that, getPay returns null for every type, so pay reports
     * PAY_FAIL.
     */
    Map<PayType, BasePay> m_pays = new HashMap<>();

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        WxPay wxPay = new WxPay(activity);
        AliPay aliPay = new AliPay(activity);
        m_pays.put(PayType.WeiXin, wxPay);
        m_pays.put(PayType.AliPay, aliPay);
        // With && the Alipay init runs only if the WeChat init returned true. Both shown init
        // methods return true, so m_Init is set even when WeChat has no app id configured.
        if(wxPay.init() && aliPay.init())
        {
            m_Init = true;
        }
    }

    @Override
    public void pay(PayType type, Map<String, String> payData) {
        BasePay basePay = getPay(type);
        if(basePay != null)
        {
            basePay.pay(payData);
        }
        else
        {
            // The failure report carries only a message, with no order id.
            ChannelManager.getInstance().onPayFinish(type, ChannelResult.PAY_FAIL, new BuilderData().setMsg("base pay is null"));
        }
    }

    /**
     * Returns null for any type that has no registered handler.
     */
    public BasePay getPay(PayType type)
    {
        if(this.m_pays.containsKey(type))
        {
            return this.m_pays.get(type);
        }
        return null;
    }

    @Override
    public void tryUpdate(final String url) {
        TapUpdate.updateGame(m_Activity, new TapUpdateCallback() {
            @Override
            public void onCancel() {
                // The URL is used only in the cancel path, handing it to whatever app can view it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                m_Activity.startActivity(intent);
            }
        });
    }
}
