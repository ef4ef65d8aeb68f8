/*
 * Activity that WeChat opens to deliver payment results. onCreate finds the WxPay handler through
 * the current OfficialProtocol, then creates a WeChat API with the same app id. It passes the
 * launching intent to handleIntent, which calls back onReq or onResp. onResp maps the payment
 * error code to PAY_VERIFY, PAY_CANCEL or PAY_FAIL and reports it through ChannelManager. The
 * activity finishes after any response, and onNewIntent handles a later intent if the activity is
 * reused.
 */
package com.tortanix.channel.protocol.pay.extra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortanix.channel.framework.BuilderData;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelProtocol;
import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.PayType;
import com.tortanix.channel.protocol.OfficialProtocol;
import com.tortanix.channel.protocol.pay.BasePay;
import com.tortanix.channel.protocol.pay.WxPay;

public class WXPayBaseEntryActivity extends Activity implements IWXAPIEventHandler {
    private final String TAG = "WxPay";

    private IWXAPI m_Api;
    private WxPay m_Pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChannelProtocol basePro = ChannelManager.getInstance().getProtocol();
        if(basePro != null)
        {
            // The current protocol must be an OfficialProtocol; any other protocol makes this cast
            // throw.
            OfficialProtocol officialProtocol = (OfficialProtocol)basePro;
            if(officialProtocol != null)
            {
                BasePay wxPay = officialProtocol.getPay(PayType.WeiXin);
                if(wxPay != null)
                {
                    m_Pay = (WxPay)wxPay;
                }
            }
        }
        // Without a WxPay or a configured app id, the intent is not handled, no result is
        // reported and the activity finishes.
        if(m_Pay != null && !TextUtils.isEmpty(m_Pay.getWxAppId())) {
            // The app id must match the one WxPay registered with.
            m_Api = WXAPIFactory.createWXAPI(this, m_Pay.getWxAppId());
            m_Api.handleIntent(this.getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return the newest intent instead of the one that first created
        // the activity.
        setIntent(intent);
        // m_Api is null when onCreate finished without handling, so a late intent is then ignored.
        if (m_Api != null) {
            m_Api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are only logged, and the activity does not finish for them.
        Log.d(TAG,baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type report nothing but still close the activity.
        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            PayResp payResp = (PayResp)baseResp;
            if(baseResp.errCode == BaseResp.ErrCode.ERR_OK)
            {
                // The order id comes back from extData, so the order WxPay sent as "X1" is
                // reported as "X1".
                ChannelManager.getInstance().onPayFinish(m_Pay.getPayType(), ChannelResult.PAY_VERIFY, new BuilderData().setOrderId(payResp.extData));
            }
            else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
            {
                // A null errStr is replaced by "user cancel".
                ChannelManager.getInstance().onPayFinish(m_Pay.getPayType(), ChannelResult.PAY_CANCEL, new BuilderData().setMsg(baseResp.errStr == null ? "user cancel" : baseResp.errStr).setOrderId(payResp.extData));
            }
            else
            {
                // The error code is turned into a string, so -1 becomes "-1". This report carries
                // no order id.
                ChannelManager.getInstance().onPayFinish(m_Pay.getPayType(), ChannelResult.PAY_FAIL, new BuilderData().setErrorCode("" + baseResp.errCode).setMsg(baseResp.errStr == null ? "failed" : baseResp.errStr));
            }
        }
        // Runs after every response so the activity does not stay in front of the game.
        finish();
    }
}
