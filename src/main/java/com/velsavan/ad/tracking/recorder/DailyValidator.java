/*
 * Ties a record set to the calendar day. A set stamped with today's string is valid; a set from
 * another day, or with a missing or non-primitive day, is rejected so that a fresh set is started.
 */
package com.velsavan.ad.tracking.recorder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A record set belongs to the local day it was started on, kept under "day". */
public class DailyValidator implements RecorderValidator {
    private static final String KEY_DAY = "day";

    @Override
    public boolean checkRecordSetSignatureValid(JsonObject recordSet) {
        JsonElement day = recordSet.get(KEY_DAY);
        return day != null && day.isJsonPrimitive() && today().equals(day.getAsString());
    }

    @Override
    public JsonObject createNewRecordSetWithSignature() {
        JsonObject recordSet = new JsonObject();
        recordSet.addProperty(KEY_DAY, today());
        return recordSet;
    }

    private static String today() {
        // A new formatter is built on each call, and the device's default time zone decides when
        // the day turns. Locale.US keeps the digits ASCII on every device language, so stored and
        // freshly built strings compare equal.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
