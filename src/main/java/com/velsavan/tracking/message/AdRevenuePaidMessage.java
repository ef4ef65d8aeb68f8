/*
 * Immutable carrier of one revenue amount; nothing checks its sign or range.
 */
package com.velsavan.tracking.message;

/** Posted by an ad for the revenue it earned (USD); TKManager tracks it as ad revenue. */
public class AdRevenuePaidMessage {
    public final double revenue;

    public AdRevenuePaidMessage(double revenue) {
        this.revenue = revenue;
    }
}
