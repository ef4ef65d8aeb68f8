// Stand-in for the AIHelp help-desk SDK's AIHelpSupport: init only keeps what it is given, readable
// through the getters.
package net.aihelp.init;

import android.content.Context;

public class AIHelpSupport {

    private static volatile String sAppKey;
    private static volatile String sDomain;
    private static volatile String sAppId;
    private static volatile String sLanguage;

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        sAppKey = appKey;
        sDomain = domain;
        sAppId = appId;
        sLanguage = language;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static String getDomain() {
        return sDomain;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getLanguage() {
        return sLanguage;
    }
}
