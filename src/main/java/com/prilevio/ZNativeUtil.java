/*
 * Static helpers that launch external activities through Main.getInstance() and report a fixed
 * channel type.
 */
package com.prilevio;

import android.content.Intent;
import android.net.Uri;

import com.ralrilia.cooking.madness.Main;

public class ZNativeUtil {

    private static final String TAG = "ZNativeUtil";

    /**
     * The subject gets the app versionCode appended, e.g. subject "Help" with versionCode 12
     * becomes "Help(Android 12)"; any failure is swallowed.
     */
    public static final void sendEmail(String to, String subject, String content) {
        try {
            Uri uri = Uri.parse("mailto:" + to);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.putExtra(Intent.EXTRA_SUBJECT, subject + "(Android " + Main.getInstance().getPackageManager().getPackageInfo(Main.getInstance().getPackageName(), 0).versionCode + ")"); // 主题
            it.putExtra(Intent.EXTRA_TEXT, content); // 正文
            Main.getInstance().startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended unencoded to the end of a fixed URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // Returns false if starting throws, e.g. when no installed app handles the scheme.
            Main.getInstance().startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 获取渠道类型
     */
    public static String getChannelType() {
        // Always this literal; nothing is looked up at runtime.
        return "huawei";
    }
}
