/*
 * One partner adunit with its bidding flag and eCPM; it does not override equals, so maps keyed by
 * it, as in AdInstanceGroup, match by identity.
 */
package com.velsavan.ad.model.po;

/** One ad unit of a partner. */
public class Adunit {
    public String partner;
    public String id;
    public boolean isBidding;
    public double ecpm;
    public boolean isSmartSeg;

    /** "<partner>_<id>", as the floors are keyed. */
    public String getUniqueKey() {
        return partner + "_" + id;
    }

    @Override
    public String toString() {
        return "Adunit{partner=" + partner + ", id=" + id + ", isBidding=" + isBidding + ", ecpm=" + ecpm + "}";
    }
}
