/*
 * Constants for the social module: integer share-platform codes, the SharedPreferences file name,
 * a key prefix for logged-in flags, and a LoginPlatform enum that maps integer codes back to
 * constants. The share codes fall into a low block, 0 to 4, and a block from 2001 to 2006, with a
 * separate ALL value of 2099.
 */
package com.velsavan.social;

import java.util.HashMap;
import java.util.Map;

public class SocialConstant {
    public static final String TAG = "ZSOCIAL:";
    public static final int SHARE_PLATFORM_SINA = 0;
    public static final int SHARE_PLATFORM_WECHAT_SESSION = 1;
    public static final int SHARE_PLATFORM_WECHAT_TIMELINE = 2;
    public static final int SHARE_PLATFORM_WECHAT_FAVORITE = 3;
    public static final int SHARE_PLATFORM_QQ = 4;
    public static final int SHARE_PLATFORM_FACEBOOK = 2001;
    public static final int SHARE_PLATFORM_FACEBOOK_MESSENGER = 2002;
    public static final int SHARE_PLATFORM_TWITTER = 2003;
    public static final int SHARE_PLATFORM_INSTAGRAM = 2004;
    public static final int SHARE_PLATFORM_WHATSAPP = 2005;
    public static final int SHARE_PLATFORM_DISCORD = 2006;
    public static final int SHARE_PLATFORM_ALL = 2099;

    public static final String ZSOCIAL_LOCAL_SETTING = "zsocial_local_setting";
    public static final String ZSOCIAL_LOGGED_IN_PREFIX = "zsocial_logged_in_";

    public enum LoginPlatform {
        Facebook(1003),
        Unkonwn(-1);
        /**
         * The static block below fills this map once from values(), so each code maps to its
         * constant. The map is declared first so that it already exists when that loop runs.
         */
        public static final Map<Integer, LoginPlatform> valueMap = new HashMap<>();
        static {
            for (LoginPlatform platform:LoginPlatform.values()) {
                valueMap.put(platform.getValue(),platform);
            }
        }

        public int value;

        LoginPlatform(int value){
            this.value = value;
        }

        /**
         * Unmapped codes never give null. fromInt(7) returns Unkonwn, fromInt(1003) returns
         * Facebook and fromInt(-1) returns Unkonwn.
         */
        public static LoginPlatform fromInt(int v) {
            LoginPlatform platform = valueMap.get(v);
            return platform == null ? Unkonwn : platform;
        }

        public int getValue(){
            return value;
        }


    }
}
