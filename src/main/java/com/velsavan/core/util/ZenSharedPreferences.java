/*
 * Wraps a SharedPreferences so doubles can be saved and read. The editor writes a double's raw
 * bits with putLong and getDouble turns them back, so values round-trip exactly. Writes go through
 * edit().putDouble(...).commit().
 */
package com.velsavan.core.util;

import android.content.SharedPreferences;

/** SharedPreferences that can also keep doubles (stored as the long of their bits). */
public class ZenSharedPreferences {
    private final SharedPreferences preferences;

    public ZenSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public double getDouble(String key, double defaultValue) {
        // The key is checked first, so a missing key returns defaultValue as is and the fallback
        // passed to getLong is never used.
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putDouble(String key, double value) {
            // Raw bits keep every double exact, NaN payloads included, so 0.1 comes back as the
            // very same double.
            editor.putLong(key, Double.doubleToRawLongBits(value));
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        /**
         * commit writes synchronously and returns whether it succeeded. Nothing put on this editor
         * is saved until commit is called.
         */
        public boolean commit() {
            return editor.commit();
        }
    }
}
