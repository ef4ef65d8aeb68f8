/*
 * Decides, per ad network name, whether ads are blocked on the running device, using the Android
 * API level and the device codename in Build.DEVICE. One shared INSTANCE is reached through
 * getInstance; init must receive SharedPreferences before setEnabled is called, since setEnabled
 * writes through prefs. The enabled switch is stored under enabledKey and changes the result of
 * isBadDeviceFor only outside production builds.
 */
package com.velsavan.ad.manager;

import android.content.SharedPreferences;
import android.os.Build;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** 
 * 一些手机由于各种原因,不兼容一些广告,
 * 需要单独列出来,不加载对应的广告 
 */
public class BadDeviceManager {
    public static final BadDeviceManager INSTANCE = new BadDeviceManager();
    /**
     * Assigned by init; null until then.
     */
    public SharedPreferences prefs;
    public Map<String, Boolean> adEnabledMap = new HashMap<>();
    public final String enabledKey = "baddevice.manager.enabled";
    public boolean enabled = true;

    public BadDeviceManager() {
    }

    public static BadDeviceManager getInstance() {
        return INSTANCE;
    }

    public void init(SharedPreferences prefs) {
        this.prefs = prefs;
        // A missing key reads as true, so blocking stays on until setEnabled(false) has been
        // stored.
        enabled = prefs.getBoolean(enabledKey, true);
    }

    /** 
     * 判断当前设备是否在 ADMOB 不兼容的设备列表中
     */
    public final boolean isBadDevice() {
        // The four API-level groups overlap, so one device name may be checked against several
        // lists: on N or N_MR1 the first, second and fourth lists apply, on O or O_MR1 the first
        // two, on P only the first, on M only the fourth and on KITKAT only the third. Any other
        // level returns false.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.O ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            String[] sdk24_device_list = new String[] {
                    // ADMOB 不兼容的手机列表
                    "j3y17lte", "j3popeltemtr", "on5xelte", "j5y17lte", "j7velte", "j7xelte", "j7y17lte",
                    "on7xelte", "j7topeltevzw", "j7topeltespr", "jackpotlte", "jackpotltecan", "a10",
                    "gtaxlwifi", "gta2xlwifi", "gta3xlwifi", "gt58wifi", "gt510wifi", "dreamlte",
                    "dreamqltechn", "dreamqltecan", "dreamqltesq", "dream2lte", "dream2qltesq", "SCV36",
                    "starqltesq", "starlte", "star2qltesq", "SC-02K", "SCV40", "crosshatch", "SH-01L",
                    "MZW", "cedric", "j4lte", "j5xnlte", "HWMRD-M1", "gtelwifiue", "j6primelte",
                    "j4primelte", "lavender", "j6lte", "SO-01H",
            };
            // The set is rebuilt on every call, and matching is exact and case-sensitive against
            // Build.DEVICE.
            Set<String> badDevices = new HashSet<>(Arrays.asList(sdk24_device_list));
            if (badDevices.contains(Build.DEVICE)) {
                return true;
            }
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.O ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            String[] sdk_24_26_device_list = new String[] {
                    "gts210vewifi", "gts28vewifi", "F5121", "HS8937QC", "E6653", "h1", "heroqlteatt",
                    "E5823", "HWFIG-H", "HS8937QCs", "hero2lte", "herolte", "P00C_2", "kinzie", "F8331", 
                    "gts210veltecan", "hero2qltetmo", "F5122", "zeroflte"
            };
            // A device named "h1" returns true here on O, but on P this block is skipped and,
            // being absent from the first list, it falls through to false.
            Set<String> badDevices = new HashSet<>(Arrays.asList(sdk_24_26_device_list));
            if (badDevices.contains(Build.DEVICE)) {
                return true;
            }
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            String[] sdk19_device_list = new String[] {
                    "gtelwifi", "goyavewifi", "grandneove3g", "grandprimelte", "xcover3lte", "heatqlte", "gtel3g",
                    "j1pop3g", "hwG620S-L01", "OrangeFova", "T1881R", "htc_a11ul", "j13g", "draconis", "goyave3g",
                    "a3ulte", "hwY635", "kccat6", "D2303", "serranovelte", "matissevewifi", "m3", "hwt1821l", "SGP611",
                    "coreprimelte", "l5320"
            };
            Set<String> badDevices = new HashSet<>(Arrays.asList(sdk19_device_list));
            if (badDevices.contains(Build.DEVICE)) {
                return true;
            }
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.N || 
            Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 ) {
            String[] sdk23_25_device_list = new String[] {
                    // ADMOB 不兼容的手机列表
                    "Blackview", "BV6000S", "magc6737m_65_n", "t10_e3c6_g", "p10_m3f4_g", "BV7000_Pro", 
                    "TERRA_PAD_1004_6.0", "S60", "U16_Max", "t8_e8c1_g", "k06td_a", "M1", "C_NOTE",
                    "A9_Pro", "g15v97_kw_u8_4m", "t10_e3c5_g", "OUKITEL", "F04J", "k06ntd_a", "kxd6753_65_n560", 
                    "U7_Plus"
            };
            Set<String> badDevices = new HashSet<>(Arrays.asList(sdk23_25_device_list));
            if (badDevices.contains(Build.DEVICE)) {
                return true;
            }
        }

        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // commit writes synchronously and its success result is not checked; the in-memory flag is
        // already updated either way.
        prefs.edit().putBoolean(enabledKey, enabled).commit();
        LogTool.e("ZAD:BadDeviceManager ->", "setEnabled: " + enabled);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /** 
     * 判断当前设备是否在屏蔽广告列表中 
     */
    public boolean isBadDeviceFor(String adNetworkName) {
        // In production builds the stored switch is ignored and the device rules always apply.
        if (!AdManager.isProduction() && !enabled) { 
            return false; 
        }
        // Only "admob" and "vungle" can be blocked; any other name, including null, returns false.
        // For "vungle" the device lists are not consulted.
        if ("admob".equals(adNetworkName)) {
            return this.isBadDevice();
        } else if ("vungle".equals(adNetworkName)) { 
            // vungle is blocked on every device below SDK 21
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return true;
            }
        }
        return false;
    } 
}
