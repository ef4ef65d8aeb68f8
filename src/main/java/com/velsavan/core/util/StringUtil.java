package com.velsavan.core.util;

import java.util.Collection;

public class StringUtil {

    /** The items joined by separator; "" for a null or empty collection. */
    public static String join(String separator, Collection<String> items) {
        StringBuilder text = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(item);
            }
        }
        return text.toString();
    }
}
