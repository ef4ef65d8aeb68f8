/*
 * Keeps three ids as static volatile strings that any thread can set and read; every setter turns
 * null into "", so the getters never return null and callers such as the HTTP uploader can put
 * them into a request body as they are.
 */
package com.velsavan.tracking.manager;

/** Ids known at run time: the game's user id, Adjust's device id and the advertising id. */
public class TKRuntimeProperties {
    private static volatile String userId = "";
    private static volatile String adjustId = "";
    private static volatile String gpsAdid = "";

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        TKRuntimeProperties.userId = userId == null ? "" : userId;
    }

    public static String getAdjustId() {
        return adjustId;
    }

    public static void setAdjustId(String adjustId) {
        TKRuntimeProperties.adjustId = adjustId == null ? "" : adjustId;
    }

    public static String getGpsAdid() {
        return gpsAdid;
    }

    /**
     * Package-private, unlike the other setters, so only classes in this package can change the
     * advertising id.
     */
    static void setGpsAdid(String gpsAdid) {
        TKRuntimeProperties.gpsAdid = gpsAdid == null ? "" : gpsAdid;
    }
}
