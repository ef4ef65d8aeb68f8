/*
 * Accumulates ad revenue per event name across app runs and persists the running total in the
 * "AdRevenueTrackers" shared preferences under the event name. It forwards the event to
 * AdTracker.send only once that total reaches revenueThreshold, and then removes the stored entry.
 */
package com.velsavan.ad.tracking.trackers;

import android.content.Context;

import com.velsavan.core.util.ZenSharedPreferences;

public class AdRevenueAccuTracker extends AdTracker{
    public Context context;
    public double revenueThreshold;
    public double totalRevenue;
    public AdRevenueAccuTracker(double revenueThreshold, String  eventName, Context context) {
        super(eventName);
        this.context = context;
        this.revenueThreshold = revenueThreshold;
        // Runs while totalRevenue still holds its default 0.0, so loadRevenue falls back to 0 when
        // nothing is stored for this event name.
        totalRevenue = loadRevenue();
    }

    public void resetStoredRevenue(){
        ZenSharedPreferences sp = new ZenSharedPreferences(context.getSharedPreferences("AdRevenueTrackers", Context.MODE_PRIVATE));
        ZenSharedPreferences.Editor editor = sp.edit();
        editor.remove(eventName);
        editor.commit();
    }
    public AdRevenueAccuTracker addRevenue(double revenue) {
        totalRevenue += revenue;
        // Overwrites "revenue" with the running total, not this call's amount. For example, a
        // stored 0.03 plus 0.02 sets revenue to 0.05.
        properties.addProperty("revenue", totalRevenue);
        saveRevenue();
        return this;
    }

    public double loadRevenue(){
        ZenSharedPreferences sp = new ZenSharedPreferences(context.getSharedPreferences("AdRevenueTrackers", Context.MODE_PRIVATE));
        return sp.getDouble(eventName, totalRevenue);
    }
    public void saveRevenue(){
        ZenSharedPreferences sp = new ZenSharedPreferences(context.getSharedPreferences("AdRevenueTrackers", Context.MODE_PRIVATE));
        ZenSharedPreferences.Editor editor = sp.edit();
        editor.putDouble(eventName, totalRevenue);
        editor.commit();
    }

    @Override
    public void send(){
        // Below the threshold the event is neither sent nor cleared. For example, threshold 0.1
        // with total 0.07 returns here and 0.07 stays stored.
        if (totalRevenue < revenueThreshold)
            return;
        super.send();
        resetStoredRevenue();
    }

}
