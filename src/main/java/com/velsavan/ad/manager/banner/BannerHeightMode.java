/*
 * Maps banner2's numeric bannerHeightMode setting to a banner height in dp and a readable label.
 */
package com.velsavan.ad.manager.banner;

/** The height of the banner area, from banner2's "bannerHeightMode" (0 or 1). */
public enum BannerHeightMode {
    Banner42Mode(0, 42, "42dp high"),
    BannerStandardMode(1, 50, "standard 50dp high");

    public final int value;
    public final int heightDp;
    private final String description;

    BannerHeightMode(int value, int heightDp, String description) {
        this.value = value;
        this.heightDp = heightDp;
        this.description = description;
    }

    /** Banner42Mode for an unknown value. */
    public static BannerHeightMode valueFrom(int value) {
        // A linear scan over both constants; a value such as 2 or -1 matches none and falls
        // through to Banner42Mode.
        for (BannerHeightMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return Banner42Mode;
    }

    public String getDescription() {
        return description;
    }
}
