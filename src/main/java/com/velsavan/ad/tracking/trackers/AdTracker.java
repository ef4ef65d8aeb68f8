/*
 * Builds a JSON property bag for one tracking event and sends it to every tracking provider listed
 * in the ad config. Each builder method writes keys into the shared properties object and returns
 * this, so calls can be chained. A later write to the same key replaces the earlier value, so in
 * setAdInstance a non-zero instance ecpm replaces the ad unit's ecpm. Every tracker gets a random
 * uuid at construction, and each provider receives that same identifier.
 */
package com.velsavan.ad.tracking.trackers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.ZMediationInfo;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdShowInfo;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.tracking.recorder.AdRevenueTimeRecorder;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.model.po.TKEvent;

import java.util.UUID;

public class AdTracker {
    public String eventName;
    public JsonObject properties;

    public AdTracker(String eventName){
        this.eventName = eventName;
        properties = new JsonObject();
        // Generated once per tracker object, so calling send again on the same object reuses this
        // uuid.
        addProperty("uuid", UUID.randomUUID().toString());
    }

    public AdTracker addShowInfo(AdShowInfo showInfo) {
        if (showInfo == null)
            return this;
        // Any exception is logged, and the tracker keeps whatever keys were added before the
        // failure.
        try {
            addProperty("slot", showInfo.slot);
            addProperty("customParams", showInfo.customParams);
            addProperty("showTime", showInfo.showTime);
        }
        catch (Exception e) {
            LogTool.e("ZAD:",  e.getLocalizedMessage());
        }
        return this;
    }

    public AdTracker addProperty(String key, int val) {
        properties.addProperty(key, val);
        return this;
    }

    public AdTracker addProperty(String key, float val) {
        properties.addProperty(key, val);
        return this;
    }

    public AdTracker addProperty(String key, double val) {
        properties.addProperty(key, val);
        return this;
    }

    public AdTracker addProperty(String key, boolean val) {
        properties.addProperty(key, val);
        return this;
    }

    public AdTracker addProperty(String key, long val) {
        properties.addProperty(key, val);
        return this;
    }

    public AdTracker addProperty(String key, String val) {
        try {
            // Null or empty strings are skipped, so the key stays absent or keeps an earlier value
            // instead of becoming empty.
            if (val != null && val.length() > 0) {
                properties.addProperty(key, val);
            }
        }
        catch (Exception e) {
            LogTool.e("ZAD:",  e.getMessage());
        }

        return this;
    }

    public AdTracker addProperty(String key, JsonArray val) {
        properties.add(key, val);
        return this;
    }

    public AdTracker addProperty(String key, JsonObject val) {
        properties.add(key, val);
        return this;
    }

    /**
     * Each provider name gets its own TKEvent built from eventName and the current properties. An
     * empty provider list sends nothing, and properties are not cleared afterwards.
     */
    public void send() {
        for (String tracker : AdConfigManager.getInstance().getTrackingProviders()) {
            TKManager.getInstance().trackEventByProvider(tracker, new TKEvent(eventName, properties));
            com.velsavan.core.LogTool.d("ZAD:", "track event: %s by provider: %s", eventName, tracker);
        }
    }


    /**
     * Nests one object per instance under index_0, index_1 and so on, in array order. For example,
     * two instances give {index_0:{partner,adunit,isBidding,ecpm}, index_1:{...}}. A null array or
     * element throws; the exception is logged and key is not added, because the add comes after
     * the loop.
     */
    public AdTracker addProperty(String key, AdInstance[] adInstances) {
        try {
            JsonObject jo = new JsonObject();
            for (int i = 0; i < adInstances.length; i ++) {
                Adunit adunit = adInstances[i].adunit;
                JsonObject aui = new JsonObject();
                aui.addProperty("partner", adunit.partner);
                aui.addProperty("adunit", adunit.id);
                aui.addProperty("isBidding", adunit.isBidding);
                aui.addProperty("ecpm", adunit.ecpm);
                jo.add("index_" + i, aui);
            }
            addProperty(key, jo);
        }
        catch (Exception e) {
            LogTool.e("ZAD:",  e.getMessage());
        }

        return this;
    }

    /**
     * Writes the ad unit's fields as flat top-level keys, including isSmartSeg, which the
     * per-instance objects above leave out.
     */
    public AdTracker setAdUnit(Adunit adunit) {
        if (adunit == null) {
            LogTool.e("ZAD:",  "setAdUnit failed, adunit is null");
            return this;
        }

        try {
            addProperty("partner", adunit.partner);
            addProperty("adunit", adunit.id);
            addProperty("isBidding", adunit.isBidding);
            addProperty("ecpm", adunit.ecpm);
            addProperty("isSmartSeg", adunit.isSmartSeg);
        }
        catch (Exception e) {
            LogTool.e("ZAD:",  e.getMessage());
        }
        return this;
    }

    public AdTracker setAdInstance(AdInstance adInstance) {

        if (adInstance == null)
            return this;

        // Order matters: mediation info comes first, then the ad unit keys, then show info, and
        // the instance ecpm last, so it can overwrite the ad unit's ecpm.
        if (adInstance.isMediationInstance()) {
            setAdMediationInfo(adInstance.getMediationInfo());
        }
        setAdUnit(adInstance.adunit);

        addShowInfo(adInstance.adShowInfo);

        // An ecpm of exactly 0 leaves the ad unit's ecpm from setAdUnit in place.
        if (adInstance.getEcpm() != 0) {
            addProperty("ecpm", adInstance.getEcpm());
        }
        return this;
    }

    public AdTracker setAdMediationInfo(ZMediationInfo mediationInfo) {
        if (mediationInfo == null)
            return this;

        try {
            // If toJson throws, the exception is logged and no "mediationInfo" key is added.
            properties.add("mediationInfo", mediationInfo.toJson());
        }
        catch (Exception e) {
            LogTool.e("ZAD:",  e.getLocalizedMessage());
        }
        return this;
    }

    public AdTracker setAdRevenueDailyRecord(AdRevenueTimeRecorder recorder) {

        if (recorder == null) {
            LogTool.e("ZAD:", "setAdRevenueDailyRecord failed, invalid parameter");
            return this;
        }

        JsonObject jo = new JsonObject();

        // Only ad types with positive daily revenue appear. For example, 0.4 for one type and 0
        // for another yields a map holding just the first. dailyRevenueMap is added even when it
        // is empty.
        for (String adType : AdConstant.getAllAdTypes()) {

            double adTypeDailyRevenue = recorder.getDailyRevenueForType(adType);

            if (adTypeDailyRevenue > 0) {
               jo.addProperty(adType, adTypeDailyRevenue);
            }
        }

        addProperty("dailyRevenueMap", jo);

        return this;
    }

}
