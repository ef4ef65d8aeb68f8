package com.brilano.paymentsmall;

import com.google.gson.JsonObject;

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

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("productId", productId);
        json.addProperty("title", title);
        json.addProperty("price", price);
        json.addProperty("introductoryPrice", introductoryPrice);
        json.addProperty("description", description);
        return json;
    }
}
