/*
 * Runs an Alipay payment on a new background thread and turns the SDK's result map into a
 * ChannelManager.onPayFinish call. The status "9000" takes the success path: the result JSON is
 * parsed for the merchant and Alipay order numbers and reported as PAY_VERIFY for later checking.
 * "6001" is reported as PAY_CANCEL, and any other status as PAY_FAIL with the status as its error
 * code. Reports come from the worker thread, not from the caller's thread.
 */
package com.tortanix.channel.protocol.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tortanix.channel.framework.BuilderData;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.PayType;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay extends BasePay {

    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    public AliPay(Activity activity) {
        super(activity);
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public PayType getPayType() {
        return PayType.AliPay;
    }

    @Override
    public void pay(final Map<String, String> params) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // signData is passed unchanged to payV2. orderId is only used in the cancel
                    // and failure reports, because success takes its order id from the response.
                    String payParams = params.get("signData");
                    String orderId = params.get("orderId");
                    PayTask alipay = new PayTask(m_Activity);
                    Map<String, String> result = alipay.payV2(payParams, true);
                    // If the result map has no resultStatus key, no result is reported at all.
                    if (result.containsKey("resultStatus")) {
                        String resultStatus = result.get("resultStatus");
                        String resultTips = "";
                        if (TextUtils.equals(resultStatus, "9000")) {
                            if (result.containsKey("result")) {
                                resultTips = result.get("result");
                            }

                            // An absent "result" leaves resultTips as "", which fails to parse and
                            // becomes PAY_FAIL here. A missing key inside the response also lands
                            // here.
                            try {
                                JSONObject resultJson = new JSONObject(resultTips);
                                JSONObject orderInfoJson = (JSONObject) resultJson.get("alipay_trade_app_pay_response");
                                String productOrderid = (String) orderInfoJson.get("out_trade_no");
                                String paytradeOrderId = (String) orderInfoJson.get("trade_no");
                                // For example, out_trade_no "A1" and trade_no "T9" become orderId
                                // "A1" and transactionId "T9".
                                ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_VERIFY, new BuilderData().setTransactionId(paytradeOrderId).setOrderId(productOrderid));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_FAIL, new BuilderData().setMsg(e.getMessage()));
                            }
                        } else {
                            // On non-success statuses the memo text becomes the reported message.
                            if (result.containsKey("memo")) {
                                resultTips = result.get("memo");
                            }
                            if (TextUtils.equals(resultStatus, "6001")) {
                                ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_CANCEL, new BuilderData().setMsg(resultTips).setOrderId(orderId));
                            } else {
                                ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_FAIL, new BuilderData().setMsg(resultTips).setErrorCode(resultStatus).setOrderId(orderId));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches any other error, such as a failed cast of the JSON values. It
                    // reports only e.toString(), without the order id.
                    ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_FAIL, new BuilderData().setMsg(e.toString()));
                }
            }
        };
        // Each call starts its own thread, so two overlapping pay calls run two payments at the
        // same time.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
