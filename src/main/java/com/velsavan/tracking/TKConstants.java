/*
 * Shared string constants for the tracking module: a version string, a log tag, a config tag, a
 * preferences name, standard event names, event parameter keys and provider identifiers. Every
 * member is a public static final String, and the class holds no state or behavior.
 */
package com.velsavan.tracking;

/**
 * 常量类
 */

public class TKConstants {
    public static final String VERSION = "0.1.0";
    /**
     * 写日志时的TAG
     */
    public static final String LOG_TAG = "ztk";
    public static final String TK_CONFIG_TAG = "prirovik-tracking-3.0";
    /**
     * Name of the module's preferences store.
     */
    public static final String ZENTRACKING_PREF = "ztk_pref";
    /**
     * 基础标准事件
     */
    public static final String ZENTRACKING_EVENT_STANDARD_AD_IMPRESSION = "ztk_ad_impression";
    /**
     * The two ad event names carry the "ztk_" prefix, unlike the standard event names further
     * down.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_AD_CLICK = "ztk_ad_click";

    /**
     * Parameter keys use lower camel case, while the event names use snake_case. Keep the two sets
     * apart when adding new keys.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_ADTYPE = "adType";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_CURRENCY = "currency";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_REVENUE = "revenue";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_CONTENTID = "contentId";

    /**
     * Keys for level, achievement and registration details, kept next to the ad keys above.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_LEVEL = "level";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_ACHIEVEMENTID = "achievementId";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_REGISTRATION_METHOD = "registrationMethod";
    /**
     * 自定义标准事件
     */
    public static final String ZENTRACKING_EVENT_STANDARD_COMPLETE_REGISTRATION = "complete_registration";
    /**
     * These event values have no prefix and use snake_case.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_TUTORIAL_COMPLETE = "tutorial_complete";
    public static final String ZENTRACKING_EVENT_STANDARD_TUTORIAL_BEGIN = "tutorial_begin";
    public static final String ZENTRACKING_EVENT_STANDARD_UNLOCK_ACHIEVEMENT = "unlock_achievement";
    public static final String ZENTRACKING_EVENT_STANDARD_LEVEL_ACHIEVED = "level_achieved";
    public static final String ZENTRACKING_EVENT_STANDARD_PURCHASE = "purchase";

    /**
     * provider名称定义
     */
    public static final String ZENTRACKING_PROVIDER_ADJUST = "adjust";
    /**
     * Provider identifiers are lower case, except "sdkHTTP" and "clientHTTP", which keep mixed
     * case.
     */
    public static final String ZENTRACKING_PROVIDER_FACEBOOK = "facebook";
    public static final String ZENTRACKING_PROVIDER_FIREBASE = "firebase";
    public static final String ZENTRACKING_PROVIDER_GRPC = "grpc";
    public static final String ZENTRACKING_PROVIDER_SDK_HTTP = "sdkHTTP";
    public static final String ZENTRACKING_PROVIDER_CLIENTHTTP = "clientHTTP";
}
