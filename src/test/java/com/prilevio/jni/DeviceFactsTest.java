/*
 * Robolectric test that launches Main through LaunchedGame and checks, group by group, that the
 * bridge getters answer from the device and the app: the Android id, the package's name and
 * version, build facts, memory and storage, bundled files, installed apps, accounts, battery and
 * uptime. Each group first sets the shadow state it needs, then asserts what the getters return.
 * LaunchedGame.stop runs after the test so the next one starts fresh.
 */
package com.prilevio.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import com.brilano.tortanix.TortaNix;
import com.prilevio.ZNativeUtil;
import com.prirovik.libzensdkjs.JSZenSystemService;
import com.ralrilia.cooking.madness.LaunchedGame;
import com.ralrilia.cooking.madness.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The device and app facts the game's scripts and native code read, with Main as launched. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void gettersAnswerFromTheDeviceAndTheApp() throws Exception {
        Main main = LaunchedGame.launch(null).get();
        // The id is written after launch, so the getters must read it on each call; three getters
        // in two classes all return it.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", WTCJNIBridge.getAndroidID());
        assertEquals("a1b2c3d4", WTCJNIBridge.getDeviceId());
        assertEquals("a1b2c3d4", TortaNix.getAndroidId());

        assertEquals("Cooking Madness", WTCJNIBridge.getAppDisplayName());
        assertEquals("com.ralrilia.cooking.madness", WTCJNIBridge.getPackageName());
        assertEquals("1.139.0", WTCJNIBridge.getVersionName());
        assertEquals(154, WTCJNIBridge.getVersionCode());
        assertEquals("no version", WTCJNIBridge.getFullVersionName());
        assertEquals(Build.VERSION.RELEASE, WTCJNIBridge.getOSVersion());
        assertEquals(Build.MODEL, WTCJNIBridge.getModel());
        assertEquals(Build.MANUFACTURER, WTCJNIBridge.getManufacturer());
        assertEquals(main.getResources().getDisplayMetrics().densityDpi, WTCJNIBridge.getDPI());
        assertNotNull(WTCJNIBridge.getCPUName());
        assertEquals("hykb", WTCJNIBridge.getPlatformName());
        assertEquals(1, WTCJNIBridge.isPreview());
        assertEquals("huawei", ZNativeUtil.getChannelType());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MiB in bytes; getTotalMemory reports megabytes, 4096 * 1048576 / 1048576 = 4096,
        // while getFreeMemory returns availMem as raw bytes.
        memory.totalMem = 4096L * 1048576L;
        memory.availMem = 1234567L;
        shadowOf(main.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(4096, WTCJNIBridge.getTotalMemory());
        assertEquals(1234567L, WTCJNIBridge.getFreeMemory());
        // Only a positive value is required, as the exact free space is not fixed by the test.
        assertTrue(WTCJNIBridge.getFileSystemFreeSize() > 0);

        // A file shipped with the app gives 1 and an unknown name 0; the results are ints, not
        // booleans.
        assertEquals(1, WTCJNIBridge.IsFileExist("channel.json"));
        assertEquals(0, WTCJNIBridge.IsFileExist("no_such_file.json"));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Adding the package to the shadow PackageManager is what makes isAppInstalled return 1;
        // an absent package gives 0.
        shadowOf(main.getPackageManager()).installPackage(weChat);
        assertEquals(1, WTCJNIBridge.isAppInstalled("com.tencent.mm"));
        assertEquals(0, WTCJNIBridge.isAppInstalled("com.example.absent"));

        // Accounts only with GET_ACCOUNTS, as Base64 of "name/type;" each.
        shadowOf(AccountManager.get(main)).addAccount(new Account("chef@example.com", "com.example"));
        // Without GET_ACCOUNTS the result is an empty string, not null, even though an account
        // exists.
        assertEquals("", WTCJNIBridge.getAccounts());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Decoded as UTF-8, each account is name, slash, type and a semicolon, so the last entry
        // also ends in one.
        assertEquals("chef@example.com/com.example;",
                new String(Base64.decode(WTCJNIBridge.getAccounts(), Base64.DEFAULT), "UTF-8"));

        // The battery getter reads this sticky broadcast; level 37 of scale 50 gives 37 * 100 / 50
        // = 74 percent.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals(74, JSZenSystemService.getBatteryLevel());
        // Robolectric's clock does not move by itself, so both reads of elapsedRealtime match;
        // getSysUpTime gives milliseconds, while getSystemUpTime gives whole seconds as text, so
        // 12345 ms becomes "12".
        assertEquals(SystemClock.elapsedRealtime(), WTCJNIBridge.getSysUpTime());
        assertEquals(Long.toString(SystemClock.elapsedRealtime() / 1000), JSZenSystemService.getSystemUpTime());
        // Compared with the default locale's country, so the test holds under any host locale.
        assertEquals(Locale.getDefault().getCountry(), JSZenSystemService.getCountryCode());
    }
}
