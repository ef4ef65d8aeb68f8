/*
 * Sends WeChat payment requests. init reads the app id from the channel parameters and, only if it
 * is present, creates and registers the WeChat API. pay parses signData as JSON, reads the order
 * id first and then checks, in order, that the API exists, WeChat is installed and its API level
 * supports payment. Each check that fails is reported at once with its own ChannelResult.
 * Otherwise pay registers again and sends a PayReq with the order id in extData. The final outcome
 * arrives later in WXPayBaseEntryActivity.onResp, which reads that extData back.
 */
package com.tortanix.channel.protocol.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortanix.channel.framework.BuilderData;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.ChannelWrapper;
import com.tortanix.channel.framework.PayType;

import java.util.Map;

import org.json.JSONObject;

public class WxPay extends BasePay {
    private final String TAG = "WxPay";

    /**
     * Key under which the channel info holds the WeChat app id; the entry activity also uses the
     * stored value through getWxAppId.
     */
    public static final String WX_APP_ID = "wxAppId";

    private String m_wxAppId;
    private IWXAPI m_wxApi;

    public WxPay(Activity activity) {
        super(activity);
    }

    @Override
    public boolean init() {
        // A null or empty id leaves m_wxApi null, yet init still returns true; pay then reports
        // PAY_INIT_FAIL.
        m_wxAppId = ChannelWrapper.getChannelInfo().getParam(WX_APP_ID);
        if(!TextUtils.isEmpty(m_wxAppId)) {
            m_wxApi = WXAPIFactory.createWXAPI(m_Activity, m_wxAppId);
            m_wxApi.registerApp(m_wxAppId);
        }
        return  true;
    }

    public String getWxAppId()
    {
        return m_wxAppId;
    }

    @Override
    public PayType getPayType() {
        return PayType.WeiXin;
    }

    @Override
    public void pay(Map<String, String> payData) {
        // Starts as "" so the catch block can report it even if parsing fails before the id is
        // read.
        String orderId = "";
        try {
            String payInfo = payData.get("signData");
            JSONObject payJson = new JSONObject(payInfo);
            // Read before any check so that every later failure report carries the order id.
            orderId = payJson.getString("orderid");

            // Without an app id init created no API, so nothing can be sent.
            if(m_wxApi == null)
            {
                ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_INIT_FAIL, new BuilderData().setMsg("init failed").setOrderId(orderId));
                return;
            }

            if(!m_wxApi.isWXAppInstalled())
            {
                ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_WX_NOT_INSTALLED, new BuilderData().setMsg("wx not installed").setOrderId(orderId));
                return;
            }

            // minimum WeChat API level that supports payment
            int wxAppSupportAPI = m_wxApi.getWXAppSupportAPI();
            // Build.PAY_SUPPORTED_SDK_INT comes from the WeChat SDK constants.
            if (wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT)
            {
                ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_WX_NOT_SUPPORT_PAY, new BuilderData().setMsg("wx not support pay").setOrderId(orderId));
                return;
            }

            // Registers again before each payment, and a false result is reported as PAY_FAIL with
            // "init failed".
            if(m_wxApi.registerApp(m_wxAppId))
            {
                PayReq req = new PayReq();
                // The request's appid comes from the server payload, not from m_wxAppId.
                req.appId = payJson.getString("appid");
                req.partnerId = payJson.getString("partnerid");
                req.prepayId = payJson.getString("prepayid");
                req.nonceStr = payJson.getString("noncestr");
                req.timeStamp = payJson.getString("timestamp");
                req.packageValue = payJson.getString("package");
                req.sign = payJson.getString("sign");
                // extData returns in PayResp.extData, which is how the entry activity learns which
                // order finished.
                req.extData = orderId;
                m_wxApi.sendReq(req);
            }
            else
            {
                ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_FAIL, new BuilderData().setMsg("init failed").setOrderId(orderId));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in this method, including a missing JSON field or absent signData,
            // reports PAY_FAIL with the error and the order id, if it was already read.
            ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_FAIL, new BuilderData().setMsg(e.toString()).setOrderId(orderId));
        }
    }


}
