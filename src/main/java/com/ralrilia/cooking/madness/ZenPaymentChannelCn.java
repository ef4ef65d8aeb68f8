/*
 * Stateless, so the manager can build it by reflection through the implicit no-argument
 * constructor. Each method passes its arguments unchanged to the ChannelManager singleton.
 */
package com.ralrilia.cooking.madness;

import com.brilano.paymentsmall.ZenPaymentChannel;
import com.tortanix.channel.framework.ChannelManager;

/**
 * The payment channel Main's config names: takes the game's requests to the channel framework
 * (WeChat Pay and Alipay). ChannelCallBack hands the answers back to ZenPaymentChannelManager.
 */
public class ZenPaymentChannelCn implements ZenPaymentChannel {

    /**
     * Nothing is validated here; a null storeName or params goes through as is.
     */
    @Override
    public void purchase(String storeName, String params) {
        ChannelManager.getInstance().pay(storeName, params);
    }

    @Override
    public void requestProducts(String[] productIds) {
        ChannelManager.getInstance().requestProducts(productIds);
    }

    @Override
    public void consume(String purchaseId) {
        ChannelManager.getInstance().consume(purchaseId);
    }

    @Override
    public void getUnverifiedReceiptList() {
        ChannelManager.getInstance().getUnverifiedReceiptList();
    }
}
