package com.velsavan.ad.manager;

import android.content.SharedPreferences;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;

/**
 * This class is used to manage the state of partner debug switch.
 * */
public class AdPartnerDebugSwitch {
    /**
     * Switch keys are "APB_<partner>". A partner with no stored key counts as switched on.
     */
    public SharedPreferences preferences;
    public final String keyPrefix = "APB_";
    public AdPartnerDebugSwitch(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;
    }

    /**
     * Set partner switch to a given state.
     * */
    public void setSwitchState(String partner, boolean state) {
        try {

            String key = getKey(partner);
            // commit() writes synchronously, so the new state is on disk before this returns.
            preferences.edit().putBoolean(key, state).commit();
        } catch (Exception e) {
            LogTool.e("ZAD:", "AdPartnerDebugSwitch.setSwitchState:" + e.getLocalizedMessage());
        }
    }

    public final String getKey(String partner) {
        return keyPrefix + partner;
    }

    /**
     * Get default state of PartnerDebugSwitch which is true. or get the real state from preferences.
     * */
    public boolean getSwitchState(String partner) {
        return preferences.getBoolean(getKey(partner), true);
    }

    /**
     * If AdManager is in Production mode, it always returns true.
     * */
    public boolean isPartnerDebugEnabled(String partner) {
        // Production mode ignores the stored switches.
        if (AdManager.isProduction()) return true;

        return getSwitchState(partner);
    }

    public void flipSwitchState(String partner) {
        try {
            String key = getKey(partner);
            // Flipping a never-set key stores false, because the default is true. The read and the
            // write are separate steps, so concurrent flips can lose one.
            preferences.edit().putBoolean(key, !preferences.getBoolean(key, true)).commit();
        } catch (Exception e) {
            LogTool.e("ZAD:", "AdPartnerDebugSwitch.flipPartnerSwitchState: " + e.getLocalizedMessage());
        }
    }
}
