/*
 * Keeps running per-ad-type revenue totals in the app's shared preferences as one JSON object
 * stored under a key derived from the recorder name. Every read and write reloads that object and
 * passes it through the validator, which swaps in a new record set when the signature check fails,
 * so totals restart from that new set. Recording adds to the stored total and commits
 * synchronously, while clearing removes the key. Companion factories build recorders, and the
 * name-only one uses DailyValidator.
 */
package com.velsavan.ad.tracking.recorder

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velsavan.ad.common.AdConstant
import com.velsavan.core.LogTool

/**
 * A recorder for ad revenue that can provide store revenue data by some period of time.
 *
 * @param name the name is used to identify the recorder
 * @param validator the implementation of how to validate the data from shared preference
 *
 * */
class AdRevenueTimeRecorder(
    val name: String, val validator: RecorderValidator, val context: Context
) {
    private val logTag: String = "AdRevenueTimeRecorder"
    /**
     * Recorders with different names keep separate totals, while recorders with the same name read
     * and overwrite one record; for example, name Default gives key CurrentDayRecord_Default.
     */
    val storeKey: String = "CurrentDayRecord_${name}"
    /**
     * Returns 0.0 both when the type has no entry and when anything fails, such as a stored value
     * that is not a number, so callers cannot tell no revenue from a read failure.
     */
    fun getDailyRevenueForType(type: String): Double {
        try {
            val prefs = context.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE)
            val record = loadRecordSet(prefs)
            val stored = record.get(type)
            if (null != stored) {
                return stored.asDouble
            } else {
                return 0.0
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return 0.0
        }
    }


    /**
     * Negative revenue and types outside AdConstant.getAllAdTypes are rejected with false and
     * nothing is written, but zero is accepted. Example: a stored 0.3 plus revenue 0.1 stores
     * about 0.4 and returns true.
     */
    fun recordRevenueForType(revenue: Double, type: String): Boolean {
        if (revenue < 0) {
            com.velsavan.ad.common.LogTool.e(logTag, "[${name}]recordRevenue ${revenue} ForType ${type} failed, revenue must >=0")
            return false
        }
        var allTypes = AdConstant.getAllAdTypes()
        if (!allTypes.contains(type)) {
            com.velsavan.ad.common.LogTool.e(logTag, "[${name}]recordRevenue ${revenue} forType ${type} failed, unrecognized adtype.")
            return false
        }
        val prefs = context.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE)
        val record = loadRecordSet(prefs)
        var revenueTotal = 0.0
        // An unreadable stored value counts as 0, so the new revenue replaces it instead of
        // failing the call.
        try {
            val stored = record.get(type)
            if (null != stored) {
                revenueTotal = stored.asDouble
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        revenueTotal += revenue
        record.addProperty(type, revenueTotal)
        // commit writes synchronously, so the new total is persisted by the time true is returned.
        prefs.edit().putString(storeKey, record.toString()).commit()
        LogTool.i(logTag, "record revenue ${revenue} for adtype ${type} succeed, new revenue: $revenueTotal")
        return true
    }

    fun clearRevenueRecord() {
        val prefs = context.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE)
        prefs.edit().remove(storeKey).commit()
        LogTool.i(logTag, "revenue record of ${name} is cleared.")
    }

    /**
     * Any stored text that does not parse as a JSON object becomes an empty object, which then
     * goes through the validator like any other record.
     */
    private fun loadRecordSet(sharedPref: SharedPreferences): JsonObject {
        val recordStr = sharedPref.getString(storeKey, "")

        val parseResult = try {
            val signJson = JsonParser.parseString(recordStr)
            if (signJson.isJsonObject) signJson.asJsonObject else JsonObject()
        } catch (e: Exception) {
            e.printStackTrace()
            JsonObject()
        }

        // A record that fails the validator's signature check is replaced by the validator's new
        // record set, which is returned without being saved. The next successful
        // recordRevenueForType call persists it.
        if (!validator.checkRecordSetSignatureValid(parseResult)) return validator.createNewRecordSetWithSignature()
        return parseResult.deepCopy()
    }

    companion object Recorders {
        private lateinit var defaultDailyRecorder: AdRevenueTimeRecorder;

        /**
         * Each call builds a new recorder and overwrites the stored field, so callers get separate
         * instances that still share data through the same Default key.
         */
        fun getDefaultDailyRecorder(context: Context): AdRevenueTimeRecorder {
            defaultDailyRecorder = createDailyRecorder("Default", context)
            return defaultDailyRecorder
        }

        fun createDailyRecorder(name: String, context: Context): AdRevenueTimeRecorder {
            return createDailyRecorder(name, DailyValidator(), context)
        }

        /**
         * The validator decides whether a stored record is still accepted, and the two-argument
         * overload supplies DailyValidator.
         */
        fun createDailyRecorder(name: String, validator: RecorderValidator, context: Context): AdRevenueTimeRecorder {
            com.velsavan.core.LogTool.v("ZAD:", "createDailyRecorder: $name with validator: $validator in context: $context")
            return AdRevenueTimeRecorder(name, validator, context)
        }
    }

}
