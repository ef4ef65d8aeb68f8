/*
 * Config entry for one slot; adunitGroup maps keys to groups, and Placement builds one instance
 * group per value.
 */
package com.velsavan.ad.model.po;

import java.util.Map;

/** One slot of an ad type: its adunit groups by key, and the slot to fall back on. */
public class AdPlacement {
    public String slot;
    public String alternate;
    public Map<String, AdunitGroup> adunitGroup;

    @Override
    public String toString() {
        return "AdPlacement{slot=" + slot + ", alternate=" + alternate + ", adunitGroup=" + adunitGroup + "}";
    }
}
