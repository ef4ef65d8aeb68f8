/*
 * Validity rule for stored record sets; DailyValidator implements it per calendar day.
 */
package com.velsavan.ad.tracking.recorder;

import com.google.gson.JsonObject;

/** Decides whether a stored record set still counts, and starts new ones. */
public interface RecorderValidator {
    boolean checkRecordSetSignatureValid(JsonObject recordSet);

    JsonObject createNewRecordSetWithSignature();
}
