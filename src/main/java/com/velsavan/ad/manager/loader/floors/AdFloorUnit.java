/*
 * Holds one adunit's floor eCPM; getUniqueKey joins partner and id with an underscore, so partner
 * "a" and id "b" give "a_b", the key an Adunit with the same fields yields.
 */
package com.velsavan.ad.manager.loader.floors;

/** The floor price (eCPM) of one adunit; networkName is the name a mediation reports for the partner. */
public class AdFloorUnit {
    public String partner;
    public String networkName;
    public String id;
    public double ecpm;

    /** "<partner>_<id>", as Adunit.getUniqueKey. */
    public String getUniqueKey() {
        return partner + "_" + id;
    }

    @Override
    public String toString() {
        return "AdFloorUnit{" + getUniqueKey() + ", networkName=" + networkName + ", ecpm=" + ecpm + "}";
    }
}
