/*
 * Immutable value that a mediated ad posts with its revenue and where it came from; all five
 * fields are fixed at construction and nothing is checked, so null strings or a negative revenue
 * pass on to whoever handles it.
 */
package com.velsavan.tracking.message;

/** Posted by a mediated ad for the revenue it earned (USD), with where it came from. */
public class AdRevenuePaidDetailMessage {
    public final double revenue;
    public final String adPlatform;
    public final String networkName;
    public final String adFormat;
    public final String adUnitIdentifier;

    public AdRevenuePaidDetailMessage(double revenue, String adPlatform, String networkName, String adFormat, String adUnitIdentifier) {
        this.revenue = revenue;
        this.adPlatform = adPlatform;
        this.networkName = networkName;
        this.adFormat = adFormat;
        this.adUnitIdentifier = adUnitIdentifier;
    }
}
