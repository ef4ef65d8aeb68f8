/*
 * Process-wide registry of bidding instance groups, one per ad type and slot, that re-runs caching
 * for the groups at most once a minute. Registering a group replaces any earlier group with the
 * same "adType:slot" key, and each round skips groups whose placement is disabled before recording
 * the round's end time.
 */
package com.velsavan.ad.manager;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.BidInstanceGroup;
import com.velsavan.ad.model.bo.Placement;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BiddingManager {
    public final String tag = "ZAD:BiddingManager";
    /**
     * Created eagerly when the class loads. The constructor is public, so other instances with
     * their own registries can also be created.
     */
    public static final BiddingManager instance = new BiddingManager();

    public static BiddingManager getInstance() {
        return instance;
    }

    /**
     * The key is placement type + ":" + slot, for example "banner:home". This is a plain HashMap
     * with no locking.
     */
    public HashMap<String, BidInstanceGroup> groups = new HashMap<>();
    /**
     * Starts at 0, so the first non-empty check always runs a round.
     */
    public long lastCheckTime = 0;

    public BiddingManager() {
    }

    public void registerInstanceGroup(BidInstanceGroup group) {
        if (group == null) {
            LogTool.e(tag, "AdBiddingManager, registerInstanceGroup: failed because invalid bidInstanceGroup");
            return;
        }
        Placement placement = group.getPlacement();
        String key = placement.getAdType() + ":" + placement.getSlot();
        groups.put(key, group);
    }

    public void checkAndCacheGroups() {
        if (groups.isEmpty()) {
            return;
        }
        // Skips the round when less than 60,000 ms have passed since the last completed round; for
        // example, a call 30 seconds later returns without caching.
        if (Calendar.getInstance().getTimeInMillis() - lastCheckTime < 60*1000) {
            return;
        }
        com.velsavan.core.LogTool.i(tag, "AdBiddingManager, checkCacheWithTimer, start a new round of bidding. " + groups.size() + " groups registered.");
        for (Map.Entry<String, BidInstanceGroup> entry : groups.entrySet()) {
            if (entry.getValue() != null
                && entry.getValue().getPlacement().isEnabled()) {
                entry.getValue().cache();
            } else {
                LogTool.e(tag, "AdBiddingManager, checkCacheWithTimer, skip invalid BidInstanceGroup or placement is disabled");
            }
        }
        // Recorded after the loop, so the one-minute interval counts from the end of a round.
        // Calls that return early never update it.
        lastCheckTime = Calendar.getInstance().getTimeInMillis();
    }
}
