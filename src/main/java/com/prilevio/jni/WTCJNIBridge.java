/*
 * Gives native game code access to device, app, memory, clipboard, gallery and notch queries, all
 * of which read the Context that initialize stores in a shared static field. initialize must run
 * before any other call, since nearly every method dereferences that field. Gallery saves and
 * requests and clipboard writes are posted to the UI thread through
 * BaseMain.getInstance().runOnUiThread. Results going back to native code are queued on the
 * Cocos2dx GL thread with queueEvent before the native callbacks run. Several methods cast the
 * stored Context to Activity, so it must be an Activity for those.
 */
package com.prilevio.jni;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.prilevio.BaseMain;
import com.prilevio.gallery.NativeGallery;
import com.prilevio.log.MyLog;
import com.ralrilia.cooking.madness.OrientationHelper;
import com.ralrilia.cooking.madness.R;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.zencoreconnect.ZenCoreCocosWrapper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WTCJNIBridge {

    /**
     * Shared by every method and null until initialize is called; nothing resets it afterwards.
     */
    private static Context mContext      = null;
    private static String  TAG           = "WTCJNIBridge";

    public static void initialize(Context context) {
        mContext = context;
    }

    /**
     * Reads ANDROID_ID through the content resolver of the stored Context, so it fails if
     * initialize has not run.
     */
    public static String getAndroidID() {
        // 通过 ANDROID_ID 获取
        String androidId;
        androidId = Settings.Secure.getString( mContext.getContentResolver(),
                                               Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Delegates to getAndroidID, so both calls return the same value.
     */
    public static String getDeviceId() {
        return getAndroidID();
    }
    static void launchRate() {
        MyLog.v(TAG, "=====================Enter launchRate(), from JNI");
        BaseMain.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void openAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Starting an activity from a non-Activity Context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag lets this work with any stored Context.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        // The "package" URI scheme tells the details screen which app to show; here it is always
        // this app's own package.
        intent.setData( Uri.fromParts( "package", mContext.getPackageName(), null ));
        try {
            // Exceptions are printed and swallowed, so the caller gets no signal that the screen
            // failed to open.
            mContext.startActivity( intent );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Adds no FLAG_ACTIVITY_NEW_TASK and catches nothing, so the stored Context needs to be an
     * Activity and a failure to start propagates to the caller.
     */
    static void openURL(final String url) {
    	Uri uri = Uri.parse(url);
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	mContext.startActivity(intent);
    }

    static long getSysUpTime() {
        // Milliseconds since boot, counting deep sleep, so it keeps increasing even when the wall
        // clock is changed.
        return SystemClock.elapsedRealtime();
    }

    static String getAppDisplayName() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        String appName = null;
        try {
            // Resolves the label through the application context's PackageManager for this app's
            // own package name.
            pm = mContext.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        appName = (String) pm.getApplicationLabel(ai);
        return appName;
    }

    static int getDPI() {
        // The cast requires the stored Context to be an Activity; the display width and height
        // read below are only logged.
        Activity activity = (Activity) mContext;
        final int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        final int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        MyLog.e(TAG + "  getDefaultDisplay", "screenWidth=" + width + "; screenHeight="
                + height);
        DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        // Returns the density bucket value, for example 480 on an xxhdpi screen.
        return displaymetrics.densityDpi;
    }

    static String getPackageName() {
        return mContext.getPackageName();
    }

    static String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Returns the literal four-letter text "null", not a Java null, so native code
            // receives a valid string.
            return "null";
        }
    }

    static int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // -1 marks failure, since a real version code is positive.
            return -1;
        }
    }

    static void openAppLink() {
    }

    static String getFullVersionName(){
        return "no version";
    }


    static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    static String getModel() {
        return android.os.Build.MODEL;
    }

    static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Returns 1 or 0 rather than a boolean for the native caller; the path is relative to the APK
     * assets root.
     */
    static int IsFileExist(String pszName) {
        int iResult = 0;
        AssetManager assetManager = mContext.getAssets();
        // try-with-resources closes the stream on both success and failure.
        try (InputStream fis = assetManager.open(pszName)) {
            // The result of available() is ignored; existence is decided only by whether open
            // succeeded.
            fis.available();
            iResult = 1;
        } catch (IOException e) {
            e.printStackTrace();
            iResult = 0;
        }

        return iResult;
    }

    static int isAppInstalled(String appId) {
        int result = 0;
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which
            // leaves packageInfo null and yields 0.
            packageInfo = mContext.getPackageManager().getPackageInfo(appId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MyLog.i(TAG, "appId = " + appId + "  " + ((packageInfo == null) ? 0 : 1));
        if (packageInfo == null) {
            result = 0;
        } else {
            result = 1;
        }

        return result;
    }

    public static String getAccounts() {
        try {
            Context context = mContext;

            // 如果没有权限，返回空
            boolean accountsGranted = true;

            // Returns an empty string when GET_ACCOUNTS is not granted, before AccountManager is
            // touched.
            if (context.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                accountsGranted = false;
            }

            if (accountsGranted != true) {
                return "";
            }

            // 读取账号
            StringBuilder sb = new StringBuilder();
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccounts();
            // Each account adds "name/type;", so two accounts give "a/x;b/y;"; with no accounts
            // the builder stays empty and the encoded result is "".
            for (Account account : accounts) {
                sb.append(account.name).append("/").append(account.type).append(";");
            }

            // Base64 编码，失败时返回原文
            String toReturn = "";
            try {
                // Base64.DEFAULT does not set NO_WRAP, so the output carries line breaks,
                // including a trailing newline.
                toReturn = Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.DEFAULT);
            } catch (Exception e) {
                // If encoding fails, the raw "name/type;" text is returned instead.
                toReturn = sb.toString();
            }
            return toReturn;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns total RAM in megabytes, or 0 when it cannot be read.
     */
    static long getTotalMemory() {
        long mTotal = 0;

        int sdkVersion = 0;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
        }

        // MemoryInfo.totalMem exists only from API 16, so older systems parse /proc/meminfo
        // instead.
        if( sdkVersion > 15) {
            // return Memory info
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            mTotal = memoryInfo.totalMem;
        } else {
            // /proc/meminfo读取内存信息的第一行，获取系统总内存大小
            String path = "/proc/meminfo";
            String firstLine = null;
            int totalRam = 0;
            FileReader fileReader = null;
            BufferedReader br = null;
            try {
                fileReader = new FileReader(path);
                br = new BufferedReader(fileReader);
                firstLine = br.readLine();
                // A first line such as "MemTotal:  2048000 kB" splits on whitespace into
                // ["MemTotal:", "2048000", "kB"], so index 1 is the size in kB.
                String[] content = firstLine.split("\\s+");
                totalRam = Integer.valueOf(content[1]);
                // 将 kB 转换为 byte
                mTotal = totalRam * 1024L;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // Converts bytes to MB with integer division, for example 2097152000 / 1048576 = 2000.
        return mTotal / 1048576L;
    }

    /**
     * Unlike getTotalMemory, this returns available memory in bytes, not megabytes.
     */
    static long getFreeMemory() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }

    /**
     * Falls back to "android" when /proc/cpuinfo cannot be opened or read.
     */
    static String getCPUName() {
        String cpuName = "android";
        String path = "/proc/cpuinfo";
        String firstLine = null;
        FileReader fileReader = null;
        BufferedReader br = null;
        try {
            fileReader = new FileReader(path);
            br = new BufferedReader(fileReader);
            firstLine = br.readLine();
            // The limit of 2 keeps any later colons in the value; "Processor\t: AArch64 Processor
            // rev 4" yields "AArch64 Processor rev 4".
            cpuName = firstLine.split(":\\s+", 2)[1];

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cpuName;
    }

    /**
     * Returns at once; the save runs later on the UI thread and its errors are only logged.
     */
    static void saveImageToGallery(final String fileName) {
        BaseMain.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // true here and false in saveVideoToGallery are the only difference between
                    // the two save paths.
                    NativeGallery.saveMedia(mContext, fileName, true);
                } catch (Exception e) {
                    MyLog.i(TAG, "saveImageToGallery error: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    static void saveVideoToGallery(final String fileName) {
        BaseMain.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeGallery.saveMedia(mContext, fileName, false);
                } catch (Exception e) {
                    MyLog.i(TAG, "saveVideoToGallery error: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Converts the boolean to 1 or 0 for native code; it runs on the calling thread, not the UI
     * thread.
     */
    static int hasGalleryPermission() {
        return NativeGallery.hasPermission(mContext) ? 1 : 0;
    }

    static void requestGalleryPermission() {
        BaseMain.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeGallery.requestPermission(mContext);
                } catch (Exception e) {
                    MyLog.i(TAG, "requestGalleryPermission error: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted to the UI thread, so the clipboard is updated after this call returns; the full text
     * is written to the log.
     */
    static void copyToClipboard(final String text) {
        BaseMain.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyLog.i(TAG, "copyToClipboard: " + text);

                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", text);
                    clipboard.setPrimaryClip(clip);
                } catch (Exception e) {
                    MyLog.i(TAG, "copyToClipboard error: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the calling thread and reads only the first item of the primary clip.
     */
    static String copyFromClipboard() {
        try {
            MyLog.i(TAG, "copyFromClipboard");

            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

            String message = "";
            if (clipboard.hasPrimaryClip()) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                CharSequence text = item.getText();
                // A non-text clip gives a null getText(), which makes the StringBuilder
                // constructor throw; the catch below then returns "".
                message = new StringBuilder(text).toString();
            }
            return message;
        } catch (Exception e) {
            MyLog.i(TAG, "copyFromClipboard error: " + e);
            e.printStackTrace();
            return "";
        }
    }

    static int isPreview() {
        // Only a resource value of exactly "1" counts as preview; any other text, including
        // "true", gives 0.
        String preview = mContext.getString(R.string.GamePreview);
        return preview.equals("1") ? 1 : 0;
    }

    /**
     * Native entry points implemented in the game library; the gallery callbacks take 1 for
     * success and 0 for failure.
     */
    public static native void onFcmNewToken(String token);
    public static native void onGetNotification(String data);
    public static native void onGalleryImageSaved(int success);
    public static native void onGalleryVideoSaved(int success);
    public static native void onGalleryPermissionRequested(int success);
    public static native void openAppByRewardKey(String rewardKey);
    public static native void setUrlParameters(String url);

    /**
     * Converts the boolean to 1 or 0 and picks the image or video callback, running it on the GL
     * thread so native code is called on the renderer thread.
     */
    public static void onMediaSaved(final boolean isImage, final boolean success) {
        Runnable r = new Runnable() {
            public void run() {
                int successInt = success ? 1 : 0;
                if (isImage) {
                    onGalleryImageSaved(successInt);
                }
                else {
                    onGalleryVideoSaved(successInt);
                }
            }
        };

        // Requires a live Cocos2dxGLSurfaceView instance; the runnable is queued, so the callback
        // runs after this method returns.
        Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        view.queueEvent(r);
    }

    /**
     * Same GL-thread queuing as onMediaSaved, for the permission request result.
     */
    public static void onGalleryRequested(final boolean success) {
        Runnable r = new Runnable() {
            public void run() {
                int successInt = success ? 1 : 0;
                onGalleryPermissionRequested(successInt);
            }
        };

        Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        view.queueEvent(r);
    }

    public static native void onScreenOrientationChanged();

    public static int getDeviceOrientation() {
        return OrientationHelper.getInstance().getOrientation();
    }

    static String getAppHttplink() {
        return "";
    }


    public static long getFileSystemFreeSize() {
        long retVal = -1;
        try {
            // 可用空间，单位 KB
            retVal = (long) Math.ceil(mContext.getFilesDir().getUsableSpace() / 1024.0);

            Log.d(TAG, "getFileSystemFreeSize -> freeSize=" + retVal);
        }
        catch(Exception err) {
            Log.e(TAG, "getFileSystemFreeSize: " + err.getMessage());
            // -1 marks failure, for example when mContext is null.
            retVal = -1;
        }

        return retVal;
    }

    public static String getPlatformName() {
        // Returns whatever name ChannelManager reports for the current channel.
        return ChannelManager.getInstance().ChannelName();
    }

    /**
     * 检查当前手机是否为刘海屏
     */
    public static boolean hasNotchScreen() {
        // The cast requires the stored Context to be an Activity, as in getNotchHeight and
        // showNotchActivity.
        return ZenCoreCocosWrapper.hasNotchScreen( (Activity) mContext );
    }

    /**
     * 检查系统设置中是否隐藏了刘海屏区域，
     * 两个设置项中任一为 1 即视为隐藏
     */
    public static boolean isHideNotchScreen() {
        int globalNotchStatus = 0;
        int secureNotchStatus = 0;
        // Both keys default to 0 when absent, so a device without either setting reports the notch
        // as not hidden.
        globalNotchStatus = Settings.Global.getInt(mContext.getContentResolver(), "force_black", 0);
        secureNotchStatus = Settings.Secure.getInt(mContext.getContentResolver(), "display_notch_status", 0);
        return (globalNotchStatus == 1 || secureNotchStatus == 1);
    }

    /**
     * 获取当前手机的刘海屏高度
     */
    public static int getNotchHeight() {
        return ZenCoreCocosWrapper.getNotchHeight( (Activity) mContext );
    }

    /**
     * 显示刘海屏界面
     */
    public static void showNotchActivity(){
        ZenCoreCocosWrapper.showNotchActivity((Activity) mContext);
    }
}
