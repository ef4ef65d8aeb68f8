/*
 * String helpers built on Android's TextUtils.
 */
package com.velsavan.core.util;

import android.text.TextUtils;

import java.util.Collection;

public class StringUtil {

    /** The items joined by separator; "" for a null or empty collection. */
    public static String join(String separator, Collection<String> items) {
        // Only a null collection is special-cased. The items are joined in the collection's
        // iteration order.
        return items == null ? "" : TextUtils.join(separator, items);
    }
}
