/*
 * Receives results from the channel framework and routes them onward. Payment results (purchases,
 * consumption, product lists and unverified receipts) are parsed from JSON into ZenPayment data
 * objects and handed to the ZenPaymentChannelManager singleton. Init, login and game-service
 * results are escaped into a JavaScript call, which is evaluated on the GL thread through the
 * Cocos2dx bridge. Each JS call checks that its callback exists and logs a message otherwise.
 */
package com.ralrilia.cooking.madness;

import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.IChannelListener;
import com.tortanix.channel.framework.Utils;
import com.brilano.paymentsmall.ZenPaymentChannelManager;
import com.brilano.paymentsmall.ZenPaymentPurchaseData;
import com.brilano.paymentsmall.ZenPaymentSkuData;
import com.brilano.tortanix.TortaNix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ChannelCallBack implements IChannelListener {

    @Override
    public void onPayFinished(String storeName, int code, String data) {

        Map maps = Utils.jsonStrToMap(data);
        String errorCode = (String) maps.get("errorCode");
        String msg = (String) maps.get("msg");
        // Missing keys show up as "null": errorCode "1001" with msg "fail" gives "1001,fail", and
        // with neither key present the result is "null,null".
        String errorCodeAndMsg = errorCode + ',' + msg;
        ZenPaymentPurchaseData paymentData = getPaymentPurchaseData(storeName, data, maps);
        ZenPaymentChannelManager.getInstance().onPurchaseFinished(code, paymentData, errorCodeAndMsg);
    }

    @Override
    public void onConsume(int code, String consumeOrderId) {
        ZenPaymentChannelManager.getInstance().onConsume(code, consumeOrderId);
    }

    @Override
    public void onReceiveProducts(int code, String jsonData, String productStoreName) {
        List<Map<String, String>> listMaps = Utils.jsonStrToListMap(jsonData);
        List<ZenPaymentSkuData> skuDatas = new ArrayList<ZenPaymentSkuData>();
        // Each entry is read by the keys product_id, title, price, errorCode and priceNum; absent
        // keys become null fields.
        for (int i = 0; i < listMaps.size(); i++) {
            Map<String, String> maps = listMaps.get(i);
            ZenPaymentSkuData skuData = new ZenPaymentSkuData(maps.get("product_id"),
                    maps.get("title"),maps.get("price"),
                    maps.get("errorCode"), maps.get("priceNum"));
            skuDatas.add(skuData);
        }

        // Only PAY_GET_PRODUCTS_SUCCESS is mapped to 0 for the payment manager; every other code,
        // known or not, is passed through unchanged.
        ChannelResult channelResult = ChannelResult.forValue(code);
        if (channelResult != null && channelResult == ChannelResult.PAY_GET_PRODUCTS_SUCCESS) {
            code = 0;
        }
        ZenPaymentChannelManager.getInstance().onReceiveProducts(code, skuDatas, productStoreName);
    }

    @Override
    public void onInitFinished(final int errorCode, final String data) {
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before each quote would itself be doubled. For example, a"b becomes a\"b inside
        // the quoted JS argument.
        String message = data.replace("\\", "\\\\").replace("\"", "\\\"");
        // %s writes errorCode as decimal text, so JS receives it as a string.
        final String jsStr = String.format("if (onZenChannelInitFinished) onZenChannelInitFinished(\"%s\", \"%s\");" +
                " else cc.log(\"JS callback failed because onZenChannelInitFinished does not exist\");",
                errorCode, message);
        TortaNix.AsyncRunOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }
        });
    }

    @Override
    public void onLoginFinished(int code, final String data) {
        final String message = data.replace("\\", "\\\\").replace("\"", "\\\"");
        final String jsStr = String.format("if (onZenChannelLoginFinished) " +
                        "onZenChannelLoginFinished(\"%s\", \"%s\");" +
                        " else cc.log(\"JS callback failed because onZenChannelLoginFinished does not exist\");",
                code, message);
        TortaNix.AsyncRunOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }
        });
    }

    @Override
    public void onGameServiceCallBack(int code, final String data) {
        final String message = data.replace("\\", "\\\\").replace("\"", "\\\"");
        final String jsStr = String.format("if (onZenChannelGameServiceCallBack) " +
                        "onZenChannelGameServiceCallBack(\"%s\", \"%s\");" +
                        " else cc.log(\"JS callback failed because onZenChannelGameServiceCallBack does not exist\");",
                code, message);
        TortaNix.AsyncRunOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }
        });
    }

    @Override
    public void onUnverifiedReceiptProducts(String productStoreName, int code, String jsonData) {
        ChannelResult channelResult = ChannelResult.forValue(code);
        // Any other code is ignored, and the payment manager gets no list at all.
        if (channelResult != null && channelResult == ChannelResult.PAY_UNVERIFIED_RECEIPT_LIST) {
            List<Map<String, String>> listMaps = Utils.jsonStrToListMap(jsonData);
            List<ZenPaymentPurchaseData> purchaseDatas = new ArrayList<ZenPaymentPurchaseData>();
            for (int i = 0; i < listMaps.size(); i++) {
                Map<String, String> maps = listMaps.get(i);
                // Each receipt map is serialised back to JSON to serve as its extraData.
                ZenPaymentPurchaseData paymentData = getPaymentPurchaseData(productStoreName,
                        Utils.mapToJsonStr(maps), maps);
                purchaseDatas.add(paymentData);
            }

            ZenPaymentChannelManager.getInstance().onGetUnverifiedReceiptList(purchaseDatas, "");
        }


    }

    /**
     * Reads transactionId, productId and receipt from the parsed map and keeps the raw JSON as
     * extraData, so the whole payload travels with the purchase.
     */
    private ZenPaymentPurchaseData getPaymentPurchaseData(String storeName, String data, Map maps) {
        ZenPaymentPurchaseData paymentData = new ZenPaymentPurchaseData();
        paymentData.setPurchaseId((String) maps.get("transactionId"));
        paymentData.setProductId((String) maps.get("productId"));
        paymentData.setReceipt((String) maps.get("receipt"));
        paymentData.SetPayType(storeName);
        paymentData.setExtraData(data);
        return paymentData;
    }
}
