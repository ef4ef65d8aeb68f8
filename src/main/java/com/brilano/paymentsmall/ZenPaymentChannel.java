/*
 * Every method returns void, so a channel reports success or failure only through the manager's
 * callbacks, never through a return value.
 */
package com.brilano.paymentsmall;

/**
 * A payment channel that ZenPaymentChannelManager builds by class name from its config. Answers
 * come back later through ZenPaymentChannelManager's on* methods.
 */
public interface ZenPaymentChannel {
    /** Starts a purchase in the store storeName; params is the store's JSON order. */
    void purchase(String storeName, String params);

    /**
     * The ids arrive already parsed from the game's JSON array, in array order.
     */
    void requestProducts(String[] productIds);

    void consume(String purchaseId);

    void getUnverifiedReceiptList();
}
