// Stand-in for the TapTap update SDK's TapUpdate: there is no store to update from, so it answers
// as if the player cancelled.
package com.taptap.services.update;

import android.app.Activity;

public class TapUpdate {

    /** Calls callback.onCancel() at once, on the calling thread. */
    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        callback.onCancel();
    }
}
