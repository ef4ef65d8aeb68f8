/*
 * Write-only record filled through setters. With no getters, its fields reach the game only
 * through Gson reflection, so renaming a field changes the JSON key the scripts read.
 */
package com.brilano.paymentsmall;

/** A purchase as the store reported it; the game gets it as JSON. */
public class ZenPaymentPurchaseData {
    private String purchaseId;
    private String productId;
    private String receipt;
    private String payType;
    private String extraData;

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void SetPayType(String payType) {
        this.payType = payType;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
