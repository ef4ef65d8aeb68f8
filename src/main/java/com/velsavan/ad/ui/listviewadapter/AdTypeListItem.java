/*
 * Both constructors pass their arguments straight to SectionItem unchanged.
 */
package com.velsavan.ad.ui.listviewadapter;

import com.velsavan.core.ui.listview.SectionItem;

/** Header row of one ad type in the slot menu, with an optional description. */
public class AdTypeListItem extends SectionItem {

    public AdTypeListItem(String adType) {
        super(adType);
    }

    public AdTypeListItem(String adType, String desc) {
        super(adType, desc);
    }
}
