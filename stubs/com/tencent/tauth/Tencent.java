// Stand-in for the Tencent QQ open SDK's Tencent: only the privacy-consent switch the code sets.
package com.tencent.tauth;

public class Tencent {

    public static void setIsPermissionGranted(boolean granted) {
        // Nothing here collects data, so there is nothing to permit.
    }
}
