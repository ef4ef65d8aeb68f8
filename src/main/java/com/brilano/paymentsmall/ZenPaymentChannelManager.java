/*
 * Routes payments between the scripts and one store channel. The config step builds channels by
 * reflection and keeps only the selected one in the singleton. The static request methods look
 * that channel up, and when none was selected they drop the request with an error log. Answers
 * travel the other way: a channel calls the instance on* methods, which serialize their data with
 * Gson and pass a script function name plus string arguments to callGame, which evaluates them
 * later on the GL thread. AddPaymentChannelsFromConfig must run before any request, or the
 * requests are dropped.
 */
package com.brilano.paymentsmall;

import android.util.Log;

import com.brilano.tortanix.TortaNix;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Store-independent payments: builds the channels of its config, takes the game's requests
 * (static methods, called from the scripts) to the selected channel, and hands the channel's
 * answers to the scripts as onZenPayment* calls on the GL thread.
 */
public class ZenPaymentChannelManager {

    private static final String TAG = "ZenPaymentChannelManager";

    /** Purchases and products go to the game as JSON objects of their fields, nulls included. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /**
     * Created lazily by getInstance; the static entry points reach all state only through it.
     */
    private static ZenPaymentChannelManager sInstance;

    /**
     * Only the selected channel is kept; channels that are not selected are built and then
     * discarded. This stays null until a config with a selected, buildable channel is applied.
     */
    private ZenPaymentChannel mSelectedChannel;

    /**
     * synchronized so that two threads racing on first use still share one instance.
     */
    public static synchronized ZenPaymentChannelManager getInstance() {
        if (sInstance == null) {
            sInstance = new ZenPaymentChannelManager();
        }
        return sInstance;
    }

    /** Builds each channel class of the config; the selected one takes the game's requests. */
    public void AddPaymentChannelsFromConfig(ZenPaymentChannelManagerConfig config) {
        // A disabled config returns before touching anything, so a channel selected by an earlier
        // call stays in place.
        if (!config.enable) {
            Log.i(TAG, "payment disabled");
            return;
        }
        for (ZenPaymentChannelConfig channelConfig : config.channelConfigs) {
            try {
                // The class must be loadable and have a no-argument constructor. A missing class,
                // a failing constructor, or a class that is not a ZenPaymentChannel
                // (ClassCastException) lands in the catch below.
                ZenPaymentChannel channel = (ZenPaymentChannel) Class.forName(channelConfig.channel_class_name)
                        .getDeclaredConstructor().newInstance();
                // With several selected entries the last one wins; for example, A selected then B
                // selected leaves B.
                if (channelConfig.selected) {
                    mSelectedChannel = channel;
                }
                Log.i(TAG, String.format("channel %s added, selected %b", channelConfig.channel_class_name, channelConfig.selected));
            } catch (Exception e) {
                Log.e(TAG, String.format("channel %s failed: %s", channelConfig.channel_class_name, e));
            }
        }
    }

    /**
     * Shared lookup for the static entry points. It returns null after logging when nothing was
     * selected, and each caller then does nothing.
     */
    private static ZenPaymentChannel selectedChannel() {
        ZenPaymentChannel channel = getInstance().mSelectedChannel;
        if (channel == null) {
            Log.e(TAG, "no payment channel selected");
        }
        return channel;
    }

    /** Game: buys in the store storeName (e.g. "Weixin", "Alipay") with the store's JSON order. */
    public static void purchase(String storeName, String params) {
        ZenPaymentChannel channel = selectedChannel();
        if (channel != null) {
            channel.purchase(storeName, params);
        }
    }

    /** Game: asks for the products of a JSON array of product ids. */
    public static void requestProducts(String productIdsJson) {
        ZenPaymentChannel channel = selectedChannel();
        if (channel != null) {
            // Parsing runs only when a channel is selected. Text that is not a JSON array throws
            // to the caller instead of being logged. For example, ["gold_10","gold_50"] becomes a
            // two-element String array in the same order.
            JsonArray array = JsonParser.parseString(productIdsJson).getAsJsonArray();
            String[] productIds = new String[array.size()];
            for (int i = 0; i < productIds.length; i++) {
                productIds[i] = array.get(i).getAsString();
            }
            channel.requestProducts(productIds);
        }
    }

    /** Game: consumes a delivered purchase. */
    public static void consume(String purchaseId) {
        ZenPaymentChannel channel = selectedChannel();
        if (channel != null) {
            channel.consume(purchaseId);
        }
    }

    /** Game: asks for the purchases not yet verified. */
    public static void getUnverifiedReceiptList() {
        ZenPaymentChannel channel = selectedChannel();
        if (channel != null) {
            channel.getUnverifiedReceiptList();
        }
    }

    /**
     * The code is sent as decimal text and the purchase as a Gson object that keeps null fields.
     * For example, code 0 and a purchase with only purchaseId set give "0", then JSON holding
     * purchaseId plus four nulls, then the message. A null data becomes the text null.
     */
    public void onPurchaseFinished(int code, ZenPaymentPurchaseData data, String errorCodeAndMsg) {
        callGame("onZenPaymentPurchaseFinished", String.valueOf(code), GSON.toJson(data), errorCodeAndMsg);
    }

    /**
     * A null consumeOrderId reaches the script as an empty string, because callGame maps null
     * arguments to "".
     */
    public void onConsume(int code, String consumeOrderId) {
        callGame("onZenPaymentConsumed", String.valueOf(code), consumeOrderId);
    }

    /** code 0: the products arrived. */
    public void onReceiveProducts(int code, List<ZenPaymentSkuData> skus, String storeName) {
        JsonArray array = new JsonArray();
        for (ZenPaymentSkuData sku : skus) {
            array.add(GSON.toJsonTree(sku));
        }
        callGame("onZenPaymentReceiveProducts", String.valueOf(code), array.toString(), storeName);
    }

    /**
     * Builds the array the same way as onReceiveProducts, but the script gets the array first and
     * the message second, with no code.
     */
    public void onGetUnverifiedReceiptList(List<ZenPaymentPurchaseData> list, String msg) {
        JsonArray array = new JsonArray();
        for (ZenPaymentPurchaseData data : list) {
            array.add(GSON.toJsonTree(data));
        }
        callGame("onZenPaymentGetUnverifiedReceiptList", array.toString(), msg);
    }

    /**
     * Calls the script function with string arguments, escaped for a JS string literal
     * (backslashes first, then quotes), on the GL thread.
     */
    private static void callGame(String function, String... args) {
        // Arguments are joined as quoted, comma-separated literals; for example, 0, [] and null
        // give "0", "[]", "".
        StringBuilder arguments = new StringBuilder();
        for (String arg : args) {
            if (arguments.length() > 0) {
                arguments.append(", ");
            }
            // Backslashes must be doubled before quotes are escaped. Escaping quotes first would
            // add a backslash that the second step then doubles, and the quote would end the JS
            // string again.
            String text = arg == null ? "" : arg.replace("\\", "\\\\").replace("\"", "\\\"");
            arguments.append('"').append(text).append('"');
        }
        // The generated script calls the function only if it exists, and otherwise logs through
        // cc.log. For example, onZenPaymentConsumed with 0 and abc becomes if
        // (onZenPaymentConsumed) onZenPaymentConsumed("0", "abc"); else cc.log(...).
        final String jsStr = String.format("if (%1$s) %1$s(%2$s);" +
                " else cc.log(\"JS callback failed because %1$s does not exist\");", function, arguments);
        // Evaluation is queued, so callers return before the script runs. Before
        // TortaNix.Initialize the callback is dropped.
        TortaNix.AsyncRunOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }
        });
    }
}
