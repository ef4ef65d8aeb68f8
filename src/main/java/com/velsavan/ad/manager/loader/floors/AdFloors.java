/*
 * Groups floor units by ad format; any list left unset stays null, and toString prints it as null.
 */
package com.velsavan.ad.manager.loader.floors;

import java.util.List;

/** The "floors" of the floors API, by ad format. */
public class AdFloors {
    public List<AdFloorUnit> fullscreen;
    public List<AdFloorUnit> rewarded_video;
    public List<AdFloorUnit> banner;

    @Override
    public String toString() {
        return "AdFloors{fullscreen=" + fullscreen + ", rewarded_video=" + rewarded_video + ", banner=" + banner + "}";
    }
}
