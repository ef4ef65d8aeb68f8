/*
 * Immutable record with no getters. Gson reads the private fields directly, so each field name is
 * the JSON key the game sees. Null values still appear as null, because the manager's Gson keeps
 * them.
 */
package com.brilano.paymentsmall;

/** A product as the store lists it; the game gets it as JSON. */
public class ZenPaymentSkuData {
    private final String productId;
    private final String title;
    private final String price;
    private final String introductoryPrice;
    private final String description;

    public ZenPaymentSkuData(String productId, String title, String price, String introductoryPrice, String description) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.introductoryPrice = introductoryPrice;
        this.description = description;
    }
}
