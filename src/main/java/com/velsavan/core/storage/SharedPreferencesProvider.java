/*
 * Opens the named preferences file in private mode, so only this app can read it; the same name
 * returns the same file.
 */
package com.velsavan.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Where modules keep their settings: the app's private SharedPreferences files. */
public class SharedPreferencesProvider {

    public SharedPreferences getPreferences(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
